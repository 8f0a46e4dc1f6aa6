/*
 * Maps each column of a segment record onto a segment: accept parses a text value into the segment
 * and apply formats the segment's value back as text. set passes raw text straight to accept. get
 * passes apply's result through the uppercase, trim and nullify correction, so written text comes
 * out uppercased, names and the geometry string included. getDBFieldName gives the column name,
 * the constant's own name unless a constant overrides it, and fType records the column's value
 * type for callers. Attribute-backed constants read and write segment.attributes, so they need a
 * segment that has one.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.operators.UnaryStringOperators;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.ogc.SimpleFeaturesSQL;

public enum GCNetworkSegmentField implements Function<GCNetworkSegment, String>, BiConsumer<String, GCNetworkSegment>
{

    segmentid(GCNetworkFieldType.Integer)
            {
                // For "key=42" indexOf finds '=' at 3 and parsing starts at 4, giving 42; for "42"
                // indexOf returns -1, so parsing starts at index 0.
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // accepts either "id" or "key=id", as the first field of a GeoServer line
                    l.ID = Long.parseLong(value.substring(value.indexOf('=') + 1));
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return l.getIDAsString();
                }

                @Override
                public String getDBFieldName()
                {
                    return "id";
                }
            },
    originid(GCNetworkFieldType.Integer)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // Sets the ID on the segment's current origin point object, which other
                    // segments may share.
                    l.getOrigin().ID = Long.parseLong(value);
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    // Reads the origin's ID field directly, while destinationid reads the
                    // destination through getAsLong.
                    return Long.toString(l.getOrigin().ID);
                }

                @Override
                public String getDBFieldName()
                {
                    return "originintid";
                }
            },
    originleg(GCNetworkFieldType.Integer)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // setOriginLeg converts the integer code to a ChannelDirEnum; a non-numeric
                    // value makes Integer.parseInt throw NumberFormatException.
                    l.setOriginLeg(Integer.parseInt(value));
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return Integer.toString(l.getOriginLeg());
                }

                @Override
                public String getDBFieldName()
                {
                    return "originintleg";
                }
            },
    destinationid(GCNetworkFieldType.Integer)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // Like originid, this changes the ID of the destination point object itself
                    // rather than replacing the point.
                    l.getDestination().ID = Long.parseLong(value);
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return Long.toString(l.getDestination().getAsLong());
                }

                @Override
                public String getDBFieldName()
                {
                    return "destinationintid";
                }
            },
    destinationleg(GCNetworkFieldType.Integer)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    l.setDestinationLeg(Integer.parseInt(value));
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return Integer.toString(l.getDestinationLeg());
                }

                @Override
                public String getDBFieldName()
                {
                    return "destinationintleg";
                }
            },
    length(GCNetworkFieldType.Integer)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // Stores the given length through setLengthM; apply reports whatever the
                    // inherited lengthM returns.
                    l.setLengthM(
                            Long.parseLong(value)
                    );
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return Long.toString(l.lengthM());
                }

                @Override
                public String getDBFieldName()
                {
                    return "lengthm";
                }
            },
    /**
     * width in meters
     */
    width(GCNetworkFieldType.Integer)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // An empty or non-numeric width makes Integer.parseInt throw
                    // NumberFormatException before the attribute is touched.
                    l.attributes.surfaceWidth = Integer.parseInt(value);
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return Integer.toString(l.attributes.surfaceWidth);
                }

                @Override
                public String getDBFieldName()
                {
                    return "widthm";
                }
            },
    /**
     * speed limit KPH
     */
    speedlimit_kph(GCNetworkFieldType.Float)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    l.attributes.speedlimit_kph = Double.parseDouble(value);
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    // Double.toString writes a whole-number limit such as 50 as "50.0".
                    return Double.toString(l.attributes.speedlimit_kph);
                }
            },
    /**
     * speed limit MPH
     */
    speedlimit_mph(GCNetworkFieldType.Float)
            {
                // The input is ignored because the mph value is derived from speedlimit_kph, so
                // reading this column back never changes the stored kph value.
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // leave blank to be computed
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    // Converted from the kph value on every call.
                    return Double.toString(l.attributes.speedlimit_mph());
                }
            },
    /**
     * lane count
     */
    lanes(GCNetworkFieldType.Integer)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    l.attributes.lanes = Integer.parseInt(value);
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return Integer.toString(l.attributes.lanes);
                }
            },
    /**
     * surface type 
     */
    surfacetype(GCNetworkFieldType.String)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // Text fields are stored as given; only get applies the uppercase and trim
                    // correction.
                    l.attributes.surfaceType = value;
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return l.attributes.surfaceType;
                }
            },
    /**
     * municipal region ex "Clark County, Washington, US"
     */
    regionname(GCNetworkFieldType.String)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    l.attributes.regionname = value;
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return l.attributes.regionname;
                }
            },
    /**
     * municipal path ex "NE GALE BLVD"
     */
    pathname(GCNetworkFieldType.String)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    l.attributes.pathname = value;
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return l.attributes.pathname;
                }
            },
    /**
     * municipal path id
     */
    pathid(GCNetworkFieldType.String)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    l.attributes.pathid = value;
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return l.attributes.pathid;
                }

                // Returns null instead of the default name, so this field reports no database
                // column name.
                @Override
                public String getDBFieldName()
                {
                    // ignore
                    return null;
                }
            },
    /**
     * segmentid ex "US-WASHINGTON-NACH-15-003-0001"
     */
    sourceid (GCNetworkFieldType.String)
    {
        // No column-name override here, so its database column is the constant name "sourceid".
        @Override
        public String apply(GCNetworkSegment t)
        {
            return t.sourceID;
        }

        @Override
        public void accept(String t, GCNetworkSegment u)
        {
            u.sourceID = t;
        }
    },
    /**
     * segment description ex "NE FEE AV"
     */
    description(GCNetworkFieldType.String)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    l.attributes.description = value;
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    return l.attributes.description;
                }
            },
    /**
     * LINESTRING (lat long [elev] ...)
     */
    coord(GCNetworkFieldType.Geometry)
            {
                @Override
                public void accept(String value, GCNetworkSegment l)
                {
                    // setPoints replaces the segment's whole geometry with the parsed vertices.
                    List<double[]> latLngVertices = SimpleFeaturesSQL.LINESTRING.parseLatLng(value);
                    l.setPoints(latLngVertices);
                }

                @Override
                public String apply(GCNetworkSegment l)
                {
                    List<double[]> latLngVertices = new ArrayList<>();
                    // Iterating the segment walks its geometry vertices; only latitude and
                    // longitude are written per vertex, so no elevation is output.
                    for (LatLongCoordinate c : l)
                    {
                        latLngVertices.add(new double[]
                        {
                            c.getLatitude(), c.getLongitude()
                        });
                    }
                    return SimpleFeaturesSQL.LINESTRING.toString(latLngVertices);
                }
            };

    /**
     * Column value type for callers; nothing in this enum reads it.
     */
    public final GCNetworkFieldType fType;

    private GCNetworkSegmentField(GCNetworkFieldType ft)
    {
        this.fType = ft;
    }

    public final void set(String value, GCNetworkSegment l)
    {
        // The raw value goes to accept with no correction on input.
        accept(value, l);
    }

    public final String get(GCNetworkSegment l)
    {
        // The formatted text is corrected before being returned, so names and surface types come
        // back uppercased and trimmed.
        return getCorrectedValue(apply(l));
    }

    /**
     * apply string modifications to this field: uppercase, trim and nullify
     *
     * @param value the raw value
     * @return the corrected value
     */
    public String getCorrectedValue(String value)
    {
        String result = UnaryStringOperators.uppercaseTrimNullify.apply(value);
        return result;
    }

    public String getDBFieldName()
    {
        // Default column name is the constant's own name, e.g. "lanes" or "speedlimit_kph".
        return name();
    }

}
