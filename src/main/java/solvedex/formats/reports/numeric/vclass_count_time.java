/*
 * Counts vehicles per vehicle class per time interval, one series per class as laid out by the
 * series data built from the header. doInit loads the options and picks the first way of getting
 * class tallies that fits the data; doCreate runs that step on the data, builds a time axis from
 * it and sums the class counts of each tally into the interval that holds its start time. doInit
 * must run before doCreate, since the chosen way is kept in a field and doCreate returns null
 * without it. Subclasses change the duration, series layout or how a tally is added through the
 * options and protected hooks, and TruckPercentageReportComputer reshapes the result into truck
 * shares.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.RebuildClassesFromVehicles;

/**
 * This report computes # of vehicles, by vehicle class, by time interval.
 * If no vehicles and only tallies, then they are used, otherwise data is recomputed to 15m, hourly, daily (sum) and accumulated.
 */
public class vclass_count_time implements NumericReportFragment {

    /**
     * Set by doInit to the first HowToGetClasses whose canCompute passes; null before that, or
     * when none fits.
     */
    HowToGetClasses howToCompute;

    /**
     * Read and changed by subclasses and by vclass_count_date before doInit;
     * setFromComputationOptions then overwrites its fields from the computation options.
     */
    public final vclass_count_time_Options options = new vclass_count_time_Options();

    /**
     * Property names under which the channel filter and the rebuild duration are written to and
     * read from the computation options.
     */
    public static final String key_channelfilter = "channelfilter";

    public static final String key_rebuildtd = "rebuildtd";

    @Override
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

    @Override
    public NumericDataStatistics[] getAvailableFieldStats() {
        return new NumericDataStatistics[] { NumericDataStatisticEnum.sum };
    }

    @Override
    public NumericDataStatistics[] getAvailableSeriesStats() {
        return new NumericDataStatistics[] { NumericDataStatisticEnum.sum };
    }

    @Override
    public FragmentComputationOptions createComputationOptions() {
        return options.createComputationOptions(getKey());
    }

