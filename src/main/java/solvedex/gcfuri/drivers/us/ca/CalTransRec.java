/*
 * One CalTrans AADT record for a given year, holding route, county, postmile, description, back
 * and ahead counts and two end coordinates. It copies its labels, LRS ID and centre point into a
 * RawTrafficDataHeader or a coverage calendar entry, and records sort by year.
 */
package solvedex.gcfuri.drivers.us.ca;

import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

public class CalTransRec implements Comparable<CalTransRec> {

    final int year;
    int District;
    String Route, County;

    public CalTransRec(int year) {
        this.year = year;
    }
       
    final PostmileData Postmile = new PostmileData();
    
    String Descriptn;

    public String toLRSID() {
        // Joins county, route and postmile with dashes; for example, County "X", Route "5" and
        // postmile "10.2" give "X-5-10.2". A null part appears as "null".
        return County + "-" + Route + "-" + Postmile.value;
    }
    
    static class PostmileData {
                
        public String value;
        public void set(String v) {
            value = v;
        }
    }
    
    static class BackAheadData {

        int AADT;
        int pk_h, pk_m;        
        
    }
    final BackAheadData back = new BackAheadData(), ahead = new BackAheadData();

    /**
     * Averages the two sides when both are positive, so back 1000 and ahead 1200 give 1100.0.
     * Otherwise it uses back if that is positive, or else ahead, which may be 0.
     */
    public double getAADT() {
        if (back.AADT > 0 && ahead.AADT > 0) {
            return (back.AADT+ahead.AADT)/2.0;
        }
        if (back.AADT > 0) {
            return back.AADT;
        }
        return ahead.AADT;
    }
    
    final LatLongCoordinate S_or_W = new LatLongCoordinate(), N_or_E = new LatLongCoordinate();
    
    public RawTrafficDataHeader toHeader() {
        RawTrafficDataHeader result = new RawTrafficDataHeader();
        setHeader(result);
        return result;
    }
    public void setHeader(RawTrafficDataHeader result) {
        result.S.SL.addStationLabel(StationLabelElementField.pathid, Route);
        result.S.SL.addStationLabel(StationLabelElementField.regionname, County);
        result.S.SL.addStationLabel(StationLabelElementField.description, Descriptn);
        result.S.SL.addStationLabel(StationLabelElementField.pathlrs, toLRSID());
        
        // The point comes from getCenter, which prefers the N_or_E end.
        result.S.SG.point.setFrom(getCenter());
    }

    public void setSegmentCalendar(CoverageCalendarData result) {
        LatLongCoordinate coord = getCenter();
        result.shape.setAsPoint(coord.getLatitude(), coord.getLongitude());
        result.setNarrative(Descriptn, null);
        result.annual.setAnnualHistoryFile(toLRSID());
    }
    /**
     * Returns S_or_W whenever N_or_E is not set, even if S_or_W itself is unset.
     */
    final LatLongCoordinate getCenter() {
        if (N_or_E.isSet()) {
            return N_or_E;
        }
        return S_or_W;
    }
    @Override
    public int compareTo(CalTransRec o) {
        // Ascending by year; records from the same year compare as equal.
        return this.year - o.year;
    }
}
