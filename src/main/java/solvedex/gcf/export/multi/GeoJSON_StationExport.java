/*
 * Writes stations as one GeoJSON FeatureCollection. Each RawTrafficDataStation is copied into a
 * GeoServerStationPoint and printed as one Feature. The Feature has an id, a point geometry, and
 * properties taken from every non-geometry StationPointField, with each value cleaned by toValue.
 */
package solvedex.gcf.export.multi;

import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.network.GCNetworkFieldType;
import solvedex.traffic.network.GCNetworkStation;

import java.io.PrintWriter;
import java.util.List;

public class GeoJSON_StationExport {
    public void printFeatureCollection(List<RawTrafficDataStation> stations, PrintWriter out) {
        out.println("{\"type\": \"FeatureCollection\", \"features\": [");
        for (int i = 0; i < stations.size(); i++) {
            // Commas go between features and never after the last one, so the features array stays
            // valid JSON.
            if (i > 0) {
                out.println(",");
            }

            // Built with the text from SI.getValue() as its site id; set then copies every
            // StationPointField from the station into the point.
            GeoServerStationPoint point = new GeoServerStationPoint(stations.get(i).SI.getValue());
            point.set(stations.get(i));
            printFeature(point, out);
        }
        // Closes the features array and the collection object. flush sends the text on without
        // closing the caller's writer.
        out.println(']');
        out.print('}');
        out.flush();
    }

    /**
     * Prints to GeoJSON format.
     */
    private void printFeature(GCNetworkStation p, PrintWriter out) {
        //e.g: { "type": "Feature", "geometry": { "type": "Point", "coordinates": [100.2, 0.2] }, "properties": { "prop0": "value0", "prop1": 0.0 } }

        out.print("{\"type\": \"Feature\", ");

        out.print("\"id\": \"" + p.getIDAsString() + "\", ");

        // "geometry": {"type": "Point", "coordinates": [-97.20553153, 49.85015999]},
        out.print("\"geometry\": {\"type\": \"Point\", \"coordinates\": [" + p.getCoordinate().getLongitude() + ", " + p.getCoordinate().getLatitude() + "]}, ");

        //"properties": {"siteid": "122", "sitename": "MAIN ST - EXAMPLE RD", "sitestatus": 0, "sitetype": "Intersection", ...

        out.print("\"properties\": {");
        StationPointField[] f = StationPointField.values();
        for (int i = 0; i < f.length; i++) {
            // Geometry-typed fields are left out of properties, because the location is already
            // written as the feature's geometry.
            if (f[i].fType == GCNetworkFieldType.Geometry) {
                continue; //skip this one
            }
            // A comma is written before each field whose position in the enum is above zero.
            if (i > 0) {
                out.print(',');
            }
            out.print(toValue(f[i].name(), f[i].apply(p), f[i].fType));
        }
        out.print('}'); //end properties
        out.print('}'); //end feature
    }

    private String toValue(String name, String value, GCNetworkFieldType fieldType) {
        // Double quotes inside a value become spaces and the result is trimmed, so a blank value
        // or one made only of quotes prints as JSON null.
        if (value != null) {
            value = value.replace('"', ' ').trim();
            if (value.length() == 0) {
                value = null;
            }
        }
        StringBuilder result = new StringBuilder();
        result.append('"');
        result.append(name);
        result.append("\": ");
        if (value == null) {
            result.append("null");
        } else if (fieldType == GCNetworkFieldType.String) {
            result.append('"');
            result.append(value);
            result.append('"');
        } else {
            result.append(value);
        }
        return result.toString();
    }
}
