// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): fetches OSM XML through the getter the caller gives.
package org.osm;

import java.io.File;
import java.util.function.BiFunction;

/**
 * Builds OpenStreetMap API 0.6 request URLs (map?bbox=, way/{id}/full, relation/{id}/full) under a
 * base URL and hands each to the getter, which saves the answer to a file (the second argument is
 * the file extension, "osm"). The base URL is apiURL: the public API, unless the system property
 * osm.apiurl names another.
 */
public class OSMDownloader {
	private static final String PUBLIC_API = "https://api.openstreetmap.org/api/0.6/";

	public String apiURL = System.getProperty("osm.apiurl", PUBLIC_API);
	private final BiFunction<String, String, File> getter;

	public OSMDownloader(BiFunction<String, String, File> getter) {
		this.getter = getter;
	}

	public File getMap(OSMBounds bounds) {
		return get("map?bbox=" + bounds.toBBox());
	}

	public File getWay(long wayID) {
		return get("way/" + wayID + "/full");
	}

	public File getRelation(long relationID) {
		return get("relation/" + relationID + "/full");
	}

	private File get(String path) {
		String base = apiURL.endsWith("/") ? apiURL : apiURL + "/";
		return getter.apply(base + path, "osm");
	}
}
