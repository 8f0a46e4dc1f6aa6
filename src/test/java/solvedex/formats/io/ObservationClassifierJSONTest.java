/*
 * Checks that ObservationClassifierJSONDecoder builds a working classification system from JSON,
 * and that the output of ObservationClassifierJSONEncoder reads back the same. Classification is
 * probed through the classify and vehicle helpers of VehicleClassificationSystemTest, so each
 * assertion tests the decoded rules and the axle grouping together. On the encoder side, the map
 * goes through JSONUtils.store to a file and back, and the raw map is checked for its grouping
 * values and for where each class ID sits.
 */
package solvedex.formats.io;

import static solvedex.traffic.classification.VehicleClassificationSystemTest.classify;
import static solvedex.traffic.classification.VehicleClassificationSystemTest.vehicle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.JSONUtils;
import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.aus.AustroadsLength4Classifier;

class ObservationClassifierJSONTest {

	@TempDir
	File dir;

	@Test
	void aSystemIsReadFromAJSONFile() throws Exception {
		File f = new File(dir, "classes.json");
		// The classes array is indexed by class ID, with null at 0. Class 1 needs two axles, with
		// axle 1's spacing between 1.7 and 3.2. Class 2 matches either the group pattern 1-2 or a
		// first group of at least three axles. Axles are grouped while their spacing is at most
		// 2.0.
		Files.writeString(f.toPath(), String.join("\n",
				"{\"id\": \"mine\", \"description\": \"Mine\", \"version\": \"1\", \"unclassified\": 0,",
				" \"axlegrouping\": {\"typeid\": \"maxspace\", \"value\": 2.0},",
				" \"classes\": [null,",
				"  {\"code\": \"SV\", \"label\": \"Short\", \"defaults\": {\"axles\": 2},",
				"   \"rules\": [{\"AND\": [{\"VV\": [\"naxles\", \"equalto\", 2]}, {\"VA\": [1, \"aspace\", \">=<\", 1.7, 3.2]}]}]},",
				"  {\"code\": \"T\", \"label\": \"Tandem\", \"rules\": [{\"VV\": [\"gpattern\", \"=\", \"1-2\"]}, {\"VG\": [0, \"gnaxles\", \">=\", 3]}]}",
				" ]}"));
		VehicleClassificationSystem system = new ObservationClassifierJSONDecoder().apply(f);

		assertEquals("mine", system.getId());
		assertEquals(2.0, system.getVehicleClass(1).defaultValues.axlesPerVehicle);
		// One spacing of 2.7 gives two axles with a spacing inside 1.7 to 3.2, so the vehicle is
		// class 1.
		assertEquals(1, classify(system, vehicle(2.7)));
		assertEquals(2, classify(system, vehicle(4.0, 2.0)), "a spacing of 2.0 m stays in the group");
		// A spacing of 2.1 exceeds maxspace 2.0, so the three axles form 1-1-1, fail both classes
		// and fall to unclassified 0.
		assertEquals(0, classify(system, vehicle(4.0, 2.1)));
		// Both spacings are within 2.0, so one group of three meets the second rule of class 2;
		// this shows that any one rule of a class is enough.
		assertEquals(2, classify(system, vehicle(1.0, 1.0)), "three axles in the first group");

		// Truncated JSON makes the decoder throw IllegalArgumentException.
		Files.writeString(f.toPath(), "{\"classes\": ");
		assertThrows(IllegalArgumentException.class, () -> new ObservationClassifierJSONDecoder().apply(f));
	}

	@Test
	void encodedSystemsReadBackWithTheirClassIDsAndGrouping() throws Exception {
		VehicleClassificationSystem lengths = new AustroadsLength4Classifier().vehicleClasses;
		lengths.setRegrouper(new SpacingAxleGrouper(2.5, 3.0, 2.7));
		Map<String, Object> map = new ObservationClassifierJSONEncoder(null).toClassifierMap(lengths);
		File f = new File(dir, "length4.json");
		JSONUtils.store(map, f);

		VehicleClassificationSystem back = new ObservationClassifierJSONDecoder().apply(f);
		assertEquals(List.of(0, 1, 2, 3, 4), back.getClassIDs());
		assertEquals("Med", back.getVehicleClass(2).getDescription());
		VehicleRec v = vehicle();
		v.lengthMeters = 12.5;
		// A 12.5 m vehicle lands in class 3 of the decoded length classes.
		assertEquals(3, classify(back, v));
		Map<?, ?> grouping = (Map<?, ?>) JSONUtils.fileToJSONObj(f).get("axlegrouping");
		// The three grouper numbers come back under value, car and caravg, in the order they were
		// given.
		assertEquals(List.of(2.5, 3.0, 2.7), List.of(grouping.get("value"), grouping.get("car"), grouping.get("caravg")));

		// a system whose class IDs start above 0 keeps them
		Map<String, Object> onlyClass5 = new ObservationClassifierJSONEncoder(null).toClassifierMap(systemWithClass5());
		List<?> classes = (List<?>) onlyClass5.get("classes");
		// Each class is placed at its ID's index, so class 5 alone gives six entries with nulls
		// before it.
		assertEquals(6, classes.size());
		assertNull(classes.get(1));
		assertEquals("Five", ((Map<?, ?>) classes.get(5)).get("label"));
	}

	private static VehicleClassificationSystem systemWithClass5() {
		VehicleClassificationSystem system = new VehicleClassificationSystem("five", "Five only", 0);
		system.newBuilder().addSimpleLengthRule(system.addVehicleClass(5, "5", "Five"), 1, 2);
		return system;
	}
}
