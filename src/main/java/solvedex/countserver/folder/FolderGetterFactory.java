package solvedex.countserver.folder;

import solvedex.countserver.spi.CSController;
import solvedex.countserver.spi.GetCounts;
import solvedex.countserver.spi.GetCoverage;
import solvedex.countserver.spi.GetDomainInfo;
import solvedex.countserver.spi.GetIndexGeo;
import solvedex.countserver.spi.GetIndexRelatedGeo;
import solvedex.countserver.spi.GetSurveys;
import solvedex.countserver.spi.GetterFactory;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriSupportedData;
import solvedex.gctraffic.fileindex.FileIndexRec;
import solvedex.gctraffic.fileindex.FileIndexRegistry;
import solvedex.gctraffic.fileindex.StandardIDFormatter;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Count-server data source over one folder (countserver.factory.init): the GCF files, a station
 * registry "registry.txt" in the tab-delimited layout of {@link FileIndexRegistry} (one line per
 * GCF file, named by its file_name column), and optionally "keys.txt" with the uri_key values
 * allowed, one per line. Counts and surveys are served for stations; the geo indexes, coverage
 * and related objects for stations, regions, cities, routes and groups.
 */
public class FolderGetterFactory implements GetterFactory {

	public static final String REGISTRY = "registry.txt";
	public static final String KEYS = "keys.txt";

	private File folder;
	private String projectID;

	@Override
	public void init(String projectID, CSController driverController, String dataDir) throws Exception {
		// A null folder or one that is not a directory fails here, so folder is set for every
		// later call.
		if (dataDir == null)
			throw new Exception("countserver.factory.init must name the data folder");
		this.folder = new File(dataDir);
		if (!folder.isDirectory())
			throw new Exception("Data folder not found: " + folder.getAbsolutePath());
		this.projectID = projectID;
	}

	/**
	 * With no keys.txt (or an empty one) every request is allowed; otherwise the request's key must
	 * be one of its lines.
	 */
	@Override
	public void validateSecurity(GCFUri uri, String userpass) throws SecurityException {
		Set<String> keys = new HashSet<>();
		File keysFile = new File(folder, KEYS);
		// keys.txt is read on every request, so edits take effect without a restart. Lines are
		// trimmed and blank lines ignored.
		try {
			if (keysFile.exists())
				for (String line : Files.readAllLines(keysFile.toPath()))
					if (line.trim().length() > 0)
						keys.add(line.trim());
		} catch (Exception e) {
			// A keys file that exists but cannot be read denies every request rather than allowing
			// them all.
			throw new SecurityException("Cannot read " + KEYS);
		}
		if (keys.isEmpty())
			return;
		// The key is compared exactly and case-sensitively with the trimmed lines; userpass itself
		// is not trimmed.
		if (userpass == null || !keys.contains(userpass))
			throw new SecurityException("Access denied: uri_key missing or not allowed");
	}

	@Override
	public GetDomainInfo newGetDomainInfo() throws Exception {
		return supplier -> {
			supplier.setName(folder.getName());
			supplier.projectID = projectID;
			GCFUriSupportedData data = supplier.supportedData;
			data.stations.setAll(true);
			// Stations support everything except count content; of the related types, only groups.
			data.stations.counts.content = false;
			data.stations.related.setAll(false);
			data.stations.related.groups = true;
			for (GeoType type : GROUPINGS) {
				GCFUriSupportedData.SupportedObjectType t = data.getSupportedObjectType(type);
				t.setAll(true);
				// Groupings have no counts and may relate to every type but segments.
				t.counts.setAll(false);
				t.related.segments = false;
			}
			// Each index call reads the registry file again.
			supplier.dataSummary.setNumberOfObjects(GeoType.station, index(GeoType.station).size());
			for (GeoType type : GROUPINGS)
				supplier.dataSummary.setNumberOfObjects(type, index(type).size());
		};
	}

