package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A header record that is a list of field IDs in order (VV, VA, VG, TF): one line, the IDs separated
 * by commas. No line (write() gives null) means nothing of the kind is recorded. A field is held
 * once: one with the ID of a field already there is not added.
 */
abstract class FieldListRecordDef<F extends IdDesc> extends RawTrafficDataHeaderElement implements Iterable<F> {

	/**
	 * The list order is the order the IDs are written.
	 */
	protected final List<F> fields = new ArrayList<>();

	/** the field of an ID of the line; blank IDs are skipped before */
	protected abstract F parseField(String id);

	/** true when any field is defined */
	public boolean isRecording() { return fields.size() > 0; }

	/** the listed field with that ID, or null */
	protected F findField(String id) {
		for (F f : fields)
			if (f.getId().equals(id)) return f;
		return null;
	}

	/** appends field unless one with its ID is already there */
	protected void appendField(F field) {
		// Compared by ID; for a duplicate the first field is kept and the later one dropped.
		if (findField(field.getId()) == null) fields.add(field);
	}

	/** appends the fields of other that this one lacks */
	protected void appendFields(FieldListRecordDef<? extends F> other) {
		for (F f : other.fields) appendField(f);
	}

	@Override
	public Iterator<F> iterator() { return fields.iterator(); }

	@Override
	public void clear() { fields.clear(); }

	@Override
	protected String[] write() {
		if (!isRecording()) return null;
		String[] result = new String[fields.size()];
		// Only IDs are written; read turns each back through parseField.
		for (int i = 0; i < result.length; i++) result[i] = fields.get(i).getId();
		return result;
	}

	/** replaces the fields by those of the line; blank IDs are skipped */
	@Override
	protected void read(String[] data) {
		// Cleared first, so the line replaces the list instead of adding to it.
		clear();
		for (String id : data) {
			id = id.trim();
			// A line of only blank IDs leaves no fields, and write then gives null.
			if (id.length() > 0) appendField(parseField(id));
		}
	}
}
