/*
 * Writes a file index registry into a temp folder with FileIndexRegistryWriter, then reads it back
 * through FileIndexRegistry and a FolderGetterFactory set up on that folder. The checks cover
 * labels surviving the round trip and the regions, stations and routes derived from the records.
 * They also cover a route's position as the centroid of its stations, key checking against the
 * KEYS file, and init failing without an existing folder.
 */
package solvedex.countserver.folder;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.countserver.IndexGeoReceiverImpl;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.gctraffic.fileindex.FileIndexRec;
import solvedex.gctraffic.fileindex.FileIndexRegistry;
import solvedex.gctraffic.fileindex.FileIndexRegistryWriter;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

class FolderGetterFactoryTest {

	@TempDir
	File folder;

	/**
	 * The folder path is the third argument to init; the first two are null.
	 */
	private FolderGetterFactory factory() throws Exception {
		FolderGetterFactory f = new FolderGetterFactory();
		f.init(null, null, folder.getPath());
		return f;
	}

	/**
	 * Every record gets hourly tallies, a range of 1709251200000 to 1709424000000 ms (172800000
	 * ms, 48 hours) and a fixed point. Region, route and path name vary per test.
	 */
	private static FileIndexRec rec(String name, String region, String route, String pathname) {
		FileIndexRec rec = new FileIndexRec(new RawTrafficDataFilename(name));
		rec.T.TD = TallyDurationEnum.hr;
		rec.S.SR.set(1709251200000L, 1709424000000L);
		rec.S.SG.point.setLatLng(-37.8, 144.9);
		rec.setSL_regionname(region);
		rec.setSL_pathid(route);
		rec.setSL_pathname(pathname);
		return rec;
	}

	/**
	 * Records are written in the order given, and the writer is closed before any reader opens the
	 * registry.
	 */
	private void writeRegistry(FileIndexRec... recs) throws Exception {
		FileIndexRegistryWriter w = FileIndexRegistry.createWriter(new File(folder, FolderGetterFactory.REGISTRY));
		for (FileIndexRec rec : recs)
			w.doReceive(rec);
		w.close();
	}

	@Test
	void registryWrittenAndReadKeepsTheLabels() throws Exception {
		writeRegistry(rec("A1_20240301_0000_0.txt", "North", "M1", "Smith & Sons Rd"));

		List<FileIndexRec> read = FileIndexRegistry.readAll(new File(folder, FolderGetterFactory.REGISTRY));
		assertEquals(1, read.size());
		assertEquals("A1_20240301_0000_0.txt", read.get(0).file.toString());
		// The "&" in the path name must survive writing and reading.
		assertEquals("Smith & Sons Rd", read.get(0).SL_pathname());
		assertEquals("M1", read.get(0).SL_pathid());
		assertEquals(1709424000000L, read.get(0).SR().getEndTime());
	}

	@Test
	void relatedObjectsComeFromTheRecordsOfTheParent() throws Exception {
		writeRegistry(rec("A1_20240301_0000_0.txt", "North", "M1", null),
				rec("A2_20240301_0000_0.txt", "North", "M2", null),
				rec("B1_20240301_0000_0.txt", "South", "M1", null));
		FolderGetterFactory f = factory();

		IndexGeoReceiverImpl stations = new IndexGeoReceiverImpl();
		// "north" finds region "North", whose stations are A1 and A2. South has only route M1, and
		// the unknown region East answers false.
		assertTrue(f.newGetIndexRelatedGeo(GeoType.region, GeoType.station).get("north", stations));
		assertEquals(2, stations.size());

		IndexGeoReceiverImpl routes = new IndexGeoReceiverImpl();
		assertTrue(f.newGetIndexRelatedGeo(GeoType.region, GeoType.route).get("South", routes));
		assertEquals(1, routes.size());

		assertFalse(f.newGetIndexRelatedGeo(GeoType.region, GeoType.station).get("East", new IndexGeoReceiverImpl()));

		IndexGeoReceiverImpl regions = new IndexGeoReceiverImpl();
		assertTrue(f.newGetIndexGeo(GeoType.region).get(regions));
		// The regions are North and South.
		assertEquals(2, regions.size());
	}

	/** station A has three files, station B one: the route stands halfway between them */
	@Test
	void aRouteStandsAtTheCentroidOfItsStations() throws Exception {
		// Station A has three records at (-33.5, 151.1) and B one at (-33.6, 151.2). Averaging
		// stations gives (-33.55, 151.15), while averaging records would give (-33.525, 151.125).
		FileIndexRec[] recs = {rec("A_20240301_0000_0.txt", null, "M1", null), rec("A_20240302_0000_0.txt", null, "M1", null),
				rec("A_20240303_0000_0.txt", null, "M1", null), rec("B_20240301_0000_0.txt", null, "M1", null)};
		for (FileIndexRec r : recs)
			r.S.SG.point.setLatLng(-33.5, 151.1);
		recs[3].S.SG.point.setLatLng(-33.6, 151.2);
		writeRegistry(recs);
		IndexGeoReceiverImpl routes = new IndexGeoReceiverImpl();
		assertTrue(factory().newGetIndexGeo(GeoType.route).get(routes));
		double[] latLng = routes.features().iterator().next().getCenter().toLatLngHeight();
		assertEquals(-33.55, latLng[0], 1e-6);
		assertEquals(151.15, latLng[1], 1e-6);
	}

	@Test
	void securityAllowsAllWithoutKeysAndOnlyListedKeysWithThem() throws Exception {
		FolderGetterFactory f = factory();
		assertDoesNotThrow(() -> f.validateSecurity(GCFUriParser.parsePathAndParams("index", (String) null), null));

		// The KEYS file holds an empty line and " beta " with spaces, yet beta is accepted, so
		// lines are matched without their surrounding spaces. Before the file existed, a null key
		// passed; now null and gamma are refused.
		Files.writeString(new File(folder, FolderGetterFactory.KEYS).toPath(), "alpha\n\n beta \n");
		assertDoesNotThrow(() -> f.validateSecurity(GCFUriParser.parsePathAndParams("index", "uri_key=beta"), "beta"));
		assertThrows(SecurityException.class, () -> f.validateSecurity(GCFUriParser.parsePathAndParams("index", (String) null), null));
		assertThrows(SecurityException.class, () -> f.validateSecurity(GCFUriParser.parsePathAndParams("index", "uri_key=gamma"), "gamma"));
	}

	@Test
	void initNeedsAnExistingFolder() {
		// Both a null path and a folder that does not exist make init throw.
		assertThrows(Exception.class, () -> new FolderGetterFactory().init(null, null, null));
		assertThrows(Exception.class, () -> new FolderGetterFactory().init(null, null, new File(folder, "missing").getPath()));
	}
}
