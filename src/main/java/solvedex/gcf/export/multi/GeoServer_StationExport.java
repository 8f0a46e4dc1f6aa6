/*
 * Reads and writes station points in the text layout the class comment describes. parse turns the
 * header into one field consumer per column, then fills a new GeoServerStationPoint from each data
 * line, matching pieces to consumers by position. printAll writes the header and then one line per
 * station, both in StationPointField declaration order, so its output can be parsed back.
 */
package solvedex.gcf.export.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.network.GCNetworkFieldType;
import solvedex.traffic.network.GCNetworkStation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Text import/export of stations for GeoServer.
 *   First line is header:
 *   _=f1:f1type,f2:f2type,...
 *   Each following line:
 *   sites.siteID=f1|f2...
 *
 * Type of field is included to make data integration easier for geoserver.
 *
 */
public class GeoServer_StationExport {
    //delimiter in fields
    private static final char DELIM = '|';

    /**
     * Null text used only by the instance toString(p); the static methods use the nullValue they
     * receive.
     */
    public String NULL_VALUE = "";

    //delimiter in header line
    public static final char HEADERLINE_FIELD_DELIM = ':';

    public static List<GeoServerStationPoint> parse(File textFile) throws Exception {
        List<String> lines = CopyUtils.loadStrings(textFile);
        return parse(lines);
    }

    public static List<GeoServerStationPoint> parseString(String str) throws Exception {
        // getBytes uses the platform default charset. The finally block closes the stream whether
        // parsing succeeds or fails.
        InputStream targetStream = new ByteArrayInputStream(str.getBytes());
        try {
            return parse(targetStream);
        } finally {
            targetStream.close();
        }
    }

    public static List<GeoServerStationPoint> parse(InputStream targetStream) throws Exception {
        List<String> lines = CopyUtils.loadStrings(targetStream, false);
        return parse(lines);
    }

    /**
     * An empty list makes lines.get(0) throw IndexOutOfBoundsException; a header-only list yields
     * an empty list.
     */
    public static List<GeoServerStationPoint> parse(List<String> lines) throws Exception {
        //first line is field names / types
        List<BiConsumer<String, GCNetworkStation>> headerfields = toHeaderFields(lines.get(0));

        //all others are vals
        List<GeoServerStationPoint> result = new ArrayList<GeoServerStationPoint>();
        for (int i = 1; i < lines.size(); i++) {
            String[] fieldValues = RawFmtUtils.split(lines.get(i), DELIM);

            // Example: piece 0 "sites.122=122" gives pos1 5 and pos2 9, so siteID is "122". The id
            // stays a String and goes to the GeoServerStationPoint constructor unparsed.
            int pos1 = fieldValues[0].indexOf('.');
            int pos2 = fieldValues[0].indexOf('=', pos1);
            String siteID = fieldValues[0].substring(pos1 + 1, pos2);

            GeoServerStationPoint point = new GeoServerStationPoint(siteID);
            // Columns are matched by position, so extra pieces beyond the header's entries throw
            // IndexOutOfBoundsException. An empty piece is skipped, leaving that field as the
            // constructor set it. Piece 0 reaches the id consumer with its "sites.<id>=" prefix
            // still attached.
            for (int j = 0; j < fieldValues.length; j++) {
                String fv = fieldValues[j];
                if (fv != null && fv.length() > 0) {
                    headerfields.get(j).accept(fv, point);
                }
            }
            result.add(point);
        }
        return result;
    }

    private static List<BiConsumer<String, GCNetworkStation>> toHeaderFields(
            String headerLine) {
        List<BiConsumer<String, GCNetworkStation>> result = new ArrayList<>();

        //First one is station_id
        result.add(StationPointField.stationid);

        //The rest are based on the header
        String[] nameValues = RawFmtUtils
                .split(headerLine, ',');
        // Header entry 0, which starts with "_=", is skipped, because column 0 is always bound to
        // stationid.
        for (int i = 1; i < nameValues.length; i++) {
            String[] nameValue = RawFmtUtils
                    .split(nameValues[i], HEADERLINE_FIELD_DELIM);
            // Unknown field names make valueOf throw. The catch substitutes a consumer that
            // ignores its values, keeping later columns aligned with their fields.
            try {
                StationPointField spf = StationPointField
                        .valueOf(nameValue[0]);
                result.add(spf);
            } catch (Throwable th) {
                result.add(new UnknownStationPointField(nameValue[0], nameValue[1]));
            }

        }
        return result;
    }

    /**
     * Stands in for a header field with no matching StationPointField; it keeps the name and
     * discards every value.
     */
    static class UnknownStationPointField implements BiConsumer<String, GCNetworkStation> {
        public final String fieldName;

        public UnknownStationPointField(String name, String ft) {
            this.fieldName = name;
        }

        @Override
        public void accept(String s, GCNetworkStation p) {
            //skip it!
        }
    }

    public static void printAll(Iterable<GCNetworkStation> points, File f)
            throws FileNotFoundException {
        // PrintWriter(File) creates or truncates the file, and closing it in finally releases the
        // file even if writing fails.
        PrintWriter out = new PrintWriter(f);
        try {
            printAll(points, out);
        } finally {
            out.close();
        }
    }

    public static void printAll(Iterable<GCNetworkStation> points, PrintWriter out) {
        //Write the header first
        out.println(toHeaderLine());
        for (GCNetworkStation p : points) {
            // Uses an empty string, not NULL_VALUE, for null String fields.
            out.println(toString(p, ""));
        }
        out.flush();
    }

    public static String toHeaderLine() {
        // Builds text such as "_=name1:type1,name2:type2", with one name:type pair per
        // StationPointField in declaration order and commas only between pairs.
        StringBuilder result = new StringBuilder("_=");
        int i = 0;
        for (StationPointField spf : StationPointField.values()) {
            if (i > 0) {
                result.append(',');
            }
            i++;
            result.append(spf.name());
            result.append(':');
            result.append(spf.fType.getID());
        }
        return result.toString();
    }

    public String toString(GCNetworkStation p) {
        return toString(p, NULL_VALUE);
    }

    public static String toString(GCNetworkStation p, String nullValue) {
        //each field is separated by |
        StringBuilder result = new StringBuilder("sites.");
        result.append(p.getIDAsString());
        result.append('=');
        int i = 0;
        for (StationPointField spf : StationPointField.values()) {
            if (i > 0) {
                result.append(DELIM);
            }
            i++;

            //delimiter can't be present in a String.
            if (spf.fType == GCNetworkFieldType.String) {
                // A '|' inside a String value is replaced by a space so it cannot add a column
                // when parsed. A null String is written as nullValue.
                result.append(toField(spf.apply(p), nullValue));
            } else {
                // Non-String values are appended unchanged; a null value appears as the text
                // "null".
                result.append(spf.apply(p));
            }
        }
        return result.toString();
    }

    private static String toField(String value, String nullValue) {
        return (value != null) ? value.replace(DELIM, ' ') : nullValue;
    }

    private String toField(String value) {
        return toField(value, NULL_VALUE);
    }
}
