/*
 * Swaps hod_count_speed's series for four daytime periods of unequal length, so speed counts are
 * grouped by period instead of by hour. Each tally or vehicle is mapped through its start hour to
 * a period, and the period's ordinal is its series index. Night covers ten hours that wrap around
 * midnight, while the other three periods each cover four or five hours.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

public class period_count_speed extends hod_count_speed {

	/**
	 * The parent calls this to get the series layout, so this override alone reroutes every tally
	 * and vehicle into period series.
	 */
	@Override
	protected NumericReportHelper.AbstractSeriesData createSeries() {
		return new SeriesData_TimePeriod();
	}

	/**
	 * A non-static inner class, so each instance is tied to its outer fragment.
	 */
	class SeriesData_TimePeriod extends NumericReportHelper.AbstractSeriesData {

		public SeriesData_TimePeriod() {
			// The count 4 is fixed here and must match the number of SpeedTimePeriodEnum
			// constants, or the loop below writes past the arrays.
			init(4, "Time Periods");
			
			for (SpeedTimePeriodEnum e : SpeedTimePeriodEnum.values()) {
				seriesIDs[e.ordinal()] = e.name();
				seriesTitles[e.ordinal()] = e.title;
			}
		}

		@Override
		public int getSeriesID(VehicleTallyRec tally, int vc) {
			int hour = RawFmtUtils.getHour(tally.getTimeActualStart());
			return SpeedTimePeriodEnum.get(hour).ordinal();
		}

		@Override
		public int getSeriesID(VehicleRec veh) {
			int hour = RawFmtUtils.getHour(veh.getTime());
			return SpeedTimePeriodEnum.get(hour).ordinal();		}
		
	}
	
	enum SpeedTimePeriodEnum {

		/**
		 * Night lists hours 19 to 23 and 0 to 4, so it wraps across midnight.
		 */
		night ("Night (7PM - 5AM)" 								, 0,1,2,3,4,19,20,21,22,23)
		, morning ("Morning (5AM - 10AM)" 						,5,6,7,8,9)
		, mid ("Mid (10AM - 3PM)" 								, 10,11,12,13,14)
		, afternoon ("Afternoon (3PM - 7PM)" 					, 15,16,17,18)
		;
		
		private boolean matches(int hod) {
			for (int h : hours)
				if (h == hod)
					return true;
			return false;
		}
		
		private final String title;
		private final int[] hours;
		SpeedTimePeriodEnum(String title, int ...hours) {
			this.title = title;
			this.hours = hours;
		}

		/**
		 * Hour 18 matches afternoon; hour 19 matches none of morning, afternoon or mid and so
		 * becomes night.
		 */
		public static SpeedTimePeriodEnum get(int hod) {
			if (morning.matches(hod))
				return morning;
			else if (afternoon.matches(hod))
				return afternoon;
			else if (mid.matches(hod))
				return mid;
			else
				return night;
		}

		public static void setHODSeries(String[] seriesTitles, String[] seriesIDs){
			for (SpeedTimePeriodEnum p : values()) {
				seriesIDs[p.ordinal()] = p.name();
				seriesTitles[p.ordinal()] = p.title;
			}

		}
	}
}
