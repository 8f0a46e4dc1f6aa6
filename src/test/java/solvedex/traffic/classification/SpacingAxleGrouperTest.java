/*
 * Checks that SpacingAxleGrouper, built with three metre values, groups a VehicleRec's axles by
 * their spacings into typed axle groups, which VVRule pattern and count rules then test. The truck
 * helper adds a first axle with no spacing, then one axle per given spacing.
 */
package solvedex.traffic.classification;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

class SpacingAxleGrouperTest {

	private static VehicleRec truck(double... spacings) {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		v.addAxle();
		for (double s : spacings) v.addAxle().aspaceMeters = s;
		return v;
	}

	@Test
	void groupsAxlesBySpacingForThePatternRule() {
		// Spacings 4.5, 1.3, 6.0, 1.2, 1.2 give six axles; the gaps of 4.5 and 6.0 split them into
		// a single steer axle, a pair and a triple.
		VehicleRec v = truck(4.5, 1.3, 6.0, 1.2, 1.2);
		new SpacingAxleGrouper(2.1, 3.2, 2.8).accept(v);
		assertEquals(3, v.ngroups());
		assertEquals(AxleGroupRec.AGRecType.SINGLE_STEER, v.axleGroups.get(0).getAxleGroupType());
		assertEquals(AxleGroupRec.AGRecType.TANDEM_DUAL, v.axleGroups.get(1).getAxleGroupType());
		assertEquals(AxleGroupRec.AGRecType.TRI_DUAL, v.axleGroups.get(2).getAxleGroupType());
		// The pattern lists the axles per group, so 1-2-3 matches and 1-2-2 fails.
		assertTrue(new VVRule(VehicleFieldsEnum.gpattern, "1-2-3").test(v));
		assertFalse(new VVRule(VehicleFieldsEnum.gpattern, "1-2-2").test(v));
		assertTrue(new VVRule(VehicleFieldsEnum.ngroups, 3).test(v));
	}

	@Test
	void shortCarGetsANonSteerRearAxle() {
		// One spacing of 2.7 gives two axles in separate groups, the rear one a non-steer single.
		VehicleRec v = truck(2.7);
		new SpacingAxleGrouper(2.1, 3.2, 2.8).accept(v);
		assertEquals(AxleGroupRec.AGRecType.SINGLE_NONSTEER, v.axleGroups.get(1).getAxleGroupType());
		// regrouping replaces the groups
		new SpacingAxleGrouper(2.1, 3.2, 2.8).accept(v);
		// A second grouping run still leaves two groups, not four.
		assertEquals(2, v.ngroups());
	}
}
