/*
 * Builds a VehicleClassificationSystem in code and checks that classes are tried in the order they
 * were added, with a default class when none match. It also checks the range, inverse and
 * missing-axle behaviour of VVRule and VARule. The public helpers vehicle and classify can be used
 * by other tests: classify regroups the axles, applies the system, writes the chosen class into
 * the vehicle and reads it back.
 */
package solvedex.traffic.classification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

public class VehicleClassificationSystemTest {

	/**
	 * The first axle has no spacing and each given spacing adds one axle, so n spacings give n+1
	 * axles.
	 */
	public static VehicleRec vehicle(double... spacingsM) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.addAxle();
		for (double s : spacingsM) v.addAxle().aspaceMeters = s;
		return v;
	}

	public static int classify(VehicleClassificationSystem system, VehicleRec v) {
		// Regrouping comes first because group pattern rules read the axle groups.
		system.reGrouping.execute(v);
		VCRule rule = system.apply(v);
		// apply only picks the rule; set writes its class into the vehicle, and getTCValue returns
		// it.
		rule.set(v);
		return v.getTCValue();
	}

	@Test
	void aSystemBuiltInCodeTriesClassesInTheOrderAdded() {
		// 99 is the class given when no rule matches, as the last classify shows.
		VehicleClassificationSystem system = new VehicleClassificationSystem("test", "Test", 99);
		system.setRegrouper(new SpacingAxleGrouper(2.1, 3.2, 2.8));
		VehicleClassificationBuilder builder = system.newBuilder();
		// class 20 is added first and overlaps class 3 for two-axle spacings of 2 to 3 m
		builder.buildAxleSpacingsRulesMeters(system.addVehicleClass(20, "B", "Both"), 2.0, 3.0).commit();
		builder.buildAxleSpacingsRulesMeters(system.addVehicleClass(3, "L", "Long"), 1.0, 10.0).commit();
		// The pattern 1, 2 asks for a group of one axle followed by a group of two.
		builder.addSimpleGroupPatternRule(system.addVehicleClass(7, "T", "Tandem"), 1, 2);

		assertEquals(20, classify(system, vehicle(2.5)), "the first class added wins an overlap");
		// 4.0 lies outside class 20's 2 to 3 m but inside class 3's 1 to 10 m.
		assertEquals(3, classify(system, vehicle(4.0)));
		assertEquals(7, classify(system, vehicle(4.0, 1.3)));
		// Spacings of 4.0 and 4.0 give three axles and three single groups, so neither the
		// one-spacing classes nor the 1-2 pattern match.
		assertEquals(99, classify(system, vehicle(4.0, 4.0)), "no rule matches");
		assertTrue(system.reGrouping.shouldExecute(), "the group pattern rule needs grouped axles");
	}

	@Test
	void rulesHoldTheirBounds() {
		// The operation includes the lower bound and excludes the upper: 6 passes and 12 fails.
		VVRule inRange = new VVRule(VehicleFieldsEnum.length, VCRuleOperation.greaterthanequalto_and_lessthan, null, 6, 12);
		VehicleRec v = vehicle();
		v.lengthMeters = 6;
		assertTrue(inRange.test(v));
		v.lengthMeters = 12;
		assertFalse(inRange.test(v));
		// setInverse flips the result, so 12 then passes.
		assertTrue(new VVRule(VehicleFieldsEnum.length, VCRuleOperation.greaterthanequalto_and_lessthan, null, 6, 12).setInverse().test(v));

		// an axle that is not there is no match, not an error
		VARule secondSpacing = new VARule(solvedex.traffic.formats.AxleFieldsEnum.aspace, 2, VCRuleOperation.lessthan, 3, 0);
		// Index 2 is the third axle: vehicle(1.0) has only two axles and fails, and in
		// vehicle(1.0, 2.0) that axle's spacing of 2.0 is under 3.
		assertFalse(secondSpacing.test(vehicle(1.0)));
		assertTrue(secondSpacing.test(vehicle(1.0, 2.0)));

		// getFrom maps the symbol text ><= to its operation.
		assertEquals(VCRuleOperation.greaterthan_and_lessthanequalto, VCRuleOperation.getFrom("><="));
		// With equal bounds and both ends open nothing can match, which isSuspect reports.
		assertTrue(new VVRule(VehicleFieldsEnum.length, VCRuleOperation.greaterthan_and_lessthan, null, 5, 5).isSuspect());
	}
}
