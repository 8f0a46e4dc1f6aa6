/*
 * A driver that serves station geography and coverage for one data supplier by calling its web
 * API. Each fetch builds a fresh API client through getAPI, which turns the request's security key
 * into a token via a credentials provider loaded by class name. That provider reads the static
 * domainDir set in onInit, so onInit must run first. Geo requests write every listed site as a
 * GeoJSON feature, and coverage requests file one site's surveys by year and month.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.Response;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.security.GCCredentials;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Get extends NonGCFUriFileServerDriver {

	/**
	 * The field is public and mutable so another provider class can be named before a fetch. That
	 * class must implement Function<String, GCCredentials>, or the cast in getAPI fails.
	 */
	public static String ATLYST_CREDENTIALS_PROVIDER_CLASSNAME = "solvedex.gcfuri.drivers.metrocount.atlyst.CredentialsProviderImpl";

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		result.operator = "Metrocount Atlyst";
		result.supportedData.stations.index_geo = true;
		result.supportedData.stations.index_coverage = true;		
		result.supportedData.stations.counts.survey = true;
	}

	@Override
	protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
		// the credentials provider reads this domain's secure folder
		CredentialsProviderImpl.domainDir = domainDir;
	}
	
	
	private AtlystAPI getAPI(String securityKey) throws Exception {
		
		// The credentials provider is loaded by name so it can be swapped at runtime
		Function<String, GCCredentials> getter = 
				(Function<String, GCCredentials>)Class.forName(
						ATLYST_CREDENTIALS_PROVIDER_CLASSNAME
						).newInstance();
		GCCredentials creds = getter.apply(securityKey);

		AtlystAPI api = new AtlystAPI();
		// With no credentials the token stays null, and the request goes out without an APIKEY
		// parameter.
		if (creds!=null) api.address.token = creds.getPassword();

		return api;
	}

	@Override
	protected void doGetIndex_GeoPrimaryStation(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener,
			GCFUriGetGeoResponse response) 
					throws Exception {

		Response sites = getAPI(gcf.getSecurityKey()).list_sites.exec();

		File saveToFilename = domainDir.getGeoFile(gcf);

		GeoJSONPrinter out = new GeoJSONPrinter(saveToFilename);

		try {
			// Each site becomes one feature keyed by its client site ID, with its description and
			// speed limit as properties.
			for(AtlystStationRecord site : sites) {
				Map<String,Object> properties = new HashMap<String,Object>();
				properties.put(StationLabelElementField.description.name(), site.getDescription());
				properties.put(StationLabelElementField.speedlimit.name(), site.getSpeedLimitKph());

				out.printFeature(
						site.getClientSiteID(),
						site.getCoordinate().getLatitude(),
						site.getCoordinate().getLongitude(),
						properties);
			}
		} finally {
			// Closing in finally releases the file even when writing throws partway. The raw file
			// is registered only after a complete write.
			out.close();
		}

		response.setRawFile(saveToFilename, false, this.getCacheID());	
	}


	@Override
	public File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {

		File result = domainDir.getCoverageFile(gcf);

		Response sites = getAPI(gcf.getSecurityKey()).list_sites.exec();

		// An unknown station ID gives null here, yet an empty calendar is still encoded, so the
		// caller still receives a coverage file.
		AtlystStationRecord stationrec = sites.getByClientSiteID(gcf.getObjectID());

		StationCoverageCalendarData data = new StationCoverageCalendarData(gcf.getObjectID());

		if (stationrec!=null) {
			for(AtlystStationRecord.AtlystSurvey s : stationrec.surveys) {
				RawTrafficDataFilename dfn = RawTrafficDataFilename.create(
						gcf.getObjectID(),
						RawFmtUtils.newGregorianCalendar(s.getTime()),
						s.getID());
				// Each survey is filed under its start year and month as a file named from the
				// station, the survey time and its ID. The speed limit is kept as a note.
				CoverageCalendarData.SurveyData sd = data.getOrCreate(s.getStartYear()).months[s.getStartMonth()].addSurveyFile(dfn, Long.toString(s.getID()));
				sd.note = "Speed " + s.speedLimit;
			}
		}

		StationCoverageDataEncoder enc = new StationCoverageDataEncoder();
		enc.printStationCoverage(data, result);

		return result;
	}

}
