/*
 * Lists the fifty US states as enum constants, each pairing its two-letter code with the full
 * state name and a single latitude/longitude point. The values are fixed when the class loads and
 * are exposed as public final fields. Lookup is only by the standard valueOf on the code or by
 * iterating values().
 */
package solvedex.gcfuri.drivers.us;

public enum USStateEnum {

    /**
     * Constant names are the two-letter codes. Coordinates are decimal degrees, with every
     * latitude positive and every longitude negative.
     */
    AL("Alabama", 32.318230, -86.902298),
    AK("Alaska", 66.160507, -153.369141),
    AZ("Arizona", 34.048927, -111.093735),
    AR("Arkansas", 34.799999, -92.199997),
    CA("California", 36.778259, -119.417931),
    CO("Colorado", 39.113014, -105.358887),
    CT("Connecticut", 41.599998, -72.699997),
    DE("Delaware", 39.000000, -75.500000),
    FL("Florida", 27.994402, -81.760254),
    GA("Georgia", 33.247875, -83.441162),
    HI("Hawaii", 19.741755, -155.844437),
    ID("Idaho", 44.068203, -114.742043),
    IL("Illinois", 40.000000, -89.000000),
    IN("Indiana", 40.273502, -86.126976),
    IA("Iowa", 42.032974, -93.581543),
    KS("Kansas", 38.500000, -98.000000),
    KY("Kentucky", 37.839333, -84.270020),
    LA("Louisiana", 30.391830, -92.329102),
    ME("Maine", 45.367584, -68.972168),
    MD("Maryland", 39.045753, -76.641273),
    MA("Massachusetts", 42.407211, -71.382439),
    MI("Michigan", 44.182205, -84.506836),
    MN("Minnesota", 46.392410, -94.636230),
    MS("Mississippi", 33.000000, -90.000000),
    MO("Missouri", 38.573936, -92.603760),
    MT("Montana", 46.965260, -109.533691),
    NE("Nebraska", 41.500000, -100.000000),
    NV("Nevada", 39.876019, -117.224121),
    NH("New Hampshire", 44.000000, -71.500000),
    NJ("New Jersey", 39.833851, -74.871826),
    NM("New Mexico", 34.307144, -106.018066),
    NY("New York", 43.000000, -75.000000),
    NC("North Carolina", 35.782169, -80.793457),
    ND("North Dakota", 47.650589, -100.437012),
    OH("Ohio", 40.367474, -82.996216),
    OK("Oklahoma", 36.084621, -96.921387),
    OR("Oregon", 44.000000, -120.500000),
    PA("Pennsylvania", 41.203323, -77.194527),
    RI("Rhode Island", 41.700001, -71.500000),
    SC("South Carolina", 33.836082, -81.163727),
    SD("South Dakota", 44.500000, -100.000000),
    TN("Tennessee", 35.860119, -86.660156),
    TX("Texas", 31.000000, -100.000000),
    UT("Utah", 39.419220, -111.950684),
    VT("Vermont", 44.000000, -72.699997),
    VA("Virginia", 37.926868, -78.024902),
    WA("Washington", 47.751076, -120.740135),
    WV("West Virginia", 39.000000, -80.500000),
    WI("Wisconsin", 44.500000, -89.500000),
    WY("Wyoming", 43.075970, -107.290283);

    /**
     * Holds the full name, so AL.name is "Alabama", while the inherited name() method still
     * returns "AL".
     */
    public final String name;
    /**
     * One point per state; lng is west-negative throughout.
     */
    public final double lat, lng;

    USStateEnum(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

}
