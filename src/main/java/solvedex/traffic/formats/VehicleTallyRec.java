package solvedex.traffic.formats;

import java.util.GregorianCalendar;

/**
 * The counts of one channel over one tally period. getTime() is the start of the period, except
 * for a sub-hour period (hourly sub-period 1 or more), where it is the start of its hour and the
 * period starts (sub-period - 1) durations later. The duration and classifications are those of
 * the header's TallyRecordsDef the tally was created from.
 */
public class VehicleTallyRec extends RawTrafficDataTrafficElement {

	private final TallyRecordsDef def;
	private int hourlySubPeriod;

	/** counts by type class (TC) */
	public TallyCountsArray countsVehType;
	/** counts by length class (TL) */
	public int[] countsLength;
	/** counts by speed bin (TS) */
	public int[] countsSpeed;
	/** counts by speed bin and length class (TP); null when TP is not recorded */
	public TallyCounts2D countsSpeedByLength;
	/** counts by speed bin and type class (TQ); null when TQ is not recorded */
	public TallyCounts2D countsSpeedByVehType;
	public final TrafficMonitoringTallyCountFields trafficmonitoring = new TrafficMonitoringTallyCountFields();
	public final UserDefinedTallyFields userdefined = new UserDefinedTallyFields();

	VehicleTallyRec(TallyRecordsDef def, int channelID, int hourlySubPeriod, long time) {
		this.def = def;
		this.channelID = channelID;
		this.hourlySubPeriod = hourlySubPeriod;
		// A sub-hour tally holds the start of its hour, e.g. 15-minute sub-period 3 holds 08:00
		// and getTimeActualStart gives 08:30.
		this.time = hourlySubPeriod > 0 ? RawFmtUtils.trimHour(time).getTimeInMillis() : time;
		// A class that is not recorded gets no bins; a recorded one gets getMaximumBin() + 1 bins,
		// so bins 0 to the maximum are valid.
		countsVehType = new TallyCountsArray(def.TC.isRecording() ? def.TC.getNumberOfBinsInRecord() : 0);
		countsLength = new int[def.TL.isRecording() ? def.TL.getMaximumBin() + 1 : 0];
		countsSpeed = new int[def.TS.isRecording() ? def.TS.getMaximumBin() + 1 : 0];
		// The 2D counts are sized from the arrays above, so these lines must run after them.
		if (def.TP.isRecording()) countsSpeedByLength = new TallyCounts2D(countsSpeed.length, countsLength.length);
		if (def.TQ.isRecording()) countsSpeedByVehType = new TallyCounts2D(countsSpeed.length, countsVehType.length);
	}

	public TallyDurationEnum getTD() { return def.TD; }

	public ClassifiedVehTypeDef getTC() { return def.TC; }

	/** the 1-based period within the hour, or 0 for a tally of an hour or more */
	public int getHourlySubPeriod() { return hourlySubPeriod; }

	/** true for a tally of an hour or more, false for a sub-hour period */
	public boolean isFullHour() { return hourlySubPeriod == 0; }

	public long getTimeActualStart() {
		// e.g. TD of 15 minutes with sub-period 3 gives the hour start plus 2 × 15 = 30 minutes.
		if (hourlySubPeriod > 0) return time + (hourlySubPeriod - 1) * getTD().getMSecs();
		return time;
	}

	/** the start of the next period; the start itself when TD is off */
	public long getTimeActualEnd() {
		// A sub-hour period has a fixed length; longer periods go forward by calendar through
		// TD.inc, so their length follows the calendar.
		if (hourlySubPeriod > 0) return getTimeActualStart() + getTD().getMSecs();
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
		getTD().inc(gc);
		return gc.getTimeInMillis();
	}

	/** sets the time to the start of that hour; the month counts from 0 */
	public void setTime(int year, int monthJanEq0, int day, int hour) {
		time = RawFmtUtils.newGregorianCalendar(year, monthJanEq0, day, hour).getTimeInMillis();
	}

	/** replaces the type class counts by these (kept, not copied) */
	public void initCountsVehType(double[] counts) {
		countsVehType = new TallyCountsArray(counts);
	}

	/**
	 * Adds the counts of other to this tally: the additive traffic monitoring fields, the class,
	 * length and speed bins (growing this tally's bins when other has more) and the user defined
	 * values; the average speed is then recomputed from the summed speeds. Fields that are not
	 * additive, such as aadt, are left as they are.
	 */
	public void addToTotals(VehicleTallyRec other) {
		for (TrafficMonitoringTallyFieldNamespace f : TrafficMonitoringTallyFieldNamespace.values()) {
			if (!f.isAdditive()) continue;
			Number v = f.getMetric(other.trafficmonitoring);
			if (v != null) f.add(v.doubleValue(), this);
		}
		// An average does not add up, so it is recomputed after the additive speed fields are
		// summed above.
		Number average = trafficmonitoring.speed.computeAverageKph();
		if (average != null) trafficmonitoring.speed.averageKph = average.doubleValue();

		// The type counts are summed as doubles into an array as long as the longer of the two, so
		// extra bins in other are kept.
		double[] vehType = new double[Math.max(countsVehType.length, other.countsVehType.length)];
		for (int i = 0; i < countsVehType.length; i++) vehType[i] = countsVehType.getDouble(i);
		for (int i = 0; i < other.countsVehType.length; i++) vehType[i] += other.countsVehType.getDouble(i);
		countsVehType = new TallyCountsArray(vehType);

		countsLength = sum(countsLength, other.countsLength);
		countsSpeed = sum(countsSpeed, other.countsSpeed);
		countsSpeedByLength = sum(countsSpeedByLength, other.countsSpeedByLength);
		countsSpeedByVehType = sum(countsSpeedByVehType, other.countsSpeedByVehType);
		userdefined.addAll(other.userdefined);
	}

	/**
	 * The result is as long as the longer input, e.g. [1,2] and [3,4,5] give [4,6,5]; neither
	 * input is changed.
	 */
	private static int[] sum(int[] a, int[] b) {
		int[] result = new int[Math.max(a.length, b.length)];
		for (int i = 0; i < a.length; i++) result[i] = a[i];
		for (int i = 0; i < b.length; i++) result[i] += b[i];
		return result;
	}

	private static TallyCounts2D sum(TallyCounts2D a, TallyCounts2D b) {
		// When b is null, a is returned itself, possibly null; otherwise a new table is made.
		if (b == null) return a;
		int n = b.getNumberOfSpeedBins(), m = b.getNumberOfOtherBins();
		if (a != null) {
			n = Math.max(n, a.getNumberOfSpeedBins());
			m = Math.max(m, a.getNumberOfOtherBins());
		}
		TallyCounts2D result = new TallyCounts2D(n, m);
		// Both tables are added into the new one, each over its own size, so tables of different
		// sizes can be summed.
		for (TallyCounts2D c : new TallyCounts2D[] {a, b}) {
			if (c == null) continue;
			for (int s = 0; s < c.getNumberOfSpeedBins(); s++) {
				for (int o = 0; o < c.getNumberOfOtherBins(); o++) result.set(s, o, result.get(s, o) + c.get(s, o));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "tally " + RawFmtUtils.ISO8601_format(getTimeActualStart()) + " channel " + channelID;
	}
}
