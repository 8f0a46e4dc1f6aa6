// Small replacement for outside code that no registry serves: written from its callers (a
// GeoJSON Feature: id, geometry, properties).
package com.vaultagemedia.io.json;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoJSONFeature extends GeoJSONAbstractType {
	/** The id as set or parsed: a String or a Number (GeoJSON allows both), or null. */
	public Object id;
	public GeoJSONGeometryType geometry;
	public JSONObjectFacade properties = new JSONObjectFacade(new LinkedHashMap<String, Object>());

	@Override
	public boolean featureOrCollection() {
		return true;
	}

	/** The centre of the geometry; (0,0) for a feature without one. */
	public GeoJSONCoordinate getCenter() {
		return geometry == null ? new GeoJSONCoordinate(0, 0) : geometry.getCenter();
	}

	public String getID_AsString() {
		return id == null ? null : id.toString();
	}

	public long getID_AsLong() {
		if (id instanceof Number)
			return ((Number) id).longValue();
		return Long.parseLong(id.toString().trim());
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/** A new map of every property (read through the facade), in key order. */
	public Map<String, Object> copyProperties() {
		Map<String, Object> result = new LinkedHashMap<>();
		for (String key : properties.keySet())
			result.put(key, properties.getAny(key));
		return result;
	}
}
