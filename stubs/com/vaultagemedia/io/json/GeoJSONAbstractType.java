// Small replacement for outside code that no registry serves: written from its callers
// (what GeoJSONParser.parse returns).
package com.vaultagemedia.io.json;

/** A parsed GeoJSON object: a Feature, a FeatureCollection or a geometry. */
public abstract class GeoJSONAbstractType {

	/** True for a single Feature; false for a FeatureCollection or a bare geometry. */
	public boolean featureOrCollection() {
		return false;
	}
}
