/*
 * Builds the URL strings for a traffic hub server from three settings fixed at construction: the
 * app ID path segment, a plain home URL and a secure home URL. Each public method joins a home
 * URL, an optional app ID segment, and a path plus query; only the touch counter methods use the
 * secure home. Nothing is fetched or encoded here, and callers such as the gctraffic driver
 * download the returned addresses.
 */
package solvedex.gcfuri.drivers.gctraffic;

public class GCUrlBuilder
{
	public final String GC_TRAFFIC;
	public final String GC_HOME_S;
	public final String GC_HOME;

	public GCUrlBuilder(String _GC_TRAFFIC, String _GC_HOME, String _GC_HOME_S)
	{
		// A null argument falls back to the default for that setting, so new GCUrlBuilder(null,
		// null, null) yields the app ID "traffic" and the two example hosts.
		GC_TRAFFIC = (_GC_TRAFFIC != null ? _GC_TRAFFIC : "traffic");
		GC_HOME = (_GC_HOME != null ? _GC_HOME : "http://traffic-hub.example");
		GC_HOME_S = (_GC_HOME_S != null ? _GC_HOME_S : "https://traffic-hub.example");
	}

	//API CALLS
	public String getOpenCountFile(long remoteProjectID, String remoteFileName)
	{
		return getGCHome(false) + "/open/counts/" + remoteProjectID + "?f=txt&filename=" + remoteFileName;
	}

	public String getRealtimeCountFile(long remoteProjectID, String stationID, long fileID, boolean addPVR)
	{
		return getGCHome(false) + "/open/realtime/" + remoteProjectID + "?f=txt&v=" + addPVR + "&stationid=" + stationID + "&fileid=" + fileID;
	}

	public String getProjectDownloadFile(long remoteProjectID, String remoteFileName)
	{
		return getGCHome(false) + "/projects/connapigetdownload?projectid=" + remoteProjectID + "&filename=" + remoteFileName;
	}

	public String searchProjects(double lat, double lng)
	{
		// lat and lng are not used, so the same coverage URL is returned for any coordinates.
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/coverage";
	}

	//STATIC
	public String getUpdateSiteFile(String remoteFileName)
	{
		return getGCHome(false) + "/downloads/gcfreader/" + remoteFileName;
	}

	public String getReportStylesheet(String themeID, String reportID)
	{
		// For theme "dark" and report "r1" this resolves to the plain home plus
		// /downloads/gcfreader/reports/r1/dark.css.
		return getReportFile(reportID, themeID + ".css");
	}

	public String getReportManifest(String reportID)
	{
		return getReportFile(reportID, "manifest.properties");
	}

	public String getReportTemplate(String reportID)
	{
		return getReportFile(reportID, "template.html");
	}

	private String getReportFile(String reportID, String fileName)
	{
		return getUpdateSiteFile("reports/" + reportID + "/" + fileName);
	}

	//GEO INDEX
	public String getStationsInRegion(long remoteProjectID, String regionID)
	{
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/stations/" + remoteProjectID + "?q=region&v=" + regionID;
	}

	public String getStationsInCity(long remoteProjectID, String cityID)
	{
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/stations/" + remoteProjectID + "?q=city&v=" + cityID;
	}

	public String getStationsInRoute(long remoteProjectID, String routeID)
	{
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/stations/" + remoteProjectID + "?q=route&v=" + routeID;
	}

	public String getStationsInGroup(long remoteProjectID, String regionID)
	{
		return null;
	}

	public String getRegions(long remoteProjectID)
	{
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/stations/" + remoteProjectID + "?q=allregions";
	}

	public String getCities(long remoteProjectID)
	{
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/stations/" + remoteProjectID + "?q=allcities";
	}

	public String getRoutes(long remoteProjectID)
	{
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/stations/" + remoteProjectID + "?q=allroutes";
	}

	/*****************************
	 ********** COVERAGE *********
	 ****************************/
	public String getStationCoverage(long remoteProjectID, String stationID)
	{
		// stationID may be a composite ID such as region-north built by the gctraffic driver, so
		// one coverage URL serves every object type.
		return getGCHome(false) + "/" + getGCTrafficAppID() + "/coverage?projectid=" + remoteProjectID + "&stationid=" + stationID;
	}

	/**************************
	 ********* CONVERT *********
	 *************************/
	public String getFileConverter()
	{
		return getGCHome(false) + "/api/converter";
	}

	//FACTOR STORE
	public String getFactorStoreSearch(long remoteProjectID, int year, double lat, double lng, String routeID, int RFC)
	{
		// year, lat and lng are always appended; pathid is added only for a non-null routeID and
		// pathclass only for a positive RFC. So project 5, year 2020, lat 1.5, lng 2.0, a null
		// route and RFC 0 give .../factorstore/5?q=search&year=2020&lat=1.5&lng=2.0.
		StringBuilder result = new StringBuilder(getGCHome(false) + "/" + getGCTrafficAppID() + "/factorstore/");
		result.append(remoteProjectID);
		result.append("?q=search&year=");
		result.append(year);
		result.append("&lat=");
		result.append(lat);
		result.append("&lng=");
		result.append(lng);
		if (routeID != null)
		{
			result.append("&pathid=");
			result.append(routeID);
		}
		if (RFC > 0)
		{
			result.append("&pathclass=");
			result.append(RFC);
		}
		return result.toString();
	}

	public String getFactorStoreFactors(long remoteProjectID, String ID)
	{
		StringBuilder result = new StringBuilder(getGCHome(false) + "/" + getGCTrafficAppID() + "/factorstore/");
		result.append(remoteProjectID);
		result.append("?q=factors&id=");
		result.append(ID);
		return result.toString();
	}

	//TOUCH COUNTER
	public String getTouchCounterSurveyScript(long remoteProjectID)
	{
		// The touch counter script and data URLs are built on the secure home, unlike every other
		// method here.
		String server = getGCHome(true);
		return server + "/fieldteam/fieldteam?appid=touchcounter&actionid=gcfuris&projectid=" + remoteProjectID;
	}

	public String getTouchCounterSurveyData(long remoteProjectID, String surveyID)
	{
		String server = getGCHome(true);
		return server + "/fieldteam/fieldteam?appid=touchcounter&actionid=gcf&projectid=" + remoteProjectID + "&surveyid=" + surveyID;
	}

	private String getGCTrafficAppID()
	{
		return GC_TRAFFIC;
	}

	private String getGCHome(boolean useHTTPS)
	{
		return useHTTPS ? GC_HOME_S : GC_HOME;
	}
}
