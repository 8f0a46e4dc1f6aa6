package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The names a station goes by; files that are merged bring their names together, without
 * repeats.
 * <p>
 * Header record SN, one line: <pre>SN name[,name...]</pre>
 */
public class StationNames extends RawTrafficDataHeaderElement implements Iterable<Object> {

	/**
	 * Names are held trimmed, in the order first added; the element type is Object to match
	 * Iterable<Object>.
	 */
	private final List<Object> names = new ArrayList<>();

	/** Adds a name not yet held; null and blank names are ignored. */
	public void add(String name) {
		if (name == null || name.trim().isEmpty()) return;
		// Compares the trimmed name, so " A" and "A" are one name; case still counts.
		if (!names.contains(name.trim())) names.add(name.trim());
	}

	public boolean hasValues() { return !names.isEmpty(); }

	public void mergeFrom(StationNames other) {
		// The other's names are already trimmed, so add only skips those already held; other is
		// left unchanged.
		for (Object n : other.names) add((String) n);
	}

	@Override
	public Iterator<Object> iterator() { return names.iterator(); }

	/** the names joined by commas */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Object n : names) {
			if (result.length() > 0) result.append(',');
			result.append(n);
		}
		return result.toString();
	}

	@Override
	protected String[] write() {
		// Null rather than an empty array when no name is held.
		if (names.isEmpty()) return null;
		return names.toArray(new String[names.size()]);
	}

	/** Adds the names of the line. */
	@Override
	protected void read(String[] data) {
		for (String n : data) add(n);
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.SN; }

	@Override
	public void clear() { names.clear(); }
}
