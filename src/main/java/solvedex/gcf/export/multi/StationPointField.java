/*
 * Maps each station attribute between three forms: plain text, a parsed raw traffic station
 * record, and the station part of a raw traffic data header. Each constant reads or writes one
 * attribute of a GCNetworkStation. The accept and apply methods parse and format text, and they
 * serve as the BiConsumer and Function views used when a caller wants a setter or getter. The
 * set(RawTrafficDataStation, ...) overload fills the station from a record, and set(...,
 * RawTrafficDataHeader) writes the station back into a header's station label or geometry. Each
 * constant also carries a GCNetworkFieldType naming the kind of value its text holds.
 */
package solvedex.gcf.export.multi;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.operators.GeoObjectNarrative;
import solvedex.traffic.network.GCNetworkFieldType;
import solvedex.traffic.network.GCNetworkStation;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.ogc.SimpleFeaturesSQL;

public enum StationPointField implements Function<GCNetworkStation, String>, BiConsumer<String, GCNetworkStation> {
    stationid(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            // A null string leaves the current ID unchanged, unlike most text setters below, which
            // store null as given.
            if (s == null) return;
            // accepts either "id" or "key=id"
            int pos = s.indexOf('=');
            // Only the first '=' splits the text: "key=A12" gives "A12", "a=b=c" gives "b=c", and
            // "abc=" gives an empty ID.
            if (pos>-1)
                stationPoint.setStationID(s.substring(pos + 1));
            else
                stationPoint.setStationID(s);
        }
        public String apply(GCNetworkStation point) { return point.getStationID(); }
        // The ID comes from the record's SI element rather than from a station label.
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.setStationID(S.SI.getValue()); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SI.set(stationPoint.getStationID()); }
    },
    dsc(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.dsc = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.dsc; }
        // The description is kept as an other-system label under the "tsdsc" key, so import and
        // export must use the same key for it to survive a round trip.
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.dsc = S.SL.getOtherSystemStationLabel("tsdsc"); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addOtherSystemStationLabel("tsdsc", stationPoint.attributes.dsc); }
    },    
    devtype(GCNetworkFieldType.Integer) {
        public void accept(String s, GCNetworkStation stationPoint) {
            // Text that is not an integer leaves the existing device type unchanged (see getInt).
            stationPoint.attributes.devtype = getInt(s,stationPoint.attributes.devtype);            
        }
        public String apply(GCNetworkStation point) { return Integer.toString(point.attributes.devtype); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { 
            GeoObjectNarrative.DevType dt = GeoObjectNarrative.DevType.getFromTSStationLabel(S);
            // The ordinal is stored, so the declaration order of DevType constants is part of the
            // stored data. Reordering them would remap existing values.
            stationPoint.attributes.devtype = dt.ordinal();
        }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) {
            // Ordinal 0 is never written, and the values() lookup needs devtype to be below the
            // number of DevType constants, because accept can store any parsed integer.
            if (stationPoint.attributes.devtype > 0)
                GeoObjectNarrative.DevType.values()[stationPoint.attributes.devtype].setFromTSStationLabel(TData);
        }
    },
    meastype(GCNetworkFieldType.Integer) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.meastype = getInt(s,stationPoint.attributes.meastype);            
        }
        public String apply(GCNetworkStation point) { return Integer.toString(point.attributes.meastype); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { 
            GeoObjectNarrative.MeasType mt = GeoObjectNarrative.MeasType.getFromTSStationLabel(S);
            // Like devtype, this stores the enum ordinal, which the export below turns back into a
            // constant through values().
            stationPoint.attributes.meastype = mt.ordinal();
        }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { 
            // Zero is skipped, and any positive value must be a valid MeasType ordinal.
            if (stationPoint.attributes.meastype > 0)
                GeoObjectNarrative.MeasType.values()[stationPoint.attributes.meastype].setFromTSStationLabel(TData);
        }
    },
    dirntype(GCNetworkFieldType.Integer) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.dirntype = getInt(s,stationPoint.attributes.dirntype);            
        }
        public String apply(GCNetworkStation point) { return Integer.toString(point.attributes.dirntype); }
        // The direction type is read from the record, but the export below leaves the header
        // untouched.
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.dirntype = GeoObjectNarrative.DirnType.get(S).ordinal(); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { 
        }
    },
    regionname(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.regionname = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.regionname; }
        // The region, urban area, path, description and group fields copy a station label as text
        // in both directions, with no null check or conversion.
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.regionname = S.SL.getStationLabel(StationLabelElementField.regionname); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addStationLabel(StationLabelElementField.regionname, stationPoint.attributes.regionname); }
    },
    urbanareaname(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.urbanareaname = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.urbanareaname; }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.urbanareaname = S.SL.getStationLabel(StationLabelElementField.urbanareaname); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addStationLabel(StationLabelElementField.urbanareaname, stationPoint.attributes.urbanareaname); }
    },
    pathid(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.pathid = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.pathid; }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.pathid = S.SL.getStationLabel(StationLabelElementField.pathid); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addStationLabel(StationLabelElementField.pathid, stationPoint.attributes.pathid); }
    },
    pathname(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.pathname = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.pathname; }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.pathname = S.SL.getStationLabel(StationLabelElementField.pathname); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addStationLabel(StationLabelElementField.pathname, stationPoint.attributes.pathname); }
    },
    pathclass(GCNetworkFieldType.Integer) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.pathclass = getInt(s,stationPoint.attributes.pathclass);            
        }
        public String apply(GCNetworkStation point) { return Integer.toString(point.attributes.pathclass); }
        // A missing label defaults to 0.0, and intValue truncates toward zero, so 2.7 becomes 2.
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.pathclass = S.SL.getStationLabel(StationLabelElementField.pathclass,0.0).intValue(); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) 
        {
            // Only positive path classes are exported, so a class of 0 produces no label.
            if (stationPoint.attributes.pathclass > 0) TData.S.SL.addStationLabel(StationLabelElementField.pathclass, stationPoint.attributes.pathclass); 
        }
    },
    description(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.description = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.description; }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.description = S.SL.getStationLabel(StationLabelElementField.description); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addStationLabel(StationLabelElementField.description, stationPoint.attributes.description); }
    },
    groupname(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.groupname = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.groupname; }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.groupname = S.SL.getStationLabel(StationLabelElementField.groupname); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addStationLabel(StationLabelElementField.groupname, stationPoint.attributes.groupname); }
    },
    speedlimit_kph(GCNetworkFieldType.Float) 
    {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.speedlimit_kph = getFloat(s, stationPoint.attributes.speedlimit_kph);            
        }
        public String apply(GCNetworkStation point) { return Double.toString(point.attributes.speedlimit_kph); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {
            // SpeedLimit is built with default metric units so that the nominal limit comes back
            // in kph, whatever units the record uses.
            UnitsUsed m = UnitsUsed.SystemOfUnits.metric.createDefault();
            SpeedLimit sl = new SpeedLimit(S, m);
          stationPoint.attributes.speedlimit_kph = sl.getNominalLimitKph();  
        }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { 
            // Non-positive limits are not exported. The int cast truncates, so 72.9 kph is written
            // as 72.
            if (stationPoint.attributes.speedlimit_kph > 0.0)
                TData.S.SL.addStationLabel(StationLabelElementField.speedlimit, (int)stationPoint.attributes.speedlimit_kph); 
        }
    },
    /**
     * Export-only field: its value is derived by speedlimit_mph() from the stored kph, so text
     * import and both record transfers do nothing.
     */
    speedlimit_mph(GCNetworkFieldType.Float) 
    {
        public void accept(String s, GCNetworkStation stationPoint) { }
        public String apply(GCNetworkStation point) { return Double.toString(point.attributes.speedlimit_mph()); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { }
    },
    approaches(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            // Parsing the text is left to the approaches object, and apply writes the same object
            // through its toString.
            stationPoint.approaches.set(s);
        }
        public String apply(GCNetworkStation point) { return point.approaches.toString(); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {
            // Each channel adds one to the tally of its origin direction, so three channels from
            // the same direction add three to that direction.
            for (ChannelData cd : S.getAllChannels()) {
                stationPoint.approaches.inc(cd.from.getDir());
            }
        }
        // Approach counts are built only from records and are never written into a header.
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { }
    },
    destinations(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.destinations.set(s); 
        }
        public String apply(GCNetworkStation point) { return point.destinations.toString(); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {
            for (ChannelData cd : S.getAllChannels()) {
                // Destinations are tallied per channel by the to1 end's direction, in the same way
                // as approaches use the from end.
                stationPoint.destinations.inc(cd.to1.getDir());
            }
        }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { }
    },
    surfacetype(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.surfaceType = s;
        }
        public String apply(GCNetworkStation point) { return point.attributes.surfaceType; }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) { stationPoint.attributes.surfaceType =  S.SL.getOtherSystemStationLabel("tssurfacetype"); }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) { TData.S.SL.addOtherSystemStationLabel("tssurfacetype",stationPoint.attributes.surfaceType);  }
    },
    /**
     * The surface width is an integer carried in an other-system label under "tssurfacewidth".
     */
    surfacewidth(GCNetworkFieldType.Integer) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.surfaceWidth = getInt(s,stationPoint.attributes.surfaceWidth);             
        }
        public String apply(GCNetworkStation point) { return Integer.toString(point.attributes.surfaceWidth); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) 
        {
            // The current width is passed as the default, so a record without the label keeps
            // whatever width the station already had.
            stationPoint.attributes.surfaceWidth = S.SL.getOtherSystemStationLabel("tssurfacewidth", stationPoint.attributes.surfaceWidth); 
        }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) 
        { 
            // A width of zero or below is left out of the header.
            if (stationPoint.attributes.surfaceWidth > 0)
                TData.S.SL.addOtherSystemStationLabel("tssurfacewidth",stationPoint.attributes.surfaceWidth); 
        }
    },
    /**
     * The count_ fields exchange only text, and both record transfers are empty, so count data is
     * never filled from or written to raw records.
     */
    count_date(GCNetworkFieldType.String) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.count.setDate(s);
        }
        public String apply(GCNetworkStation point) { return point.attributes.count.dateStr(); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {  }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) {  }
     },
    count_adt(GCNetworkFieldType.Integer) {
        public void accept(String s, GCNetworkStation stationPoint) {
            // The parsed number is stored in count.value, while the fallback and apply both go
            // through count.adt(). Unparseable text therefore stores the current adt() value into
            // count.value.
            stationPoint.attributes.count.value = getInt(s,stationPoint.attributes.count.adt()); 
        }
        public String apply(GCNetworkStation point) { return Integer.toString(point.attributes.count.adt()); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {  }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) {  }
     },
    count_pctcv(GCNetworkFieldType.Float) {
        public void accept(String s, GCNetworkStation stationPoint) {
            // Bad text keeps the existing percentage, and apply prints it with Double.toString,
            // for example "12.5".
            stationPoint.attributes.count.pctcv = getFloat(s,stationPoint.attributes.count.pctcv);
        }
        public String apply(GCNetworkStation point) { return Double.toString(point.attributes.count.pctcv); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {  }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) {  }
     },
    count_speed85pct(GCNetworkFieldType.Float) {
        public void accept(String s, GCNetworkStation stationPoint) {
            stationPoint.attributes.count.speed85pct = getFloat(s,stationPoint.attributes.count.speed85pct);
        }
        public String apply(GCNetworkStation point) { return Double.toString(point.attributes.count.speed85pct); }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {  }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) {  }
     },
    coord(GCNetworkFieldType.Geometry)
    {
        public void accept(String s, GCNetworkStation f) {
            // The text is parsed as a point into a latitude/longitude pair, which is handed to the
            // coordinate as it comes back.
            double[] LatLng = SimpleFeaturesSQL.POINT.parseLatLng(s);
            f.getCoordinate().setLatLng(LatLng);
        }
        public String apply(GCNetworkStation point) {
            // Latitude and longitude are passed in that order, matching the pair parsed in accept.
            return SimpleFeaturesSQL.POINT.toString(point.getCoordinate().getLatitude(), point.getCoordinate().getLongitude(),false );
        }
        public void set(RawTrafficDataStation S, GCNetworkStation stationPoint) {
            // The coordinate is copied from the record's geometry point, and the export below
            // copies it back the other way.
            stationPoint.getCoordinate().setFrom(S.SG.point);
        }
        public void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData) {  
            TData.S.SG.point.setFrom(stationPoint.getCoordinate());
        }
    }
    ;
    
    /**
     * Each constant declares its type once. The constant bodies do not read it, so it is there for
     * callers describing the field.
     */
    public final GCNetworkFieldType fType; 
    private StationPointField(GCNetworkFieldType ft)
    {
        fType = ft; 
    }
    
    /**
     * Record-to-station direction: fills the station's attribute from the parsed record.
     */
    public abstract void set(RawTrafficDataStation S, GCNetworkStation stationPoint);
    /**
     * Station-to-header direction: writes the attribute into TData.S. Several constants skip zero
     * or non-positive values here.
     */
    public abstract void set(GCNetworkStation stationPoint, RawTrafficDataHeader TData);
    
    /**
     * Any parse failure returns the given fallback, so callers pass the field's current value to
     * leave it unchanged. "12" gives 12, while "12.5", "" and null give val, because
     * Integer.parseInt throws NumberFormatException for each.
     */
    protected int getInt(String s, int val) 
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (Exception e)
        {
            return val;
        }
    }    
    /**
     * Double.parseDouble trims blanks and accepts forms such as "1e2" (100.0). A null string
     * throws NullPointerException, which the broad catch also turns into the fallback.
     */
    protected double getFloat(String s, double val) 
    {
        try
        {
            return Double.parseDouble(s);
        }
        catch (Exception e)
        {
            return val;
        }
    }
    
    /**
     * Final text setter delegating to accept. A call with a literal null first argument will not
     * compile, because it matches both set(String, ...) and set(RawTrafficDataStation, ...).
     */
    public final void set(String s, GCNetworkStation stationPoint) { accept(s,stationPoint); }
    /**
     * Final text getter delegating to apply, so a constant's text output is defined in one place.
     */
    public final String get(GCNetworkStation stationPoint) { return apply(stationPoint); }
}
