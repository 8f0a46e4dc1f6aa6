/*
 * Runs the three Austroads classifiers (1994, 2023 and four length bins) over single vehicles
 * built from axle spacings, and over a small text file decoded into RawTrafficData; it also checks
 * a standard axle figure. A classifier works on one vehicle through apply or on a whole data set
 * through operate, and either way the result is read back as each record's class value. The 2023
 * classifier's options can be changed between calls, and the change affects the calls that follow.
 */
package solvedex.traffic.formats.operators.aus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ObservationClassifier;

class AustroadsClassifiersTest {

	@TempDir
	File dir;

	/** a vehicle of axles with these spacings in metres (the first axle has none) */
	static VehicleRec vehicle(double... spacingsM) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.addAxle();
		for (double s : spacingsM) v.addAxle().aspaceMeters = s;
		return v;
	}

	/**
	 * apply stores the class in the record itself, and getTCValue reads it back from there.
	 */
	static int classify(ObservationClassifier c, VehicleRec v) {
		c.apply(v);
		return v.getTCValue();
	}

	/** car, rigid truck, 3-axle truck, 6-axle semi and B-double, by axle spacing */
	private static final String FILE = String.join("\n",
			"FV 1.52,",
			"FU kph,kg,m,km",
			"SZ +10:00",
			"SI 77",
			"SC 1,1,1,5,1,0,0,0,0",
			"VV speed,length",
			"VA aspace",
			"V,2023/05/01,08:00:00.000,1;60,4.5;0,2.7",
			"V,2023/05/01,08:00:10.000,1;60,9.0;0,5.0",
			"V,2023/05/01,08:00:20.000,1;60,10.0;0,5.0,1.3",
			"V,2023/05/01,08:00:30.000,1;60,19.0;0,3.5,1.3,6.0,1.3,1.3",
			"V,2023/05/01,08:00:40.000,1;60,26.0;0,3.5,1.3,6.0,1.3,1.3,6.0,1.3,1.3",
			"");

	/**
	 * Each call rewrites the same file name in the temporary folder, loads it afresh and
	 * classifies every record with operate. The classes therefore come back in file order, one for
	 * each V line.
	 */
	private List<Integer> classesOf(ObservationClassifier c) throws Exception {
		File f = new File(dir, "77_20230501_0800_1.txt");
		Files.writeString(f.toPath(), FILE);
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
		c.operate(data);
		List<Integer> result = new ArrayList<>();
		for (VehicleRec v : data.observations()) result.add(v.getTCValue());
		return result;
	}

	@Test
	void aFileOfVehiclesIsClassifiedWithEachScheme() throws Exception {
		assertEquals(List.of(1, 3, 4, 9, 10), classesOf(new Austroads94Classifier()));
		// 2023: a car (no subclass test), 2- and 3-axle rigids, then 1-2-3 and 1-2-3-3 patterns
		assertEquals(List.of(100, 300, 400, 901, 1008), classesOf(new Austroads2023Classifier()));
		// Lengths of 4.5, 9.0, 10.0, 19.0 and 26.0 m give bins 1, 2, 2, 3 and 4, which fits the
		// bounds of 6, 12 and 21 m checked in the length test below.
		assertEquals(List.of(1, 2, 2, 3, 4), classesOf(new AustroadsLength4Classifier()));
	}

	@Test
	void austroads94ShortVehicleBoundaries() {
		Austroads94Classifier c = new Austroads94Classifier();
		// A 1.0 m spacing makes a bicycle (15) and 1.5 m a motorcycle (14), while 1.7 m is already
		// class 1.
		assertEquals(15, classify(c, vehicle(1.0)), "bicycle");
		assertEquals(14, classify(c, vehicle(1.5)), "motorcycle");
		assertEquals(1, classify(c, vehicle(1.7)));
		assertEquals(1, classify(c, vehicle(3.2)), "3.2 m is still a short vehicle");
		assertEquals(3, classify(c, vehicle(3.3)));
		assertEquals(2, classify(c, vehicle(2.7, 2.5)), "short vehicle towing");
		assertEquals(6, classify(c, vehicle(5.0, 6.0)), "three axles in three groups with a truck front");
		// with no axle detail a short recorded wheelbase still makes a bicycle
		VehicleRec bike = VehicleRec.createNoTZ(1, 0);
		bike.naxles = 2;
		bike.wheelbaseMeters = 1.0;
		assertEquals(15, classify(c, bike));
	}

	@Test
	void austroads2023SubclassesAndGrouping() {
		Austroads2023Classifier c = new Austroads2023Classifier();
		assertEquals(101, classify(c, vehicle(1.18)));
		assertEquals(102, classify(c, vehicle(1.19)));
		// The options field stays changed for every later call on c, including the grouping checks
		// below.
		c.options.isRoad = false;
		assertEquals(101, classify(c, vehicle(1.5)), "off road a bicycle may be longer");

		// two-group four-axle trucks split by the gap in front of the second group
		assertEquals(501, classify(c, vehicle(2.0, 3.3, 1.3)));
		assertEquals(502, classify(c, vehicle(1.3, 3.5, 1.3)));
		assertEquals(503, classify(c, vehicle(1.3, 4.0, 1.3)));
		assertEquals(506, classify(c, vehicle(1.3, 2.8, 1.3)), "a gap of 2.85 m or less makes a crane");

		// six axles and more use the 2023 group length: 2.5 m until a spacing of 2.1 m or less is seen
		VehicleRec six = vehicle(3.5, 2.3, 4.0, 1.3, 1.3);
		// Spacings of 2.3, 1.3 and 1.3 m all fall within the 2.5 m group length, giving groups of
		// 1, 2 and 3 axles. In the next vehicle 1.3 m comes first, so the following 2.3 m gap
		// starts a new group.
		assertEquals(901, classify(c, six));
		assertEquals(List.of(1, 2, 3), groups(six));
		VehicleRec fixed = vehicle(3.5, 1.3, 2.3, 4.0, 1.3);
		c.apply(fixed);
		assertEquals(List.of(1, 2, 1, 2), groups(fixed), "2.3 m splits once the length is fixed at 2.1 m");

		// a single axle fits no 1994 class
		assertEquals(1900, classify(c, vehicle()));
	}

	private static List<Integer> groups(VehicleRec v) {
		List<Integer> result = new ArrayList<>();
		v.axleGroups.forEach(g -> result.add(g.naxles()));
		return result;
	}

	@Test
	void lengthClassesIncludeTheirLowerBound() {
		AustroadsLength4Classifier c = new AustroadsLength4Classifier();
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		// A length below the first bin (0.5 m) or past the last (50 m) gives class 0.
		for (double[] lengthAndClass : new double[][] {{0.5, 0}, {5.99, 1}, {6.0, 2}, {12.0, 3}, {21.0, 4}, {50.0, 0}}) {
			v.lengthMeters = lengthAndClass[0];
			assertEquals((int) lengthAndClass[1], classify(c, v), "length " + lengthAndClass[0]);
		}
		assertTrue(c.vehicleClasses.getVehicleClass(4).defaultValues.truckPct > 0);
	}

	@Test
	void standardAxlesOfAnUntypedGroupComeFromItsAxleCount() {
		VehicleRec v = vehicle();
		v.axles.get(0).amassKg = 8200;
		v.addGroup(0, 0);
		// The expected value is the fourth power of the axle load, 9.81 × 8.2 ≈ 80.4 kN, divided
		// by the sum of these five constants. The test takes that sum as the reference load for a
		// single untyped axle.
		double oneAxleLoadKn = -0.0209 + 0.5552 - 7.0916 + 72.447 + 14.606;
		assertEquals(Math.pow(9.81 * 8.2 / oneAxleLoadKn, 4), new StandardAxleComputer().apply(v), 1e-9);
	}
}
