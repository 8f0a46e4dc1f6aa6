/*
 * Totals motorized volume in two directions, north/east and south/west. `doInit` picks the first
 * usable method and stores it in `m`: the aadt tally field first, then the motorized tally field,
 * then counted vehicle observations. `doCreate` builds a two-direction x-axis and has `m`
 * accumulate into a two-element array. That array becomes the two values of series 0. Channels
 * whose direction is neither of the two contribute nothing.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

/**
 * Motorized volume for the N/E and S/W directions.
 * 
 * <br/>
 * <table>
 * <tr><td>X-axis:</td><td>North-East or South-West</td></tr>
 * <tr><td>Y-axis:</td><td>Total motorized volume</td></tr>
 * </table>
 */
public class motorized_dirto implements NumericReportFragment {

	@Override
	public String getKey() {
		return NumericReportHelper.getKey(this);
	}

	@Override
	public NumericDataStatistics[] getAvailableFieldStats() {
		// Returning null offers no field statistics; series statistics are treated the same way.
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
	 * Each method pairs a header test with `get`. `get` adds into `result[0]` for north/east and
	 * `result[1]` for south/west, so the array must start at zero.
	 */
	public static enum MethodOfComputingMotorizedDirTo {
		aadt {
			@Override
			public void get(RawTrafficData data,double[] result) {
				for(VehicleTallyRec vtr : data.tallies()){
					// Every tally's aadt is added to its channel's direction, so several tallies
					// on one channel add together.
					addTo(data.header, vtr.channelID, vtr.trafficmonitoring.aadt, result);
				}
			}
			@Override
			public boolean canUse(RawTrafficDataHeader header) {
				return header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.aadt);
			}
		},
		motorizedtallies {
			@Override
			public void get(RawTrafficData data,double[] result) {
				
				for(VehicleTallyRec vtr : data.tallies()){
					addTo(data.header, vtr.channelID, vtr.trafficmonitoring.totalMotorized, result);
				}
			}
			@Override
			public boolean canUse(RawTrafficDataHeader header) {
				return header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized);
			}
		},
		motorizedvehicles {
			@Override
			public void get(RawTrafficData data,double[] result) {
				// Non-null whenever this method was chosen, because `canUse` requires the
				// motorized type class.
				SpecialClassificationCounter scc = data.header.T.TC.getWKTypeClass(WKTypeClass.motorized);
				for(VehicleRec veh: data.observations()){
					// Each vehicle whose type-class value is counted as motorized adds 1 to its
					// channel's direction.
					if(scc.isCounted(veh.getTCValue())){
						addTo(data.header, veh.channelID, 1, result);
					}
				}
			}
			@Override
			public boolean canUse(RawTrafficDataHeader header) {
				return 		header.VV.isRecording() && 
				   header.T.TC.getWKTypeClass(WKTypeClass.motorized)!=null;
			}
		},
		;
		public abstract void get(RawTrafficData data, double[] result);
		public abstract boolean canUse(RawTrafficDataHeader header);
		/**
		 * A channel with direction N_E and a count of 10 adds 10 to `result[0]`; any other
		 * direction value is ignored.
		 */
		protected void addTo(RawTrafficDataHeader header,int channelID,double count,double[] result){
			RawTrafficDataStation.BiDirValue dir = header.S.getBiDirValue(channelID);
			if(dir==RawTrafficDataStation.BiDirValue.N_E){
				result[0] += count;
			}else if(dir==RawTrafficDataStation.BiDirValue.S_W){
				result[1] += count;
			}
		}
	}
	/**
	 * Chosen by `doInit`; `doCreate` uses it without a null check.
	 */
	private MethodOfComputingMotorizedDirTo m = null;
	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,FragmentComputationOptions computationOptions) {
		// aadt wins whenever it is present, even when motorized tallies also exist.
		if(MethodOfComputingMotorizedDirTo.aadt.canUse(data.header)){
			m = MethodOfComputingMotorizedDirTo.aadt;
			return true;
		}
		if(MethodOfComputingMotorizedDirTo.motorizedtallies.canUse(data.header)){
			m = MethodOfComputingMotorizedDirTo.motorizedtallies;
			return true;
		}
		if(MethodOfComputingMotorizedDirTo.motorizedvehicles.canUse(data.header)){
			m = MethodOfComputingMotorizedDirTo.motorizedvehicles;
			return true;
		}
		return false;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		//(1) Create X axis
		AxisNumericData X = AxisFactory.createXAxisFor2Directions(data.header);
		//(2) Create Data Holder
		NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(),X,TrafficMonitoringTallyFieldNamespace.motorized);
		//(3) Compute Motorized in Two Dirs
		double[] NE_SW = new double[2];
		// A new zero-filled array, which `get` accumulates into.
		m.get(data,NE_SW);
		
		//(4) Store Motorized in Two Dirs
		result.setValue(0, 0,  NE_SW[0]);
		// Both totals are written, even when a total is 0.
		result.setValue(0, 1,  NE_SW[1]);
		return result;
	}

}
