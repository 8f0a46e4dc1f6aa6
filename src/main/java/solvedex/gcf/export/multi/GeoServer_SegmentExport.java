/*
 * Reads and writes network segments in the text layout the class comment describes. Parsing turns
 * the header line into one field consumer per column. It then splits each later line on '|' and
 * gives every non-empty piece to the consumer at the same position. Writing emits the header and
 * every segment line in GCNetworkSegmentField declaration order, so the output parses back field
 * for field.
 */
package solvedex.gcf.export.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.network.GCNetworkFieldType;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentField;
import solvedex.traffic.network.GCNetworkSegmentList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Text import/export of network segments for GeoServer.
 *   First line is header:
 *   _=f1:f1type,f2:f2type,...
 *   Each following line:
 *   segments.segmentID=f1|f2...
 *
 * Type of field is included to make data integration easier for geoserver.
 *
 */
public class GeoServer_SegmentExport {
    //delimiter in fields
    private static final char DELIM = '|';

    /**
     * Null text used only by the instance toString(p); the static methods use whatever nullValue
     * they are given.
     */
    public String NULL_VALUE = "";

    //delimiter in header line
    public static final char HEADERLINE_FIELD_DELIM = ':';

    public static GCNetworkSegmentList parse(File textFile) throws Exception {
        List<String> lines = CopyUtils.loadStrings(textFile);
        return parse(lines);
    }

    public static GCNetworkSegmentList parseString(String str) throws Exception {
        // getBytes uses the platform default charset. The stream is closed in finally, even if
        // parsing throws.
        InputStream targetStream = new ByteArrayInputStream(str.getBytes());
        try {
            return parse(targetStream);
        } finally {
            targetStream.close();
        }
    }

    public static GCNetworkSegmentList parse(InputStream targetStream) throws Exception {
        List<String> lines = CopyUtils.loadStrings(targetStream, false);
        return parse(lines);
    }

    /**
     * An empty list makes lines.get(0) throw IndexOutOfBoundsException. A list holding only the
     * header gives an empty result.
     */
    public static GCNetworkSegmentList parse(List<String> lines) throws Exception {
        //first line is field names / types
        List<BiConsumer<String, GCNetworkSegment>> headerfields = toHeaderFields(lines.get(0));

        //all others are vals
        GCNetworkSegmentList result = new GCNetworkSegmentList();
        for (int i = 1; i < lines.size(); i++) {
            String[] fieldValues = RawFmtUtils.split(lines.get(i), DELIM);

            // Example: piece 0 of "segments.42=7|Main St" is "segments.42=7", which gives pos1 8
            // and pos2 11, so the id is "42". The id is the text between the first '.' and the
            // next '='.
            int pos1 = fieldValues[0].indexOf('.');
            int pos2 = fieldValues[0].indexOf('=', pos1);
            String segmentID = fieldValues[0].substring(pos1 + 1, pos2);

            // A non-numeric id makes parseLong throw NumberFormatException, which ends the whole
            // parse.
            GCNetworkSegment line = new GCNetworkSegment(
                    Long.parseLong(segmentID));
            // Pieces are matched to consumers by position, so a line with more pieces than header
            // entries throws IndexOutOfBoundsException. Empty pieces are skipped and leave that
            // field as the constructor set it. Piece 0 still has its "segments.<id>=" prefix when
            // it reaches the id consumer.
            for (int j = 0; j < fieldValues.length; j++) {
                String fv = fieldValues[j];
                if (fv != null && fv.length() > 0) {
                    headerfields.get(j).accept(fv, line);
                }
            }
            result.add(line);
        }
        return result;
    }

    private static List<BiConsumer<String, GCNetworkSegment>> toHeaderFields(
            String headerLine) {
        List<BiConsumer<String, GCNetworkSegment>> result = new ArrayList<>();

        //First one is segment_id
        result.add(GCNetworkSegmentField.segmentid);

        //The rest are based on the header
        String[] nameValues = RawFmtUtils
                .split(headerLine, ',');
        // Header entry 0, which carries the "_=" prefix, is never looked up by name, because
        // column 0 is always bound to segmentid.
        for (int i = 1; i < nameValues.length; i++) {
            String[] nameValue = RawFmtUtils
                    .split(nameValues[i], HEADERLINE_FIELD_DELIM);
            // An unknown name makes valueOf throw. The catch then adds a consumer that ignores its
            // values, so every later column stays aligned with its field.
            try {
                GCNetworkSegmentField spf = GCNetworkSegmentField
                        .valueOf(nameValue[0]);
                result.add(spf);
            } catch (Throwable th) {
                result.add(new UnknownSegmentLineField(nameValue[0], nameValue[1]));
            }

        }
        return result;
    }

    /**
     * Placeholder for a header field this code does not know; it keeps the name and drops every
     * value.
     */
    static class UnknownSegmentLineField implements BiConsumer<String, GCNetworkSegment> {
        public final String fieldName;

        public UnknownSegmentLineField(String name, String ft) {
            this.fieldName = name;
        }

        @Override
        public void accept(String s, GCNetworkSegment p) {
            //skip it!
        }
    }

    public static void printAll(Iterable<GCNetworkSegment> lines, File f)
            throws FileNotFoundException {
        // PrintWriter(File) creates or truncates the file. Closing in finally releases the file
        // even if writing fails.
        PrintWriter out = new PrintWriter(f);
        try {
            printAll(lines, out);
        } finally {
            out.close();
        }
    }

    public static void printAll(Iterable<GCNetworkSegment> lines, PrintWriter out) {
        //Write the header first
        out.println(toHeaderLine());
        for (GCNetworkSegment p : lines) {
            // Passes an empty string for null String fields instead of NULL_VALUE.
            out.println(toString(p, ""));
        }
        out.flush();
    }

    public static String toHeaderLine() {
        // Example output: "_=name1:type1,name2:type2", with one name:type pair per
        // GCNetworkSegmentField in declaration order and commas only between pairs.
        StringBuilder result = new StringBuilder("_=");
        int i = 0;
        for (GCNetworkSegmentField spf : GCNetworkSegmentField.values()) {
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

    public String toString(GCNetworkSegment p) {
        return toString(p, NULL_VALUE);
    }

    public static String toString(GCNetworkSegment p, String nullValue) {
        //each field is separated by |
        StringBuilder result = new StringBuilder("segments.");
        result.append(p.getIDAsString());
        result.append('=');
        int i = 0;
        for (GCNetworkSegmentField spf : GCNetworkSegmentField.values()) {
            if (i > 0) {
                result.append(DELIM);
            }
            i++;

            //delimiter can't be present in a String.
            if (spf.fType == GCNetworkFieldType.String) {
                // A '|' inside a String value becomes a space so the value cannot split into extra
                // columns. A null String is written as nullValue.
                result.append(toField(spf.get(p), nullValue));
            } else {
                // Other types are appended as they are; a null here is written by StringBuilder as
                // the text "null".
                result.append(spf.get(p));
            }
        }
        return result.toString();
    }

    private static String toField(String value, String nullValue) {
        return (value != null) ? value.replace(DELIM, ' ') : nullValue;
    }
}
