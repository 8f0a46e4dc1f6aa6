// Small replacement for outside code that no registry serves: written from its caller
// (ComputeNearest): Web-Mercator pixels measured from an origin point.
package com.vaultagemedia.math;

/**
 * Projects points to Web-Mercator (EPSG:3857) pixels at a fixed zoom level, relative to the
 * origin given to the constructor: x grows east, y grows south, the origin is (0,0).
 */
public class LatLngToPixel {
	/** Zoom 21: 256 * 2^21 pixels round the equator, about 7.5 cm a pixel there. */
	private static final double WORLD_PIXELS = 256.0 * (1 << 21);

	private final double originX;
	private final double originY;

	public LatLngToPixel(double originLat, double originLng) {
		originX = worldX(originLng);
		originY = worldY(originLat);
	}

	public int[] getPixelXY(double lat, double lng) {
		return new int[] { (int) Math.round(worldX(lng) - originX), (int) Math.round(worldY(lat) - originY) };
	}

	private static double worldX(double lng) {
		return (lng + 180.0) / 360.0 * WORLD_PIXELS;
	}

	private static double worldY(double lat) {
		double sinLat = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * WORLD_PIXELS;
	}
}
