package org.ogc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleFeaturesSQLTest {

	@Test
	void wktPutsLongitudeFirstAndParsesBackToLatLng() {
		String point = SimpleFeaturesSQL.POINT.toString(-37.8, 144.9, false);
		assertEquals("POINT(144.9 -37.8)", point);
		double[] latLng = SimpleFeaturesSQL.POINT.parseLatLng(point);
		assertArrayEquals(new double[] { -37.8, 144.9 }, latLng);
		assertArrayEquals(new double[] { -37.8, 144.9 }, (double[]) SimpleFeaturesSQL.POINT.parseLatLng("SRID=4326;point (144.9 -37.8)"));

		String line = SimpleFeaturesSQL.LINESTRING.toString(List.of(new double[] { 1, 2 }, new double[] { 3, 4 }));
		assertEquals("LINESTRING(2.0 1.0, 4.0 3.0)", line);
		List<double[]> back = SimpleFeaturesSQL.LINESTRING.parseLatLng(line);
		assertArrayEquals(new double[] { 3, 4 }, back.get(1));
	}

	@Test
	void anotherGeometryTypeIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> SimpleFeaturesSQL.POINT.parseLatLng("LINESTRING(1 2, 3 4)"));
	}
}
