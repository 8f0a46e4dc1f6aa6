/*
 * Collects points supplied through the receiver interface and turns them into GeoJSON features on
 * demand. Each addPoint appends a point holding an ID, a geometry and a property map, so size and
 * features follow insertion order. Every setter writes into that map under a fixed key. Each call
 * to features builds a new list by wrapping each point's geometry and properties.
 */
package solvedex.countserver;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.countserver.spi.GeoPoint;
import solvedex.countserver.spi.IndexGeoReceiver;
import solvedex.traffic.formats.GeoType;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexGeoReceiverImpl implements IndexGeoReceiver {

    @Override
    public int size() 
    {
        return points.size();
    }
    
    
    public Iterable<? extends GeoJSONFeature> features()
    {
        ArrayList<GeoJSONFeature> result = new ArrayList<>();
        for (GeoPointImpl point: points){
            result.add(point.toFeature());
        }
        return result;
    }
    
    static class GeoPointImpl implements GeoPoint
    {
        private final String id;
        private final GeoJSONParser.Point geometry;
        private final HashMap<String,Object> properties = new HashMap<>();
        
        private GeoPointImpl(String id, double lat, double lng, GeoType geoType)
        {
            this.id = id;
            geometry = new GeoJSONParser.Point(lat,lng);
            // A null geo type stores no "geotype" entry, so getGeoType later returns null.
            setGeoType(geoType);
        }
        
        public GeoJSONFeature toFeature()
        {
            GeoJSONFeature result = new GeoJSONFeature();
            result.id = id;
            result.geometry = geometry;
            result.properties = new JSONObjectFacade(properties);
            return result;
        }
                
        @Override
        public void setGeoRelationships(String region, String route, String city, String pathname, String narrative) {
            // All five keys are written even when a value is null, which replaces any earlier
            // value with null.
            setAttribute("region", region);
            setAttribute("route", route);
            setAttribute("city", city);
            setAttribute("pathname", pathname);
            setAttribute("narrative", narrative);
        }

        public void setGroup(String value){
            setAttribute("groupname", value);
        }
        
        public String getGroup(){
            // The cast fails with ClassCastException if "groupname" was set through setAttribute
            // to a non-String value.
            return (String) properties.get("groupname");
        }
        
        public void setGeoType(GeoType value){
            if (value != null){
                setAttribute("geotype", value.name());
            }
        }
        
        public GeoType getGeoType(){
            Object gt = properties.get("geotype");
            if (gt == null){
                return null;
            }
            // Parses back the enum name stored by setGeoType. If setAttribute put a value under
            // "geotype" that matches no constant, valueOf throws IllegalArgumentException.
            return GeoType.valueOf(gt.toString());
        }
        
        @Override
        public void setAttribute(String key, Object value) {
            properties.put(key, value);
        }

        @Override
        public void setCountSummary(int year, String property, Number value) 
        {
            setAttribute("csumm_year",year);
            setAttribute("csumm_attr", property);
            // A null value leaves any earlier "csumm_val" in place. For example, after calls with
            // 5 and then null, the year and attribute change but the value stays 5.
            if (value != null){
                setAttribute("csumm_val", value);
            }
        }
        
    }
    
    private final ArrayList<GeoPointImpl> points = new ArrayList<>();
    @Override
    public GeoPoint addPoint(String objectID, double lat, double lng, GeoType geoType) 
    {
        GeoPointImpl result = new GeoPointImpl( objectID, lat, lng, geoType);
        points.add(result);
        return result;
    }
    
}
