/*
 * Exercises the gctraffic Get driver for a hub project. Through StandInBrowser it requests region
 * and station indexes, a station's coverage record, recent, annual and one-day data, and a survey
 * file, then checks one marker in each reply. A second test builds Get by hand with driverConfig 0
 * and a domain cache in the temporary directory, then reads back the provider info file it stores.
 */
package solvedex.gcfuri.drivers.gctraffic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.browserimpl.GCFDomainCacheImpl;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.drivers.StandInBrowser;
import solvedex.gcfuri.protocol.DomainSupplier;

class GetTest {

	@TempDir
	Path dir;

	/** Project 42 (the supplier's driverconfig) at the hub, traffic-hub.example. */
	@Test
	void hubProjectGivesIndexesCoverageAndCounts() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			assertTrue(web.raw("gcf://hub42.supplier/index/region").contains("\"NORTH\""));
			assertTrue(web.raw("gcf://hub42.supplier/index/region/NORTH/station").contains("\"Bridge Rd\""));
			// The coverage record names the annual file that the plain station request returns.
			assertTrue(web.raw("gcf://hub42.supplier/index/station/G-1").contains("\"annualfile\":\"G-1_00000000_0000_1.txt\""));
			assertTrue(web.raw("gcf://hub42.supplier/station/G-1/recent").contains("T,2024/03/05,08,0,1;58"));
			assertTrue(web.raw("gcf://hub42.supplier/station/G-1").contains("T,2023/01/01,00,0,1;910"));
			// A year/month/day path asks for a single day, and its hour-07 tally tells it apart
			// from the recent reply's hour-08 tally.
			assertTrue(web.raw("gcf://hub42.supplier/station/G-1/2024/3/5").contains("T,2024/03/05,07,0,1;33"));
			// touchcounter_<survey> asks the field team app for survey 77
			assertTrue(web.raw("gcf://hub42.supplier/station/survey/touchcounter_77").contains("T,2024/03/05,07,2,1;8"));
		}
	}

	/** With driverconfig 0 the project is the domain's (42.supplier), for the provider info as well. */
	@Test
	void projectZeroStoresTheDomainProjectsProviderInfo() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			DomainSupplier config = DomainSupplier.create("42.supplier");
			// driverConfig is set before init, so Get is created with project 0 and takes the
			// project from the domain name.
			config.driverConfig = "0";
			Get get = new Get();
			// The cache is rooted in a 42.supplier folder inside the temporary directory, and a
			// GCFReaderWebLoader is passed in to do the fetching.
			get.init(config, new GCFDomainCacheImpl(dir.resolve("42.supplier").toFile()), null, new GCFReaderWebLoader());
			// storeProviderInfo returns the file it wrote. Finding the project 42 title in it
			// shows the project came from the domain and not from the driverConfig value.
			assertTrue(Files.readString(get.storeProviderInfo().toPath()).contains("Traffic hub project 42"));
		}
	}
}
