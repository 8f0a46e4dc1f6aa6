/*
 * Produces mean, median, 85th-percentile, minimum and maximum speeds as a report with three
 * series: north/east, south/west and all directions. The fragment runs asynchronously:
 * buildReceiver creates a FullSpeedResults, which builds the empty report, gets the header through
 * onHeader, adds each vehicle's speed in km/h to a direction-aware distribution in addObservation,
 * and writes the statistics in close. An optional filter on the fragment can drop vehicles before
 * they are counted.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.CountValueFormatFactory;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment_Async;
import solvedex.formats.reports.NumericReportFragment_AsyncReceiver;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.algorithms.FullSpeedDistributionByDir;
import solvedex.formats.reports.numeric.statsvol_values_dirto.StatsSeriesTitles;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public class statsspeed_values_dirto extends NumericReportFragment_Async {
	@Override
	protected NumericReportFragment_AsyncReceiver buildReceiver(RawTrafficDataFilename fileName, FragmentComputationOptions computationOptions) {
		FullSpeedResults receiver = createFullSpeedResults(fileName, computationOptions);
		return receiver;
	}

	/**
	 * Optional; when set, only vehicles for which it returns true enter the distribution.
	 */
	public Predicate<VehicleRec> filter=null;

	@Override
	public boolean canWork(RawTrafficDataFilename fileName, RawTrafficDataHeader header, FragmentComputationOptions computationOptions) {
		return FullSpeedResults.canWork(header);
	}

	/**
	 * Creates a receiver and passes it, with the already loaded data, to
	 * NumericReportID.kludgeLoadAsync, returning the receiver so the caller can read the
	 * distribution.
	 */
	public FullSpeedResults kludgeLoadResults(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) throws Exception {
		FullSpeedResults result = createFullSpeedResults(fileName, computationOptions);
		if (result!=null)
			NumericReportID.kludgeLoadAsync(data,result);

		return result;
	}

	public WKAxisFieldEnum getYAxis() {
		return WKAxisFieldEnum.values;
	}


	/**
	 * Titles built with true add the all-directions series, which sits at index 2.
	 */
	public String getAllDirectionsSeriesID() {
		StatsSeriesTitles seriesTitles = new StatsSeriesTitles(true);
		return seriesTitles.seriesIDs[2];
	}

	public FullSpeedResults createFullSpeedResults(RawTrafficDataFilename fileName, FragmentComputationOptions opts) {
		return new FullSpeedResults(this, fileName, opts);
	}
	public static class FullSpeedResults extends NumericReportFragment_AsyncReceiver {
		public FullSpeedDistributionByDir distribution;
		private SpeedLimit sl;
		EnumSpeedUnit speedUnit;
		private FragmentComputationOptions computationOptions;

		public FullSpeedResults(statsspeed_values_dirto p, RawTrafficDataFilename fN, FragmentComputationOptions opts) {
			init(fN,p);
			computationOptions=opts;

			StatsSeriesTitles seriesTitles = new StatsSeriesTitles(true);
			// X-axis intervals are the statsspeedindex_enum constants by ordinal, labelled by
			// SpeedCategoryLabels.
			AxisNumericData XAxis = AxisFactory.createSpeedAxis(statsspeedindex_enum.values().length, 0.0, 1.0,this.header, DimensionScale.Nominal);
			XAxis.setLabeling(new SpeedCategoryLabels());
			result = new NumericReportData(p.getKey(), fileName.getStationID(),XAxis, p.getYAxis(),seriesTitles);
		}


		protected static boolean canWork(RawTrafficDataHeader header) {
			return SpeedBinningHelper.hasVVSpeed(header);
		}

		@Override
		public boolean onHeader(RawTrafficDataHeader header) {
			// Headers without VV speed are rejected here, so distribution stays null and close
			// writes nothing.
			if (!canWork(header)) return false;

			this.header=header;

			speedUnit=header.F.FU.getSpeed();
			SpeedBinningHelper.AbstractSpeedBinningMethod binning=SpeedBinningHelper.getBinningMethod(computationOptions,speedUnit);
			RawTrafficDataHeader h = new RawTrafficDataHeader();
			binning.execute(h.T);

			sl = new SpeedLimit(header.S, EnumSpeedUnit.kph);
			// 200 is passed as the bin count; the distribution keeps N_E, S_W and combined (NSEW)
			// parts and places each vehicle by its channel.
			distribution = new FullSpeedDistributionByDir(header,200);

			return true;
		}
		private statsspeed_values_dirto parent() {return (statsspeed_values_dirto) parent;}

		@Override
		public boolean addObservation(VehicleRec vr) throws Exception {
			// A filtered-out vehicle returns true without being counted.
			if (parent().filter!=null) {
				if (!parent().filter.test(vr)) return true;
			}

			// Speeds are stored in km/h; close converts each statistic to the header's speed unit.
			double speedKph=vr.getSpeedKph();

			distribution.inc(vr.channelID, speedKph);

			return true;
		}

		@Override
		public void close() throws Exception {
			// Leaves the report empty if onHeader never set up the distribution.
			if (distribution==null) return;
			if (distribution.NSEW==null) return;
			// A series is written only when its direction had observations, so an empty
			// direction's cells stay unset instead of receiving statistics of an empty
			// distribution.
			if (distribution.N_E.numberOfObservations()>0) {
				for (statsspeedindex_enum e : statsspeedindex_enum.values())
					result.setValue(0, e.ordinal(), speedUnit.toNative(e.getValue(distribution.N_E)));
			}


			if (distribution.S_W.numberOfObservations()>0) {
				for (statsspeedindex_enum e : statsspeedindex_enum.values())
					result.setValue(1, e.ordinal(), speedUnit.toNative(e.getValue(distribution.S_W)));
			}


			if (distribution.NSEW.numberOfObservations()>0) {
				for (statsspeedindex_enum e : statsspeedindex_enum.values())
					result.setValue(2, e.ordinal(), speedUnit.toNative(e.getValue(distribution.NSEW)));
			}

			result.setOrientation(false);
		}
	}
	/**
	 * Labels X-axis value n with the label of the nth statsspeedindex_enum constant; values
	 * outside 0 to 4 throw because the array index is out of range.
	 */
	static class SpeedCategoryLabels implements CountValueFormat {
		@Override
		public CountValueFormatFactory.CountValueFormatEnum getID() {
			return CountValueFormatFactory.CountValueFormatEnum.plugin;
		}

		@Override
		public void setFormatData(String value) {
		}

		@Override
		public String getFormatData() {
			return null;
		}

		@Override
		public void format(int index, Number value, StringBuilder result) {
			result.append(statsspeedindex_enum.values()[value.intValue()].label);
		}

		@Override
		public boolean isNumeric() {
			return false;
		}
	}
}
