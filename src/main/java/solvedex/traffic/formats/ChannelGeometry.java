package solvedex.traffic.formats;

import java.io.Serializable;

/**
 * Position of one channel (its detector or lane), held as a single point.
 */
public class ChannelGeometry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The point is final and changed in place; getCentroid hands out this same object, so changes
	 * made through it change this geometry.
	 */
	private final LatLongCoordinate point = new LatLongCoordinate();

	public boolean isSet() { return point.isSet(); }

	public LatLongCoordinate getCentroid() { return point; }

	public void setTo(double latitude, double longitude) {
		point.setLatLng(latitude, longitude);
	}

	public double[] toLatLngHeight() { return point.toLatLngHeight(); }

	/**
	 * Values go into this object's own point rather than sharing other's.
	 */
	public void copyFrom(ChannelGeometry other) { point.setFrom(other.point); }

	public void clear() { point.clear(); }
}
