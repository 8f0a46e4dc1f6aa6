/*
 * Serves New York traffic data from files cached on disk. onInit checks whether the cache is
 * complete. If it is not, onInit downloads one station layer and up to MAX_PAGES short-duration
 * pages, then rebuilds the index, deleting the downloads if the rebuild fails. Each request
 * handler then builds its own NYDTDVCache over domainDir. It either returns a cached file or
 * attaches one to the geo response, tagged with the cache ID. No state is kept in memory between
 * calls, so handlers only see what onInit has written to disk.
 */
package solvedex.gcfuri.drivers.us.ny;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;

import java.io.File;

public class Get extends NonGCFUriFileServerDriver {

	@Override
	public void setSupplierInfo(DomainSupplier supplier) throws Exception {
		// Unlike the New Jersey driver, regions, routes and cities also advertise coverage here.
		supplier.supportedData.stations.index_coverage = true;
		supplier.supportedData.stations.counts.content = true;
		supplier.supportedData.stations.counts.annual = true;
		
		supplier.supportedData.regions.index_coverage = true;
		supplier.supportedData.regions.index_geo = true;
		supplier.supportedData.regions.related.stations = true;

		supplier.supportedData.routes.index_coverage = true;
		supplier.supportedData.routes.index_geo = true;
		supplier.supportedData.routes.related.stations = true;

		supplier.supportedData.cities.index_coverage = true;
		supplier.supportedData.cities.index_geo = true;
		supplier.supportedData.cities.related.stations = true;
	}
	
	/**
	 * A fresh cache object per call; all instances built from the same domainDir resolve to the
	 * same scratch files.
	 */
	private NYDTDVCache getCache() {
		return new NYDTDVCache(domainDir);
	}

	@Override
	protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
		super.onInit(config, listener);
		
		NYDTDVCache cache = getCache();
		// When the cache is already complete, nothing is downloaded and init finishes after the
		// base initialisation.
		if (!cache.isComplete()) {
			// Downloads report progress on stage 1, and parseAllStations reports stage 2 while the
			// index is rebuilt.
			listener.onStart(3);
			
			
			// Layer 0 is fetched whole into cache.CCS in a single request.
			simpleWebPageLoader.download(cache.urls.ccs(), cache.CCS, 20);
			
			// Each page covers 1000 object IDs, so the 50 pages reach at most ID 49999. Progress
			// is the share of pages started: page 10 reports 10 / 50 = 0.2.
			for (int pageID = 0; pageID < NYDTDVCache.MAX_PAGES; pageID++) {
				listener.onProgress(1, ((double)pageID) / ((double)NYDTDVCache.MAX_PAGES));
				File file = cache.SHORT_DURATION(pageID);
				simpleWebPageLoader.download(cache.urls.shortduration(pageID), file, 20);
				// a nearly empty page means there are no more records
				if (file.length() < 1024L) {
					// The short page itself stays on disk and is still parsed. Later page files
					// are not written, and parseAllStations skips pages whose file does not exist.
					break;
				}
			}
			
			// On failure the downloaded files are deleted so partial data is not left behind, and
			// the exception still reaches the caller.
			try {
				cache.rebuildIndex(listener);
			} catch (Exception ex) {
				cache.clearFiles();
				throw ex;
			}
			
			listener.onProgress(1, 1.0);
			
			return;
		}
	}
	

	/**
	 * printStation writes this per-station coverage file during the rebuild, asking for the same
	 * path with false instead of true.
	 */
	@Override
	public File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
		NYDTDVCache cache = getCache();
		return cache.getStationCoverageFile(gcf.object_id, true);
	}
	
	/**
	 * For a station, this file exists only if printStation found an AADT value for it.
	 */
	@Override
	protected File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception {
		NYDTDVCache cache = getCache();
		return cache.getAADTHistory(gcf.object_type, gcf.object_id);
	}
	

	
	// Regions
	@Override
	public File doGetCoverageRegion(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
		NYDTDVCache cache = getCache();
		return cache.getRegionCoverageFile(gcf.object_id, true);
	}
	
	@Override
	public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		NYDTDVCache cache = getCache();
		geo_response.setRawFile(cache.getRegionsFile(), true, cache.getCacheID());
	}

	@Override
	protected void doGetIndex_StationsRelatedToRegion(GCFDomain domain, String ID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		NYDTDVCache cache = getCache();
		geo_response.setRawFile(cache.getStationsForRegion(ID), true, cache.getCacheID());
	}

	
	// Routes
	@Override
	public File doGetCoverageRoute(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
		NYDTDVCache cache = getCache();
		return cache.getRouteCoverageFile(gcf.object_id, true);
	}
	
	@Override
	public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		NYDTDVCache cache = getCache();
		geo_response.setRawFile(cache.getRoutesFile(), true, cache.getCacheID());
	}

	@Override
	protected void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String ID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		NYDTDVCache cache = getCache();
		geo_response.setRawFile(cache.getStationsForRoute(ID), true, cache.getCacheID());
	}
	
	
	
	// City
	@Override
	public void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		NYDTDVCache cache = getCache();
		geo_response.setRawFile(cache.getCitiesFile(), true, cache.getCacheID());
	}
	
	@Override
	public File doGetCoverageCity(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
		NYDTDVCache cache = getCache();
		return cache.getCityCoverageFile(gcf.object_id, true);
	}

	
	@Override
	protected void doGetIndex_StationsRelatedToCity(GCFDomain domain, String ID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		NYDTDVCache cache = getCache();
		geo_response.setRawFile(cache.getStationsForCity(ID), true, cache.getCacheID());
	}
		
	// Group
	@Override
	public File doGetCoverageGroup(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
		NYDTDVCache cache = getCache();
		return cache.getGroupCoverageFile(gcf.object_id, true);
	}

	@Override
	protected void doGetIndex_StationsRelatedToGroup(GCFDomain domain, String ID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		NYDTDVCache cache = getCache();
		geo_response.setRawFile(cache.getStationsForGroup(ID), true, cache.getCacheID());
	}

	
}
