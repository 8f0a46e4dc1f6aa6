// Small replacement for outside code that no registry serves: written from its caller
// (MultiIntersectionKMLFile): one KML position.
package com.google.kml;

public class Coordinate {
	public final double lat;
	public final double lon;
	public final double altitude;

	public Coordinate(double lat, double lon, double altitude) {
		this.lat = lat;
		this.lon = lon;
		this.altitude = altitude;
	}

	public double[] toLatLngHeight() {
		return new double[] { lat, lon, altitude };
	}
}
