package solvedex.traffic.formats;

import java.io.Serializable;

/**
 * One channel of a station: where its traffic comes from (from) and goes to (to1, and to2/to3 for
 * a channel that also counts other destinations), each as a direction, lane and lane usage.
 * <p>
 * Header record SC, one line per channel:
 * <pre>SC channelID,fromDir,fromLane,to1Dir,to1Lane,to2Dir,to3Dir,fromUsage,to1Usage[,latitude,longitude,altitude]</pre>
 * Directions are ChannelDirEnum codes (0 undefined, 1 n ... 8 nw), lanes ChannelLaneData codes
 * (-1 undefined, 0 combined), usages ChannelLaneUsageType codes. The position fields are written
 * only when the channel geometry is set. Missing trailing fields read as undefined.
 */
public class ChannelData extends RawTrafficDataHeaderElement implements Comparable<ChannelData>, Serializable {
	/**
	 * Kept at 1 so stored forms of this class stay readable.
	 */
	private static final long serialVersionUID = 1L;

	/** Direction, lane and usage of one end of a channel. */
	public static class ToFromInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public ChannelDirEnum dir = ChannelDirEnum.undefined;
		public ChannelLaneData lane = ChannelLaneData.undefined;
		public ChannelLaneUsageType laneType = ChannelLaneUsageType.undefined;

		public ChannelDirEnum getDir() { return dir; }

		/** null counts as undefined */
		public void setDir(ChannelDirEnum value) {
			dir = (value == null) ? ChannelDirEnum.undefined : value;
		}

		public void copyFrom(ToFromInfo other) {
			dir = other.dir;
			lane = other.lane;
			laneType = other.laneType;
		}

		void clear() {
			dir = ChannelDirEnum.undefined;
			lane = ChannelLaneData.undefined;
			laneType = ChannelLaneUsageType.undefined;
		}

