/*
 * Three direction groups with display labels. get maps the station's N_E and S_W values to their
 * own groups and sends anything else, null included, to the combined NSEW.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficDataStation;

public enum  PrimaryDirectionsEnum {
    N_E("North or East"),
    S_W("South or West"),
    NSEW("Combined");

    PrimaryDirectionsEnum(String label) {
        this.label = label;
    }

    public final String label;


    public static PrimaryDirectionsEnum get(RawTrafficDataStation.BiDirValue biDirValue) {
        if ( biDirValue == RawTrafficDataStation.BiDirValue.N_E) return N_E;
        if ( biDirValue == RawTrafficDataStation.BiDirValue.S_W) return S_W;
        return NSEW;
    }
}
