/*
 * Histograms, per channel series, the vehicles with the checked axle count over a distance field.
 * The defaults set in the initializer are two axles, wheelbase, and 60 bins 100 wide. doInit loads
 * options from the computation options and checks that the header can supply the distance field.
 * doCreate builds a numeric x axis from 0 with NUMBER_OF_BINS intervals of INTERVAL_WIDTH and adds
 * 1 per matching vehicle to its bin. Subclasses change the axle count, field and bins in their own
 * initializers and override getYAxis.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

// FIXME: better in histogram????
// FIXME: there really ought to be a better way to create X axis and Y axis
public class channel_count2axle_wbase implements NumericReportFragment {

	/**
	 * Subclass initializers run after this class's initializer, so they overwrite these defaults.
	 */
	public final channel_count_length.LengthReportOptions options;

	{
		options = new channel_count_length.LengthReportOptions();
		options.checkedAxleCount.set(2);
		options.checkedDistanceValue = VehicleFieldsEnum.wbase;
		options.NUMBER_OF_BINS = 60;
		options.INTERVAL_WIDTH = 100;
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

	@Override public FragmentComputationOptions createComputationOptions() {
		return new FragmentComputationOptions(getKey());
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		options.setFromComputationOptions(computationOptions);
		boolean result = channel_count_length.canUse(data.header, options.checkedDistanceValue);
		return result;
	}

	public WKAxisFieldEnum getYAxis() {
		return WKAxisFieldEnum.count2axle;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {

		NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);

		XAxisData X = new AxisNumericData(options.checkedDistanceValue.getDescription(), 0.0, options.NUMBER_OF_BINS, options.INTERVAL_WIDTH, DimensionScale.Ratio);

		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), X, getYAxis(), seriesData);

		for (VehicleRec veh : data.observations()) {
			if (options.checkedAxleCount.test(veh)) {
				Number distM = options.checkedDistanceValue.getNumber(veh);
				if (distM != null) {
					int seriesID = seriesData.getSeriesID(veh);
					// Multiplied by 1000 and truncated toward zero, for example 3.4567 becomes
					// 3456; the axis intervals are in these units.
					int distMM = (int) (distM.doubleValue() * 1000.0);

					AxisInterval x = X.getAtValue(distMM);
					// Distances past the last bin are dropped, as are vehicles on channels with no
					// series (-1).
					if (seriesID > -1 && x.intervalID < options.NUMBER_OF_BINS) {
						result.addValue(seriesID, x.intervalID, 1.0);
					}
				}
			}
		}

		return result;
	}

}
