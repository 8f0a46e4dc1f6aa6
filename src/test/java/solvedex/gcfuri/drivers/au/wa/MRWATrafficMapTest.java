/*
 * Checks that the count site list served for the mainroadswa supplier is indexed by route and by
 * site-type group. A route entry carries its coordinates, and a route's station list holds both of
 * its sites. A group's station list holds only its members, so site 5002 is absent from CAR_TRUCK.
 */
package solvedex.gcfuri.drivers.au.wa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class MRWATrafficMapTest {

	@TempDir
	Path dir;

	/** The count site list is split into routes and site-type groups. */
	@Test
	void siteListGivesRoutesAndGroups() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			String routes = web.raw("gcf://mainroadswa.supplier/index/route");
			assertTrue(routes.contains("\"KWINANA FWY\"") && routes.contains("[115.845, -32.03]"), routes);
			String kwinana = web.raw("gcf://mainroadswa.supplier/index/route/KWINANA FWY/station");
			assertTrue(kwinana.contains("\"5001\"") && kwinana.contains("\"5002\""), kwinana);
			assertTrue(web.raw("gcf://mainroadswa.supplier/index/group").contains("\"CAR_TRUCK\""));
			// The index lists the group as CAR_TRUCK, but it is asked for as Car_Truck and still
			// answers.
			String carTruck = web.raw("gcf://mainroadswa.supplier/index/group/Car_Truck/station");
			assertTrue(carTruck.contains("\"description\":\"North of Canning Hwy\""), carTruck);
			assertFalse(carTruck.contains("\"5002\""), carTruck);
		}
	}
}
