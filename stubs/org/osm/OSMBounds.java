// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): a latitude/longitude box for an OSM map request.
package org.osm;

import com.vaultagemedia.apputils.LatLngPoint;

public class OSMBounds {
	private static final double EARTH_RADIUS_M = 6371008.8;

	public double minLat, minLon, maxLat, maxLon;

	/** The box reaching the given metres north, south, east and west of the centre. */
	public void setFrom(LatLngPoint centre, double meters) {
		double dLat = Math.toDegrees(meters / EARTH_RADIUS_M);
		double dLon = Math.toDegrees(meters / (EARTH_RADIUS_M * Math.cos(Math.toRadians(centre.getLatitude()))));
		minLat = centre.getLatitude() - dLat;
		maxLat = centre.getLatitude() + dLat;
		minLon = centre.getLongitude() - dLon;
		maxLon = centre.getLongitude() + dLon;
	}

	/** "left,bottom,right,top", the bbox order of the OSM API. */
	String toBBox() {
		return minLon + "," + minLat + "," + maxLon + "," + maxLat;
	}
}
