/*
 * Builds a report whose x-axis is the day and whose series are the 24 hours of the day, filled
 * with motorized counts taken from tallies. `doInit` picks one of two strategies and stores it in
 * `howToCompute`. The first uses the existing tallies as they are. The second rebuilds hourly
 * tallies from the recorded vehicles. `doCreate` runs the stored strategy, then places each tally
 * by its hour and its start day. A successful `doInit` must come before `doCreate`.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;
import solvedex.traffic.formats.operators.SetSRFromCountData;

import java.util.GregorianCalendar;

/**
 * Motorized by Hour-Of-Day and Date.
 * <br/>
 * <table>
 * <tr><td>X-axis:</td><td>tally date (daily)</td></tr>
 * <tr><td>Series:</td><td>hour of day</td></tr>
 * <tr><td>Value:</td><td>(default) motorized</td></tr>
 * </table>
 */
public class hod_motorized_date extends CountTallyReport {
	
	/**
	 * Null until `doInit` succeeds, and `doCreate` dereferences it without a check.
	 */
	private hod_motorized_date_HowToGetMotorized howToCompute = null;
	
	@Override
	protected boolean canCreateFromTallies(RawTrafficData data) {
		// Tallies are not usable unless the station record carries a start time; this is checked
		// before the inherited tests run.
		if(!data.header.S.SR.hasStartTime()){
			return false;
		}
		
		return super.canCreateFromTallies(data);
	}

	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.motorized;
	}
	public WKAxisFieldEnum getYAxis(){
		return WKAxisFieldEnum.motorized;
	}
	
	enum hod_motorized_date_HowToGetMotorized {
		talliesonly {
			@Override
			public boolean canCompute(RawTrafficDataFilename fileName,
					RawTrafficData data,CountTallyReport parent) {
				// Only tally durations of 60 minutes or less qualify, because `doCreate` assigns
				// each tally to a single hour series.
				return parent.canCreateFromTallies(data) && data.header.T.TD.minutes<=60
						&& parent.hasTallyProperty(data);
			}
		},
		vehiclesonly {
			@Override
			public boolean canCompute(RawTrafficDataFilename fileName,
					RawTrafficData data,CountTallyReport parent) {
				// Stays null when the header defines no motorized type class; vehicles must also
				// be recording, and at least one observation must exist.
				SpecialClassificationCounter counter = data
						.header
						.T
						.TC
						.getWKTypeClass(
								WKTypeClass.motorized);
				return 		data.header.VV.isRecording()
						&& 	counter!= null 						
						&& 	data.numberOfObservations() > 0;

			}
			@Override
			public void exec(RawTrafficDataFilename fileName,
					RawTrafficData data)throws Exception {
				// Replaces the data's tallies with hourly ones built from the vehicle
				// observations, then resets the station record from those tallies so later steps
				// see the rebuilt times.
				RebuildHourlyTalliesFromVehicles rebuild = channel_motorized_time.createRebuildHourlyOperator();
				rebuild.operate(data);
				SetSRFromCountData setSR = new SetSRFromCountData();
				setSR.resetFromTallies(data);
			}
		};
		public abstract boolean canCompute(RawTrafficDataFilename fileName,
				RawTrafficData data,CountTallyReport parent);
		/**
		 * By default this does nothing, so `talliesonly` leaves the data untouched.
		 */
		public void exec(RawTrafficDataFilename fileName,
				RawTrafficData data)throws Exception {
		}
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,FragmentComputationOptions computationOptions) {
		// Existing tallies are preferred, and the vehicle rebuild is tried only when they don't
		// qualify.
		if(hod_motorized_date_HowToGetMotorized.talliesonly.canCompute(fileName, data,this)){
			howToCompute = hod_motorized_date_HowToGetMotorized.talliesonly;
			return true;
		}
		if(hod_motorized_date_HowToGetMotorized.vehiclesonly.canCompute(fileName, data,this)){
			howToCompute = hod_motorized_date_HowToGetMotorized.vehiclesonly;
			return true;
		}
		return false;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		howToCompute.exec(fileName, data);
		
		AxisTimeData X = TimeStampedAxisInformation.createDailyAxis(data);
		NumericReportHelper.AbstractSeriesData series = new NumericReportHelper.SeriesData_Hourly();
		NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(),X,getYAxis(),series);
		for(VehicleTallyRec tally : data.tallies()){
			// The hour series comes from the tally, and the x-slot comes from its start time
			// trimmed to the day.
			int hour = series.getSeriesID(tally, 0);
			GregorianCalendar day = RawFmtUtils.trimDay(tally.getTimeActualStart());
			Integer xIntervalID = X.getIndexOfTime(day.getTimeInMillis());
			// Tallies whose day falls outside the daily axis are skipped, as are tallies with no
			// value for the tallied field.
			if(xIntervalID!=null){
				Number v = getTalliedProperty().get(tally, data.header.F.FU);
				if(v!=null){
					result.addValue(hour,xIntervalID,v.doubleValue());
				}
			}
		}
		result.setOrientation(false);
		return result;
	}
}
