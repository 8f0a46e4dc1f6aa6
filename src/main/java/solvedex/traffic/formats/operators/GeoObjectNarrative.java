/*
 * Builds human-readable descriptions of a traffic counting station, such as "a continuous
 * classified counter located at a two way road in a city, a region on a route". toString(header)
 * works out three types: the device type from a numeric station label, the measurement type from
 * the header's recorded fields with that label as a fallback, and the direction type from the
 * station's directions. It then gathers place fields from the station label and passes everything
 * to the ten-argument toString, which assembles the "is", "located at", "in" and "on" phrases.
 * Every value goes through the Markuper held in options, so the same text can come out plain,
 * XML-tagged or as HTML spans. toChannelNarrative is a separate static summary of directions and
 * channel count.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelDirEnumSet;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.util.ArrayList;

/**
 * human readable narrative of where an object is located and provide similar details such as the types of measurements that can be made.
 */
public class GeoObjectNarrative {
    
    /**
     * Label keys and markup tags. getTSID gives the key used for other-system station labels:
     * devtype, meastype, dirntype, route2 and route3 get a "ts" prefix (devtype becomes
     * "tsdevtype"), while city, region, route and road return their bare name. The markup tags in
     * toString use name(), not getTSID.
     */
    public static enum GeoObjectNarrativeStrings {
        devtype {
            public String getTSID(){
                return "ts"+this.name();
            }
        },meastype {
            public String getTSID(){
                return "ts"+this.name();
            }
        },dirntype {
            public String getTSID(){
                return "ts"+this.name();
            }
        },route2 {
            public String getTSID(){
                return "ts"+this.name();
            }
        },route3 {
            public String getTSID(){
                return "ts"+this.name();
            }
        },city, region, route, road;
        
        /**
         * Default for the constants without a body; the five constants above override it to add
         * the "ts" prefix.
         */
        public String getTSID(){
                return this.name();
            }
        
    }
    
    /**
     * One options object per narrative; its markup setting applies to every later toString call on
     * this instance.
     */
    public final GONOptions options = new GONOptions();
    
    /**
     * Kind of counting device; da holds the indefinite article that matches en, so the text reads
     * "an undefined" and "a short term".
     */
    public static enum DevType {
        undefined("an", "undefined"),
        manual("a", "manual"), 
        short_term("a", "short term"),
        continuous("a", "continuous");
        
        public final String da;
        public final String en;

        private DevType(String da, String en) {
            this.da = da;
            this.en = en;
        }
        
        public static DevType get(RawTrafficDataHeader header){
            return getFromTSStationLabel(header);
        }
        
        /**
         * Stores the ordinal, not the name, under "tsdevtype". getFromTSStationLabel turns it back
         * with values()[index], so reordering or inserting constants changes what stored labels
         * mean.
         */
        public void setFromTSStationLabel(RawTrafficDataHeader header) {
            header.S.SL.addOtherSystemStationLabel(GeoObjectNarrativeStrings.devtype.getTSID(), this.ordinal());
        }

        public static DevType getFromTSStationLabel(RawTrafficDataHeader header) {
            return getFromTSStationLabel(header.S);
        }

        /**
         * A missing label reads as the default -1.0 and maps to undefined. A number that is not a
         * valid index makes values() throw, and the catch also maps that to undefined. For
         * example, 2.0 gives short_term and 7.0 gives undefined.
         */
        public static DevType getFromTSStationLabel(RawTrafficDataStation S) {
            Double d;
            d = S.SL.getOtherSystemStationLabel(GeoObjectNarrativeStrings.devtype.getTSID(), -1.0);
            if (d == -1.0) {
                return undefined;
            } else {
                try {
                    return DevType.values()[d.intValue()];
                } catch (Throwable t) {
                    return undefined;
                }
            }
        }

        
    }
    
    /**
     * Measurement capability; counterTerm completes the phrase, so wim reads "a weigh station"
     * while the others end in "counter".
     */
    public static enum MeasType {
        undefined("an", "undefined", "counter"), 
        volaxle("an", "axle", "counter"),
        volvehicle("a", "vehicle", "counter"), 
        classified("a", "classified", "counter"), 
        wim("a", "weigh", "station");
        
