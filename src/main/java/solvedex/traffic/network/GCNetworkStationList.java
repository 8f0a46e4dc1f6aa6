/*
 * Groups stations so they can be used as one network object. Its coordinate is the centroid of the
 * stations, and the identity, length and info getters return fixed zero or null values.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Map;

public class GCNetworkStationList extends ArrayList<GCNetworkStation> implements GCNetworkObject {
	private static final long serialVersionUID = 1L;

	@Override
	public LatLongCoordinate getCoordinate() {
		return CoordinateObjectComputation.getCentroid(this);
	}

	@Override
	public long getAsLong() {
		return 0;
	}

	@Override
	public long getOwner() {
		return 0;
	}

	@Override
	public String getSourceID() {
		return null;
	}

	@Override
	public int getLevel()  {
		return 0;
	}

	@Override
	public long getCreated() {
		return 0;
	}

	@Override
	public long lengthM() {
		return 0;
	}

	@Override
	public Map<String, Map<String, Object>> getAdditionalInfo() {
		return null;
	}

}
