/*
 * Checks VehicleFieldsEnum, which reads and writes single vehicle fields as text in a file's units
 * while the record holds metric values. It also checks that axle detail overrides the stored
 * totals, how a VV line defines the list of observation fields, and a comparator that sorts
 * vehicles by a field and then by time.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VehicleFieldsEnumTest {

	private static final UnitsUsed METRIC = UnitsUsed.SystemOfUnits.metric.createDefault();
	private static final UnitsUsed IMPERIAL = UnitsUsed.SystemOfUnits.imperial.createDefault();

	@Test
	void valuesAreReadInFileUnitsAndHeldMetric() {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		// 60 read as miles per hour is held as about 96.56 kph.
		VehicleFieldsEnum.speed.set("60", IMPERIAL, v);
		VehicleFieldsEnum.mass.set("1000", METRIC, v);
		// The vehicle class has no unit, so null is passed for the units.
		VehicleFieldsEnum.vclass.set("3", null, v);
		assertEquals(96.56, v.speedKph, 0.01);
		// Speed is written with one decimal, so 96.56 prints as 96.6.
		assertEquals("96.6", VehicleFieldsEnum.speed.get(v, METRIC));
		// 1000 kg written in imperial units prints as 2204.6 lb.
		assertEquals("2204.6", VehicleFieldsEnum.mass.get(v, IMPERIAL));
		assertEquals(3, v.getTCValue());
		assertEquals(3, VehicleFieldsEnum.vclass.getValue(v, null));
		// an empty field leaves the value as it was
		VehicleFieldsEnum.speed.set("", METRIC, v);
		assertEquals(96.56, v.speedKph, 0.01);
		// Both bounds lie around the stored 96.56, so the check passes.
		assertTrue(VehicleFieldsEnum.speed.isValueBetween(v, 96, 97));
		// An unset air temperature gives null, not 0.
		assertNull(VehicleFieldsEnum.tempair.getNumber(v));
	}

	@Test
	void axleDetailWinsOverTheVehicleTotals() {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		VehicleFieldsEnum.naxles.set("2", METRIC, v);
		VehicleFieldsEnum.wbase.set("3.1", METRIC, v);
		assertEquals(2, VehicleFieldsEnum.naxles.getNumber(v));
		assertEquals(3.1, VehicleFieldsEnum.wbase.getNumber(v).doubleValue(), 1e-9);
		// Once axles exist, they decide the count and the wheelbase: 3 axles rather than the set
		// 2, and the wheelbase is the sum of the spacings, 1.5 + 4.0 = 5.5.
		v.addAxle();
		v.addAxle().aspaceMeters = 1.5;
		v.addAxle().aspaceMeters = 4.0;
		assertEquals(3, v.naxles());
		assertEquals(5.5, VehicleFieldsEnum.wbase.getNumber(v).doubleValue(), 1e-9);
		// The pattern "1-2" makes two groups, the second holding two axles. Writing the field
		// gives the same pattern back.
		VehicleFieldsEnum.gpattern.set("1-2", METRIC, v);
		assertEquals(2, v.ngroups());
		assertEquals(2, v.axleGroups.get(1).naxles());
		assertEquals("1-2", VehicleFieldsEnum.gpattern.get(v, METRIC));
	}

	@Test
	void vvLineDefinesTheObservationFields() throws Exception {
		VehicleRecordDef vv = new VehicleRecordDef();
		// The VV line lists field IDs, and iteration keeps their order.
		vv.fromLine("vclass,speed,plate");
		assertTrue(vv.isRecording());
		assertTrue(vv.contains(VehicleFieldsEnum.speed));
		List<String> ids = new ArrayList<>();
		for (ObservationField f : vv) ids.add(f.getId());
		assertEquals(List.of("vclass", "speed", "plate"), ids);
		// an unknown ID is a user-defined text field
		VehicleRec v = vv.create(2, 1000);
		// The unknown "plate" field stores its text in the record's userdefined map under its ID.
		for (ObservationField f : vv) if (f.getId().equals("plate")) f.set("ABC123", METRIC, v);
		assertEquals("ABC123", v.userdefined.get("plate"));
	}

	@Test
	void comparatorSortsByFieldThenTime() {
		VehicleRec slow = VehicleRec.createNoTZ(1, 5000);
		VehicleRec fastEarly = VehicleRec.createNoTZ(1, 1000);
		VehicleRec fastLate = VehicleRec.createNoTZ(1, 2000);
		slow.speedKph = 40;
		fastEarly.speedKph = fastLate.speedKph = 80;
		List<VehicleRec> list = new ArrayList<>(List.of(fastLate, slow, fastEarly));
		// Vehicles sort by speed first, so the 40 kph vehicle leads. The two at 80 kph then sort
		// by time, 1000 before 2000.
		list.sort(new VehicleFieldsEnumComparator(VehicleFieldsEnum.speed, METRIC));
		assertEquals(List.of(slow, fastEarly, fastLate), list);
	}
}
