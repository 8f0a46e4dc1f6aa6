/*
 * Produces motorized volume per date by choosing among three strategies, tried in order: hourly
 * day-by-hour fields, a per-direction delegate, and a yearly aadt per month. `doInit` stores the
 * first usable strategy in `methodOfComputation` and forwards initialisation to it. `doCreate`
 * then simply dispatches to it. Both month-based strategies build a month by day-of-week matrix
 * and expand it over every day of one calendar year. Results from the nested classes use this
 * outer report's key.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.algorithms.MonthByDayOfWeekMatrix;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringDayByHourField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Compute motorized volume for each date in tally file
 * <br/>
 * <table>
 * <tr><td>X-axis:</td><td>date</td></tr>
 * <tr><td>Y-axis:</td><td>motorized volume</td></tr>
 * </table>
 */
public class motorized_date extends CountTallyReport {
	
	/**
	 * Set by `doInit`; `doCreate` dereferences it without a check.
	 */
	private HowToCompute_motorized_date methodOfComputation;

	/**
	 * A throwaway instance exists only to obtain the key, so static nested strategies can label
	 * their results as this report.
	 */
	protected static String getReportKey(){
		return NumericReportHelper.getKey(new motorized_date());
	}
	@Override
	public TallyCountField getTalliedProperty() {
		return HowToCompute_motorized_date.getTalliedProperty();
	}
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,FragmentComputationOptions computationOptions) {
		// The first usable strategy wins; the hourly one extends the aadt one, so hourly fields
		// take priority over the aadt field.
		HowToCompute_motorized_date byHours = new dow_aadt_month_fromHoursImpl();
		HowToCompute_motorized_date byDirection = new dirto_motorized_dateImpl();
		HowToCompute_motorized_date byMonth = new dow_aadt_month_fromMonthImpl();
		if(byHours.canUse(data)){
			methodOfComputation = byHours;
			return byHours.doInit(fileName, data, computationOptions);
		}
		if(byDirection.canUse(data)){
			methodOfComputation = byDirection;
			return byDirection.doInit(fileName, data, computationOptions);
		}
		if(byMonth.canUse(data)){
			methodOfComputation = byMonth;
			return byMonth.doInit(fileName, data, computationOptions);
		}
		return false;
	}
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		return methodOfComputation.doCreate(fileName, data);
	}
	/**
	 * Strategy base class; each subclass supplies a usability test, initialisation and creation,
	 * and all of them share the motorized tallied property.
	 */
	abstract static class HowToCompute_motorized_date {
		public static final TallyCountField getTalliedProperty() {
			return TrafficMonitoringTallyFieldNamespace.motorized;
		}
		abstract boolean canUse(RawTrafficData data);
		abstract boolean doInit(RawTrafficDataFilename fileName,RawTrafficData data,FragmentComputationOptions computationOptions);
		abstract NumericReportData doCreate(RawTrafficDataFilename fileName,RawTrafficData data)throws Exception;
	}
	static class dirto_motorized_dateImpl extends HowToCompute_motorized_date {
		private final dirto_motorized_date delegated_report = new dirto_motorized_date();
		@Override
		boolean canUse(RawTrafficData data) {
			return delegated_report.canUse(data);
		}
		@Override
		public boolean doInit(RawTrafficDataFilename fileName,RawTrafficData data,FragmentComputationOptions computationOptions) {
			return delegated_report.doInit(fileName,data,computationOptions);
		}
		@Override
		public NumericReportData doCreate(RawTrafficDataFilename fileName,RawTrafficData data) throws Exception {
			// For each date, sums the non-null direction values: 120 and null give 120, while two
			// nulls leave the date unset instead of writing 0.
			NumericReportData bydir =  delegated_report.doCreate(fileName,data);
			NumericReportData result = new NumericReportData(getReportKey(),bydir.stationID,bydir.X,getTalliedProperty());
			for(int xIntervalID=0;xIntervalID<bydir.X.numberOfIntervals();xIntervalID++){
				//add non-null series data 
				double y=0;int hasValue = 0;
				for(int seriesID=0;seriesID<bydir.numberOfSeries();seriesID++){
					Number yValue = bydir.getValue(seriesID, xIntervalID);
					if(yValue!=null){
						y += yValue.doubleValue();
						hasValue++;
					}
				}
				if(hasValue>0){
					result.setValue(0, xIntervalID, y);
				}
			}
			return result;
		}
	}
	public static class dow_aadt_month_fromMonthImpl extends HowToCompute_motorized_date {

		@Override
		public boolean canUse(RawTrafficData data) {
			// Usable only when the header's tally fields include aadt.
			if(data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.aadt)){
				return true;
			}
			return false;
		}

		@Override
		public boolean doInit(RawTrafficDataFilename fileName,
				RawTrafficData data, FragmentComputationOptions computationOptions) {
			return canUse(data);
		}

		@Override
		public NumericReportData doCreate(RawTrafficDataFilename fileName,
				RawTrafficData data) throws Exception {
			MonthByDayOfWeekMatrix day_84 = compute84Volumes(data.tallies());
			int year = RawFmtUtils.getYear(data.header.S.SR.getStartTime());
			return expandToYearOfDays(fileName.getStationID(), year, day_84);
		}
		/**
		 * Each tally's aadt goes into all seven day-of-week cells of the tally's month.
		 * `Calendar.MONTH` is zero-based, so a March tally lands in month 2.
		 */
		public MonthByDayOfWeekMatrix compute84Volumes(Iterable<VehicleTallyRec> tallies){
			//month by day-of-week volumes, each day-of-week gets the tally's aadt
			MonthByDayOfWeekMatrix result = new MonthByDayOfWeekMatrix();
			for(VehicleTallyRec tally : tallies){
				GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(tally.getTime());
				int month = gc.get(Calendar.MONTH);
				// Tallies without an aadt value contribute nothing.
				Number totalInDay = TrafficMonitoringTallyFieldNamespace.aadt.get(tally, null);
				if(totalInDay!=null){
					for(int dowSunEq0=0;dowSunEq0<7;dowSunEq0++){
						result.add(month, dowSunEq0, totalInDay.doubleValue());
					}
				}
			}
			return result;
		}
		public NumericReportData expandToYearOfDays(
				String stationID, int year,
				MonthByDayOfWeekMatrix day_84) {
			// Starts at midnight on January 1; the actual maximum day of year is 365 or 366.
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year, 0, 1, 0);
			int daysInYear = gc.getActualMaximum(Calendar.DAY_OF_YEAR);
			AxisTimeData X = new AxisTimeData(TallyDurationEnum.day, gc.getTimeInMillis(), daysInYear, getTalliedProperty().getDescription(), DimensionScale.Interval);
			NumericReportData result = new NumericReportData(getReportKey(), stationID,X,getTalliedProperty());
			for(int xIntervalID=0;xIntervalID<daysInYear;xIntervalID++){
				// The matrix is queried with the calendar as it advances one day per slot, so slot
				// i is January 1 plus i days; in a 366-day year, slot 59 is February 29.
				Number yValue = day_84.get(gc);
				if(yValue!=null){
					result.setValue(0, xIntervalID, yValue.doubleValue());
				}
				gc.add(Calendar.DAY_OF_MONTH, 1);
			}
			return result;
		}
		
	}
	public static class dow_aadt_month_fromHoursImpl extends dow_aadt_month_fromMonthImpl {
		/**
		 * Year to expand into; 0 means take the year from the station record's start time. Once
		 * `doCreate` sets it, later calls on the same instance reuse that year.
		 */
		public int expandToYear = 0;
		@Override
		public boolean canUse(RawTrafficData data) {
			// Presence of hourly fields is judged only by the ID for day 0, hour 0.
			TrafficMonitoringDayByHourField f1 = new TrafficMonitoringDayByHourField(0, 0);
			if(data.header.T.TF.contains(f1.getId())){
				return true;
			}
			return false;
		}
		@Override
		public NumericReportData doCreate(RawTrafficDataFilename fileName,
				RawTrafficData data) throws Exception {
			MonthByDayOfWeekMatrix day_84 = compute84Volumes(data.tallies());
			// When the hourly fields sum to 0, falls back to the aadt-based matrix of the parent
			// class.
			if(day_84.total()==0){
				day_84 = super.compute84Volumes(data.tallies());
			}
			if(expandToYear==0){
				expandToYear = RawFmtUtils.getYear(data.header.S.SR.getStartTime());
			}
			return expandToYearOfDays(fileName.getStationID(), expandToYear, day_84);
		}
		@Override
		public MonthByDayOfWeekMatrix compute84Volumes(Iterable<VehicleTallyRec> tallies){
			//month by day-of-week volumes, summed over the 24 hourly fields
			MonthByDayOfWeekMatrix result = new MonthByDayOfWeekMatrix();
			for(VehicleTallyRec tally : tallies){
				GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(tally.getTime());
				int month = gc.get(Calendar.MONTH);
				for(int dowSunEq0=0;dowSunEq0<7;dowSunEq0++){
					double totalInDay = 0;
					for(int hour=0;hour<24;hour++){
						TrafficMonitoringDayByHourField f = new TrafficMonitoringDayByHourField(dowSunEq0,hour);
						Number n = f.get(tally, null);
						if(n!=null){
							totalInDay+=n.doubleValue();
						}
					}
					result.add(month, dowSunEq0, totalInDay);
				}
			}
			return result;
		}
	}
	
	
	
}
