// Small replacement for outside code that no registry serves: written from its callers
// (StationPointField, GCNetworkSegmentField): OGC Simple Features well-known text (WKT) for a
// point and a line string.
package org.ogc;

import java.util.ArrayList;
import java.util.List;

/**
 * WKT writes x (longitude) before y (latitude): "POINT(lng lat)", "LINESTRING(lng lat, lng lat)".
 * The methods take and give latitude first. An "SRID=n;" prefix (extended WKT) is accepted.
 */
public enum SimpleFeaturesSQL {
	/** parseLatLng gives a double[] {lat, lng}. */
	POINT,
	/** parseLatLng gives a List of double[] {lat, lng}. */
	LINESTRING;

	private static final String SRID_WGS84 = "SRID=4326;";

	/** POINT: double[] {lat, lng}; LINESTRING: List of double[] {lat, lng}. */
	@SuppressWarnings("unchecked")
	public <T> T parseLatLng(String wkt) {
		String s = wkt.trim();
		if (s.regionMatches(true, 0, "SRID=", 0, 5))
			s = s.substring(s.indexOf(';') + 1).trim();
		if (!s.regionMatches(true, 0, name(), 0, name().length()))
			throw new IllegalArgumentException("Not a " + name() + ": " + wkt);
		int open = s.indexOf('(');
		int close = s.lastIndexOf(')');
		if (open < 0 || close < open)
			throw new IllegalArgumentException("No coordinates in " + wkt);
		List<double[]> points = new ArrayList<>();
		for (String pair : s.substring(open + 1, close).split(",")) {
			String[] xy = pair.trim().split("\\s+");
			points.add(new double[] { Double.parseDouble(xy[1]), Double.parseDouble(xy[0]) });
		}
		if (this == POINT)
			return (T) points.get(0);
		return (T) points;
	}

	/** "POINT(lng lat)", with the "SRID=4326;" prefix when withSRID. */
	public String toString(double lat, double lng, boolean withSRID) {
		return (withSRID ? SRID_WGS84 : "") + name() + "(" + xy(lat, lng) + ")";
	}

	/** "LINESTRING(lng lat, lng lat, ...)" from {lat, lng} pairs. */
	public String toString(List<double[]> latLngs) {
		StringBuilder result = new StringBuilder(name()).append('(');
		for (int i = 0; i < latLngs.size(); i++) {
			if (i > 0)
				result.append(", ");
			result.append(xy(latLngs.get(i)[0], latLngs.get(i)[1]));
		}
		return result.append(')').toString();
	}

	private static String xy(double lat, double lng) {
		return lng + " " + lat;
	}
}
