/*
 * Builds navigation links to the index page of each geographic type a server supports. For each of
 * six types, the constructor makes an index-all URI with the current page URI's domain and port.
 * It stores a link labelled through the terminology helper only when the supported-data flags mark
 * that type as indexed; other types stay null. getGeoType looks a link up by type, and hasAnyData
 * reports whether any link was made.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriSupportedData;
import solvedex.traffic.formats.GeoType;

public class GeoLinks
{
	protected final TerminologyHelper term;
	
	public String regions, cities, routes, groups, stations, segments;
	
	/**
	 * Null both for types with no field here and for types the server does not index.
	 */
	public String getGeoType(final GeoType type)
	{
		switch (type) {
			default:
				return null;
			case city: return cities;
			case group: return groups;
			case region: return regions;
			case route: return routes;
			case segment: return segments;
			case station: return stations;
		}
	}
	
	public boolean hasAnyData()
	{	return regions != null || cities != null || routes != null || groups != null || stations != null || segments != null;
	}

	protected GeoLinks(final GCFUri uri, final GCFUriSupportedData supportedData, final ClickableLink clickMaker, final TerminologyHelper t)
	{
		term = t;
		
		// The URI is built and pointed at the current server even when the type is not indexed;
		// only the link is then skipped.
		final GCFIndexAllOfTypeUri stations = new GCFIndexAllOfTypeUri(GeoType.station);
		stations.copyDomainAndPortFrom(uri);
		if (supportedData.stations.index_geo)
			this.stations = clickMaker.toLink(stations, t.getTerm(GeoType.station, false, "Stations"), null, null);

		final GCFIndexAllOfTypeUri regions = new GCFIndexAllOfTypeUri(GeoType.region);
		regions.copyDomainAndPortFrom(uri);
		if (supportedData.regions.index_geo)
			this.regions = clickMaker.toLink(regions, t.getTerm(GeoType.region, false, "Regions"), null, null);

		final GCFIndexAllOfTypeUri cities = new GCFIndexAllOfTypeUri(GeoType.city);
		cities.copyDomainAndPortFrom(uri);
		if (supportedData.cities.index_geo)
			this.cities = clickMaker.toLink(cities, t.getTerm(GeoType.city, false, "Cities"), null, null);

		final GCFIndexAllOfTypeUri routes = new GCFIndexAllOfTypeUri(GeoType.route);
		routes.copyDomainAndPortFrom(uri);
		if (supportedData.routes.index_geo)
			this.routes = clickMaker.toLink(routes, t.getTerm(GeoType.route, false, "Routes"), null, null);

		final GCFIndexAllOfTypeUri segments = new GCFIndexAllOfTypeUri(GeoType.segment);
		segments.copyDomainAndPortFrom(uri);
		if (supportedData.segments.index_geo)
			this.segments = clickMaker.toLink(segments, t.getTerm(GeoType.segment, false, "Segments"), null, null);

		final GCFIndexAllOfTypeUri groups = new GCFIndexAllOfTypeUri(GeoType.group);
		groups.copyDomainAndPortFrom(uri);
		if (supportedData.groups.index_geo)
			this.groups = clickMaker.toLink(groups, t.getTerm(GeoType.group, false, "Groups"), null, null);
	}
}
