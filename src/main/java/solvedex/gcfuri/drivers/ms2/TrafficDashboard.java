/*
 * Builds a region index from a dashboard page. The steps are: download the HTML, cut out the array
 * of daily records assigned in its script, and save it as JSON. Next, group the records by state
 * and write one daily-tally file per state holding percent-change fields. Finally, read those
 * files back as one station per state, each forming its own region. doGetIndex_GeoPrimaryRegion
 * runs these steps in order (scrape, convert, rebuild index) before it returns the regions file.
 */
package solvedex.gcfuri.drivers.ms2;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import solvedex.JSONUtils;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.drivers.us.USStateEnum;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * https://www.ms2soft.com/traffic-dashboard
 * 
 * Daily counts by state.
 * 
 */
public class TrafficDashboard extends NonGCFUriFileServerDriver {

  
  @Override
  public void setSupplierInfo(DomainSupplier result) throws Exception {
    result.supportedData.regions.index_geo = true;
    result.supportedData.regions.counts.recent = true;
  }

  /**
   * A new cache over domainDir is made on every call.
   */
  private MS2TrafficDashboardCache createMS2TrafficDashboardCache(GCFUriGetListener listener) throws Exception {
    MS2TrafficDashboardCache cache = new MS2TrafficDashboardCache(domainDir);
    return cache;
  }
  
  public static class MS2TrafficDashboardCache extends StationSplitterAndCaching {

    public MS2TrafficDashboardCache(GCFDomainCache d) {
      super(d);
    }
    
    public File getMainHTMLPage() {
      return domainCache.getScratchData("trafficdashboard.html");
    }
    
    // where convertToGCF writes one file per state, for parseAllStations to read
    public File getGCFDir() {
      return domainCache.getScratchData("gcf");
    }
    
    @Override
    protected void clearFiles() {
    }
    @Override
    protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception {
      // listFiles gives null when the directory is missing or cannot be read, and the method then
      // returns null.
      File[] files = getGCFDir().listFiles();
      if (files == null)
        return null;
      // each state's file is one station, in the region of the same name
      GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();
      for (File f : files) {
        RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(f, false);
        GeoJSONFeature feature = new GeoJSONFeature();
        feature.id = data.header.S.SI.getValue();
        // Geometry is set only when the file has a location, which toGCF adds only for states it
        // recognises.
        if (data.header.S.SG.isSet())
          feature.geometry = new GeoJSONParser.Point(data.header.S.SG.point.getLatitude(), data.header.S.SG.point.getLongitude());
        // The region takes the same value as the feature ID, so each state is a station inside its
        // own region.
        feature.setProperty(GeoType.region.name(), data.header.S.SI.getValue());
        result.features.add(feature);
      }
      return result;
    }
    
  }

  /**
   * Failures are returned rather than thrown, and null means success. convertToGCF rethrows the
   * returned error, while doGetIndex_GeoPrimaryRegion ignores it.
   */
  public Exception downloadAndScrape(File html, File jsonFile) {
    try {
      boolean result = simpleWebPageLoader.download("https://www.ms2soft.com/traffic-dashboard", html);
      if (!result)
        return new Exception("failed to download");
      
      ScrapeDailyTrafficStatisticsSummaryRecordsData f = new ScrapeDailyTrafficStatisticsSummaryRecordsData();
      CopyUtils.parseStrings(html,f);
          
      if (f.theLine != null) {
        CopyUtils.copyStringToFile(f.theLine,jsonFile);
        return null;
      } else {
        return new Exception("failed to find key line");
      }
        
    }catch(Exception ex) {
      return ex;
    }
  }
  
  private class ScrapeDailyTrafficStatisticsSummaryRecordsData implements CopyUtils.OnReadLine {
    public String theLine = null;
    
    /**
     * On a line such as "x = dailyTrafficStatisticsSummarRecords = [a,b];" the text between the
     * marker and the first following ';' is kept, here "[a,b]". The method returns false only on a
     * matching line.
     */
    public boolean receive(int lineNumber, String line) {
      final  String CATCH = "dailyTrafficStatisticsSummarRecords = ";
      int pos1 = line.indexOf(CATCH);
      if (pos1>-1) {
        int pos2 = line.indexOf(';',pos1+1);
        theLine = line.substring(pos1+CATCH.length(),pos2);
        return false;
      }
      
      return true;
    }
  }
  
  
  
