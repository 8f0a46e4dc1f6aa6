/*
 * Starts a Jetty count server on a loopback ephemeral port and reads a supplier that has no driver
 * class through a StandInBrowser, whose name-server files have "${countserverport}" replaced by
 * that port. The test fetches station indexes, one station's index entry, and day, survey and
 * whole-station counts as raw files, checking key lines in each. The count server is stopped in
 * finally.
 */
package solvedex.gcfuri.drivers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.countserver.CountServerJetty;

class NativeGCFUriFileServerTest {

	@TempDir
	Path dir;

	/** A supplier with no driver class is read from a count server (countserver/data) at its driver URL. */
	@Test
	void countServerSupplierGivesIndexCoverageAndCounts() throws Exception {
		Server countServer = CountServerJetty.start(new InetSocketAddress("127.0.0.1", 0));
		// The server was bound to port 0, so the actual port is read from its first connector.
		int port = ((ServerConnector) countServer.getConnectors()[0]).getLocalPort();
		try (StandInBrowser web = new StandInBrowser(dir, "${countserverport}", Integer.toString(port))) {
			// raw fails the test if the driver reports an error or gives no file.
			String stations = web.raw("gcf://countserver.supplier/index/station");
			assertTrue(stations.contains("\"CS-101\"") && stations.contains("\"CS-201\""), stations);
			// The region index lists only the stations in that region, among them CS-201.
			assertTrue(web.raw("gcf://countserver.supplier/index/region/south/station").contains("\"CS-201\""));
			// A station's index entry names its year file.
			assertTrue(web.raw("gcf://countserver.supplier/index/station/CS-101").contains("\"yearfile\":\"CS-101_20240101_0000_0.txt\""));

			// the second day of the month file summed by the count server into daily tallies
			String day = web.raw("gcf://countserver.supplier/station/CS-101/2024/3/2?uri_response_td=day");
			assertTrue(day.contains("T,2024/03/02,00,0,1;1437") && day.contains("T,2024/03/02,00,0,2;1295"), day);
			assertTrue(web.raw("gcf://countserver.supplier/station/survey/AM-PEAK?uri_response_td=m15").contains("T,2024/03/05,08,4,2;11"));
			// A station address with no period gives whole-station counts that include a 2023
			// tally line.
			assertTrue(web.raw("gcf://countserver.supplier/station/CS-101").contains("T,2023/01/01,00,0,1;1745872"));
		} finally {
			countServer.stop();
		}
	}
}
