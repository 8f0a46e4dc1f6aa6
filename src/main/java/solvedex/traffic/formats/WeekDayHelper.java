package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.IntPredicate;

public class WeekDayHelper {
	public enum DayOrderEnum  {
		//field : 2=mon 3=tues 4=wed  5=thurs 6=fri 7=sat 1=sun
		sunday_start { public int[] getIDs() { return new int[] {1,2,3,4,5,6,7}; }
			public int getIndexFromDayID(int dowSunEq1) { return dowSunEq1 - 1; }
			public boolean isIndexWeekdayOrWeekend(int index) { 
				// Index 0 is Sunday and 6 is Saturday in this order; returns true for weekdays.
				if (index == 0 || index == 6) return false; return true; }},
		sunday_end   { public int[] getIDs() { return new int[] {2,3,4,5,6,7,1}; }
			// Sunday (1) moves to the last slot: Monday 2 gives index 0, Sunday gives 6.
			public int getIndexFromDayID(int dowSunEq1) { return dowSunEq1 == 1 ? 6 : dowSunEq1 - 2; }
			public boolean isIndexWeekdayOrWeekend(int index) { 
				// Index 5 is Saturday and 6 is Sunday when the week ends on Sunday.
				if (index == 5 || index == 6) return false; return true; }
		};
		
		/** day IDs (Sunday == 1) in output order. */
		public abstract int[] getIDs();
		/** Day-Of-Week starts with sunday == 1. */
		public abstract int getIndexFromDayID(int dowSunEq1);
		/** @return true for a weekday index, false for a weekend index. */
		public abstract boolean isIndexWeekdayOrWeekend(int index);	
	}
	
	public enum WorkdayPatternEnum {
		/** Monday to Friday are workdays. */
		westernworld { 
			public IntPredicate getWorkday() { return new WesternWorldWorkday(); } 
			// Monday (2) to Friday (6); Sunday 1 and Saturday 7 fail.
			final class WesternWorldWorkday implements IntPredicate { public boolean test(int dowSunEq1) { return dowSunEq1 > 1 && dowSunEq1 < 7; } } },
		/** Sunday to Thursday are workdays. */
		middleeast { 
			public IntPredicate getWorkday() { return new MEWorkday(); } 
			// Sunday (1) to Thursday (5); Friday 6 and Saturday 7 fail.
			final class MEWorkday implements IntPredicate { public boolean test(int dowSunEq1) { return dowSunEq1 >= 1 && dowSunEq1 < 6; } } };
		public abstract IntPredicate getWorkday();
	}
	
	/** @param s tally whose time is used.  
	 * @return day-of-week int 1 (Sunday) to 7 (Saturday) of the tally's time.  
	 */
	public int getDayOfWeek(VehicleTallyRec s) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(s.getTime());
		return gc.get(Calendar.DAY_OF_WEEK);
	}
	
	public int getWeekOfYear(long time) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
		// Week numbering follows the calendar's locale rules, so the last days of December can
		// report week 1.
		return gc.get(Calendar.WEEK_OF_YEAR);
	}
}
