/*
 * Checks that ShiftClasses moves every class up by one in both tallies and vehicles, and grows the
 * class range and count arrays to fit.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

class ShiftClassesTest {

	@Test
	void everyClassMovesUpIncludingTheHighest() throws Exception {
		RawTrafficData data = new RawTrafficData();
		// Declares classes 1 to 3. The tally counts below are indexed by class, with index 0
		// unused.
		data.header.T.TC.setAll(null, 3, 1);
		VehicleTallyRec t = data.header.T.create(1, 0, 0L);
		t.initCountsVehType(new double[] {0, 5, 6, 7});
		data.addTally(t);
		VehicleRec v = data.header.VV.create(1, 0L);
		v.setTCValue(3);
		data.addObservation(v);

		// Counts {0,5,6,7} become five slots with class 2 = 5 and class 4 = 7. The highest class
		// and the class-3 vehicle both become 4.
		new ShiftClasses().operate(data);

		assertEquals(4, data.header.T.TC.HighestClassID);
		assertEquals(5, t.countsVehType.length);
		assertEquals(5, t.countsVehType.getInt(2));
		assertEquals(7, t.countsVehType.getInt(4));
		assertEquals(4, v.getTCValue());
	}
}
