package solvedex.traffic.formats;

import java.util.HashMap;

/**
 * The station part of a header: the S records and the channels (record SC, see ChannelData).
 * <ul>
 * <li>SZ TimeZoneData, SR StationStartStop (written by EnumHeaderRecords)</li>
 * <li>SI StationID, SG StationGPS, SP StationShape, SN StationNames, SL StationLabels, SE Equipment</li>
 * <li>ST, SS, SA, SU plain text</li>
 * </ul>
 */
public class RawTrafficDataStation implements ChannelDataSet {

	/** Which half of a two-way road a channel's to1 direction belongs to. */
	public static enum BiDirValue {
		/** n, ne, e and nw */
		N_E,
		/** s, sw, w and se */
		S_W;

		/** null for undefined */
		public static BiDirValue of(ChannelDirEnum dir) {
			// Undefined and null both give null, so callers see no half for a channel without a
			// direction.
			if (dir == null || dir == ChannelDirEnum.undefined) return null;
			return dir.isNorthOrEast() ? N_E : S_W;
		}
	}

	public final TimeZoneData SZ = new TimeZoneData();
	public final StationGPS SG = new StationGPS();
	public final StationShape SP = new StationShape();
	public final StationID SI = new StationID();
	public final StationStartStop SR = new StationStartStop();
	public String ST;
	public String SS;
	public String SA;
	public String SU;
	public final StationNames SN = new StationNames();
	public final StationLabels SL = new StationLabels();
	public final Equipment SE = new Equipment();

	private ChannelDataSetImpl channels = new ChannelDataSetImpl();

	// channels

	/** Adds a channel with undefined directions; an ID already present gives that channel. */
	public ChannelData addChannel(int channelID) {
		// An existing channel is returned unchanged, so calling again keeps its directions.
		ChannelData result = channels.getChannel(channelID);
		if (result == null) {
			result = new ChannelData(this, channelID);
			channels.addChannel(result);
		}
		return result;
	}

	/** Adds a channel and sets its to1 direction and lane from their codes. */
	public ChannelData addChannel(int channelID, int toDirCode, int toLaneCode) {
		ChannelData result = addChannel(channelID);
		// On an existing channel this overwrites its to1 direction and lane.
		result.setToDir(toDirCode);
		result.to1.lane = ChannelLaneData.fromCode(toLaneCode);
		return result;
	}

	public void removeChannel(int channelID) {
		// The other channels keep their order; an ID not present leaves the same channels.
		ChannelDataSetImpl kept = new ChannelDataSetImpl();
		for (ChannelData cd : channels) {
			if (cd.getChannelID() != channelID) kept.addChannel(cd);
		}
		channels = kept;
	}

	/**
	 * A null channelID throws NullPointerException when unboxed.
	 */
	public void removeChannel(Integer channelID) {
		removeChannel(channelID.intValue());
	}

	/** the first channel from the given leg to the given leg in the given lane, or null */
	public ChannelData getChannel(ChannelDirEnum from, ChannelDirEnum to, ChannelLaneData lane) {
		for (ChannelData cd : channels) {
			// Lanes match by code, not by object; lane must not be null.
			if (cd.from.getDir() == from && cd.to1.getDir() == to && cd.to1.lane.getCode() == lane.getCode()) {
				return cd;
			}
		}
		return null;
	}

	/** {lowest, highest} channel ID; {0, 0} without channels */
	public int[] getMinMaxChannelID() {
		// {0, 0} cannot be told apart from a station whose only channel is 0.
		if (channels.getNumberOfChannels() == 0) return new int[] {0, 0};
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (ChannelData cd : channels) {
			min = Math.min(min, cd.getChannelID());
			max = Math.max(max, cd.getChannelID());
		}
		return new int[] {min, max};
	}

	public int getNumberOfToDirections() {
		return getToDirections().size();
	}

	/** the half of a two-way road the channel goes to, or null when unknown */
	public BiDirValue getBiDirValue(int channelID) {
		ChannelData cd = getChannel(channelID);
		// An unknown channel and an undefined direction both give null.
		return cd == null ? null : BiDirValue.of(cd.to1.getDir());
	}

	/**
	 * The channel an observation belongs to: its own channel when it moves the channel's way
	 * (positiveDirection), else the channel that runs the opposite way in the same lane, if there
	 * is one.
	 */
	public int computeChannel(int channelID, boolean positiveDirection) {
		if (positiveDirection) return channelID;
		ChannelData cd = getChannel(channelID);
		// An unknown channel or one without a direction keeps its own ID.
		if (cd == null || cd.to1.getDir() == ChannelDirEnum.undefined) return channelID;
		ChannelDirEnum opposite = cd.to1.getDir().getOppositeDir();
		// The first channel in channel order wins, e.g. channel 1 to n in lane 1 and channel 2 to
		// s in lane 1 give computeChannel(1, false) == 2; without such a channel the ID comes back
		// as given.
		for (ChannelData other : channels) {
			if (other.to1.getDir() == opposite && other.to1.lane.getCode() == cd.to1.lane.getCode()) {
				return other.getChannelID();
			}
		}
		return channelID;
	}

