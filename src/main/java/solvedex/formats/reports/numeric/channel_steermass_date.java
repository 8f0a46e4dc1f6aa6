/*
 * Charts, per channel and day, either the average or the count of first-axle masses in kilograms,
 * taken from vehicles of one classification with more than two axles. canWork checks the header
 * for axle mass and vehicle class fields and fixes the steer weight function. The receiver's
 * Compute24Hours then applies that function to every observation, so canWork must run before any
 * observation is fed. The receiver accepts a header only if its time range is fully set. close
 * turns the collected days into a report on a daily axis, valued according to yaxisValue.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment_Async;
import solvedex.formats.reports.NumericReportFragment_AsyncReceiver;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SingleClassificationCounter;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.operators.Compute24Hours;

import java.util.function.Function;

public class channel_steermass_date extends NumericReportFragment_Async {
	public enum YAxisIsWhatEnum { 
		avg { public Number get(Compute24Hours.DailyStructure o, int channelID) { return o.getAvg(channelID, false).get(); } },
		count { public Number get(Compute24Hours.DailyStructure o, int channelID) { return o.getCount(channelID, false).get(); } };
	
		public abstract Number get(Compute24Hours.DailyStructure o, int channelID);		
	}
	
	/**
	 * Fixes the steer weight function up front, which makes canWork skip the class lookup.
	 */
	channel_steermass_date(Function<VehicleRec,Double> steerWeightFunction) {
		steerWeight.getSteerWeight=steerWeightFunction;
	}		
	
	public channel_steermass_date() {
		//steer weight function is chosen from the header in canWork(...)
		this(null);
	}
	
	@Override public NumericDataStatistics[] getAvailableFieldStats() { return null; }

	@Override public NumericDataStatistics[] getAvailableSeriesStats() { return null; }	

	private final SteerWeightIncludedValue steerWeight = new SteerWeightIncludedValue();
	/**
	 * Chooses which per-day statistic close writes; it starts as avg.
	 */
	protected YAxisIsWhatEnum yaxisValue = YAxisIsWhatEnum.avg;
	
	@Override
	public boolean canWork(RawTrafficDataFilename fileName, RawTrafficDataHeader header,
						   FragmentComputationOptions computationOptions) {
		// The steer weight function reads both axle mass and vehicle class, so data lacking either
		// is refused.
		if (!header.VA.contains(AxleFieldsEnum.amass)) return false;
		if (!header.VV.contains(VehicleFieldsEnum.vclass)) return false;

		// Once a function is set, whether by the constructor or by an earlier canWork call, the
		// header's classes are not consulted again.
		if (steerWeight.getSteerWeight != null) return true;
		else {
			// Prefers the header's WIM calibration class and otherwise falls back to vehicle class
			// 9, so once the field checks pass the method returns true.
			SpecialClassificationCounter wimcalibrationClass = header.T.TC.getWKTypeClass(WKTypeClass.wimcalibration);
			if (wimcalibrationClass != null) {
				steerWeight.getSteerWeight = new SpecialClassificationCounterFunction(wimcalibrationClass);
				return true;
			} else {
				//we could suppose that class 9s are the truck
				steerWeight.getSteerWeight = new SpecialClassificationCounterFunction(9);
				return true;
			}
		}
	}

	@Override
	protected NumericReportFragment_AsyncReceiver buildReceiver(RawTrafficDataFilename fileName, FragmentComputationOptions opts) { return new channel_steermass_date_receiver(this, fileName); }
	
	static class channel_steermass_date_receiver extends NumericReportFragment_AsyncReceiver {
		NumericReportHelper.SeriesData_PerChannel seriesData;
		AxisTimeData XAxis;
		private final Compute24Hours byDay;
		
		channel_steermass_date_receiver(channel_steermass_date owner, RawTrafficDataFilename fileName) {
			// Shares the owner's steerWeight, so the function chosen by canWork is the one applied
			// to each observation.
			byDay = Compute24Hours.createByChannel(owner.steerWeight);
			
			this.init(fileName, owner);
		}
		
		private channel_steermass_date parent() { return (channel_steermass_date)parent; }

		@Override
		public boolean onHeader(RawTrafficDataHeader h) {
			// Without a complete time range no daily axis can be built, so such a header is
			// refused and header stays null.
			if (!h.S.SR.isCompletelySet()) return false;
			this.header = h;			
			return true;
		}

		@Override
		public boolean addObservation(VehicleRec obs) throws Exception {
			byDay.accept(obs, header);
			
			return true;
		}

		@Override
		public void close() {
			// If no header was accepted, result is never created.
			if (header==null) return;
			seriesData = new NumericReportHelper.SeriesData_PerChannel(header);
			XAxis = TimeStampedAxisInformation.createDailyAxis(header.S.SR);
			result = new NumericReportData(parent.getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.steermass, seriesData);
			
			for(Compute24Hours.DailyStructure o: byDay.allDays()) {
				for(Integer channelID:o.getIndexIDs()) {
					Number yValue = parent().yaxisValue.get(o, channelID);
					
					if (yValue==null) continue;
					
					int seriesID = seriesData.getSeriesID(channelID);
					
					// Days outside the header time range have no place on the axis and are skipped.
					Integer timeIndex = XAxis.getIndexOfTime(o.getTime());
					if (timeIndex==null) continue;
					
					result.addValue(seriesID, timeIndex, yValue.doubleValue());
				}
			}

		}
		
	}
	
	static class SteerWeightIncludedValue implements Compute24Hours.IncludedValue {
		private Function<VehicleRec,Double> getSteerWeight;
		/**
		 * Tallies contribute nothing, only individual vehicles are weighed, and correctedValue
		 * leaves values unchanged.
		 */
		@Override public Number get(VehicleTallyRec rec, UnitsUsed FU) { return null; }
		@Override public Number get(VehicleRec rec, UnitsUsed FU) { return getSteerWeight.apply(rec); }
		@Override public double correctedValue(double value) { return value; }		
	}
	
	static class WIMSteerWeightTruckClass extends SingleClassificationCounter {
		protected WIMSteerWeightTruckClass(int vclass) { super(WKTypeClass.wimcalibration, vclass); }		
	}
	
	static class SpecialClassificationCounterFunction  implements Function<VehicleRec,Double> {

		final SpecialClassificationCounter steerWeightClass;
		
		SpecialClassificationCounterFunction(SpecialClassificationCounter counter) {
			this.steerWeightClass=counter;
		}
		
		SpecialClassificationCounterFunction(int vclass) { this(new WIMSteerWeightTruckClass(vclass)); }
		
		@Override
		public Double apply(VehicleRec rec) {
			// Vehicles outside the chosen class are left out by returning null.
			if (!steerWeightClass.isCounted(rec.getTCValue())) return null;
			if (rec.axles.size()<=2) return null; //only vehicles with more than two axles are used
				
			double massKg = rec.axles.get(0).amassKg;
			// A zero or negative first-axle mass counts as missing rather than as 0 kg, so it
			// changes neither the average nor the count.
			return massKg>0 ? Double.valueOf(massKg) : null;
		}
	}
}
