/*
 * Holds a station identifier and its geography type as the SI header element. set() trims the
 * input and replaces each listed separator or quote character with a hyphen. write() emits the id,
 * adding the type name only when it is not station, and read() restores both.
 */
package solvedex.traffic.formats;

import java.io.Serializable;

public class StationID extends RawTrafficDataHeaderElement implements Serializable {

    private static final long serialVersionUID = 1L;

    final static char[] illegalChars = new char[]{'_', '\\', '/', '.', ',', '*', '@', '\'', '"', '\r', '\n', '\t'};
    private String id;
    public GeoType geoType = GeoType.station;

    public boolean isSet() {
        return id != null;
    }

    @Override
    public void clear() {
        this.id = null;
        this.geoType = GeoType.station;
    }

    public boolean set(String value) {
        // Clearing first means a rejected value leaves the element unset, with geoType back at
        // station.
        clear();
        if (value == null) {
            return false;
        }
        value = value.trim();
        if (value.length() == 0) {
            return false;
        }
        char replaceWith = '-';
        // replace disallowed chars with -
        String sid = value.toString();
        // For example " a.b_c " is trimmed to "a.b_c", then '_' and '.' are replaced, giving
        // "a-b-c".
        for (char c : illegalChars) {
            sid = sid.replace(c, replaceWith);
        }

        this.id = sid;
        return true;
    }

    public String getValue() {
        return this.id;
    }

    public final void copyFrom(StationID other) {
        this.id = other.id;
        this.geoType = other.geoType;
    }

    @Override
    public String toString() {
        return this.getValue();
    }

    @Override
    public EnumHeaderRecords getSourceRecord() {
        return EnumHeaderRecords.SI;
    }

    @Override
    protected String[] write() {
        if (this.id == null) {
            // When unset, the base copyFrom passes this null to read, which clears the target.
            return null;
        }
        if (geoType != GeoType.station) {
            return new String[]{this.id, geoType.name()};
        }
        return new String[]{this.id};
    }

    @Override
    protected void read(String[] data) {
        if (data == null) {
            clear();
            return;
        }
        if (data.length == 0) {
            // An empty array keeps the current values, whereas null clears them.
            return;
        }
        set(data[0]);

        if (data.length > 1) {
            // This assignment must follow set(), because set() resets geoType; an unknown name
            // makes valueOf throw IllegalArgumentException.
            geoType = GeoType.valueOf(data[1]);
        }
    }
}
