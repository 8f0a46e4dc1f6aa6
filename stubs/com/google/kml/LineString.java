// Small replacement for outside code that no registry serves: written from its caller
// (SingleIntersectionKMLFile): a KML LineString geometry, as parallel arrays.
package com.google.kml;

public class LineString {
	public final double[] lat;
	public final double[] lon;

	public LineString(double[] lat, double[] lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
