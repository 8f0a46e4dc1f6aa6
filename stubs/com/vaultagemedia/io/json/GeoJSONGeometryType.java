// Small replacement for outside code that no registry serves: written from its callers (the
// base of the geometries nested in GeoJSONParser).
package com.vaultagemedia.io.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GeoJSONGeometryType extends GeoJSONAbstractType {

	/** 0 for points, 1 for lines, 2 for polygons. */
	public abstract int numberOfDimensions();

	/** Adds every [lng, lat] position of this geometry to the list. */
	abstract void addPositions(List<double[]> to);

	/** The geometry as a GeoJSON map ("type", "coordinates") for a JSON writer. */
	abstract Map<String, Object> toJSON();

	/** The middle of the bounding box of all positions; (0,0) when there are none. */
	public GeoJSONCoordinate getCenter() {
		List<double[]> positions = new ArrayList<>();
		addPositions(positions);
		return centerOf(positions);
	}

	static GeoJSONCoordinate centerOf(List<double[]> lngLats) {
		if (lngLats.isEmpty())
			return new GeoJSONCoordinate(0, 0);
		double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
		double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
		for (double[] p : lngLats) {
			minLng = Math.min(minLng, p[0]);
			maxLng = Math.max(maxLng, p[0]);
			minLat = Math.min(minLat, p[1]);
			maxLat = Math.max(maxLat, p[1]);
		}
		return new GeoJSONCoordinate((minLat + maxLat) / 2, (minLng + maxLng) / 2);
	}
}
