/*
 * Loads a two-segment network from point and segment CSV files, writes it to GeoJSON and reads it
 * back. It also checks the geometry helpers on this network: lengths, directions, nearest segment,
 * distance filters and sideways nudges. Segments loaded from CSV share point objects by ID, so one
 * corner serves as the end of one segment and the start of the next. The nudge calls change
 * segment points in place.
 */
package solvedex.traffic.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vaultagemedia.io.json.GeoJSONWriter;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.network.io.GCNetworkObjectCSVLoader;
import solvedex.traffic.network.io.GCNetworkObjectToGeoJson;
import solvedex.traffic.network.io.GeoJsonToGCNetworkObject;
import solvedex.traffic.network.math.ComputeGradient;
import solvedex.traffic.network.math.ComputeLength;
import solvedex.traffic.network.math.ComputeNearest;
import solvedex.traffic.network.math.ComputeNearestDistanceTo;
import solvedex.traffic.network.math.OrthogonalNudge;

class NetworkIOAndMathTest {

	@TempDir
	File dir;

	/** three corners of a block in Melbourne: 1 to 2 runs east about 880 m, 2 to 3 north about 1112 m */
	private GCNetworkSegmentList load() throws Exception {
		File points = new File(dir, "points.csv");
		// Point 3 has no source ID, and segment 11 has empty source ID and length fields.
		Files.writeString(points.toPath(), "id,lat,lng,sourceid\n1,-37.80,144.96,A\n2,-37.80,144.97,B\n3,-37.79,144.97\n");
		File segments = new File(dir, "segments.csv");
		Files.writeString(segments.toPath(), "id,origin,destination,sourceid,length\n10,1,2,S10,880\n11,2,3,,\n");
		return GCNetworkObjectCSVLoader.loadSegments(segments, GCNetworkObjectCSVLoader.loadPoints(points));
	}

	@Test
	void csvNetworkLoadsWithItsPointsAndAddressesGoBothWays() throws Exception {
		GCNetworkSegmentList segments = load();
		assertEquals(2, segments.size());
		assertEquals("B", segments.get(0).getDestination().getSourceID());
		assertSame(segments.get(0).getDestination(), segments.get(1).getOrigin(), "the segments share point 2");
		assertNull(segments.get(1).getSourceID());
		// The list's length is segment 10's given 880 m alone: segment 11's empty length adds
		// nothing, though its ends lie about 1112 m apart. A measure of 879 m thus falls in the
		// first segment.
		assertEquals(880, segments.lengthM());
		assertSame(segments.get(0), segments.getAtMeasure(879));

		// The address fields are separated by commas with the postcode sixth, and formatting the
		// parsed address gives the same string back.
		GCPropertyAddress address = GCNetworkObjectCSVLoader.toGCPropertyAddress_V1("P1,,12,Main St,Carlton,3053,Melbourne,-37.8,144.96");
		assertEquals("3053", address.place.postCode);
		assertEquals("P1,,12,Main St,Carlton,3053,Melbourne,-37.8,144.96", GCNetworkObjectCSVLoader.toGCPropertyAddressString_V1(address));
	}

