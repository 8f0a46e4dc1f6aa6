/*
 * Each test builds a CountServer through CountServerServletFoundation, from properties pointing at
 * a folder getter over a fresh copy of countserver/data and at a temp cache folder, always for the
 * day station/CS-101/2024/3/2. The tests cover key checking and how the cached file for that day
 * is reused, refused while marked as started, and rebuilt. They also cover how fragment settings
 * stored by the controller reach the report list and replace the tally duration.
 */
package solvedex.countserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.countserver.spi.CSController;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.TextReportEncoderEnum;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriParser;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

/**
 * The count server as the servlet's foundation builds it for a request, over a copy of the
 * shipped data folder with keys.txt allowing "k1", and a cache of its own.
 */
class CountServerTest {

	@TempDir
	File dir;

	/**
	 * Parsed with no query parameters, so the defaults apply, including the hourly TD.
	 */
	private final GCFUri day = GCFUriParser.parsePathAndParams("station/CS-101/2024/3/2", (String) null);

	@BeforeEach
	void copyData() throws Exception {
		File data = new File(dir, "data");
		data.mkdir();
		for (File f : new File("countserver/data").listFiles())
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		Files.writeString(new File(data, "keys.txt").toPath(), "k1\n");
	}

	/**
	 * Servers built within one test share dir/cache, so each new server sees the files and
	 * settings the earlier ones left. The cache duration is "0" or "60000", passed as text.
	 */
	private CountServer server(String cacheDuration, String key) throws Exception {
		Properties props = new Properties();
		props.setProperty("countserver.filesystem.datadir", new File(dir, "cache").getPath());
		props.setProperty("countserver.factory", "solvedex.countserver.folder.FolderGetterFactory");
		props.setProperty("countserver.factory.init", new File(dir, "data").getPath());
		props.setProperty("countserver.filesystem.cacheduration", cacheDuration);
		return new CountServerServletFoundation(props).createCountServer(null, day, key);
	}

	@Test
	void aKeyNotAllowedGivesNoServer() {
		// A key missing from keys.txt and a missing key both refuse to build a server.
		assertThrows(SecurityException.class, () -> server("0", "k2"));
		assertThrows(SecurityException.class, () -> server("0", null));
	}

	@Test
	void cacheIsReusedWhenCleanRefusedInProgressAndRebuiltWhenOff() throws Exception {
		// The first get writes the cache file. With a cache duration of 60000, a later server
		// returns the stale content of 40 '#' characters unchanged, which shows the cache is
		// reused without checking its contents.
		File cached = server("60000", "k1").get(day, null).getRawFile();
		String stale = "#".repeat(40);
		Files.writeString(cached.toPath(), stale);
		assertEquals(stale, Files.readString(server("60000", "k1").get(day, null).getRawFile().toPath()));

		// A cache file starting with "STARTED" counts as generation in progress, so get throws.
		// clearInProgress reports clearing one such entry, after which the next get rebuilds the
		// hourly file.
		Files.writeString(cached.toPath(), "STARTED 1\n");
		Exception inProgress = assertThrows(Exception.class, () -> server("60000", "k1").get(day, null));
		assertEquals("Report is being generated. Please wait", inProgress.getMessage());
		assertEquals(1, server("60000", "k1").countServerConfig.getController().getCacheController().clearInProgress());
		assertTrue(Files.readString(server("60000", "k1").get(day, null).getRawFile().toPath()).contains("TD hr"));

		Files.writeString(cached.toPath(), stale);
		// With a cache duration of 0, even a fresh stale file is rebuilt.
		assertTrue(Files.readString(server("0", "k1").get(day, null).getRawFile().toPath()).contains("TD hr"));
	}

	@Test
	void fragmentSettingsReachTheReportListAndThePreferredTD() throws Exception {
		// The settings made here are stored, since the new server built at 617 sees the title and
		// order and hides the fragment whose access is false.
		CSController controller = server("0", "k1").countServerConfig.getController();
		controller.setFragmentTitle("channel_motorized_time", "Hourly traffic");
		controller.setFragmentOrder("channel_motorized_time", 5);
		controller.setFragmentOrder("channel_count_height", 2);
		controller.setFragmentAccess("dir_motorized_time", false);
		assertEquals("channel_motorized_time", controller.getAllFragmentInfo().get(0).ID);

		CountServer server = server("0", "k1");
		StringWriter list = new StringWriter();
		TextReportEncoderEnum.json.createEncoder().encode(server.getCountBooksFragmentIndex((GCFCountsBaseUri) day, null),
				new ReportDisplayOptions(null), new PrintWriter(list));
		assertTrue(list.toString().contains("\"title\": \"Hourly traffic\""));
		assertTrue(list.toString().contains("\"key\": \"channel_motorized_time\",\n\"order\": 5}"));
		assertFalse(list.toString().contains("\"dir_motorized_time\""));

		// a stored preferred TD replaces the request's: one daily row instead of 24 hours
		assertEquals(24, server.getCountBooksFragment((GCFCountsBaseUri) day, "channel_motorized_time", null).numericData.X.numberOfIntervals());
		Files.writeString(new File(dir, "cache/fragments/channel_motorized_time/info.properties").toPath(), "preferredtd=day\n",
				StandardOpenOption.APPEND);
		GCFCountsBaseUri again = (GCFCountsBaseUri) GCFUriParser.parsePathAndParams("station/CS-101/2024/3/2", (String) null);
		assertEquals(1, server("0", "k1").getCountBooksFragment(again, "channel_motorized_time", null).numericData.X.numberOfIntervals());
	}
}
