package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording equipment of a station and its channels, as text values by field. Setting a field
 * again replaces its value.
 * <p>
 * Header record SE, one line per value:
 * <pre>SE s,0,field,value</pre> for a station field (EquipmentStationElementField name), or
 * <pre>SE c,channelID,field,value</pre> for a channel field (EquipmentChannelElementField name).
 */
public class Equipment extends RawTrafficDataHeaderElement {

	/**
	 * Immutable; a value is changed by removing its Rec and adding a new one.
	 */
	private static class Rec {
		final char level;
		final int elementID;
		final String field;
		final String value;

		Rec(char level, int elementID, String field, String value) {
			this.level = level;
			this.elementID = elementID;
			this.field = field;
			this.value = value;
		}
	}

	private final List<Rec> recs = new ArrayList<>();

	private void set(Rec rec) {
		// Any Rec with the same level, element and field goes first, so each is held once; a
		// replaced value moves to the end, and a null value only removes.
		recs.removeIf(r -> r.level == rec.level && r.elementID == rec.elementID && r.field.equals(rec.field));
		if (rec.value != null) recs.add(rec);
	}

	private String get(char level, int elementID, String field) {
		for (Rec r : recs) {
			if (r.level == level && r.elementID == elementID && r.field.equals(field)) return r.value;
		}
		return null;
	}

	/** the value, or null when unset */
	public String getStationRec(EquipmentStationElementField field) {
		// Station values always have element ID 0.
		return get(StationLabels.STATION, 0, field.name());
	}

	/** A null value removes the field. */
	public void setChannelRec(int channelID, EquipmentChannelElementField field, String value) {
		set(new Rec(StationLabels.CHANNEL, channelID, field.name(), value));
	}

	public String getChannelRec(int channelID, EquipmentChannelElementField field) {
		return get(StationLabels.CHANNEL, channelID, field.name());
	}

	int size() { return recs.size(); }

	String[] write(int i) {
		Rec r = recs.get(i);
		// The value may be empty, as read gives "" when the line has no fourth field.
		return new String[] {Character.toString(r.level), Integer.toString(r.elementID), r.field, r.value};
	}

	/** The first value's line, or null when there are none; EnumHeaderRecords writes them all. */
	@Override
	protected String[] write() {
		// Only the first line; EnumHeaderRecords.SE gets the rest through size and write(i).
		return recs.isEmpty() ? null : write(0);
	}

	/** Adds the value of one line; an unknown field name makes valueOf throw. */
	@Override
	protected void read(String[] data) {
		// An empty first field throws StringIndexOutOfBoundsException; any level other than
		// StationLabels.CHANNEL is read as a station field.
		char level = data[0].trim().charAt(0);
		int elementID = Integer.parseInt(data[1].trim());
		String field = data[2].trim();
		if (level == StationLabels.CHANNEL) {
			// valueOf checks the name; an unknown one throws IllegalArgumentException.
			field = EquipmentChannelElementField.valueOf(field).name();
		} else {
			field = EquipmentStationElementField.valueOf(field).name();
		}
		set(new Rec(level, elementID, field, data.length > 3 ? data[3] : ""));
	}

	void copyFrom(Equipment other) {
		// Recs are immutable, so both lists may hold the same ones.
		recs.clear();
		recs.addAll(other.recs);
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.SE; }

	@Override
	public void clear() { recs.clear(); }
}
