package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Which parts each tally line holds after its date, hour, period and channel, and in what order
 * (header record TO).
 * <p>
 * Layout: {@code TO part,part,...}, the part IDs of TallyPartOrderEnum, e.g. {@code TO TF,TC,TS}.
 * A TO line replaces the order held before it; without one, the order is that in which the TF, TC,
 * TL and TS records were read or set.
 */
public class TallyPartOrderList extends RawTrafficDataHeaderElement implements Iterable<TallyPartOrderEnum> {

	/**
	 * No duplicates; the order is that of first addition.
	 */
	private final List<TallyPartOrderEnum> parts = new ArrayList<>();

	/** appends the part unless it is listed already */
	public void addPart(TallyPartOrderEnum part) {
		// Adding a listed part keeps it where it was.
		if (!parts.contains(part)) parts.add(part);
	}

	void removePart(TallyPartOrderEnum part) {
		// With an enum argument this is List.remove(Object), which removes the part, not an index.
		parts.remove(part);
	}

	public boolean hasPart(TallyPartOrderEnum part) {
		return parts.contains(part);
	}

	@Override
	public Iterator<TallyPartOrderEnum> iterator() { return parts.iterator(); }

	@Override
	public void clear() { parts.clear(); }

	public void copyFrom(TallyPartOrderList other) {
		parts.clear();
		// Copies the list; both lists hold the same enum constants.
		parts.addAll(other.parts);
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.TO; }

	/** null when no part is listed */
	@Override
	public String[] write() {
		if (parts.isEmpty()) return null;
		String[] result = new String[parts.size()];
		for (int i = 0; i < result.length; i++) result[i] = parts.get(i).getID();
		return result;
	}

	/** an unknown part ID makes valueOf throw */
	@Override
	protected void read(String[] data) {
		// Cleared first, so the TO line replaces the order built up by TF and other reads.
		parts.clear();
		for (String id : data) {
			if (id == null || id.trim().isEmpty()) continue;
			// valueOf matches case, so "tf" throws IllegalArgumentException; a repeated ID is kept
			// once.
			addPart(TallyPartOrderEnum.valueOf(id.trim()));
		}
	}
}
