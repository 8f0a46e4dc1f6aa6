/*
 * Holds one count site read from the site list and converts it to a GeoJSON point feature whose ID
 * is the site number, with group title, road name and location description as properties.
 */
package solvedex.gcfuri.drivers.au.wa;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONParser;

public class MRWATrafficMapSite {

    public String siteNumber;
    public int latestYear;
    public final double latlng[] = new double[2];
    public String locationDesc;
    public String roadDir;
    public String roadname;
    public String RoadNumber;
    public String SLK;
    public String CountType;
    public MRWASiteType grouptype;
    
    public GeoJSONFeature toFeature() {
        GeoJSONFeature result = new GeoJSONFeature();
        result.geometry = new GeoJSONParser.Point(latlng[0],latlng[1]);
        result.id = siteNumber;
        // grouptype must be set, or this throws.
        result.setProperty("group", grouptype.title);
        result.setProperty("route", roadname);
        result.setProperty("description", locationDesc);
        return result;
    }
    
    
}
