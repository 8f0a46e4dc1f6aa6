/*
 * Aggregates weigh-in-motion vehicle weights from data sets of one station into per-channel daily
 * averages and per-temperature tables. operateWIM walks each data set. It feeds the set's tallies
 * to the result first, keeping only their average temperatures as daily and hourly maxima. It then
 * passes each vehicle the predicate accepts to the result's accept method, which files the
 * vehicle's gross and first-axle mass into its channel's day and into a temperature bucket.
 * Finally each day becomes one output tally carrying truncated averages.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TrafficMonitoringTallyCountFields;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecTemperature;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ComputeWIMCalibrationData implements MultipleRawTrafficDataOperator {

	/**
	 * Pairs the flag true with TCVehicleRecPredicate(9), so every accepted vehicle lands in the
	 * Class9s buckets and every Class2s average stays 0.
	 */
	public static ComputeWIMCalibrationData createForClass9() {
		return new ComputeWIMCalibrationData(true, new TCVehicleRecPredicate(9));
	}

	/**
	 * class_9_or_2 is fixed per instance: true files every accepted vehicle under Class9s, false
	 * under Class2s, so one run never fills both.
	 */
	public ComputeWIMCalibrationData(boolean class_9_or_2, Predicate<VehicleRec> isRelevantVehicle) {
		this.isRelevantVehicle = isRelevantVehicle;
		this.class_9_or_2 = class_9_or_2;
	}

	@Override
	public int getMinDataSets() {
		return 2;
	}

	@Override
	public int getMaxDataSets() {
		return 10000;
	}

	final public Predicate<VehicleRec> isRelevantVehicle;
	private final boolean class_9_or_2;

	@Override
	public RawTrafficData operate(MultipleRawTrafficDataLoader dataSetLoader) throws Exception {
		// Returns only the output data; the per-channel tables held in the result are dropped.
		return operateWIM(dataSetLoader).data;
	}

	public ComputeWIMCalibrationDataResult operateWIM(RawTrafficDataFilename fileName, RawTrafficData rawData) throws Exception {
		// Wraps one data set and its file name in a loader so it follows the same path as many
		// files.
		MultipleRawTrafficDataLoaderArray array = new MultipleRawTrafficDataLoaderArray(rawData, fileName);
		return operateWIM(array);
	}

	public ComputeWIMCalibrationDataResult operateWIM(MultipleRawTrafficDataLoader dataSetLoader) throws Exception {
		// Any station count other than one is rejected before any data is read.
		if (dataSetLoader.numberOfStations() != 1)
			RawFmtUtils.throwException(this, "This operation works on multiple files from 1 station",
					dataSetLoader.numberOfStations() + " stations found");
		ComputeWIMCalibrationDataResult result = new ComputeWIMCalibrationDataResult(class_9_or_2);
		// Within each data set tallies go in before vehicles, so accept can fall back on the
		// hourly tally temperatures of that day.
		for (RawTrafficDataPlusFilename rec : dataSetLoader.getIterator(true)) {
			// The output header is built once, from the first data set, so the temperature columns
			// appear only if that set's tally fields include them.
			if (result.data == null) {
				result.data = new RawTrafficData();
				result.data.header.S.copyFrom(rec.data.header.S);
				result.data.header.T.TD = TallyDurationEnum.day;
				result.data.header.T.TF.addField(WKUserDefinedTallyFields.avgsteerwgt9.name());
				result.data.header.T.TF.addField(WKUserDefinedTallyFields.avggrosswgt9.name());
				result.data.header.T.TF.addField(WKUserDefinedTallyFields.avgsteerwgt2.name());
				result.data.header.T.TF.addField(WKUserDefinedTallyFields.avggrosswgt2.name());
				if (rec.data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.tempair))
					result.data.header.T.TF.addField(WKUserDefinedTallyFields.tempairmax.name());
				if (rec.data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.tempsurf))
					result.data.header.T.TF.addField(WKUserDefinedTallyFields.tempsurfmax.name());
			}

			// Pull out the tallies
			for (VehicleTallyRec tally : rec.data.tallies())
				result.addTally(tally);

			// By vehicle
			rec.data.observations(isRelevantVehicle, result);
		}

		// Days are created by tallies as well as vehicles, so a day with tallies but no vehicles
		// yields a tally whose averages are all 0.
		for (DailyWIMInfoForChannel wi : result.dailyWIM.values())
			result.data.addTally(wi.toTally(result.data.header.T));

		// dailyWIM iterates in no set order, so the tallies are sorted before the first and last
		// are read.
		result.data.sortTallies();

		// Did we find any days?
		if (result.data.numberOfTallies() > 0)
			result.data.header.S.SR.set(result.data.getFirstTally().getTime(), result.data.getLastTally().getTime());
		return result;
	}

	/**
	 * Running count and sum of one mass measure, from which the average is derived on demand.
	 */
	static public class WIMInfo_OneClassData {
		public int Count;
		public double Sum;

		private void add(WIMInfo_OneClassData other) {
			this.Count += other.Count;
			this.Sum += other.Sum;
		}

		public double getAvg() {
			// An empty bucket reports 0 rather than NaN; e.g. Count 4 and Sum 36000 give 9000.
			return this.Count > 0 ? this.Sum / this.Count : 0;
		}

		private void add(Number n) {
			// A missing value changes neither count nor average.
			if (n == null)
				return;
			this.add(n.doubleValue());
		}

		private void add(double massKg) {
			this.Count++;
			this.Sum += massKg;
		}
	}

	/**
	 * GVW collects whole-vehicle mass and SW first-axle mass, for one class.
	 */
	static public class WIMInfo_OneClass {
		public final WIMInfo_OneClassData GVW = new WIMInfo_OneClassData();
		public final WIMInfo_OneClassData SW = new WIMInfo_OneClassData();

		public void add(WIMInfo_OneClass other) {
			this.GVW.add(other.GVW);
			this.SW.add(other.SW);
		}
	}

	// Strongly typed, aggregated at various levels
	static public class WIMInfo {
		public final int temperature;

		private WIMInfo(int degreeC) {
			this.temperature = degreeC;
		}

		public final WIMInfo_OneClass Class9s = new WIMInfo_OneClass();
		public final WIMInfo_OneClass Class2s = new WIMInfo_OneClass();

		/**
		 * Mass is added whenever present, but a vehicle with no axles adds nothing to SW, so the
		 * SW and GVW counts can differ.
		 */
		public void addVehicle(VehicleRec v, boolean class_9_or_2) {
			WIMInfo_OneClass oc = class_9_or_2 ? this.Class9s : this.Class2s;
			oc.GVW.add(VehicleFieldsEnum.mass.getNumber(v));
			if (v.axles.size() > 0) {
				// The first axle is taken as the steering axle
				oc.SW.add(v.axles.get(0).amassKg);
			}
		}

		public void add(WIMInfo other) {
			this.Class2s.add(other.Class2s);
			this.Class9s.add(other.Class9s);
		}
	}

	// One record per day
	static public class DailyWIMInfoForChannel extends WIMInfoForChannel {
		public final long dayStart() {
			return this.time;
		}

		/**
		 * Builds 24 hourly buckets from the day start, each one calendar hour after the last,
		 * sharing the channel and degreeC passed in.
		 */
		private DailyWIMInfoForChannel(int degreeC, int ch, long day) {
			super(degreeC, ch, day);
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(day);
			for (int h = 0; h < 24; h++) {
				this.Hourly[h] = new WIMInfoForChannel(degreeC, ch, gc.getTimeInMillis());
				gc.add(GregorianCalendar.HOUR_OF_DAY, 1);
			}

		}

		public final WIMInfoForChannel[] Hourly = new WIMInfoForChannel[24];

		/**
		 * Only the tally's temperatures are used, raised into the day maximum and into the maximum
		 * of the hour its actual start falls in; weights arrive separately through addVehicle.
		 */
		public void addTally(VehicleTallyRec r) {
			this.temperatureInfo.addIfGreater(r.trafficmonitoring);
			int hour = RawFmtUtils.getHour(r.getTimeActualStart());
			// Tallies may not be exactly at hourly boundaries
			Hourly[hour].temperatureInfo.addIfGreater(r.trafficmonitoring);
		}

		/**
		 * Merges only the hourly buckets; the other day's day-level weights and temperatures are
		 * not added.
		 */
		public void add(DailyWIMInfoForChannel other) {
			for (int h = 0; h < Hourly.length; h++) {
				Hourly[h].add(other.Hourly[h]);
			}
		}

	}

	/**
	 * Per channel, two tables of 120 one-degree buckets covering -40 to 79 °C, one indexed by air
	 * and one by surface temperature.
	 */
	static public class TemperatureWIMForChannel {
		public final int channelID;

		public TemperatureWIMForChannel(int ch) {
			this.channelID = ch;
			for (int c = 0; c < this.surfaceTemps.length; c++) {
				this.surfaceTemps[c] = new WIMInfo(c + MIN_VALUE);
				this.airTemps[c] = new WIMInfo(c + MIN_VALUE);
			}
		}

		public static final int MIN_VALUE = -40;
		public final WIMInfo[] airTemps = new WIMInfo[120];

		private WIMInfo getAirTemp(double degreesC) {
			// Rounds to the nearest whole degree, halves to even, then offsets by 40; e.g. 21.6 °C
			// becomes 22 and index 62, and anything rounding below -40 or above 79 throws
			// ArrayIndexOutOfBoundsException.
			return airTemps[(int) Math.rint(degreesC) - MIN_VALUE];
		}

		public final WIMInfo[] surfaceTemps = new WIMInfo[120];

		private WIMInfo getSurfaceTemp(double degreesC) {
			return surfaceTemps[(int) Math.rint(degreesC) - MIN_VALUE];
		}

		public void addVehicle(VehicleRecTemperature temperature, VehicleRec v, boolean class_9_or_2) {
			if (temperature.air.isSet()) {
				// A temperature outside the table is swallowed, so the vehicle misses this table
				// but can still enter the surface one.
				try {
					this.getAirTemp(temperature.air.C).addVehicle(v, class_9_or_2);
				} catch (ArrayIndexOutOfBoundsException e) {

				}
			}
			if (temperature.surface.isSet()) {
				try {
					this.getSurfaceTemp(temperature.surface.C).addVehicle(v, class_9_or_2);
				} catch (ArrayIndexOutOfBoundsException e) {

				}
			}
		}
	}

	static public class WIMInfoForChannel extends WIMInfo implements TimedObject, Comparable<WIMInfoForChannel> {
		private WIMInfoForChannel(int degreeC, int ch, long day) {
			super(degreeC);
			this.time = day;
			this.channelID = ch;
			this.temperatureInfo = new TemperatureInfo();
		}

		@Override
		public long getTime() {
			return this.time;
		}

		public final long time;
		public final int channelID;
		public final TemperatureInfo temperatureInfo;

		@Override
		public int compareTo(WIMInfoForChannel o) {
			return Long.compare(this.getTime(), o.getTime());
		}

		public VehicleTallyRec toTally(TallyRecordsDef T) throws Exception {
			// Averages are cast to int, truncating fractions (9876.9 becomes 9876), while
			// temperatures are rounded with rint; temperature fields are written only when set.
			VehicleTallyRec result = T.create(this.channelID, 0, this.getTime());
			result.userdefined.setValue(WKUserDefinedTallyFields.avgsteerwgt9.name(), (int) this.Class9s.SW.getAvg());
			result.userdefined.setValue(WKUserDefinedTallyFields.avggrosswgt9.name(), (int) this.Class9s.GVW.getAvg());
			result.userdefined.setValue(WKUserDefinedTallyFields.avgsteerwgt2.name(), (int) this.Class2s.SW.getAvg());
			result.userdefined.setValue(WKUserDefinedTallyFields.avggrosswgt2.name(), (int) this.Class2s.GVW.getAvg());
			if (this.temperatureInfo.air.isSet())
				result.userdefined.setValue(WKUserDefinedTallyFields.tempairmax.name(), (int) Math.rint(this.temperatureInfo.air.C));
			if (this.temperatureInfo.surface.isSet())
				result.userdefined.setValue(WKUserDefinedTallyFields.tempsurfmax.name(), (int) Math.rint(this.temperatureInfo.surface.C));
			return result;
		}
	}

	/**
	 * Starts with air, surface and cabinet unset so a period without tally temperatures can be
	 * told apart.
	 */
	public static class TemperatureInfo extends VehicleRecTemperature {
		private TemperatureInfo() {
			this.air.unset();
			this.surface.unset();
			this.cabinet.unset();
		}

		/**
		 * Keeps the largest set average seen; a tally without a set reading leaves the value
		 * unchanged.
		 */
		private void addIfGreater(TrafficMonitoringTallyCountFields r) {
			if (r.averageTemp.air.isSet()) {
				if (r.averageTemp.air.C > this.air.C)
					this.air.C = r.averageTemp.air.C;
			}
			if (r.averageTemp.surface.isSet()) {
				if (r.averageTemp.surface.C > this.surface.C)
					this.surface.C = r.averageTemp.surface.C;
			}

		}
	}

	public static class KeyQCStats_OneClass_Channel {
		public int countMin, countMax;
		public int peakLoadBin, peakLoadCount;

		private double sum;
		private double count;

		public double pctMin() {
			// Percentage of axles below the lower bound; e.g. countMin 10 of 200 axles gives 5.0,
			// and no axles gives 0.
			return this.count > 0 ? this.countMin / count * 100 : 0.0;
		}

		public double pctMax() {
			return this.count > 0 ? this.countMax / count * 100 : 0.0;
		}

		public double averageKg() {
			return this.count > 0 ? this.sum / count : 0.0;
		}

		public double averageLb() {
			return this.averageKg() * 2.20462;
		}

		public void clear() {
			// Resets only the peak fields; countMin, countMax, sum and count keep accumulating.
			peakLoadBin = 0;
			peakLoadCount = 0;
		}

		public void add(double axleMassKg, QCStatsBenchmarks benchmarks) {
			// Bounds are strict: a mass equal to a bound counts toward neither tally but still
			// enters the mean.
			if (axleMassKg < benchmarks.MinMassBoundKg)
				countMin++;
			if (axleMassKg > benchmarks.MaxMassBoundKg)
				countMax++;
			this.sum += axleMassKg;
			this.count++;
		}

		public int getPeakLoadBin() {
			return this.peakLoadBin;
		}

		public double getPeakLoadCount() {
			return this.peakLoadCount;
		}

		public double getPeakLoadPct() {
			if (this.count == 0)
				return 0.0;
			return 100.0 * this.peakLoadCount / count;
		}

	}

	public static class KeyQCStats_Channel {
		public final KeyQCStats_OneClass_Channel class2 = new KeyQCStats_OneClass_Channel();
		public final KeyQCStats_OneClass_Channel class9 = new KeyQCStats_OneClass_Channel();

		/**
		 * Here true selects class2, the reverse of the class_9_or_2 flags elsewhere in this file.
		 */
		public void add(boolean class2_or_class9, double axleMassKg, QCStatsBenchmarks benchmarks) {
			if (class2_or_class9)
				this.class2.add(axleMassKg, benchmarks);
			else
				this.class9.add(axleMassKg, benchmarks);
		}

	}

	public static class QCStatsBenchmarks {

		public int MinMassBoundKg;
		public int MaxMassBoundKg;

		/**
		 * Both branches store kilograms: true gives the 2000 to 10000 kg bounds, false the
		 * setUSCustomary ones.
		 */
		public QCStatsBenchmarks(boolean metric_or_us) {
			if (metric_or_us) {
				MinMassBoundKg = 2000;
				MaxMassBoundKg = 10000;
			} else
				this.setUSCustomary();
		}

		public void setUSCustomary() {
			MinMassBoundKg = 2267;
			MaxMassBoundKg = 9071;
		}

	}

	/**
	 * Holds everything operateWIM builds: dailyWIM keyed by channel and day start, tempWIM keyed
	 * by channel, and the output data; as a Consumer it receives each accepted vehicle.
	 */
	static public class ComputeWIMCalibrationDataResult implements Consumer<VehicleRec> {
		public final Map<String, DailyWIMInfoForChannel> dailyWIM = new HashMap<>();

		public void addTally(VehicleTallyRec tally) {
			GregorianCalendar gc = RawFmtUtils.trimDay(tally.getTime());
			// The key joins channel ID and trimmed day start in milliseconds, e.g. channel 3 with
			// day start t gives "3_t", so each channel keeps its own days.
			String key = (tally.channelID + "_" + gc.getTimeInMillis());
			DailyWIMInfoForChannel day = this.dailyWIM.get(key);
			if (day == null) {
				day = new DailyWIMInfoForChannel(0, tally.channelID, gc.getTimeInMillis());
				this.dailyWIM.put(key, day);
			}
			day.addTally(tally);
		}

		public final Map<Integer, TemperatureWIMForChannel> tempWIM = new HashMap<>();
		public final Map<Integer, KeyQCStats_Channel> singleSteerAxleGroup = new HashMap<>();

		final boolean class_9_or_2;

		public ComputeWIMCalibrationDataResult(boolean class_9_or_2) {
			this.class_9_or_2 = class_9_or_2;
		}

		/**
		 * Returns a new list of that channel's days in time order; an unknown channel gives an
		 * empty list.
		 */
		public List<DailyWIMInfoForChannel> getDaily(int channelID) {
			ArrayList<DailyWIMInfoForChannel> result = new ArrayList<>();
			for (DailyWIMInfoForChannel dwi : this.dailyWIM.values()) {
				if (dwi.channelID == channelID)
					result.add(dwi);
			}
			Collections.sort(result);
			return result;
		}

		@Override
		public void accept(VehicleRec v) {

			int hour = RawFmtUtils.getHour(v.getTime());
			GregorianCalendar gcDay = RawFmtUtils.trimDay(v.getTime());
			String key = (v.channelID + "_" + gcDay.getTimeInMillis());
			DailyWIMInfoForChannel day = this.dailyWIM.get(key);
			if (day == null) {
				day = new DailyWIMInfoForChannel(0, v.channelID, gcDay.getTimeInMillis());
				this.dailyWIM.put(key, day);
			}
			day.addVehicle(v, class_9_or_2);

			VehicleRecTemperature temperatureInfo = null;
			// A vehicle's own temperature wins; otherwise the hourly maximum from tallies is used,
			// and a reading that is not set makes the temperature table skip that side.
			if (v.hasTemperature()) {
				temperatureInfo = v.getTemperature();
			} else {
				temperatureInfo = day.Hourly[hour].temperatureInfo;
			}

			TemperatureWIMForChannel t = tempWIM.get(v.channelID);
			if (t == null) {
				t = new TemperatureWIMForChannel(v.channelID);
				tempWIM.put(v.channelID, t);
			}
			t.addVehicle(temperatureInfo, v, class_9_or_2);

		}

		public TemperatureWIMForChannel getTempWIM(int channelID) {
			return this.tempWIM.get(channelID);

		}

		/**
		 * Null means no vehicle reached that channel; a degree outside -40 to 79 throws
		 * ArrayIndexOutOfBoundsException, since this lookup has no guard.
		 */
		public Double getAverage9SteerWeightForSurfaceTemp(int channelID, int degreesCentigrade) {
			TemperatureWIMForChannel t = getTempWIM(channelID);
			if (t == null)
				return null;
			return t.getSurfaceTemp(degreesCentigrade).Class9s.SW.getAvg();
		}

		public Double getAverage9SteerWeightForAirTemp(int channelID, int degreesCentigrade) {
			TemperatureWIMForChannel t = getTempWIM(channelID);
			if (t == null)
				return null;
			return t.getAirTemp(degreesCentigrade).Class9s.SW.getAvg();
		}

		public Double getAverage2GrossWeightForSurfaceTemp(int channelID, int degreesCentigrade) {
			TemperatureWIMForChannel t = getTempWIM(channelID);
			if (t == null)
				return null;
			return t.getSurfaceTemp(degreesCentigrade).Class2s.GVW.getAvg();
		}

		public Double getAverage2GrossWeightForAirTemp(int channelID, int degreesCentigrade) {
			TemperatureWIMForChannel t = getTempWIM(channelID);
			if (t == null)
				return null;
			return t.getAirTemp(degreesCentigrade).Class2s.GVW.getAvg();
		}

		/**
		 * Null until operateWIM sees its first data set.
		 */
		public RawTrafficData data = null;
	}

}
