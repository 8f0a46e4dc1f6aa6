package solvedex.traffic.formats;

/**
 * A record of the body of a traffic data file (tally, observation or monitoring event): what
 * happened on a channel at a time.
 */
public abstract class RawTrafficDataTrafficElement implements TimedObject {

	public int channelID;

	/** the time in milliseconds (station wall-clock time held as UTC, see RawFmtUtils) */
	protected long time;

	@Override
	public long getTime() { return time; }

	public void setTime(long time) { this.time = time; }

	/** moves the time by msecs, which may be negative */
	public void addTime(long msecs) { time += msecs; }

	public int compareTimes(RawTrafficDataTrafficElement o) {
		// Long.compare cannot overflow as a difference of times could.
		return Long.compare(time, o.time);
	}

	public int compareChannels(RawTrafficDataTrafficElement o) {
		return Integer.compare(channelID, o.channelID);
	}
}
