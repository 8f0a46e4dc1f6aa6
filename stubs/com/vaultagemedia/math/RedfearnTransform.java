// Small replacement for outside code that no registry serves: written from its caller
// (UKStationSplitterAndCaching): Redfearn's formulae, Transverse Mercator grid to latitude and
// longitude, as set out for the Map Grid of Australia in the GDA technical manual.
package com.vaultagemedia.math;

/**
 * Converts zone, easting and northing on a UTM-style grid to latitude and longitude in degrees.
 * params holds the ellipsoid and the grid; the defaults are GRS80 with the UTM / MGA grid of the
 * southern hemisphere (false northing 10,000,000 m).
 */
public class RedfearnTransform {

	public static class Parameters {
		public double SEMI_MAJOR_AXIS = 6378137.0;
		public double INVERSE_FLATTENING = 298.257222101;
		public double CENTRAL_SCALE_FACTOR = 0.9996;
		public double FALSE_EASTING = 500000.0;
		public double FALSE_NORTHING = 10000000.0;
		public double ZONE_WIDTH_DEGREES = 6.0;
		/** Central meridian of zone 1, in degrees. */
		public double ZONE1_CENTRAL_MERIDIAN = -177.0;
	}

	public final Parameters params = new Parameters();

	/** {latitude, longitude} in degrees of a grid position in the given zone. */
	public double[] ConvertToLL(int zone, double easting, double northing) {
		final double a = params.SEMI_MAJOR_AXIS;
		final double f = 1.0 / params.INVERSE_FLATTENING;
		final double k0 = params.CENTRAL_SCALE_FACTOR;
		final double e2 = f * (2 - f);
		final double n = f / (2 - f);
		final double n2 = n * n, n3 = n2 * n, n4 = n3 * n;

		// meridian distance per radian of latitude
		final double G = a * (1 - n) * (1 - n2) * (1 + 9.0 / 4 * n2 + 225.0 / 64 * n4);

		final double E1 = easting - params.FALSE_EASTING;
		final double N1 = northing - params.FALSE_NORTHING;
		final double sigma = (N1 / k0) / G;

		// foot-point latitude
		final double phi1 = sigma
				+ (3 * n / 2 - 27 * n3 / 32) * Math.sin(2 * sigma)
				+ (21 * n2 / 16 - 55 * n4 / 32) * Math.sin(4 * sigma)
				+ (151 * n3 / 96) * Math.sin(6 * sigma)
				+ (1097 * n4 / 512) * Math.sin(8 * sigma);

		final double sin1 = Math.sin(phi1);
		final double w = 1 - e2 * sin1 * sin1;
		final double rho = a * (1 - e2) / Math.pow(w, 1.5);
		final double nu = a / Math.sqrt(w);
		final double psi = nu / rho, psi2 = psi * psi, psi3 = psi2 * psi, psi4 = psi3 * psi;
		final double t = Math.tan(phi1), t2 = t * t, t4 = t2 * t2, t6 = t4 * t2;
		final double x = E1 / (k0 * nu);
		final double x3 = x * x * x, x5 = x3 * x * x, x7 = x5 * x * x;

		final double tk = t / (k0 * rho);
		final double lat = phi1
				- tk * (x * E1 / 2)
				+ tk * (E1 * x3 / 24) * (-4 * psi2 + 9 * psi * (1 - t2) + 12 * t2)
				- tk * (E1 * x5 / 720) * (8 * psi4 * (11 - 24 * t2) - 12 * psi3 * (21 - 71 * t2)
						+ 15 * psi2 * (15 - 98 * t2 + 15 * t4) + 180 * psi * (5 * t2 - 3 * t4) + 360 * t4)
				+ tk * (E1 * x7 / 40320) * (1385 + 3633 * t2 + 4095 * t4 + 1575 * t6);

		final double omega = (x
				- (x3 / 6) * (psi + 2 * t2)
				+ (x5 / 120) * (-4 * psi3 * (1 - 6 * t2) + psi2 * (9 - 68 * t2) + 72 * psi * t2 + 24 * t4)
				- (x7 / 5040) * (61 + 662 * t2 + 1320 * t4 + 720 * t6)) / Math.cos(phi1);

		final double centralMeridian = params.ZONE1_CENTRAL_MERIDIAN + (zone - 1) * params.ZONE_WIDTH_DEGREES;
		return new double[] { Math.toDegrees(lat), centralMeridian + Math.toDegrees(omega) };
	}
}
