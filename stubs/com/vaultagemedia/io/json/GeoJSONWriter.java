// Small replacement for outside code that no registry serves: written from its callers
// (IntersectionGeoJSONWriter, StationCoverageDataEncoder). json-simple writes the JSON.
package com.vaultagemedia.io.json;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;


/**
 * Writes a FeatureCollection one feature at a time; close() ends the collection and closes the
 * PrintWriter.
 */
public class GeoJSONWriter {
	private final PrintWriter out;
	private int count;

	private GeoJSONWriter(PrintWriter out) {
		this.out = out;
	}

	public static GeoJSONWriter initAsFeatureCollection(File f) throws IOException {
		return initAsFeatureCollection(new PrintWriter(f, StandardCharsets.UTF_8));
	}

	public static GeoJSONWriter initAsFeatureCollection(PrintWriter out) {
		out.print("{\"type\":\"FeatureCollection\",\"features\":[");
		return new GeoJSONWriter(out);
	}

	public void writeFeature(String id, GeoJSONGeometryType geometry, Map<String, ?> properties) throws IOException {
		if (count++ > 0)
			out.println(',');
		writeFeature(out, id, geometry, properties);
	}

	public void close() {
		out.println("]}");
		out.close();
	}

	/** One Feature object; the id is left out when null, the properties may be null. */
	public static void writeFeature(PrintWriter out, String id, GeoJSONGeometryType geometry, Map<String, ?> properties) throws IOException {
		Map<String, Object> feature = new LinkedHashMap<>();
		feature.put("type", "Feature");
		if (id != null)
			feature.put("id", id);
		feature.put("geometry", geometry == null ? null : geometry.toJSON());
		feature.put("properties", properties);
		SimpleJSONWriter.write(feature, out);
		out.flush();
	}
}
