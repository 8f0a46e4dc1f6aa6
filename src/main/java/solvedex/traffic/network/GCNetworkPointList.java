package solvedex.traffic.network;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A point list that doubles as a network object at its centroid and as a collecting predicate.
 */
public class GCNetworkPointList extends ArrayList<GCNetworkPoint>
	implements GCNetworkObject, Predicate<GCNetworkPoint> {
	private static final long serialVersionUID = 1;
	public GCNetworkPoint getFromID(long id) {
		// Linear search returning the first match, or null.
		for (GCNetworkPoint p : this) { if (p.ID == id) return p; }
		return null;
	}
	/**
	 * adds the tested point to this list
	 */
	public boolean test(GCNetworkPoint t) {
		add(t);
		return true;
	}
	/**
	 * this list as a <code>Predicate</code>
	 */
	@Deprecated
	public Predicate<GCNetworkPoint> getPredicate() { return this; }
	@Override
	public LatLongCoordinate getCoordinate() {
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
	public Map<String,Map<String,Object>> getAdditionalInfo() {
		return null;
	}
}
