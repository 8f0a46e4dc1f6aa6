package solvedex.countserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The webapp as shipped (web.xml, countserver/countserver.properties, countserver/data) in Jetty.
 */
class CountServerJettyTest {

	private static Server server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		server = CountServerJetty.start(new InetSocketAddress("127.0.0.1", 0));
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/countserver/";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		assertEquals(200, c.getResponseCode(), path);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void answersDomainInfoIndexesAndCounts() throws Exception {
		assertTrue(get("").contains("\"stations_counts_day\": true"));
		String stations = get("index/station");
		assertTrue(stations.contains("\"CS-101\"") && stations.contains("\"CS-201\""));
		assertTrue(get("index/region/south/station").contains("\"CS-201\""));

		// two hourly days from the month file; the second day summed into one daily tally
		String day = get("station/CS-101/2024/3/2?uri_response_td=day");
		assertTrue(day.contains("TD day"));
		assertTrue(day.contains("T,2024/03/02,00,0,1;1437"));
		assertTrue(day.contains("T,2024/03/02,00,0,2;1295"));

		assertTrue(get("station/survey/AM-PEAK?uri_response_td=m15").contains("T,2024/03/05,08,4,2;11"));
		assertEquals("null", get("station/CS-999/2024/3/2").trim());
		assertTrue(get("bogus/1").contains("\"status\": \"error\""));
	}
}
