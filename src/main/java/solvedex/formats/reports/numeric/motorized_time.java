/*
 * Reports motorized counts over time, either from tally records or, when tallies lack the field,
 * from vehicle observations sorted by a car/truck classifier. doInit decides the source and stores
 * it in a field; doCreate branches on that field. Tallies are laid onto an axis sized to the data,
 * while observations are counted per clock hour on an hourly axis. Subclasses can swap the tallied
 * field and turn off the observation fallback.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

public class motorized_time extends CountTallyReport {

	@Override
	public TallyCountField getTalliedProperty() {
		return TrafficMonitoringTallyFieldNamespace.motorized;
	}
	
	//classifies vehicle observations as car or truck when tallies can't be used
	private final CarTruckSpecialClassifier carTruck = new CarTruckSpecialClassifier();
	
	enum MethodOfComputingMotorized {
		tallies,
		observations;
	}
	/**
	 * Null until doInit succeeds; doCreate returns null while it is unset.
	 */
	private MethodOfComputingMotorized method;
	
	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData data,
			FragmentComputationOptions computationOptions) {
		
		// Tallies are used only when the parent class accepts them and the tallied field is
		// present; otherwise observations are tried.
		if (canCreateFromTallies(data) && hasTallyProperty(data)) {
			method = MethodOfComputingMotorized.tallies;
			return true;
		}
		else {
			return doInitFromObservations(data);
		}
	}
	
	/**
	 * A subclass hook; overriding it to return false restricts the fragment to tally data.
	 */
	protected boolean doInitFromObservations(RawTrafficData data) {
		// The classifier must be set up from the header's classification before apply is called in
		// computeFromVehicles.
		if ((data.numberOfObservations()>0) && carTruck.init(data.header.T.TC)) {
			method = MethodOfComputingMotorized.observations;
			return true;
		}
		return false;
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		
		if (method == MethodOfComputingMotorized.tallies)
			return computeFromTallies(fileName, data);
		else if (method == MethodOfComputingMotorized.observations)
			return computeFromVehicles(fileName, data);
		else
			return null;
	}
	
	protected NumericReportData computeFromTallies(RawTrafficDataFilename fileName, RawTrafficData data) {
		// Passed to the axis builder as false.
		boolean startAtMidnight = false; 
		AxisTimeData XAxis = TimeStampedAxisInformation.createAxisData(data, startAtMidnight);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getTalliedProperty());
		result.Y.setTitle(getTalliedProperty().getDescription());
		
		for(VehicleTallyRec vt : data.tallies()) {
			Integer xIntervalID = XAxis.getIndexOfTime(vt.getTimeActualStart());
			if (xIntervalID == null)
				continue;

			// The value is read using the header field FU; tallies without a value add nothing.
			Number n = getTalliedProperty().get(vt, data.header.F.FU);
			if (n != null) {
				result.addValue(0, xIntervalID.intValue(), n.doubleValue());
			}
		}
		
		// The axis is marked integer only when the tallied field's type is an integer type.
		result.Y.isInteger = getTalliedProperty().getFieldType().isInteger();
		
		return result;
	}
	
	protected NumericReportData computeFromVehicles(RawTrafficDataFilename fileName, RawTrafficData data) {
		// An hourly axis is used whatever the observation timing, since each vehicle is counted in
		// its hour.
		AxisTimeData XAxis = TimeStampedAxisInformation.createHourlyAxis(data);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getTalliedProperty());
		result.Y.setTitle(getTalliedProperty().getDescription());
		
		//vehicle observations, each car or truck adds 1 to its hour
		for(VehicleRec r : data.observations()) {
			// The observation time is cut to the start of its hour so that it matches the axis
			// keys.
			long hourTime = RawFmtUtils.trimHour(r.getTime()).getTimeInMillis();
			Integer xIntervalID = XAxis.getIndexOfTime(hourTime);
			if (xIntervalID == null)
				continue;

			// Car and truck each add 1, so the value is the combined car-plus-truck count; any
			// other classifier result adds nothing.
			switch(carTruck.apply(r.getTCValue())) {
			case car:
				result.addValue(0, xIntervalID.intValue(), 1.0D);
				break;
			case truck:
				result.addValue(0, xIntervalID.intValue(), 1.0D);
				break;
			}
		}
		
		return result;
	}
}
