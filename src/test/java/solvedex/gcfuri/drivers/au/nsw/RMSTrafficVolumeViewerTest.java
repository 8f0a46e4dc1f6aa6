package solvedex.gcfuri.drivers.au.nsw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class RMSTrafficVolumeViewerTest {

	@TempDir
	Path dir;

	/** CARTO SQL answers of the apps endpoint and the UAT endpoint. */
	@Test
	void sqlAnswersGiveIndexesCoverageAndCounts() throws Exception {
		// No placeholders are passed, so the name server's files are served as written.
		try (StandInBrowser web = new StandInBrowser(dir)) {
			String lgas = web.raw("gcf://nswvolumes.supplier/index/region");
			assertTrue(lgas.contains("\"Sydney\"") && lgas.contains("\"2 stations\""), lgas);
			String sydney = web.raw("gcf://nswvolumes.supplier/index/region/Sydney/station");
			assertTrue(sydney.contains("\"33001\"") && sydney.contains("\"route\":\"A1\""), sydney);
			// months with hourly data (March and April 2024) get a month file
			String coverage = web.raw("gcf://nswvolumes.supplier/index/station/33001");
			// The month file carries April's date, and the annual file carries an all-zero date
			// with suffix 1.
			assertTrue(coverage.contains("\"monthfile\":\"33001_20240401_0000_0.txt\"") && coverage.contains("\"annualfile\":\"33001_00000000_0000_1.txt\""), coverage);

			// north (1) and south (5) channels; the heavy-vehicle row is not an AADT
			String annual = web.raw("gcf://nswvolumes.supplier/station/33001");
			// Each year gives one tally per channel, dated 1 January at hour 00.
			assertTrue(annual.contains("T,2022/01/01,00,0,1;15200") && annual.contains("T,2022/01/01,00,0,5;14800"), annual);
			assertTrue(annual.contains("T,2023/01/01,00,0,1;15650"), annual);

			// light and heavy rows of one hour fill one tally; a "null" hour gives none
			String month = web.raw("gcf://nswvolumes.supplier/station/33001/2024/3");
			// 110 = 100 light + 10 heavy, and 170 = 150 + 20.
			assertTrue(month.contains("T,2024/03/05,07,0,1;110;0,100,10") && month.contains("T,2024/03/05,08,0,1;170;0,150,20"), month);
			assertTrue(month.contains("T,2024/03/05,07,0,5;90"), month);
			// Splitting on "\nT," gives one piece more than the tally lines. The three lines are
			// 07 and 08 on channel 1 and 07 on channel 5.
			assertEquals(3, month.split("\nT,").length - 1, month);
		}
	}
}
