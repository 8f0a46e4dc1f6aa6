package solvedex.gcfuri.drivers.us.tx.austin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class SocrataATXTest {

	@TempDir
	Path dir;

	/** Pages of the locations dataset until an empty one, split into routes by the first comment. */
	@Test
	void locationsGiveRoutesAndTheirStations() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			String routes = web.raw("gcf://austin.supplier/index/route");
			assertTrue(routes.contains("\"LAMAR\"") && routes.contains("\"CONGRESS\""), routes);
			// the route's point is the centre of its two stations
			assertTrue(routes.contains("[-97.7465, 30.2745]"), routes);
			String lamar = web.raw("gcf://austin.supplier/index/route/LAMAR/station");
			assertTrue(lamar.contains("\"ATD24-101\"") && lamar.contains("\"ATD24-102\""), lamar);
			assertFalse(lamar.contains("ATD24-201"), lamar);
		}
	}
}
