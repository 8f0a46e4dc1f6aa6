/*
 * Serves a traffic hub project as a data domain. Each request resolves a project ID, turns the
 * requested object into a station ID, builds a URL through the web loader's GCUrlBuilder and saves
 * the result to a file under domainDir. Geo index requests reuse an existing file and tell the
 * response whether it came from disk, while station, route and city coverage requests always call
 * the loader. Regions, cities and routes are addressed on the server as stations with a type
 * prefix. Provider info is fetched as JSON, reduced to an operator name and location, and written
 * with the same supported-data flags that setSupplierInfo reports.
 */
package solvedex.gcfuri.drivers.gctraffic;

import solvedex.JSONUtils;
import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.drivers.GCFReaderWebLoader;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainInfoEncoder;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GCFUriGetResponse;
import solvedex.gcfuri.protocol.GCFUriSupportedData;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Get extends NonGCFUriFileServerDriver
{
	/**
	 * Project ID from the driver config; it is 0 until onInit runs, and any value not above 0
	 * makes getProjectID fall back to the domain.
	 */
	private long _projectID;

	private GCFReaderWebLoader webloader()
	{
		// The cast requires the loader set up for this driver to be a GCFReaderWebLoader;
		// otherwise every call through it throws ClassCastException.
		return (GCFReaderWebLoader) simpleWebPageLoader;
	}

	@Override
	protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception
	{
		// driverConfig must parse as a long; "0" is accepted and defers the project choice to each
		// domain.
		_projectID = Long.parseLong(config.driverConfig);
	}

	private long getProjectID(GCFDomain domain)
	{
		// A positive configured ID wins; otherwise the second domain level is parsed, so with
		// config "0" a domain whose level 1 is "42" uses project 42.
		return (_projectID > 0) ? _projectID : Long.parseLong(domain.getLevel(1));
	}

	@Override
	public final File storeProviderInfo() throws Exception
	{
		// The project is taken as for every request, so 0 means the project of the domain level.
		long projectID = getProjectID(GCFDomain.parse(getDriverID()));
		String url = GCStaticRepository.getGCTrafficConfigUrl(projectID);
		File remoteFile = domainDir.getScratchData(projectID + ".json");
		boolean didDownload = simpleWebPageLoader.download(url, remoteFile);
		// A failed download yields null, and nothing is written to the provider info file.
		if (!didDownload)
		{
			return null;
		}
		DomainSupplier provider = new DomainSupplier();
		Map json = JSONUtils.fileToJSONObj(remoteFile);
		convert(json, provider);
		// The capability flags are applied to the new supplier before it is written, so the stored
		// file matches what setSupplierInfo reports.
		setSupportedData(provider.supportedData);

		File result = domainDir.getProviderInfoFile(getDriverID());
		DomainInfoEncoder enc = new DomainInfoEncoder();
		enc.writeDomainSupplier(result, provider);
		return result;
	}

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception
	{
		setSupportedData(result.supportedData);
	}

	private void convert(Map json, DomainSupplier result)
	{
		// Expects a config object in GeoJSON feature shape; a missing config, properties or
		// geometry key throws NullPointerException.
		Map _config = (Map) json.get("config");
		Map _properties = (Map) _config.get("properties");
		Map _geometry = (Map) _config.get("geometry");
		List _coordinates = (List) _geometry.get("coordinates");

		result.operator = (String) _properties.get("title");
		// GeoJSON coordinates are ordered longitude then latitude, so index 1 is passed as
		// latitude and index 0 as longitude.
		result.getCoordinate().setLatLng(((Number) _coordinates.get(1)).doubleValue(), ((Number) _coordinates.get(0)).doubleValue());
	}

	/**
	 * Shared by setSupplierInfo and storeProviderInfo so both describe the same capabilities.
	 * Stations get recent, annual, day and survey counts, while regions, cities and routes get
	 * annual counts and related station lists.
	 */
	private void setSupportedData(GCFUriSupportedData result)
	{
		result.stations.index_geo = true;
		result.stations.index_coverage = true;

		result.stations.counts.recent = true;
		result.stations.counts.annual = true;
		result.stations.counts.day = true;
		result.stations.counts.survey = true;

		result.regions.index_geo = true;
		result.regions.index_coverage = true;
		result.regions.counts.annual = true;
		result.regions.related.stations = true;

		result.cities.index_geo = true;
		result.cities.index_coverage = true;
		result.cities.counts.annual = true;
		result.cities.related.stations = true;

		result.routes.index_geo = true;
		result.routes.index_coverage = true;
		result.routes.counts.annual = true;
		result.routes.related.stations = true;

	}

	@Override
	public File doGetCountsRecent_Station(GCFCountsRecentUri gcf, GCFUriGetListener listener) throws Exception
	{
		// Non-station object types are turned into composite IDs, so a recent request for a region
		// asks for the server's region-prefixed station.
		String stationID = getStationID(gcf.object_type, gcf.object_id);
		return webloader().saveGCF_Realtime(getProjectID(gcf.domain), stationID, WKTimelessFileID.recentday, domainDir.getDir(gcf));
	}

	@Override
	public File doGetCounts_Annual(GCFCountsSelectedPeriodUri c, GCFUriGetListener listener) throws Exception
	{
		String stationID = getStationID(c.object_type, c.object_id);
		return webloader().saveGCF_Realtime(getProjectID(c.domain), stationID, WKTimelessFileID.annualhistory, domainDir.getDir(c));
	}

	@Override
	public File doGetCounts_Day(GCFCountsSelectedPeriodUri c, GCFUriGetListener listener) throws Exception
	{
		// The remote name is built from the raw object_id, not the composite ID, with the
		// requested year, month and day as the start date and file ID 1.
		RawTrafficDataFilename remoteFileName = new RawTrafficDataFilename();
		remoteFileName.setStationID(c.object_id);
		remoteFileName.startDateTime[0] = c.getYear();
		remoteFileName.startDateTime[1] = c.getMonth();
		remoteFileName.startDateTime[2] = c.getDay();
		remoteFileName.fileID = 1;
		return webloader().saveGCF(getProjectID(c.domain), remoteFileName.toString(), domainDir.getGCF(c));
	}

	@Override
	public File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		File saveToFilename = domainDir.getCoverageFile(gcf);
		String stationID = getStationID(GeoType.station, gcf.object_id);
		webloader().getStationCoverage(getProjectID(gcf.domain), stationID, saveToFilename);
		return saveToFilename;
	}

	@Override
	public File doGetCoverageRoute(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		File saveToFilename = domainDir.getCoverageFile(gcf);
		String stationID = getStationID(GeoType.route, gcf.object_id);
		webloader().getStationCoverage(getProjectID(gcf.domain), stationID, saveToFilename);
		return saveToFilename;
	}

	@Override
	public File doGetCoverageRegion(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		File saveToFilename = domainDir.getCoverageFile(gcf);
		// Only region coverage returns an existing file without downloading; station, route and
		// city coverage always call the loader again.
		if (saveToFilename.exists())
		{
			return saveToFilename;
		}
		String stationID = getStationID(GeoType.region, gcf.object_id);
		webloader().getStationCoverage(getProjectID(gcf.domain), stationID, saveToFilename);
		return saveToFilename;
	}

	@Override
	public File doGetCoverageCity(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception
	{
		File saveToFilename = domainDir.getCoverageFile(gcf);
		String stationID = getStationID(GeoType.city, gcf.object_id);
		webloader().getStationCoverage(getProjectID(gcf.domain), stationID, saveToFilename);
		return saveToFilename;
	}

	@Override
	public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		String url = webloader().getGCUrlBuilder().getRegions(getProjectID(gcf.domain));
		File saveToFilename = domainDir.getGeoFile(gcf);
		downloadAndSet(url, saveToFilename, response);
		// Region, city and route indexes all name station_id as the ID field and notes as the
		// description field.
		response.setStationIDField("station_id");
		response.setDescriptionField("notes");
	}

	@Override
	public void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		String url = webloader().getGCUrlBuilder().getCities(getProjectID(gcf.domain));

		File saveToFilename = domainDir.getGeoFile(gcf);
		downloadAndSet(url, saveToFilename, response);

		response.setStationIDField("station_id");
		response.setDescriptionField("notes");
	}

	private File getSaveToGeo(GCFDomain domain, GeoType parenttype, String ID)
	{
		// Keying the cache file on the parent type and ID gives each region, city, route or group
		// its own stored station list.
		GCFIndexRelatedUri uri = new GCFIndexRelatedUri(parenttype, ID, GeoType.station);
		return domainDir.getGeoFile(uri);
	}

	@Override
	public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		String url = webloader().getGCUrlBuilder().getRoutes(getProjectID(gcf.domain));

		File saveToFilename = domainDir.getGeoFile(gcf);
		downloadAndSet(url, saveToFilename, response);

		response.setStationIDField("station_id");
		response.setDescriptionField("notes");
	}

	@Override
	public void doGetIndex_StationsRelatedToRegion(GCFDomain domain, String regionID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		File result = getSaveToGeo(domain, GeoType.region, regionID);
		String url = webloader().getGCUrlBuilder().getStationsInRegion(getProjectID(domain), regionID);

		downloadAndSet(url, result, response);
		response.setStationIDField("station_id");
	}

	@Override
	public void doGetIndex_StationsRelatedToCity(GCFDomain domain, String cityID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		File result = getSaveToGeo(domain, GeoType.city, cityID);
		String url = webloader().getGCUrlBuilder().getStationsInCity(getProjectID(domain), cityID);

		downloadAndSet(url, result, response);
		response.setStationIDField("station_id");
		// City station lists also name lrsid as the segment ID field, which the other
		// related-station methods do not set.
		response.setSegmentIDField("lrsid");
	}

	@Override
	public void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String routeID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		File result = getSaveToGeo(domain, GeoType.route, routeID);
		String url = webloader().getGCUrlBuilder().getStationsInRoute(getProjectID(domain), routeID);

		downloadAndSet(url, result, response);
		response.setStationIDField("station_id");
	}

	@Override
	public void doGetIndex_StationsRelatedToGroup(GCFDomain domain, String groupID, String[] properties, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception
	{
		File result = getSaveToGeo(domain, GeoType.group, groupID);
		String url = webloader().getGCUrlBuilder().getStationsInGroup(getProjectID(domain), groupID);

		downloadAndSet(url, result, response);
		response.setStationIDField("station_id");
	}

	private void downloadAndSet(String url, File result, GCFUriGetResponse response) throws Exception
	{
		// An existing file is reused without a request; the second setRawFile argument is true
		// only on that path.
		if (!result.exists())
		{
			simpleWebPageLoader.download(url, result);
			response.setRawFile(result, false, getCacheID());
		}
		else
		{
			response.setRawFile(result, true, getCacheID());
		}
	}

	private String getStationID(GeoType object_type, String object_id)
	{
		// Stations keep their ID; other types become the enum name, a dash and the lowercased ID,
		// so region "North" gives "region-north".
		return (object_type == GeoType.station) ? object_id : (object_type.name() + "-" + object_id.toLowerCase());
	}

	@Override
	protected File doGetCounts_Survey(GCFCountsSurveyUri gcf, GCFUriGetListener listener) throws Exception
	{
		// Survey IDs carry the app ID before the first underscore, so "touchcounter_42" splits
		// into "touchcounter" and "42". An ID with no underscore, or any other app ID, returns
		// null.
		int posOfAppID = gcf.getSurveyID().indexOf('_');
		if (posOfAppID == -1)
		{
			return null;
		}
		String appID = gcf.getSurveyID().substring(0, posOfAppID);
		String surveyID = gcf.getSurveyID().substring(posOfAppID + 1);

		if (appID.equals("touchcounter"))
		{
			String url = webloader().getGCUrlBuilder().getTouchCounterSurveyData(getProjectID(gcf.domain), surveyID);
			// The survey is downloaded into the request's directory, and the file the loader
			// returns is passed straight back.
			File saveToFile = simpleWebPageLoader.downloadFile(url, domainDir.getDir(gcf), 30);
			return saveToFile;
		}
		return null;
	}
}
