/*
 * Converts service request URLs into GCF URIs. toURI parses the URL with VLRequest and maps a list
 * request to an index of stations within a group, and either count dataset to a counts URI for one
 * station and month. get builds the service URL from a request.
 */
package solvedex.gcfuri.drivers.iteris.vantagelive;

import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriBuilder;
import solvedex.traffic.formats.GeoType;

public class VLURLBuilder implements GCFUriBuilder {

	@Override
	public GCFUri toURI(String url) throws Exception {
		VLRequest req = VLRequest.parse(url);
		// parse returns null for a URL without '?', and this dereference then throws, so callers
		// must pass a URL with a query string.
		if (req.dataset==VLRequest.VLDataSetEnum.list) {
			return getIntersections(req.APPKEY);
		} else if (req.dataset==VLRequest.VLDataSetEnum.bicycleCount) {
			GCFCountsSelectedPeriodUri result = new GCFCountsSelectedPeriodUri(GeoType.station, req.ID);
			result.setSecurityKey(req.APPKEY);
			result.domain.setAsSupplier("vantagelive");
			// Only the year and month of the start time select the period; the day and the end
			// time are not used.
			int[] startTime = req.getStartTimeAsYMD();
			result.setMonth(startTime[0], startTime[1]);
			return result;
		} else if (req.dataset==VLRequest.VLDataSetEnum.vehicleCount) {
			GCFCountsSelectedPeriodUri result = new GCFCountsSelectedPeriodUri(GeoType.station, req.ID);
			result.setSecurityKey(req.APPKEY);
			result.domain.setAsSupplier("vantagelive");
			int[] startTime = req.getStartTimeAsYMD();
			result.setMonth(startTime[0], startTime[1]);
			return result;
		}
		return null;
	}
	

	public static GCFIndexRelatedUri getIntersections(String APPKEY) {
		GCFIndexRelatedUri result = new GCFIndexRelatedUri(GeoType.group, APPKEY, GeoType.station);
		result.setSecurityKey(APPKEY);
		result.domain.setAsSupplier("vantagelive");
		return result;
	}

	private final String base = "https://vantageliveapi.iteris.com/intersection/v1.0";

	public String get(VLRequest request) {
		return base + "/" + request.dataset.name() + "?" + request.toParamString(); 
	}

}
