/*
 * Indexes pedestrian-location GeoJSON features by normalized ID and by upper-cased description, so
 * a location can be found from either key and its coordinates and description copied onto a
 * traffic station with set. Both maps are filled once in the constructor, and IDs go through the
 * same FixIDFactory function when stored and when looked up, so the keys match.
 */
package solvedex.gcfuri.drivers.au.vic.melbourne;

import com.vaultagemedia.io.json.GeoJSONAbstractType;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.gcfuri.browser.FixIDFactory;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.HashMap;

public class PedLocations {

    HashMap<String,PedLocation> fromID = new HashMap();
    HashMap<String,PedLocation> fromDesc = new HashMap();
    
    public PedLocations(GeoJSONAbstractType geo) {
        // The input must be a feature collection; any other GeoJSON type fails this cast.
        GeoJSONFeatureCollection collection = (GeoJSONFeatureCollection)geo;
        for (GeoJSONFeature feat:collection) {
            PedLocation pl = new PedLocation(feat);
            // A later feature with the same normalized ID replaces the earlier one, and features
            // without a description can be found only by ID.
            fromID.put(pl.ID, pl);
            if (pl.description != null) {
                fromDesc.put(pl.description.toUpperCase(), pl);
            }
        }
    }
    
    public PedLocation getFromID(String object_id) {
        return fromID.get(FixIDFactory.create().apply(object_id));
    }

    public PedLocation getFromDescription(String desc) {
        // Upper-casing makes the match case-insensitive; a null desc throws here.
        return fromDesc.get(desc.toUpperCase());
    }
    
    /**
     * The new location is added to neither map and keeps a null description and zero coordinates.
     */
    public PedLocation createPedLocation(String ID) {
        return new PedLocation(ID);
    }

    static class PedLocation {
        final String ID;
        String description;
        final double latlng[] = new double[2];
        
        private PedLocation(String id) {
            ID = FixIDFactory.create().apply(id);   
        }
        
        private PedLocation(GeoJSONFeature f) {
            this(f.getID_AsString());
            description = f.properties.getString("description");
            double lnglat[] = f.getCenter().toLngLat();
            // The centre comes as longitude then latitude and is stored as lat, lng, e.g. [144.96,
            // -37.81] becomes [-37.81, 144.96].
            latlng[0] = lnglat[1];
            latlng[1] = lnglat[0];
        }
        
        public void set(RawTrafficDataStation station) {
            station.SG.setLatLng(latlng);
            station.SL.addStationLabel(StationLabelElementField.description, description);
        }
        
    }
    
}
