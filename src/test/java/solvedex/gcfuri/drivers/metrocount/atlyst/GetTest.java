package solvedex.gcfuri.drivers.metrocount.atlyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.LongPredicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;
import solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Request;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.Response;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;

class GetTest {

	@TempDir
	Path dir;

	@AfterEach
	void clear() {
		CredentialsProviderImpl.domainDir = null;
	}

	/** list_sites (a POST) gives the station index and, by survey period, a station's coverage. */
	@Test
	void listSitesGivesStationsAndSurveyCoverage() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			// a test token in the domain's secure folder, for the key the addresses carry
			Path secure = Files.createDirectories(web.cache.resolve("domains/atlyst.supplier/secure"));
			Files.writeString(secure.resolve("credentials_site7.properties"), "username=tester\npassword=test-token\n");

			String stations = web.raw("gcf://atlyst.supplier/index/station?uri_key=Site7");
			assertTrue(stations.contains("\"S7\"") && stations.contains("\"speedlimit\":60"), stations);
			assertTrue(stations.contains("\"S9\""), stations);
			String coverage = web.raw("gcf://atlyst.supplier/index/station/S7?uri_key=Site7");
			// each survey period is a survey of its month, its ID made of the site ID and its place
			assertTrue(coverage.contains("\"surveyfiles\":[\"S7_20240305_0800_7000.txt\"]") && coverage.contains("\"note\":\"Speed 60.0\""), coverage);
			assertTrue(coverage.contains("\"surveyid\":\"7001\""), coverage);
		}
	}

	/** A site whose class indexes start at 1 is read with the others, up to its highest index. */
	@Test
	void classIndexesFromOneStillGiveTheSiteList() throws Exception {
		Response sites = Response.parse("[{\"site_id\":3,\"name\":\"S3\",\"latitude\":-37.8,\"longitude\":144.9,\"description\":\"Bay St\","
				+ "\"asset_management_id\":null,\"class_scheme_name\":\"ARX\",\"survey_periods\":[],"
				+ "\"classifications\":[{\"class_index\":1,\"name\":\"Light\"},{\"class_index\":2,\"name\":\"Heavy\"}]}]");
		assertEquals("S3", sites.getByClientSiteID("S3").getClientSiteID());
		assertEquals(2, sites.getHeader(3).T.TC.getMaximumBin());
	}

	/** Past 10,000 vehicles a second page is asked from the last vehicle's second; none is added twice. */
	@Test
	void aSecondPageOfVehiclesAddsNoneTwice() throws Exception {
		long t0 = 1709596800000L;
		Request pages = new Request(new AtlystAPI()) {
			@Override
			public solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Response exec(int site, long start, int limit, RawTrafficDataHeader header, LongPredicate l) throws Exception {
				// the server reads whole seconds: 4 vehicles a second, 10,002 in all, from the second asked
				StringBuilder rows = new StringBuilder();
				for (long i = (start / 1000 * 1000 - t0) / 250, n = 0; i < 10002 && n < limit; i++, n++)
					rows.append(n == 0 ? "" : ",").append("[\"").append(RawFmtUtils.ISO8601_MSECS_format(t0 + 250 * i)).append("\",\"North\",1]");
				return solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Response.parse("{\"datakey\":[\"timestamp\",\"heading\",\"lane_index\"],\"data\":[" + rows + "]}", header, l);
			}
		};
		assertEquals(10002, pages.exec(new AtlystStationRecord("7", "S7"), t0, v -> true).numberOfObservations());
	}
}
