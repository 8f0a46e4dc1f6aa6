/*
 * Checks where the 1994 Austroads class constants c1, c2 and c3 draw their axle-spacing limits
 * under default 2023 classifier options. Each test vehicle is built from spacings in metres and
 * grouped by a SpacingAxleGrouper before a constant's test sees it.
 */
package solvedex.traffic.formats.operators.aus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.formats.VehicleRec;

class Austroads1994ClassEnumTest {

	private static VehicleRec grouped(double... spacings) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.addAxle();
		for (double s : spacings) v.addAxle().aspaceMeters = s;
		new SpacingAxleGrouper(2.1, 3.2, 2.8).accept(v);
		return v;
	}

	@Test
	void shortVehicleLimitSplitsClassesOneAndThree() {
		Austroads2023ClassifierOptions o = new Austroads2023ClassifierOptions();
		// A 3.2 m spacing passes c1 and fails c3, and 3.3 m passes c3, so 3.2 m is the last
		// short-vehicle value.
		assertTrue(Austroads1994ClassEnum.c1.test(grouped(3.2), o));
		assertFalse(Austroads1994ClassEnum.c3.test(grouped(3.2), o));
		assertTrue(Austroads1994ClassEnum.c3.test(grouped(3.3), o));
		// a short vehicle towing a trailer
		assertTrue(Austroads1994ClassEnum.c2.test(grouped(2.8, 3.5), o));
		assertFalse(Austroads1994ClassEnum.c2.test(grouped(3.6, 3.5), o));
	}
}
