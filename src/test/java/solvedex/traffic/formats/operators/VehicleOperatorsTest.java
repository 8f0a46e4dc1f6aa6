/*
 * Tests for vehicle-level operators: WIM calibration averages, timeline projection callbacks, axle
 * detections, the turning-count CSV export, class sums and a chain of filters and edits. Every
 * case builds RawTrafficData in memory and checks the operator's output or the changed records.
 * Most vehicles are made with vehicle(), which sets the channel, time and speed and then adds the
 * record.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.AxleFieldsEnum;

class VehicleOperatorsTest {

	private static final long H7 = RawFmtUtils.newGregorianCalendar(2021, 5, 7, 7).getTimeInMillis();

	private static VehicleRec vehicle(RawTrafficData data, int channel, long time, double kph) {
		VehicleRec v = data.header.VV.create(channel, time);
		v.speedKph = kph;
		data.addObservation(v);
		return v;
	}

	@Test
	void wimCalibrationAveragesWeightsByDayAndTemperature() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		data.header.VV.addField(VehicleFieldsEnum.mass);
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.tempair);
		VehicleTallyRec hour = data.header.T.create(1, 0, H7);
		hour.trafficmonitoring.averageTemp.air.set(21);
		data.addTally(hour);
		// Each row is {class, gross mass kg, first axle mass kg}. Only the two class-9 rows feed
		// the class-9 averages.
		double[][] trucks = {{9, 30000, 5000}, {9, 20000, 4000}, {2, 1500, 700}};
		for (double[] t : trucks) {
			VehicleRec v = vehicle(data, 1, H7 + 60000, 80);
			v.setTCValue((int) t[0]);
			v.massKg = t[1];
			v.addAxle().amassKg = t[2];
		}

		ComputeWIMCalibrationData op = ComputeWIMCalibrationData.createForClass9();
		ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult result = op.operateWIM(new RawTrafficDataFilename("S1_20210607_0700_1.txt"), data);

		assertEquals(1, result.data.numberOfTallies());
		VehicleTallyRec day = result.data.getTally(0);
		assertEquals(RawFmtUtils.trimDay(H7).getTimeInMillis(), day.getTime());
		// The gross average is (30000 + 20000) / 2 = 25000, and the steer average is (5000 + 4000)
		// / 2 = 4500. The daily tally is stamped at midnight.
		assertEquals(25000, day.userdefined.get(WKUserDefinedTallyFields.avggrosswgt9.name()).intValue());
		assertEquals(4500, day.userdefined.get(WKUserDefinedTallyFields.avgsteerwgt9.name()).intValue());
		// Both trucks share the 21-degree hour, so that temperature reads 4500. Temperature 22 has
		// no trucks and reads 0.0, while a first argument of 2 reads null.
		assertEquals(4500.0, result.getAverage9SteerWeightForAirTemp(1, 21), 1e-9);
		assertEquals(0.0, result.getAverage9SteerWeightForAirTemp(1, 22), 1e-9);
		assertNull(result.getAverage9SteerWeightForAirTemp(2, 21));
	}

	@Test
	void projectionSendsMomentsAndCompletedTrajectories() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.VV.addField(VehicleFieldsEnum.speed);
		vehicle(data, 1, H7, 36);
		vehicle(data, 1, H7 + 10000, 36);
		List<Integer> sizes = new ArrayList<>();
		List<Long> trajectories = new ArrayList<>();
		long[] started = new long[2];

		// The function gives a length of 50.0 for every channel. At 36 kph (10 m/s), a vehicle
		// takes 5 s to cross it.
		VRProjection op = new VRProjection(channelID -> 50.0);
		op.momentCallback = new VRProjection.MomentCallback() {
			public boolean start(long startTime, long durationMSecs) { started[0] = durationMSecs; return true; }
			public boolean receive(VRProjection.TimelineMoment m) { sizes.add(m.observations.size()); return true; }
			public void close() { }
		};
		op.trajectoryCallback = new VRProjection.TrajectoryCallback() {
			public boolean start(long startTime, long durationMSecs) { started[1] = startTime; return true; }
			public boolean receive(VRProjection.TimelineTrajectory t) { trajectories.add(t.ID); return true; }
			public void close() { }
		};
		op.operate(data);

		// The moment stream spans the 10000 ms between the two vehicles, and the trajectory stream
		// starts at the first vehicle.
		assertEquals(10000, started[0]);
		assertEquals(H7, started[1]);
		// Ten moments fill the 10000 ms. The first vehicle shows in the first six, from 0 to 5 s,
		// and the last four are empty.
		assertEquals(List.of(1, 1, 1, 1, 1, 1, 0, 0, 0, 0), sizes);
		// Only the first vehicle's trajectory is reported within the projected span.
		assertEquals(List.of(1L), trajectories);
		// A null length function is rejected at construction.
		assertThrows(Exception.class, () -> new VRProjection(null));
	}

	@Test
	void axlesBecomePairedDetections() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.VV.addField(VehicleFieldsEnum.speed);
		data.header.VA.addField(AxleFieldsEnum.aspace);
		VehicleRec v = vehicle(data, 1, H7, 36);
		// Axles 0 m and 3 m behind the front. At 10 m/s the second axle arrives 300 ms later.
		v.addAxle().aspaceMeters = 0;
		v.addAxle().aspaceMeters = 3;

		// Each axle yields a hit on detector 0 and a hit on detector 1, 2 m on, which is 200 ms at
		// 10 m/s. The detector index is stored as the class.
		new RebuildAxleDetectionsFromVehicles(2).operate(data);

		List<long[]> hits = new ArrayList<>();
		for (VehicleRec d : data.observations()) hits.add(new long[] {d.getTime() - H7, d.getTCValue()});
		assertEquals(4, hits.size());
		// Each pair is {ms after H7, detector index}: the first axle at 0 and 200 ms, the second
		// at 300 and 500 ms.
		assertArrayEquals(new long[] {0, 0}, hits.get(0));
		assertArrayEquals(new long[] {200, 1}, hits.get(1));
		assertArrayEquals(new long[] {300, 0}, hits.get(2));
		assertArrayEquals(new long[] {500, 1}, hits.get(3));
		assertEquals(1, data.header.T.TC.HighestClassID);
		// A spacing of 0.05 is refused by the constructor.
		assertThrows(Exception.class, () -> new RebuildAxleDetectionsFromVehicles(0.05));
	}

	@Test
	void synchroExportWritesTurnCountsPerPeriod(@TempDir Path dir) throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.T.TD = TallyDurationEnum.m15;
		data.header.S.ST = "Tester";
		int nbThrough = Intersection.addChannel(ChannelDirEnum.s, ChannelTurnEnum.through, data.header.S).getChannelID();
		int ebLeft = Intersection.addChannel(ChannelDirEnum.w, ChannelTurnEnum.left, data.header.S).getChannelID();
		Intersection.addChannel(ChannelDirEnum.n, ChannelTurnEnum.through, data.header.S);
		// Quarter 2 of the 07:00 hour, which the export labels 0715.
		VehicleTallyRec a = data.header.T.create(nbThrough, 2, H7);
		a.trafficmonitoring.totalMotorized = 12;
		VehicleTallyRec b = data.header.T.create(ebLeft, 2, H7);
		b.trafficmonitoring.totalMotorized = 3;
		data.addTally(a);
		data.addTally(b);

		SynchroExportFileOperator op = new SynchroExportFileOperator();
		op.outputFile = dir.resolve("synchro.csv").toFile();
		op.operate(data);

		List<String> lines = Files.readAllLines(op.getOutputFile().toPath());
		assertEquals("Collected By: Tester", lines.get(1));
		assertEquals("15 Minute Counts", lines.get(2));
		// The 07:15 row holds 12 and 3 in the columns of the two counted channels, with zeros in
		// every other movement column.
		assertEquals("6/7/2021,0715,0,0,12,0,0,0,0,3,0,0,0,0,0", lines.get(4));

		// With a daily duration the export writes no file.
		data.header.T.TD = TallyDurationEnum.day;
		File unused = dir.resolve("day.csv").toFile();
		op.outputFile = unused;
		op.operate(data);
		assertEquals(false, unused.exists());
	}

	@Test
	void classedSumsPerChannel() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TC.setAll(null, 2, 1);
		for (int h = 0; h < 2; h++) {
			VehicleTallyRec t = data.header.T.create(1, 0, H7 + h * RawFmtUtils.MSEC_IN_HOUR);
			// Counts are indexed by class with index 0 unused. Class 1 holds 1 then 2, and class 2
			// holds 5 each hour.
			t.initCountsVehType(new double[] {0, 1 + h, 5});
			data.addTally(t);
		}
		SumHourlyClassifiedCounts op = new SumHourlyClassifiedCounts();
		op.operate(data);
		// The sums are 1 + 2 = 3 for class 1 and 5 + 5 = 10 for class 2. Speed bins were never
		// set, so their sum is null.
		assertArrayEquals(new int[] {0, 3, 10}, op.getTCSum(1));
		assertNull(op.getTSSum(1));
	}

	@Test
	void vehicleFiltersAndEdits() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		data.header.T.TC.setAll(null, 3, 1);
		for (int vc = 1; vc <= 3; vc++) {
			// Vehicles of class 1, 2 and 3 at 51, 52 and 53 kph, one millisecond apart.
			VehicleRec v = vehicle(data, 1, H7 + vc, 50 + vc);
			v.setTCValue(vc);
			v.massKg = 1000;
			v.wheelbaseMeters = 2;
		}
		// Only class 2 is removed, leaving class 1 at index 0 and class 3 at index 1.
		new RemoveVehicleClasses(2).operate(data);
		assertEquals(2, data.numberOfObservations());

		ScaleChannelIVRData scale = new ScaleChannelIVRData(1);
		scale.spacings.scale = 1.5;
		scale.operate(data);
		AdjustWeightsInVehicles weights = new AdjustWeightsInVehicles();
		weights.factorsByChannelID[1] = 0.5;
		weights.operate(data);
		// The wheelbase scale of 1.5 turns 2 m into 3 m on channel 1. The weight factor of 0.5
		// turns 1000 kg into 500 kg.
		assertEquals(3.0, data._getVehicleRec(0).wheelbaseMeters, 1e-9);
		assertEquals(500, data._getVehicleRec(1).massKg, 1e-9);

		// Only the 53 kph vehicle falls within 52 to 60, because 51 kph is below the lower bound.
		ExtractObservation extract = new ExtractObservation(VehicleFieldsEnum.speed, 52, 60);
		extract.operate(data);
		assertEquals(1, extract.result.size());
		assertEquals(3, extract.result.get(0).getTCValue());

		// Every class collapses to 1, and the declared highest class drops to 1.
		new ConvertToVolumeOnly().operate(data);
		assertEquals(1, data._getVehicleRec(1).getTCValue());
		assertEquals(1, data.header.T.TC.HighestClassID);

		// Two rotation steps turn channel 1's northbound direction into east.
		new RotateData(2).operate(data);
		assertEquals(ChannelDirEnum.e, data.header.getChannel(1).to1.getDir());
	}
}
