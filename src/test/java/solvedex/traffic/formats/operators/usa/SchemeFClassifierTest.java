/*
 * Checks the Scheme F classifier against vehicles given as axle spacings in metres, while the test
 * names the class bounds in inches. A vehicle that fits no class, such as one with ten axles or
 * with a 0.2 m spacing, gets 14.
 */
package solvedex.traffic.formats.operators.usa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.VehicleRec;

class SchemeFClassifierTest {

	/** a vehicle of axles with these spacings in metres (the first axle has none) */
	static int classify(double... spacingsM) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.addAxle();
		for (double s : spacingsM) v.addAxle().aspaceMeters = s;
		new SchemeFClassifier().apply(v);
		return v.getTCValue();
	}

	@Test
	void vehiclesByAxleSpacingsInInches() {
		assertEquals(1, classify(1.5), "motorcycle");
		assertEquals(2, classify(2.7), "car");
		assertEquals(2, classify(2.7, 3.0, 1.2), "car with a two-axle trailer");
		assertEquals(3, classify(3.2), "pickup");
		assertEquals(5, classify(5.0), "two-axle single unit truck");
		assertEquals(4, classify(7.0), "bus");
		assertEquals(6, classify(5.0, 1.3));
		assertEquals(8, classify(5.0, 6.0));
		assertEquals(9, classify(3.5, 1.3, 6.0, 1.3));
		assertEquals(13, classify(3.5, 1.3, 6.0, 1.3, 1.3, 6.0, 1.3, 1.3));
		assertEquals(14, classify(3.5, 1.3, 6.0, 1.3, 1.3, 3.0, 1.3, 6.0, 1.3, 1.3), "ten axles are unclassified");
	}

	@Test
	void classBoundsAreInclusiveBelowAndExclusiveAbove() {
		// 122.4 in is 3.10896 m, 156 in is 3.9624 m
		assertEquals(2, classify(3.1089));
		assertEquals(3, classify(3.10896));
		assertEquals(3, classify(3.9623));
		assertEquals(5, classify(3.9624));
		assertEquals(14, classify(0.2), "below 12 in");
	}
}
