/*
 * Serves UK annual traffic counts and region, route and station indexes from per-region CSV files
 * downloaded into the driver's scratch area. Every request handler first calls
 * createUKStationCache. That method downloads any missing region file, rebuilds the station index
 * only when something was downloaded, and returns a UKStationSplitterAndCaching. Each handler then
 * answers with a file taken from that cache and passes on its wasCached flag.
 */
package solvedex.gcfuri.drivers.uk;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.traffic.formats.GeoType;

import java.io.File;

public class Get extends NonGCFUriFileServerDriver {

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		result.supportedData.stations.counts.annual = true;
		result.supportedData.regions.index_geo = true;
		result.supportedData.regions.related.stations = true;
		result.supportedData.regions.related.routes = true;
		result.supportedData.routes.index_geo = true;
		result.supportedData.routes.related.stations = true;
	}
	
	private UKStationSplitterAndCaching createUKStationCache(GCFDomain domain, GCFUriGetListener listener) throws Exception {
		
		boolean didDownload = false;
		// Progress is reported as a single step whose fraction rises with each region's ordinal;
		// with twelve regions, the third one reports 2/12, about 0.17.
		listener.onStart(1);
		
		for (AllRegions.Region ukregion : AllRegions.Region.values()) {
			boolean continueGet = listener.onProgress(1, ukregion.ordinal()/(double)AllRegions.Region.values().length);
			// If the listener declines to continue, the download loop stops early, but the cache
			// is still built from the files already present.
			if (!continueGet) {
				break;
			}
			File toFile = domainDir.getScratchData(ukregion.getTrafficCSV());
			// A file that is absent, or at most 10 bytes long, is fetched again.
			if (!toFile.exists() || toFile.length() <= 10) {
				simpleWebPageLoader.download(ukregion.getTrafficCSVUrl(), toFile, 10 * 60 );
				didDownload = true;
			}
		}
		
		UKStationSplitterAndCaching result = new UKStationSplitterAndCaching(domainDir);

		// The index is rebuilt only when at least one region file was downloaded in this call.
		// Otherwise the existing index is reused and responses are marked as cached.
		if (didDownload) {
			result.wasCached = false;
			result.rebuildIndex(listener);
		} else {
			result.wasCached = true;
		}
		
		return(result);
	}
	
	@Override
	public File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf,
			GCFUriGetListener listener) throws Exception {
	
		// Only station counts are served; any other object type gets null.
		if (gcf.object_type != GeoType.station) {
			return(null);
		}
		
		UKStationSplitterAndCaching cache = createUKStationCache(gcf.domain, listener);
		
		return(cache.getAADTHistory(gcf.object_type, gcf.object_id));
	}
	
	@Override
	public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf,
			GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		
		 StationSplitterAndCaching cache = createUKStationCache(gcf.domain, listener);

		 response.setRawFile(cache.getRegionsFile(), cache.wasCached, getCacheID());
	}

	@Override
	public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf,
			GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		
		 StationSplitterAndCaching cache = createUKStationCache(gcf.domain, listener);

		 response.setRawFile(cache.getRoutesFile(), cache.wasCached, getCacheID());
	}

	@Override
	public void doGetIndex_StationsRelatedToRegion(GCFDomain domain,
			String regionID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		
		 StationSplitterAndCaching cache = createUKStationCache(domain, listener);

		 // Each related-index handler follows the same steps: it builds or reuses the cache, looks
		 // up the file for the given ID, and hands it to the response with the cache flag and
		 // getCacheID().
		 File resultFile = cache.getStationsForRegion(regionID);
	     response.setRawFile(resultFile, cache.wasCached, getCacheID());
	}
	
	@Override
	public void doGetIndex_StationsRelatedToCity(GCFDomain domain,
			String cityID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		
 		 StationSplitterAndCaching cache = createUKStationCache(domain, listener);

 		 File resultFile = cache.getStationsForCity(cityID);
	     response.setRawFile(resultFile, cache.wasCached, getCacheID());
	}
	
	@Override
	public void doGetIndex_StationsRelatedToRoute(GCFDomain domain,
			String routeID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		
 		 StationSplitterAndCaching cache = createUKStationCache(domain, listener);
 		 
		 File resultFile = cache.getStationsForRoute(routeID);
	     response.setRawFile(resultFile, cache.wasCached, getCacheID());
	}
	
	@Override
	public void doGetIndex_RoutesRelatedToRegion(GCFDomain domain,
			String regionID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
		
		 StationSplitterAndCaching cache = createUKStationCache(domain, listener);
		 
		 File resultFile = cache.getRoutesForRegion(regionID, true);
	     response.setRawFile(resultFile, cache.wasCached, getCacheID());
	}
}
