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

	/**
	 * The daily-totals dataset named by driverconfig: a row naming a location station adds a survey
	 * to that station's coverage, its directional totals the survey's day tallies.
	 */
	@Test
	void dailyTotalsGiveCoverageAndSurveyCounts() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			String coverage = web.raw("gcf://austin.supplier/index/station/ATD24-101");
			// the two dated rows of ATD24-101: 2024-02-06 and 2024-02-07
			assertTrue(coverage.contains("\"surveyid\":\"1707177600000_atd24-101\"")
					&& coverage.contains("\"surveyid\":\"1707264000000_atd24-101\""), coverage);
			String counts = web.raw("gcf://austin.supplier/station/survey/1707177600000_atd24-101");
			// northbound on channel 1, southbound on channel 5; no eastbound or westbound column
			assertTrue(counts.contains("T,2024/02/06,00,0,1;1200") && counts.contains("T,2024/02/06,00,0,5;1100"), counts);
			// The eastbound and westbound channels would be 3 and 7, and neither may appear.
			assertFalse(counts.contains(",3;") || counts.contains(",7;"), counts);
			String page = StandInBrowser.page(web.fetch("gcf://austin.supplier/station/survey/1707177600000_atd24-101"));
			// the direction columns come in the order of the station's direction set
			assertTrue(page.contains("2024-02-06 1200 1100 2300.0") || page.contains("2024-02-06 1100 1200 2300.0"), page);
		}
	}
}
