package com.google.kml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KMLDecoderTest {

	@TempDir
	Path dir;

	@Test
	void readsNamesDataPointsAndLinesOfEachPlacemark() throws Exception {
		File f = dir.resolve("1234.kml").toFile();
		Files.writeString(f.toPath(), "<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<kml xmlns='http://www.opengis.net/kml/2.2'><Document>\n"
				+ "<Placemark><name>Main St</name><ExtendedData><Data name='approach'><value>NS</value></Data></ExtendedData>"
				+ "<Point><coordinates>144.9,-37.8,0</coordinates></Point></Placemark>\n"
				+ "<Placemark><name>12</name><LineString><coordinates>\n 144.9,-37.8,0 144.91,-37.81\n</coordinates></LineString></Placemark>\n"
				+ "</Document></kml>\n");

		List<Placemark> pms = KMLDecoder.readPlacemarks(f);

		assertEquals(2, pms.size());
		assertEquals("NS", pms.get(0).extendedData.getDataItemValue("approach"));
		assertNull(pms.get(0).extendedData.getDataItemValue("depart"));
		assertArrayEquals(new double[] { -37.8, 144.9, 0 }, pms.get(0).point().coordinate.toLatLngHeight());
		LineString ls = (LineString) pms.get(1).object;
		assertEquals("12", pms.get(1).name);
		assertArrayEquals(new double[] { -37.8, -37.81 }, ls.lat);
		assertArrayEquals(new double[] { 144.9, 144.91 }, ls.lon);
	}
}
