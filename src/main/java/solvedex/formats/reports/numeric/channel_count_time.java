/*
 * Counts vehicles per channel over an hourly time axis, using the "vvcount" value that each tally
 * carries. doInit rebuilds hourly tallies from the vehicle records when vehicles exist and the
 * data has either no tallies or hourly ones, and the rebuild adds the vvcount property. doCreate
 * maps each tally's start time to an axis interval and its channel to a series, then adds the
 * count. Subclasses change the time resolution by overriding createAxisTimeData and getTime
 * together, as channel_count_date does.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;

import java.util.function.Predicate;

public class channel_count_time implements NumericReportFragment {


	@Override
	public String getKey() {
		return NumericReportHelper.getKey(this);
	}

	@Override
	public NumericDataStatistics[] getAvailableFieldStats() {
		return null;
	}

	@Override
	public NumericDataStatistics[] getAvailableSeriesStats() {
		return null;
	}

	@Override
	public FragmentComputationOptions createComputationOptions() {
		return new FragmentComputationOptions(this.getKey());
	}

	/**
	 * Passed to the rebuild operator in doInit, so it must be set before doInit to take effect;
	 * null leaves filtering to the operator.
	 */
	public Predicate<VehicleRec> filter;

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,FragmentComputationOptions computationOptions) {
		final boolean hastallies = data.numberOfTallies() > 0;
		final boolean hasVehicles = data.numberOfObservations() > 0;
		final boolean isHourTallies = data.header.T.TD== TallyDurationEnum.hr;
		// Data with no vehicles, or with tallies of any duration other than an hour, is rejected
		// without a rebuild.
		if (hasVehicles && (!hastallies || isHourTallies)) {
			try {
				createVVCountRebuildOperator(this.filter).operate(data, TallyDurationEnum.hr,false);
			} catch (Exception e) {
				// a failed rebuild still reports from the existing tallies
			}
			// Accepted even if the rebuild threw; tallies left without a vvcount value simply add
			// nothing in doCreate.
			return true;
		} else {
			return false;
		}
	}
	protected static RebuildHourlyTalliesFromVehicles createVVCountRebuildOperator( Predicate<VehicleRec> filter) {
		// Starts from the hourly operator of channel_motorized_time and adds the VVCount property,
		// which is the source of the "vvcount" value doCreate reads.
		RebuildHourlyTalliesFromVehicles result= channel_motorized_time.createRebuildHourlyOperator();
		result.options.filter=filter;
		result.propsToAdd.add(RebuildHourlyTalliesFromVehicles.PropToAdd.VVCount);
		return result;
	}

	protected AxisTimeData createAxisTimeData(RawTrafficData data) {
		return TimeStampedAxisInformation.createHourlyAxis(data);

	}
	protected long getTime(VehicleTallyRec vt) {
		return vt.getTimeActualStart();
		
	}
	
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		AxisTimeData XAxis = createAxisTimeData(data);
		final NumericReportHelper.SeriesComputerFromChannel s = new NumericReportHelper.SeriesComputerByChannel();
		s.init(data.header);
		final NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, s);
		for (VehicleTallyRec vt : data.tallies()) {
			// A null index means the tally's time falls outside the axis, so that tally is
			// skipped.
			Integer xIntervalID = XAxis.getIndexOfTime(this.getTime(vt));
			if (xIntervalID != null) {
				Integer seriesID = s.getSeriesID(vt.channelID);
				if (seriesID != null) {
					Number value = vt.userdefined.get("vvcount");
					if (value != null) {
						result.addValue(seriesID, xIntervalID, value.doubleValue());
					}
				}
			}
		}
		return result;
	}

}
