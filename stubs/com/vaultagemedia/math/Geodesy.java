// Small replacement for outside code that no registry serves: written from its callers
// (ComputeLength, OrthogonalNudge): great-circle distance and travel on a spherical earth.
package com.vaultagemedia.math;

import com.vaultagemedia.apputils.LatLngPoint;

public class Geodesy {

	/** Mean earth radius in metres (IUGG). */
	static final double EARTH_RADIUS_M = 6371008.8;

	/** Great-circle distance in metres between two points given in degrees (haversine). */
	public static double GreatCircleDistance(double lat1, double lng1, double lat2, double lng2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dPhi = phi2 - phi1;
		double dLambda = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** A bearing in radians, clockwise from north (as CoordinateAngle keeps it). */
	public static class GeodesyAngle {
		private double radians;

		public GeodesyAngle(double radians) {
			this.radians = radians;
		}

		public void addClockwiseQuarterTurn() {
			radians += Math.PI / 2;
			if (radians >= 2 * Math.PI)
				radians -= 2 * Math.PI;
		}

		/** The point reached by travelling distanceM metres along this bearing on a great circle. */
		public LatLngPoint getPoint(LatLngPoint from, double distanceM) {
			double delta = distanceM / EARTH_RADIUS_M;
			double phi1 = Math.toRadians(from.getLatitude());
			double lambda1 = Math.toRadians(from.getLongitude());
			double sinPhi2 = Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(radians);
			double phi2 = Math.asin(sinPhi2);
			double lambda2 = lambda1 + Math.atan2(Math.sin(radians) * Math.sin(delta) * Math.cos(phi1),
					Math.cos(delta) - Math.sin(phi1) * sinPhi2);
			double lng = (Math.toDegrees(lambda2) + 540) % 360 - 180;
			return new LatLngPoint(Math.toDegrees(phi2), lng);
		}
	}
}
