/*
 * Adds a time value and a title to a latitude/longitude coordinate; a time of zero means no time
 * has been set.
 */
package solvedex.traffic.formats;

/**
 * Holds Latitude and Longitude coordinates and a Date/Time
 *
 */
public class LatLongCoordinateInTime extends LatLongCoordinate implements TimedObject {
	private static final long serialVersionUID = 1L;
	
	public long dateTime=0L;

	public String title;

	public LatLongCoordinateInTime() {
	}
	
	@Override
	public boolean isSet() {
		// Set only when the position is set and the time is nonzero, so a time of exactly 0 counts
		// as missing.
		return super.isSet() && dateTime != 0L; 
	}

	@Override
	public void setFrom(LatLongCoordinate other) {
		super.setFrom(other);
		// When copying from a plain coordinate, the time and the title keep their current values.
		if (other instanceof LatLongCoordinateInTime) {
			LatLongCoordinateInTime o=(LatLongCoordinateInTime) other;
			dateTime = o.getTime();
			title = o.title;
		}
	}

	@Override
	public void clear() {
		super.clear();
		dateTime = 0L;
	}

	@Override
	public long getTime() {
		return dateTime;
	}

	/**
	 * @return this coordinate's time minus the given time
	 */
	public long getDifference(long time) {
		// Positive when this coordinate's time is later, e.g. 5000 - 2000 = 3000.
		return dateTime - time;
	}

}