  @Override
  public void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf, GCFUriGetListener listener, GCFUriGetGeoResponse response) throws Exception {
    
    MS2TrafficDashboardCache cache = createMS2TrafficDashboardCache(listener);
    File html = cache.getMainHTMLPage();
    // The JSON sits beside the HTML, named after it plus ".json".
    File jsonFile = new File(html.getParentFile(),html.getName()+".json");
    // The download result is ignored; the regions are built from the last records line kept.
    downloadAndScrape(html,jsonFile);
    convertToGCF(jsonFile, cache.getGCFDir(), false);
    cache.rebuildIndex(listener);
    response.setRawFile(cache.getRegionsFile(), cache.wasCached, getCacheID());
  }
  
  
  
  public void convertToGCF(File inputJSONFile, File outputDir, boolean redoDownload) throws Exception {
    
    if (redoDownload) {
      File html = new File(inputJSONFile.getParentFile(),inputJSONFile.getName()+".html");
      Exception downloadError = downloadAndScrape(html,inputJSONFile);
      if (downloadError!=null)
        throw downloadError;
    }
    
    // mkdir creates only the last directory level and does nothing if it already exists. Files
    // from earlier runs are not removed, so parseAllStations still reads files for states missing
    // from the new JSON.
    outputDir.mkdir();
    
    Map<String,List<TDRec>> recs = parseTDRecs(inputJSONFile);
    for (String key : recs.keySet()) {
      RawTrafficDataPlusFilename rdpf = toGCF(recs.get(key));
      RawTrafficDataFileTXTEncoder.writeData(new File(outputDir,rdpf.fileName.toString()), rdpf.data);
    }
  }
  
  
  
  /**
   * stateRecs is never empty and all its records share one State, because convertToStates only
   * creates a list when adding a record to it.
   */
  private RawTrafficDataPlusFilename toGCF(List<TDRec> stateRecs) throws Exception {
    
    USStateEnum state = null;
    try {
      // The upper-cased State must match a constant name exactly. Any other value throws, leaving
      // state null, so the file gets no coordinates.
      state = USStateEnum.valueOf(stateRecs.get(0).State.toUpperCase());
    } catch(Exception ex) {
      //unknown state: no coordinates
    }
    
    RawTrafficDataPlusFilename result = new RawTrafficDataPlusFilename(MS2Scraper.createRawTrafficData(null,stateRecs.get(0).State));
    result.fileName.setStationID(stateRecs.get(0).State);
    result.fileName.fileID = WKTimelessFileID.recentday.ID;
    result.data.header.F.FV.sourceFilenames.add("www.ms2soft.com/traffic-dashboard");
    result.data.header.S.addChannel(0);
    if (state!=null)
      result.data.header.S.SG.setLatLng(new double[] {state.lat,state.lng});
    result.data.header.S.SL.addStationLabel(StationLabelElementField.description, "Daily traffic data for COVID-19 for "+stateRecs.get(0).State);
    result.data.header.S.SI.geoType = GeoType.region;
     
    result.data.header.T.TD = TallyDurationEnum.day;
    
    // The percent-change field is always added, while the truck field is added only if at least
    // one record has a truck value.
    result.data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadtpctchange);
    if (hasTrucks(stateRecs))
      result.data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadttpctchange);
    
    //Populate
    for (TDRec tdR : stateRecs) {
      // The time given here is replaced by set, which applies the record's own date.
      VehicleTallyRec vtr = result.data.header.T.create(0, 0, 0L);
      tdR.set(vtr);
      result.data.addTally(vtr);
    }
    
    
    MS2Scraper.setStartEnd(result.data);
    
      
    return result;
  }
  
  
  
  public static class TDRec implements TimedObject {
    public String State;
    public String CountDate;
    public Double PercentChange;
    public Double PercentChangeTruck;
    
    /**
     * Reads a CountDate laid out as YYYY-MM-DD: characters 0–3 are the year, 5–6 the one-based
     * month and 8–9 the day. A shorter string throws.
     */
    public int[] toYMD() {
      int result[] = new int[3];
      result[0] = Integer.parseInt(CountDate.substring(0,4));
      result[1] = Integer.parseInt(CountDate.substring(5,7));
      result[2] = Integer.parseInt(CountDate.substring(8,10));
      return result;
    }
    
    @Override
    public long getTime() {
      int YMD[] = toYMD();
      // The month is made zero-based for the calendar, e.g. month 3 is passed as 2, at hour 0.
      return RawFmtUtils.newGregorianCalendar(YMD[0],YMD[1]-1,YMD[2],0).getTimeInMillis();
    }
    
    
    private void set(VehicleTallyRec result) throws Exception {
      int YMD[] = toYMD();
      result.setTime(YMD[0], YMD[1]-1, YMD[2], 0);
      
      // A null percentage leaves the tally field at its default value.
      if (PercentChange!=null)
        result.trafficmonitoring.aadtpctchange = PercentChange;
      if (PercentChangeTruck!=null)
        result.trafficmonitoring.aadttpctchange = PercentChangeTruck;
    }
  }
  
  
  
  
  
  
  public Map<String,List<TDRec>> parseTDRecs(File f) throws Exception {
    List recs = JSONUtils.fileToJSONArr(f);
    return convertToStates(recs);
  }

  private boolean hasTrucks(List<TDRec> stateRecs) {
    
    for (TDRec tdRec : stateRecs)
      if (tdRec.PercentChangeTruck!=null)
        return true;
    return false;
  }
  
    /**
     * Records keep their input order within each state, but the order of states follows HashMap
     * iteration.
     */
    public Map<String,List<TDRec>> convertToStates(List array) {
        HashMap<String,List<TDRec>> result = new HashMap();

        for (int i=0; i<array.size(); i++) {
            TDRec tdRec = toTDRec((Map) array.get(i));

            List<TDRec> recsInState = result.get(tdRec.State);
            if (recsInState == null) {
                recsInState = new ArrayList();
                result.put(tdRec.State, recsInState);
            }
            recsInState.add(tdRec);
        }
        return result;
    }
    
    
    

    /**
     * A missing key gives null, and a State or CountDate that is not a String throws
     * ClassCastException.
     */
    private TDRec toTDRec(java.util.Map o) {
        TDRec result = new TDRec();
        result.State = (String) o.get("State");
        result.CountDate = (String) o.get("CountDate");
        result.PercentChange = toDouble(o.get("PercentChange"));
        result.PercentChangeTruck = toDouble(o.get("PercentChangeTruck"));
        return result;
    }

    //convert to double; return null if the value is null
    private Double toDouble(Object value) {
        if (value == null)
            return null;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        // A string such as "12.5" gives 12.5, and non-numeric text throws NumberFormatException.
        return Double.parseDouble(value.toString());
    }
}
