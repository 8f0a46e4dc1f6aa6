/*
 * Totals tally values for each day in four six-hour periods, giving one series per period over a
 * daily axis. The day index comes from the tally start cut to midnight and the series from the
 * start hour's period. Values come from the inherited getValue, and tallies outside the axis or
 * without a value are skipped.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * Summary of motorized counts over daily time periods (6AM - 12PM, etc)
 */
public class period_count_motorized extends channel_motorized_time {
	
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		// One axis point per day; all periods of a day share that point.
		AxisTimeData XAxis = TimeStampedAxisInformation.createDailyAxis(data);
		// Overridable so that subclasses can supply a different series layout for the same daily
		// loop.
		NumericReportHelper.AbstractSeriesData series = createSeries();
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getYAxis(), series);
		
		//populate series X data
		for(VehicleTallyRec vt : data.tallies()) {
			// Day index is the axis day holding the tally's start; tallies outside the axis are skipped.
			Integer xIntervalID = XAxis.getIndexOfTime(RawFmtUtils.trimDay(vt.getTimeActualStart()).getTimeInMillis());
			if (xIntervalID == null)
				continue;
			
			Integer seriesID = series.getSeriesID(vt, 0);
			if (seriesID != null) {
				// The header is passed in full so that the parent's getValue can work out the
				// value.
				Number value = getValue(vt, data.header);
				if (value != null) {
					result.addValue(seriesID, xIntervalID.intValue(), value.doubleValue());
				}
			}
		}
		return result;
	}

	/**
	 * Called once per doCreate; the series object decides how many series the report has and how
	 * tallies map to them.
	 */
	protected NumericReportHelper.AbstractSeriesData createSeries() {
		return new SeriesData_TimePeriod();
	}
	
	/**
	 * Series indexes equal the enum ordinals: night 0, morning 1, mid 2, afternoon 3.
	 */
	private static class SeriesData_TimePeriod extends NumericReportHelper.AbstractSeriesData {

		public SeriesData_TimePeriod() {
			init(VolumeTimePeriodEnum.values().length, "Time Periods");
			
			for (VolumeTimePeriodEnum e : VolumeTimePeriodEnum.values()) {
				seriesIDs[e.ordinal()] = e.name();
				seriesTitles[e.ordinal()] = e.title;
			}
		}

		@Override
		public int getSeriesID(VehicleTallyRec tally, int vc) {
			// A tally starting at 14:30 gives hour 14, which is in mid, so series 2.
			int hour = RawFmtUtils.getHour(tally.getTimeActualStart());
			return VolumeTimePeriodEnum.get(hour).ordinal();
		}

		@Override
		public int getSeriesID(VehicleRec veh) {
			int hour = RawFmtUtils.getHour(veh.getTime());
			return VolumeTimePeriodEnum.get(hour).ordinal();
		}
	}
	
	private enum VolumeTimePeriodEnum {

		night ("12AM - 6AM" , 0,1,2,3,4,5)
		, morning ("6AM - 12PM" , 6,7,8,9,10,11)
		, mid ("12PM - 6PM" , 12,13,14,15,16,17)
		, afternoon ("6PM - 12AM" , 18,19,20,21,22,23)
		;
		
		private boolean matches(int hod) {
			for (int h : hours)
				if (h == hod)
					return true;
			return false;
		}
		
		private final String title;
		private final int[] hours;
		VolumeTimePeriodEnum(String title, int ...hours) {
			this.title = title;
			this.hours = hours;
		}

		/**
		 * Morning, afternoon and mid are checked first; any other hour, including one outside 0 to
		 * 23, falls to night.
		 */
		public static VolumeTimePeriodEnum get(int hod) {
			if (morning.matches(hod))
				return morning;
			else if (afternoon.matches(hod))
				return afternoon;
			else if (mid.matches(hod))
				return mid;
			else
				return night;
		}

		public int getX(VehicleTallyRec t) {
			int result = 0;
			
			
			return result;
		}
		
		/**
		 * Fills both arrays by ordinal, so each must have room for four entries.
		 */
		public static void setHODSeries(String[] seriesTitles, String[] seriesIDs){
			for (VolumeTimePeriodEnum p : values()) {
				seriesIDs[p.ordinal()] = p.name();
				seriesTitles[p.ordinal()] = p.title;
			}

		}
	}	
}
