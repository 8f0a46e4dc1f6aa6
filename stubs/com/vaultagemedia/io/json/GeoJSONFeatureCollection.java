// Small replacement for outside code that no registry serves: written from its callers (a
// GeoJSON FeatureCollection).
package com.vaultagemedia.io.json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GeoJSONFeatureCollection extends GeoJSONAbstractType implements Iterable<GeoJSONFeature> {
	public final List<GeoJSONFeature> features = new ArrayList<>();

	@Override
	public Iterator<GeoJSONFeature> iterator() {
		return features.iterator();
	}

	public void sortBy(Comparator<GeoJSONFeature> sorter) {
		features.sort(sorter);
	}

	/**
	 * The middle of the bounding box of the features' centres (features without geometry are
	 * left out); (0,0) when there are none.
	 */
	public GeoJSONCoordinate getCenter() {
		List<double[]> centres = new ArrayList<>();
		for (GeoJSONFeature f : features)
			if (f.geometry != null)
				centres.add(f.getCenter().toLngLat());
		return GeoJSONGeometryType.centerOf(centres);
	}
}
