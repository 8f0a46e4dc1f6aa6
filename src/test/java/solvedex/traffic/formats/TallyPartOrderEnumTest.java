/*
 * Checks how tally parts are written to and read from body text in the header's units. TF holds
 * the monitoring fields named in the header and TC holds per-class counts. encode appends one part
 * of a tally to a builder, and setTally parses that text back into a tally, checking it against
 * the header.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TallyPartOrderEnumTest {

	/**
	 * Header with imperial units, hourly tallies, three TF fields and a TC record, shared by the
	 * first and last tests.
	 */
	private static RawTrafficDataHeader header() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		h.F.FU.set(UnitsUsed.SystemOfUnits.imperial);
		h.T.TD = TallyDurationEnum.hr;
		h.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		h.T.TF.addField(TrafficMonitoringTallyFieldNamespace.speeda);
		h.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadtpctchange);
		h.T.TC.setAll("cartruck", 2, 1);
		return h;
	}

	@Test
	void partsWriteAndReadBackInTheFileUnits() throws Exception {
		RawTrafficDataHeader h = header();
		VehicleTallyRec t = h.T.create(1, 0, 0L);
		t.trafficmonitoring.totalMotorized = 12;
		// 80.4672 kph is exactly 50 mph (50 × 1.609344), so the imperial file text should read 50.
		t.trafficmonitoring.speed.averageKph = 80.4672;
		t.countsVehType.set(1, 10);
		t.countsVehType.set(2, 2.5);

		StringBuilder tf = new StringBuilder(), tc = new StringBuilder();
		TallyPartOrderEnum.TF.encode(t, h, tf);
		TallyPartOrderEnum.TC.encode(t, h, tc);
		// The unset aadtpctchange field is written as an empty last field, keeping the field
		// count.
		assertEquals("12,50,", tf.toString());
		// Slot 0 was never set and is written as 0. Slot 2 keeps its fraction, 2.5.
		assertEquals("0,10,2.5", tc.toString());

		VehicleTallyRec back = h.T.create(1, 0, 0L);
		TallyPartOrderEnum.TF.setTally(tf.toString(), h, new DecodingOptions(), back);
		TallyPartOrderEnum.TC.setTally(tc.toString(), h, new DecodingOptions(), back);
		assertEquals(12, back.trafficmonitoring.totalMotorized);
		// 50 read in miles per hour is converted back to 80.4672 kph.
		assertEquals(80.4672, back.trafficmonitoring.speed.averageKph, 1e-9);
		// An empty field reads back as null, not as zero.
		assertNull(back.trafficmonitoring.aadtpctchange);
		assertEquals(2.5, back.countsVehType.getDouble(2));
	}

	@Test
	void designValuesWithoutAnEntryForTheirIndexWriteEmpty() throws Exception {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		h.T.TD = TallyDurationEnum.hr;
		// The TF line names four design fields; only two of them get values below.
		EnumHeaderRecords.TF.setValues(h, "k030,k050,d030,d050");
		VehicleTallyRec t = h.T.create(1, 0, 0L);
		h.T.TF.getField("k030").set(1200, h.F.FU, t);
		h.T.TF.getField("d030").set(0.12, h.F.FU, t);

		StringBuilder tf = new StringBuilder();
		TallyPartOrderEnum.TF.encode(t, h, tf);
		// Set values are written with three decimals. k050 and d050 have no value for their index
		// and are written empty.
		assertEquals("1200.000,,0.120,", tf.toString());
	}

	@Test
	void strictDecodingRejectsAWrongNumberOfValues() {
		RawTrafficDataHeader h = header();
		VehicleTallyRec t = h.T.create(1, 0, 0L);
		// The TC line has two values where the header defines three, so it is refused.
		assertThrows(RuntimeException.class, () -> TallyPartOrderEnum.TC.setTally("1,2", h, new DecodingOptions(), t));
		// This TF line has the right field count, so its refusal comes from the value -4 itself.
		assertThrows(RuntimeException.class, () -> TallyPartOrderEnum.TF.setTally("-4,50,", h, new DecodingOptions(), t));
	}
}
