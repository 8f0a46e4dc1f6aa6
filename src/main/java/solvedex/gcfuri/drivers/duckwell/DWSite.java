/*
 * Holds one site's scraped fields. getName falls back to siteId when name is null, toCoordinate
 * gives null unless both lat and lng are set, and region and route are null unless a subclass
 * supplies them.
 */
package solvedex.gcfuri.drivers.duckwell;

import solvedex.traffic.formats.LatLongCoordinate;

public class DWSite {
	String node,cosit,siteId,name,addrs;
	String parameters;
	Number lat,lng;

	public String getName() {
		return name!=null?name:siteId;
	}
	public String getRegion() {
		return null;
	}
	public String getRoute() {
		return null;
	}
	public LatLongCoordinate toCoordinate() {
		if ( lat==null || lng==null ) return null;
		return new LatLongCoordinate(new double[] {lat.doubleValue(),lng.doubleValue()});
	}
}
