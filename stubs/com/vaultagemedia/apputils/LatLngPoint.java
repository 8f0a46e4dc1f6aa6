// Small replacement for outside code that no registry serves: written from its callers
// (OSMLoader, OrthogonalNudge, Geodesy.GeodesyAngle).
package com.vaultagemedia.apputils;

/** An immutable latitude/longitude pair in degrees. */
public class LatLngPoint {
	private final double latitude;
	private final double longitude;

	public LatLngPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
