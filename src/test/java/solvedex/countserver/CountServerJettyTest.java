/*
 * Starts the shipped webapp once in Jetty on a loopback port, then sends plain HTTP GETs to it.
 * Answers are checked by substrings of their bodies, by headers, by status codes and by error
 * text. Start and stop run once for the whole class, so every test shares one server and the base
 * URL built from its actual port.
 */
package solvedex.countserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;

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
		// Port 0 lets the system pick a free port. The real port is then read back from the first
		// connector.
		server = CountServerJetty.start(new InetSocketAddress("127.0.0.1", 0));
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/countserver/";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection open(String path) throws Exception {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	private static String read(InputStream in) throws Exception {
		try (in) {
			// ISO-8859-1 maps each byte to exactly one char, so binary bodies such as the xlsx can
			// be read as strings without decoding errors.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = open(path);
		// Any status other than 200 fails the test, with the path as the message.
		assertEquals(200, c.getResponseCode(), path);
		return read(c.getInputStream());
	}

	@Test
	void answersDomainInfoIndexesAndCounts() throws Exception {
		assertTrue(get("").contains("\"stations_counts_day\": true"));
		String stations = get("index/station");
		assertTrue(stations.contains("\"CS-101\"") && stations.contains("\"CS-201\""));
		assertTrue(get("index/region/south/station").contains("\"CS-201\""));
		assertTrue(get("index/station/CS-101").contains("\"year_2024\""));

		// The same station is asked for at each level: the whole history from 2023, then the year
		// 2024, then March 2024, each with its own total tally.
		assertTrue(get("station/CS-101/recent").contains("SR 2024-03-05T08:00:00.000,2024-03-05T09:00:00.000"));
		assertTrue(get("station/CS-101").contains("T,2023/01/01,00,0,1;1745872"));
		assertTrue(get("station/CS-101/2024").contains("T,2024/01/01,00,0,1;141230"));
		assertTrue(get("station/CS-101/2024/3").contains("T,2024/03/01,00,0,1;12"));
		// The empty suffix is the station level, so all four period levels must answer in JSON
		// with the station ID.
		for (String counts : new String[] { "", "/2024", "/2024/3", "/2024/3/2" })
			assertTrue(get("station/CS-101" + counts + "?f=json").contains("\"SI\": \"CS-101\""), counts);

		// two hourly days from the month file; the second day summed into one daily tally
		String day = get("station/CS-101/2024/3/2?uri_response_td=day");
		assertTrue(day.contains("TD day"));
		assertTrue(day.contains("T,2024/03/02,00,0,1;1437"));
		assertTrue(day.contains("T,2024/03/02,00,0,2;1295"));

		assertTrue(get("station/survey/AM-PEAK?uri_response_td=m15").contains("T,2024/03/05,08,4,2;11"));
		// An unknown station still answers 200, with the literal body null.
		assertEquals("null", get("station/CS-999/2024/3/2").trim());
		// An unknown path answers 200 with a JSON error status, since get asserts 200.
		assertTrue(get("bogus/1").contains("\"status\": \"error\""));
	}

	@Test
	void answersReportsInEachFormat() throws Exception {
		String day = "station/CS-101/2024/3/2?cbf=";
		assertTrue(get(day + "channel_motorized_time&f=html").contains("<td class=\"col_1\">10</td><td class=\"col_2\">68</td>"));
		assertTrue(get(day + "channel_motorized_time&f=csv").contains("\n2024-03-02 00,10,68"));
		assertTrue(get(day + "channel_motorized_time&f=json").contains("{\"v\": 10}, {\"v\": 68}"));
		HttpURLConnection xlsx = open(day + "channel_motorized_time&f=xlsx");
		assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", xlsx.getContentType());
		// An xlsx file is a zip archive, so its bytes begin with "PK".
		assertTrue(read(xlsx.getInputStream()).startsWith("PK"));

		String list = get(day + "numericreports&f=json&callback=cb");
		// With callback=cb the JSON is wrapped as cb(...); so it can be loaded as JSONP.
		assertTrue(list.startsWith("cb(") && list.trim().endsWith(");"));
		assertTrue(list.contains("\"key\": \"channel_motorized_time\""));

		// a file is an attachment unless p asks for a page
		assertTrue(open("station/CS-101/2024/3/2").getHeaderField("Content-Disposition").contains("attachment"));
		assertEquals(null, open("station/CS-101/2024/3/2?p=page").getHeaderField("Content-Disposition"));

		// an unknown report is an error with its message, without the stack trace
		HttpURLConnection unknown = open(day + "nosuch_report&f=html");
		assertEquals(500, unknown.getResponseCode());
		String error = read(unknown.getErrorStream());
		assertTrue(error.contains("Unknown report: nosuch_report"));
		// Stack trace frames would contain "at solvedex.", so their absence shows that only the
		// message is sent.
		assertFalse(error.contains("at solvedex."));
		// so is a report without a format, not an empty answer
		assertEquals(500, open(day + "channel_motorized_time").getResponseCode());
	}

	@Test
	void logsReachTheConsole() {
		// without a logging provider, why the server could not start would be logged nowhere
		assertFalse(LoggerFactory.getILoggerFactory() instanceof NOPLoggerFactory);
	}
}
