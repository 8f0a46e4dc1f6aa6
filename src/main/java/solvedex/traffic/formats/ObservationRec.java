/*
 * A traffic observation ordered by time, then channel, then id, with a coordinate, image
 * references and free-form user-defined key/value pairs.
 */
package solvedex.traffic.formats;

import java.util.HashMap;
import java.util.Map;

/**
 * Definition of a single Traffic Counter Observation
 *
 */
public class ObservationRec extends RawTrafficDataTrafficElement implements Comparable<ObservationRec>, CoordinateObject {
	
	@Override
	public int compareTo(ObservationRec o) {
		int diff = compareTimes(o);
		if (diff == 0) {
			diff = super.compareChannels(o);
			if (diff == 0) {
				// Returns the sign of the long difference instead of casting it to int, e.g. ids 7
				// and 3 give 4, so the result is 1.
				long diff2=id-o.id;
				if (diff2 != 0)
					return (diff2 > 0) ? 1 : -1;
			}
		}
		return diff;
	}

	public long id;

	public LatLongCoordinate coordinate = new LatLongCoordinate();

	@Override
	public LatLongCoordinate getCoordinate() {
		return coordinate;
	}

	public String img;
	
	public String imgfile;
	
	public final Map<String, String> userdefined = new HashMap<>();

	
}
