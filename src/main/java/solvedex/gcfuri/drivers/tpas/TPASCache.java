/*
 * Keeps a fixed table of roadway stations in a static map and hands it out as a collection of
 * TPASStationData records. addAllStations empties the map, fills it through repeated calls to the
 * private helper addTPASStation, then returns the map's values; the helper builds one record and
 * stores it under its station ID. The two overrides of StationSplitterAndCaching do no work:
 * clearFiles has an empty body and parseAllStations returns null, so an instance does nothing
 * beyond passing its GCFDomainCache up to the superclass. Because the map is static, every
 * instance and every caller of addAllStations share one table.
 */
package solvedex.gcfuri.drivers.tpas;

import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;

import java.util.Collection;
import java.util.HashMap;

/**
 * The instance side adds no state of its own; all station data lives in the static map below,
 * which can be built and read without creating a TPASCache.
 */
public class TPASCache extends StationSplitterAndCaching {

    /**
     * The cache is handed straight to the superclass constructor and no other field is set, so
     * whatever the superclass does with it applies here unchanged.
     */
    public TPASCache(GCFDomainCache cache) {
        super(cache);
    }

    /**
     * The body is empty, so this override removes nothing when the superclass calls it.
     */
    @Override
    protected void clearFiles() {}
    /**
     * Returns null for every levelID and listener, without reading input, notifying gl or
     * throwing, so any caller of this override gets no feature collection back and must be ready
     * for null.
     */
    @Override
    protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener gl) throws Exception {
        return null;
    }

    /**
     * One map for the whole class, shared by every instance and every caller; it starts empty and
     * is filled only by addAllStations, which clears it first.
     */
    private static HashMap<String, TPASStationData> stations = new HashMap<String, TPASStationData>();
    /**
     * Builds one station record from its arguments and stores it under stationID; it returns
     * nothing, and the record only becomes visible to callers through the collection that
     * addAllStations returns.
     */
    private static void addTPASStation(String stationID, String route, String dir0, String dir1,
                                       int speed0, int speed1, String description) {
        // A new record is made on every call, so storing under an ID that is already present swaps
        // in a fresh object instead of changing the old one.
        TPASStationData work = new TPASStationData();
        work.stationID = stationID;
        work.route = route;
        work.description = description;
        // Slot 0 of dirs and slot 0 of speedMPH describe the same direction, and likewise slot 1;
        // this needs the new record to already hold arrays of at least two elements, otherwise
        // these writes throw. Slot 0 is not tied to one compass direction: the I-20 entries put
        // Westbound there, while the I-26 entries put Eastbound there.
        work.dirs[0] = dir0;
        work.dirs[1] = dir1;
        // Speeds are whole miles per hour, stored as given with no range check; every entry in the
        // table passes the same value for both directions, for example 70 and 70 on the I-95
        // entries.
        work.speedMPH[0] = speed0;
        work.speedMPH[1] = speed1;
        // The string ID is the key as written, so "0023" and "23" would be separate stations;
        // keeping the four-digit, zero-padded form matters for any lookup by ID.
        stations.put(work.stationID, work);
    }

    // Stations are keyed by ID, so a repeated ID replaces the earlier entry.
    public static Collection<TPASStationData> addAllStations() {
        // Clearing first makes each call rebuild the table from scratch, so calling it twice gives
        // the same contents instead of piling up entries, and any change made to the map between
        // calls is lost.
        stations.clear();

        // Each call passes ID, route, the direction for slot 0, the direction for slot 1, the
        // speed for each slot, then a free-text description; the mileposts exist only inside that
        // text and are never parsed here.
        addTPASStation("0023", "I-20", "Westbound", "Eastbound", 65, 65, "I-20 Welcome Center at GA line (MP 0.00 - MP 1.3)");
        addTPASStation("0115", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-144 & SC-19 @ S-105 (MP 11.22 - MP 17.78)");
        addTPASStation("0114", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-39 & US-178 (MP 32.54 - MP 37.17)");
        addTPASStation("0022", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 at S-625 Gilbert (MP 44.19 - MP 50.96)");
        addTPASStation("0111", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-6 & S-204 @ S-70 (MP 50.96 - MP 54.94)");
        addTPASStation("0052", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 Between US-321 & US-21 (MP 69.75 - MP 71.2)");
        addTPASStation("0086", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 Between US-378 & Bush River Rd (MP 61.27 - MP 63.39)");
        addTPASStation("0126", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 US176 to SC215 (MP 65.13 - MP 68.33)");
        addTPASStation("0139", "I-20", "Westbound", "Eastbound", 60, 60, "On I-20 between US-1 and I-77 (MP 74.19 - MP 75.72)");
        addTPASStation("0042", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 at SC-403 Bet Lee Co Line & US 401 (MP 122.65 - MP 130.81)");
        addTPASStation("0053", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-329 & S-31 (MP 101.41 - 107.73)");
        addTPASStation("0093", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-53 & S-47 (MP 84.55 - MP 86.95)");
        addTPASStation("0108", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-340 & I-95 (MP 137.32 - MP 141.51)");

        // On the I-95 entries slot 0 is Southbound and slot 1 Northbound, so a reader of dirs[0]
        // gets the southbound side on this route.
        addTPASStation("0028", "I-95", "Southbound", "Northbound", 70, 70, "I-95 WC at GA Line (MP 0.00 - MP 5.11)");
        addTPASStation("0089", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-64 & SC-63 (MP 53.51 - MP 57.36)");
        addTPASStation("0091", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-462 & US-17 (MP 28.32 - MP 32.70)");
        addTPASStation("0055", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-61 & US-78 (MP 68.68 - MP 76.53)");
        addTPASStation("0056", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between I-26 & US-176 (MP 85.74 - MP 90.48)");
        addTPASStation("0088", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Santee Lake-Between SC-6 & S-400 (99.69 - MP 101.89)");
        addTPASStation("0019", "I-95", "Southbound", "Northbound", 70, 70, "I-95 at S-49 N of Manning (MP 122 - MP 133.22)");
        addTPASStation("0029", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Welcome Center at NC Line (MP 193.10 - MP 198.76)");
        addTPASStation("0087", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-403 & US-76 (MP 153.48 - MP 157.26)");
        addTPASStation("0127", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between US-52 & S-26 (MP 166.41 - MP 167.98)");
        addTPASStation("0128", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between S-26 & SC-327 (MP 168.82 - MP 170.47)");

        // The SC-170 entries put Eastbound in slot 0, the reverse of the I-20 order above, so code
        // that picks a direction by slot number gets different compass directions on different
        // routes.
        addTPASStation("0149", "SC-170", "Eastbound", "Westbound", 55, 55, "SC-170 at Broad River (MP 13.74 - MP 21.14)");
        addTPASStation("0117", "SC-170", "Eastbound", "Westbound", 55, 55, "SC-170 between US-278 and SC-642 (MP 6.62 - MP 10.695)");
        addTPASStation("0005", "US-21", "Southbound", "Northbound", 55, 55, "US-17/21 N of S-3 south of Yemasee (MP 1.24 - MP 2.56)");
        addTPASStation("0048", "US-21", "Southbound", "Northbound", 50, 50, "US-21 S of S-238. Bet Grdn Cor & Lobeco (MP 34.03 - MP 37.72)");
        addTPASStation("0009", "US-78", "Eastbound", "Westbound", 35, 35, "US-78 West City Limits of Elko (MP 4.51 - MP 6.12)");
        addTPASStation("0047", "US-278", "Eastbound", "Westbound", 45,45, "US278 Hilton Head Toll Facility (MP 15.33 - MP 19.66)");
        addTPASStation("0035", "US-278", "Eastbound", "Westbound", 50, 50, "US-278 Jarvis Crk W of Hilton Head (MP 11.53 - MP 15.20)");
        addTPASStation("0067", "US-278", "Eastbound", "Westbound", 55, 55, "US-278 Between S-141 & S-88 (MP 32.45 - MP 37.43)");
        addTPASStation("0064", "US-278", "Eastbound", "Westbound", 55, 55, "US-278 Between S-280 & S-287 (MP 4.64 - MP 7.99)");
        addTPASStation("0004", "US-301", "Southbound", "Northbound", 60, 60, "US-301 at Little Salkehatchie River (MP 2.97- MP 10.47)");
        addTPASStation("0063", "US-321", "Southbound", "Northbound", 55, 55, "US-321 N of S-616 (MP 11.93 - MP 13.42)");
        addTPASStation("0065", "SC-3", "Southbound", "Northbound", 45, 45, "SC-3 Between S-19 & S-522 (MP 12.32- MP 13.05)");
        addTPASStation("0107", "SC-39", "Southbound", "Northbound", 55, 55, "SC-39 1 mi S of I-20 (MP 10.02 - MP 21.05)");
        addTPASStation("0073", "SC-46", "Eastbound", "Westbound", 45, 45, "SC-46 Between S-176 & S-304 (MP 3.27 - MP 5.63)");

        // These I-20 IDs were already stored earlier in this method with the same values, so these
        // calls replace each record with an equal new one and the returned collection still holds
        // each ID once.
        addTPASStation("0023", "I-20", "Westbound", "Eastbound", 65, 65, "I-20 Welcome Center at GA line (MP 0.00 - MP 1.3)");
        addTPASStation("0115", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-144 & SC-19 @ S-105 (MP 11.22 - MP 17.78)");
        addTPASStation("0114", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-39 & US-178 (MP 32.54 - MP 37.17)");
        addTPASStation("0022", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 at S-625 Gilbert (MP 44.19 - MP 50.96)");
        addTPASStation("0111", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-6 & S-204 @ S-70 (MP 50.96 - MP 54.94)");
        addTPASStation("0052", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 Between US-321 & US-21 (MP 69.75 - MP 71.2)");
        addTPASStation("0086", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 Between US-378 & Bush River Rd (MP 61.27 - MP 63.39)");
        addTPASStation("0126", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 US176 to SC215 (MP 65.13 - MP 68.33)");
        addTPASStation("0139", "I-20", "Westbound", "Eastbound", 60, 60, "On I-20 between US-1 and I-77 (MP 74.19 - MP 75.72)");
        addTPASStation("0042", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 at SC-403 Bet Lee Co Line & US 401 (MP 122.65 - MP 130.81)");
        addTPASStation("0053", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-329 & S-31 (MP 101.41 - 107.73)");
        addTPASStation("0093", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-53 & S-47 (MP 84.55 - MP 86.95)");
        addTPASStation("0108", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-340 & I-95 (MP 137.32 - MP 141.51)");

        // The I-26 group is new to the table at this point and uses Eastbound for slot 0; speeds
        // on this route range from 60 to 70.
        addTPASStation("0031", "I-26", "Eastbound", "Westbound", 65, 65, "I-26 W OF SC-642 (MP 213.52 - MP 215.47)");
        addTPASStation("0124", "I-26", "Eastbound", "Westbound", 60, 60, "I-26 Between S-75 & S-1342 (MP 208.54 - MP 211.14)");
        addTPASStation("0071", "I-26", "Eastbound", "Westbound", 70, 70, "I-26 Between US-78 & US-52 CONN (MP 204.95 - MP 208.09)");
        addTPASStation("0070", "I-26", "Eastbound", "Westbound", 65, 65, "I-26 Between US-17A & S-62 (MP 199.04 - MP 203.24)");
        addTPASStation("0054", "I-26", "Eastbound", "Westbound", 70, 70, "I-26 Between SC-27 & S-16 (MP 187.38 - MP 194.47)");
        addTPASStation("0072", "I-26", "Eastbound", "Westbound", 70, 70, "I-26 Between SC-453 & SC-27 @ S-28 (MP 177.02 - MP 187.38)");
        addTPASStation("0020", "I-26", "Eastbound", "Westbound", 70, 70, "I-26 at S-92 NW of SC-210 (MP 158.94 - 164.73)");
        addTPASStation("0116", "I-26", "Eastbound", "Westbound", 70, 70, "I-26 Between S-22 & US-601 (MP 139.28 - MP 140.75)");
        addTPASStation("0094", "I-26", "Eastbound", "Westbound", 70, 70, "I-26 Between US 21 (Charleston Hwy) Lexington Co. to S-31 (Old Sandy Run Rd.) Calhoun Co. (MP 119.53-MP 124.68)");
        addTPASStation("0125", "I-26", "Eastbound", "Westbound", 60, 60, "I-26 Between I-126 & US-378 (MP 108.25 - MP 109.72)");

        // The I-77 group lists Southbound first, matching the I-95 order rather than the I-26
        // order.
        addTPASStation("0113", "I-77", "Southbound", "Northbound", 60, 60, "I-77 Between SC-768 & US-76/378 (MP 6.33 - MP 8.55)");
        addTPASStation("0092", "I-77", "Southbound", "Northbound", 60, 60, "I-77 Between I-20 & US-1 (MP 15.87 - MP 17.35)");

        // Same IDs and values as the earlier I-95 calls, so each entry ends up replaced by an
        // equal record and nothing is added.
        addTPASStation("0028", "I-95", "Southbound", "Northbound", 70, 70, "I-95 WC at GA Line (MP 0.00 - MP 5.11)");
        addTPASStation("0089", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-64 & SC-63 (MP 53.51 - MP 57.36)");
        addTPASStation("0091", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-462 & US-17 (MP 28.32 - MP 32.70)");
        addTPASStation("0055", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-61 & US-78 (MP 68.68 - MP 76.53)");
        addTPASStation("0056", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between I-26 & US-176 (MP 85.74 - MP 90.48)");
        addTPASStation("0088", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Santee Lake-Between SC-6 & S-400 (99.69 - MP 101.89)");
        addTPASStation("0019", "I-95", "Southbound", "Northbound", 70, 70, "I-95 at S-49 N of Manning (MP 122 - MP 133.22)");
        addTPASStation("0029", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Welcome Center at NC Line (MP 193.10 - MP 198.76)");
        addTPASStation("0087", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-403 & US-76 (MP 153.48 - MP 157.26)");
        addTPASStation("0127", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between US-52 & S-26 (MP 166.41 - MP 167.98)");
        addTPASStation("0128", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between S-26 & SC-327 (MP 168.82 - MP 170.47)");

        // An ID that appears only once in the table simply lands in the map, with no check against
        // other routes or descriptions.
        addTPASStation("0021", "I-126", "Eastbound", "Westbound", 60, 60, "I-126 Between Broad River & Greystone Blvd (MP 1.85 - MP 3.36)");

        // The I-526 entries use Eastbound for slot 0 and two different speeds, 65 on two stations
        // and 60 on the third.
        addTPASStation("0090", "I-526", "Eastbound", "Westbound", 65, 65, "I-526 Between S-97 & S-56 near Long Point Rd (MP 27.50 - MP 28.90)");
        addTPASStation("0046", "I-526", "Eastbound", "Westbound", 65, 65, "I-526 Cooper River (MP 19.98 - MP 22.65)");
        addTPASStation("0034", "I-526", "Eastbound", "Westbound", 60, 60, "I-526 Charleston Bet S-475 & Ashley Riv (MP 11.40 - MP 13.91)");

        // The US-17 group first appears here; the same IDs are stored again further down with
        // equal values.
        addTPASStation("0002", "US-17", "Southbound", "Northbound", 55, 55, "US-17 at the Edisto River (MP 0.00-MP 5.92)");
        addTPASStation("0006", "US-17", "Southbound", "Northbound", 45, 45, "US-17 Ravenel Br to SC-703 (MP 31.51 - MP 34.19)");
        // This ID and the one above share route, speeds and the same milepost text range but have
        // different IDs, so both stay in the map as separate stations.
        addTPASStation("0007", "US-17", "Southbound", "Northbound", 45, 45, "US-17 Ravenel Br (MP 31.51 - MP 34.19)");
        addTPASStation("0040", "US-17", "Southbound", "Northbound", 35, 35, "US-17 In Charleston S of SC 171 & 700 (MP 27.39 - MP 28.82)");
        addTPASStation("0011", "US-17", "Southbound", "Northbound", 60, 60, "US-17 1.0 mi E of Waccamaw (MP 16.3 - MP 24.26)");
        addTPASStation("0030", "US-17", "Southbound", "Northbound", 45, 45, "US-17 Welcome Center Near NC Line (MP 33.99 - MP 35.23)");
        addTPASStation("0129", "US-17", "Southbound", "Northbound", 55, 55, "US-17 Georgetown Co Line to SC544 (MP 0.00 - MP 6.17)");
        addTPASStation("0130", "US-17", "Southbound", "Northbound", 55, 55, "US-17 L-537 to US17BUS (MP 17.30 - MP 19.94)");

        // Eastbound is slot 0 for the US-52, US-76, US-78 and US-176 entries, while the US-178 and
        // SC entries that follow go back to Southbound first.
        addTPASStation("0058", "US-52", "Eastbound", "Westbound", 55, 55, "US-52 Between S-9 & S-50 (MP 7.48 - MP 9.82)");
        addTPASStation("0068", "US-76", "Eastbound", "Westbound", 60, 60, "US-76 Between S-315 & S-751 (MP 1.04 - MP 5.16)");
        addTPASStation("0122", "US-76", "Eastbound", "Westbound", 60, 60, "US-378/76 0.1 mi E of S-263 near Wateree River (MP 33.66 - MP 46.62)");
        addTPASStation("0060", "US-78", "Eastbound", "Westbound", 55, 55, "US-78 Between US-178 & SC-27 (MP 22.27 - MP 25.02)");
        addTPASStation("0059", "US-176", "Eastbound", "Westbound", 55, 55, "US-176 Between US-17A & S-61 (MP 21.30 - MP 23.01)");
        // The route field holds what is passed, here US-178, even though the description text
        // names a different route, so code filtering by route sees only this field.
        addTPASStation("0003", "US-178", "Southbound", "Northbound", 30, 30, "US-21 in Orangeburg at RR NW of US-601 (MP 24.14- MP 24.86)");
        addTPASStation("0085", "SC-7", "Southbound", "Northbound", 45, 45, "SC-7 Between SC-171 & I-26 (MP 3.08 - MP 4.99)");
        addTPASStation("0076", "SC-41", "Southbound", "Northbound", 55, 55, "SC-41 S of S-1126 (MP 1.09 - MP 12.9)");
        addTPASStation("0075", "SC-45", "Southbound", "Northbound", 55, 55, "SC-45 N of S-49 (MP 40.38 - MP 46.94)");
        addTPASStation("0061", "SC-61", "Southbound", "Northbound", 45, 45, "SC-61 Between US-17A & SC-165 (MP 8.80 - MP 11.86)");
        addTPASStation("0144", "SC-171", "Southbound", "Northbound", 40, 40, "SC-171 between US-17 and Wappoo Creek Bridge (MP 8.10 - MP 9.07)");
        addTPASStation("0137", "SC-277", "Southbound", "Northbound", 60, 60, "SC-277 Between SC-555 & S-218 (MP 1.93 - MP 4.29)");
        addTPASStation("0142", "SC-517", "Southbound", "Northbound", 45, 45, "SC-517 between SC-703 & S-51 (MP 0.00 - MP 3.14)");
        // Description text does not follow one layout: this entry writes "MP 3.11 to MP 5.55"
        // where most use a hyphen, and the Santee Lake entry omits "MP" before its first number,
        // so anything reading mileposts out of descriptions has to cope with such forms.
        addTPASStation("0143", "SC-703", "Southbound", "Northbound", 45, 45, "SC-703 S51 to S199 (MP 3.11 to MP 5.55)");

        // A third run of the I-20 IDs with unchanged values; each call overwrites its station with
        // an equal record, so the final map is the same as after the first run.
        addTPASStation("0023", "I-20", "Westbound", "Eastbound", 65, 65, "I-20 Welcome Center at GA line (MP 0.00 - MP 1.3)");
        addTPASStation("0115", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-144 & SC-19 @ S-105 (MP 11.22 - MP 17.78)");
        addTPASStation("0114", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-39 & US-178 (MP 32.54 - MP 37.17)");
        addTPASStation("0022", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 at S-625 Gilbert (MP 44.19 - MP 50.96)");
        addTPASStation("0111", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-6 & S-204 @ S-70 (MP 50.96 - MP 54.94)");
        addTPASStation("0052", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 Between US-321 & US-21 (MP 69.75 - MP 71.2)");
        addTPASStation("0086", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 Between US-378 & Bush River Rd (MP 61.27 - MP 63.39)");
        addTPASStation("0126", "I-20", "Westbound", "Eastbound", 60, 60, "I-20 US176 to SC215 (MP 65.13 - MP 68.33)");
        addTPASStation("0139", "I-20", "Westbound", "Eastbound", 60, 60, "On I-20 between US-1 and I-77 (MP 74.19 - MP 75.72)");
        addTPASStation("0042", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 at SC-403 Bet Lee Co Line & US 401 (MP 122.65 - MP 130.81)");
        addTPASStation("0053", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-329 & S-31 (MP 101.41 - 107.73)");
        addTPASStation("0093", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between S-53 & S-47 (MP 84.55 - MP 86.95)");
        addTPASStation("0108", "I-20", "Westbound", "Eastbound", 70, 70, "I-20 Between SC-340 & I-95 (MP 137.32 - MP 141.51)");

        // A third run of the I-95 IDs with unchanged values, again replacing each record with an
        // equal one.
        addTPASStation("0028", "I-95", "Southbound", "Northbound", 70, 70, "I-95 WC at GA Line (MP 0.00 - MP 5.11)");
        addTPASStation("0089", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-64 & SC-63 (MP 53.51 - MP 57.36)");
        addTPASStation("0091", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-462 & US-17 (MP 28.32 - MP 32.70)");
        addTPASStation("0055", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-61 & US-78 (MP 68.68 - MP 76.53)");
        addTPASStation("0056", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between I-26 & US-176 (MP 85.74 - MP 90.48)");
        addTPASStation("0088", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Santee Lake-Between SC-6 & S-400 (99.69 - MP 101.89)");
        addTPASStation("0019", "I-95", "Southbound", "Northbound", 70, 70, "I-95 at S-49 N of Manning (MP 122 - MP 133.22)");
        addTPASStation("0029", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Welcome Center at NC Line (MP 193.10 - MP 198.76)");
        addTPASStation("0087", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between SC-403 & US-76 (MP 153.48 - MP 157.26)");
        addTPASStation("0127", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between US-52 & S-26 (MP 166.41 - MP 167.98)");
        addTPASStation("0128", "I-95", "Southbound", "Northbound", 70, 70, "I-95 Between S-26 & SC-327 (MP 168.82 - MP 170.47)");

        // Repeats the US-17 IDs with the same values as before, so these records are replaced, not
        // duplicated.
        addTPASStation("0002", "US-17", "Southbound", "Northbound", 55, 55, "US-17 at the Edisto River (MP 0.00-MP 5.92)");
        addTPASStation("0006", "US-17", "Southbound", "Northbound", 45, 45, "US-17 Ravenel Br to SC-703 (MP 31.51 - MP 34.19)");
        addTPASStation("0007", "US-17", "Southbound", "Northbound", 45, 45, "US-17 Ravenel Br (MP 31.51 - MP 34.19)");
        addTPASStation("0040", "US-17", "Southbound", "Northbound", 35, 35, "US-17 In Charleston S of SC 171 & 700 (MP 27.39 - MP 28.82)");
        addTPASStation("0011", "US-17", "Southbound", "Northbound", 60, 60, "US-17 1.0 mi E of Waccamaw (MP 16.3 - MP 24.26)");
        addTPASStation("0030", "US-17", "Southbound", "Northbound", 45, 45, "US-17 Welcome Center Near NC Line (MP 33.99 - MP 35.23)");
        addTPASStation("0129", "US-17", "Southbound", "Northbound", 55, 55, "US-17 Georgetown Co Line to SC544 (MP 0.00 - MP 6.17)");
        addTPASStation("0130", "US-17", "Southbound", "Northbound", 55, 55, "US-17 L-537 to US17BUS (MP 17.30 - MP 19.94)");

        // These two US-76 IDs were stored earlier with identical arguments and are overwritten in
        // the same way.
        addTPASStation("0068", "US-76", "Eastbound", "Westbound", 60, 60, "US-76 Between S-315 & S-751 (MP 1.04 - MP 5.16)");
        addTPASStation("0122", "US-76", "Eastbound", "Westbound", 60, 60, "US-378/76 0.1 mi E of S-263 near Wateree River (MP 33.66 - MP 46.62)");
        // A second US-301 station with its own ID and a lower speed than the other US-301 entry;
        // different IDs keep both, even on the same route.
        addTPASStation("0010", "US-301", "Southbound", "Northbound", 40, 40, "US-301 1.5 mi NE of Manning bet. S-40 & S-49 (MP 22.17 - MP 23.71)");
        addTPASStation("0062", "US-378", "Eastbound", "Westbound", 55, 55, "US-378 Between SC-51 & S-1329 (MP 27.60 - MP 30.88)");
        addTPASStation("0134", "US-378", "Eastbound", "Westbound", 55, 55, "US-378 from Marion County Line to S-134 (MP 0.00 - MP 6.15)");
        addTPASStation("0018", "US-501", "Southbound", "Northbound", 45, 45, "US-501 4.2 mi NW of Intracoastal Waterway (MP 22.58 - MP 28.61)");
        addTPASStation("0104", "US-501", "Southbound", "Northbound", 60, 60, "US-501 1 mi E of SC-22 (MP 10.68 - MP 16.45)");
        addTPASStation("0105", "US-501", "Southbound", "Northbound", 55, 55, "US-501 1 mi W of SC-22 (MP 6.63 - MP 10.68)");
        addTPASStation("0057", "US-521", "Southbound", "Northbound", 55, 55, "US-521 Between S-81 & S-559 (MP 0.00 - MP 17.36)");
        addTPASStation("0036", "SC-9", "Southbound", "Northbound", 60, 60, "SC-9 Between Waccamaw River & S-57 (MP 32.28 - MP 38.24)");
        addTPASStation("0135", "SC-9", "Southbound", "Northbound", 55, 55, "SC-9 Between US76 & SC9BUS (MP 0.71 - MP 11.22)");
        // The three SC-22 entries are listed from the highest milepost range down to the lowest;
        // the order of these calls does not matter for the result, since the map keys on ID and
        // HashMap does not keep insertion order.
        addTPASStation("0084", "SC-22", "Eastbound", "Westbound", 60, 60, "SC-22 Between Carolina Bays Pkwy & Intercostal Water Way (MP 27.15 - MP 29.39)");
        addTPASStation("0083", "SC-22", "Eastbound", "Westbound", 60, 60, "SC-22 at Fowler RD (MP 8.25 - MP 19.12)");
        addTPASStation("0082", "SC-22", "Eastbound", "Westbound", 60, 60, "SC-22 1.0 mi E of S-591 (MP 0.00 - MP 4.88)");
        addTPASStation("0118", "SC-31", "Southbound", "Northbound", 65, 65, "SC-31 Between US-501 & Grissom Pkwy (MP 13.82 - MP 19.69)");
        addTPASStation("0119", "SC-31", "Southbound", "Northbound", 65, 65, "SC-31 Between Grissom Pkwy & SC-22 (MP 7.87 - MP 13.82)");
        addTPASStation("0120", "SC-31", "Southbound", "Northbound", 65, 65, "SC-31 Between SC-9 & SC22 (MP 0.00 - MP 7.87)");
        addTPASStation("0133", "SC-41", "Southbound", "Northbound", 55, 55, "SC-41 Between SC-908 & SC-41ALT (MP 7.010 - MP 10.42)");
        addTPASStation("0074", "SC-51", "Southbound", "Northbound", 55, 55, "SC-51 at Brown's Ferry Park N of S-861 (MP 0.00 - MP 7.46)");
        addTPASStation("0066", "SC-544", "Eastbound", "Westbound", 45, 45, "SC-544 Between S-955 & S-262 (MP 1.89 - MP 5.59)");

        // values() is a view backed by the static map, not a copy, so its order follows HashMap
        // hashing, not the order of the calls above, and a later call to addAllStations clears and
        // refills the same view a caller may still be holding.
        return stations.values();
    }
}
