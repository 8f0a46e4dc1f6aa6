/*
 * Turns the downloaded site-list JSON into a GeoJSON feature collection of count sites for the
 * splitting and caching base class. The driver first downloads the list into the sites.json
 * scratch file. parseAllStations then reads its "sites" array and converts each entry map to a
 * site object and then to a feature. clearFiles deletes that scratch file.
 */
package solvedex.gcfuri.drivers.au.wa;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.JSONUtils;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MRWACache extends StationSplitterAndCaching {

    protected final File CountSite_GetList;

    public MRWACache(GCFDomainCache domainDir) {
        super(domainDir);
        CountSite_GetList = domainDir.getScratchData("sites.json");
    }
    
    @Override
    public void clearFiles() {
        CountSite_GetList.delete();
    }

    @Override
    protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception {
        listener.onStart(1);
        GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();
        List sites = (List)JSONUtils.fileToJSONObj(CountSite_GetList).get("sites");

        for (int i=0;i<sites.size();i++) {
            Map obj = (Map)sites.get(i);
            MRWATrafficMapSite mrwaSite = toMRWASite(obj);
            result.features.add(mrwaSite.toFeature());
        }
        return result;
    }
    
    public void rebuildIndex2(GCFUriGetListener listener) throws Exception {
        parseAllStations(1,listener);
    }

    private MRWATrafficMapSite toMRWASite(Map obj) {
        MRWATrafficMapSite result = new MRWATrafficMapSite();
        // latestYear must be present as a number, or unboxing fails.
        result.latestYear = ((Number)obj.get("latestYear")).intValue();
        result.locationDesc = (String)obj.get("locationDesc");
        result.roadDir = (String)obj.get("roadDir");
        result.roadname = (String)obj.get("roadname");
        result.siteNumber = (String)obj.get("siteNumber");
        // type must exactly match a constant name such as "N" or "TL"; valueOf throws otherwise.
        result.grouptype = MRWASiteType.valueOf((String)obj.get("type"));
        Map location = (Map)obj.get("location");

        // Sites without a location, or without lat, keep coordinates 0, 0; the longitude is read
        // from the "long" key.
        if (location != null) {
            Number lat = (Number)location.get("lat");
            Number lng = (Number)location.get("long");
            if (lat != null) {
                result.latlng[0] = lat.doubleValue();
                result.latlng[1] = lng.doubleValue();
            }
        }
        return result;
    }
    
}