        public final String da;
        public final String en;
        public final String counterTerm;

        private MeasType(String da, String en, String counterTerm) {
            this.da = da;
            this.en = en;
            this.counterTerm = counterTerm;
        }
        
        /**
         * Checks the header's recorded fields from most to least detailed and returns the first
         * match. A vehicle or axle mass field means wim; a vehicle class field or header.T.TC
         * recording means classified; a motorized tally field or header.T.TL recording means
         * volvehicle; an axle tally field means volaxle. Only when none of these apply is the
         * stored "tsmeastype" label consulted.
         */
        public static MeasType get(RawTrafficDataHeader header){
            if (header.VV.contains(VehicleFieldsEnum.mass)) {
                return wim;
            }
            if (header.VA.contains(AxleFieldsEnum.amass)) {
                return wim;
            }
            if (header.VV.contains(VehicleFieldsEnum.vclass)) {
                return classified;
            }
            if (header.T.TC.isRecording()) {
                return classified;
            }
            if (header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized)) {
                return volvehicle;
            }
            if (header.T.TL.isRecording()) {
                return volvehicle;
            }
            if (header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.axles)) {
                return volaxle;
            }
            return getFromTSStationLabel(header);
        }

        public static MeasType getFromTSStationLabel(RawTrafficDataHeader header) {
            return getFromTSStationLabel(header.S);
        }

        /**
         * Decodes the same way as DevType: the "tsmeastype" number indexes values(), and a missing
         * label (-1.0) or an out-of-range index gives undefined.
         */
        public static MeasType getFromTSStationLabel(RawTrafficDataStation S) {
            Double d;
            d = S.SL.getOtherSystemStationLabel(GeoObjectNarrativeStrings.meastype.getTSID(), -1.0);
            if (d == -1.0) {
                return undefined;
            } else {
                try {
                    return MeasType.values()[d.intValue()];
                } catch (Throwable t) {
                    return undefined;
                }
            }
        }

        
        /**
         * Stores the ordinal, so the constant order here must stay in step with labels already
         * written.
         */
        public void setFromTSStationLabel(RawTrafficDataHeader header) {
            header.S.SL.addOtherSystemStationLabel(GeoObjectNarrativeStrings.meastype.getTSID(), this.ordinal());
        }

    }

    /**
     * How the station's channels are laid out; pointType is the noun that follows en, and
     * intersection and roundabout have none.
     */
    public static enum DirnType {
        undefined("an", "undefined", "point"),
        one_way("a", "one way", "section"), 
        two_way("a", "two way", "road"), 
        intersection("an", "intersection", null),
        roundabout("a", "round-a-bout", null);

        public final String da;
        public final String en;
        public final String pointType;

        private DirnType(String da, String en, String pointType) {
            this.da = da;
            this.en = en;
            this.pointType = pointType;
        }

        /**
         * Joins the article, the English term and the point type with spaces, e.g. "a one way
         * section", or "an intersection" when there is no point type.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder(da);
            result.append(' ');
            result.append(en);
            if (pointType != null) {
                result.append(" ");
                result.append(pointType);
            }
            return result.toString();
        }

        /**
         * Decided from the station's to-directions. Exactly one defined direction gives one_way,
         * and exactly two give two_way. In every other case, including a single undefined
         * direction, Intersection.isIntersection decides between intersection and undefined.
         * roundabout is never returned here.
         */
        public static DirnType get(RawTrafficDataStation S) {
            ChannelDirEnumSet dirs = S.getToDirections();
            if (dirs.size() == 1) {
                ChannelDirEnum dir = dirs.iterator().next();
                if (dir != ChannelDirEnum.undefined) {
                    return one_way;
                }
            }
            if (dirs.size() == 2) {
                return two_way;
            }
            if (Intersection.isIntersection(S)) {
                return intersection;
            }
            return undefined;
        }

        /**
         * Appends the upper-cased enum names of the to-directions in iteration order; the counter
         * i suppresses the delimiter before the first entry. A station with no directions gives an
         * empty string.
         */
        public static String toDirString(RawTrafficDataStation S, String delimiter) {
            StringBuilder result = new StringBuilder();
            int i = 0;
            for (ChannelDirEnum d : S.getToDirections()) {
                if (i > 0) {
                    result.append(delimiter);
                }
                result.append(d.name().toUpperCase());
                i++;
            }
            return result.toString();
        }
    }
    
    /**
     * Short channel summary. An intersection gives its leg count, e.g. "4-way intersection", with
     * " with crossings" added when any leg has one. One-way and two-way stations give the joined
     * direction names, the English term, the point type and "[n channels]". Anything else gives
     * only the count, singular for exactly one: "1 channel", "3 channels".
     */
    public static String toChannelNarrative(RawTrafficDataHeader header){
        DirnType dtype = DirnType.get(header.S);
        StringBuilder result = new StringBuilder();
        if (dtype == DirnType.intersection) {
            Intersection i = new Intersection(header.S);
            result.append(i.getLegs().size());
            result.append("-way intersection");
            if (i.getLegsWithCrossings().size() > 0) {
                result.append(" with crossings");
            }
        } else if (dtype != DirnType.undefined) {
            result.append(DirnType.toDirString(header.S, "/"));
            result.append(' ');
            result.append(dtype.en);
            if (dtype.pointType != null) {
                result.append(" ");
                result.append(dtype.pointType);
            }
            result.append(" [");
            result.append(header.S.getNumberOfChannels());
            result.append(" channels]");
        } else {
            result.append(header.S.getNumberOfChannels());
            if (header.S.getNumberOfChannels()==1)
                result.append(" channel");
            else 
                result.append(" channels");
        }
        return result.toString();
    }
    
    public GeoObjectNarrative(){
        
    }
    
    /**
     * The device type comes only from the station label, the measurement type from header fields
     * first, and the direction type from the station's directions.
     */
    public String toString(RawTrafficDataHeader header){
        DevType devtype = DevType.get(header);
        MeasType meastype = MeasType.get(header);
        DirnType dirntype = DirnType.get(header.S);
        return toString(devtype, meastype, dirntype, header.S);
    }
    
    /**
     * Integer form for callers that hold ordinals; each value is used directly as an index into
     * its enum's values().
     */
    public String toString(int devtype, int meastype, int dirntype, RawTrafficDataStation S){
        return toString(DevType.values()[devtype], MeasType.values()[meastype], DirnType.values()[dirntype], S);
    }
    /**
     * Joins the short labels of the directions with '/'
     * @param dirs
     * @return null when there are no directions
     */
    private String getDirCode(ChannelDirEnumSet dirs){
        if (dirs.size()==0){
            return null;
        }
        if (dirs.size()==1){
            return dirs.iterator().next().shortLabel;
        } else {
            StringBuilder result = new StringBuilder();
            int i = 0;
            for (ChannelDirEnum d:dirs){
                if (i>0) result.append('/');
                i++;
                result.append(d.shortLabel);
            }
            return result.toString();
        }
        
    }
    
    
    /**
     * Gathers the place fields from the station label. Route 1 is pathid, and routes 2 and 3 come
     * from the "tsroute2" and "tsroute3" other-system labels. Road is pathname, the LRS id is
     * pathlrs, and city and region come from urbanareaname and regionname. The direction code is
     * built from the short labels of the to-directions.
     */
    public String toString(DevType devtype, MeasType meastype, DirnType dirntype, RawTrafficDataStation S){
        String[] routes = new String[3];
        routes[0] = S.SL.getStationLabel(StationLabelElementField.pathid);
        routes[1] = S.SL.getOtherSystemStationLabel(GeoObjectNarrativeStrings.route2.getTSID());
        routes[2] = S.SL.getOtherSystemStationLabel(GeoObjectNarrativeStrings.route3.getTSID());
        return toString(devtype, meastype, dirntype, getDirCode(S.getToDirections()), S.SL.getStationLabel(StationLabelElementField.urbanareaname), S.SL.getStationLabel(StationLabelElementField.regionname), routes, S.SL.getStationLabel(StationLabelElementField.pathlrs), S.SL.getStationLabel(StationLabelElementField.pathname) ,S.SL.getStationLabel(StationLabelElementField.description) );
        
    }
    
    /**
     * Builds four optional phrases (is, locatedAt, in, on) and joins the non-empty ones with
     * single spaces. Each is preceded by "located at ", "in " or "on " except the first, and the
     * description follows after ", ".
     */
    public String toString(DevType devtype, MeasType meastype, DirnType dirntype, String dirCode, String city, String region, String[] routes, String lrsid, String road, String description){
        StringBuilder is = new StringBuilder();
        // The device type supplies the article, e.g. "a continuous".
        if (devtype != null && devtype != DevType.undefined) {
            is.append(devtype.da);
            is.append(' ');
            options.markup.addMarkup(GeoObjectNarrativeStrings.devtype.name(), devtype.en, is);
        }
        // The measurement article is used only when no device phrase was started. This gives "a
        // continuous classified counter" with a device type, but "a weigh station" without one.
        if (meastype != null && meastype != MeasType.undefined) {
            if (is.length() == 0) {
                is.append(meastype.da);
            }
            is.append(' ');
            options.markup.addMarkup(GeoObjectNarrativeStrings.meastype.name(), meastype.en + " " + meastype.counterTerm, is);
            
        } else {
            
            // With a device type but no measurement type, the generic noun still closes the
            // phrase: "a manual counter".
            if (is.length() > 0) {
                is.append(' ');
                is.append(MeasType.undefined.counterTerm);
            }
        }
        StringBuilder locatedAt = new StringBuilder();
        if (dirntype != null && dirntype != DirnType.undefined) {
            options.markup.addMarkup(GeoObjectNarrativeStrings.dirntype.name(), dirntype.toString(), locatedAt);
        }
        // The direction code is bracketed after the direction type; a null from getDirCode leaves
        // the bracket out.
        if (dirCode != null) {
            locatedAt.append(" [");
            locatedAt.append(dirCode);
            locatedAt.append(']');
        }
        // city goes through addMarkup even when null, which every markuper skips. The ", " is
        // added only when a city was written, so a region alone appears without a leading comma.
        StringBuilder in = new StringBuilder();
        options.markup.addMarkup(GeoObjectNarrativeStrings.city.name(), city, in);
        if (region != null) {
            if (in.length() > 0) {
                in.append(", ");
            }
            options.markup.addMarkup(GeoObjectNarrativeStrings.region.name(), region, in);
        }
        StringBuilder on = new StringBuilder();
        if (routes != null) {
            ArrayList<String> routesUsed = new ArrayList<>();
            for (int i = 0; i < routes.length; i++) {
                StringBuilder route = new StringBuilder();
                // Tags are route1 to route3 by position. addMarkup returns false for a null route
                // (and, for XML and HTML markup, an empty one), so skipped routes leave no gap and
                // the used ones are joined with " / ".
                boolean didUse = options.markup.addMarkup("route" + (i + 1), routes[i], route);
                if (didUse) {
                    routesUsed.add(route.toString());
                }
            }
            if (routesUsed.size() > 0) {
                on.append(routesUsed.get(0));
            }
            if (routesUsed.size() > 1) {
                for (int i = 1; i < routesUsed.size(); i++) {
                    on.append(" / ");
                    on.append(routesUsed.get(i));
                }
                
            }
        }
        // The road name is a fallback, used only when no route was written.
        if (on.length() == 0) {
            options.markup.addMarkup(GeoObjectNarrativeStrings.road.name(), road, on);
            
        }
        // The LRS id is bracketed with an "LRS" prefix after the routes or road, and stands alone
        // when there are neither.
        if (lrsid != null) {
            if (on.length() > 0) {
                on.append(' ');
                on.append("[LRS ");
                options.markup.addMarkup(null, lrsid, on);
                on.append(']');
            } else {
                options.markup.addMarkup(null, lrsid, on);
            }
        }
        
        StringBuilder result = new StringBuilder();
        if (is.length() > 0) {
            result.append(is.toString());
        }
        if (locatedAt.length() > 0) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append("located at ");
            result.append(locatedAt.toString());
        }
        if (in.length() > 0) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append("in ");
            result.append(in.toString());
        }
        if (on.length() > 0) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append("on ");
            result.append(on.toString());
        }
        // The description goes through markup with no tag and follows the other phrases after a
        // comma.
        if (description != null && description.length() > 0) {
            if (result.length() > 0) {
                result.append(", ");
            }
            options.markup.addMarkup(null, description, result);
        }
        // With addDefault set, an empty result is replaced by a fixed message; otherwise an empty
        // string is returned.
        if (result.length() == 0 && options.addDefault) {
            return "No location details";
        }
        return result.toString();
    }

    /**
     * Appends value to result, possibly wrapped according to markupTag, and returns whether
     * anything was appended; toString relies on that return to know which routes were used.
     */
    public static interface Markuper {

        public boolean addMarkup(String markupTag, String value, StringBuilder result);
    }

    /**
     * Ignores the tag and appends the value unchanged. Only null counts as absent, so an empty
     * string still returns true.
     */
    public static final class NoMarkup implements Markuper {

        @Override
        public boolean addMarkup(String markupTag, String value, StringBuilder result) {
            if (value==null)
                return false;
            result.append(value);
            return true;
        }
    }

    /**
     * Wraps the value in <tag>...</tag>, or appends it bare when the tag is null; a null or empty
     * value appends nothing.
     */
    public static final class XMLMarkup implements Markuper {

        public boolean addMarkup(String markupTag, String value, StringBuilder result) {
            if (value==null || value.length()==0)
                return false;
            if (markupTag != null) {
                result.append('<');
                result.append(markupTag);
                result.append('>');
            }
            result.append(value);
            if (markupTag != null) {
                result.append('<');
                result.append('/');
                result.append(markupTag);
                result.append('>');
            }
            return true;
        }
    }

    /**
     * Wraps the value in a span whose data-attr attribute holds the tag, writing the value through
     * appendEscaped; a null or empty value appends nothing.
     */
    public static final class HTMLSpanMarkup implements Markuper {

        @Override
        public boolean addMarkup(String markupTag, String value, StringBuilder result) {
            if (value==null || value.length()==0)
                return false;
            if (markupTag != null) {
                result.append("<span data-attr=\"");
                result.append(markupTag);
                result.append("\">");
            }
            appendEscaped(value, result);
            if (markupTag != null) {
                result.append("</span>");
            }
            return true;
        }

        /**
         * Replaces <, >, &, " and ' with their entity forms and copies every other character as
         * is.
         */
        private static void appendEscaped(String value, StringBuilder result) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '<': result.append("&lt;"); break;
                    case '>': result.append("&gt;"); break;
                    case '&': result.append("&amp;"); break;
                    case '"': result.append("&quot;"); break;
                    case '\'': result.append("&#39;"); break;
                    default: result.append(c);
                }
            }
        }
    }

    /**
     * Output settings for a narrative. The private constructor means only the enclosing class
     * creates one, and it starts with NoMarkup; the setters swap the markuper for later calls.
     */
    public static class GONOptions {

        private Markuper markup;

        private GONOptions() {
            setNoMarkup();
        }

        public void setXMLMarkup() {
            this.markup = new XMLMarkup();
        }

        public void setHTMLMarkup() {
            this.markup = new HTMLSpanMarkup();
        }

        public void setNoMarkup() {
            this.markup = new NoMarkup();
        }

        public boolean addRoute = true;
        /**
         * Controls whether toString returns "No location details" instead of an empty string.
         */
        public boolean addDefault = false;
    }

}
