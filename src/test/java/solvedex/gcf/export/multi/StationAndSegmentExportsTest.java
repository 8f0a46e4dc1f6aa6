/*
 * Tests round trips through the station and segment exporters. A station header built by station()
 * is written as GeoServer property lines and parsed back, and it is also written as a GeoJSON
 * feature collection and read back as JSON maps. A hand-built segment list is written as GeoServer
 * lines and parsed back. Each test prints into a StringWriter through a PrintWriter, then checks
 * both the raw text and the objects rebuilt from it.
 */
package solvedex.gcf.export.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

import solvedex.JSONUtils;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.network.GCNetworkPoint;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;
import solvedex.traffic.network.GCNetworkStation;

class StationAndSegmentExportsTest {

	/**
	 * Each call returns a new header for station "123" with one SC channel record, a point at
	 * latitude -37.8 and longitude 144.96, and a "Main St" pathname label, so callers never share
	 * one instance.
	 */
	private static RawTrafficDataHeader station() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		EnumHeaderRecords.SI.setValues(h, "123");
		// This single channel record is what the approaches string is checked against after the
		// GeoServer round trip.
		EnumHeaderRecords.SC.setValues(h, "1,1,1,5,1,0,0,0,0");
		h.S.SG.point.setLatLng(-37.8, 144.96);
		h.S.SL.addStationLabel(StationLabelElementField.pathname, "Main St");
		return h;
	}

	@Test
	void geoServerStationLinesReadBack() throws Exception {
		GeoServerStationPoint point = new GeoServerStationPoint("123");
		point.set(station().S);
		StringWriter text = new StringWriter();
		GeoServer_StationExport.printAll(List.<GCNetworkStation>of(point), new PrintWriter(text));
		// Splitting on an optional carriage return lets the checks pass whichever line ending the
		// PrintWriter writes.
		String[] lines = text.toString().split("\r?\n");
		// The first line is the header naming each attribute with its type. The second is the
		// station record, keyed "sites.123", with '|'-separated values and the point last as WKT,
		// longitude before latitude.
		assertTrue(lines[0].startsWith("_=stationid:String,dsc:String,"));
		assertTrue(lines[1].startsWith("sites.123=123||"));
		assertTrue(lines[1].endsWith("|POINT(144.96 -37.8)"));

		// parseString takes the whole text, header included, and yields one point per record; here
		// there is one.
		GeoServerStationPoint back = GeoServer_StationExport.parseString(text.toString()).get(0);
		assertEquals("123", back.getStationID());
		assertEquals("Main St", back.attributes.pathname);
		assertEquals("010000000", back.approaches.toString(), "one channel from the north (slot 0 is undefined)");
		assertEquals(-37.8, back.getCoordinate().getLatitude(), 1e-9);
		// get() gives back a header built from the parsed point, so the station ID reaches its SI
		// record again.
		assertEquals("123", back.get().S.SI.getValue());
	}

	@Test
	void geoJSONStationsAreAFeatureCollection() throws Exception {
		StringWriter text = new StringWriter();
		// Two separate copies of the same station must give two features; only the first is
		// inspected.
		new GeoJSON_StationExport().printFeatureCollection(List.of(station().S, station().S), new PrintWriter(text));
		java.util.Map<?, ?> json = JSONUtils.stringToJSONObj(text.toString());
		List<?> features = (List<?>) json.get("features");
		assertEquals(2, features.size());
		java.util.Map<?, ?> feature = (java.util.Map<?, ?>) features.get(0);
		assertEquals("123", feature.get("id"));
		// GeoJSON coordinates are longitude then latitude, the same order as the WKT point above.
		assertEquals(List.of(144.96, -37.8), ((java.util.Map<?, ?>) feature.get("geometry")).get("coordinates"));
		java.util.Map<?, ?> properties = (java.util.Map<?, ?>) feature.get("properties");
		assertEquals("Main St", properties.get("pathname"));
		// The coordinate appears only in geometry and is not repeated as a property.
		assertEquals(null, properties.get("coord"));
	}

	@Test
	void geoServerSegmentLinesReadBack() throws Exception {
		GCNetworkSegmentList segments = new GCNetworkSegmentList();
		// Segment 10 runs from point 1 to point 2 at the same latitude, 0.01 degrees of longitude
		// apart.
		GCNetworkSegment s = new GCNetworkSegment(10, new GCNetworkPoint(1, -37.8, 144.96), new GCNetworkPoint(2, -37.8, 144.97));
		s.sourceID = "S10";
		s.setLengthM(880);
		s.attributes.pathname = "Main St";
		segments.add(s);
		StringWriter text = new StringWriter();
		GeoServer_SegmentExport.printAll(segments, new PrintWriter(text));
		// After the key, the record gives segment id 10, origin point 1 and destination point 2
		// (each followed by 0), then the length 880.
		assertTrue(text.toString().contains("segments.10=10|1|0|2|0|880|"));

		GCNetworkSegment back = GeoServer_SegmentExport.parseString(text.toString()).get(0);
		assertEquals(10, back.getAsLong());
		assertEquals(2, back.getDestination().getAsLong());
		assertEquals(880, back.lengthM());
		assertEquals("S10", back.getSourceID());
		// The pathname comes back upper-cased after the round trip: "Main St" is read as "MAIN
		// ST".
		assertEquals("MAIN ST", back.attributes.pathname);
		// Coordinates are compared by their text form, so the check covers the parsed destination
		// point's printed value.
		assertEquals(new LatLongCoordinate(-37.8, 144.97).toString(), back.getDestination().getCoordinate().toString());
	}
}
