/*
 * Builds a day-of-week report of motorized counts by handing the work to a channel_motorized_dow
 * delegate and turning its result into a single series. doInit accepts data only when the delegate
 * accepts it and the tallies are hourly or finer. doCreate asks the delegate to compute
 * per-station results and then maps each of the seven days onto a day-of-week axis.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

public class motorized_dow implements NumericReportFragment {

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
		return new FragmentComputationOptions(getKey());
	}
	
	/**
	 * One delegate per fragment; it receives both the doInit and the compute calls, so any state
	 * it keeps from init is reused in doCreate.
	 */
	private final channel_motorized_dow delegate = new channel_motorized_dow();
	
	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData data,
			FragmentComputationOptions computationOptions) {
		// The delegate's own checks come first; if it rejects the data, the tally-duration check
		// is never reached.
		boolean result = delegate.doInit(fileName, data, computationOptions);
		if (!result)
			return false;
		//tallies must be hourly or finer
		return (data.header.T.TD == TallyDurationEnum.hr || data.header.T.TD.isSubHour());
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		
		channel_motorized_dow.channel_motorized_dow_result r = delegate.compute(fileName.getStationID(), data);
		return toCombinedChannelReport(r);
	}
	
	/**
	 * Walks day indexes 0 to 6 and writes each day's average daily total into series 0 at the
	 * matching axis slot.
	 */
	public NumericReportData toCombinedChannelReport(channel_motorized_dow.channel_motorized_dow_result r) {
		AxisNumericData X = AxisFactory.createDOWAxis();
		NumericReportData nrd = new NumericReportData(getKey(), r.stationID, X, WKAxisFieldEnum.count.name(), WKAxisFieldEnum.motorized.getLanguageValue());
		for (int dow=0; dow < 7; dow++) {
			Number dayAvgTotal = r.getAvgDayTotal(dow);
			// A day with no average (null) gets no value at all rather than zero, so a gap in the
			// data stays a gap on the chart.
			if (dayAvgTotal != null)
				nrd.addValue(0, dow, dayAvgTotal.doubleValue());
		}
		return nrd;
	}

}
