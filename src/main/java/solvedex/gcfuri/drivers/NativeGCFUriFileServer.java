/*
 * Fetches GCF protocol data from a remote service that serves GCF URIs directly, and stores the
 * results in a local domain cache. init must run first: it stores the config, the cache and the
 * page loader, and derives the base endpoint that every request URL is built on. storeProviderInfo
 * downloads the provider description, and setSupplierInfo parses the cached copy, downloading it
 * only when it is missing. get maps each URI either to a download into a cache directory or to a
 * fixed cache file that is fetched only once, picks a timeout by URI kind, and wraps the outcome
 * in a response object.
 */
package solvedex.gcfuri.drivers;

import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.GCFUriGetter;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GCFUriGetResponse;
import solvedex.gcfuri.protocol.Parser_DOM;

import java.io.File;

/**
 * Supports GCF URI Protocol.
 *
 */
public class NativeGCFUriFileServer implements GCFUriGetter, GCFUriDriver {

	private DomainSupplier config;
	
	private String   serviceEndpoint; // example http://localhost:80/SolveDexOpenTrafficOpenDataServlet
	
	private SimpleWebPageLoader simpleWebPageLoader;
	
	protected GCFDomainCache domainDir;

	public NativeGCFUriFileServer() {
	}
	
	
	@Override
	public void init(DomainSupplier config, GCFDomainCache cache, GCFUriGetListener listener, SimpleWebPageLoader loader) {
		this.config = config;
		this.simpleWebPageLoader = loader;
		
		this.domainDir = cache;
		
		// The trailing slash lets later code append relative paths directly, for example "index"
		// or the URI path. When the driver URL is absent the endpoint stays null, and
		// storeProviderInfo then returns null.
		this.serviceEndpoint = config.getDriverUrl() != null ? config.getDriverUrl()+"/": null;

	}



	@Override
	public String getDriverID() {
		return config.getId();
	}



	@Override
	public File storeProviderInfo() throws Exception {
		File result = domainDir.getProviderInfoFile(config.getId());
		
		if(serviceEndpoint == null)
			return null;
		
		// Allows a 10-second timeout; a false result means no usable file, so the method returns
		// null.
		if( ! simpleWebPageLoader.download(serviceEndpoint +"index", result, 10)) {
			return null; 
		}
		return result;
	} 
	
	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		
		File file = domainDir.getProviderInfoFile(config.getId());
		// A cached provider file is reused, so the network is contacted only on the first call.
		if( ! file.exists())
			file = storeProviderInfo();
 
		// storeProviderInfo yields null when there is no endpoint or the download failed.
		if(file == null || !file.exists())
			throw new Exception("No provider data found");
		 
        // Get DOM ths file
		Parser_DOM parser = new Parser_DOM();
		parser.decodeSupplierInfo(file, result);
	}
	
	public final int NORMAL_TIMEOUT_SEC=120;
	
	public final int IVR_TIMEOUT_SEC=60 * 5;

	@Override
	public GCFUriGetResponse get(GCFUri uri, GCFUriGetListener listener) throws Exception {
		
		boolean didDownload = false;
		File resultFile = null;
		int TIMEOUT_SEC = NORMAL_TIMEOUT_SEC;
		
		// Counts requests that ask for observations get 300 seconds instead of 120.
		if(uri instanceof GCFCountsBaseUri) {
			GCFCountsBaseUri c = (GCFCountsBaseUri) uri;
			if(c.getObservations()) {
				TIMEOUT_SEC = IVR_TIMEOUT_SEC; // 5 minutes
			}
		}
		
		String sourceURL = null;
		
		// Here the loader picks the file name inside the URI's cache directory. Success means the
		// returned file actually exists.
		if(uri.getReturnsFilename()) {

			File saveToDir = this.domainDir.getDir(uri);
			sourceURL = (this.serviceEndpoint + uri.toURIPathString(true));
			
					
			resultFile = this.simpleWebPageLoader.downloadFile(sourceURL, saveToDir, TIMEOUT_SEC);
			didDownload = resultFile != null && resultFile.exists();
			
		} else {
	
			if(uri instanceof GCFCountsSelectedPeriodUri) {
				GCFCountsSelectedPeriodUri c = (GCFCountsSelectedPeriodUri) uri;
				resultFile = domainDir.getGCF(c);
				// Non-observation counts requests use 30 seconds, and observation requests keep
				// the five-minute timeout set above.
				TIMEOUT_SEC = (TIMEOUT_SEC == IVR_TIMEOUT_SEC) ? IVR_TIMEOUT_SEC : 30;
			} else if(uri instanceof GCFCountsRecentUri) {
				GCFCountsRecentUri c = (GCFCountsRecentUri) uri;
				resultFile = domainDir.getGCF(c);
				TIMEOUT_SEC = (TIMEOUT_SEC == IVR_TIMEOUT_SEC) ? IVR_TIMEOUT_SEC : 30;
			}
			else if(uri instanceof GCFIndexAllOfTypeUri) {
				// Index requests keep the normal 120-second timeout.
				resultFile = domainDir.getGeoFile((GCFIndexAllOfTypeUri) uri);
				TIMEOUT_SEC = NORMAL_TIMEOUT_SEC;
			}
			else if(uri instanceof GCFIndexCoverageUri) {
				resultFile = domainDir.getCoverageFile((GCFIndexCoverageUri) uri);
				TIMEOUT_SEC = NORMAL_TIMEOUT_SEC;
			}
			else if(uri instanceof GCFIndexRelatedUri) {
				resultFile = domainDir.getGeoFile((GCFIndexRelatedUri)uri);
				// Related-index requests get 600 seconds, the longest timeout used here.
				TIMEOUT_SEC = 600;
			} else {
				// Any other URI type has no cache file mapping and is rejected before any network
				// call.
				throw new Exception("Cannot compute file name for " + uri.getClass().getName());
			}
			
			sourceURL = this.serviceEndpoint + uri.toURIPathString(true);
			
			// An existing cache file counts as a success with no download. A repeated request for
			// the same recent counts therefore returns the stored file.
			if(resultFile.exists()) {
				didDownload = true;
			} else {
			
				didDownload = this.simpleWebPageLoader.download(sourceURL, resultFile, TIMEOUT_SEC);
			}
			
		}
		

		GCFUriGetResponse response = null;
		// Related and all-of-type index requests get a geo response built from their URI; all
		// others get a plain response.
		if(uri instanceof GCFIndexRelatedUri) {
			response = new GCFUriGetGeoResponse((GCFIndexRelatedUri)uri);
		} else if(uri instanceof GCFIndexAllOfTypeUri) {
			response = new GCFUriGetGeoResponse((GCFIndexAllOfTypeUri)uri);
		} else {
			response = new GCFUriGetResponse();
		}

		response.sourceEndpoint = this.serviceEndpoint;
		response.sourceURL = sourceURL;
		
		if(didDownload) {
	
			
			response.setRawFile(resultFile, false, this.domainDir.getID());
		} else {

			
			// A failed download still returns a response, with no raw file, rather than throwing.
			response.setRawFile(null, false, this.domainDir.getID());
		}
		return response;
	} 

}
