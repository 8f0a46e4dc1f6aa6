package solvedex.traffic.formats;

/**
 * The station's GPS position.
 * <p>
 * Header record SG, one line: <pre>SG latitude,longitude[,altitude]</pre> in decimal degrees and
 * metres; written only when the point is set.
 */
public class StationGPS extends RawTrafficDataHeaderElement implements CoordinateObject {

	public final LatLongCoordinate point = new LatLongCoordinate();

	public boolean isSet() { return point.isSet(); }

	public void setLatLng(double[] latLngHeight) { point.setLatLng(latLngHeight); }

	public void setFrom(StationGPS other) { point.setFrom(other.point); }

	@Override
	public LatLongCoordinate getCoordinate() { return point; }

	@Override
	protected String[] write() {
		// null means no SG line is written for an unset point.
		if (!isSet()) return null;
		// Altitude is always written, even when no line ever set it.
		return new String[] {Double.toString(point.getLatitude()), Double.toString(point.getLongitude()),
				Double.toString(point.altitude)};
	}

	@Override
	protected void read(String[] data) {
		// Latitude and longitude must be there and be numbers, otherwise parseDouble or the array
		// index throws.
		point.setLatLng(Double.parseDouble(data[0].trim()), Double.parseDouble(data[1].trim()));
		// A missing or blank altitude leaves the altitude the point had before.
		if (data.length > 2 && !data[2].trim().isEmpty()) point.altitude = Double.parseDouble(data[2].trim());
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.SG; }

	@Override
	public void clear() { point.clear(); }

	@Override
	public String toString() { return point.toString(); }
}
