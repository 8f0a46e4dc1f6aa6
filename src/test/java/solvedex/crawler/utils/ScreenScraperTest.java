/*
 * Exercises ApacheDirectoryGetTable and ScreenScraper against an HttpServer that is started before
 * each test and stopped after it. The server answers a path found in PAGES with that page and
 * status 200, and any other path with 404 and "not found". The first test turns the Apache-style
 * listing into file records and expects null for a missing directory. The second uses LinkScraper,
 * whose keyFound hook collects href values, and then saveAll, which fetches one URL per ID into
 * the temp directory and returns an ErrorClass for each URL that failed.
 */
package solvedex.crawler.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import solvedex.crawler.utils.ApacheDirectoryGetTable.ApacheDirectoryGetTableFileRecord;

class ScreenScraperTest {

	/**
	 * Holds a header row of th cells and two separator rows, then the parent directory, a sub/
	 * folder and a 1.5K file a.txt, each as one row of td cells.
	 */
	private static final String LISTING = String.join("\n",
			"<html><body><h1>Index of /data</h1>",
			"  <table>",
			"   <tr><th valign=\"top\"><img src=\"/icons/blank.gif\" alt=\"[ICO]\"></th><th>Name</th><th>Last modified</th><th>Size</th><th>Description</th></tr>",
			"   <tr><th colspan=\"5\"><hr></th></tr>",
			"<tr><td valign=\"top\"><img src=\"/icons/back.gif\" alt=\"[PARENTDIR]\"></td><td><a href=\"/\">Parent Directory</a></td><td>&nbsp;</td><td align=\"right\">  - </td><td>&nbsp;</td></tr>",
			"<tr><td valign=\"top\"><img src=\"/icons/folder.gif\" alt=\"[DIR]\"></td><td><a href=\"sub/\">sub/</a></td><td align=\"right\">2024-03-01 10:15  </td><td align=\"right\">  - </td><td>&nbsp;</td></tr>",
			"<tr><td valign=\"top\"><img src=\"/icons/text.gif\" alt=\"[TXT]\"></td><td><a href=\"a.txt\">a.txt</a></td><td align=\"right\">2024-03-01 10:15  </td><td align=\"right\">1.5K</td><td>counts</td></tr>",
			"   <tr><th colspan=\"5\"><hr></th></tr>",
			"</table></body></html>");

	/**
	 * Keys are exact request paths, so /data/ needs its trailing slash, and page2 is absent.
	 */
	private static final Map<String, String> PAGES = Map.of("/data/", LISTING, "/page1", "<p>one</p>");

	private HttpServer server;
	private String base;

	@TempDir
	File dir;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port and a backlog of 0 takes the system default;
		// base is later built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single context at / receives every request path.
		server.createContext("/", ex -> {
			String page = PAGES.get(ex.getRequestURI().getPath());
			byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
			// The body length is sent before the body, so the client gets a fixed-length response.
			ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			// Closing the exchange ends the response.
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		server.stop(0);
	}

	@Test
	void apacheListingGivesFileAndDirectoryRecords() throws Exception {
		List<ApacheDirectoryGetTableFileRecord> recs = new ApacheDirectoryGetTable().getTable(base + "/data/");
		// the separator rows have no cells and are skipped
		assertEquals(3, recs.size());
		// The parent row becomes the first record, whose toString joins its fields with tabs.
		assertEquals("D\tParent Directory\t\t", recs.get(0).toString());
		// The folder's trailing slash is dropped from its name.
		assertEquals("sub", recs.get(1).Name);
		ApacheDirectoryGetTableFileRecord file = recs.get(2);
		assertEquals("a.txt", file.Name);
		// 1.5K is read as 1.5 × 1024 = 1536 bytes.
		assertEquals(1536L, file.Size);
		// The listing time 2024-03-01 10:15 is taken as UTC.
		assertEquals(Instant.parse("2024-03-01T10:15:00Z").toEpochMilli(), file.Last_modified);
		assertEquals("counts", file.Description);
		// parentDir is the last segment of the listed path.
		assertEquals("data", file.parentDir);

		// A listing that answers 404 gives null.
		assertNull(new ApacheDirectoryGetTable().getTable(base + "/missing/"));
	}

	/**
	 * An inner class, so that its constructor can pass the test's temp directory to ScreenScraper.
	 */
	private class LinkScraper extends ScreenScraper {
		final List<String> links = new ArrayList<>();

		LinkScraper(String urlPattern) { super(urlPattern, dir); }

		@Override
		protected boolean keyFound(int keyID, String line, int pos) {
			// pos is where the key href=" starts; the key is 6 characters long, so the link runs
			// from pos + 6 to the next quote.
			links.add(line.substring(pos + 6, line.indexOf('"', pos + 6)));
			return false;
		}
	}

	@Test
	void scraperReadsLinksAndSavesPages() throws Exception {
		LinkScraper scraper = new LinkScraper(base + "/data/");
		// The img tags use src, not href, so only the three anchors are found, in page order.
		scraper.scrapeLines("href=\"");
		assertEquals(List.of("/", "sub/", "a.txt"), scraper.links);

		// page2 is not on the server: its failure is listed and the batch goes on
		Collection<ScreenScraper.ErrorClass> errors = new LinkScraper(base + "/page{0}").saveAll(1, 2);
		assertEquals(1, errors.size());
		assertEquals(base + "/page2", errors.iterator().next().url);
		// The page fetched for ID 1 is saved under a name that starts with saved_1_.
		File[] saved = dir.listFiles((d, name) -> name.startsWith("saved_1_"));
		assertEquals(1, saved.length);
		assertTrue(Files.readString(saved[0].toPath()).contains("<p>one</p>"));

		// IDs of 1000 and up go into the address without grouping
		assertEquals(base + "/page1234", new LinkScraper(base + "/page{0}").saveAll(1234, 1234).iterator().next().url);
	}
}
