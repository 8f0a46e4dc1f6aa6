/*
 * Converts a folder of UK traffic-count CSV files into one annual history file per count point
 * plus a GeoJSON collection of station points. The constructor collects the .csv scratch files.
 * parseAllStations passes each file through TrafficRecReader into a single shared receiver, which
 * groups records by count point CP. The first time a CP appears, the receiver creates its feature
 * and RawTrafficData header, and every record adds one yearly tally. After all files are read,
 * each station's tallies are sorted, its time range is set, and it is written to its own TXT file;
 * the collected features are returned.
 */
package solvedex.gcfuri.drivers.uk;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.math.RedfearnTransform;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UKStationSplitterAndCaching extends StationSplitterAndCaching {

    /**
     * Input CSVs found at construction time; files added to the scratch folder later are not seen.
     * clearFiles deletes these files but leaves the list as it is.
     */
    private final List<File> csvs = new ArrayList<>();

    public UKStationSplitterAndCaching(GCFDomainCache inputDirWithCSVs) {
        super(inputDirWithCSVs);

        for (File f : inputDirWithCSVs.listScratchFiles()) {
            // The non-short-circuit & evaluates both sides, so getName() runs even for
            // directories, which is harmless here. Scratch names are upper-cased by the cache.
            if (f.isFile() & f.getName().toLowerCase().endsWith(".csv")) {
                csvs.add(f);
            }
        }
    }

    @Override
    public void clearFiles() {
        // Only the collected CSV inputs are removed; station TXT files written by parseAllStations
        // are left in place.
        for (File f : csvs) {
            //Failed deletions are ignored
            f.delete();
        }
    }

    @Override
    protected GeoJSONFeatureCollection parseAllStations(int levelID, GCFUriGetListener listener) throws Exception {

        // One receiver serves all files, so a count point that appears in several CSVs gathers
        // every year into the same RawTrafficData.
        TrafficRecReceiverConvertGeoJSONImpl receiver = new TrafficRecReceiverConvertGeoJSONImpl();
        TrafficRecReader reader = new TrafficRecReader();
        double index = 0;
        for (File csvF : csvs) {
            // Reading fills the first half of the progress range, reported before each file: with
            // 4 files the values are 0, 0.125, 0.25 and 0.375.
            listener.onProgress(levelID, index / (double) (2 * csvs.size()));
            index++;
            reader.read(csvF, receiver);
        }

        //Write out stations
        index = 0;
        for (Map.Entry<Integer, RawTrafficData> k : receiver.IDs.entrySet()) {
            // Writing fills the second half: with 2 stations this gives 0.5 and then 0.75.
            double progress = 0.5 + index / (double) receiver.IDs.size() / 2;
            index++;
            listener.onProgress(levelID, progress);

            File file = getAADTHistory(GeoType.station, Integer.toString(k.getKey()));

            // tidyData must run before writing so the header's time range is set. Every stored
            // station has at least one tally, because receive adds one right after creating it.
            tidyData(k.getValue());
            RawTrafficDataFileTXTEncoder.writeData(file, k.getValue());
        }

        //Write out geoJSON
        return receiver.result;
    }

    /*
     * Call after adding last tally
     */
    private void tidyData(RawTrafficData rawData) {
        // SR is taken from the first and last tallies after sortTallies, so the range relies on
        // that sort order.
        rawData.sortTallies();
        rawData.header.S.SR.set(rawData.getFirstTally().getTime(), rawData.getLastTally().getTime());
    }

    public class TrafficRecReceiverConvertGeoJSONImpl implements TrafficRecReader.TrafficRecReceiver {

        /**
         * One feature per distinct CP, in the order each CP was first seen.
         */
        final GeoJSONFeatureCollection result = new GeoJSONFeatureCollection();

        /**
         * CP to station data; this map is also the list of stations written out once reading is
         * done.
         */
        final HashMap<Integer, RawTrafficData> IDs = new HashMap<>();

        /**
         * Property names reported by every feature's facade; all features share this one set
         * instance.
         */
        final HashSet<String> keys = new HashSet<>();

        /**
         * Each key is the name of a TrafficRecEnum constant, and the facade uses that name to find
         * the value again.
         */
        private TrafficRecReceiverConvertGeoJSONImpl() {
            //Adding header properties for stations
            keys.add(TrafficRecEnum.region.name());
            keys.add(TrafficRecEnum.city.name());
            keys.add(TrafficRecEnum.route.name());
            keys.add(TrafficRecEnum.description.name());

            keys.add(TrafficRecEnum.csumm_year.name());
            keys.add(TrafficRecEnum.csumm_attr.name());
            keys.add(TrafficRecEnum.csumm_val.name());
        }

        private GeoJSONParser.Point createPoint(int Northing, int Easting) throws Exception {
            //Converts grid easting/northing to lat/lng in zone 30
            RedfearnTransform rft = new RedfearnTransform();
            rft.params.FALSE_EASTING = 333115;
            rft.params.FALSE_NORTHING = -5528686.5f;
            // The call passes Easting before Northing, the reverse of this method's parameter
            // order. The transform is built fresh on each call, so no state carries over between
            // stations.
            double latlng[] = rft.ConvertToLL(30, Easting, Northing);

            GeoJSONParser.Point result = new GeoJSONParser.Point(latlng[0], latlng[1]);
            return result;
        }

        @Override
        public boolean receive(TrafficRec rec) throws Exception {
            // Only the first record for a CP sets the location, labels and feature properties;
            // later records for that CP only add tallies.
            RawTrafficData rawData = IDs.get(rec.CP);
            //Are we a new station?
            if (rawData == null) {

                GeoJSONParser.Point point = createPoint(rec.Northing, rec.Easting);

                //Save as geoJSON
                GeoJSONFeature feature = new GeoJSONFeature();
                feature.geometry = point;
                feature.id = Integer.toString(rec.CP);
                // The facade reads from this first record on demand, so values such as csumm_year
                // and csumm_val come from that record, not from later years.
                feature.properties = new JSONObjectFacade_Kludge(rec, keys);

                result.features.add(feature);

                //Save as TXT
                rawData = createRawTrafficData(rec, point);

                IDs.put(rec.CP, rawData);
            }

            //Add tallies
            addTally(rec, rawData);
            return true;
        }

        private RawTrafficData createRawTrafficData(TrafficRec rec, GeoJSONParser.Point point) {

            RawTrafficData result = new RawTrafficData();

            //Setup channel
            result.header.S.addChannel(0);
            // Declares the tally fields for the station; addTally fills aadt and truckpct under
            // these names for each year.
            result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadt);
            result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.truckpct);
            result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.bike);

            // Each tally spans one year, which matches the one-record-per-year timestamps built in
            // addTally.
            result.header.T.TD = TallyDurationEnum.year;
            result.header.T.TC.setAll("ca10", 10, 1);

            // S.SG (Geo)
            result.header.S.SG.point.setLatLng(point.coordinate.toLatLngHeight());

            // S.SL (StationLabel)
            result.header.S.SL.addStationLabel(StationLabelElementField.regionname, rec.LocalAuthority);
            result.header.S.SL.addStationLabel(StationLabelElementField.pathid, rec.Road);
            result.header.S.SL.addStationLabel(StationLabelElementField.pathclass, rec.RoadCategory);
            result.header.S.SL.addStationLabel(StationLabelElementField.description, TrafficRecEnum.description.get(rec));
            // Labels the vehicle classes as one comma-delimited string; addTally fills
            // countsVehType positions 1 to 10, one per vehicle column.
            result.header.S.SL.addStationLabel(StationLabelElementField.TC, UK10Classifications.asDelimString(","));

            return result;
        }

        private void addTally(TrafficRec rec, RawTrafficData result) throws Exception {

            // The time comes only from rec.Year, so two records with the same CP and year give two
            // tallies with the same time.
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(rec.Year, 0, 1, 0);

            VehicleTallyRec tally = result.header.T.create(
                    0, 0, gc.getTimeInMillis());

            tally.trafficmonitoring.aadt = rec.AllMotorVehicles;
            tally.trafficmonitoring.truckpct = rec.getPctTrucks();
            // The casts to long drop any fractional part of the pedal cycle and motorcycle counts.
            tally.trafficmonitoring.totalBicycles = (long) rec.PedalCycles;
            tally.trafficmonitoring.totalMotorcycles = (long) rec.Motorcycles;

            // Position 0 is never set here; the classes start at 1.
            tally.countsVehType.set(1, rec.Motorcycles);
            tally.countsVehType.set(2, rec.CarsTaxis);
            tally.countsVehType.set(3, rec.BusesCoaches);
            tally.countsVehType.set(4, rec.LightGoodsVehicles);
            tally.countsVehType.set(5, rec.V2AxleRigidHGV);
            tally.countsVehType.set(6, rec.V3AxleRigidHGV);
            tally.countsVehType.set(7, rec.V4or5AxleRigidHGV);
            tally.countsVehType.set(8, rec.V3or4AxleArticHGV);
            tally.countsVehType.set(9, rec.V5AxleArticHGV);
            tally.countsVehType.set(10, rec.V6orMoreAxleArticHGV);

            result.addTally(tally);
        }
    }

    /**
     * Each constant's name doubles as a GeoJSON property key, and its get method pulls that
     * property from a record. city has no source column and always yields null.
     */
    enum TrafficRecEnum {
        route() {
            @Override
            public String get(TrafficRec rec) {
                return rec.Road;
            }
        },
        region() {
            @Override
            public String get(TrafficRec rec) {
                return rec.LocalAuthority;
            }
        },
        city() {
            @Override
            public String get(TrafficRec rec) {
                return null;
            }
        },
        description() {
            @Override
            public String get(TrafficRec rec) {
                // For example, junctions "A" and "B" give "Between A and B"; a null junction
                // appears as the text "null".
                return "Between " + rec.StartJunction + " and " + rec.EndJunction;
            }
        },
        csumm_year() {
            @Override
            public String get(TrafficRec rec) {
                return Integer.toString(rec.Year);
            }
        },
        csumm_attr() {
            @Override
            public String get(TrafficRec rec) {
                return "aadt";
            }
        },
        csumm_val() {
            @Override
            public String get(TrafficRec rec) {
                // The int cast drops the fraction, so 1532.7 becomes "1532".
                return Integer.toString((int) rec.AllMotorVehicles);
            }
        };

        abstract public String get(TrafficRec rec);
        ;
    }

    /**
     * Presents a TrafficRec as a read-only JSON object. keySet reports the fixed key set, and
     * getAny computes each value from the record only when it is asked for.
     */
    static class JSONObjectFacade_Kludge extends JSONObjectFacade {

        private final Set<String> keys;
        private final TrafficRec rec;

        public JSONObjectFacade_Kludge(TrafficRec rec, Set<String> keys) {
            super(null);
            this.rec = rec;
            this.keys = keys;
        }

        @Override
        public String getAny(String local) {
            try {
                // A name that is not a TrafficRecEnum constant makes valueOf throw. That, like any
                // failure inside get, becomes null.
                return TrafficRecEnum.valueOf(local).get(rec);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public Set<String> keySet() {
            return keys;
        }
    };

}
