// Small replacement for outside code that no registry serves: written from its caller
// (MultiIntersectionKMLFile): a KML Point geometry.
package com.google.kml;

public class Point {
	public final Coordinate coordinate;

	public Point(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
}