	@Override public ChannelData getChannelFromIndex(int channelIndex) { return channels.getChannelFromIndex(channelIndex); }

	@Override public ChannelData getChannel(int channelID) { return channels.getChannel(channelID); }

	@Override public boolean hasChannel(int channelID) { return channels.hasChannel(channelID); }

	@Override public LatLongCoordinate getCentroidOfChannels() { return channels.getCentroidOfChannels(); }

	@Override public Iterable<ChannelData> getAllChannels() { return channels.getAllChannels(); }

	@Override public int getNumberOfChannels() { return channels.getNumberOfChannels(); }

	@Override public ChannelData getFirstChannel() { return channels.getFirstChannel(); }

	@Override public ChannelDirEnumSet getToDirections() { return channels.getToDirections(); }

	@Override public ChannelDataSet getChannelsInToDirection(ChannelDirEnum dirTo1Value) { return channels.getChannelsInToDirection(dirTo1Value); }

	@Override public ChannelDataSet getChannelsInToLane(ChannelLaneData laneTo1Value) { return channels.getChannelsInToLane(laneTo1Value); }

	// copying

	/** Copies every station record and the channels (as new channels of this station). */
	public void copyFrom(RawTrafficDataStation other) {
		copyFromExcludeChannels(other);
		// Emptied first so addChannel makes new channels of this station instead of handing back
		// ones that were already here.
		channels = new ChannelDataSetImpl();
		for (ChannelData cd : other.getAllChannels()) {
			ChannelData copy = addChannel(cd.getChannelID());
			copy.from.copyFrom(cd.from);
			copy.to1.copyFrom(cd.to1);
			copy.to2.copyFrom(cd.to2);
			copy.to3.copyFrom(cd.to3);
			copy.getGeometry().copyFrom(cd.getGeometry());
		}
	}

	/** Copies every station record but leaves this station's channels as they are. */
	public void copyFromExcludeChannels(RawTrafficDataStation other) {
		SZ.copyFrom(other.SZ);
		SG.setFrom(other.SG);
		// Cleared first so an unset shape in other leaves this one unset instead of keeping its
		// old value.
		SP.clear();
		if (other.SP.isSet()) SP.copyFrom(other.SP);
		SI.copyFrom(other.SI);
		SR.copyFrom(other.SR);
		ST = other.ST;
		SS = other.SS;
		SA = other.SA;
		SU = other.SU;
		// Cleared before merging so the names end up equal to other's, not a union.
		SN.clear();
		SN.mergeFrom(other.SN);
		SL.clear();
		// Each label goes out as its line fields and is read back, so this station gets its own
		// records in other's order.
		for (int i = 0; i < other.SL.size(); i++) SL.read(other.SL.write(i));
		SE.copyFrom(other.SE);
	}

	/**
	 * Puts the station's values in the map, keyed by record ID (SI, ST, SS, SA, SU, SZ, SN), by
	 * record ID and part (SG_latitude, SG_longitude, SR_start ..., SL_&lt;field&gt; for station
	 * labels) and SC_count for the number of channels. Unset values are left out.
	 */
	public void toMap(HashMap<String, Object> result) {
		if (SI.isSet()) result.put("SI", SI.getValue());
		if (ST != null) result.put("ST", ST);
		if (SS != null) result.put("SS", SS);
		if (SA != null) result.put("SA", SA);
		if (SU != null) result.put("SU", SU);
		if (SZ.isSet()) result.put("SZ", SZ.toString());
		if (SN.hasValues()) result.put("SN", SN.toString());
		if (SG.isSet()) {
			result.put("SG_latitude", SG.point.getLatitude());
			result.put("SG_longitude", SG.point.getLongitude());
		}
		// SR puts in its own SR_ keys.
		SR.toMap(result);
		for (StationLabels.StationLabelRec r : SL.getLabelsForStation()) {
			// Only fields with the station flag go in; TC, TS and othersystemid are left out.
			if (r.field.station) result.put("SL_" + r.field.name(), r.getText().toString());
		}
		// Always put in, 0 without channels.
		result.put("SC_count", getNumberOfChannels());
	}

	/** Clears every station record and removes all channels. */
	public void clear() {
		SZ.reset();
		SG.clear();
		SP.clear();
		SI.clear();
		// A period of 0 to 0 stands for the cleared recording period.
		SR.set(0L, 0L);
		ST = null;
		SS = null;
		SA = null;
		SU = null;
		SN.clear();
		SL.clear();
		SE.clear();
		channels = new ChannelDataSetImpl();
	}
}