	@Test
	void segmentsGoToGeoJSONAndBack() throws Exception {
		GCNetworkSegmentList segments = load();
		segments.get(0).attributes.pathname = "Main St";
		segments.get(0).attributes.OSM = 77;
		File f = new File(dir, "segments.geojson");
		GCNetworkObjectToGeoJson toGeoJson = new GCNetworkObjectToGeoJson();
		GeoJSONWriter writer = GeoJSONWriter.initAsFeatureCollection(f);
		for (GCNetworkSegment s : segments) {
			// Each segment becomes a LineString feature written through the shared writer, which
			// is closed before the file is parsed again.
			GCNetworkObjectToGeoJson.GeoJSONElement<?> e = toGeoJson.networkSegmentToLineString(s, null);
			writer.writeFeature(e.id, e.geo, e.properties);
		}
		writer.close();

		GCNetworkSegmentList back = new GeoJsonToGCNetworkObject().parseGCNetworkSegments(f);
		assertEquals(2, back.size());
		GCNetworkSegment first = back.get(0);
		assertEquals(10, first.getAsLong());
		assertEquals("S10", first.getSourceID());
		assertEquals(List.of(1L, 2L), List.of(first.getOrigin().getAsLong(), first.getDestination().getAsLong()));
		assertEquals(880, first.lengthM());
		assertEquals("Main St", first.attributes.pathname);
		assertEquals(77, first.getOSM());
		assertEquals(144.97, first.getDestination().getCoordinate().getLongitude(), 1e-9);
		// features with a geotype of segment come back through the general parser too
		assertEquals(2, ((List<?>) new GeoJsonToGCNetworkObject().parse(f)).size());
	}

	@Test
	void distancesDirectionsAndNudges() throws Exception {
		GCNetworkSegmentList segments = load();
		GCNetworkSegment east = segments.get(0), north = segments.get(1);
		// These lengths are computed from coordinates. At 37.8° south, 0.01° of longitude is about
		// 111 320 × cos 37.8° × 0.01 ≈ 879 m, and 0.01° of latitude is about 1112 m.
		assertEquals(879, ComputeLength.getMeters(east), 2);
		assertEquals(1112, ComputeLength.getMeters(north), 2);
		assertEquals(ChannelDirEnum.e, ComputeGradient.computeDir(east));
		assertEquals(ChannelDirEnum.n, ComputeGradient.computeDir(north));
		assertEquals(Math.PI / 2, east.getGradient(), 1e-3);

		// 111 m north of the middle of the east segment
		LatLongCoordinate c = new LatLongCoordinate(-37.799, 144.965);
		assertSame(east, ComputeNearest.getNearestSegment(segments, c, null));
		assertNull(ComputeNearest.getNearestSegment(segments, c, s -> s == north), "beyond the ends of the north segment");
		// Point c lies 111 m off the segment's midpoint and 440 m along from each end, so the
		// nearest vertex is √(440² + 111²) ≈ 453 m away.
		assertEquals(453, new ComputeNearestDistanceTo(c).applyAsDouble(east), 2, "to the nearest vertex");
		// Both segments have point 2 at about 453 m, so a 500 m radius keeps both and a 400 m
		// radius keeps neither.
		assertEquals(2, ComputeNearestDistanceTo.filterWithin(segments, c, 500).size(), "point 2 is as near as point 1");
		assertEquals(0, ComputeNearestDistanceTo.filterWithin(segments, c, 400).size());

		// two points 3 cm apart
		assertEquals(0.03, new LatLongCoordinate(40.7, 144.96).getDistanceTo(new LatLongCoordinate(40.70000027, 144.96)), 0.1);

		// the middle point moves 10 m sideways, the ends stay
		GCNetworkSegment three = new GCNetworkSegment(20);
		three.setPoints(new LatLongCoordinate[] {new LatLongCoordinate(-37.8, 144.96), new LatLongCoordinate(-37.8, 144.965), new LatLongCoordinate(-37.8, 144.97)});
		new OrthogonalNudge().compute(three, 10, true);
		assertEquals(10, three.getPointCoordinate(1).getDistanceTo(new LatLongCoordinate(-37.8, 144.965)), 0.5);
		assertEquals(-37.8, three.getPointCoordinate(0).getLatitude(), 1e-9);
		// every point moves a quarter turn clockwise from the east: 10 m south
		new OrthogonalNudge().compute(east, 10);
		// 10 m is about 10 / 111 320 ≈ 0.00009° of latitude, so the point at -37.8 ends near
		// -37.80009.
		assertEquals(-37.80009, east.getPointCoordinate(1).getLatitude(), 1e-5);
	}
}
