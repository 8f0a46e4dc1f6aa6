/*
 * Checks GeoJSON reading and writing with com.vaultagemedia.io.json. Parser_GEO and GeoJSONParser
 * turn a file into a GeoJSONFeatureCollection with typed access to IDs, centres and properties.
 * What GeoJSONWriter writes, read back by GeoJSONParser, keeps its geometries, escaped strings and
 * null IDs. Each test works on a file in the JUnit temporary folder.
 */
package solvedex.gcfuri.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vaultagemedia.io.json.*;

class Parser_GEOTest {

	@TempDir
	Path dir;

	@Test
	void parsesAFeatureCollectionAsTheGeoFileParserReadsIt() throws Exception {
		File f = dir.resolve("stations.geojson").toFile();
		// The second feature has a numeric ID and null properties, so both forms are read.
		Files.writeString(f.toPath(), "{\"type\":\"FeatureCollection\",\"features\":["
				+ "{\"type\":\"Feature\",\"id\":\"S1\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[144.9,-37.8]},"
				+ "\"properties\":{\"name\":\"Main St\",\"aadt\":\"1200\",\"year\":2019,\"supporteddata\":{\"stations_\":true}}},"
				+ "{\"type\":\"Feature\",\"id\":7,\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[144,-38],[146,-38],[146,-36],[144,-38]]]},"
				+ "\"properties\":null}]}");

		GeoJSONFeatureCollection c = new Parser_GEO().parseFeatures(f);

		assertEquals(2, c.features.size());
		GeoJSONFeature s1 = c.features.get(0);
		assertEquals("S1", s1.getID_AsString());
		// The file stores lng,lat as GeoJSON requires; toLatLngHeight swaps them and adds a height
		// of 0.
		assertArrayEquals(new double[] { -37.8, 144.9, 0 }, s1.getCenter().toLatLngHeight());
		assertEquals("Main St", s1.properties.getString("name"));
		// aadt is the string "1200" in the file, yet getInt gives 1200; year is the number 2019,
		// read as a double.
		assertEquals(1200, s1.properties.getInt("aadt"));
		assertEquals(2019.0, s1.properties.getDouble("year"));
		// A missing key gives the default that is passed in.
		assertEquals(0.5, s1.properties.getDouble("radiuskm", 0.5));
		assertTrue(s1.properties.getObject("supporteddata").getBoolean("stations_"));
		assertTrue(s1.featureOrCollection());

		GeoJSONFeature area = c.features.get(1);
		assertEquals(7L, area.getID_AsLong());
		assertEquals(2, area.geometry.numberOfDimensions());
		// The centre 145,-37 is the midpoint of the ring's extent, lng 144 to 146 and lat -38 to
		// -36.
		assertArrayEquals(new double[] { 145, -37 }, area.getCenter().toLngLat());
		// Although the file has null properties, properties can still be queried, and a missing
		// name reads as null.
		assertNull(area.properties.getString("name"));
		// the collection's centre is the middle of its features' centres
		assertArrayEquals(new double[] { (144.9 + 145) / 2, (-37.8 - 37) / 2 }, c.getCenter().toLngLat(), 1e-9);
	}

	@Test
	void anEmptyFileGivesNull() throws Exception {
		File f = dir.resolve("empty.geojson").toFile();
		f.createNewFile();
		// An empty file parses to null, not to an empty collection, so callers must check for
		// null.
		assertNull(GeoJSONParser.parse(f));
	}

	@Test
	void whatGeoJSONWriterWritesParsesBack() throws Exception {
		File f = dir.resolve("turns.geojson").toFile();
		GeoJSONParser.LineString ls = new GeoJSONParser.LineString();
		ls.coordinates.add(new double[] { 151.2, -33.8 });
		ls.coordinates.add(new double[] { 151.3, -33.9 });
		HashMap<String, Object> props = new HashMap<>();
		// The value holds quote marks, so the round trip checks the writer's escaping.
		props.put("approach", "n \"north\"");
		GeoJSONParser.Polygon poly = new GeoJSONParser.Polygon();
		ArrayList<double[]> ring = new ArrayList<>(List.of(new double[] { 0, 0 }, new double[] { 1, 0 }, new double[] { 1, 1 }));
		// The ring is given open, with three points.
		poly.setExteriorRing(ring);

		GeoJSONWriter w = GeoJSONWriter.initAsFeatureCollection(new PrintWriter(f));
		// Point takes lat first and lng second: (-33.85, 151.25) reads back as lng 151.25, lat
		// -33.85.
		w.writeFeature("1", new GeoJSONParser.Point(-33.85, 151.25), null);
		w.writeFeature("2", ls, props);
		w.writeFeature(null, poly, null);
		// close comes before parsing, because the file is read back from disk.
		w.close();

		GeoJSONFeatureCollection back = (GeoJSONFeatureCollection) GeoJSONParser.parse(f);
		assertEquals(3, back.features.size());
		assertArrayEquals(new double[] { 151.25, -33.85 }, back.features.get(0).getCenter().toLngLat());
		GeoJSONParser.LineString line = assertInstanceOf(GeoJSONParser.LineString.class, back.features.get(1).geometry);
		assertArrayEquals(new double[] { 151.3, -33.9 }, line.coordinates.get(1));
		assertEquals("n \"north\"", back.features.get(1).properties.getString("approach"));
		GeoJSONParser.Polygon p = assertInstanceOf(GeoJSONParser.Polygon.class, back.features.get(2).geometry);
		// setExteriorRing closes the ring
		assertEquals(4, p.lines.get(0).coordinates.size());
		// The added fourth point repeats the first, 0,0.
		assertArrayEquals(new double[] { 0, 0 }, p.lines.get(0).coordinates.get(3));
		assertNull(back.features.get(2).id);
	}
}
