package solvedex.traffic.formats.operators;

import java.util.Set;

/**
 * An interface for computing annual daily traffic
 *
 */
public abstract class ComputeAnnualDailyTraffic {

	//a value with an optional error message
	public static class ValidValue {
		/**
		 * A value is valid exactly when it carries no error message.
		 */
		public boolean isValid() {return err == null;}
		public void copyFrom(ValidValue vv) {value = vv.value; err = vv.err;}
		public void add(ValidValue vv) {
			value +=vv.value;
			// Values always add up; when several errors come in, only the last message is kept.
			if (!vv.isValid()) {this.addErrorMessage(vv.err);}
		}
		public String getErrorMessage() {return err;}  //Must return non-null if not valid
		public double value;
		private String err = null;
		public void addErrorMessage(String msg) { err = msg;}
		public String toString() {
			// Values above 10 print rounded to a whole number, smaller ones print in full.
			return value > 10d ? Long.toString( Math.round(value)) : Double.toString(value);
		}
	}

	public static class ComputeAnnualDailyTrafficDataItem {

		public String toString() {
			return dailytraffic.toString() + " " + this.getNumberOfClasses() + " classes";
		}

		public final ValidValue dailytraffic = new ValidValue();
		public int hourswithdata;
		public final int [] hourswithdata_dow = new int[7];
		public double [] classcount;

		public void setDOWHoursFrom(int [] sun_to_sat) {
			for (int dow=0; dow < 7; dow++) {
				hourswithdata_dow[dow] = sun_to_sat[dow];
			}
		}

		public void addVehClassCounts(double [] dailyValues) {
			// The class array is sized by the first call; later calls must not pass longer arrays.
			if (classcount == null) {classcount = new double[dailyValues.length];}
			for (int i=0; i < dailyValues.length; i++) {
				classcount[i] += dailyValues[i];
			}
		}

		public void setVehClassCounts(double [] classes) {
			this.classcount = new double[classes.length];
			for (int i=0; i < classes.length; i++) {classcount[i] =classes[i];}
		}

		public int getNumberOfClasses() {
			// Reports one fewer than the array length, so slot 0 is not counted as a class.
			return (classcount == null ? 0 : classcount.length-1);
		}
	}

	public abstract Set<Integer> getChannelIDs();

	// get the Monthly Average Daily Traffic (MADT), day by day
	public abstract ComputeAnnualDailyTrafficDataItem getMADT(int month) throws Exception;

	// get the Monthly Average Weekday Daily Traffic (MAWDT), day by day, by DOW
	public abstract ComputeAnnualDailyTrafficDataItem getMADT(int month, int dayOfWeek) throws Exception;

	// get the Annual Average Daily Traffic (AADT), day by day
	public abstract ComputeAnnualDailyTrafficDataItem getAADT() throws RuntimeException;

	public abstract int getNumberOfClasses();
}
