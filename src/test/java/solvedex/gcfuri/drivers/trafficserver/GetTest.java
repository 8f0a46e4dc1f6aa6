/*
 * Checks that the trafficserver driver, reached through a StandInBrowser working in a JUnit
 * temporary folder, turns the acme supplier's exportexec answers into three things: region and
 * station indexes, station coverage with its year range, and GCF count records at year, month, day
 * and survey level.
 */
package solvedex.gcfuri.drivers.trafficserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.StandInBrowser;

class GetTest {

	@TempDir
	Path dir;

	/** driverconfig acme gives https://exports.vendor.example/acme/exportexec.jsp. */
	@Test
	void exportexecAnswersGiveIndexesCoverageAndCounts() throws Exception {
		// The try-with-resources closes the browser after the assertions, whether they pass or
		// fail.
		try (StandInBrowser web = new StandInBrowser(dir)) {
			String regions = web.raw("gcf://trafficserver.acme.supplier/index/region");
			// regions without a name are left out; the label becomes the description
			assertTrue(regions.contains("\"R1\"") && regions.contains("\"description\":\"North\""), regions);
			assertFalse(regions.contains("skipped"), regions);
			assertTrue(web.raw("gcf://trafficserver.acme.supplier/index/region/R1/station").contains("\"Pitt St\""));
			assertTrue(web.raw("gcf://trafficserver.acme.supplier/index/station/S1").contains("\"yearmax\":2024"));

			// fetch keeps the GCFUriFile so that one answer can be checked twice: raw gives the
			// GCF text, which holds the annual total 1610 as a T record dated 1 January, and page
			// gives the rendered page, which shows it as the line for 2024.
			GCFUriFile annual = web.fetch("gcf://trafficserver.acme.supplier/station/S1");
			assertTrue(StandInBrowser.raw(annual).contains("T,2024/01/01,00,0,1;1610"));
			assertTrue(StandInBrowser.page(annual).contains("2024 1610"), StandInBrowser.page(annual));
			// The month path /2024/3 gives an hour-8 record of 71 on 6 March, and the day path
			// /2024/3/5 gives a record of 64 on 5 March; the survey record differs from these in
			// the field after the hour, 1 instead of 0.
			assertTrue(web.raw("gcf://trafficserver.acme.supplier/station/S1/2024/3").contains("T,2024/03/06,08,0,1;71"));
			assertTrue(web.raw("gcf://trafficserver.acme.supplier/station/S1/2024/3/5").contains("T,2024/03/05,08,0,1;64"));
			assertTrue(web.raw("gcf://trafficserver.acme.supplier/station/survey/SV1").contains("T,2024/03/05,08,1,1;17"));
		}
	}
}
