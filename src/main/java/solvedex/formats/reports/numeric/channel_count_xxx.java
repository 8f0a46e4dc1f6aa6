/*
 * Shared base for per-channel histograms of one vehicle field. Subclasses supply the field, the
 * axis type, a readiness check and a scale factor. doCreate walks the observations and keeps those
 * passing the options filter. It maps each kept vehicle to a channel series and to bin floor(value
 * / scale factor), counting it only when that bin lies inside the axis. doInit loads the options
 * from computation options only when canReport succeeds, so stored settings apply to doCreate only
 * after a successful doInit.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.NumAxlesPredicate;
import solvedex.traffic.formats.operators.TCVehicleRecPredicate;

import java.util.function.Predicate;

/** 
 * Base for per-channel histograms of a single vehicle field. 
 */

public abstract class channel_count_xxx implements NumericReportFragment{

	public final channel_count_xxx_Options options = new channel_count_xxx_Options();
	
	protected channel_count_xxx(double XIntervalScaleFactor){
		options.XIntervalScaleFactor = XIntervalScaleFactor;
	}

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
	    return options.createComputationOptions(this.getKey());
	}
	
	/**
	 * can this traffic data be used for this report
	 */
	protected abstract boolean canReport(RawTrafficData data);	

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		boolean result = canReport(data);
		if (result) {
		    // Options are only overwritten for qualifying data; otherwise the earlier values stay
		    // in place.
		    options.setFromComputationOptions(computationOptions);
		}
		return result;
	}

	public WKAxisFieldEnum getYAxis(){
		return WKAxisFieldEnum.count;
	}
	
	protected abstract VehicleFieldsEnum getField();
	
	protected abstract WKAxisFieldEnum getAxisType();

	private int getXInterval(VehicleRec veh){
		// e.g. a value of 37.9 with scale factor 1.0 gives bin 37, while with 0.1 it gives 379,
		// which is past the default 60 bins and is dropped in doCreate.
		return (int) Math.floor(getField().getNumber(veh).doubleValue() / options.XIntervalScaleFactor);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
	    NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);	    
		// The axis starts at 0.0 and has NUMBER_OF_BINS bins of BIN_WIDTH, so getXInterval's
		// result indexes it directly.
		AxisNumericData XAxis = new AxisNumericData(getField().getDescription(), 0.0, options.NUMBER_OF_BINS, options.BIN_WIDTH, getAxisType().scale);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getYAxis(), seriesData);
		for (VehicleRec veh : data.observations())
			if (options.getVehicleRecFilter().test(veh)) {
				int seriesID = seriesData.getSeriesID(veh);
				int xIntervalID = getXInterval(veh);
				// Vehicles whose bin reaches numberOfIntervals or more are left out, as are
				// vehicles on channels that have no series.
				if (seriesID > -1 && xIntervalID < result.X.numberOfIntervals())
				    result.incValue(seriesID, xIntervalID);
			}
		return result;		
	}
	
	/**
	 * Passes a vehicle that matches the class predicate or the axle-count predicate, and tries
	 * them in that order.
	 */
	public static class VehicleClassOrNAxles implements Predicate<VehicleRec> {
		public final TCVehicleRecPredicate MAGIC_CLASS = new TCVehicleRecPredicate();
		public final NumAxlesPredicate numAxles = new NumAxlesPredicate();
		public Predicate<VehicleRec> otherFilter;

		@Override
		public boolean test(VehicleRec veh) {
			if (MAGIC_CLASS.test(veh)) return true;
			if (numAxles.test(veh)) return true;
			// otherFilter is consulted only when neither predicate is set, and a null otherFilter
			// passes everything; once either predicate is set, a vehicle failing both is rejected.
			if (!MAGIC_CLASS.isSet() && !numAxles.isSet()) return (otherFilter != null) ? otherFilter.test(veh) : true; 
			return false;
		}
	}

	public static class channel_count_xxx_Options extends NumericReportFragment_Options {
		public final VehicleClassOrNAxles filter = new VehicleClassOrNAxles();
		@Override
		public Predicate<VehicleRec> getVehicleRecFilter() { return filter; };
		protected double XIntervalScaleFactor;

		/**
		 * Defaults to 60 bins of width 1; computation options can replace NUMBER_OF_BINS but not
		 * BIN_WIDTH.
		 */
		public int NUMBER_OF_BINS = 60;
		public int BIN_WIDTH = 1;

		@Override
		protected void assignToComputationOptions(FragmentComputationOptions result) {
			// The keys come from channel_count_agroupmass's options class, so both fragments store
			// the class and bin count under the same names.
			result.setFragmentProperty(channel_count_agroupmass.channel_count_axlemass_Options.USECLASS, filter.MAGIC_CLASS.TCValue);
			result.setFragmentProperty(channel_count_agroupmass.channel_count_axlemass_Options.BINS, NUMBER_OF_BINS);
		}
		
		@Override
		protected void setFromComputationOptions(FragmentComputationOptions computationOptions) {
			// Reads back the two keys that assignToComputationOptions writes, passing the current
			// value to asInt.
			filter.MAGIC_CLASS.TCValue = computationOptions.getFragmentProperty(channel_count_agroupmass.channel_count_axlemass_Options.USECLASS)
					.asInt(filter.MAGIC_CLASS.TCValue);
			NUMBER_OF_BINS = computationOptions.getFragmentProperty(channel_count_agroupmass.channel_count_axlemass_Options.BINS)
					.asInt(NUMBER_OF_BINS);
		}

	}
}
