package solvedex.gcfuri.drivers.au.vic.melbourne;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class GetPedsTest {

	@TempDir
	Path dir;

	/** Sensor places come from the supplier's station file at trafficdata.example, counts from the city's APIs. */
	@Test
	void sensorsTodayAndAMonthFile() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			String sensors = web.raw("gcf://melbournepeds.supplier/index/station");
			// Station 3 appears in the supplier's station file.
			assertTrue(sensors.contains("\"Bourke Street Mall (North)\"") && sensors.contains("\"id\": \"3\""), sensors);

			// hour 2 is -1 in the answer and is left out
			String today = web.raw("gcf://melbournepeds.supplier/station/1/recent");
			assertTrue(today.contains("T,2024/03/05,01,0,1;8") && today.contains("T,2024/03/05,17,0,1;530"), today);
			// Hour 02 gives no tally line at all.
			assertFalse(today.contains("T,2024/03/05,02,"), today);

			// every month from January three years back is offered
			int year = solvedex.traffic.formats.RawFmtUtils.getYear(System.currentTimeMillis());
			assertTrue(web.raw("gcf://melbournepeds.supplier/index/station/1").contains("\"yearmin\":" + (year - 3)));

			// the month file is split by column; the column is found by its description
			String month = web.raw("gcf://melbournepeds.supplier/station/2/2024/3");
			assertTrue(month.contains("SL s,0,description,Flinders St Station Underpass"), month);
			// Rows from hour 01 on 1 March and hour 00 on 2 March both come from the column found
			// for station 2.
			assertTrue(month.contains("T,2024/03/01,01,0,1;40") && month.contains("T,2024/03/02,00,0,1;30"), month);
		}
	}
}
