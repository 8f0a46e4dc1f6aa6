package solvedex.gcfuri.drivers.au.vic.melbourne;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class GetParkingTest {

	@TempDir
	Path dir;

	/** Bays of the segment CSV grouped into segments and roads; the sensor pages say which bays are taken. */
	@Test
	void segmentsRoadsAndBayOccupancy() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			String segments = web.raw("gcf://melbourneparking.supplier/index/segment");
			assertTrue(segments.contains("\"description\":\"Collins St between Swanston St and Elizabeth St [2]\""), segments);
			assertTrue(web.raw("gcf://melbourneparking.supplier/index/route").contains("\"Lonsdale St\""));
			// The route ID goes into the address with its space as it is.
			assertTrue(web.raw("gcf://melbourneparking.supplier/index/route/Collins St/segment").contains("\"20001\""));

			// bay 101 is Present (qc 1), bay 102 Unoccupied (qc 0)
			String bays = web.raw("gcf://melbourneparking.supplier/segment/20001/recent");
			assertTrue(bays.contains("VV bayid,lat,lng,qc"), bays);
			// Each bay line is channel 1, then the bay ID, then qc last. The [^\n]* part keeps
			// each match within one line.
			assertTrue(bays.matches("(?s).*1;101,[^\\n]*,1\\n.*") && bays.matches("(?s).*1;102,[^\\n]*,0\\n.*"), bays);
		}
	}
}
