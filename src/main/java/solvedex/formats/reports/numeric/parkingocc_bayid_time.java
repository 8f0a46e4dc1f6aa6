/*
 * Declares a parking-occupancy report fragment with an options object holding a bay count. doInit
 * returns false for every input and doCreate returns null, so no report is produced.
 * getMinMaxBayID loops over observations and returns a two-element array of zeros.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

public class parkingocc_bayid_time implements NumericReportFragment {

	/**
	 * Created with the fragment; createComputationOptions builds its result from this object.
	 */
	public final ParkingOccOptions options = new ParkingOccOptions();
	
	public class ParkingOccOptions extends NumericReportFragment_Options {
		/**
		 * Defaults to 0; the two conversion hooks below have empty bodies, so this value is
		 * neither read from nor written to computation options.
		 */
		public int numberOfBays = 0;
		@Override
		protected void setFromComputationOptions(
				FragmentComputationOptions computationOptions) {}

		@Override
		protected void assignToComputationOptions(
				FragmentComputationOptions result) {}	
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
		return options.createComputationOptions(getKey());
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// Always false, so this fragment never reports itself as applicable.
		return false;
	}
	
	private int[] getMinMaxBayID(RawTrafficData data) {
		int[] result = new int[2];
		for (VehicleRec rec : data.observations()) {
			
		}
		
		return result;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		
		NumericReportData result = null;
		return result;
	}

}
