// Small replacement for outside code that no registry serves: written from its callers
// (SingleIntersectionKMLFile, MultiIntersectionKMLFile): one KML Placemark.
package com.google.kml;

public class Placemark {
	public String name;
	public final ExtendedData extendedData = new ExtendedData();
	/** The geometry: a Point, a LineString, or null. */
	public Object object;

	/** The geometry when it is a Point, else null. */
	public Point point() {
		return object instanceof Point ? (Point) object : null;
	}
}
