package solvedex.traffic.formats;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tallies of all channels for one tally period, by channel ID.
 */
public class TalliesInPeriod implements Iterable<VehicleTallyRec> {

	private final long time;
	private final int periodID;
	private final long actualStart;
	/**
	 * A TreeMap, so iteration and the iterator run in ascending channel ID.
	 */
	private final Map<Integer, VehicleTallyRec> byChannel = new TreeMap<>();

	private TalliesInPeriod(long time, int periodID, long actualStart) {
		this.time = time;
		this.periodID = periodID;
		this.actualStart = actualStart;
	}

	/** the period of the tally, holding that tally */
	public static TalliesInPeriod create(RawTrafficDataStation S, VehicleTallyRec first) {
		// The period takes the first tally's time, period and actual start as they are.
		TalliesInPeriod result = new TalliesInPeriod(first.getTime(), first.getHourlySubPeriod(), first.getTimeActualStart());
		result.add(first);
		return result;
	}

	/**
	 * A period holding a new empty tally for every channel of the station.
	 * @param periodID the 1-based period within the hour for sub-hour tallies, else 0
	 */
	public static TalliesInPeriod create(TallyRecordsDef T, RawTrafficDataStation S, long time, int periodID) {
		long start = time;
		// Sub-period start is hour start plus (periodID - 1) periods, e.g. m15 period 3 starts 30
		// minutes into the hour.
		if (periodID > 0) start = RawFmtUtils.trimHour(time).getTimeInMillis() + (periodID - 1) * T.TD.getMSecs();
		// A sub-hour period is keyed by its hour start; any other period keeps the given time.
		TalliesInPeriod result = new TalliesInPeriod(periodID > 0 ? RawFmtUtils.trimHour(time).getTimeInMillis() : time, periodID, start);
		for (ChannelData cd : S.getAllChannels()) {
			// Each tally gets the untrimmed time; a station without channels gives an empty
			// period.
			result.add(T.create(cd.getChannelID(), periodID, time));
		}
		return result;
	}

	/** adds the tally, replacing any other tally of its channel */
	public void add(VehicleTallyRec tally) {
		// One tally per channel ID; a second tally of a channel overwrites the first.
		byChannel.put(tally.channelID, tally);
	}

	/** the tally of the channel, or null when the period has none */
	public VehicleTallyRec getTallyRec(int channelID) {
		return byChannel.get(channelID);
	}

	/** the time of the period's tallies (the hour start for a sub-hour period) */
	public long getTime() { return time; }

	public long getTallyActualStart() { return actualStart; }

	public int getHour() { return RawFmtUtils.getHour(time); }

	/** the period within the hour, "0" for a period of an hour or more */
	public String getPeriodID() { return Integer.toString(periodID); }

	/** the tallies in channel ID order */
	@Override
	public Iterator<VehicleTallyRec> iterator() {
		return byChannel.values().iterator();
	}
}
