package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCFWebBrowser;
import solvedex.gcfuri.browser.GCFWebBrowserOptions;
import solvedex.gcfuri.browser.LinkModeEnum;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.protocol.DomainInfo;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriSupportedData;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

// ResultWriterContext

/** Represents an optional context in which to write results to. */
public class ResultWriterContext {
	
	/** Prefix for link ids. */
	public static final String LINK_ID = "gcflink";
	
	// Can optionally have access to web browser
	private final GCFWebBrowser browser;

	// If has a region then has a region number
	private final DomainInfo region;

	// Can optionally have access to domain region.
	private GCFDomain domainRegion;

	// Can optionally have access to supplier domain
	private final DomainSupplier supplier;
	
	private final boolean serverIsNative;
	
	private final LinkModeEnum linkMode;
	
	protected String flagUrl;
	
	private String errorFileID;

	private GCFDomainCache domainCache; 
	
	protected long nextID() {
		// Depends on a browser; contexts built with a null browser cannot generate IDs.
		return browser.nextID();
	}
	
	
	/** The terminology associated with the supplier */
	public final TerminologyHelper term;
	

	/** Returns the serverIsNative flag given at construction */
	public boolean serverIsNative() {
		return serverIsNative;
	}
	
	/** Set the flag URL */
	public void setFlagUrl(String f) {
		this.flagUrl = f;
	}

	/** Set the error file identifier */
	public void setErrorFileID(String value) {
		this.errorFileID = value;
	}
	
	/** Get the error file for an error file identifier */
	public File getErrorFileFromID(String ID) {
		return browser.getCache().getErrorFileFromID(ID);
	}
	
	/** Get the error file identifier */
	public String getErrorFileID() {
		return errorFileID;
	}
	
	/** Constructor with no information */
	public ResultWriterContext(GCFWebBrowser browser, LinkModeEnum linkMode) {
		// Empty region and supplier objects rather than nulls, and no URI, so the cache falls back
		// to the page-not-found directory.
		this(browser, null, new DomainInfo(), new DomainSupplier(), linkMode, true);
	} 
	
	/** Constructor for all information */
	public ResultWriterContext(GCFWebBrowser browser, GCFUri uri, DomainInfo regionInfo, DomainSupplier supplierInfo, LinkModeEnum linkMode, boolean serverIsNative) {
		this.supplier = supplierInfo;
		this.region = regionInfo;
		// domainRegion mirrors the region's domain at construction but can later be replaced
		// through setRegion independently of region.
		if (region!=null) this.domainRegion = region.domain;
		this.linkMode = linkMode;
		this.browser = browser;
		// With a URI the browser must be non-null; without both, domainCache stays null and
		// getCache and getDomainOptions will not work.
		if (uri!=null) domainCache = browser.getCache().getDomainDir(uri);
		else if (browser!=null) domainCache = browser.getCache().getPageNotFoundDir();
		this.serverIsNative = serverIsNative;
		// Terminology is bound to the supplier given here; a null supplier makes every lookup
		// return its default.
		this.term = new TerminologyHelper(supplierInfo);
	}
	
	/** Returns true if has a region object */
	public boolean hasRegion() {
		return domainRegion != null;
	}
	
	/** Get the region.  Returns null if not set or not known */
	public GCFDomain getRegion() {
		return domainRegion;
	}
	
	public void setRegion(GCFDomain value) {
		this.domainRegion = value;
	}
	
	/** Get how javascript/links are handled and resolved */
	public LinkModeEnum getLinkMode() {
		return linkMode;
	}
	
	/** Get the cache of the domain object with the current URI path. */
	public GCFDomainCache getCache() {
		return domainCache;
	}
	
	/** Get the supported data associated with the GCF URL (may be null) */
	public GCFUriSupportedData getSupportedData() {
		// Null-safe because the full constructor accepts a null supplier.
		return supplier != null ? supplier.supportedData : null; 
	}
	
	/** Get the domain supplier associated with the GCF URL (specifies data supported by driver) */
	public DomainSupplier getDomainSupplier() {
		return supplier;
	}
	
	/** Get the last (region) on the path.  May be null */
	public DomainInfo getRegionDomainInfo() {
		return region;
	}
	
	/** Get a list of suppliers of information for a region */
	public List<DomainSupplier> getSuppliers(DomainInfo domain) {
		return browser.getSupplierDomainInfo(domain, false);
	}
	
	/** Get a list of sub-domains for an object (may return an empty list). */
	public List<DomainInfo> getSubdomains(DomainInfo domain) {
		return browser.getSubdomains(domain);
	}

	/**
	 * Writes the stack trace into the page output itself, after a horizontal rule, rather than
	 * logging it.
	 */
	public void handleException(Exception ex, PrintWriter out) {
		out.println("<hr />");
		ex.printStackTrace(out);
	}


	/** List all cache information */
	public List<GCFDomainCache> listAllCaches() {
		return browser.getCache().listAll();
	}

	/** Get a domain cache */
	public GCFDomainCache getDomainCache(String domain) {
		// Parses the text into a domain and resolves its cache directory the same way as the
		// constructor does for a URI.
		GCFDomainInfoUri uri = new GCFDomainInfoUri(GCFDomain.parse(domain)); 
		return browser.getCache().getDomainDir(uri);
	}
	
	/** Get (a copy) of the domainOptions file (for this uri). */
	public GCFDomainOptions getDomainOptions() {
		// A fresh options object is loaded on each call, so changes to it are not seen by other
		// callers.
		GCFDomainOptions result = new GCFDomainOptions();
		result.load(domainCache.getOptionsFile());
		return result;
	}

	/** Gets the browser options (null if there is no browser) */
	public GCFWebBrowserOptions getBrowserOptions() {
		return browser != null ? browser.options : null;
	}
	
	public class BrowserHistory {
		public int files;
		public long size;
	}
	
	/** Gets history (number and total size of files) */
	public BrowserHistory getBrowserHistory() {
		BrowserHistory result = new BrowserHistory();
		// A null file list is treated as empty history, giving zero files and zero size.
		File[] files = browser.getCache().listHistoryFiles();
		if (files!=null) {
			for (File f : files) {
				result.files++;
				// Size is the sum of file lengths in bytes.
				result.size+=f.length();
			}
		}
		return result;
	}
	
	
}
