/*
 * Ranks the busiest motorized hours of the data. It computes hourly motorized counts through a
 * motorized_hour instance and passes them to motorized_dailyrank's ranking routine. It then writes
 * four series over an ordinal rank axis: the count, the date as a time, the date as a day of week,
 * and the hour. doInit must succeed before doCreate, since doInit creates and initialises the
 * hourly helper.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.Collection;

public class motorized_hourlyrank implements NumericReportFragment {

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
		FragmentComputationOptions result = new FragmentComputationOptions(getKey());
		return result;
	}
	
	/**
	 * Replaced on every doInit, so the hourly strategy always matches the latest data given.
	 */
	private motorized_hour computeByHour;
	
	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData data,
			FragmentComputationOptions computationOptions) {
		computeByHour = new motorized_hour();
		// This fragment is usable exactly when the hourly computation is.
		return computeByHour.doInit(fileName, data, computationOptions);
	}

	public static final String HOUR_SERIES_ID = "hour";
	
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		
		//get motorized counts by hour, put into ranked daily data sorted by value
		NumericReportData hourlyReport = computeByHour.doCreate(fileName, data);
		// The hourly report becomes the input to the shared ranking, so each ranked value stands
		// for one hour.
		Collection<RankedDatedValues.RankedDatedValue> vals = motorized_dailyrank.computeRankedValues(hourlyReport);

		// The rank axis runs from 1 to MAX_RANK_VALUE in steps of 1.
		XAxisData x = new AxisNumericData("Rank", 1.0d, motorized_dailyrank.MAX_RANK_VALUE, 1.0d, DimensionScale.Ordinal);
		// IDs and titles line up by position; the hour series sits at index 3, which the setValue
		// calls below also use.
		String[] seriesIDs = new String[]{"rank", motorized_dailyrank.SERIES_ID.TIME.ID, motorized_dailyrank.SERIES_ID.DOW.ID, HOUR_SERIES_ID};
		String[] seriesTitles = new String[]{"Motorized", motorized_dailyrank.SERIES_ID.TIME.desc, motorized_dailyrank.SERIES_ID.DOW.desc, "Hour"};
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, DimensionScale.Ordinal, seriesIDs, seriesTitles);
		result.getSeries(motorized_dailyrank.SERIES_ID.TIME.INDEX).usage.set(true, false);
		result.getSeries(motorized_dailyrank.SERIES_ID.DOW.INDEX).usage.set(false, false);
		result.getSeries(3).usage.set(true, false);

		for (RankedDatedValues.RankedDatedValue v:vals) {
			// Ranks of MAX_RANK_VALUE or more are dropped, so the report holds only ranks below
			// that limit.
			if (v.getRank() < motorized_dailyrank.MAX_RANK_VALUE) {
				result.setValue(0, v.getRank(), v.value);
				result.setValue(motorized_dailyrank.SERIES_ID.TIME.INDEX, v.getRank(), v.getDate());
				// The DOW series gets the same date as the TIME series; the two differ only in how
				// each series is set up.
				result.setValue(motorized_dailyrank.SERIES_ID.DOW.INDEX, v.getRank(), v.getDate());
				result.setValue(3, v.getRank(), v.getHour());
			}
		}

		return result;
	}

}
