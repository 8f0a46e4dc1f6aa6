/*
 * Keeps CalTrans shapefile data per year and creates a year's holder the first time it is
 * requested. A year counts as having data once its package-private aadtShapes field has been
 * filled.
 */
package solvedex.gcfuri.drivers.us.ca;

import com.vaultagemedia.io.dbf.DBFField;
import com.vaultagemedia.io.shp.ShapefileRecordList;

import java.util.HashMap;

public class AllCAData {

    private final HashMap<Integer, AllDataOneYear> allYears = new HashMap<>();

    /**
     * Never returns null: a missing year is created empty and stored, so later calls return the
     * same holder.
     */
    public AllDataOneYear getYear(int year) {
        AllDataOneYear result = allYears.get(year);
        if (result == null) {
            result = new AllDataOneYear(year);
            allYears.put(year, result);
        }
        return result;
    }

    /**
     * Returns the highest year with AADT shapes; for example, 2016 without shapes and 2015 with
     * shapes gives 2015. If no year has data, maxYear stays 0 and the lookup returns null unless a
     * year 0 entry exists.
     */
    public AllDataOneYear getMostRecentYear() {
        int maxYear = 0;
        for (AllDataOneYear adoy : allYears.values()) {
            if (adoy.hasData()) {
                if (adoy.year > maxYear) {
                    maxYear = adoy.year;
                }
            }
        }
        return allYears.get(maxYear);
    }

    public static class AllDataOneYear {

        public final int year;
        ShapefileRecordList aadtShapes, truckShapes;
        DBFField[] aadtFields, truckFields;

        private AllDataOneYear(int year) {
            this.year = year;
        }

        public boolean hasData() {
            return aadtShapes != null;
        }
    }

    public Iterable<Integer> years() {

        // Includes years made by getYear even when they hold no data.
        return allYears.keySet();
    }

}
