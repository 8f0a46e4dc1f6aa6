/*
 * Parses a parking-bay CSV into bays grouped by road segment, then derives coordinates and groups
 * the segments into roads. split clears earlier results, feeds each line to receive through the
 * line-reading callback, then runs compute, so getRoads has data only after split. Each segment's
 * compute turns its bays' polygon text into centroids, and the outer compute gathers named
 * segments into roads keyed by upper-cased name, giving each road the centroid of its segments.
 */
package solvedex.gcfuri.drivers.au.vic.melbourne;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class SegmentInfoCSV implements CopyUtils.OnReadLine {
    
    String header;
    private HashMap<String,MCCParkingRoad> roads = new HashMap();
    private final HashMap<Integer,MCCParkingSegment> segments = new HashMap();

    public Collection<MCCParkingSegment> split(File csvFile) throws Exception {
        segments.clear();
        roads.clear();
        CopyUtils.parseStrings(csvFile, this);
        compute();
        return segments.values();
    }
    
    public Collection<MCCParkingRoad> getRoads() {
        return roads.values();
    }
    
    private void compute() {
        
        for (MCCParkingSegment segment:segments.values()) {
            segment.compute();
            if (segment.roadName != null) {
                String name = segment.roadName.toUpperCase();
                MCCParkingRoad road = roads.get(name);
                if (road == null) {
                    road = new MCCParkingRoad(segment.roadName);
                    roads.put(name, road);
                }
                road.segments.add(segment);
            }
        }
        
        for (MCCParkingRoad road:roads.values()) {
            road.centroid = CoordinateObjectComputation.getCentroid(road.segments);
        }
        
    }

    @Override
    public boolean receive(int lineNumber, String line) {
        if (lineNumber == 1) {
            header = line;
            return true;
        }
        
        // the quoted geometry comes first and contains commas itself
        int pos1 = line.indexOf('"', 1);
        // The line starts with a quote, so searching from index 1 finds the closing quote;
        // the_geom keeps both quotes, and cutting at pos1+2 also drops the comma after it.
        String the_geom = line.substring(0, pos1+1);
        line = line.substring(pos1+2);        
        // The remaining fields by position are meter ID, bay ID, marker ID, last edit, segment ID
        // and segment description.
        String recs[] = RawFmtUtils.split(line, ',');
        
        // An unparsable segment ID leaves 0, so all such bays fall into one segment with ID 0.
        int rd_seg_id = 0;
        try {
            rd_seg_id = Integer.parseInt(recs[4]);
        } catch (Exception ex) {
            
        }
        
        MCCParkingSegment segment = segments.get(rd_seg_id);
        if (segment == null) {
            segment = new MCCParkingSegment(rd_seg_id);
            // The description comes from the first row seen for a segment; later rows do not
            // change it.
            segment.rd_seg_dsc = recs[5];
            segments.put(rd_seg_id, segment);
        }
        
        // A bay ID that is not an integer throws out of receive, unlike the segment ID.
        MCCParkingBay bay = new MCCParkingBay(Integer.parseInt(recs[1]));
        bay.the_geom = the_geom;
        bay.meter_id = recs[0];
        bay.marker_id = recs[2];
        bay.last_edit = recs[3];
        segment.bays.add(bay);
        
        return true;
    }        
    
    public static class MCCParkingSegment extends LatLongCoordinate {
        public final int rd_seg_id;
        public String rd_seg_dsc;
        public String roadName;
        
        private MCCParkingSegment(int ID) {
            this.rd_seg_id = ID;
        }
        
        public ArrayList<MCCParkingBay> bays = new ArrayList();

        public void compute() {
            // The road name is the text before "between" minus the character just before it, e.g.
            // "Collins St between A and B" gives "Collins St"; without "between", roadName stays
            // null and the outer compute puts the segment in no road.
            int pos = rd_seg_dsc.indexOf("between");
            if (pos > -1) {
                roadName = rd_seg_dsc.substring(0, pos-1).trim();
            }
            
            ArrayList<LatLongCoordinate> bayCoords = new ArrayList();
            for (MCCParkingBay bay : bays) {
                // Stripping brackets, quotes and the MULTIPOLYGON keyword leaves comma-separated
                // "lng lat" pairs, each swapped to lat, lng, e.g. "144.96 -37.81" becomes [-37.81,
                // 144.96].
                String line = bay.the_geom.replace("(", "").replace(")", "").replace("\"", "").replace("MULTIPOLYGON", "");
                String coords[] = RawFmtUtils.split(line, ',');
                for (String coord:coords) {
                    String lnglatStr[] = RawFmtUtils.split(coord.trim(), ' ');
                    double latlng[] = new double[]{Double.parseDouble(lnglatStr[1]),Double.parseDouble(lnglatStr[0])};
                    bay.latlng.add(new LatLongCoordinate(latlng));
                }
                bay.centroid = CoordinateObjectComputation.getCentroid(bay.latlng);
                bayCoords.add(bay.centroid);
            }
            // The segment's own coordinate is the centroid of its bay centroids, which lets the
            // road centroid treat segments as coordinates.
            LatLongCoordinate centroid = CoordinateObjectComputation.getCentroid(bayCoords);
            this.setFrom(centroid);
            // Bays end up in ascending bay_id order.
            Collections.sort(bays);
        }
    }
    
    public static class MCCParkingRoad {
        public final String name;
        public LatLongCoordinate centroid;

        public MCCParkingRoad(String name) {
            this.name = name;
        }
        public ArrayList<MCCParkingSegment> segments = new ArrayList();
    }
    
    public static class MCCParkingBay implements Comparable<MCCParkingBay> {
        public LatLongCoordinate centroid;
        public final int bay_id;
        public String the_geom;
        public String meter_id;
        public String marker_id;
        public String last_edit;

        private MCCParkingBay(int ID) {
            bay_id = ID;
        }
        
        public final ArrayList<LatLongCoordinate> latlng = new ArrayList();

        @Override
        public int compareTo(MCCParkingBay o) {
            return bay_id - o.bay_id;
        }
    }
}
