/*
 * Builds a per-channel histogram of vehicle length, or of wheelbase when that field is chosen, in
 * millimetre bins. doInit loads the stored options and then checks that the chosen distance field
 * is available. doCreate converts each vehicle's distance from metres to millimetres, finds its
 * interval on the axis, and counts it in the vehicle's channel series. The nested options class
 * holds bin width, bin count, an axle-count predicate and the distance field, and only the axle
 * count and bin count are stored as properties.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.NumAxlesPredicate;

public class channel_count_length implements NumericReportFragment {

	public final LengthReportOptions options;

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

	public channel_count_length() {
		super();
		this.options = new LengthReportOptions();
		// These defaults override the options class defaults: 150 bins of 200 mm give an axis of
		// 30,000 mm, or 30 m.
		options.checkedAxleCount.set(2);
		options.INTERVAL_WIDTH = 200;// in mm
		options.NUMBER_OF_BINS = 150;// 30 meters

	}

	@Override
	public FragmentComputationOptions createComputationOptions() {
		return options.createComputationOptions(this.getKey());
	}

	/**
	 * The axle count can come either from the vehicle naxles field or from recorded axle data.
	 */
	protected static boolean canUse(RawTrafficDataHeader header, VehicleFieldsEnum checkedDistance) {
		boolean hasNaxles = header.VV.contains(VehicleFieldsEnum.naxles) || header.VA.isRecording();
		boolean hasDistance = canUseDistance(header, checkedDistance);
		return hasNaxles && hasDistance;
	}

	/**
	 * Wheelbase can come from the vehicle field or be derived from axle spacing, while length
	 * needs the vehicle field; any other field is reported as unusable.
	 */
	protected static boolean canUseDistance(RawTrafficDataHeader header, VehicleFieldsEnum checkedDistance) {
		if (checkedDistance == VehicleFieldsEnum.wbase) {
			return header.VV.contains(VehicleFieldsEnum.wbase) || header.VA.contains(AxleFieldsEnum.aspace);
		} else if (checkedDistance == VehicleFieldsEnum.length) {
			return header.VV.contains(VehicleFieldsEnum.length);
		} else {
			return false;
		}
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,FragmentComputationOptions computationOptions) {
		// Options are loaded whether or not the check passes, and the check looks only at the
		// distance field, not at the axle count.
		options.setFromComputationOptions(computationOptions);
		return canUseDistance(data.header, this.options.checkedDistanceValue);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
		// in mm
		AxisNumericData XAxis = new AxisNumericData(options.checkedDistanceValue.getDescription(), 0, this.options.NUMBER_OF_BINS,
				this.options.INTERVAL_WIDTH, DimensionScale.Ratio);
		NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);
		for (VehicleRec veh : data.observations()) {
			boolean useClass = true;
			if (useClass) {
				int seriesID = seriesData.getSeriesID(veh);
				    Number distM = options.checkedDistanceValue.getNumber(veh);
					// Vehicles without a channel series, or with a missing, zero or negative
					// distance, are skipped.
					if(seriesID>-1 && distM!=null && distM.doubleValue()>0) {
						// The cast truncates toward zero: 12.3456 m becomes 12345 mm.
						int distMM = (int) (distM.doubleValue() * 1000D);// in milimeters
						AxisInterval x = XAxis.getAtValue(distMM);
						// Distances past the last bin are dropped rather than gathered into an
						// overflow bin.
						if( x.intervalID<options.NUMBER_OF_BINS) {
							result.incValue(seriesID, x.intervalID);
						}
					}
			}
		}
		return result;
	}

	public static class LengthReportOptions extends NumericReportFragment_Options {

		public int INTERVAL_WIDTH = 100;// in mm
		/**
		 * The axis span in millimetres: with the class defaults it is 60 × 100 = 6,000, and with
		 * the constructor's values it is 150 × 200 = 30,000.
		 */
		public int MAX_DIST() {
			return NUMBER_OF_BINS * this.INTERVAL_WIDTH;
		}
		public int NUMBER_OF_BINS = 60;/// 100*60=6,000 millimeters or 6 meters
		public NumAxlesPredicate checkedAxleCount = new NumAxlesPredicate(2);
		public VehicleFieldsEnum checkedDistanceValue = VehicleFieldsEnum.length;

		@Override
		protected void assignToComputationOptions(FragmentComputationOptions result) {
			// INTERVAL_WIDTH and checkedDistanceValue are not written here, so they keep their
			// in-code values across save and load.
			result.setFragmentProperty("naxles",this.checkedAxleCount.naxles);
			result.setFragmentProperty(channel_count_agroupmass.channel_count_axlemass_Options.BINS, this.NUMBER_OF_BINS);
		}

		@Override
		protected void setFromComputationOptions(FragmentComputationOptions computationOptions) {
			this.checkedAxleCount.set(computationOptions.getFragmentProperty("naxles").asInt(this.checkedAxleCount.naxles));
			this.NUMBER_OF_BINS = computationOptions.getFragmentProperty(channel_count_agroupmass.channel_count_axlemass_Options.BINS).asInt(this.NUMBER_OF_BINS);

		}
	}

}
