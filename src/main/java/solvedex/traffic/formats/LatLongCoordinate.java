package solvedex.traffic.formats;

import java.io.Serializable;

/**
 * A WGS84 position in decimal degrees, with altitude in metres and a facing direction in degrees
 * clockwise from north. A coordinate counts as set once it is off the 0,0 origin and not NaN.
 */
public class LatLongCoordinate implements CoordinateObject, Serializable {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;
	public double altitude;
	public double direction;

	/**
	 * All fields 0, so the coordinate counts as unset until a position is given.
	 */
	public LatLongCoordinate() {
	}

	public LatLongCoordinate(double latitude, double longitude) {
		setLatLng(latitude, longitude);
	}

	/** latitude, longitude and, when given, altitude */
	public LatLongCoordinate(double[] latLngHeight) {
		setLatLng(latLngHeight);
	}

	public double getLatitude() { return latitude; }

	public double getLongitude() { return longitude; }

	public void setLatitude(double value) { latitude = value; }

	public void setLongitude(double value) { longitude = value; }

	public void setLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Index 0 latitude, 1 longitude, 2 altitude when present; altitude is kept when absent. */
	public void setLatLng(double[] latLngHeight) {
		setLatLng(latLngHeight[0], latLngHeight[1]);
		// With exactly two entries the old altitude stays. Fewer than two throws
		// ArrayIndexOutOfBoundsException.
		if (latLngHeight.length > 2) altitude = latLngHeight[2];
	}

	public boolean isSet() {
		if (Double.isNaN(latitude) || Double.isNaN(longitude)) return false;
		// Exactly 0,0 counts as unset, even though it is a valid position.
		return latitude != 0d || longitude != 0d;
	}

	public void clear() {
		latitude = 0d;
		longitude = 0d;
		altitude = 0d;
		direction = 0d;
	}

	public void setFrom(LatLongCoordinate other) {
		latitude = other.latitude;
		longitude = other.longitude;
		altitude = other.altitude;
		direction = other.direction;
	}

	public boolean equalsLatLong(LatLongCoordinate other) {
		// Exact double comparison; altitude and direction are ignored.
		return latitude == other.latitude && longitude == other.longitude;
	}

	/** great-circle distance in metres */
	public double getDistanceTo(LatLongCoordinate other) {
		return CoordinateObjectComputation.getGreatCircleDistance(this, other);
	}

	/** the point halfway in latitude and longitude, at the mean altitude */
	public LatLongCoordinate getMidPoint(LatLongCoordinate other) {
		// A plain average of the degree values, e.g. 10,20 and 12,24 give 11,22.
		LatLongCoordinate result = new LatLongCoordinate(
				(latitude + other.latitude) / 2d, (longitude + other.longitude) / 2d);
		result.altitude = (altitude + other.altitude) / 2d;
		return result;
	}

	/** Moves this point the given metres towards the direction; undefined leaves it in place. */
	public void moveTo(ChannelDirEnum dir, int meters) {
		if (dir == ChannelDirEnum.undefined) return;
		CoordinateObjectComputation.moveCoordinateByBearing(this, dir.getDegrees(), meters);
	}

	public int directionDegrees() {
		// Rounds half up, e.g. 89.5 gives 90.
		return (int) Math.round(direction);
	}

	public double[] toLatLngHeight() {
		return new double[] {latitude, longitude, altitude};
	}

	/** longitude first, as GeoJSON orders positions */
	public double[] toLngLat() {
		return new double[] {longitude, latitude};
	}

	@Override
	public LatLongCoordinate getCoordinate() { return this; }

	@Override
	public String toString() { return latitude + "," + longitude; }
}
