/*
 * Counts vehicles per channel by speed bin. doInit keeps the computation options and accepts data
 * that has either tallied speeds or vehicle speeds. doCreate first makes sure speed tallies exist,
 * using the stored options and the header's speed unit, and then adds every tally's per-bin counts
 * into the series of its channel. createFromVV is a standalone alternative that bins vehicle
 * records directly, using a chosen bin scheme and an optional filter, without going through doInit
 * or the tallies.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.function.Predicate;

public class channel_count_speed implements NumericReportFragment {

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
		FragmentComputationOptions result = new FragmentComputationOptions(this.getKey());
		// Adds the speed binning settings to the options, and doInit later keeps them for building
		// the tallies.
		SpeedBinningHelper.applyFragmentOptions(result);
		return result;
	}

	/**
	 * Set only by doInit, so doCreate must be called after doInit on the same instance.
	 */
	private FragmentComputationOptions opts;//saved from doInit for tallies

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,FragmentComputationOptions computationOptions) {
		this.opts = computationOptions;
		return SpeedBinningHelper.hasTalliedSpeed(data) || SpeedBinningHelper.hasVVSpeed(data);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		EnumSpeedUnit speedUnit = data.header.F.FU.getSpeed();
		// This must run before the tallies loop, because data that carries only vehicle speeds has
		// no speed tallies until this builds them.
		SpeedBinningHelper.ensureTalliesAreCreated(data, this.opts, speedUnit);
		NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
		AxisNumericData XAxis = AxisFactory.createSpeedAxis(data.header);
		NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis,  WKAxisFieldEnum.count, seriesData);
		for (VehicleTallyRec tally : data.tallies()) {
			// The bin loop is inclusive of the maximum bin, so each tally's countsSpeed needs at
			// least getMaximumBin()+1 entries.
			for (int sp = 0; sp <= data.header.T.TS.getMaximumBin(); sp++) {
				int seriesID = seriesData.getSeriesID(tally, sp);
				if (seriesID > -1) {
					result.addValue(seriesID, sp, tally.countsSpeed[sp]);
				}
			}
		}
		return result;
	}

	/**
	 * A fresh header exists only to carry the chosen bin scheme into the speed axis, while series
	 * still come from the data's real header. A null filter counts every vehicle.
	 */
	public static NumericReportData createFromVV(RawTrafficDataFilename fileName, RawTrafficData data,Predicate<VehicleRec> filter,WKClassificationSystemName bins) {
		channel_count_speed r = new channel_count_speed();
		NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
		RawTrafficDataHeader h=new RawTrafficDataHeader();
		bins.set(h.T);
		AxisNumericData XAxis = AxisFactory.createSpeedAxis(h );
		NumericReportData result = new NumericReportData(r.getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);
		for (VehicleRec v : data.observations()) {
			boolean isOK=true;
			if(filter!=null) {
				isOK = filter.test(v);
			}
			if(isOK) {
				int seriesID = seriesData.getSeriesID(v);
				// Speed is looked up in km/h, whatever the speed unit of the data header.
				AxisInterval X = XAxis.getAtValue(v.getSpeedKph());
				if (seriesID > -1) {
					result.incValue(seriesID, X.intervalID);
				}
			}
		}
		return result;
	}

}
