package com.vaultagemedia.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaultagemedia.apputils.LatLngPoint;

import org.junit.jupiter.api.Test;

class GeodesyTest {

	@Test
	void redfearnGivesTheFlindersPeakValuesOfTheGDA94Manual() {
		// MGA zone 55: E 273741.2966, N 5796489.7769 is 37°57'03.7203"S 144°25'29.5244"E
		double[] latLng = new RedfearnTransform().ConvertToLL(55, 273741.2966, 5796489.7769);
		assertEquals(-(37 + 57 / 60.0 + 3.7203 / 3600), latLng[0], 1e-7);
		assertEquals(144 + 25 / 60.0 + 29.5244 / 3600, latLng[1], 1e-7);
	}

	@Test
	void greatCircleDistanceAndTravelAgree() {
		// one degree of the equator
		assertEquals(Math.PI / 180 * 6371008.8, Geodesy.GreatCircleDistance(0, 0, 0, 1), 1e-6);

		// a quarter turn clockwise from north heads east
		Geodesy.GeodesyAngle north = new Geodesy.GeodesyAngle(0);
		north.addClockwiseQuarterTurn();
		LatLngPoint from = new LatLngPoint(-37.8, 144.9);
		LatLngPoint to = north.getPoint(from, 1000);
		assertTrue(to.getLongitude() > from.getLongitude());
		assertEquals(-37.8, to.getLatitude(), 1e-4);
		assertEquals(1000, Geodesy.GreatCircleDistance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude()), 1e-6);
	}

	@Test
	void pixelsGrowEastAndSouthFromTheOrigin() {
		LatLngToPixel p = new LatLngToPixel(0, 0);
		int[] east = p.getPixelXY(0, 1);
		int[] north = p.getPixelXY(1, 0);
		assertEquals(Math.round(256.0 * (1 << 21) / 360), east[0]);
		assertEquals(0, east[1]);
		assertTrue(north[1] < 0);
	}
}
