/*
 * Builds per-period, per-channel tally records from vehicle observations and replaces the data's
 * tallies with them. operate first lets each PropToAdd decide from the header whether it applies
 * and register its tally fields. It then sorts the observations and creates a receiver whose
 * grouper spans either the header's station range or the first and last observation. Each filtered
 * observation goes to the receiver, which finds its period and channel tally and applies the
 * selected props and the class, length and speed bins. Finally every PropToAdd turns sums into
 * averages, the tallies are added and sorted, the last period is optionally trimmed, and the
 * station range is reset. The receiver reads propsToAdd and options through its parent, so both
 * are shared state for one run.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.CrossingUtils;
import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyFieldNamespaceEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.UserDefinedTallyFields;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class RebuildHourlyTalliesFromVehicles implements RawTrafficDataOperator {

    /**
     * List of observations we are adding to the data object
     */
    public final List<PropToAdd> propsToAdd = new ArrayList<PropToAdd>();

    /**
     * These options are read during a run by the receiver (filter, error handler, station-range
     * choice) and by operate (last-tally trimming).
     */
    public final RebuildTallyOptions options = new RebuildTallyOptions();

    /**
     * Select the properties to count from the header and add their fields
     *
     * @param header
     * @throws Exception
     */
    private final void setPropsFromHeader(RawTrafficDataHeader header) throws Exception {
        // The props are cleared first, so a repeated run on another header does not keep props
        // chosen for an earlier one.
        propsToAdd.clear();

        // setHeader both decides whether a prop applies and adds its tally fields to the header,
        // so fields are registered only for the props that are kept.
        for (PropToAdd p : PropToAdd.values()) {
            if (p.setHeader(header)) {
                propsToAdd.add(p);
            }
        }
    }

    /**
     * Use this operator to build 1-hr tally records from vehicle info
     */
    @Override
    public void operate(RawTrafficData data) throws Exception {
        operate(data, TallyDurationEnum.hr, true);
    }

    /**
     * Implementation
     *
     * @param data
     * @param TD
     * @param setPropsFromHead
     * @throws Exception
     */
    public final void operate(RawTrafficData data, TallyDurationEnum TD, boolean setPropsFromHead) throws Exception {

        /**
         * Assumes the data file contains vehicle observations only; ie, tallies
         * have not yet been set
         */
        if (setPropsFromHead) {
            setPropsFromHeader(data.header);
        }

        // Tallies are cleared before the empty check, so data with no observations ends with no
        // tallies at all.
        data.clearTallies();

        if (data.numberOfObservations() == 0) {
            return;
        }

        /**
         * Pass 1: Identify hours
         */
        new SortByTime(2).operate(data);
        // The duration must be set before the receiver is built, because the receiver sizes its
        // grouper from header.T.TD.
        data.header.T.TD = TD;
        RebuildHourlyTalliesFromVehicles_Receiver r = new RebuildHourlyTalliesFromVehicles_Receiver(data.header, data.getFirstAndLastObservation(), this);

        /**
         * Pass 2: Process observations
         */
        data.observations(options.filter, r);

        /**
         * Pass 3: Assign to data
         */
        for (TalliesInPeriod talliesInPeriod : r.talliesByChannelByPeriod) {
            for (VehicleTallyRec tally : talliesInPeriod) {
                // Each tally goes through assignTalliesToData, which finishes averages and then
                // adds the tally to the data.
                assignTalliesToData(tally, data.header.F.FU, data);
            }
        }
        new SortByTime(0).operate(data);

        if (data.numberOfTallies() > 0) {
            // Trimming runs only when there are more tallies than channels, so at least one full
            // period survives. For example, with 3 channels and 9 tallies, the last 3 are removed.
            if (options.trimLastTally && data.numberOfTallies() > data.header.S.getNumberOfChannels()) {
                trimLastTally(data);
            }
            SetSRFromCountData setSR = new SetSRFromCountData();

            // set station stops because the vehicles were used prior to tallies and the station stops have been reset
            setSR.resetFromTallies(data);
        }
    }

    /**
     * The last tally might not cover a full hour. Optionally, let's take it
     * out. This does an operation when the end has be truncated such that the
     * last data point is includes but the last time point is outside of the
     * tally duration
     *
     * @param data_assume_sorted_by_time
     */
    private void trimLastTally(RawTrafficData data_assume_sorted_by_time) {
        // This relies on the time sort putting the final period's tallies, one per channel, at the
        // end of the list.
        ArrayList<VehicleTallyRec> remove = new ArrayList<>();

        for (int i = 0; i < data_assume_sorted_by_time.header.S.getNumberOfChannels(); i++) {
            // Example: with 10 tallies and 2 channels, i = 0 and 1 give indexes 8 and 9, the last
            // two tallies.
            int tid = data_assume_sorted_by_time.numberOfTallies() - data_assume_sorted_by_time.header.S.getNumberOfChannels() + i;
            remove.add(data_assume_sorted_by_time.getTally(tid));
        }

        data_assume_sorted_by_time.removeTallies(remove);
    }

    /**
     * Receives each vehicle during the observation pass and accumulates it into the tally for its
     * period and computed channel. Its grouper is fixed at construction and later read by operate.
     */
    static class RebuildHourlyTalliesFromVehicles_Receiver implements Consumer<VehicleRec> {

        final RebuildHourlyTalliesFromVehicles_PeriodicGrouper talliesByChannelByPeriod;
        final RawTrafficDataHeader header;
        final RebuildHourlyTalliesFromVehicles parent;

        public RebuildHourlyTalliesFromVehicles_Receiver(RawTrafficDataHeader h, ObservationRec[] firstLast, RebuildHourlyTalliesFromVehicles p) throws Exception {
            header = h;
            parent = p;

            // The header's station range is used only when the option is on and the range is
            // completely set. Otherwise the span comes from the first and last observation.
            if (parent.options.useSRFromHeaderOrVehicles && header.S.SR.isCompletelySet()) {
                talliesByChannelByPeriod = new RebuildHourlyTalliesFromVehicles_PeriodicGrouper(header, header.T.TD, header.S.SR.getStartTime(), header.S.SR.getEndTime());
            } else {
                talliesByChannelByPeriod = new RebuildHourlyTalliesFromVehicles_PeriodicGrouper(header, header.T.TD, firstLast[0], firstLast[1]);
            }
        }

        @Override
        public void accept(VehicleRec veh) {

            TalliesInPeriod talliesInPeriod = talliesByChannelByPeriod.get(veh.getTime());
            // The direction flag passed here is true for a speed of zero as well as for positive
            // speeds, so only negative speeds take the other direction.
            int channelID = header.S.computeChannel(veh.channelID, veh.speedKph >= 0);
            // A vehicle whose tally cannot be found, or whose prop update throws, is reported
            // through options.error and the run continues with the next vehicle.
            try {
                VehicleTallyRec vehTally = talliesInPeriod.getTallyRec(channelID);
                addObservation(header, veh, vehTally);
            } catch (Exception ex) {

                parent.options.error(ex, veh);
            }
        }

        /**
         * Add observation
         *
         * @param header
         * @param motorizedVehicle
         * @param vehTally
         * @throws Exception
         */
        private void addObservation(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec vehTally) throws Exception {
            // Only the props chosen in setPropsFromHeader are applied. If one throws, the later
            // props and all the bin counts for this vehicle are skipped.
            for (PropToAdd p : parent.propsToAdd) {
                p.add(header, motorizedVehicle, vehTally);
            }

            /**
             * Count of all veh types (may contain other subsets such as
             * obs.othrClassifications.vclass)
             */
            try {
                // Each bin count has its own try block, so a vehicle that cannot be binned for one
                // classification still counts in the others.
                if (header.T.TC.isRecording()) {
                    int index = header.T.TC.getBin(motorizedVehicle);
                    vehTally.countsVehType.inc(index);
                }
            } catch (Exception ex) {
                parent.options.error(ex, motorizedVehicle);
            }

            /**
             * Count of all vehicle lengths (may contain subsets such as
             * obs.otherClassifications.vclassLength)
             */
            try {
                if (header.T.TL.isRecording()) {
                    // A bin index outside the array throws, and that vehicle is then reported and
                    // left out of the length counts only.
                    vehTally.countsLength[header.T.TL.getBin(motorizedVehicle)]++;
                }
            } catch (Exception ex) {
                parent.options.error(ex, motorizedVehicle);
            }

            /**
             * Count of all vehicle speeds (may contain subsets such as
             * countsCode)
             */
            try {
                if (header.T.TS.isRecording()) {
                    vehTally.countsSpeed[header.T.TS.getBin(motorizedVehicle)]++;
                }
            } catch (Exception ex) {
                parent.options.error(ex, motorizedVehicle);
            }

            /**
             * Count of all vehicle length groups per speed group
             */
            try {
                if (header.T.TP.isRecording()) {
                    // The speed-by-length table takes the speed and length bins even when TS or TL
                    // is not recording on its own.
                    int ts = header.T.TS.getBin(motorizedVehicle);
                    int tl = header.T.TL.getBin(motorizedVehicle);
                    vehTally.countsSpeedByLength.inc(ts, tl);
                }
            } catch (Exception ex) {
                parent.options.error(ex, motorizedVehicle);
            }

            /**
             * classify by speed and class
             */
            try {
                if (header.T.TQ.isRecording()) {
                    // The speed-by-class table likewise takes the speed and class bins whether or
                    // not TS and TC record on their own.
                    int ts = header.T.TS.getBin(motorizedVehicle);
                    int tc = header.T.TC.getBin(motorizedVehicle);
                    vehTally.countsSpeedByVehType.inc(ts, tc);
                }
            } catch (Exception ex) {
                parent.options.error(ex, motorizedVehicle);
            }
        }
    }

    /**
     * Add to tally.
     *
     * @param vehTally
     * @param units
     * @param data
     * @return true if successfully added
     * @throws Exception
     */
    private boolean assignTalliesToData(VehicleTallyRec vehTally, UnitsUsed units, RawTrafficData data) throws Exception {
        // Every PropToAdd value runs here, not only the selected ones. Values that keep the
        // default assignToData do nothing. Speeds, Temperature and RSSI compute averages.
        for (PropToAdd p : PropToAdd.values()) {
            p.assignToData(vehTally, units);
        }

        // The caller ignores this result, so a tally that addTally refuses is silently left out.
        return data.addTally(vehTally);
    }

    /**
     * Defines the observations that we add
     */
    public enum PropToAdd {

        /**
         * Motorized is always selected, because setHeader adds its field unconditionally and
         * returns true.
         */
        Motorized {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
                return true;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec obs, VehicleTallyRec result) throws Exception {

                /**
                 * if the channel is a crossing or sidewalk, we do not want it
                 * in the motorized tally
                 */
                ChannelData cd = header.S.getChannel(obs.channelID);
                // Observations on crossing or sidewalk channels return early, so they never reach
                // the motorized count.
                if (CrossingUtils.isCrossing(cd) || CrossingUtils.isSidewalk(cd)) {
                    return;
                }

                {
                    // The class-based check runs first, and the length-based one only when it
                    // fails, so a vehicle is counted at most once.
                    SpecialClassificationCounter bc1 = header.T.TC.getWKTypeClass(WKTypeClass.motorized);
                    if (bc1 != null && bc1.isCounted(obs.getTCValue())) {
                        TrafficMonitoringTallyFieldNamespace.motorized.inc(result);
                    } else {
                        /**
                         * fall back to the length classification
                         */
                        SpecialClassificationCounter bc2 = header.T.TL.getWKTypeClass(WKTypeClass.motorized);
                        if (bc2 != null && bc2.isCounted(obs.otherClassifications.vclassLength)) {
                            /**
                             * Motorized count
                             */
                            TrafficMonitoringTallyFieldNamespace.motorized.inc(result);
                        }
                    }
                }
            }

            @Override
            public boolean assignToData(VehicleTallyRec vehTally, UnitsUsed units) throws Exception {

                // This delegates to the default, which returns false and changes nothing.
                return super.assignToData(vehTally, units);
            }
        },
        /**
         * We can have Peds/bikes on the carriageway as well as on the sidewalk
         */
        Peds {
            // Peds is selected only when the station has a crossing or a sidewalk channel.
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                if (!CrossingUtils.hasCrossing(header.S)
                        && !CrossingUtils.hasSidewalk(header.S)) {
                    return false;
                }
                header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.peds);
                return true;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec obs, VehicleTallyRec result) throws Exception {

                SpecialClassificationCounter bc = header.T.TC.getWKTypeClass(WKTypeClass.pedestrian);
                // A pedestrian-class observation counts on any channel. Otherwise any observation
                // on a crossing or sidewalk channel counts, whatever its class.
                if (bc != null && bc.isCounted(obs.getTCValue())) {
                    TrafficMonitoringTallyFieldNamespace.peds.inc(result);
                } else {
                    /**
                     * if the channel is a crossing or sidewalk, we count it as
                     * a ped without checking to see if thre
                     * obs.otherClassifications.vclass/vclassLength indicates it
                     */
                    ChannelData cd = header.S.getChannel(obs.channelID);
                    if (CrossingUtils.isCrossing(cd) || CrossingUtils.isSidewalk(cd)) {
                        /**
                         * Add to peds tally
                         */
                        TrafficMonitoringTallyFieldNamespace.peds.inc(result);
                    }
                }

            }
        },
        /**
         * Bikes is selected only when the TC classification defines a bicycle class. add checks
         * for that class again before counting.
         */
        Bikes {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                SpecialClassificationCounter bc = header.T.TC.getWKTypeClass(WKTypeClass.bicycle);
                if (bc != null) {
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.bike);
                    return true;
                }
                return false;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec result) throws Exception {
                SpecialClassificationCounter bc = header.T.TC.getWKTypeClass(WKTypeClass.bicycle);
                if (bc != null) {
                    if (bc.isCounted(motorizedVehicle.getTCValue())) {
                        TrafficMonitoringTallyFieldNamespace.bike.inc(result);
                    }
                }
            }
        },
        MCycles {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                SpecialClassificationCounter bc = header.T.TC.getWKTypeClass(WKTypeClass.motorcycle);
                if (bc != null) {
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.mcycles);
                    return true;
                }
                return false;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec result) throws Exception {
                SpecialClassificationCounter bc = header.T.TC.getWKTypeClass(WKTypeClass.motorcycle);
                if (bc != null) {
                    if (bc.isCounted(motorizedVehicle.getTCValue())) {
                        TrafficMonitoringTallyFieldNamespace.mcycles.inc(result);
                    }
                }
            }
        },
        /**
         * Speeds holds the sum of speeds in speeds, the number of vehicles that contributed in
         * speedm, and the derived average in speeda.
         */
        Speeds {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                if (header.VV.contains(VehicleFieldsEnum.speed)) {
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.speeds);
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.speeda);
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.speedm);
                    return true;
                }
                return false;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec result) throws Exception {
                /**
                 * Speed data
                 */
                if (motorizedVehicle.getSpeedKph() > 0) {
                    // Zero and negative speeds are left out of both the sum and the count, so they
                    // do not pull the average down.
                    TrafficMonitoringTallyFieldNamespace.speeds.add(motorizedVehicle.getSpeedKph(), result);
                    TrafficMonitoringTallyFieldNamespace.speedm.inc(result);
                }
            }

            @Override
            public boolean assignToData(VehicleTallyRec vehTally, UnitsUsed units) throws Exception {

                /**
                 * Calculate speeda = sum(speeds)/count(speedm)
                 */
                Number motorized = TrafficMonitoringTallyFieldNamespace.speedm.get(vehTally, null);
                // Example: speeds of 50 and 70 give a sum of 120 and a count of 2, so speeda is
                // set to 60. With a count of zero, speeda is left unset.
                if (motorized.doubleValue() > 0) {
                    Number sumOfSpeeds = TrafficMonitoringTallyFieldNamespace.speeds.get(vehTally, units);
                    TrafficMonitoringTallyFieldNamespace.speeda.set(sumOfSpeeds.doubleValue() / motorized.doubleValue(), units, vehTally);
                }

                return true;
            }
        },
        Axles {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                if (header.VV.contains(VehicleFieldsEnum.naxles)) {
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.axles);
                    return true;
                }
                return false;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec result) throws Exception {
                /**
                 * Axle data
                 */
                TrafficMonitoringTallyFieldNamespace.axles.add(motorizedVehicle.naxles(), result);
            }
        },
        /**
         * VVCount is selected only when the header's tally section is not already recording. A
         * failure to build the user-defined field deselects it instead of aborting.
         */
        VVCount {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                if (header.T.isRecording()) {
                    return false;
                }
                try {
                    header.T.TF.addField(TallyFieldNamespaceEnum.userdefined.fromField(VVCOUNT_KEY));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec result) throws Exception {
                /**
                 * Vehicle count
                 */
                TallyCountField tcf = TallyFieldNamespaceEnum.userdefined.fromField(VVCOUNT_KEY);
                // The first vehicle finds no value and starts the count at 1, and each later
                // vehicle adds one.
                Number current = tcf.get(result, null);
                if (current == null) {
                    current = 1;
                } else {
                    current = current.intValue() + 1;
                }
                tcf.set(current.intValue(), null, result);
            }
        },
        /**
         * Only one temperature field is registered, with air taking precedence over surface, but
         * add still accumulates both sums whenever a reading is set.
         */
        Temperature {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) {
                if (header.VV.contains(VehicleFieldsEnum.tempair)) {
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.tempair);
                    return true;
                } else if (header.VV.contains(VehicleFieldsEnum.tempsurf)) {
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.tempsurf);
                    return true;
                }

                return false;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec result) throws Exception {
                if (motorizedVehicle.getTemperature().air.isSet()) {
                    addToUDF(WKUserDefinedTallyFields.tempairsum.name(), motorizedVehicle.getTemperature().air.C,
                            result.userdefined);
                }
                if (motorizedVehicle.getTemperature().surface.isSet()) {
                    addToUDF(WKUserDefinedTallyFields.tempsurfsum.name(), motorizedVehicle.getTemperature().surface.C,
                            result.userdefined);
                }
            }

            @Override
            public boolean assignToData(VehicleTallyRec vehTally, UnitsUsed units) throws Exception {

                // Both averages divide by the motorized count, not by the number of readings. For
                // example, an air sum of 60 with 3 motorized vehicles gives 20.
                setAverageUDFFromMotorized(vehTally,
                        WKUserDefinedTallyFields.tempairsum.name(),
                        TrafficMonitoringTallyFieldNamespace.tempair,
                        units);

                setAverageUDFFromMotorized(vehTally,
                        WKUserDefinedTallyFields.tempsurfsum.name(),
                        TrafficMonitoringTallyFieldNamespace.tempsurf,
                        units);

                return true;
            }
        },
        /**
         * RSSI registers a user-defined running sum field and the average field that assignToData
         * fills from it.
         */
        RSSI {
            @Override
            public boolean setHeader(RawTrafficDataHeader header) throws Exception {
                if (header.VV.contains(VehicleFieldsEnum.rssi)) {
                    header.T.TF.addField(WKUserDefinedTallyFields.rssisum.name());
                    header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.rssiavg);
                    return true;
                }

                return false;
            }

            @Override
            public void add(RawTrafficDataHeader header, VehicleRec motorizedVehicle, VehicleTallyRec result) throws Exception {
                // Every vehicle's rssi is added to the sum with no check that it is set.
                addToUDF(WKUserDefinedTallyFields.rssisum.name(), motorizedVehicle.rssi, result.userdefined);
            }

            @Override
            public boolean assignToData(VehicleTallyRec vehTally, UnitsUsed units) throws Exception {

                // The average divides the RSSI sum by the motorized count of the same tally.
                setAverageUDFFromMotorized(vehTally,
                        WKUserDefinedTallyFields.rssisum.name(),
                        TrafficMonitoringTallyFieldNamespace.rssiavg,
                        units);

                return true;
            }
        },;

        public abstract boolean setHeader(RawTrafficDataHeader header) throws Exception;

        public abstract void add(RawTrafficDataHeader header, VehicleRec obs, VehicleTallyRec result) throws Exception;

        /**
         * The default leaves the tally unchanged, for props that store no derived value.
         */
        public boolean assignToData(VehicleTallyRec vehTally, UnitsUsed units) throws Exception {
            return false;
        }
    }

    /**
     * This is the user-defined field name under which VVCount keeps its per-tally vehicle count.
     */
    public static final String VVCOUNT_KEY = "vvcount";

    /**
     * A missing value is treated as 0.0. For example, adding 12.5 to an unset field stores 12.5,
     * and adding 3 more stores 15.5.
     */
    protected static void addToUDF(String name, double addValue, UserDefinedTallyFields result) {
        Number ts = result.get(name);
        if (ts == null) {
            ts = 0.0;
        }

        result.setValue(name, ts.doubleValue() + addValue);
    }

    /**
     *
     * @param vehTally
     * @param property the property to set, e.g. tempairsum -- must be a sum
     * of double;
     * @param tcf the temp property of the temp field, e.g. the
     * TrafficMonitoringTallyFieldNamespace.tempair -- must be double
     * @param units
     * @throws Exception
     */
    protected static void setAverageUDFFromMotorized(VehicleTallyRec vehTally, String property, TallyCountField tcf, UnitsUsed units) throws Exception {
        // Averages are skipped when the motorized count is zero, which avoids a division by zero.
        // A tally with no stored sum is also left untouched.
        Number motorized = TrafficMonitoringTallyFieldNamespace.motorized.get(vehTally, null);
        if (motorized.doubleValue() > 0) {
            Number sumOfTemps = vehTally.userdefined.get(property);
            if (sumOfTemps != null) {
                double newValue = sumOfTemps.doubleValue() / motorized.doubleValue();
                tcf.set(newValue, units, vehTally);
            }
        }
    }

    /**
     * Defines options for importing
     */
    public static class RebuildTallyOptions extends RawTrafficDataOperatorOptions {

        /**
         * How to handle cases where the last tally is truncated and one station
         * has been trimmed on a short tally; this sometimes occurs if a data
         * logger returns data where the last bits have been truncated and there
         * is truncated data on the last day or the rawTallies for the last hour
         * (notice that daily tallies cannot be truncated if an intermediate
         * tally is not truncated)
         */
        public boolean trimLastTally = false;

        /**
         * Set this to build SR range from header or vehicles
         */
        public boolean useSRFromHeaderOrVehicles = false;

        /**
         * Handle errors
         */
        public BiConsumer<Exception, Object> onError;

        /**
         * Filter used when counting
         */
        public Predicate<VehicleRec> filter;

        /**
         * handle error
         *
         * @param ex
         * @param context
         */
        private void error(Exception ex, Object context) {
            // With no onError handler set, errors are dropped and processing goes on.
            if (onError != null) {
                onError.accept(ex, context);
            }
        }

    }

}
