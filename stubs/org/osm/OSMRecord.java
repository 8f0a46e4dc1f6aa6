// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): the common part of an OpenStreetMap node, way or relation.
package org.osm;

import java.util.LinkedHashMap;
import java.util.Map;

public class OSMRecord {
	public long ID;
	/** The record's tags (k = v). */
	public final Map<String, String> tags = new LinkedHashMap<>();
}
