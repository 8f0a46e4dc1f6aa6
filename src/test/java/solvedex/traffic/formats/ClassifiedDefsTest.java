/*
 * Checks the tally definitions that a RawTrafficDataHeader holds in its T records. These are speed
 * bins set from a TS header line, well-known classification systems applied through
 * WKClassificationSystemName, and TC, TF and TO lines read from text and written back. Setting or
 * clearing a definition also changes the TO part order, which hasPart checks.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClassifiedDefsTest {

	@Test
	void speedBinsWithAWiderFirstBinAndAnOpenTopBin() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		// Worked from the assertions: bin 0 lies below 40, bin 1 covers 40 to 45, bin 2 covers 45
		// to 50 and bin 3 starts at 50; bin 4, the maximum, covers all speeds from 55 up, so 200
		// falls in it.
		EnumHeaderRecords.TS.setValues(h, "tmg,0,40,5,4");
		ClassifiedSpeedDef TS = h.T.TS;
		assertEquals(0, TS.getBin(39.9));
		assertEquals(1, TS.getBin(40));
		assertEquals(1, TS.getBin(44.9));
		assertEquals(2, TS.getBin(45));
		assertEquals(4, TS.getBin(200));
		assertEquals(50.0, TS.getBinLower(3));
		assertEquals(4, TS.getMaximumBin());
		// getValues gives back the same text, so the line round-trips.
		assertArrayEquals(new String[] {"tmg,0,40,5,4"}, EnumHeaderRecords.TS.getValues(h));
		// Setting TS also adds TS to the TO part order.
		assertTrue(h.T.TO.hasPart(TallyPartOrderEnum.TS));

		VehicleRec reverse = VehicleRec.createNoTZ(1, 0);
		reverse.speedKph = -46;
		// A negative speed is binned by its size: -46 lands in bin 2, as 46 would.
		assertEquals(2, TS.getBin(reverse));
	}

	@Test
	void wellKnownSystemsSetTheirDefinitionAndPart() {
		TallyRecordsDef T = new RawTrafficDataHeader().T;
		WKClassificationSystemName._10kph.set(T);
		// _10kph gives 15 bins with a first step of 10 kph.
		assertEquals(15, T.TS.numberOfBins);
		assertEquals(10.0, T.TS.getFirstBinStepKph());
		assertTrue(T.TO.hasPart(TallyPartOrderEnum.TS));

		// fromName accepts the upper-case name and finds _austroads94.
		WKClassificationSystemName.fromName("AUSTROADS94").set(T);
		assertSame(WKClassificationSystemName._austroads94, T.TC.WKID);
		assertEquals(16, T.TC.getNumberOfBinsInRecord());
		SpecialClassificationCounter motorized = T.TC.getWKTypeClass(WKTypeClass.motorized);
		// Motorized counts class 13 but not class 15, which the bicycle counter counts;
		// austroads94 has no pedestrian counter, so that lookup gives null.
		assertTrue(motorized.isCounted(13));
		assertFalse(motorized.isCounted(15));
		assertTrue(T.TC.getWKTypeClass(WKTypeClass.bicycle).isCounted(15));
		assertNull(T.TC.getWKTypeClass(WKTypeClass.pedestrian));

		// Clearing TC with a null system stops recording and removes TC from TO.
		T.TC.setAll(null, -1, 0);
		assertFalse(T.TC.isRecording());
		assertFalse(T.TO.hasPart(TallyPartOrderEnum.TC));
		// An unknown name throws instead of returning null.
		assertThrows(IllegalArgumentException.class, () -> WKClassificationSystemName.fromName("nosuchscheme"));
	}

	@Test
	void classificationHeaderRecordsReadTheirFields() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		// One line sets the system, the maximum bin 14 and the ID 42.
		EnumHeaderRecords.TC.setValues(h, "fhwaschemef,1,14,42");
		assertSame(WKClassificationSystemName._fhwaschemef, h.T.TC.WKID);
		assertEquals(42L, h.T.TC.getID());
		assertEquals(14, h.T.TC.getMaximumBin());
		assertArrayEquals(new String[] {"fhwaschemef,1,14,42"}, EnumHeaderRecords.TC.getValues(h));

		EnumHeaderRecords.TF.setValues(h, "motorized,k030,rssisum");
		// Names resolve to field kinds: motorized to the namespace constant itself, k030 to a
		// design volume, and the unknown rssisum to a user-defined field.
		assertTrue(h.T.TF.getField("motorized") == TrafficMonitoringTallyFieldNamespace.motorized);
		assertTrue(h.T.TF.getField("k030") instanceof TrafficMonitoringDesignVolumes);
		assertTrue(h.T.TF.getField("rssisum") instanceof UserDefinedTallyField);

		EnumHeaderRecords.TO.setValues(h, "TC,TF");
		// TO set from text prints back unchanged.
		assertArrayEquals(new String[] {"TC,TF"}, EnumHeaderRecords.TO.getValues(h));
	}
}
