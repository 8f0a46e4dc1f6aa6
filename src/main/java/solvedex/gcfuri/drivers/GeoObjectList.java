/*
 * Groups features into GeoObjectComp entries keyed by uppercased ID, one entry per distinct ID;
 * iteration follows HashMap order, which is unspecified.
 */
package solvedex.gcfuri.drivers;

import com.vaultagemedia.io.json.GeoJSONFeature;

import java.util.HashMap;
import java.util.Iterator;

/**
 * ID,arraylist&lt;lat,lon&gt;
 *
 */
class GeoObjectList
        implements Iterable<GeoObjectComp> {
    final HashMap<String, GeoObjectComp> items = new HashMap<>();

    public void add(String ID, GeoJSONFeature feature) {
        if (ID == null) {
            return;
        }
        // Null IDs and IDs of zero or one character are dropped without adding the feature.
        if (ID.length() <= 1) {
            return;
        }
        ID = ID.toUpperCase();

        GeoObjectComp c = items.get(ID);
        if (c == null) {
            c = new GeoObjectComp(ID);
            items.put(ID, c);
        }
        c.add(feature);
    }

    @Override
    public Iterator<GeoObjectComp> iterator() {
        return items.values().iterator();
    }
}
