// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): well-known values of an OSM node's "highway" tag.
package org.osm;

public enum OSM_WKHighwayEnum {
	traffic_signals;

	/** The constant named by the tag value, or null when there is none. */
	static OSM_WKHighwayEnum fromTag(String value) {
		for (OSM_WKHighwayEnum e : values())
			if (e.name().equals(value))
				return e;
		return null;
	}
}
