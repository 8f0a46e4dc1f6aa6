/*
 * Reads network points and segments from comma-separated text files, and converts property
 * addresses to and from one comma-separated line. loadPoints and loadSegments both treat the first
 * line as a header and read each later line by column position. loadSegments takes the list built
 * by loadPoints so segment endpoints point at the already loaded points; when the list is null or
 * lacks an ID, it makes a new point holding just that ID. toGCPropertyAddressString_V1 and
 * toGCPropertyAddress_V1 use the same nine-field order.
 */
package solvedex.traffic.network.io;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.network.GCNetworkPoint;
import solvedex.traffic.network.GCNetworkPointList;
import solvedex.traffic.network.GCNetworkSegment;
import solvedex.traffic.network.GCNetworkSegmentList;
import solvedex.traffic.network.GCPropertyAddress;

import java.io.File;
import java.util.List;

public class GCNetworkObjectCSVLoader {
    
    /**
     * Separator used both to split lines being read and to join fields being written, so readers
     * and the writer agree on it.
     */
    static char COMMA = ',';
    
    public static GCNetworkPointList loadPoints(File f) throws Exception {
        GCNetworkPointList result = new GCNetworkPointList();
        List<String> lines = CopyUtils.loadStrings(f);
        // Starting at index 1 skips the header line; a file with only a header, or an empty file,
        // gives an empty list.
        for (int i=1;i<lines.size();i++) {
            String[] fields = RawFmtUtils.split(lines.get(i), COMMA);
            GCNetworkPoint pt = new GCNetworkPoint();
            // Columns are ID, latitude, longitude and an optional source ID. For example
            // "7,51.5,-0.1,A12" gives point 7 at latitude 51.5, longitude -0.1 with source ID
            // "A12". A short or non-numeric row throws and aborts the whole load.
            pt.setID(Long.parseLong(fields[0]));
            pt.getCoordinate().setLatLng(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]));
            if (fields.length>3)
                pt.sourceID = fields[3];
            result.add(pt);
        }
        return result;
    }
    
    public static GCNetworkSegmentList loadSegments(File f, GCNetworkPointList points) throws Exception {
        GCNetworkSegmentList result = new GCNetworkSegmentList();
        List<String> lines = CopyUtils.loadStrings(f);
        for (int i=1;i<lines.size();i++) {
            String[] fields = RawFmtUtils.split(lines.get(i), COMMA);
            // Columns are segment ID, origin point ID, destination point ID, then an optional
            // source ID and an optional length.
            long originID = Long.parseLong(fields[1]);
            long destinationID = Long.parseLong(fields[2]);
            GCNetworkPoint origin = null;
            GCNetworkPoint destination = null;
            if(points!=null) {
                origin = points.getFromID(originID);
                destination = points.getFromID(destinationID);
            }
            // The fallback means every segment gets both endpoints even with no matching point
            // row; such points carry only their ID, and this code sets no coordinate on them.
            if(origin == null)
                origin = new GCNetworkPoint(originID);
            if(destination == null)
                destination = new GCNetworkPoint(destinationID);
            GCNetworkSegment segment = new GCNetworkSegment(Long.parseLong(fields[0]), origin, destination);
            if(fields.length>3)
                segment.sourceID = Nullifier.nullify(fields[3]);
            if(fields.length>4) {
                String len = Nullifier.nullify(fields[4]);
                // Length text is parsed as a double and cast to long, which truncates toward zero:
                // "152.9" becomes 152 metres. When nullify returns null the length is not set
                // here.
                if(len!=null)
                    segment.setLengthM((long)Double.parseDouble(len));
            }
            result.add(segment);
        }
        return result;
    }
    
    /**
     * Writes nine fields in a fixed order: source ID, building info, street number, path, place
     * name, post code, region name, latitude, longitude. Text fields pass through notNull before
     * they are appended; the two coordinates are appended as numbers.
     */
    public static String toGCPropertyAddressString_V1(GCPropertyAddress t) {
        StringBuilder line = new StringBuilder(Nullifier.notNull(t.sourceID));
        line.append(COMMA);
        line.append(Nullifier.notNull(t.buildingInfo.toString()));
        line.append(COMMA);
        line.append(Nullifier.notNull(t.streetNumber.toString()));
        line.append(COMMA);
        line.append(Nullifier.notNull(t.path.toString()));
        line.append(COMMA);
        line.append(Nullifier.notNull(t.place.name));
        line.append(COMMA);
        line.append(Nullifier.notNull(t.place.postCode));
        line.append(COMMA);
        line.append(Nullifier.notNull(t.regionname));
        line.append(COMMA);
        line.append(t.getCoordinate().getLatitude());
        line.append(COMMA);
        line.append(t.getCoordinate().getLongitude());
        return line.toString();
    }

    public static GCPropertyAddress toGCPropertyAddress_V1(String line) {
        String[] fields = RawFmtUtils.split(line, COMMA);
        return toGCPropertyAddress_V1(fields);
    }
    
    public static GCPropertyAddress toGCPropertyAddress_V1(String[] fields) {
        // The address starts with ID 0 because the line format carries no ID. The counter i
        // advances once per field, matching the writer's order; a line with fewer than nine fields
        // throws.
        GCPropertyAddress result = new GCPropertyAddress(0L);
        {
            int i = 0;
            result.sourceID = Nullifier.nullify(fields[i++]);
            result.buildingInfo.set(Nullifier.nullify(fields[i++]));
            result.streetNumber.set(Nullifier.nullify(fields[i++]));
            result.path.set(Nullifier.nullify(fields[i++]));
            result.place.name = Nullifier.nullify(fields[i++]);
            result.place.postCode = Nullifier.nullify(fields[i++]);
            result.regionname = Nullifier.nullify(fields[i++]);
            result.getCoordinate().setLatitude(Double.parseDouble(fields[i++]));
            result.getCoordinate().setLongitude(Double.parseDouble(fields[i++]));
        }
        return result;
    }
    
}
