/*
 * Produces each channel's average speed for every time interval on a time axis built from the
 * data. doInit prefers tallies that already carry average speed and otherwise falls back to
 * vehicle speeds. It records that choice in HOW. For the vehicle path, doCreate first rebuilds
 * 15-minute or hourly tallies from the vehicles into the data, so both paths then read tallies.
 * Each tally's speed is converted with the header's speed unit and added at its interval and
 * series. doCreate needs a prior successful doInit, because it calls HOW.init.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.Rebuild15mTalliesFromVehicles;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;

/** Average speed for each interval. 
 * Rebuilds Tallies from Vehicles when only vehicle speeds are available.
 * // FIXME: make classifier for speed by class???
 */
public class channel_avgspeed_time implements NumericReportFragment {

	public final channel_avgspeed_time_Options options = new channel_avgspeed_time_Options();

	public class channel_avgspeed_time_Options extends NumericReportFragment_Options {

		/**
		 * True selects the 15-minute rebuild and false selects the hourly rebuild; only the V path
		 * reads it.
		 */
		public boolean use15mOrHourAutoTallies = false;

		@Override protected void assignToComputationOptions(FragmentComputationOptions result) {

		}

		@Override
		protected void setFromComputationOptions(FragmentComputationOptions computationOptions) {

		}

	}

	@Override public String getKey() {
		return NumericReportHelper.getKey(this);
	}

	@Override public NumericDataStatistics[] getAvailableFieldStats() {
		return null;
	}

	@Override public NumericDataStatistics[] getAvailableSeriesStats() {
		return null;
	}

	enum HowToComputeSpeed {
		/**
		 * Tallies already carry average speed, so this path keeps the default no-op init.
		 */
		T,
		V {
			// Writes rebuilt tallies into data itself, which the tally loop in doCreate then
			// reads.
			@Override void init(channel_avgspeed_time_Options options, RawTrafficData data) throws Exception {
				if (options.use15mOrHourAutoTallies) {
					Rebuild15mTalliesFromVehicles op = channel_motorized_time.createRebuild15mOperator();
					op.operate(data);
				}
				else {
					RebuildHourlyTalliesFromVehicles op = channel_motorized_time.createRebuildHourlyOperator();
					op.operate(data);
				}
			}
		};

		/**
		 * Does nothing by default; only V overrides it.
		 */
		void init(channel_avgspeed_time_Options options, RawTrafficData data) throws Exception {}
	}

	@Override public FragmentComputationOptions createComputationOptions() {
		return new FragmentComputationOptions(getKey());
	}

	/**
	 * Set only by doInit; it is null before doInit has succeeded.
	 */
	private HowToComputeSpeed HOW;

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// When tallies have average speed and vehicles have speed, the tally path wins.
		if (data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.speeda)) {
			HOW = HowToComputeSpeed.T;
			return true;
		}
		else if (data.header.VV.contains(VehicleFieldsEnum.speed)) {
			HOW = HowToComputeSpeed.V;
			return true;
		}
		return false;
	}

	// FIXME: restricted interval????
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		// Runs before the axis is built and the tallies are read, so tallies rebuilt from vehicles
		// are already in data.
		HOW.init(options, data);

		AxisTimeData XAxis = TimeStampedAxisInformation.createAxisData(data, false);
		NumericReportHelper.SeriesComputerFromChannel seriesComputer = new NumericReportHelper.SeriesComputerByChannel();
		seriesComputer.init(data.header);

		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.speed, seriesComputer);

		for (VehicleTallyRec vt : data.tallies()) {
			Integer xIntervalID = XAxis.getIndexOfTime(vt.getTimeActualStart());
			// Tallies whose start time falls outside the axis, or whose channel has no series, are
			// skipped.
			if (xIntervalID != null) {
				Integer seriesID = seriesComputer.getSeriesID(vt.channelID);
				if (seriesID != null) {
					Number value = getValue(vt, data.header);
					if (value != null) {
						// The tally's km/h figure goes through the header speed unit's toNative
						// before it is added.
						result.addValue(seriesID, xIntervalID, data.header.F.FU.getSpeed().toNative(value.doubleValue()));
					}
				}
			}
		}

		return result;
	}

	// FIXME: handle # bins for speed.
	private Number getValue(VehicleTallyRec vt, RawTrafficDataHeader header) {
		// The stored average is used only when it is positive; 0 or less falls back to computing
		// it from the tally's speed data, so averageKph 0 triggers computeAverageKph().
		if (vt.trafficmonitoring.speed.averageKph > 0) return vt.trafficmonitoring.speed.averageKph;
		return vt.trafficmonitoring.speed.computeAverageKph();
	}

}
