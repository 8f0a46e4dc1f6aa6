/*
 * Serves one agency's traffic data; the agency is chosen by the configuration string stored in
 * onInit, which must run before any request. Each geo index or related-object request builds a
 * fresh MS2StationCache over the agency's station file. The index is rebuilt when incomplete, and
 * the response is told whether it was already built. Each count request makes a new MS2Scraper and
 * fetches recent, monthly or daily data for a station. It then optionally stamps the station's
 * location and writes the result as a text file, named by station and start date, in the URI's
 * directory.
 */
package solvedex.gcfuri.drivers.ms2;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.GregorianCalendar;

public class Get extends NonGCFUriFileServerDriver {

  /**
   * Passed to every MS2Scraper this class creates.
   */
  public boolean deleteCache = true;
  /**
   * Agency DNS string taken from config.driverConfig; sent with every scraper call and used to
   * find the agency.
   */
  private String dns;
  
  
  /**
   * False by default, which makes applyStationData return at once, so saved counts carry no
   * station coordinates.
   */
  public boolean SHOULD_APPLY_STATION_DATA = false;
  
  
  public Get() {
    super();
  }
  
  @Override
  protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception {
    this.dns = config.driverConfig;
  }
  
  @Override
  public void setSupplierInfo(DomainSupplier result) throws Exception {
    // Every kind flagged true here has a doGet override below; annual and survey counts are
    // flagged false and have none.
    result.supportedData.stations.index_coverage = true;
    result.supportedData.stations.counts.annual   = false;
    result.supportedData.stations.counts.survey   = false;
    result.supportedData.stations.counts.recent   = true;
    result.supportedData.stations.counts.month    = true;
    result.supportedData.stations.counts.day      = true;
    
    result.supportedData.regions.index_geo  = true;
    result.supportedData.regions.related.stations = true;
    result.supportedData.regions.related.routes   = true;
    
    result.supportedData.cities.index_geo = true;
    result.supportedData.cities.related.stations  = true;
    
    result.supportedData.routes.index_geo = true;
    result.supportedData.routes.related.stations  = true;
  }

  
  /**
   * Looks up the agency and returns the station data file for this domain.
   * 
   * @return the station file, or null if the agency is unknown or loading failed
   */
  private File getOrDownloadStationGeoJSONFile() {
    
    MS2Scraper scraper = new MS2Scraper(domainDir, deleteCache, simpleWebPageLoader);

    // The agency lookup acts only as a gate: an unknown DNS gives null before any station data is
    // requested.
    AgencyRec agency = scraper.findAgency(dns);
    if (agency==null)
      return null;
    
    try {
      // A failure is logged and turned into null, so callers get a cache with no file instead of
      // an exception.
      return super.getHelperStationData(domainDir.getDomain());
    } catch(Exception ex) {
      super.logError(ex);
      return null;
    }
    
  }
  
  
  @Override
  public void doGetIndex_GeoPrimaryStation(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    // The file is served only if it already exists; otherwise the response is left untouched.
    // False is passed where the other index methods pass cache.wasCached.
    File saveToFilename = domainDir.getGeoFile(gcf);
    if (saveToFilename != null && saveToFilename.exists()) {
      response.setRawFile(saveToFilename,false,getCacheID());
    }
  }
  
  private StationSplitterAndCaching createMS2StationCache(GCFUriGetListener listener) throws Exception {
    // May be null when the agency is unknown or loading failed; MS2StationCache then returns no
    // stations from parseAllStations.
    File saveToFilename = getOrDownloadStationGeoJSONFile();
    MS2StationCache cache = new MS2StationCache(saveToFilename,domainDir);
    // A new cache object is made on every call, so isComplete, not this object's history, decides
    // whether the index is rebuilt; wasCached records that choice for the response.
    if (!cache.isComplete()) {
      cache.rebuildIndex(listener);
      cache.wasCached = false;
    } else {
      cache.wasCached = true;
    }
    
    return cache;
  }
  
