/*
 * Ranks days by their total motorized volume. `doInit` sets up a `dirto_motorized_date` delegate
 * that must contain all hours. `doCreate` has the delegate produce per-date data, sums the series
 * for each date, and ranks the dates through `RankedDatedValues`. It then writes each rank's
 * volume and timestamp into a three-series result. `computeByDate` is created in `doInit` and used
 * in `doCreate`, so that order is required.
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
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.Collection;

/**
 * Ranked by Day
 * <br/>
 * <table>
 * <tr><td>X-axis:</td><td>rank of day</td></tr>
 * <tr><td>Y-axis:</td><td>total motorized level</td></tr>
 * </table>
 */
public class motorized_dailyrank implements NumericReportFragment {
	/**
	 * Replaced by a new delegate on every `doInit`.
	 */
	private dirto_motorized_date computeByDate;
	@Override
	public String getKey() {
		return NumericReportHelper.getKey(this);
	}

	@Override
	public NumericDataStatistics[] getAvailableFieldStats() {
		// Returning null offers no field statistics; the series statistics below do the same.
		return null;
	}

	@Override
	public NumericDataStatistics[] getAvailableSeriesStats() {
		return null;
	}

	public final motorized_dailyrank_Options options = new motorized_dailyrank_Options();
	/**
	 * Carries no settings, so both conversions are empty.
	 */
	public class motorized_dailyrank_Options extends NumericReportFragment_Options{

		@Override
		protected void assignToComputationOptions(
				FragmentComputationOptions result) {
			
		}

		@Override
		protected void setFromComputationOptions(
				FragmentComputationOptions computationOptions) {
		}
	}
	@Override
	public FragmentComputationOptions createComputationOptions() {
		FragmentComputationOptions result = new FragmentComputationOptions(getKey()); 
		return result;
	}
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
			FragmentComputationOptions computationOptions) {
		computeByDate = new dirto_motorized_date();
		// Set before the delegate's `doInit` runs, so that its initialisation sees the flag.
		computeByDate.mustContainAllHours = true;
		return computeByDate.doInit(fileName, data, computationOptions);
	}
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		RawTrafficDataPlusFilename allData = new RawTrafficDataPlusFilename(data, fileName);
		// Calls `create` rather than `doCreate` on the delegate, passing the data and file name
		// wrapped together.
		NumericReportData byDate = computeByDate.create(allData);
		
		
		Collection<RankedDatedValues.RankedDatedValue> vals = computeRankedValues(byDate);
		
		// Ordinal rank axis running from 1 to `MAX_RANK_VALUE` in steps of 1.
		final XAxisData x = new AxisNumericData("Rank",1, MAX_RANK_VALUE, 1, DimensionScale.Ordinal);
		String[] seriesIDs = new String[]{"rank", SERIES_ID.TIME.ID, SERIES_ID.DOW.ID};
		String[] seriesTitles = new String[]{"Motorized", SERIES_ID.TIME.desc, SERIES_ID.DOW.desc};
		NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(),x,DimensionScale.Ordinal, seriesIDs, seriesTitles);
		result.getSeries(SERIES_ID.TIME.INDEX).usage.set(true, false);
		result.getSeries(SERIES_ID.DOW.INDEX).usage.set(false, false);
		for(RankedDatedValues.RankedDatedValue v : vals){
			// Only ranks below `MAX_RANK_VALUE` are stored; for example, with 365 ranked days,
			// ranks 100 and up are dropped.
			if(v.getRank() < MAX_RANK_VALUE){
				result.setValue(0, v.getRank(),v.value);
				result.setValue(SERIES_ID.TIME.INDEX, v.getRank(),v.time);
				result.setValue(SERIES_ID.DOW.INDEX, v.getRank(),v.time);
			}
		}
		return result;
	}
	/**
	 * For each x-slot of the per-date data, sums all series; a slot whose sum is null is skipped,
	 * and the others are pushed with their x value as a long. The ranked collection is whatever
	 * `RankedDatedValues.get` returns.
	 */
	protected static Collection<RankedDatedValues.RankedDatedValue> computeRankedValues(NumericReportData byDate){
		RankedDatedValues rankedValues = new RankedDatedValues();
		for(int xIntervalID=0;xIntervalID<byDate.X.numberOfIntervals();xIntervalID++){
			NumericReportData.NumericReportPoint point = byDate.getPoint(xIntervalID);
			Number sum = point.getSeriesValueSum();
			if(sum!=null){
				rankedValues.push(point.getXAsLong(), sum.doubleValue());
			}
		}
		final Collection<RankedDatedValues.RankedDatedValue> vals = rankedValues.get();
		return vals;
	}
	public static final int MAX_RANK_VALUE = 100;
	/**
	 * `INDEX` gives the series position after series 0 (`rank`), matching the order of the
	 * `seriesIDs` and `seriesTitles` arrays.
	 */
	public enum SERIES_ID {
		TIME("date","Date", 1),
		DOW("dow","Day", 2);
		public final int INDEX;
		public final String ID;
		public final String desc;
		SERIES_ID(String id,String description, final int index){
			this.ID = id;
			this.desc = description;
			this.INDEX = index;
		}
	}
	
}