    // Check if data is good and determine how to generate
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // With null options the current field values stay, so filterMatch stays null and all
        // channels are counted unless set earlier.
        if (computationOptions != null) {
            options.setFromComputationOptions(computationOptions);
        }
        // values() follows declaration order, so data with tallies and a recording class field is
        // always handled as talliesonly even if it also holds vehicles; vehiclesonly needs no
        // tallies at all.
        for (HowToGetClasses how : HowToGetClasses.values()) {
            if (how.canCompute(fileName, data, options)) {
                howToCompute = how;
                return true;
            }
        }
        return false;
    }

    /** Just generally know how to get your data here **/
    enum HowToGetClasses {
        /**
         * Tallies already carry class counts here, so compute leaves the data as it is.
         */
        talliesonly {
            @Override
            public boolean canCompute(RawTrafficDataFilename fileName, RawTrafficData data, vclass_count_time_Options options) {
                return data.numberOfTallies() > 0 && data.header.T.TC.isRecording();
            }

            @Override
            public void compute(RawTrafficDataFilename fileName, RawTrafficData data, vclass_count_time_Options options) {

            }
        },
        vehiclesonly {
            @Override
            public boolean canCompute(RawTrafficDataFilename fileName, RawTrafficData data, vclass_count_time_Options options) {
                if (data.numberOfTallies() == 0 && data.numberOfObservations() > 0
                        && data.header.VV.contains(VehicleFieldsEnum.vclass)) {
                    return true; // if using vehicle data, the expectation is we only accept raw recorded vehicle data - caution: tallies are recomputed with all vehicle data and may not exist ... consult other reports to check existing tallies ...
                }
                return false;
            }

            @Override
            public void compute(RawTrafficDataFilename fileName, RawTrafficData data, vclass_count_time_Options opts)
                    throws Exception {
                // Vehicles are first rebuilt into tallies of the chosen duration, e.g. hr gives
                // hourly tallies; any other duration reaches default and no rebuild operator runs.
                switch (opts.rebuildTD) {
                case m15:
                    channel_motorized_time.createRebuild15mOperator().operate(data);
                    break;
                case hr:
                    channel_motorized_time.createRebuildHourlyOperator().operate(data);
                    break;
                case day:
                    channel_motorized_time.createRebuildDailyOperator().operate(data);
                    break;
                default:
                    break;
                }
                // add all vehicles as tallied ?
                if (RebuildClassesFromVehicles.shouldRebuildClassesFromVehicles(data)) {
                    new RebuildClassesFromVehicles().operate(data);
                }
            }

        },
        /**
         * Reached only when neither earlier case fits; class counts are rebuilt from the vehicles
         * without first rebuilding tally durations.
         */
        addvehiclestotallies {

            @Override
            public boolean canCompute(RawTrafficDataFilename fileName, RawTrafficData data, vclass_count_time_Options options) {
                return RebuildClassesFromVehicles.shouldRebuildClassesFromVehicles(data);
            }

            @Override
            public void compute(RawTrafficDataFilename fileName, RawTrafficData data, vclass_count_time_Options options)
                    throws Exception {
                new RebuildClassesFromVehicles().operate(data);
            }

        };

        public abstract boolean canCompute(RawTrafficDataFilename fileName, RawTrafficData data,
                vclass_count_time_Options options);
        public abstract void compute(RawTrafficDataFilename fileName, RawTrafficData data, vclass_count_time_Options options)
                throws Exception;
    }

    /**
     * Inner class, so each report instance has its own options, bound to that instance.
     */
    public class vclass_count_time_Options extends NumericReportFragment_Options {
        
        /**
         * Passed to the axis builder in doCreate; it is not written to or read from the
         * computation options here.
         */
        public boolean StartOutputAtMidnight = false;

        /** do we or don't we support it at all. **/
        protected boolean canOverrideTD = true;
        
        /** rebuild to what. Designed for data consistency **/
        public TallyDurationEnum rebuildTD = TallyDurationEnum.m15;

        // local
        
        private ChannelFilter.FilterMatch filterMatch = null;

        @Override
        protected void assignToComputationOptions(FragmentComputationOptions result) {
            // The channel filter is always written as "all", and rebuildTD by its enum name, which
            // is what setFromComputationOptions parses back.
            result.setFragmentProperty(key_channelfilter, "all");
            result.setFragmentProperty(key_rebuildtd, rebuildTD.name());
        }

        @Override
        protected void setFromComputationOptions(FragmentComputationOptions computationOptions) {
            FragmentComputationOptions.FragmentComputationProperty channelfilter_value = computationOptions.getFragmentProperty(key_channelfilter);
            // A missing channel filter property passes null to createFilterMatch.
            filterMatch = ChannelFilter.createFilterMatch((channelfilter_value != null) ? channelfilter_value.value : null);
            try {
                // When canOverrideTD is false the rebuildtd property is ignored. A missing
                // property makes td null, and reading td.value then throws; that and any parse
                // failure are caught and rebuildTD keeps its prior value.
                if (canOverrideTD) {
                    FragmentComputationOptions.FragmentComputationProperty td = computationOptions.getFragmentProperty(key_rebuildtd);
                    if (td.value != null) {
                        rebuildTD = TallyDurationEnum.fromString(td.value);
                    }
                }
            } catch (Exception e) {
                //default
            }
        }
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        // Null when doInit was not called or found no way to compute.
        if (howToCompute == null) {
            return null;
        }
        
        // compute
        howToCompute.compute(fileName, data, options);

        // Built only after compute has run, since both the axis and the loop below read data as
        // compute leaves it.
        AxisTimeData XAxis = TimeStampedAxisInformation.createAxisData(data, options.StartOutputAtMidnight);
        NumericReportHelper.AbstractSeriesData seriesData = createSeriesData(data.header);
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);

        for (VehicleTallyRec tally : data.tallies()) {
            // Tallies for whose start time the axis gives no index are skipped.
            Integer xIntervalID = XAxis.getIndexOfTime(tally.getTimeActualStart());
            if (xIntervalID != null) {
                // filterMatch is only set by setFromComputationOptions; without it all channels
                // are included.
                if (options.filterMatch == null || options.filterMatch.matches(data.header, tally.channelID)) {
                    addTallyToResult(xIntervalID, tally, seriesData, result);
                }
            }
        }

        return result;
    }

    /**
     * Hook so subclasses can supply their own truck computer; it is bound to this instance, whose
     * doCreate it calls.
     */
    protected TruckPercentageReportComputer createTruckPercentageComputer(RawTrafficData data) {
        return new TruckPercentageReportComputer(this, data);
    }

    /**
     * Static so other fragments can reuse it. For each class slot of the tally, seriesData maps
     * the tally and class index to a series, and -1 drops that count. Values are added, so tallies
     * from two channels in one interval with counts 3 and 4 for the same series give 7.
     */
    protected static void doAddTallyToResult(int xIntervalID, VehicleTallyRec tally, NumericReportHelper.AbstractSeriesData seriesData,
            NumericReportData result) {
        // add to existing
        for (int vc = 0; vc < tally.countsVehType.length; vc++) {
            int seriesID = seriesData.getSeriesID(tally, vc);
            if (seriesID != -1) {
                result.addValue(seriesID, xIntervalID, tally.countsVehType.getDouble(vc));
            }
        }
    }

    /**
     * Overridable per-tally step used by doCreate; the default adds the counts as
     * doAddTallyToResult does.
     */
    protected void addTallyToResult(int xIntervalID, VehicleTallyRec tally, NumericReportHelper.AbstractSeriesData seriesData,
            NumericReportData result) {
        doAddTallyToResult(xIntervalID, tally, seriesData, result);
    }

    /**
     * Default series layout, one series per class with channels combined; subclasses may override
     * it.
     */
    protected NumericReportHelper.AbstractSeriesData createSeriesData(RawTrafficDataHeader header) {
        return new NumericReportHelper.SeriesData_ClassCombinedChannels(header);
    }

    /** default implementation will generate truck percentages **/
    public static class TruckPercentageReportComputer {

        /**
         * Sorts class IDs into car or truck using the header's class scheme given to init in the
         * constructor.
         */
        private final CarTruckSpecialClassifier carTruck = new CarTruckSpecialClassifier();
        private vclass_count_time parent;

        public TruckPercentageReportComputer(vclass_count_time owner, RawTrafficData data) {
            parent = owner;

            carTruck.init(data.header.T.TC);
        }

        /**
         * True only when init has set up the classifier.
         */
        public boolean canCompute() {
            return carTruck.isSet();
        }

        private TrafficMonitoringTallyFieldNamespace getTalliedProperty() {
            return TrafficMonitoringTallyFieldNamespace.truckpct;
        }
        
        private NumericReportData convertToPercentages(String reportKey, NumericReportData vclass_count_time_Result) {

            // Series 0 is the percentage, 1 motorized, 2 trucks; the setValue calls below rely on
            // these positions.
            final String[] seriesIDs = { getTalliedProperty().name(), TrafficMonitoringTallyFieldNamespace.motorized.getId(), "trucks" };
            final String[] seriesTitles = { getTalliedProperty().getDescription(), TrafficMonitoringTallyFieldNamespace.motorized.getDescription(), "Trucks" };

            NumericReportData result = new NumericReportData(reportKey, vclass_count_time_Result.stationID, vclass_count_time_Result.X,
                    DimensionScale.Nominal, seriesIDs, seriesTitles);

            // simplify the output
            result.getSeries(1).usage.useInChart = false;
            result.getSeries(2).usage.useInChart = false;

            // Sized to the X intervals of the count result, so index i here is interval i there.
            double[] MOTORIZED = new double[vclass_count_time_Result.X.numberOfIntervals()];
            double[] TRUCKS = new double[vclass_count_time_Result.X.numberOfIntervals()];

            // determine.
            for (int seriesID = 0; seriesID < vclass_count_time_Result.numberOfSeries(); seriesID++) {
                //extract class id
                NumericDataSeries truckSeries = vclass_count_time_Result.getSeries(seriesID);
                String key = truckSeries.getKey();
                // Only series keyed "vc_" plus a class number are used; the number after the
                // prefix is parsed, e.g. "vc_5" gives class 5.
                if (!key.startsWith("vc_")) {
                    continue;
                }
                int typeClassID = Integer.parseInt(key.substring("vc_".length()));
                // Cars add only to motorized and trucks add to both, so motorized is cars plus
                // trucks and other classes are in neither. Each value is truncated by intValue.
                switch (carTruck.apply(typeClassID)) {
                case car:
                    for (int xIntervalID = 0; xIntervalID < vclass_count_time_Result.X.numberOfIntervals(); xIntervalID++) {
                        Number n = truckSeries.getValue(xIntervalID);
                        if (n != null) { // missing in that station/time
                            MOTORIZED[xIntervalID] += n.intValue();
                        }
                    }
                    break;
                case truck:
                    for (int xIntervalID = 0; xIntervalID < vclass_count_time_Result.X.numberOfIntervals(); xIntervalID++) {
                        Number n = truckSeries.getValue(xIntervalID);
                        if (n != null) { // missing in that station/time
                            TRUCKS[xIntervalID] += n.intValue();
                            MOTORIZED[xIntervalID] += n.intValue();
                        }
                    }
                    break;
                default:
                    // add to nothing
                }
            }

            // and now fill in

            for (int xIntervalID = 0; xIntervalID < vclass_count_time_Result.X.numberOfIntervals(); xIntervalID++) {
                // The share is set only where motorized is above 0, so empty intervals get no
                // percentage. Example: 90 cars and 10 trucks give motorized 100, trucks 10, share
                // 10.0.
                if (MOTORIZED[xIntervalID] > 0) {
                    result.setValue(0, xIntervalID, (TRUCKS[xIntervalID] * 100.0) / MOTORIZED[xIntervalID]);
                }
                result.setValue(1, xIntervalID, MOTORIZED[xIntervalID]);
                result.setValue(2, xIntervalID, TRUCKS[xIntervalID]);
            }

            return result;
        }

        public NumericReportData createTruckPercentages(String reportKey, RawTrafficDataFilename fileName, RawTrafficData data)
                throws Exception {
            // do percentages
            NumericReportData vclass_count_time_Result = parent.doCreate(fileName, data);
            if (vclass_count_time_Result == null) {
                return null;
            }

            // given that we use Y axis = count, truck % report can blindly reuse all the details.
            NumericReportData result = convertToPercentages(reportKey, vclass_count_time_Result);
            return result;
        }

    }

}
