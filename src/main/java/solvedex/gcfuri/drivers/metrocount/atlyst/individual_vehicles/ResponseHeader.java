/*
 * Reads the "datakey" column names of a reply into one handler per column. Each handler's unit is
 * taken from the parentheses, and a reverse map gives the column index of each handler.
 * setFieldValue then passes a row cell and its unit to that column's handler.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;

public class ResponseHeader {

    final AtlystVehicleRecField[] fields;
    
    /**
     * Unit of each column, taken from the parentheses of its key, or null
     * if the key has none.
     */
    final String[] formats;

    /**
     * If a handler occurs twice, the later column's index replaces the earlier one.
     */
    final Map<AtlystVehicleRecField, Integer> index = new HashMap<AtlystVehicleRecField, Integer>();

    protected ResponseHeader(JSONArray d) {
        fields = new AtlystVehicleRecField[d.size()];
        formats = new String[d.size()];
        for (int i = 0; i < d.size(); i++) {
            // A key such as "velocity (m/s)" yields the velocity handler with unit "m/s". A key
            // without parentheses, such as "heading", has a null unit.
            String f = (String) d.get(i);
            int inx = f.indexOf('(');
            if (inx > -1) {
                String fieldName = f.substring(0, inx).trim();
                // The key "class" is mapped to vclass because class is a Java keyword and cannot
                // be an enum constant.
                if (fieldName.equals("class") == true) {
                    fields[i] = AtlystVehicleRecField.vclass;
                } else {
                    // valueOf throws IllegalArgumentException for any unknown name, so an
                    // unexpected column fails the whole parse.
                    fields[i] = AtlystVehicleRecField.valueOf(fieldName);
                }
                int formatEnd = f.indexOf(')');
                // A '(' with no ')' gives -1 here, so substring throws.
                formats[i] = f.substring(inx + 1, formatEnd);
            } else {
                fields[i] = AtlystVehicleRecField.valueOf(f.trim());
            }
            index.put(fields[i], i);
        }
    }
    
    public void setFieldValue(JSONArray rec,
                              int fieldID,
                              VehicleRec target,
                              RawTrafficDataHeader useStationInfo) throws Exception {
        fields[fieldID].set(rec.get(fieldID), formats[fieldID],
                            target, useStationInfo);
    }
    
}
