/*
 * Builds a three-column table per channel from hourly tallies. The columns are the tallied
 * motorized total, whole days in service derived from the number of tally records, and their
 * quotient as a daily average. doInit admits only hourly-tally files with at least one tally.
 * doCreate gives each header channel a series index and builds a nominal X axis labelled by the
 * nested format. It then fills values from getTalliedMotorizedVehsByChannel and
 * computeHoursPerChannel.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.CountValueFormatFactory;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;
import java.util.Map;

/** NumericReport that reports per channel the monthly total, the number of days
 * in service and the daily average, computed from hourly tallies.
 */
public class channel_monthly_stats implements NumericReportFragment {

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

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// this is a fragment only for hourly tallies
		return  (data.header.T.TD == TallyDurationEnum.hr) && (data.numberOfTallies() > 0);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		// Map each channel number to a series index.
		HashMap<Integer, Integer> channelToSeriesIndex = new HashMap<Integer, Integer> ();
		// Indices follow header channel order from 0, e.g. channels 5 and 7 become series 0 and 1.
		int reportIDX = 0;
		for (ChannelData cd : data.header.getAllChannels()){
			channelToSeriesIndex.put(cd.getChannelID(), reportIDX);
			reportIDX++;
		}
		
		// Starts at 1.0 with 3 unit-wide intervals, matching the 1, 2 and 3 cases of
		// MonthlyStatsCategoryLabels.format; setValue addresses the same columns as 0, 1 and 2.
		AxisNumericData x = new AxisNumericData("Channel", 1.0, 3, 1.0, DimensionScale.Nominal);
		x.setLabeling(new MonthlyStatsCategoryLabels());

	    NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);	    
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, DimensionScale.Ordinal, seriesData.getSeriesIDs(), seriesData.getSeriesTitles());
		for (int idx = 0;idx < seriesData.seriesIDs.length;idx++) {
		    result.getSeries(idx).usage.set(true, true);
		}
		
		Map<Integer, Integer> map = data.getTalliedMotorizedVehsByChannel();
		// Channels missing from this map are skipped in the loop below, so a channel without
		// tallies gets no values at all.
		Map<Integer, Integer> hoursPerChannel = computeHoursPerChannel(data);
		
		for (ChannelData cd : data.header.getAllChannels()){			
			// Integer division: 47 hours gives 1 day. Fewer than 24 hours gives 0, and the average
			// is then left unset.
			if (!hoursPerChannel.containsKey(cd.getChannelID()))
				continue;
			int numDays = hoursPerChannel.get(cd.getChannelID()) / 24;
			// channelToSeriesIndex was built from the same getAllChannels list, so this lookup
			// always finds the channel.
			int seriesIndex = channelToSeriesIndex.get(cd.getChannelID());
			// Both maps hold every channel that has tallies.
			result.setValue(seriesIndex, 0, map.get(cd.getChannelID()));
			result.setValue(seriesIndex, 1, numDays);
			if (numDays > 0)
				result.setValue(seriesIndex, 2, (double) map.get(cd.getChannelID()) / numDays);
		}
		return result;
	}

	/**
	 * Counts tally records per channel, one per record regardless of content; because doInit
	 * admits only hourly tallies, each record stands for one hour.
	 */
	private Map<Integer, Integer> computeHoursPerChannel(RawTrafficData data) {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>(); 
		int hoursObserved;
		for (VehicleTallyRec tally : data.tallies()) {
			// The first record of a channel seeds 0, so the unboxing increment below always starts
			// from a defined value.
			if (result.containsKey(tally.channelID) == false)
				result.put(tally.channelID, 0);
			hoursObserved = result.get(tally.channelID);
			hoursObserved++;
			result.put(tally.channelID, hoursObserved);
		}
		return result;
	}
	
	/**
	 * Supplies category captions instead of numbers: values other than 1, 2 or 3 append nothing,
	 * and formatData is stored and returned but never used in format.
	 */
	private static class MonthlyStatsCategoryLabels implements CountValueFormat {
		private String formatData;
		
		@Override
		public CountValueFormatFactory.CountValueFormatEnum getID() {
			return CountValueFormatFactory.CountValueFormatEnum.plugin;
		}
		
		@Override
		public void setFormatData(String value) {
			formatData = value;
		}
		
		@Override
		public String getFormatData() {
			return formatData;
		}
		
		@Override
		public void format(int index, Number value, StringBuilder result) {
			switch (value.intValue()) {
			case(1): {
				result.append("Monthly Total");
				break;
			}
			case(2): {
				result.append("Number of Days in Service");
				break;		
			}
			case(3): {
				result.append("Daily Monthly Average");
				break;
			}
			}
		}
		@Override
		public boolean isNumeric() {
			return false;
		}
	}
	
}
