/*
 * Reports, per channel series, the average ESAL for each vehicle class. doInit tries the
 * computation methods in enum declaration order and keeps the first whose canWork accepts the
 * data. doCreate then builds a result with a vehicle-class x axis and an esal y axis, and hands
 * filling to that method. VV averages a standard-axle value computed from each vehicle record.
 * annualstats copies per-class ESAL values from the first tally period. doCreate returns null
 * unless a method has been chosen, so doInit must run first.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TrafficMonitoringESALPerClass;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;
import solvedex.traffic.formats.operators.aus.StandardAxleComputer;

import java.util.List;
import java.util.function.Consumer;

public class channel_avgesal_vclass implements NumericReportFragment {

	@Override public String getKey() {
		return NumericReportHelper.getKey(this);
	}

	@Override public NumericDataStatistics[] getAvailableFieldStats() {
		return new NumericDataStatistics[]{NumericDataStatisticEnum.sum};
	}

	@Override public NumericDataStatistics[] getAvailableSeriesStats() {
		return new NumericDataStatistics[]{NumericDataStatisticEnum.sum};
	}

	@Override public FragmentComputationOptions createComputationOptions() {
		return new FragmentComputationOptions(getKey());
	}

	public enum MethodOfComputationForESA {
		VV {
			@Override public boolean canWork(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
				// VV is chosen only when the axle fields include both axle mass and axle spacing.
				return data.header.VA.contains(AxleFieldsEnum.amass)
				&& data.header.VA.contains(AxleFieldsEnum.aspace)
				;
			}

			// Sums the per-vehicle ESA and counts vehicles per series and class in one pass, then
			// writes sum divided by count for each class that has vehicles.
			@Override public void compute(RawTrafficData data, NumericReportHelper.SeriesData_PerChannel seriesData, NumericReportData result) {
				// Column index is the class value plus one (see the loop below), so the maximum
				// class plus one must fit in MaximumBin + 2 columns.
				int count[][] = new int[seriesData.getSize()][data.header.T.TC.getMaximumBin() + 2];
				// Uses the same layout as count, so each sum and its count share an index.
				double esal_sum[][] = new double[seriesData.getSize()][data.header.T.TC.getMaximumBin() + 2];

				// The grouper is applied only to vehicles whose axleGroups is still null, so any
				// grouping already present is kept.
				Consumer<VehicleRec> grouper = Austroads94Classifier.createGrouper(Austroads94Classifier.CAR_MAXDISTANCE_94);
				VehicleRecComputedValue sa = new StandardAxleComputer();

				for (VehicleRec veh : data.observations()) {
					int seriesID = seriesData.getSeriesID(veh.channelID);
					// Vehicles on channels that map to no series (-1) are skipped entirely.
					if (seriesID > -1) {
						if (veh.axleGroups == null) {
							grouper.accept(veh);
						}
						// The result is unboxed when added below, so sa must yield a non-null
						// Double for every vehicle that reaches this line.
						Double esa = (Double) sa.apply(veh);
						// Class value 3 goes to column 4; a class value of -1 goes to column 0,
						// which the output loop never reads.
						count[seriesID][veh.getTCValue() + 1]++;
						esal_sum[seriesID][veh.getTCValue() + 1] += esa;
					}
				}

				for (ChannelData cd : data.header.getAllChannels()) {
					int seriesID = seriesData.getSeriesID(cd.getChannelID());
					if (seriesID > -1) {
						for (int vc = 0; vc <= data.header.T.TC.getMaximumBin(); vc++) {
							// Classes with no vehicles stay unset rather than becoming 0, which
							// also avoids dividing by zero; for example, 4 vehicles summing to 6.0
							// give 1.5.
							if (count[seriesID][vc + 1] > 0) {
								double esa = esal_sum[seriesID][vc + 1] / count[seriesID][vc + 1];
								result.setValue(seriesID, vc, esa);
							}
						}
					}
				}
			}
		},
		annualstats {
			@Override public boolean canWork(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
				// Uses the class 9 ESAL field as a probe for per-class ESAL tally fields; data
				// with no tallies is rejected first.
				TrafficMonitoringESALPerClass t = new TrafficMonitoringESALPerClass(9);
				if (data.numberOfTallies() == 0) return false;
				return data.header.T.TF.contains(t);
			}

			@Override public void compute(RawTrafficData data, NumericReportHelper.SeriesData_PerChannel seriesData, NumericReportData result) {

				List<TalliesInPeriod> periods = data.toTalliesByPeriod();
				// With no periods the result is left empty.
				if (periods.size() == 0) return;

				TalliesInPeriod firstPeriod = periods.get(0);

				for (ChannelData cd : data.header.getAllChannels()) {
					int seriesID = seriesData.getSeriesID(cd.getChannelID());
					if (seriesID > -1) {
						// Only the first period's tally for each channel is read; later periods do
						// not contribute.
						VehicleTallyRec tally = firstPeriod.getTallyRec(cd.getChannelID());
						for (int vc = 0; vc <= data.header.T.TC.getMaximumBin(); vc++) {
							TrafficMonitoringESALPerClass t = new TrafficMonitoringESALPerClass(vc);
							Number esa = t.get(tally, null);
							// Classes for which the tally holds no ESAL value stay unset.
							if (esa != null) {
								result.setValue(seriesID, vc, esa.doubleValue());
							}
						}
					}
				}

			}
		},
		/**
		 * Declaration order is the preference order used by doInit: VV is tried before
		 * annualstats.
		 */
		;

		public abstract boolean canWork(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions);

		public abstract void compute(RawTrafficData data, NumericReportHelper.SeriesData_PerChannel seriesData, NumericReportData result);

	}

	/**
	 * Stays null until doInit finds a method whose canWork accepts the data.
	 */
	private MethodOfComputationForESA methodOfComputation = null;

	@Override public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
		// The first match wins, so data that suits both methods uses VV.
		for (MethodOfComputationForESA m : MethodOfComputationForESA.values()) {
			if (m.canWork(fileName, data, computationOptions)) {
				methodOfComputation = m;
				break;
			}
		}
		return methodOfComputation != null;
	}

	@Override public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		// No method was selected, so no report is produced.
		if (methodOfComputation == null) return null;

		NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);

		// Result x indices are the class numbers vc themselves, from 0 up to the classification's
		// maximum bin.
		AxisNumericData XAxis = AxisFactory.createVClassAxis(data.header.T.TC);

		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.esal, seriesData);

		methodOfComputation.compute(data, seriesData, result);
		return result;
	}

}