	@Override
	public GetSurveys newGetSurveys(GeoType geoType) throws Exception {
		// Only stations have surveys and counts; every other type gets null.
		return geoType == GeoType.station ? new FolderCounts(this) : null;
	}

	@Override
	public GetCounts newGetCounts(GeoType geoType, String positionID) throws Exception {
		return geoType == GeoType.station ? new FolderCounts(this) : null;
	}

	@Override
	public GetCoverage newGetCoverage(GeoType geoType, String positionID) throws Exception {
		// Segments are not served; every other type is indexed from the registry.
		return geoType == GeoType.segment ? null : new FolderIndexGetters.Coverage(this, geoType);
	}

	@Override
	public GetIndexGeo newGetIndexGeo(GeoType geoType) throws Exception {
		return geoType == GeoType.segment ? null : new FolderIndexGetters.Geo(this, geoType);
	}

	@Override
	public GetIndexRelatedGeo newGetIndexRelatedGeo(GeoType geoType, GeoType relatedGeoType) throws Exception {
		if (geoType == GeoType.segment || relatedGeoType == GeoType.segment)
			return null;
		return new FolderIndexGetters.Related(this, geoType, relatedGeoType);
	}

	// ------------------------------------------------------------------
	// registry and files

	/** The object types grouped from the station labels of the registry. */
	static final GeoType[] GROUPINGS = { GeoType.region, GeoType.city, GeoType.route, GeoType.group };

	/**
	 * A new registry is made on each call, so the file is read afresh on every request.
	 */
	FileIndexRegistry registry() {
		return new FileIndexRegistry(new File(folder, REGISTRY));
	}

	List<FileIndexRec> records() throws Exception {
		return registry().read();
	}

	/**
	 * The registry records by object ID (upper case) for one object type; a record belongs to
	 * every route it names.
	 */
	Map<String, FileIndexRegistry.FileIndexRecList> index(GeoType type) throws Exception {
		// A missing registry gives empty indexes rather than an error. records() does not make
		// this check.
		if (!new File(folder, REGISTRY).exists())
			return new TreeMap<>();
		switch (type) {
		case region: return registry().indexRegions();
		case city: return registry().indexCities();
		case route: return registry().indexRoutes();
		case group: return registry().indexGroups();
		default:
		}
		TreeMap<String, FileIndexRegistry.FileIndexRecList> result = new TreeMap<>();
		// Records of one station are gathered under its upper-case ID, in registry order.
		for (FileIndexRec rec : records())
			result.computeIfAbsent(rec.getStationIDUpperCase(), k -> new FileIndexRegistry.FileIndexRecList()).doReceive(rec);
		return result;
	}

	/** The IDs of the objects of one type that a record belongs to (nulls dropped, fixed). */
	static Set<String> idsOf(FileIndexRec rec, GeoType type) {
		String[] ids;
		switch (type) {
		case region: ids = new String[] { rec.SL_regionname() }; break;
		case city: ids = new String[] { rec.SL_urbanareaname() }; break;
		case route: ids = new String[] { rec.SL_pathid(), rec.SL_route2(), rec.SL_route3() }; break;
		case group: ids = new String[] { rec.SL_groupname() }; break;
		case station: ids = new String[] { rec.getStationIDUpperCase() }; break;
		default: ids = new String[0];
		}
		Set<String> result = new HashSet<>();
		// Nulls are dropped, and the set removes duplicates, so a route named in both pathid and
		// route2 counts once. IDs pass through fixID, the same form Related and Coverage use for
		// lookups.
		for (String id : ids)
			if (id != null)
				result.add(StandardIDFormatter.fixID(id));
		return result;
	}

	File fileOf(FileIndexRec rec) {
		// The file is found by the record's file name inside the folder.
		return new File(folder, rec.file.toString());
	}

	RawTrafficData load(FileIndexRec rec) throws Exception {
		return RawTrafficDataFileTXTDecoder.loadFromFile(fileOf(rec), true);
	}
}
