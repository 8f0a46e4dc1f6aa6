/*
 * Fetches traffic counts, coverage and geo index data by building query URLs against a remote
 * export endpoint and downloading the responses to local files. Every request starts from
 * getExportUrl. That method derives the endpoint from the service ID stored in onInit or, when
 * none is set, from the domain's first level; callers then append a source and its parameters. The
 * count and coverage methods return the downloaded file directly. The geo index methods download
 * JSON to a scratch file, turn each record into a GeoJSON feature at 0, 0, and hand the result
 * file to the response. Station lookups write the server's output straight into the response's geo
 * file after checking it for an error marker.
 */
package solvedex.gcfuri.drivers.trafficserver;

import solvedex.JSONUtils;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Get
   extends NonGCFUriFileServerDriver {

   @Override
   protected void onInit(DomainSupplier config,
         GCFUriGetListener listener) throws Exception {
      // The driver config becomes the service ID. When it is non-null, getExportUrl uses it in
      // place of the domain's first level for every request.
      _serviceID = config.driverConfig;
   }

   /**
    * Null when the config leaves driverConfig unset. getExportUrl then falls back on domain level
    * 1.
    */
   private String _serviceID;

   @Override
   public void setSupplierInfo(DomainSupplier result) throws Exception {
      // Each true flag marks a data kind that the doGet methods below answer. Stations get
      // coverage plus survey, annual, month and day counts. Regions, cities, routes and groups
      // each get a geo index and a related-stations lookup.
      result.supportedData.stations.index_coverage = true;
      result.supportedData.stations.counts.survey = true;
      result.supportedData.stations.counts.annual = true;
      result.supportedData.stations.counts.month = true;
      result.supportedData.stations.counts.day = true;
      result.supportedData.regions.index_geo = true;
      result.supportedData.regions.related.stations = true;
      result.supportedData.cities.index_geo = true;
      result.supportedData.cities.related.stations = true;
      result.supportedData.routes.index_geo = true;
      result.supportedData.routes.related.stations = true;
      result.supportedData.groups.index_geo = true;
      result.supportedData.groups.related.stations = true;
   }

   @Override
   public File doGetCounts_Survey(GCFCountsSurveyUri gcf,
                                  GCFUriGetListener listener) throws Exception {
      String trafficServerExportUrl = getExportUrl(gcf.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      // For an export URL E and survey ID S, the request becomes
      // E?source=tcdb_surveygcf&surveyid=S.
      tsUrl.append("?source=tcdb_surveygcf&surveyid=");
      tsUrl.append(gcf.getSurveyID());
      // The last argument differs by request kind: 600 here and for day and coverage, 60 for
      // annual and year, and 1800 for month.
      return simpleWebPageLoader.downloadFile(tsUrl.toString(), domainDir.getDir(gcf), 600);
   }

   @Override
   public File doGetCounts_Annual(GCFCountsSelectedPeriodUri gcf,
                                  GCFUriGetListener listener) throws Exception {
      String trafficServerExportUrl = getExportUrl(gcf.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      // Annual and year requests use the same source. Only the year variant adds a year parameter,
      // so this request carries no year filter.
      tsUrl.append("?source=tcdb_annualgcf&ownersiteid=");
      tsUrl.append(gcf.object_id);
      return simpleWebPageLoader.downloadFile(tsUrl.toString(), domainDir.getDir(gcf), 60);
   }

   @Override
   public File doGetCounts_Year(GCFCountsSelectedPeriodUri gcf,
                                GCFUriGetListener listener) throws Exception {
      String trafficServerExportUrl = getExportUrl(gcf.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=tcdb_annualgcf&ownersiteid=");
      tsUrl.append(gcf.object_id);
      tsUrl.append("&year=");
      tsUrl.append(gcf.getYear());
      return simpleWebPageLoader.downloadFile(tsUrl.toString(), domainDir.getDir(gcf), 60);
   }

   @Override
   public File doGetCounts_Month(GCFCountsSelectedPeriodUri c,
                                 GCFUriGetListener listener) throws Exception {
      String trafficServerExportUrl = getExportUrl(c.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=tcdb_monthgcf&ownersiteid=");
      tsUrl.append(c.object_id);
      tsUrl.append("&year=");
      tsUrl.append(c.getYear());
      tsUrl.append("&month=");
      tsUrl.append(c.getMonth());
      // Month and day requests share the tcdb_monthgcf source and this fixed pvr value; the day
      // variant differs only by its extra day parameter.
      tsUrl.append("&pvr=wimnocv");
      return simpleWebPageLoader.downloadFile(tsUrl.toString(), domainDir.getDir(c), 1800);
   }

   @Override
   public File doGetCounts_Day(GCFCountsSelectedPeriodUri c,
                               GCFUriGetListener listener) throws Exception {
      String trafficServerExportUrl = getExportUrl(c.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=tcdb_monthgcf&ownersiteid=");
      tsUrl.append(c.object_id);
      tsUrl.append("&year=");
      tsUrl.append(c.getYear());
      tsUrl.append("&month=");
      tsUrl.append(c.getMonth());
      tsUrl.append("&day=");
      tsUrl.append(c.getDay());
      tsUrl.append("&pvr=wimnocv");
      return simpleWebPageLoader.downloadFile(tsUrl.toString(), domainDir.getDir(c), 600);
   }

   @Override
   public File doGetCoverageStation(GCFIndexCoverageUri c,
                                    GCFUriGetListener listener) throws Exception {
      String trafficServerExportUrl = getExportUrl(c.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      // Coverage is requested per owner site ID, like the count requests, but under its own
      // source.
      tsUrl.append("?source=tcdb_coverage&ownersiteid=");
      tsUrl.append(c.object_id);
      return simpleWebPageLoader.downloadFile(tsUrl.toString(), domainDir.getDir(c), 600);
   }

   @Override
   public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf,
                                           GCFUriGetListener listener,
                                           GCFUriGetGeoResponse response) throws Exception {
      String trafficServerExportUrl = getExportUrl(gcf.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=json&wid=primaryregions");
      // The unique ID gives each call its own scratch file name, so simultaneous calls do not
      // share one download.
      File scratchJSON = domainDir.getScratchData("regions_" + getUniqueID() + ".json");
      simpleWebPageLoader.download(tsUrl.toString(), scratchJSON, 60);
      // The scratch file is parsed into memory as a JSON array, so it can be deleted before the
      // GeoJSON output is written.
      List regions = JSONUtils.fileToJSONArr(scratchJSON);
      scratchJSON.delete();
      File resultJSON = domainDir.getGeoFile(gcf);
      GeoJSONPrinter out = new GeoJSONPrinter(resultJSON);
      try {
         // Regions with no name are skipped. Each remaining region becomes a feature keyed by its
         // name, with label as description and code copied as is.
         for (int i = 0; i < regions.size(); i++) {
            Map region = (Map) regions.get(i);
            String name = (String) region.get("name");
            if (name != null) {
               HashMap<String, Object> properties = new HashMap<>();
               properties.put("description", region.get("label"));
               properties.put("code", region.get("code"));
               // Coordinates are written as 0, 0 because region records supply no position here.
               out.printFeature(name, 0, 0, properties);
            }
         }
      } finally {
         // Closing in finally releases the output file even when a record cast throws partway
         // through.
         out.close();
      }
      // The description field name tells the response which feature property holds the display
      // label.
      response.setRawFile(resultJSON, false, getCacheID());
      response.setDescriptionField("description");
   }

   @Override
   public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf,
                                          GCFUriGetListener listener,
                                          GCFUriGetGeoResponse response) throws Exception {
      String trafficServerExportUrl = getExportUrl(gcf.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=json&wid=routes");
      File scratchJSON = domainDir.getScratchData("routes_" + getUniqueID() + ".json");
      simpleWebPageLoader.download(tsUrl.toString(), scratchJSON, 60);
      List routes = JSONUtils.fileToJSONArr(scratchJSON);
      scratchJSON.delete();
      File resultJSON = domainDir.getGeoFile(gcf);
      GeoJSONPrinter out = new GeoJSONPrinter(resultJSON);
      try {
         for (int i = 0; i < routes.size(); i++) {
            Map route = (Map) routes.get(i);
            HashMap<String, Object> properties = new HashMap<>();
            String name = (String) route.get("name");
            // The properties map is built before the name check, so a nameless route simply drops
            // it. The stations value is passed through untouched.
            if (name != null) {
               properties.put("description", route.get("label"));
               properties.put("stations", route.get("stations"));
               out.printFeature(name, 0, 0, properties);
            }
         }
      } finally {
         out.close();
      }
      response.setRawFile(resultJSON, false, getCacheID());
      response.setDescriptionField("description");
   }

   @Override
   public void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf,
                                         GCFUriGetListener listener,
                                         GCFUriGetGeoResponse response) throws Exception {
      String trafficServerExportUrl = getExportUrl(gcf.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=json&wid=cities");
      File scratchJSON = domainDir.getScratchData("cities_" + getUniqueID() + ".json");
      simpleWebPageLoader.download(tsUrl.toString(), scratchJSON, 60);
      List cities = JSONUtils.fileToJSONArr(scratchJSON);
      scratchJSON.delete();
      File resultJSON = domainDir.getGeoFile(gcf);
      GeoJSONPrinter out = new GeoJSONPrinter(resultJSON);
      try {
         for (int i = 0; i < cities.size(); i++) {
            Map city = (Map) cities.get(i);
            HashMap<String, Object> properties = new HashMap<>();
            // Cities have no null check: the id becomes the feature ID and the name becomes the
            // description, so a record without an id passes a null ID to printFeature.
            properties.put("description", (String) city.get("name"));
            out.printFeature((String) city.get("id"), 0, 0, properties);
         }
      } finally {
         out.close();
      }
      response.setRawFile(resultJSON, false, getCacheID());
      response.setDescriptionField("description");
   }

   @Override
   public void doGetIndex_GeoPrimaryGroup(GCFIndexAllOfTypeUri gcf,
                                          GCFUriGetListener listener,
                                          GCFUriGetGeoResponse response) throws Exception {
      String trafficServerExportUrl = getExportUrl(gcf.domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=json&wid=surveyprojects");
      File scratchJSON = domainDir.getScratchData("surveyprojects_" + getUniqueID() + ".json");
      simpleWebPageLoader.download(tsUrl.toString(), scratchJSON, 60);
      List projects = JSONUtils.fileToJSONArr(scratchJSON);
      scratchJSON.delete();
      File resultJSON = domainDir.getGeoFile(gcf);
      GeoJSONPrinter out = new GeoJSONPrinter(resultJSON);
      try {
         for (int i = 0; i < projects.size(); i++) {
            Map project = (Map) projects.get(i);
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("description", project.get("description"));
            properties.put("surveydata", project.get("surveydata"));
            properties.put("contractorid", project.get("contractorid"));
            properties.put("purpose", project.get("purpose"));
            // Survey projects are keyed by projectid, and four record fields are copied as
            // properties.
            out.printFeature((String) project.get("projectid"), 0, 0, properties);
         }
      } finally {
         out.close();
      }
      response.setRawFile(resultJSON, false, getCacheID());
      response.setDescriptionField("description");
   }

   @Override
   public void doGetIndex_StationsRelatedToGroup(GCFDomain domain, String groupID, String[] properties,
                                                 GCFUriGetListener listener,
                                                 GCFUriGetGeoResponse geo_response) throws Exception {
      // The same string serves as the group name in the lookup below and as groupdesc in the
      // station listing.
      String groupdesc = groupID;
      Map stationgroup = getStationGroup(domain, true, groupdesc);
      String category = (String) stationgroup.get("category");
      // A group whose category is job is a survey project, so its stations come from its surveys,
      // found by the group's id. Any other category lists the group's stations directly. The group
      // record must contain a category, or equals throws NullPointerException.
      if (category.equals("job")) {
         String projectid = (String) stationgroup.get("id");
         getSurveys(domain, projectid, geo_response);
      } else {
         getStationsInGroup(domain, groupdesc, geo_response);
      }
   }

   @Override
   public void doGetIndex_StationsRelatedToRegion(GCFDomain domain, String regionID, String[] properties,
                                                  GCFUriGetListener listener,
                                                  GCFUriGetGeoResponse geo_response) throws Exception {
      // Regions are looked up as station groups, with the region ID sent as the groupdesc value.
      getStationsInGroup(domain, regionID, geo_response);
   }

   @Override
   public void doGetIndex_StationsRelatedToCity(GCFDomain domain, String cityID, String[] properties,
                                                GCFUriGetListener listener,
                                                GCFUriGetGeoResponse geo_response) throws Exception {
      String trafficServerExportUrl = getExportUrl(domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      // The stationfinder query matches a station property against the ID: ref_city here and
      // ref_roadno for routes. It asks for GeoJSON, so getStations can store the reply unchanged.
      tsUrl.append("?source=json&wid=stationfinder&_querytype=by_site&fmt=geojson&exectype=execnew&_propertymatches=ref_city&value=" + cityID);
      getStations(tsUrl.toString(), geo_response);
   }

   @Override
   public void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String routeID, String[] properties,
                                                 GCFUriGetListener listener,
                                                 GCFUriGetGeoResponse geo_response) throws Exception {
      String trafficServerExportUrl = getExportUrl(domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=json&wid=stationfinder&_querytype=by_site&fmt=geojson&exectype=execnew&_propertymatches=ref_roadno&value=" + routeID);
      getStations(tsUrl.toString(), geo_response);
   }

   private Map getStationGroup(GCFDomain domain, boolean name_or_desc, String groupid) throws Exception {
      String trafficServerExportUrl = getExportUrl(domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      // True filters by groupname and false by groupdesc. For example, (true, "G1") appends
      // groupname=G1. The only caller passes true.
      String groupfilter = name_or_desc ? "groupname=" + groupid : "groupdesc=" + groupid;
      tsUrl.append("?source=json&wid=viewstationgroup&" + groupfilter);
      File resultJSON = domainDir.getScratchData("viewstationgroup_" + getUniqueID() + ".json");
      simpleWebPageLoader.download(tsUrl.toString(), resultJSON, 60);
      // Unlike the index downloads, this reply is read as a single JSON object rather than an
      // array.
      Map result = JSONUtils.fileToJSONObj(resultJSON);
      resultJSON.delete();
      return result;
   }

   private void getSurveys(GCFDomain domain, String projectid, GCFUriGetGeoResponse geo_response) throws Exception {
      String trafficServerExportUrl = getExportUrl(domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=json&wid=surveysinproject&fmt=trafficserver&projectid=" + projectid);
      File scratchJSON = domainDir.getScratchData("surveysinproject_" + getUniqueID() + ".json");
      simpleWebPageLoader.download(tsUrl.toString(), scratchJSON, 60);
      List result = JSONUtils.fileToJSONArr(scratchJSON);
      scratchJSON.delete();
      // Unlike the index methods, this writes into the file the response already holds, not into a
      // new geo file.
      File resultJSON = geo_response.getRawFile();
      GeoJSONPrinter out = new GeoJSONPrinter(resultJSON);
      try {
         for (int i = 0; i < result.size(); i++) {
            Map survey = (Map) result.get(i);
            // Each survey's stationid becomes the feature ID, and its latitude and longitude
            // become the position. The whole record is copied as properties, so the field names
            // set below resolve against survey keys.
            out.printFeature((String) survey.get("stationid"),
                  (Number) survey.get("latitude"),
                  (Number) survey.get("longitude"), survey);
         }
      } finally {
         out.close();
      }
      geo_response.setRawFile(resultJSON, false, getCacheID());
      // These names point the response at survey record keys: road, description, primaryregion and
      // lrsid.
      geo_response.setRouteField("road");
      geo_response.setDescriptionField("description");
      geo_response.setRegionField("primaryregion");
      geo_response.setSegmentIDField("lrsid");
   }

   private void getStationsInGroup(GCFDomain domain, String groupdesc, GCFUriGetGeoResponse geo_response) throws Exception {
      String trafficServerExportUrl = getExportUrl(domain);
      StringBuilder tsUrl = new StringBuilder(trafficServerExportUrl);
      tsUrl.append("?source=json&wid=stationsingroup&groupdesc=" + groupdesc);
      getStations(tsUrl.toString(), geo_response);
   }

   private void getStations(String tsUrl, GCFUriGetGeoResponse geo_response) throws Exception {
      File result = null;
      // The target file comes from uriAll when it is set, otherwise from uriRelated. With neither
      // set, throwException is called.
      if (geo_response.uriAll != null) {
         result = domainDir.getGeoFile(geo_response.uriAll);
      } else if (geo_response.uriRelated != null) {
         result = domainDir.getGeoFile(geo_response.uriRelated);
      } else {
         throwException("Cannot get a result file for getStations");
      }
      // The server reply is stored as is, with no reshaping, so it must already be GeoJSON.
      simpleWebPageLoader.download(tsUrl, result, 60);
      // Checking before setRawFile keeps a server error payload from being handed to the response
      // as station data.
      assertNoError(result);
      geo_response.setRawFile(result, false, getCacheID());
      // Station listings use route and city keys, whereas survey records use road.
      geo_response.setRouteField("route");
      geo_response.setCityField("city");
      geo_response.setRegionField("primaryregion");
      geo_response.setSegmentIDField("lrsid");
   }

   private void assertNoError(File f) throws Exception {
      // An empty download is rejected before reading, so the read below always sees at least one
      // character.
      if (f.length() == 0) throwException("No data");
      BufferedReader reader = new BufferedReader(new FileReader(f));
      try {
         // Only the first 300 characters are scanned. A "severity" key near the start marks an
         // error reply, and the scanned text goes into the exception message.
         char[] firstFewChars = new char[300];
         int numRead = reader.read(firstFewChars);
         String part = new String(firstFewChars, 0, numRead);
         int pos = part.indexOf("\"severity\"");
         if (pos == -1) return;
         throwException("Error " + part);
      } finally {
         reader.close();
      }
   }

   private String getExportUrl(GCFDomain domain) {
      // With a configured service ID, domain level 2 supplies the offset; otherwise level 1 acts
      // as the service ID and level 2 as the offset.
      if (_serviceID != null) {
         return this.getExportUrl(_serviceID, domain.getLevel(2));
      } else
         return this.getExportUrl(domain.getLevel(1), domain.getLevel(2));
   }

   // A service ID containing '_' is a host_port pair served over plain http
   private String getExportUrl(
         String serviceID,
         String offset) {
      int indexOfPortNumber = serviceID.indexOf('_');
      StringBuilder tsUrl = new StringBuilder();
      if (indexOfPortNumber > -1) {
         tsUrl.append("http://");
         tsUrl.append(serviceID.replace('_', ':'));
         if (offset != null) {
            tsUrl.append('/');
            tsUrl.append(offset.replace('_', '/'));
         }
      } else {
         String http = "https";
         tsUrl.append(http + "://exports.vendor.example/");
         tsUrl.append(serviceID);
      }
      // Every form ends in this page name, and callers append their ?source=... query directly
      // after it.
      tsUrl.append("/exportexec.jsp");
      return tsUrl.toString();
   }
}
