package solvedex.traffic.network;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list of areas that can also stand in as a network object located at its centroid.
 */
public class GCNetworkAreaList extends ArrayList<GCNetworkArea>
	implements GCNetworkObject {
	private static final long serialVersionUID = 1;
	/**
	 * Matching is exact and case-sensitive; areas with a null type never match.
	 */
	public GCNetworkAreaList getByTypeID(String typeID) {
		GCNetworkAreaList result = new GCNetworkAreaList();
		for (GCNetworkArea a : this) {
			if (typeID.equals(a.attributes.typeID)) {
				result.add(a);
			}
		}
		return result;
	}
	/**
	 * With no type ids given, every area is kept.
	 */
	public GCNetworkAreaList getByExcludingTypeID(String... excludeTypeIDs) {
		GCNetworkAreaList result = new GCNetworkAreaList();
		for (GCNetworkArea a : this) {
			boolean isMatch = false;
			for (String typeID : excludeTypeIDs) {
				if (typeID.equals(a.attributes.typeID)) {
					isMatch = true;
					break;
				}
			}
			if (!isMatch) {
				result.add(a);
			}
		}
		return result;
	}
	@Override
	public LatLongCoordinate getCoordinate() {
		// Computed on every call from the current members.
		return CoordinateObjectComputation.getCentroid(this);
	}
	/**
	 * not supported
	 */
	@Override
	public long getAsLong() {
		return 0;
	}
	/**
	 * For compatibility with GCNetworkObject, not supported
	 */
	@Override
	public long getOwner() {
		return 0;
	}
	/**
	 * For compatibility with GCNetworkObject, not supported
	 */
	@Override
	public String getSourceID() {
		return null;
	}
	/**
	 * For compatibility with GCNetworkObject, not supported
	 */
	@Override
	public int getLevel() {
		return 0;
	}
	/**
	 * For compatibility with GCNetworkObject, not supported
	 */
	@Override
	public long getCreated() {
		return 0;
	}
	/**
	 * For compatibility with GCNetworkObject, not supported
	 */
	@Override
	public long lengthM() {
		return 0;
	}
	/**
	 * For compatibility with GCNetworkObject, not supported
	 */
	@Override
	public Map<String, Map<String, Object>> getAdditionalInfo() {
		return null;
	}
}
