// Small replacement for outside code that no registry serves: written from its callers. Reads a
// GeoJSON file (RFC 7946) with json-simple into a Feature, a FeatureCollection or a geometry;
// the geometries are nested here. Positions are kept as GeoJSON has them: [lng, lat(, height)].
package com.vaultagemedia.io.json;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GeoJSONParser {

	/**
	 * Parses the file (UTF-8). An empty file gives null; JSON that is not a GeoJSON object
	 * throws.
	 */
	public static GeoJSONAbstractType parse(File f) throws IOException, ParseException {
		if (f.length() == 0)
			return null;
		Object json;
		try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			json = new JSONParser().parse(in);
		}
		if (json == null)
			return null;
		if (!(json instanceof Map))
			throw new IOException("Not a GeoJSON object: " + f);
		return toGeoJSON((Map<?, ?>) json);
	}

	static GeoJSONAbstractType toGeoJSON(Map<?, ?> json) throws IOException {
		String type = String.valueOf(json.get("type"));
		switch (type) {
		case "FeatureCollection": {
			GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();
			Object features = json.get("features");
			if (features instanceof List)
				for (Object o : (List<?>) features)
					result.features.add(toFeature((Map<?, ?>) o));
			return result;
		}
		case "Feature":
			return toFeature(json);
		default:
			return toGeometry(json);
		}
	}

	private static GeoJSONFeature toFeature(Map<?, ?> json) throws IOException {
		GeoJSONFeature result = new GeoJSONFeature();
		result.id = json.get("id");
		Object geometry = json.get("geometry");
		result.geometry = geometry instanceof Map ? toGeometry((Map<?, ?>) geometry) : null;
		Object properties = json.get("properties");
		if (properties instanceof Map)
			result.properties = new JSONObjectFacade((Map<?, ?>) properties);
		return result;
	}

	private static GeoJSONGeometryType toGeometry(Map<?, ?> json) throws IOException {
		Object type = json.get("type");
		List<?> c = (List<?>) json.get("coordinates");
		if ("Point".equals(type)) {
			double[] p = position(c);
			return new Point(p[1], p[0]);
		} else if ("MultiPoint".equals(type)) {
			MultiPoint result = new MultiPoint();
			result.coordinates.addAll(positions(c));
			return result;
		} else if ("LineString".equals(type)) {
			return new LineString(positions(c));
		} else if ("MultiLineString".equals(type)) {
			MultiLineString result = new MultiLineString();
			for (Object line : c)
				result.items.add(new LineString(positions((List<?>) line)));
			return result;
		} else if ("Polygon".equals(type)) {
			return polygon(c);
		} else if ("MultiPolygon".equals(type)) {
			MultiPolygon result = new MultiPolygon();
			for (Object poly : c)
				result.items.add(polygon((List<?>) poly));
			return result;
		}
		throw new IOException("Unsupported GeoJSON type: " + type);
	}

	private static Polygon polygon(List<?> rings) {
		Polygon result = new Polygon();
		for (Object ring : rings)
			result.lines.add(new LineString(positions((List<?>) ring)));
		return result;
	}

	private static double[] position(List<?> numbers) {
		double[] result = new double[numbers.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Number) numbers.get(i)).doubleValue();
		return result;
	}

	private static List<double[]> positions(List<?> list) {
		List<double[]> result = new ArrayList<>();
		for (Object p : list)
			result.add(position((List<?>) p));
		return result;
	}

	private static List<Double> toJSONPosition(double[] p) {
		List<Double> result = new ArrayList<>();
		for (double d : p)
			result.add(d);
		return result;
	}

	private static List<Object> toJSONPositions(List<double[]> positions) {
		List<Object> result = new ArrayList<>();
		for (double[] p : positions)
			result.add(toJSONPosition(p));
		return result;
	}

	private static Map<String, Object> geometry(String type, Object coordinates) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("type", type);
		result.put("coordinates", coordinates);
		return result;
	}

	// ---------------------------------------------------------------- geometries

	public static class Point extends GeoJSONGeometryType {
		public final GeoJSONCoordinate coordinate;

		public Point() {
			this(0, 0);
		}

		public Point(double lat, double lng) {
			coordinate = new GeoJSONCoordinate(lat, lng);
		}

		@Override
		public int numberOfDimensions() {
			return 0;
		}

		@Override
		public GeoJSONCoordinate getCenter() {
			return coordinate;
		}

		@Override
		void addPositions(List<double[]> to) {
			to.add(coordinate.toLngLat());
		}

		@Override
		Map<String, Object> toJSON() {
			return geometry("Point", toJSONPosition(coordinate.toLngLat()));
		}
	}

	public static class MultiPoint extends GeoJSONGeometryType {
		public final List<double[]> coordinates = new ArrayList<>();

		@Override
		public int numberOfDimensions() {
			return 0;
		}

		@Override
		void addPositions(List<double[]> to) {
			to.addAll(coordinates);
		}

		@Override
		Map<String, Object> toJSON() {
			return geometry("MultiPoint", toJSONPositions(coordinates));
		}
	}

	public static class LineString extends GeoJSONGeometryType {
		public final List<double[]> coordinates;

		public LineString() {
			coordinates = new ArrayList<>();
		}

		/** Keeps the given list of [lng, lat] positions. */
		public LineString(List<double[]> lngLats) {
			coordinates = lngLats;
		}

		@Override
		public int numberOfDimensions() {
			return 1;
		}

		@Override
		void addPositions(List<double[]> to) {
			to.addAll(coordinates);
		}

		@Override
		Map<String, Object> toJSON() {
			return geometry("LineString", toJSONPositions(coordinates));
		}
	}

	public static class MultiLineString extends GeoJSONGeometryType {
		public final List<LineString> items = new ArrayList<>();

		@Override
		public int numberOfDimensions() {
			return 1;
		}

		@Override
		void addPositions(List<double[]> to) {
			for (LineString ls : items)
				ls.addPositions(to);
		}

		@Override
		Map<String, Object> toJSON() {
			List<Object> lines = new ArrayList<>();
			for (LineString ls : items)
				lines.add(toJSONPositions(ls.coordinates));
			return geometry("MultiLineString", lines);
		}
	}

	/** Rings in order: the exterior ring first, then any holes. */
	public static class Polygon extends GeoJSONGeometryType implements Iterable<LineString> {
		public final List<LineString> lines = new ArrayList<>();

		@Override
		public Iterator<LineString> iterator() {
			return lines.iterator();
		}

		/** The [lng, lat] positions of the exterior ring; empty when the polygon has no ring. */
		public Iterable<double[]> getExteriorRing() {
			return lines.isEmpty() ? new ArrayList<double[]>() : lines.get(0).coordinates;
		}

		/** Sets the exterior ring, closing it (last position = first) when it is open. */
		public void setExteriorRing(List<double[]> lngLats) {
			List<double[]> ring = new ArrayList<>(lngLats);
			if (!ring.isEmpty() && !java.util.Arrays.equals(ring.get(0), ring.get(ring.size() - 1)))
				ring.add(ring.get(0));
			LineString ls = new LineString(ring);
			if (lines.isEmpty())
				lines.add(ls);
			else
				lines.set(0, ls);
		}

		@Override
		public int numberOfDimensions() {
			return 2;
		}

		@Override
		void addPositions(List<double[]> to) {
			if (!lines.isEmpty())
				lines.get(0).addPositions(to);
		}

		@Override
		Map<String, Object> toJSON() {
			return geometry("Polygon", rings());
		}

		List<Object> rings() {
			List<Object> result = new ArrayList<>();
			for (LineString ls : lines)
				result.add(toJSONPositions(ls.coordinates));
			return result;
		}
	}

	public static class MultiPolygon extends GeoJSONGeometryType implements Iterable<Polygon> {
		public final List<Polygon> items = new ArrayList<>();

		@Override
		public Iterator<Polygon> iterator() {
			return items.iterator();
		}

		@Override
		public int numberOfDimensions() {
			return 2;
		}

		@Override
		void addPositions(List<double[]> to) {
			for (Polygon p : items)
				p.addPositions(to);
		}

		@Override
		Map<String, Object> toJSON() {
			List<Object> polygons = new ArrayList<>();
			for (Polygon p : items)
				polygons.add(p.rings());
			return geometry("MultiPolygon", polygons);
		}
	}
}