  @Override
  public File doGetCoverageStation(GCFIndexCoverageUri gcf, GCFUriGetListener listener) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    return cache.getStationCoverageFile(gcf.getObjectID(),true);
  }

  @Override
  public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    response.setRawFile(cache.getRegionsFile(),cache.wasCached,getCacheID());
  }
  @Override
  public void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    response.setRawFile(cache.getCitiesFile(),cache.wasCached,getCacheID());
  }
  @Override
  public void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    response.setRawFile(cache.getRoutesFile(),cache.wasCached,getCacheID());
  }
  
  @Override  
  public void doGetIndex_StationsRelatedToRegion(GCFDomain domain, String regionID, String properties[], GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    response.setRawFile(cache.getStationsForRegion(regionID),cache.wasCached,getCacheID());
  }
  @Override  
  public void doGetIndex_StationsRelatedToCity(GCFDomain domain, String cityID, String properties[], GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    response.setRawFile(cache.getStationsForCity(cityID),cache.wasCached,getCacheID());
  }
  @Override  
  public void doGetIndex_StationsRelatedToRoute(GCFDomain domain, String routeID, String properties[], GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    response.setRawFile(cache.getStationsForRoute(routeID),cache.wasCached,getCacheID());
  }
  
  
  @Override
  public void doGetIndex_RoutesRelatedToRegion(GCFDomain domain, String regionID, String properties[], GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    StationSplitterAndCaching cache = createMS2StationCache(listener);
    response.setRawFile(cache.getRoutesForRegion(regionID,true),cache.wasCached,getCacheID());
  }
  
  
  
  @Override
  public File doGetCountsRecent_Station(GCFCountsRecentUri c, GCFUriGetListener listener) throws Exception {
      
    MS2Scraper scraper = new MS2Scraper(domainDir, deleteCache, simpleWebPageLoader);
    
    // Null data returns null without writing any file or building a station cache.
    RawTrafficData data = scraper.getMostRecentData(dns,c.object_id);
    if (data==null)
      return null;
    applyStationData(c.domain,c.object_id,data,listener);
    
    // GregorianCalendar.MONTH is already zero-based (March is 2), so it goes to saveGCFTo
    // unchanged, unlike the month and day requests.
    GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(data.header.S.SR.getStartTime());
    return saveGCFTo(domainDir.getDir(c), data, c.object_id, gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH),gc.get(GregorianCalendar.DATE));
    
  }
  
  
  @Override
  public File doGetCounts_Month(GCFCountsSelectedPeriodUri c, GCFUriGetListener listener) throws Exception {

    MS2Scraper scraper = new MS2Scraper(domainDir, deleteCache, simpleWebPageLoader);
    RawTrafficData data = scraper.getMonthByDirection(dns,c.object_id, c.getYear(), c.getMonth(),listener);

    if (data==null)
      return null;
    applyStationData(c.domain,c.object_id,data,listener);
    
    // getMonth() is treated as one-based and shifted to the zero-based month saveGCFTo expects:
    // for example, 3 becomes 2. The file starts on day 1 of that month.
    return saveGCFTo(domainDir.getDir(c), data, c.object_id, c.getYear(), c.getMonth()-1, 1);
  }
  
  
  @Override
  public File doGetCounts_Day(GCFCountsSelectedPeriodUri c, GCFUriGetListener listener) throws Exception {

    MS2Scraper scraper = new MS2Scraper(domainDir, deleteCache, simpleWebPageLoader);
    RawTrafficData data = scraper.getDay(dns,c.object_id, c.getYear(), c.getMonth(), c.getDay(), c.getDuration());
      
    if (data==null)
      return null;
    applyStationData(c.domain,c.object_id,data,listener);
    
    // Same month shift as the monthly request; the day is passed as given.
    return saveGCFTo(domainDir.getDir(c), data, c.object_id, c.getYear(), c.getMonth()-1, c.getDay());
  }
  

  
  
  
  private final StationCoverageDataEncoder coverageEncoder = new StationCoverageDataEncoder();
  
  
  
  
  
  /**
   * Create an MS2 station cache and apply the station's location to the result dataset.
   * 
   * @param domain Not used
   * @param stationID
   * @param result
   * @param listener
   * @throws Exception
   */
  private void applyStationData(GCFDomain domain, String stationID, RawTrafficData result, GCFUriGetListener listener) throws Exception {
    
    if (!SHOULD_APPLY_STATION_DATA)
      return;
    
    StationSplitterAndCaching c = createMS2StationCache(listener);
    
    // The coordinates come from the station index, which createMS2StationCache rebuilds first if
    // it is incomplete.
    double latlng[] = c.getStationCoordinates(stationID);
    result.header.S.SG.setLatLng(latlng);
    
    File f = c.getStationCoverageFile(stationID,true);
    if (f.exists()) {
      //Coverage data is not applied yet.
    }
    
    
  }
  
  
  
  /**
   * The start date is set at hour 0. month_jan_eq_0 must be zero-based, so callers holding a
   * one-based month subtract 1 first.
   */
  private File saveGCFTo(File saveToDir, RawTrafficData data, String stationID, int year, int month_jan_eq_0, int day) throws Exception {
    RawTrafficDataFilename fn = new RawTrafficDataFilename();
    fn.setStationID(stationID);
    fn.setStartDate(RawFmtUtils.newGregorianCalendar(year,month_jan_eq_0,day,0));
    
    File result = new File(saveToDir, fn.toString());
    RawTrafficDataFileTXTEncoder.writeData(result,data);
    return result;
  }
}
