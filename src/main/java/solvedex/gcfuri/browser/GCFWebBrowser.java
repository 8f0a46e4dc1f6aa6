/*
 * Turns an address typed into an in-app browser into a rendered result file, over a domain tree of
 * a world root, regions and suppliers. An address is first checked as a browser command, then
 * parsed as a GCF URI or a partner link, and anything that fails both becomes a page-not-found
 * page. Parsed URIs are resolved against a local cache directory, then a shared one, whose
 * domain-info files are downloaded on first use and parsed into region or supplier records. A
 * driver class named in the supplier record then fetches the content. The response, flag icon and
 * optional error-log ID go into a context, and a page writer chosen by file type and page writer
 * version writes the result.
 */
package solvedex.gcfuri.browser;

import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.gcfuri.browser.pagewriters.ResultWriter;
import solvedex.gcfuri.browser.pagewriters.ResultWriterContext;
import solvedex.gcfuri.browser.pagewriters.Writer_DomainInfo;
import solvedex.gcfuri.browser.pagewriters.Writer_DomainInfo_List;
import solvedex.gcfuri.browser.pagewriters.Writer_DomainInfo_Map;
import solvedex.gcfuri.browser.pagewriters.Writer_GCF_Full;
import solvedex.gcfuri.browser.pagewriters.Writer_GCF_Popup;
import solvedex.gcfuri.browser.pagewriters.Writer_GeoJSON_List;
import solvedex.gcfuri.browser.pagewriters.Writer_GeoJSON_Map;
import solvedex.gcfuri.browser.pagewriters.Writer_PageNotFound;
import solvedex.gcfuri.browser.pagewriters.Writer_PageNotFound_Full;
import solvedex.gcfuri.browser.pagewriters.Writer_PageNotFound_Popup;
import solvedex.gcfuri.browser.pagewriters.Writer_TimeJSON;
import solvedex.gcfuri.browser.pagewriters.Writer_TopLevelDomainInfo;
import solvedex.gcfuri.browser.pagewriters.Writer_TopLevelDomainInfo_List;
import solvedex.gcfuri.browser.pagewriters.Writer_TopLevelDomainInfo_Map;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.drivers.GCFUriDriver;
import solvedex.gcfuri.drivers.NativeGCFUriFileServer;
import solvedex.gcfuri.drivers.ProviderDriverNotFound;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.get.DoNothingListener;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriFileServer;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.GCFUriGetter;
import solvedex.gcfuri.get.WKUriGetterQueries;
import solvedex.gcfuri.protocol.AbstractDomain;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainInfoEncoder;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetResponse;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.gcfuri.protocol.Parser_DOM;
import solvedex.traffic.formats.GeoType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCFWebBrowser {	

	/**
	 * Root of all on-disk state: domain directories, history files, error files and bookmarks all
	 * come from it, so the constructor must build it before the favorites and options that read
	 * from it.
	 */
	private final GCFUriCache cache;
	public GCFUriCache getCache() { return cache; }
	public final GCFWebBrowserOptions options;
	private final GCFBrowserHistory history;
	private final GCFBrowserFavorites bookmarks;
	private final GCFReaderWebLoader webLoader;

	public static final int VERSION = 75;
	
	public GCFWebBrowser(String cacheDir) {
		this(cacheDir, new GCFReaderWebLoader());
	}
	public GCFWebBrowser(String cacheDir, GCFReaderWebLoader wpl) {
		cache = new GCFUriCache(new File(cacheDir));
		bookmarks = new GCFBrowserFavorites(cache.getBookmarks());
		history = new GCFBrowserHistory();
		webLoader = wpl;
		options = new GCFWebBrowserOptions(cache, webLoader);
		// A failure to load saved options is swallowed, so construction never fails here and the
		// options object stays as it was constructed.
		try {
			options.loadOptions();
		} catch (Exception ex) {
		}
	}
	
	@Deprecated
	public String getHomePage() {
		return options.getHomePage();
	}
	
	/**
	 * The same ID counter names history files and error files, so two results never share a file
	 * name.
	 */
	public long nextID() {
		return webLoader.nextID();
	}
	
	public GCFBrowserHistory getHistory() {
		return history;
	}
	public GCFBrowserFavorites getBookmarks() {
		return bookmarks;
	}	
	
	/**
	 * Fallback used only when the address is not a GCF URI; both failure cases throw, so the
	 * caller handles a bad partner link through a single catch.
	 */
	private GCFUri tryPartnerURL(String url) throws Exception {
		PartnerLinkURL link = PartnerLinkURL.getFromUrl(url);
		if (link == null) {
			throw new PartnerLinkException("Partner link not found", url);
		}
		GCFUri result = link.toGCFUri(url);
		if (result == null) {
			throw new PartnerLinkException("Partner link cannot be converted to URI", url);
		}
		return result;
	}

	/**
	 * Each fetch gets its own page file named from the next ID, e.g. ID 42 gives "42.html".
	 */
	public File createHistoryFile() {
		return cache.getHistoryFile(webLoader.nextID() + ".html");
	}
	
	public void testConnection(ProxyConfiguration proxy) throws Exception {
		webLoader.testConnection(proxy);
	}
	
	@Deprecated
	public File createCacheSummaryFile() throws Exception {
		// Runs the cache command through the normal fetch path with no listener and returns only
		// the written HTML file.
		GCFBrowserCommandUri cmd = new GCFBrowserCommandUri(GCFBrowserCommand.cache);
		return fetch(cmd.toString(), null).html;
	}
	@Deprecated
	public GCFUriFile fetch(String gcf_uri_address) throws Exception {
		// Uses the link mode and page writer version from the options and always forwards to the
		// closest URI.
		return fetch(gcf_uri_address, this.options.getLinkMode(), this.options.pageWriterVersion, true, null);
	}
	public GCFUriFile fetch(String gcf_uri_address, GCFUriGetListener listener) throws Exception {
		return fetch(gcf_uri_address, this.options.getLinkMode(), this.options.pageWriterVersion, true, listener);
	}	
	
	/**
	 * Command addresses are handled wholly by their command and never reach URI parsing or
	 * history. Every other address gets a history file first, so even the page-not-found page has
	 * somewhere to be written.
	 */
	public GCFUriFile fetch(String gcf_uri_address, LinkModeEnum linkMode, int pageWriterVersion, boolean forwardToClosestURI, GCFUriGetListener listener) throws Exception {
		if (GCFBrowserCommandUri.match(gcf_uri_address)) {
			GCFBrowserCommandUri cmdUri = GCFBrowserCommandUri.parse(gcf_uri_address);
			return cmdUri.command.exec(cmdUri, this, linkMode, listener);
		}
		File responseFile = createHistoryFile();
		GCFUri uri = null;
		try {
			uri = GCFUriParser.parse(gcf_uri_address);
		} catch (Exception ex) {
			try {
				uri = tryPartnerURL(gcf_uri_address);
			} catch (Exception ex2) {
				GCFUriFile result = new GCFUriFile(null, responseFile);
				ResultWriterContext rrc = new ResultWriterContext(this, linkMode);
				// Version 3 selects the popup layout; every other version gets the full page.
				Writer_PageNotFound writer = (pageWriterVersion == 3) ? new Writer_PageNotFound_Popup(rrc) : new Writer_PageNotFound_Full(rrc);
				writer.write(result);		
				return result;
				
			}
		}
		
		return fetchGCF(uri, linkMode, pageWriterVersion, forwardToClosestURI, responseFile, listener);
	}
	
	/**
	 * Prefers the local domain directory when it already holds a domain-info file; otherwise the
	 * shared directory is used, and its file may still have to be downloaded.
	 */
	private GCFUriFile fetchGCF(GCFUri uri, LinkModeEnum linkMode, int pageWriterVersion, boolean forwardToClosestURI, File responseHTMLFile, GCFUriGetListener listener) throws Exception {
		GCFDomainCache domainDir = getDomainLocalDir(uri);
		if (!domainDir.getDomainInfo().exists()) {
			domainDir = getDomainDir(uri);
		}
		
		GCFUriFile result = new GCFUriFile(uri, responseHTMLFile);
		// Domain-info URIs render a listing of the domain itself and skip the driver fetch
		// entirely.
		if (uri instanceof GCFDomainInfoUri) {
			fetchGCFDomainInfoUri((GCFDomainInfoUri)uri, domainDir, linkMode, pageWriterVersion, forwardToClosestURI, result, listener);
			return result;
		}
		DomainInfo region = null;
		DomainSupplier supplier = null;
		try {
			boolean overwriteNonNativeSupportedData = !domainDir.getDomainInfo().exists();
			// A missing domain-info file is downloaded here. For a supplier the region record
			// carries only the supplier's region ID, while for a region the same file is also
			// parsed as supplier info.
			if (overwriteNonNativeSupportedData) {
				if (uri.domain.isSupplier()) {
					supplier = downloadSupplier(uri.domain, domainDir.getDomainInfo());
					region = new DomainInfo();
					region.setID(supplier.getRegionDomainID());
				} else {
					region = downloadRegion(uri.domain, domainDir.getDomainInfo());
					supplier = parseSupplierDomain(domainDir.getDomainInfo());
				}
				overwriteNonNativeSupportedData = false;
			} else {
				// With a cached file, supplier info is parsed from it and the region record is
				// built from just the region ID.
				supplier = parseSupplierDomain(domainDir.getDomainInfo());
				region = new DomainInfo();
				region.setID(supplier.getRegionDomainID());
			}
	
			
			//create provider
			GCFUriGetter getter = createProviderAndUpdateInfo(supplier, domainDir, listener, webLoader);
			// True only for a NativeGCFUriFileServer, so it is false for any other driver and when
			// no getter was returned.
			result.serverIsNative = getter instanceof NativeGCFUriFileServer;
			// Recorded before the fetch runs, so a result enters history even when the fetch below
			// fails.
			history.add(result);
			
			if (result.serverIsNative || !overwriteNonNativeSupportedData) {
			} else {							
				//write the region's domain info back for non-native servers
				DomainInfoEncoder die = new DomainInfoEncoder();
				die.writeDomainInfo(domainDir.getDomainInfo(), region);
			}
			// Drivers always receive a listener; a null one is replaced by one that ignores
			// events.
			if (listener == null) {
				listener = new DoNothingListener();
			}
			result.response = getter.get(uri, listener);
			// An empty response stands in for a null one, so the writer and error check can always
			// read the response.
			if (result.response == null) {
				result.response = new GCFUriGetResponse();
			}
		} catch (Exception ex) {
			result.response = new GCFUriGetResponse(ex);
		}
		
		// Supplier domains are mapped to their region to pick a flag; that lookup can yield null
		// when nothing in the cache names the supplier.
		GCFDomain regionalDomain = (uri.domain.isRegion()) ? uri.domain : getRegionDomainFromSupplier(uri.domain);
		String flagUrl = GCStaticRepository.getCountryFlag(regionalDomain);
		result.iconUrl = flagUrl;
		String errorFileID = null;
		// An error file is written only when the response holds an error and the logErrors option
		// is on; its ID reaches the page through the context.
		if (result.getResponseContainsError() && options.logErrors) {
			errorFileID = logException(uri, result.response.error);
		}
		
		ResultWriterContext context = new ResultWriterContext(this, result.uri, region, supplier, linkMode, result.serverIsNative);
		context.setErrorFileID(errorFileID);
		context.setFlagUrl(flagUrl);
		context.setRegion(regionalDomain);		
		
		ResultWriter writer = createWriter(result,pageWriterVersion, context);
		
		writer.write(result);
		
		return result;
	}
	
	/**
	 * First tries the supplier's own cached info for a region ID, then scans every cached region
	 * file for a supplier list containing this domain. Parse errors in either step are ignored,
	 * and null means no match.
	 */
	private GCFDomain getRegionDomainFromSupplier(GCFDomain supplier) {
		/*
		 * we want to convert supplier gcf://4269.ee to region domain: gcf://ee
		 */
		//optimization...check to see if we've downloaded the supplier domain info and it contains the country.
		try {
			DomainSupplier s = parseSupplierDomain(getDomainDir(supplier).getDomainInfo());
			if (s.getRegionDomainID() != null) {
				return GCFDomain.parse(s.getRegionDomainID());
			}
		} catch (Exception ex) {
		}
		//parse all the domains in domain_cache
		for(GCFDomainCache domainC : listAllDomainCache()) {
			// Only region directories list suppliers, so supplier directories are skipped.
			if (!domainC.getDomain().isRegion()) {continue; }
			File domInfoFile = domainC.getDomainInfo();
			if (domInfoFile.exists()) {
				try {
					DomainInfo regionalDomain = parseRegionDomain(domInfoFile);
					for(DomainSupplier s : regionalDomain.suppliers) {
						if (s.domain.equals(supplier)) {
							return regionalDomain.domain;
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		return null;
	}
	
	/**
	 * The stack trace is written to an error file under a fresh ID, and the feedback command is
	 * then run with that ID as its path so the page it produces can refer to the file.
	 */
	public GCFUriFile logAndDisplayException(String uri, String message, String stackTrace) throws Exception {
		String ID = Long.toString(webLoader.nextID());
		File errorFile = cache.getErrorFileFromID(ID);

		ExceptionIO.printFile(uri, message, stackTrace, errorFile);
				
		GCFBrowserCommandUri cmdUri = new GCFBrowserCommandUri(GCFBrowserCommand.feedback);
		cmdUri.path = ID;
		return cmdUri.command.exec(cmdUri, this, this.options.getLinkMode(), null);
	}
	
	/**
	 * Returns the ID rather than the file so the page context can carry it.
	 */
	private String logException(GCFUri uri, Exception ex) {
		String ID = Long.toString(webLoader.nextID());
		File errorFile = cache.getErrorFileFromID(ID);
		
		ExceptionIO.printFile(uri, ex, errorFile);
		return ID;
	}
	
	/**
	 * Page-not-found takes priority over the file type. Otherwise gcf uses the popup on version 3,
	 * geo and dom use the list on version 1 and the map otherwise, and time always uses the JSON
	 * writer; e.g. a geo URI with version 2 gets the GeoJSON map. A file type not in the switch
	 * returns null.
	 */
	private ResultWriter createWriter(GCFUriFile uriFile, int pageWriterVersion, ResultWriterContext context) throws Exception {
		if (uriFile.pageNotFound()) {
			return (pageWriterVersion == 3) ? new Writer_PageNotFound_Popup(context) : new Writer_PageNotFound_Full(context);
		}
		ResultWriter result = null;
		
		switch(uriFile.uri.getFileType()) {
		case gcf: 
			result = (pageWriterVersion == 3) ? new Writer_GCF_Popup(context) : new Writer_GCF_Full(context);
			break;
		case geo: 
			result = (pageWriterVersion == 1) ? new Writer_GeoJSON_List(context, false) : new Writer_GeoJSON_Map(context);
			break;
		case time : 
			result = new Writer_TimeJSON(context);
			break;
		case dom:
			result = (pageWriterVersion == 1) ? new Writer_DomainInfo_List(context) : new Writer_DomainInfo_Map(context);
			break;
		}
		
		return result;
	}
	
	/**
	 * True only for an index-related URI whose object type is route; null and every other URI kind
	 * give false.
	 */
	private boolean useStraightLineRoute(GCFUri uri) {
		if (uri == null) {
			return false;
		}
		if (!(uri instanceof GCFIndexRelatedUri)) {
			return false;
		}
		GCFIndexRelatedUri r = (GCFIndexRelatedUri) uri;
		if (r.object_type != GeoType.route) {
			return false;
		}
		return true;
	}
	/**
	 * Only the name is set; the rest of the record keeps its defaults, and getCountries uses its
	 * default domain to find the world cache directory.
	 */
	private DomainInfo createWorldDomain() {
		DomainInfo result = new DomainInfo();
		result.setName("World Domains");
		return result;
	}
	
	/**
	 * Downloads the nameserver list on every call, overwriting any cached copy, and throws when
	 * the download fails; a file that then fails to parse is deleted.
	 */
	public List<DomainInfo> getCountries() throws Exception {
		DomainInfo world = createWorldDomain();
		GCFDomainCache domainDir = getDomainDir(world.domain);
		File domainInfoFile = domainDir.getDomainInfo();
		boolean didLoad = webLoader.download(GCStaticRepository.GCF_NAMESERVER, domainInfoFile, 10);
		if (!didLoad) {
			throw new CannotLoadWorldDomainsException();
		}
		return convertTopLevelDomainInfoFile(domainInfoFile);		
	}
	
	/**
	 * Same pattern as getCountries, keyed by the country ID; each call downloads fresh data into
	 * that country's domain-info file.
	 */
	public List<DomainInfo> getRegions(DomainInfo country) throws Exception {
		GCFDomainCache domainDir = getDomainDir(country.domain);
		File domainInfoFile = domainDir.getDomainInfo();
		boolean didLoad = webLoader.download(GCStaticRepository.getRegions(country.getId()), domainInfoFile, 10);
		if (!didLoad) {
			throw new CannotLoadRegionDomainInformation(country);
		}
		return convertTopLevelDomainInfoFile(domainInfoFile);
	}
	
	/**
	 * Downloads the shared supplier list, then appends any suppliers found in a local domain-info
	 * file for the same region, marking each of those through isGlobalOrLocalRef. Shared entries
	 * come first in the result.
	 */
	public List<DomainSupplier> getSuppliers(DomainInfo region) throws Exception {
		GCFDomainCache domainDir = getDomainDir(region.domain);
		File domainInfoFile = domainDir.getDomainInfo();
		boolean didLoad = webLoader.download(GCStaticRepository.getSuppliers(region.getId()), domainInfoFile, 10);
		if (!didLoad) {
			throw new CannotLoadSupplierDomainInformation(region);
		}
		List<DomainSupplier> result = new ArrayList<DomainSupplier>();
		Parser_DOM parser = new Parser_DOM();
		parser.decodeSuppliers(domainInfoFile, result);
		GCFDomainCache domainLocalDir = getDomainLocalDir(region.domain);
		File domainLocalInfoFile = domainLocalDir.getDomainInfo();
		if (domainLocalInfoFile.exists()){
			List<DomainSupplier> locals = new ArrayList<DomainSupplier>();
			parser.decodeSuppliers(domainLocalInfoFile, locals);
			for(DomainSupplier d : locals) {
				d.isGlobalOrLocalRef = domainDir.isGlobalOrLocal();
			}
			result.addAll(locals);
		}
		return result;
	}
	
	/**
	 * Unchecked base for the browser's own errors; the protected and private constructors keep
	 * creation inside this class and its subclasses.
	 */
	public static class GCFWebBrowserException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		protected GCFWebBrowserException(String msg) {
			super(msg);
		}
	}
	public static class PartnerLinkException extends GCFWebBrowserException {
		private static final long serialVersionUID = 1L;
		protected PartnerLinkException(String msg, String url) {
			super(msg + ": " + url);
		}
	}
	
	public static class CannotLoadWorldDomainsException extends GCFWebBrowserException {
		private static final long serialVersionUID = 1L;
		private CannotLoadWorldDomainsException() {
			super("Cannot load world domain information");
		}
	}
	public static class CannotLoadSupplierDomainInformation extends GCFWebBrowserException {
		private static final long serialVersionUID = 1L;
		private CannotLoadSupplierDomainInformation(AbstractDomain region) {
			super("Cannot load supplier domain information for " + region.getId());
		}
	}	
	public static class CannotLoadRegionDomainInformation extends GCFWebBrowserException {
		private static final long serialVersionUID = 1L;
		private CannotLoadRegionDomainInformation(AbstractDomain country) {
			super("Cannot load region domain information for " + country.getId());
		}
	}
	public static class CannotLoadAbstractDomainInformation extends GCFWebBrowserException {
		private static final long serialVersionUID = 1L;
		private CannotLoadAbstractDomainInformation(GCFDomain domain) {
			super("Cannot load domain information for " + domain.toString());
		}
	}
	
	/**
	 * Unlike getCountries, this downloads only when the file is absent, so a cached world list is
	 * reused. Version 1 lists the domains and any other version maps them, with no supplier and
	 * the server treated as native.
	 */
	private GCFUriFile fetchWorldDomains(GCFUriFile result, File domainInfoFile, LinkModeEnum linkMode, int pageWriterVersion) throws Exception {
		if (!domainInfoFile.exists()) {
			String url = GCStaticRepository.getWorldDomainsUrl();
			boolean didLoad = webLoader.download(url, domainInfoFile,10);
			if (!didLoad) {
				throw new CannotLoadWorldDomainsException();
			}
		}		
		List<DomainInfo> domains = convertTopLevelDomainInfoFile(domainInfoFile);
		DomainInfo worldDomain = createWorldDomain();
		ResultWriterContext context = new ResultWriterContext(this, result.uri, worldDomain, null, linkMode, true);
		Writer_TopLevelDomainInfo writer = null;
		if (pageWriterVersion == 1) {
			writer = new Writer_TopLevelDomainInfo_List(domains, context);
		} else {
			writer = new Writer_TopLevelDomainInfo_Map(domains, context);
			
		}
		writer.write(result);		
		return result;
	}
	
	/**
	 * A domain with zero levels is the world root. Suppliers are downloaded and a driver is built
	 * only to learn whether the server is native, and the region comes from the supplier's region
	 * ID; region domains are downloaded directly. A flag is set only when a region is known.
	 */
	private void fetchGCFDomainInfoUri(GCFDomainInfoUri uri, GCFDomainCache domainDir, LinkModeEnum linkMode, int pageWriterVersion, boolean forwardToClosestURI, GCFUriFile result, GCFUriGetListener listener) throws Exception 	{
		result.response = new GCFUriGetResponse();
		File domainInfoFile = domainDir.getDomainInfo();
		if (result.uri.domain.numberOfLevels() == 0) {
			//get all top-level domains
			fetchWorldDomains(result, domainInfoFile, linkMode, pageWriterVersion);
			result.response.setRawFile(domainInfoFile, true, domainDir.getID());
			return;
		}
		DomainInfo region = null;
		DomainSupplier supplier = null;
		if (uri.domain.isSupplier()) {
			supplier = downloadSupplier(uri.domain, domainDir.getDomainInfo());
			result.serverIsNative = createProviderAndUpdateInfo(supplier, domainDir, listener,webLoader) instanceof NativeGCFUriFileServer;
			result.response.setRawFile(domainInfoFile, true, domainDir.getID());
			// A supplier with no region ID leaves the region null, so no flag is set for it.
			if (supplier.getRegionDomainID() != null) {
				try {
					region = new DomainInfo();
					region.setID(supplier.getRegionDomainID());					
				} catch (Exception ex) {
				}
			}
		} else {
			region = downloadRegion(uri.domain, domainInfoFile);
		}
		result.iconUrl = (region != null) ? GCStaticRepository.getCountryFlag(region.domain) : null;
		ResultWriterContext context = new ResultWriterContext(this, result.uri, region, supplier, linkMode, result.serverIsNative);
		if (result.iconUrl != null) {
			context.setFlagUrl(result.iconUrl);
		}
		Writer_DomainInfo writer = null;
		if (pageWriterVersion == 1) {
			writer = new Writer_DomainInfo_List(context);
		} else {
			writer = new Writer_DomainInfo_Map(context);
		}
		writer.write(result);
	}
	
	/**
	 * With no driver class, regions get no getter (null) and suppliers default to the native file
	 * server. The class is loaded without running static initialization, through this class's
	 * loader, and must be a GCFUriGetter subclass; any loading or instantiation failure is
	 * reported as ProviderDriverNotFound.
	 */
	private GCFUriGetter createProviderAndUpdateInfo(DomainSupplier config, GCFDomainCache domainDir, GCFUriGetListener listener, SimpleWebPageLoader loader) throws Exception {
		if (config.driverClass == null) {
			if (config.domain.isRegion()) {
				return null;
			}
			config.driverClass = NativeGCFUriFileServer.class.getName();
		}
		
		GCFUriGetter result = null;
		try {
			Class<? extends GCFUriGetter> driverType = Class.forName(config.driverClass, false, GCFWebBrowser.class.getClassLoader()).asSubclass(GCFUriGetter.class);
			result = driverType.newInstance();
		} catch (Exception ex) {
			throw new ProviderDriverNotFound(config);
		}
		if (result instanceof GCFUriDriver) {
			GCFUriDriver d = (GCFUriDriver) result;
			// Drivers are initialized before use and never with a null listener.
			d.init(config, domainDir, listener != null ? listener : new DoNothingListener(), loader);
		}
		// These two values are read before setSupplierInfo runs and written back to the config
		// afterward.
		String domainId = config.domain.toString();
		String driverUrl = config.getDriverUrl();
		
		
		result.setSupplierInfo(config);
		config.setID(domainId);
		config.driverUrl = driverUrl;
		
		
		return result;		
	}	
	
	
	private DomainSupplier downloadSupplier(GCFDomain d, File saveToFilename) throws Exception {
		return (DomainSupplier)downloadAbstractDomain(d, false, saveToFilename);
	}
	
	
	private DomainInfo downloadRegion(GCFDomain d, File saveToFilename) throws Exception {
		return (DomainInfo)downloadAbstractDomain(d, true, saveToFilename);
	}
		
	/**
	 * Downloads only when the file is absent; a null URL or a failed download throws. A file that
	 * fails to parse is deleted before rethrowing, so the next call downloads it again instead of
	 * reusing a bad copy.
	 */
	private AbstractDomain downloadAbstractDomain(GCFDomain domain, boolean regionOrSupplier, File saveToFilename) throws Exception {
		if (!saveToFilename.exists()) {
			boolean didLoad = false;
			String url = GCStaticRepository.getDomainInfoUrl(domain);
			if (url != null) {
				didLoad = webLoader.download(url, saveToFilename,10);
			}
			if (!didLoad) {
				throw new CannotLoadAbstractDomainInformation(domain);
			}
		}
		AbstractDomain result = null;
		if (regionOrSupplier) {
			result = new DomainInfo();
			try {
				result = parseRegionDomain(saveToFilename);
			} catch (Exception ex) {
				saveToFilename.delete();
				throw ex;
			}
		} else {
			result = new DomainSupplier();
			try {
				result = parseSupplierDomain(saveToFilename);
			} catch (Exception ex) {
				saveToFilename.delete();
				throw ex;
			}
		}
		return result;
	}
	
	private DomainInfo parseRegionDomain(File saveToFilename) throws Exception {
		DomainInfo result = new DomainInfo();
		Parser_DOM parser = new Parser_DOM();
		parser.decodeDomainInfo(saveToFilename, result);
		return result;
	}
	private DomainSupplier parseSupplierDomain(File saveToFilename) throws Exception {
		DomainSupplier result = new DomainSupplier();
		Parser_DOM parser = new Parser_DOM();
		parser.decodeSupplierInfo(saveToFilename, result);
		return result;
	}	
	
	/**
	 * A world-list file that fails to parse is deleted before the error is rethrown, so a later
	 * call can fetch a fresh copy.
	 */
	private List<DomainInfo> convertTopLevelDomainInfoFile(File geojsonFeatureCollectionFile) throws Exception {
		ArrayList<DomainInfo> result = new ArrayList<DomainInfo>();
		Parser_DOM parser = new Parser_DOM();
		try {
			parser.decodeTopLevelDomainInfo(geojsonFeatureCollectionFile, result);
		} catch (Exception ex) {
			geojsonFeatureCollectionFile.delete();
			throw ex;
		}
		return result;
	}
	
	
	/**
	 * The world root is read from the cached world file without downloading; any deeper domain
	 * downloads its region info and expands its subdomains.
	 */
	public List<DomainInfo> getSubdomains(String domain) throws Exception {
		GCFDomainInfoUri uri = new GCFDomainInfoUri();
		uri.domain.copyFrom(GCFDomain.parse(domain));

        File domainInfoFile = getDomainDir(uri).getDomainInfo();
        DomainInfo domainInfo = null;
        if (uri.domain.numberOfLevels() == 0) {        	
        	domainInfo = createWorldDomain();
            return convertTopLevelDomainInfoFile(domainInfoFile);
    	} else {
    		domainInfo = downloadRegion(uri.domain, domainInfoFile);
    		return getSubdomains(domainInfo);
    	}
	}
	
	/**
	 * A null record gives an empty list. Each subdomain name is pushed as one more level onto a
	 * copy of the parent domain and downloaded; when that fails, a record holding only the name is
	 * used, so the result has one entry per listed subdomain.
	 */
	public List<DomainInfo> getSubdomains(DomainInfo domainInfo) {
		ArrayList<DomainInfo> result = new ArrayList<DomainInfo>();
		if (domainInfo == null) {
			return result;
		}
		for(String sub : domainInfo.subdomains) {
			GCFDomainInfoUri suburi = new GCFDomainInfoUri();
			suburi.domain.copyFrom(domainInfo.domain);
			suburi.domain.pushLevel(sub);
			try {
				DomainInfo d = downloadRegion(suburi.domain, getDomainDir(suburi).getDomainInfo());
				result.add(d);	
			} catch (Exception ex) {							
				DomainInfo d = new DomainInfo();  
                d.setName(sub);
	            result.add(d);
			}
		}
		return result;
	}
	
	/**
	 * Yields one entry per listed supplier; a failed download gives a placeholder carrying the
	 * domain and its ID as the name. With refresh on, a driver is built to update each record, and
	 * driver errors are ignored.
	 */
	public List<DomainSupplier> getSupplierDomainInfo(DomainInfo domainInfo, boolean refreshProviderInfo) {
		GCFUriGetListener listener = new DoNothingListener();
		
		ArrayList<DomainSupplier> result = new ArrayList<DomainSupplier>();
		for(DomainSupplier sup : domainInfo.suppliers) {
			GCFDomainInfoUri suburi = new GCFDomainInfoUri();
			suburi.domain.copyFrom(sup.domain);
			try {
				GCFDomainCache domainDir = getDomainDir(suburi);
				DomainSupplier d = downloadSupplier(suburi.domain, domainDir.getDomainInfo());
				result.add(d);	
				if (refreshProviderInfo) {
					try {
						createProviderAndUpdateInfo(d, domainDir, listener, webLoader);
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {							
				DomainSupplier d = new DomainSupplier();
				d.domain.copyFrom(sup.domain);
                d.setName(sup.getId());
	            result.add(d);
			}
		}
		return result;		
	}
	
	/**
	 * Returns null unless the supplier's driver is a GCFUriFileServer; a region with no driver
	 * also gives null.
	 */
	public WKUriGetterQueries getWKUriGetterQueries(GCFDomain domain) throws Exception {
		GCFDomainCache domainDir = getDomainDir(domain);		
		DomainSupplier supplier = downloadSupplier(domain, domainDir.getDomainInfo());
		GCFUriGetter getter = createProviderAndUpdateInfo(supplier, domainDir, null, webLoader);
		if (getter instanceof GCFUriFileServer) {
			GCFUriFileServer server = (GCFUriFileServer) getter;
			return server.getWKQueries();
		}
		return null;
	}	
	
	private List<GCFDomainCache> listAllDomainCache() {
		return cache.listAll();
	}
	
	/**
	 * These wrappers only delegate to the cache, so directory layout rules live there.
	 */
	private GCFDomainCache getDomainDir(GCFDomainInfoUri suburi) {
		return cache.getDomainDir(suburi);
	}	
	
	private GCFDomainCache getDomainDir(GCFDomain domain) {
		return cache.getDomainDir(domain);
	}
	private GCFDomainCache getDomainDir(GCFUri uri) {
		return cache.getDomainDir(uri);
	}
	private GCFDomainCache getDomainLocalDir(GCFDomain domain) {
		return cache.getDomainLocalDir(domain);
	}
	private GCFDomainCache getDomainLocalDir(GCFUri uri) {
		return cache.getDomainLocalDir(uri);
	}	
}
