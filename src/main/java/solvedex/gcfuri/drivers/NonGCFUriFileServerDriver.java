/*
 * Base class for drivers of suppliers that do not serve GCF URIs, leaving the actual data work to
 * subclasses. The final init stores the config, the cache and the loader, then calls the onInit
 * hook so a subclass can prepare itself with those fields already set. storeProviderInfo builds
 * the provider description through setSupplierInfo and encodes it into the cache's provider file.
 * Helpers fetch a shared station GeoJSON file once, write station coverage, set up a survey
 * callback and draw unique IDs from the loader.
 */
package solvedex.gcfuri.drivers;

import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.browser.GetSurveyServiceCallback;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriFileServer;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.DomainInfoEncoder;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.traffic.formats.GeoType;

import java.io.File;
import java.util.HashMap;

/**
 *  This class is for whom GC-F URI are not supported directly.
 *
 */
public abstract class NonGCFUriFileServerDriver extends GCFUriFileServer implements GCFUriDriver {

	protected SimpleWebPageLoader simpleWebPageLoader;
	
	private DomainSupplier config;
	
	protected GCFDomainCache domainDir;
	
	// optional, see setSurveyCallback
	protected GetSurveyServiceCallback callback;

	public NonGCFUriFileServerDriver() {
	}
	
	public String getCacheID() {
		return domainDir.getID();
	}
	
	/**
	 * Called when all init parameters are set
	 */
	protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception{
		 
	}
	
	/**
	 * The default always throws; a subclass may override it to report errors differently.
	 */
	protected void throwException(String string) throws Exception {
		throw new Exception(string);
		
	}
	
	/**
	 * Does nothing unless a subclass overrides it.
	 */
	protected void logError(Exception ex) {
	}
	
	@Override
	public final void init(DomainSupplier config, GCFDomainCache cache, GCFUriGetListener listener, SimpleWebPageLoader loader) throws Exception {
		this.config = config;
		this.simpleWebPageLoader = loader;
		this.domainDir = cache;
		
		onInit(config, listener);
	}



	@Override
	public final String getDriverID() {
		return config.getId();
	}

	

	@Override
	public File storeProviderInfo() throws Exception {
		File result = domainDir.getProviderInfoFile(getDriverID());
		
		// A fresh supplier is filled by setSupplierInfo, then written to the cache's provider info
		// file, which is returned.
		DomainSupplier provider = new DomainSupplier();
		setSupplierInfo(provider);
		
		DomainInfoEncoder enc = new DomainInfoEncoder();
		enc.writeDomainSupplier(result, provider);
		return result;
	} 
	
	protected File getHelperStationData(GCFDomain domain) throws Exception {
		
		// One scratch file per cache holds the station data; once it exists it is returned without
		// a download.
		File result = this.domainDir.getScratchData(GeoType.station.name()+".geojson");
		
		if(result.exists())
			return result;
		
		result.getParentFile().mkdirs();
		
		String url = GCStaticRepository.getGeoFileUrl(GeoType.station, domain);
		
		boolean wasDownloaded = false;
		// A thrown download error is handled the same as a false result, so both end in
		// throwException.
		try {
			wasDownloaded = this.simpleWebPageLoader.download(url, result);
		} catch(Exception e) {}
		
		if( ! wasDownloaded) {
			throwException("Station data not found on server");
		}
		
		return result;
	}

	public void setSurveyCallback(String tld, String postTo) {
		// Each call replaces the previous callback. It uses the loader stored by init, so it
		// belongs after init.
		this.callback = new GetSurveyServiceCallback(tld, postTo, this.simpleWebPageLoader);
		
	}
	
	public void printTime(CoverageCalendarData data, File result) throws Exception {
		final StationCoverageDataEncoder encoder = new StationCoverageDataEncoder();
		HashMap<String, Object> properties = new HashMap<String, Object>();
		encoder.addToStationCoverage(data, properties);
		encoder.printStationCoverage(data, result);
	}
	
	protected long getUniqueID() {
		// IDs come from the loader's counter, so drivers sharing one loader draw from the same
		// sequence.
		return this.simpleWebPageLoader.nextID();
	}
}
