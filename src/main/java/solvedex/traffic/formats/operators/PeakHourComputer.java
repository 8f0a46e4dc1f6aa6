/*
 * Buckets time-stamped directional counts into tally periods and finds the busiest one-hour window
 * in the AM range and in the PM range, with its peak hour factor. Counts arrive through inc or
 * add, which trim each time to its period start and accumulate it into a map keyed by that start.
 * fillGaps must be called after the last count: it adds empty periods between the earliest and
 * latest key, sorts all periods by time and computes both peaks. Any later count discards the
 * sorted array and both peaks, so the getters return null until fillGaps runs again.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObjectComparator;
import solvedex.traffic.formats.Timeframe;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class PeakHourComputer {
	
	/**
	 * One candidate peak hour: the directional sums over the window, the window's start time split
	 * into day of week, hour and minute, and the start's position in the sorted array.
	 */
	public static class PeakHourData2 extends BiDirVol {
		private int index;
		private double phf;
		public final RawFmtUtils.DOWHourMin time = new RawFmtUtils.DOWHourMin();
		
		public PeakHourData2(long t) {
			super(t);
			time.setFromMSecs(t);
		}
		
		private PeakHourData2(int dow, int hod, int min) {
			super(0L);
			time.DOW = dow;
			time.hour = hod;
			time.minute = min;
		}
		
		public static PeakHourData2 setFromDOWMinutes(int index10080) {
			PeakHourData2 result = new PeakHourData2(0, 0, 0);
			result.time.setFromMinutes(index10080);
			return result;
		}
		
		private void add(BiDirVol other) {
			N_E += other.N_E;
			S_W += other.S_W;
		}
		
		//returns minutes units (0-10,079) because days are included
		public int getTimeInDOWMinutes() {
			return time.toMinutes();
		}
		//returns a minute unit (0-1,439) because days are excluded, where 0 identifies 12:00:00AM
		public int getTimeInMinutes() {
			return time.hour*60 + time.minute;
		}
		
		//0.0 if the peak hour had no volume
		public double getPHF() { 
			return phf;
		}
		
		@Override
		public String toString() {
			return time.DOW + " " + RawFmtUtils.formatHHmm(time.hour, time.minute) + " = " + getPHF() + " (" + (int)getTotal() + 
					")";
		}
	}
	
	private final TallyDurationEnum TD;
	private final Timeframe minMax = new Timeframe();
	private final Map<Long, BiDirVol> volumesByTime = new HashMap<Long, BiDirVol>();
	private BiDirVol[] volumesSortedByTime = null;
	private PeakHourData2 AM;
	private PeakHourData2 PM;
	
	public PeakHourComputer(TallyDurationEnum td) {
		this.TD = td;
	}
	
	public void inc(long time, boolean isN_E) {
		GregorianCalendar gc = TD.trim(time);
		getOrCreate(gc.getTimeInMillis()).inc(isN_E);
	}
	
	public void add(long time, boolean isN_E, int count) {
		GregorianCalendar gc = TD.trim(time);
		getOrCreate(gc.getTimeInMillis()).add(isN_E, count);
	}
	
	private BiDirVol getOrCreate(long time) {
		// Every new count clears the derived results, since a changed or added period can move the
		// peak.
		volumesSortedByTime = null;
		AM = null;
		PM = null;
		Long key = time;
		BiDirVol result = volumesByTime.get(key);
		if (result == null) {
			result = new BiDirVol(time);
			volumesByTime.put(key, result);
			minMax.update(key);
		}
		return result;
	}
	
	public void fillGaps() {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(minMax.getStartTime());
		// The empty periods make consecutive array entries consecutive periods, which the
		// fixed-size windows in computePeak depend on.
		while(gc.getTimeInMillis() < minMax.getEndTime()) {
			getOrCreate(gc.getTimeInMillis());
			TD.inc(gc);
		}
		ArrayList<BiDirVol> allVols = new ArrayList<BiDirVol>();
		allVols.addAll(volumesByTime.values());
		TimedObjectComparator.sort(allVols, true);
		volumesSortedByTime = new BiDirVol[allVols.size()];
		allVols.toArray(volumesSortedByTime);
		AM = computePeak(PeakHourDayData.PeakTimePeriod.AM);
		PM = computePeak(PeakHourDayData.PeakTimePeriod.PM);
	}
	
	private int getPeriodsToCount() {
		return TD.periodsPerHour();
	}
	
	public PeakHourData2 getAMPeak() {
		return AM;
	}

	public PeakHourData2 getPMPeak() {
		return PM;
	}
	
	private PeakHourData2 computePeak(PeakHourDayData.PeakTimePeriod period) {
		int countablePeriods = getPeriodsToCount(); 
		// Only starts whose full window fits are tried. For example, with 4 periods per hour and
		// 96 entries, lastItem is 93, so starts 0 to 92 are tested. An array shorter than one
		// window gives no candidate and a null result.
		int lastItem = volumesSortedByTime.length - countablePeriods + 1;
		// Starting below zero lets an all-zero window win, and the strict comparison keeps the
		// earliest window on ties.
		double maxValue = -1;
		
		PeakHourData2 result = null;
		
		for (int i = 0; i < lastItem; i++) {
			// Only the window's start must fall in the period; its later entries may lie outside
			// it.
			if (period.test(volumesSortedByTime[i].getTime())) {
				PeakHourData2 compare = getVolumeAt(i);
				if (compare.getTotal() > maxValue) {
					maxValue = compare.getTotal();
					result = compare;
				}
			}
		}
		
		return result;
	}
	
	private PeakHourData2 getVolumeAt(int index) {
		int lastIndex = index + getPeriodsToCount();
		PeakHourData2 result = new PeakHourData2(volumesSortedByTime[index].getTime());
		result.index = index;
		double VPeak = 0;
		double VTotal = 0;
		for (int i = index; i < lastIndex; i++) {
			result.add(volumesSortedByTime[i]);
			VTotal += volumesSortedByTime[i].getTotal();
			if (volumesSortedByTime[i].getTotal() > VPeak)
				VPeak = volumesSortedByTime[i].getTotal();
		}
		if (VPeak > 0) {
			// The peak hour factor is the hour total divided by the busiest period times the
			// period count. For example, periods of 100, 120, 150 and 130 give 500 / (150 * 4) =
			// 0.83.
			result.phf = VTotal/(VPeak*(double)getPeriodsToCount());
		}
		return result;
	}

}
