/*
 * Serves VicRoads homogenous flow data as GCF responses: annual segment counts, a route index, and
 * the segments of one route. Every request builds a VicRoadsHFCache and runs its split first, then
 * returns a file path from that cache. The supplier info sets just the three flags that match
 * these requests.
 */
package solvedex.gcfuri.drivers.au.vic;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;

import java.io.File;

public class VicRoadsHF extends NonGCFUriFileServerDriver {
	
	/**
	 * Base of both dataset URLs in VicRoadsHFCache; it is public and read on every request, so a
	 * change applies from the next call.
	 */
	public String serviceUrl = "https://opendata.arcgis.com";
	
	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		//..we get traffic volume
		result.supportedData.segments.counts.annual = true;
		
		//..we get homogenous flows
		result.supportedData.routes.index_geo = true;
		result.supportedData.routes.related.segments = true;
	}
	
	@Override
	protected File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception {
		// The history is looked up by the request's object type and ID, but the split writes
		// histories only under the segment type, keyed by link ID.
		VicRoadsHFCache cache = getCache(listener);
		return cache.getAADTHistory(gcf.object_type, gcf.object_id);
	}	

	
	@Override
	public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception{
		VicRoadsHFCache cache = getCache(listener);
		response.setRawFile(cache.getRouteFile(), true, getCacheID());
	}
	
	@Override
	public void doGetIndex_SegmentsRelatedToRoute(GCFDomain domain, String routeID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception {
		VicRoadsHFCache cache = getCache(listener);
		File result = cache.getSegmentsOnRouteFile(routeID); 
		geo_response.setRawFile(result, true, getCacheID());
		// Segment features keep the properties of their source HTF features, with only the id
		// replaced, so TIS_DESC is read from those properties.
		geo_response.setDescriptionField("TIS_DESC");
	}
	
	/**
	 * A new cache is built for every request and splitAll runs each time; it re-splits only when
	 * the volume file is new or the route file is missing, but it still checks the scratch volume
	 * file, and downloads it if absent, on every call.
	 */
	private VicRoadsHFCache getCache(GCFUriGetListener listener)throws Exception {
		VicRoadsHFCache result = new VicRoadsHFCache(serviceUrl, domainDir, simpleWebPageLoader);		
		result.splitAll(listener);
		return result;
	}
}
