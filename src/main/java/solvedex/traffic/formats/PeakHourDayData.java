package solvedex.traffic.formats;

public class PeakHourDayData implements TimedObject {

	/**
	 * Date of the day that this represents
	 */
	private long date;


	/**
	 * Day of the Week
	 * Sunday=1, Monday=2, ..., Saturday=7
	 */
	public final int DOW;  

	/**
	 * dowSunEq1 is stored as given, so callers must pass 1 for Sunday through 7 for Saturday.
	 */
	public PeakHourDayData(long d, int dowSunEq1) {
		super();
		date = d;
		DOW = dowSunEq1;
	}

	@Override 
	public long getTime() {
		return date;
	}
	

	
	

	public enum PeakTimePeriod {
		AM {
			@Override
			public PeakHourData getPeakHourData(PeakHourDayData result) {
				return result.AM;
			}
			
			@Override
			public boolean test(long time) {
				// Hours 0 to 11 are AM, so noon falls in PM.
				int hour = RawFmtUtils.getHour(time);
				return (hour < 12);
			}
		},
		
		PM {
			@Override
			public PeakHourData getPeakHourData(PeakHourDayData result) {
				return result.PM;
			}
			
			@Override
			public boolean test(long time) {
				int hour = RawFmtUtils.getHour(time);
				return (hour >= 12);
			}
		},
		
		ALL {
			@Override
			public PeakHourData getPeakHourData(PeakHourDayData result) {
				return result.ALL;
			}
			
			@Override
			public boolean test(long time) {
				return true;
			}
		};
		
		public abstract boolean test(long time);
		

		public String getDescription() {
			return this.name();
		}

		/**
		 * Determine which Time Period a given hour is in based on the hour of day
		 * @param hourOfDay 	0-23
		 */
		public static PeakTimePeriod getFromHour(int hourOfDay) {
			// Agrees with test(): hour 11 gives AM and hour 12 gives PM. ALL is never returned
			// here.
			return (hourOfDay < 12) ? PeakTimePeriod.AM : PeakTimePeriod.PM; 
		}
		
		/**
		 * Determine which Time Period a given time is in
		 * @param time 	Any date/time in milliseconds
		 */
		public static PeakTimePeriod getFromTime(long time) {
			int hourOfDay = RawFmtUtils.getHour(time);
			return getFromHour(hourOfDay);
		}
		
		public abstract PeakHourData getPeakHourData(PeakHourDayData result);
	}
	
	public static class PeakHourData extends RawFmtUtils.HM implements TimedObject {
		
		private PeakHourDayData parent;
		
		PeakHourData(PeakHourDayData day) {
			this.parent = day;
		}


		public double value;
		public double PHF; 




		
		public double getPHF() {
			return PHF;
		}
		

		/**
		 * The day is copied too, so the copy tells the date of the peak it holds.
		 */
		public void copyFrom(PeakHourData other) {
			parent = other.parent;
			hour = other.hour;
			minute = other.minute;
			value = other.value;
			PHF = other.getPHF();
		}
		

		public PeakHourDayData getDay() {
			return parent;
		}

		@Override
		public long getTime() {
			// The day's date plus the peak start. For example, 17:15 adds 17 hours and 15 × 60000
			// = 900000 ms.
			return parent.getTime() + hour * RawFmtUtils.MSEC_IN_HOUR + minute * 60000;
		}
		
		@Override
		public String toString() {
			return toHHmm() + " = " + getPHF() + " (" + value +")";
		}
	}  
	
	
	


	
	/**
	 * Each day owns one record per period, and getPeriod returns these same objects.
	 */
	public final PeakHourData AM = new PeakHourData(this);

	public final PeakHourData PM = new PeakHourData(this);

	public final PeakHourData ALL = new PeakHourData(this);

	

	

	public PeakHourData getPeriod(PeakTimePeriod period) {
		return period.getPeakHourData(this);
	}




	@Override
	public String toString() {
		return "D"+DOW 
				+" - AM["+AM+"] PM["+PM+"] ALL["+ALL+"]"
				+" - "+date;
	}
	
	
}
