/*
 * Collects addresses in a list that also serves as a network object and as a Predicate. test adds
 * each address it is given and always returns true, so the list can gather the results of a call
 * that passes each item to a Predicate. sort orders the list by the shared address comparator.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * list of addresses
 */
public class GCPropertyAddressList extends ArrayList<GCPropertyAddress> implements GCNetworkObject, Predicate<GCPropertyAddress> {
	private static final long serialVersionUID = 1L;

	@Override
	public LatLongCoordinate getCoordinate() {
		return CoordinateObjectComputation.getCentroid(this);
	}

	public GCPropertyAddress getFromID(long id) {
		for (GCPropertyAddress p : this)
			if (p.ID == id) return p;
		return null;
	}

	/**
	 * Removes and returns the first address whose getAsLong equals id, or null when none does.
	 * Later duplicates stay in the list.
	 */
	public GCPropertyAddress removeFromID(long id) {
		for (int i=0; i<size(); i++) {
			GCPropertyAddress p = get(i);
			if (p.getAsLong() != id) continue;
			return remove(i);
		}
		return null;
	}

	public List<Long> getIDs() {
		ArrayList<Long> result =  new ArrayList<>();
		for (GCPropertyAddress a : this)
			result.add(a.getAsLong());
		return result;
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


	@Override
	public boolean test(GCPropertyAddress t) {
		add(t);
		return true;
	}

	public GCPropertyAddressList sort() {
		sort(GCNetworkObjectSort.newCompareAddress());
		return this;
	}

}
