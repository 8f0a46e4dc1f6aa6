package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Text labels of a station, of its directions and of its channels, each naming a
 * StationLabelElementField. A field has at most one label per element: adding it again replaces
 * the text (for othersystemid, one per system name).
 * <p>
 * Header record SL, one line per label:
 * <pre>SL level,elementID,field,text[,text...]</pre>
 * level is s (station, elementID 0), d (direction, elementID the ChannelDirEnum code) or c
 * (channel, elementID the channel ID); field is the StationLabelElementField name; each text is
 * one field of the label (othersystemid: system name, then the ID in that system). A text that
 * holds commas reads back as several fields.
 */
public class StationLabels extends RawTrafficDataHeaderElement {

	static final char STATION = 's';
	static final char DIRECTION = 'd';
	static final char CHANNEL = 'c';

	/** The text of a label, as one or more fields. */
	public static class LabelTextValue {
		private final String[] fields;

		public LabelTextValue(String... fields) {
			// Cloned so later changes to the caller's array do not reach the label.
			this.fields = fields.clone();
		}

		public int numberOfFields() { return fields.length; }

		/**
		 * A copy each call, so callers cannot change the label through it.
		 */
		public String[] asArray() { return fields.clone(); }

		/** the fields joined by commas */
		@Override
		public String toString() { return String.join(",", fields); }
	}

	/** A station's ID in another system: the system name and the ID there. */
	public static class OtherSystemIDLabelTextValue extends LabelTextValue {
		public OtherSystemIDLabelTextValue(String systemName, String systemValueID) {
			super(systemName, systemValueID);
		}

		public String getSystemName() { return asArray()[0]; }

		public String getSystemValueID() { return asArray()[1]; }

		/** the ID only */
		@Override
		public String toString() { return getSystemValueID(); }
	}

	/** One label: its level, element, field and text. */
	public static class StationLabelRec {
		public final char level;
		public final int ElementID;
		public final StationLabelElementField field;
		private final LabelTextValue text;

		StationLabelRec(char level, int elementID, StationLabelElementField field, LabelTextValue text) {
			this.level = level;
			this.ElementID = elementID;
			this.field = field;
			this.text = text;
		}

		public LabelTextValue getText() { return text; }

		boolean sameSlot(StationLabelRec o) {
			// A slot is level, element and field; for othersystemid the system name too, so there
			// is one ID per system.
			if (level != o.level || ElementID != o.ElementID || field != o.field) return false;
			if (field == StationLabelElementField.othersystemid) {
				return ((OtherSystemIDLabelTextValue) text).getSystemName()
						.equals(((OtherSystemIDLabelTextValue) o.text).getSystemName());
			}
			return true;
		}
	}

	/** The labels of one element (the station, a direction or a channel). */
	public static class LabelSetForElement implements Iterable<StationLabelRec> {
		private final List<StationLabelRec> recs;

		LabelSetForElement(List<StationLabelRec> recs) { this.recs = recs; }

		public boolean containsKey(StationLabelElementField field) {
			return get(field) != null;
		}

		/** the label text, or null when the field is unset */
		public String get(StationLabelElementField field) {
			for (StationLabelRec r : recs) {
				// The first record of the field; add keeps one per slot, so only an othersystemid
				// field can have more than one.
				if (r.field == field) return r.text.toString();
			}
			return null;
		}

		/**
		 * The label as a number in metric units: lengths and distances (pathlength, pathdist) are
		 * converted from the file's long length unit, a speed limit from its speed unit. null when
		 * unset or not a number.
		 */
		public Double getMetricValue(StationLabelElementField field, UnitsUsed units) {
			// A text that is not a number, e.g. "n/a", gives null here, not an exception.
			Double value = toDouble(get(field));
			if (value == null) return null;
			if (field == StationLabelElementField.pathlength || field == StationLabelElementField.pathdist) {
				return units.getLengthLong().toMetric(value);
			}
			if (field == StationLabelElementField.speedlimit) {
				return units.getSpeed().toMetric(value);
			}
			return value;
		}

		@Override
		public Iterator<StationLabelRec> iterator() { return recs.iterator(); }
	}

	private final List<StationLabelRec> labels = new ArrayList<>();