		@Override
		public String toString() { return dir.name() + "[" + lane + "]"; }
	}

	/**
	 * The four ends are final. Change their contents, or use copyFrom, rather than replacing them.
	 */
	public final ToFromInfo from = new ToFromInfo();
	public final ToFromInfo to1 = new ToFromInfo();
	public final ToFromInfo to2 = new ToFromInfo();
	public final ToFromInfo to3 = new ToFromInfo();

	private int channelID;
	private final ChannelGeometry geometry = new ChannelGeometry();
	/** the station that holds this channel; null for a channel read on its own */
	private final transient RawTrafficDataStation header;

	/**
	 * The channel ID is set here and by read only, and clear never changes it.
	 */
	ChannelData(RawTrafficDataStation header, int channelID) {
		this.header = header;
		this.channelID = channelID;
	}

	public int getChannelID() { return channelID; }

	public RawTrafficDataStation getHeader() { return header; }

	public ChannelGeometry getGeometry() { return geometry; }

	/** This channel's labels in its station, or null when it has none. */
	public StationLabels.LabelSetForElement getLabels() {
		// A channel read on its own has no station, and so no labels.
		if (header == null) return null;
		return header.SL.getChannelLabel(channelID);
	}

	/**
	 * An undefined to1 direction gives its code, 0.
	 */
	public int getToDirID() { return to1.getDir().getCode(); }

	public void setToDir(int dirCode) { to1.setDir(ChannelDirEnum.fromCode(dirCode)); }

	/**
	 * Sets the to1 direction and lane from their codes; with fromIsOpposite the from direction
	 * becomes the opposite of the to1 direction, as on a road segment.
	 */
	public void setTo(int dirCode, int laneCode, boolean fromIsOpposite) {
		setToDir(dirCode);
		to1.lane = ChannelLaneData.fromCode(laneCode);
		// When the to1 direction is undefined, the from direction is left as it was.
		if (fromIsOpposite && to1.getDir() != ChannelDirEnum.undefined) {
			from.setDir(to1.getDir().getOppositeDir());
		}
	}

	/** True when the channel counts both ways: to2 runs opposite to to1. */
	public boolean toIsBidirectional() {
		// An undefined to1 gives false before any opposite direction is looked up.
		if (to1.getDir() == ChannelDirEnum.undefined) return false;
		return to2.getDir() == to1.getDir().getOppositeDir();
	}

	/** The turn from the from leg to the to1 leg, or null when it is not a turn movement. */
	public ChannelTurnEnum computeTurn() {
		return ChannelTurnEnum.compute(from.getDir(), to1.getDir());
	}

	/** Equal for channels with the same directions, lanes and usages, whatever their IDs. */
	public String getChannelLayoutHash() {
		StringBuilder result = new StringBuilder();
		// The ends are written in the fixed order from, to1, to2, to3 as dir:lane:usage. The
		// channel ID is left out, so channels with the same layout but different IDs give the same
		// text.
		for (ToFromInfo info : new ToFromInfo[] {from, to1, to2, to3}) {
			result.append(info.dir.getCode()).append(':');
			result.append(info.lane.getCode()).append(':');
			result.append(info.laneType.getCode()).append(';');
		}
		return result.toString();
	}

	/** Sorts by to1 direction, then to1 lane, then channel ID. */
	@Override
	public int compareTo(ChannelData o) {
		// Ties end on the channel ID, so two channels compare equal only when their IDs match.
		int result = Integer.compare(to1.getDir().getCode(), o.to1.getDir().getCode());
		if (result != 0) return result;
		result = Integer.compare(to1.lane.getCode(), o.to1.lane.getCode());
		if (result != 0) return result;
		return Integer.compare(channelID, o.channelID);
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.SC; }

	@Override
	protected String[] write() {
		// Nine fields, or twelve when latitude, longitude and altitude are added.
		int n = geometry.isSet() ? 12 : 9;
		String[] result = new String[n];
		result[0] = Integer.toString(channelID);
		result[1] = Integer.toString(from.dir.getCode());
		result[2] = Integer.toString(from.lane.getCode());
		result[3] = Integer.toString(to1.dir.getCode());
		result[4] = Integer.toString(to1.lane.getCode());
		result[5] = Integer.toString(to2.dir.getCode());
		// Only the directions of to2 and to3 are written. Their lanes and usages are not part of
		// the SC line.
		result[6] = Integer.toString(to3.dir.getCode());
		result[7] = Integer.toString(from.laneType.getCode());
		result[8] = Integer.toString(to1.laneType.getCode());
		if (geometry.isSet()) {
			double[] llh = geometry.toLatLngHeight();
			result[9] = Double.toString(llh[0]);
			result[10] = Double.toString(llh[1]);
			result[11] = Double.toString(llh[2]);
		}
		return result;
	}

	@Override
	protected void read(String[] data) {
		// Cleared first, so fields missing from a short line end up undefined, and any old
		// geometry is dropped.
		clear();
		// The channel ID is required. A missing or non-numeric first field throws.
		channelID = Integer.parseInt(data[0].trim());
		from.dir = ChannelDirEnum.fromCode(intAt(data, 1, 0));
		from.lane = ChannelLaneData.fromCode(intAt(data, 2, UndefinedLane.CODE));
		to1.dir = ChannelDirEnum.fromCode(intAt(data, 3, 0));
		to1.lane = ChannelLaneData.fromCode(intAt(data, 4, UndefinedLane.CODE));
		to2.dir = ChannelDirEnum.fromCode(intAt(data, 5, 0));
		to3.dir = ChannelDirEnum.fromCode(intAt(data, 6, 0));
		from.laneType = ChannelLaneUsageType.fromCode(intAt(data, 7, 0));
		to1.laneType = ChannelLaneUsageType.fromCode(intAt(data, 8, 0));
		// The position is read only when both latitude and longitude are present, i.e. 11 or more
		// fields. Altitude is read only with 12.
		if (data.length > 10) {
			geometry.setTo(Double.parseDouble(data[9]), Double.parseDouble(data[10]));
			if (data.length > 11) geometry.getCentroid().altitude = Double.parseDouble(data[11]);
		}
	}

	private static int intAt(String[] data, int i, int defaultValue) {
		// A missing or blank field gives the default. Text that is not a whole number throws
		// NumberFormatException.
		if (data.length <= i || data[i] == null || data[i].trim().isEmpty()) return defaultValue;
		return Integer.parseInt(data[i].trim());
	}

	/** Resets directions, lanes, usages and geometry; the channel ID stays. */
	@Override
	public void clear() {
		// The channel ID is kept, so a cleared channel keeps its place in its station.
		from.clear();
		to1.clear();
		to2.clear();
		to3.clear();
		geometry.clear();
	}

	@Override
	public String toString() {
		return ChannelDataToStringEnum.Ch_DirFromLane_DirToLane.apply(this);
	}
}
