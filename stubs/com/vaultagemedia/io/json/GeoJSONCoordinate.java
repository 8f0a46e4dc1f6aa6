// Small replacement for outside code that no registry serves: written from its callers (the
// position of GeoJSONParser.Point and the centre that getCenter() gives).
package com.vaultagemedia.io.json;

/** A position: latitude, longitude (degrees) and height. */
public class GeoJSONCoordinate {
	private double lat;
	private double lng;
	private double height;

	public GeoJSONCoordinate(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public void setLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double[] toLatLngHeight() {
		return new double[] { lat, lng, height };
	}

	/** GeoJSON order: longitude first. */
	public double[] toLngLat() {
		return new double[] { lng, lat };
	}
}