	private void add(StationLabelRec rec) {
		for (int i = 0; i < labels.size(); i++) {
			// Replaced where it stands, so the label keeps its place in the written order.
			if (labels.get(i).sameSlot(rec)) {
				labels.set(i, rec);
				return;
			}
		}
		labels.add(rec);
	}

	private List<StationLabelRec> find(char level, int elementID) {
		List<StationLabelRec> result = new ArrayList<>();
		for (StationLabelRec r : labels) {
			if (r.level == level && r.ElementID == elementID) result.add(r);
		}
		return result;
	}

	private String find(char level, int elementID, StationLabelElementField field) {
		return new LabelSetForElement(find(level, elementID)).get(field);
	}

	private Iterable<Integer> elementsWithLabels(char level) {
		// The TreeSet sorts the IDs and drops repeats.
		TreeSet<Integer> result = new TreeSet<>();
		for (StationLabelRec r : labels) {
			if (r.level == level) result.add(r.ElementID);
		}
		return result;
	}

	static Double toDouble(String value) {
		if (value == null) return null;
		try {
			// Trimmed first, e.g. " 50 " gives 50.0.
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// station level

	/** A null value adds nothing. */
	public void addStationLabel(StationLabelElementField field, String value) {
		// A label already set for this field is kept, not removed.
		if (value == null) return;
		add(new StationLabelRec(STATION, 0, field, new LabelTextValue(value)));
	}

	public void addStationLabel(StationLabelElementField field, int value) {
		// Stored as decimal text, so the number getters read it back.
		addStationLabel(field, Integer.toString(value));
	}

	void addStationLabel(StationLabelElementField field, LabelTextValue value) {
		if (value == null) return;
		add(new StationLabelRec(STATION, 0, field, value));
	}

	public String getStationLabel(StationLabelElementField field) {
		return find(STATION, 0, field);
	}

	/** the label as a number, or defaultValue when unset or not a number */
	public Double getStationLabel(StationLabelElementField field, Double defaultValue) {
		// defaultValue may be null, and then an unset label gives null.
		Double result = toDouble(getStationLabel(field));
		return result == null ? defaultValue : result;
	}

	public Double getStationLabel(StationLabelElementField field, double defaultValue) {
		return getStationLabel(field, Double.valueOf(defaultValue));
	}

	public Double getStationLabelAsDouble(StationLabelElementField field, double defaultValue) {
		return getStationLabel(field, Double.valueOf(defaultValue));
	}

	/** the label's fields, or null when unset */
	public String[] getStationLabelFields(StationLabelElementField field) {
		for (StationLabelRec r : find(STATION, 0)) {
			if (r.field == field) return r.text.asArray();
		}
		return null;
	}

	public List<StationLabelRec> getLabelsForStation() {
		return find(STATION, 0);
	}

	/** Replaces this station's station-level labels by copies of the other's. */
	public void copyStationLevelFrom(StationLabels other) {
		// Direction and channel labels stay; the copied ones go to the end of the list.
		labels.removeIf(r -> r.level == STATION);
		for (StationLabelRec r : other.getLabelsForStation()) {
			// Plain list add is enough: after removeIf no station slot is taken and other holds at
			// most one record per slot.
			labels.add(r);
		}
	}

	// other systems

	/** A null ID adds nothing. */
	public void addOtherSystemStationLabel(String systemName, String systemValueID) {
		if (systemValueID == null) return;
		add(new StationLabelRec(STATION, 0, StationLabelElementField.othersystemid,
				new OtherSystemIDLabelTextValue(systemName, systemValueID)));
	}

	public void addOtherSystemStationLabel(String systemName, int systemValueID) {
		addOtherSystemStationLabel(systemName, Integer.toString(systemValueID));
	}

	/** the station's ID in the named system, or null */
	public String getOtherSystemStationLabel(String systemName) {
		for (StationLabelRec r : find(STATION, 0)) {
			if (r.field == StationLabelElementField.othersystemid
					&& ((OtherSystemIDLabelTextValue) r.text).getSystemName().equals(systemName)) {
				return ((OtherSystemIDLabelTextValue) r.text).getSystemValueID();
			}
		}
		return null;
	}

	/** the ID as a number, or defaultValue when unset or not a number */
	public Double getOtherSystemStationLabel(String systemName, Double defaultValue) {
		Double result = toDouble(getOtherSystemStationLabel(systemName));
		return result == null ? defaultValue : result;
	}

	public Double getOtherSystemStationLabel(String systemName, double defaultValue) {
		return getOtherSystemStationLabel(systemName, Double.valueOf(defaultValue));
	}

	public Integer getOtherSystemStationLabel(String systemName, int defaultValue) {
		Double result = toDouble(getOtherSystemStationLabel(systemName));
		// intValue drops the fraction, e.g. "12.7" gives 12.
		return result == null ? Integer.valueOf(defaultValue) : Integer.valueOf(result.intValue());
	}

	// directions

	/** A null value adds nothing. */
	public void addDirectionLabel(ChannelDirEnum dir, StationLabelElementField field, String value) {
		if (value == null) return;
		// The element ID is the direction's code, as in the SL line.
		add(new StationLabelRec(DIRECTION, dir.getCode(), field, new LabelTextValue(value)));
	}

	public String getDirectionLabel(ChannelDirEnum dir, StationLabelElementField field) {
		return find(DIRECTION, dir.getCode(), field);
	}

	/** direction codes, ascending */
	public Iterable<Integer> getDirectionsWithLabels() {
		return elementsWithLabels(DIRECTION);
	}

	public Iterable<StationLabelRec> getLabelsForDirection(Integer dirCode) {
		return find(DIRECTION, dirCode);
	}

	// channels

	/** A null value adds nothing. */
	public void addChannelLabel(int channelID, StationLabelElementField field, String value) {
		if (value == null) return;
		add(new StationLabelRec(CHANNEL, channelID, field, new LabelTextValue(value)));
	}

	/** the channel's labels, or null when it has none */
	public LabelSetForElement getChannelLabel(int channelID) {
		List<StationLabelRec> recs = find(CHANNEL, channelID);
		// null, not an empty set, when the channel has no labels.
		return recs.isEmpty() ? null : new LabelSetForElement(recs);
	}

	public String getChannelLabel(int channelID, StationLabelElementField field) {
		return find(CHANNEL, channelID, field);
	}

	/** channel IDs, ascending */
	public Iterable<Integer> getChannelsWithLabels() {
		return elementsWithLabels(CHANNEL);
	}

	public Iterable<StationLabelRec> getLabelsForChannel(Integer channelID) {
		return find(CHANNEL, channelID);
	}

	/** the labels of all channels */
	public Iterable<StationLabelRec> getLabelsForChannels() {
		List<StationLabelRec> result = new ArrayList<>();
		for (StationLabelRec r : labels) {
			if (r.level == CHANNEL) result.add(r);
		}
		return result;
	}

	// header record

	int size() { return labels.size(); }

	/** the fields of the i-th label's line */
	String[] write(int i) {
		// Fields are level, element ID, field name and then the texts, e.g. s, 0, speedlimit, 50.
		StationLabelRec r = labels.get(i);
		String[] text = r.text.asArray();
		String[] result = new String[3 + text.length];
		result[0] = Character.toString(r.level);
		result[1] = Integer.toString(r.ElementID);
		result[2] = r.field.name();
		System.arraycopy(text, 0, result, 3, text.length);
		return result;
	}

	/** The first label's line, or null when there are none; EnumHeaderRecords writes them all. */
	@Override
	protected String[] write() {
		return labels.isEmpty() ? null : write(0);
	}

	/** Adds the label of one line; an unknown field name makes valueOf throw. */
	@Override
	protected void read(String[] data) {
		// Only the first character of the level field counts; any letter is kept, but the getters
		// look only for s, d and c.
		char level = data[0].trim().charAt(0);
		int elementID = Integer.parseInt(data[1].trim());
		StationLabelElementField field = StationLabelElementField.valueOf(data[2].trim());
		// The texts are the fields after the third; a line with only three fields gives a label
		// with no text.
		String[] text = new String[data.length - 3];
		System.arraycopy(data, 3, text, 0, text.length);
		// An othersystemid line needs at least the system name and ID, else text[1] throws;
		// further fields are dropped.
		LabelTextValue value = (field == StationLabelElementField.othersystemid)
				? new OtherSystemIDLabelTextValue(text[0], text[1])
				: new LabelTextValue(text);
		// A later line for the same slot replaces the earlier one.
		add(new StationLabelRec(level, elementID, field, value));
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.SL; }

	@Override
	public void clear() { labels.clear(); }
}
