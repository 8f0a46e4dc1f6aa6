/*
 * Implements GCFUriGetter as a template. get() fills a fresh DomainSupplier through the subclass's
 * setSupplierInfo and rejects any URI the supplier cannot provide. It then dispatches on the URI's
 * concrete class and its object type or time period to exactly one protected hook. File-returning
 * hooks (recent, survey, selected-period and coverage) have their File wrapped in a
 * GCFUriGetResponse, while geo-index hooks fill a GCFUriGetGeoResponse handed to them. Every hook
 * defaults to returning null or doing nothing, so a subclass overrides only the requests it
 * serves.
 */
package solvedex.gcfuri.get;

import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GCFUriGetResponse;

import java.io.File;

/**
 * Utility class for GCF file servers that simplifies the development of new backend servers. 
 *
 */

public abstract class GCFUriFileServer implements GCFUriGetter
{
	/**
	 * Returns null when the supplier rejects the URI, when the URI is none of the six handled
	 * classes, or when an all-of-type URI has an object type outside its six cases. Otherwise it
	 * returns a response, which may carry a null or unset file when the chosen hook is not
	 * overridden or no switch case matches.
	 */
	public final GCFUriGetResponse get(GCFUri uri, GCFUriGetListener listener) throws Exception
	{
		// A new supplier is built on every call, so the supported-data check uses whatever
		// setSupplierInfo reports now. WKUriGetterQueries.getAnnual repeats these same two steps
		// before calling a hook directly.
		DomainSupplier supplier = new DomainSupplier();
		setSupplierInfo(supplier);
		
		// This gate runs before any hook, so an unsupported URI never reaches subclass code.
		if(!supplier.supportedData.canProvide(uri))
			return null;
		
		
		GCFUriGetResponse response;
		
		
		// Each branch below ends in a return, so the first matching instanceof test decides the
		// handling. The order of these tests is therefore significant.
		if(uri instanceof GCFCountsRecentUri)
		{
			response = new GCFUriGetResponse();
			
			GCFCountsRecentUri i = (GCFCountsRecentUri)uri;
			
			File f = null;
			
			// The switch reads object_type through uri while the hooks receive the cast i; both
			// refer to the same object. If the type matches none of the six cases, f stays null.
			switch(uri.object_type)
			{
			case region:
				f = doGetCountsRecent_Region(i, listener);
				break;
			case city:
				f = doGetCountsRecent_City(i, listener);
				break;
			case route:
				f = doGetCountsRecent_Route(i, listener);
				break;
			case segment:
				f = doGetCountsRecent_Segment(i, listener);
				break;
			case station:
				f = doGetCountsRecent_Station(i, listener);
				break;
			case group:
				f = doGetCountsRecent_Group(i, listener);
				break;
			}
			
			// f is passed even when null, in the same setRawFile(file, false, null) form used by
			// every file-returning branch of this method.
			response.setRawFile(f, false, null);
			
			return response;
		}
		
		// Survey counts have a single hook with no per-type dispatch.
		if(uri instanceof GCFCountsSurveyUri)
		{
			response = new GCFUriGetResponse();
			response.setRawFile(doGetCounts_Survey((GCFCountsSurveyUri)uri, listener), false, null);
			
			return response;
		}
		
		
		// For an all-of-type index, the hook adds its results to geo_response in place rather than
		// returning a File.
		if(uri instanceof GCFIndexAllOfTypeUri i)
		{
			GCFUriGetGeoResponse geo_response = new GCFUriGetGeoResponse(i);
			
			switch(i.object_type)
			{
			case region:
				doGetIndex_GeoPrimaryRegion(i, listener, geo_response);
				break;
			case city:
				doGetIndex_GeoPrimaryCity(i, listener, geo_response);
				break;
			case route:
				doGetIndex_GeoPrimaryRoute(i, listener, geo_response);
				break;
			case segment:
				doGetIndex_GeoPrimarySegment(i, listener, geo_response);
				break;
			case station:
				doGetIndex_GeoPrimaryStation(i, listener, geo_response);
				break;
			case group:
				doGetIndex_GeoPrimaryGroup(i, listener, geo_response);
				break;
			// This is the only switch in get() that turns an unlisted type into a null result
			// instead of a response.
			default:
				return null;
			}
			
			return geo_response;
		}
		
		// Dispatches on related_object_type to pick a private helper, which then switches on
		// object_type and passes object_id as the anchor ID. For example, related_object_type
		// station with object_type city reaches doGetIndex_StationsRelatedToCity with object_id as
		// the city ID.
		if(uri instanceof GCFIndexRelatedUri gcfr)
		{
			GCFUriGetGeoResponse geo_response = new GCFUriGetGeoResponse(gcfr);
			
			switch(gcfr.related_object_type)
			{
			case region:
				getRegionsRelatedTo(gcfr, listener, geo_response);
				break;
			case city:
				getCitiesRelatedTo(gcfr, listener, geo_response);
				break;
			case route:
				getRoutesRelatedTo(gcfr, listener, geo_response);
				break;
			case segment:
				getSegmentsRelatedTo(gcfr, listener, geo_response);
				break;
			case station:
				getStationsRelatedTo(gcfr, listener, geo_response);
				break;
			case group:
				getGroupsRelatedTo(gcfr, listener, geo_response);
				break;
			}
			
			
			// geo_response is returned even when the pair has no hook, such as region related to
			// region, and it then holds only what its constructor set.
			return geo_response;
		}
		
		
		// Each coverage case stores its hook's File. An unmatched object type returns the response
		// without setRawFile ever being called.
		if(uri instanceof GCFIndexCoverageUri)
		{
			response = new GCFUriGetResponse();
			
			switch(uri.object_type)
			{
			case region:
				response.setRawFile(doGetCoverageRegion((GCFIndexCoverageUri)uri, listener), false, null);
				break;
			case city:
				response.setRawFile(doGetCoverageCity((GCFIndexCoverageUri)uri, listener), false, null);
				break;
			case route:
				response.setRawFile(doGetCoverageRoute((GCFIndexCoverageUri)uri, listener), false, null);
				break;
			case segment:
				response.setRawFile(doGetCoverageSegment((GCFIndexCoverageUri)uri, listener), false, null);
				break;
			case station:
				response.setRawFile(doGetCoverageStation((GCFIndexCoverageUri)uri, listener), false, null);
				break;
			case group:
				response.setRawFile(doGetCoverageGroup((GCFIndexCoverageUri)uri, listener), false, null);
				break;
				
			}
			return response;
		}
		
		// Selected-period requests dispatch on getTimePeriod() rather than on object type. An
		// unmatched period leaves the response's file unset.
		if(uri instanceof GCFCountsSelectedPeriodUri ts)
		{
			response = new GCFUriGetResponse();
			
			switch(ts.getTimePeriod())
			{
			case annual:
				response.setRawFile(doGetCounts_Annual(ts, listener), false, null);
				break;
			case year:
				response.setRawFile(doGetCounts_Year(ts, listener), false, null);
				break;
			case month:
				response.setRawFile(doGetCounts_Month(ts, listener), false, null);
				break;
			case day:
				response.setRawFile(doGetCounts_Day(ts, listener), false, null);
				break;
			}
			return response;
		}
		
		
		
		
		// Reached only for a URI class not tested above.
		return null;
	}
	
	
	
	
	/**
	 * Anchor types handled for stations are region, city, route, segment and group; a station
	 * anchor makes no call. Each hook receives the domain, the anchor ID and the properties array
	 * unpacked from the URI.
	 */
	private void getStationsRelatedTo(GCFIndexRelatedUri gcfr, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response)
			throws Exception
	{
		switch(gcfr.object_type)
		{
		case region:
			doGetIndex_StationsRelatedToRegion(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case city:
			doGetIndex_StationsRelatedToCity(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case route:
			doGetIndex_StationsRelatedToRoute(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case segment:
			doGetIndex_StationsRelatedToSegment(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case group:
			doGetIndex_StationsRelatedToGroup(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		}
	}
	
	
	/**
	 * Routes can be related to region, city or group anchors only. Segment, station and route
	 * anchors leave the response untouched.
	 */
	private void getRoutesRelatedTo(GCFIndexRelatedUri gcfr, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response)
			throws Exception
	{
		switch(gcfr.object_type)
		{
		case region:
			doGetIndex_RoutesRelatedToRegion(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), 
					listener, geo_response);
			break;
		case city:
			doGetIndex_RoutesRelatedToCity(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case group:
			doGetIndex_RoutesRelatedToGroup(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		}
	}
	
	/**
	 * Cities can be related to region, route or group anchors. City, segment and station anchors
	 * make no call.
	 */
	private void getCitiesRelatedTo(GCFIndexRelatedUri gcfr, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response)
			throws Exception
	{
		switch(gcfr.object_type)
		{
		case region:
			doGetIndex_CitiesRelatedToRegion(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case route:
			doGetIndex_CitiesRelatedToRoute(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case group:
			doGetIndex_CitiesRelatedToGroup(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		}
	}

	/**
	 * Regions can be related to city, route or group anchors only. A region-to-region request
	 * falls through with no call.
	 */
	private void getRegionsRelatedTo(GCFIndexRelatedUri gcfr, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response)
			throws Exception
	{
		switch(gcfr.object_type)
		{
		case city:
			doGetIndex_RegionsRelatedToCity(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), 
					listener, geo_response);
			break;
		case route:
			doGetIndex_RegionsRelatedToRoute(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case group:
			doGetIndex_RegionsRelatedToGroup(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		}
	}

	/**
	 * Groups are the only target with a station anchor; region, city and route are also handled.
	 * Segment and group anchors make no call.
	 */
	private void getGroupsRelatedTo(GCFIndexRelatedUri gcfr, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response)
			throws Exception
	{
		switch(gcfr.object_type)
		{
		case region:
			doGetIndex_GroupsRelatedToRegion(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case city:
			doGetIndex_GroupsRelatedToCity(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case route:
			doGetIndex_GroupsRelatedToRoute(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		case station:
			doGetIndex_GroupsRelatedToStation(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, geo_response);
			break;
		}
	}
	
	/**
	 * Segments can be related to region, city, route or group anchors. Station and segment anchors
	 * make no call.
	 */
	private void getSegmentsRelatedTo(GCFIndexRelatedUri gcfr, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response)
			throws Exception
	{
		switch(gcfr.object_type)
		{
		case region:
			doGetIndex_SegmentsRelatedToRegion(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, 
					geo_response);
			break;
		case city:
			doGetIndex_SegmentsRelatedToCity(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, 
					geo_response);
			break;
		case route:
			doGetIndex_SegmentsRelatedToRoute(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, 
					geo_response);
			break;
		case group:
			doGetIndex_SegmentsRelatedToGroup(gcfr.domain, gcfr.object_id, gcfr.getPropertiesAsArray(), listener, 
					geo_response);
			break;
		}
	}
	

	/**
	 * Template method for requests of GeoType.station
	 */
	protected File doGetCountsRecent_Station(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception
	{
		// Each recent-counts default returns null, so get() answers with a response that wraps a
		// null file; override a hook to serve that object type.
		return null;
	}
	
	/**
	 * Template method for requests of GeoType.segment
	 */
	protected File doGetCountsRecent_Segment(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}

	
	/**
	 * Template method for requests of GeoType.region
	 */
	protected File doGetCountsRecent_Region(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	

	/**
	 * Template method for requests of GeoType.city
	 */
	protected File doGetCountsRecent_City(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	

	/**
	 * Template method for requests of GeoType.route
	 */
	protected File doGetCountsRecent_Route(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	

	/**
	 * Template method for requests of GeoType.group
	 */
	protected File doGetCountsRecent_Group(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	
	/**
	 * The default returns null, and get() still wraps it in a response instead of returning null.
	 */
	protected File doGetCounts_Survey(GCFCountsSurveyUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	
	
	/**
	 * WKUriGetterQueries.getAnnual also calls this hook directly with a null listener, so an
	 * override must cope with listener being null.
	 */
	protected File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}

	protected File doGetCounts_Year(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}

	protected File doGetCounts_Month(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}

	protected File doGetCounts_Day(GCFCountsSelectedPeriodUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	
	
	/**
	 * Coverage defaults return null, which get() stores through setRawFile.
	 */
	protected File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	protected File doGetCoverageRegion(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	protected File doGetCoverageCity(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	protected File doGetCoverageSegment(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	protected File doGetCoverageRoute(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	protected File doGetCoverageGroup(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		return null;
	}
	
	
	
	/**
	 * Geo-index hooks return nothing. Results go into the supplied response, and get() returns
	 * that response whether or not anything was added.
	 */
	protected void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, 
			GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception
	{
	}
	
	protected void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf, 
			GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception
	{
	}
	
	protected void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, 
			GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception
	{
	}
	
	protected void doGetIndex_GeoPrimaryGroup(GCFIndexAllOfTypeUri gcf, 
			GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception
	{
	}

	protected void doGetIndex_GeoPrimaryStation(GCFIndexAllOfTypeUri gcf, 
			GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception
	{
	}
	
	protected void doGetIndex_GeoPrimarySegment(GCFIndexAllOfTypeUri gcf, 
			GCFUriGetListener listener,
			GCFUriGetGeoResponse response) throws Exception
	{
	}


	/**
	 * Related-object hooks get the anchor ID from the URI's object_id and the properties from
	 * getPropertiesAsArray(). The empty defaults leave the response as constructed.
	 */
	protected void doGetIndex_StationsRelatedToRegion(GCFDomain d, String region_id, String[] properties, 
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}
	
	protected void doGetIndex_StationsRelatedToCity(GCFDomain d, String city_id, String[] properties, 
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_StationsRelatedToRoute(GCFDomain d, String route_id, String[] properties, 
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_StationsRelatedToGroup(GCFDomain d, String group_id, String[] properties, 
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_StationsRelatedToSegment(GCFDomain d, String segment_id, String[] properties, 
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	
	
	

	/**
	 * Reached from getRoutesRelatedTo for a region anchor. Like every related-object hook here, it
	 * is a no-op until overridden.
	 */
	protected void doGetIndex_RoutesRelatedToRegion(GCFDomain d, String region_id, String[] properties, 
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}
	
	protected void doGetIndex_RoutesRelatedToCity(GCFDomain d, String city_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}
	
	protected void doGetIndex_RoutesRelatedToGroup(GCFDomain d, String group_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}
	
	

	/**
	 * Reached from getCitiesRelatedTo; the city hooks here cover region, group and route anchors.
	 */
	protected void doGetIndex_CitiesRelatedToRegion(GCFDomain d, String region_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}
	
	protected void doGetIndex_CitiesRelatedToGroup(GCFDomain d, String group_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_CitiesRelatedToRoute(GCFDomain d, String route_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	

	/**
	 * Reached from getRegionsRelatedTo; the region hooks here cover city, group and route anchors.
	 */
	protected void doGetIndex_RegionsRelatedToCity(GCFDomain d, String city_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_RegionsRelatedToGroup(GCFDomain d, String group_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}
	
	protected void doGetIndex_RegionsRelatedToRoute(GCFDomain d, String route_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	

	/**
	 * Reached from getGroupsRelatedTo; the group hooks here cover region, city, route and station
	 * anchors.
	 */
	protected void doGetIndex_GroupsRelatedToRegion(GCFDomain d, String region_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_GroupsRelatedToCity(GCFDomain d, String city_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_GroupsRelatedToRoute(GCFDomain d, String route_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_GroupsRelatedToStation(GCFDomain d, String station_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	
	
	

	/**
	 * Reached from getSegmentsRelatedTo; the segment hooks here cover region, city, group and
	 * route anchors.
	 */
	protected void doGetIndex_SegmentsRelatedToRegion(GCFDomain d, String region_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_SegmentsRelatedToCity(GCFDomain d, String city_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_SegmentsRelatedToGroup(GCFDomain d, String group_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	protected void doGetIndex_SegmentsRelatedToRoute(GCFDomain d, String route_id, String[] properties,
			GCFUriGetListener listener, GCFUriGetGeoResponse response)
			throws Exception
			{
		
			}

	
	/**
	 * Builds a new wrapper on each call. The wrapper holds this server and calls
	 * doGetCounts_Annual directly instead of going through get(), repeating the supplier check
	 * first.
	 */
	public WKUriGetterQueries getWKQueries()
	{
		return new WKUriGetterQueries(this);
	}
}
