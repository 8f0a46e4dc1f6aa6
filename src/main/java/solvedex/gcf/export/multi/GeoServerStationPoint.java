/*
 * A station record that copies its fields to and from traffic data through StationPointField. get
 * builds a new RawTrafficDataHeader from this point. The set overloads fill this point from a
 * station, or from a header's station part plus its measurement and device types.
 */
package solvedex.gcf.export.multi;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.operators.GeoObjectNarrative;
import solvedex.traffic.network.GCNetworkStation;

public class GeoServerStationPoint extends GCNetworkStation {
    public GeoServerStationPoint(String siteID) {
        super(siteID);
    }

    public GeoServerStationPoint(long siteID, String stationID) {
        super(siteID, stationID);
    }

    public RawTrafficDataHeader get() {
        RawTrafficDataHeader result = new RawTrafficDataHeader();
        for (StationPointField f: StationPointField.values()) {
            f.set(this, result);
        }
        return result;
    }

    public void set(RawTrafficDataHeader header) {
        set(header.S);
        // Stores enum ordinals, so reordering the MeasType or DevType constants changes the stored
        // numbers.
        attributes.meastype = GeoObjectNarrative.MeasType.get(header).ordinal();
        attributes.devtype = GeoObjectNarrative.DevType.get(header).ordinal();
    }

    public void set(RawTrafficDataStation S) {
        for (StationPointField f: StationPointField.values()) {
            f.set(S, this);
        }
    }
}
