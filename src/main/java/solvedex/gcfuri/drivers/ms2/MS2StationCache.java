/*
 * Builds the station list for station indexing from a GeoJSON file fixed at construction.
 * parseAllStations returns null when the file is null or missing. Otherwise it reports progress 0
 * and then 1, parses every feature and adjusts two properties before returning them. clearFiles
 * deletes that same source file.
 */
package solvedex.gcfuri.drivers.ms2;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.Parser_GEO;
import solvedex.traffic.formats.GeoType;

import java.io.File;

/**
 * Application of StationSplitterAndCaching to MS2.
 * Define the list of stations as parsed from the MS2 station GeoJSON file.
 * 
 */
public class MS2StationCache extends StationSplitterAndCaching {
  
  
  private final File stationGeoJSON;
  
  public MS2StationCache(File stationGeoJSON, GCFDomainCache saveToDir) {
    super(saveToDir);
    this.stationGeoJSON = stationGeoJSON;
  }

  
  @Override
  public void clearFiles() {
    // A null file, as Get passes for an unknown agency, leaves nothing to delete.
    if (stationGeoJSON!=null)
      stationGeoJSON.delete();
  }
  
  @Override
  protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception {
    if (stationGeoJSON==null)
      return null;
    if (!stationGeoJSON.exists())
      return null;
    
    listener.onProgress(levelID, 0);
    Parser_GEO parser = new Parser_GEO();
    listener.onProgress(levelID, 1);
    
    
    GeoJSONFeatureCollection result = parser.parseFeatures(stationGeoJSON);
    
    //Fixups for station indexing: copy "routeid" into the route property and clear "-" placeholder cities
    for (GeoJSONFeature f : result) {
      String routeID = f.properties.getString("routeid");
      // The "-" placeholder route is skipped, so such features keep whatever route property they
      // already had.
      if (routeID!=null && !routeID.equals("-")) {
        f.setProperty(GeoType.route.name(),routeID);
      }
      String city = f.properties.getString("city");
      // A "-" city is cleared, so the feature is not grouped under a city named "-".
      if (city!=null && city.equals("-")) {
        f.setProperty(GeoType.city.name(),null);
      }
      
      
    }
    
    
    return result;
  }
  
}
