/*
 * Checks that a registration view reads and writes through the VehicleRec it wraps. The plate and
 * colour land in the record's own fields, and the make goes into its userdefined map under
 * reg_make. A null passed to setMakeAndModel keeps the earlier make. Once the record holds axles,
 * the wheelbase comes from the second axle's spacing (2.9 m) instead of the 3.2 m set before.
 */
package solvedex.traffic.rego;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.VehicleRec;

class VehicleRegistrationFromVehicleRecTest {

	@Test
	void registrationIsKeptInTheVehicleRecord() {
		VehicleRec v = VehicleRec.createNoTZ(1, 0);
		VehicleRegistrationFromVehicleRec rego = new VehicleRegistrationFromVehicleRec(v);
		assertNull(rego.toString(), "no plate yet");
		assertEquals(0, rego.getYear());

		rego.set("VIC", "ABC123", "white", 2019, "VIN1", "Ford", "Ranger");
		rego.setAxleInfo(2, 3.2);
		assertEquals("ABC123", v.getLicensePlate().value);
		assertEquals("white", v.color);
		assertEquals("Ford", v.userdefined.get("reg_make"));
		assertEquals(2019, rego.getYear());
		assertEquals(2, rego.getNumberOfAxles());
		assertEquals(3.2, rego.getWheelbase());

		// a null leaves the earlier value; the wheelbase comes from the axles once they are held
		rego.setMakeAndModel(null, "Everest");
		assertEquals("Ford", rego.getMake());
		assertEquals("Everest", rego.getModel());
		v.addAxle();
		v.addAxle().aspaceMeters = 2.9;
		assertEquals(2.9, rego.getWheelbase(), 1e-9);
		assertEquals(VehicleRegistrationStatus.valid, rego.getCurrentStatus());
	}
}
