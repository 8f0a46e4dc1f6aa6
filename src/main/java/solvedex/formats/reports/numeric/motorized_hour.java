/*
 * Counts motorized traffic per clock hour and places the counts on an hourly time axis. doInit
 * picks one of two counting strategies and stores it in a field; doCreate then runs that strategy,
 * which fills a map keyed by hour-start millis. Each map entry is placed at its hour's index on
 * the axis. Tally data is preferred; individual vehicle observations are used only when tallies
 * can't serve.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class motorized_hour implements NumericReportFragment {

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
		// No computation options are offered for this fragment.
		return null;
	}

	/**
	 * Null until doInit succeeds; doCreate calls exec on it, so doInit must have returned true
	 * first.
	 */
	private MethodOfComputingHourly method;
	
	@Override
	public boolean doInit(RawTrafficDataFilename fileName,
			RawTrafficData data,
			FragmentComputationOptions computationOptions) {
		method = null;
		// Order sets the preference: hourly tallies win whenever both strategies are possible.
		if (MethodOfComputingHourly.byhourlytally.isPossible(data)) {
			method = MethodOfComputingHourly.byhourlytally;
		}
		else if (MethodOfComputingHourly.byobservation.isPossible(data)) {
			method = MethodOfComputingHourly.byobservation;
		}
		return (method != null);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName,
			RawTrafficData data) throws Exception {
		
		// Keys are the millis of each hour's start; only slot 0 of each array holds the count.
		Map<Long, long[]> hourlyCounts = method.exec(data);
		AxisTimeData x = TimeStampedAxisInformation.createHourlyAxis(data);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), x, TrafficMonitoringTallyFieldNamespace.motorized);

		//assign data
		for (Map.Entry<Long, long[]> e:hourlyCounts.entrySet()) {
			// Hours outside the hourly axis have no place on it and are skipped.
			Integer xIntervalID = x.getIndexOfTime(e.getKey());
			if (xIntervalID != null) result.setValue(0, xIntervalID, e.getValue()[0]);
		}
		
		return result;
	}

	/**
	 * Each constant checks whether its source data is usable and, if so, fills a shared
	 * hour-to-count map through add.
	 */
	enum MethodOfComputingHourly {
		byhourlytally {

			@Override
			public boolean isPossible(RawTrafficData data) {
				//header has the motorized field and hourly or finer tallies
				boolean headerHasFields = (data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized) && (data.header.T.TD == TallyDurationEnum.hr || data.header.T.TD.isSubHour()));
				if (!headerHasFields)
					return false;
				// Having the right header fields isn't enough; at least one tally record must be
				// present.
				return (data.numberOfTallies()>0);
			}

			@Override
			public void doExec(RawTrafficData data, Map<Long, long[]> result) {
				for (VehicleTallyRec tly : data.tallies()) {
					// Sub-hour tallies fold into their hour: four 15-minute tallies starting at
					// 8:00, 8:15, 8:30 and 8:45 all add into the 8:00 key.
					GregorianCalendar timeOnHour = RawFmtUtils.trimHour(tly.getTimeActualStart());
					add(result, timeOnHour.getTimeInMillis(), tly.trafficmonitoring.totalMotorized);
				}
			}
			
		},
		byobservation {

			@Override
			public boolean isPossible(RawTrafficData data) {
				//also an option if WKC contains special classification that is 'motorized'
				boolean headerHasFields = (data.header.VV.isRecording() && (data.header.T.TC.getWKTypeClass(WKTypeClass.motorized) != null));
				if (!headerHasFields)
					return false;
				return (data.numberOfObservations()>0);
			}

			@Override
			public void doExec(RawTrafficData data, Map<Long, long[]> result) {
				// Not null here, because isPossible has already checked that the classification
				// has a motorized class.
				SpecialClassificationCounter scc = data.header.T.TC.getWKTypeClass(WKTypeClass.motorized);
				for (VehicleRec veh : data.observations()) {
					if (scc.isCounted(veh.getTCValue())) {
						GregorianCalendar timeOnHour = RawFmtUtils.trimHour(veh.getTime());
						add(result, timeOnHour.getTimeInMillis(), 1);
					}
				}				
			}};
		

		/**
		 * The count array is created on first use and then updated in place, so later additions
		 * for the same hour need no further put.
		 */
		protected void add(Map<Long, long[]> result, long timeOnHour, long numberToAdd) {
			long[] counts = result.get(timeOnHour);
			if (counts == null) {
				counts = new long[1];
				result.put(timeOnHour, counts);
			}
			counts[0] += numberToAdd;
		}
		
		public abstract boolean isPossible(RawTrafficData data);
		public abstract void doExec(RawTrafficData data, Map<Long, long[]> result);

		/**
		 * Each call starts from a new map, so counts from earlier runs don't carry over.
		 */
		public final Map<Long, long[]> exec(RawTrafficData data) {
			Map<Long, long[]> result = new HashMap<Long, long[]>();
			doExec(data, result);
			return result;
		}

	}
}
