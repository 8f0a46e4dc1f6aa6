// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): an OpenStreetMap node.
package org.osm;

public class OSMNode extends OSMRecord {
	public double lat;
	public double lon;

	/** The well-known value of the node's "highway" tag, or null. */
	public OSM_WKHighwayEnum getWKHighwayType() {
		return OSM_WKHighwayEnum.fromTag(tags.get("highway"));
	}
}
