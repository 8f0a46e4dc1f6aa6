/*
 * Builds a volume statistics report for one station. It gives average daily traffic overall, on
 * workdays and on weekends for each primary direction and for both combined. It also gives
 * absolute and day-averaged AM and PM peaks for the combined direction only. doInit picks one of
 * two strategies: summing motorized totals from tallies, or counting single vehicle records that
 * the motorized class counter accepts. The chosen strategy fills a LoadedVolResults, which routes
 * each count by direction into per-direction VolumeSummaryStats and into one CountedHours tally.
 * convertLoadedResult then turns those totals into a NumericReportData, so doInit must return true
 * before doCreate or computeResult is called.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.CountValueFormatFactory;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.WeekDayHelper;

import java.util.function.IntPredicate;

public class  statsvol_values_dirto implements NumericReportFragment {
    
    @Override public String getKey() { return NumericReportHelper.getKey(this); }
    @Override public NumericDataStatistics[] getAvailableFieldStats() { return null; } // Fragment doesn't support Field Scanning
    @Override public NumericDataStatistics[] getAvailableSeriesStats() { return null; } // Fragment doesn't support Series Scanning
    @Override public FragmentComputationOptions createComputationOptions() { return new FragmentComputationOptions(getKey()); }
    
    /**
     * The y axis holds plain values; the statistic that each value stands for is chosen by its
     * x-axis category.
     */
    public WKAxisFieldEnum getYAxis() { return WKAxisFieldEnum.values; }
    
    /**
     * Stays null until doInit succeeds; computeResult calls through it, so it needs a successful
     * doInit first.
     */
    private statsvol_values_dirto_HowToGetMotorized howToCompute = null;
    /**
     * Set only when the vehicle-record strategy is chosen; on the tally path it stays null and
     * that path's exec never reads it.
     */
    private SpecialClassificationCounter classMotorized = null;
    /**
     * Computing results and converting them both use this one predicate, so days are split into
     * workday and weekend the same way when counting and when dividing by hours.
     */
    private final IntPredicate isWorkday = WeekDayHelper.WorkdayPatternEnum.westernworld.getWorkday();
    
    @Override
    public boolean doInit(final RawTrafficDataFilename fileName, final RawTrafficData data,final FragmentComputationOptions computationOptions) {
        // Tallies are tried first, so a file that supports both strategies is always computed from
        // tallies.
        if (statsvol_values_dirto_HowToGetMotorized.talliesonly.canCompute(fileName, data)) {                
            howToCompute = statsvol_values_dirto_HowToGetMotorized.talliesonly;
        } // statsvol_values_dirto_HowToGetMotorized.talliesonly.canCompute(fileName, data)
        else if (statsvol_values_dirto_HowToGetMotorized.vehiclesonly.canCompute(fileName, data)) {
            // The motorized class counter is looked up once here and later handed to exec, which
            // uses it to filter vehicles.
            classMotorized = data.header.T.TC.getWKTypeClass(WKTypeClass.motorized);
            howToCompute = statsvol_values_dirto_HowToGetMotorized.vehiclesonly; 
        } // statsvol_values_dirto_HowToGetMotorized.vehiclesonly.canCompute(fileName, data)
        else { 
            // howToCompute is left null, and the caller must not go on to doCreate.
            return false;
        }
        return true;
    }
    
    /**
     * Accumulates motorized counts for one computation: per-direction workday and weekend volumes,
     * plus the hours tally that the ADT and peak values are divided by.
     */
    public static class LoadedVolResults {
        
        public final CountedHours hours;
        /**
         * Indexed by PrimaryDirectionsEnum ordinal, with one slot per direction including the
         * combined NSEW slot.
         */
        public final VolumeSummaryStats[] statsvolume_by_dirto;
        
        private final IntPredicate isWorkday;
        
        /**
         * PEAK_Absolute(true) gives the AM peak and false the PM peak, both taken from the shared
         * hours tally.
         */
        public double getAMPeak() { return hours.PEAK_Absolute(true); }
        public double getPMPeak() { return hours.PEAK_Absolute(false); }
        
        /**
         * Private, so only the strategies in this class create instances; the predicate passed in
         * decides which counts are workday counts.
         */
        private LoadedVolResults(final IntPredicate isWorkday) {
            this.isWorkday = isWorkday;
            this.hours = new CountedHours();
            // The array has one slot per enum constant, and the loop fills every slot, so the
            // getters below never return null.
            this.statsvolume_by_dirto = new VolumeSummaryStats[PrimaryDirectionsEnum.values().length];
            for (PrimaryDirectionsEnum dir : PrimaryDirectionsEnum.values()) {
                statsvolume_by_dirto[dir.ordinal()] = new VolumeSummaryStats(dir);
            } // foreach directional
        } // <<ctor>>
        
        public VolumeSummaryStats getN_E() {
            return statsvolume_by_dirto[PrimaryDirectionsEnum.N_E.ordinal()];
        } // getN_E
        
        public VolumeSummaryStats getS_W() {
            return statsvolume_by_dirto[PrimaryDirectionsEnum.S_W.ordinal()];
        } // getS_W
        
        public VolumeSummaryStats getBoth() {
            return statsvolume_by_dirto[PrimaryDirectionsEnum.NSEW.ordinal()];
        } // getBoth
        
        /**
         * A single vehicle adds a count of 1.
         */
        private void incMotorized(final RawTrafficDataStation.BiDirValue dir, final long time) {
            addMotorized(dir, time, 1L);
        } // incMotorized()
        
        private void addMotorized(final RawTrafficDataStation.BiDirValue dir, final long time, final long count) {
            // Maps the station's channel direction onto a primary direction, which may already be
            // the combined NSEW.
            final PrimaryDirectionsEnum _dir = PrimaryDirectionsEnum.get(dir);
            final dow_motorized_hod.KeyTimeValues times = new dow_motorized_hod.KeyTimeValues(time, isWorkday);
            // A count on a one-way direction goes to the hours tally, its own direction and NSEW.
            // For example, 5 vehicles on S_W call include(times, false, 5) and add 5 to both S_W
            // and NSEW. A count that maps straight to NSEW is added only to the NSEW stats and not
            // to the hours tally.
            if (_dir != PrimaryDirectionsEnum.NSEW) {
                hours.include(times, _dir == PrimaryDirectionsEnum.N_E, count);
                statsvolume_by_dirto[_dir.ordinal()].addMotorized(times.isWorkday(), count);
            } // not both
            statsvolume_by_dirto[PrimaryDirectionsEnum.NSEW.ordinal()].addMotorized(times.isWorkday(), count);
        } // addMotorized()
        
    } // LoadedVolResults
    
    @Override
    public NumericReportData doCreate(final RawTrafficDataFilename fileName,final RawTrafficData data) throws Exception {
        // The two steps are split so that compute() can return the raw totals without building a
        // report.
        final LoadedVolResults loadedResult = computeResult(data);
        return convertLoadedResult(fileName, loadedResult);
    } // doCreate()
    
    
    /**
     * Utility method: initializes a new fragment and computes the volume results, or returns null if it cannot.
     */
    public static LoadedVolResults compute(final RawTrafficDataFilename fileName, final RawTrafficData data) throws Exception {
        // A fresh instance is used, so the strategy chosen for this data never changes the state
        // of any other fragment.
        final statsvol_values_dirto c = new statsvol_values_dirto();
        if (c.doInit(fileName, data, c.createComputationOptions())) {
            final LoadedVolResults result = c.computeResult(data);
            return result;
        } // doInit()
        return null;
    } // compute()
    
    /**
     * Writes ADT, workday and weekend values for every direction series, and peak values only for
     * the combined series. Category cells with no value written stay unset.
     */
    public NumericReportData convertLoadedResult(final RawTrafficDataFilename fileName,final LoadedVolResults loadedResult) {
        
        final StatsSeriesTitles seriesTitles = new StatsSeriesTitles(true);
        
        // The x axis runs from 0 to the number of StatCategory constants in steps of 1, so each
        // category ordinal is one nominal interval.
        final AxisNumericData XAxis = new AxisNumericData("Volume Statistics", 0.0, StatCategory.values().length, 1.0, DimensionScale.Nominal);
        XAxis.setLabeling( new VolumeCategoryLabels());
        
        final NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getYAxis(), seriesTitles);
        for (PrimaryDirectionsEnum dir : PrimaryDirectionsEnum.values()) {
            // Series index and category index are both enum ordinals, so the series order in
            // StatsSeriesTitles must match the PrimaryDirectionsEnum order.
            result.setValue(dir.ordinal(), StatCategory.ADT.ordinal(), loadedResult.statsvolume_by_dirto[dir.ordinal()].ADT(loadedResult.hours));
            result.setValue(dir.ordinal(), StatCategory.Workday.ordinal(), loadedResult.statsvolume_by_dirto[dir.ordinal()].WORKDAY(loadedResult.hours, isWorkday));
            result.setValue(dir.ordinal(), StatCategory.Weekend.ordinal(), loadedResult.statsvolume_by_dirto[dir.ordinal()].WEEKEND(loadedResult.hours, isWorkday));
        } // each direction
        result.setValue(PrimaryDirectionsEnum.NSEW.ordinal(), StatCategory.AMPeak.ordinal(), loadedResult.getAMPeak());
        result.setValue(PrimaryDirectionsEnum.NSEW.ordinal(), StatCategory.PMPeak.ordinal(), loadedResult.getPMPeak());
        // Math.rint rounds half to even before the cast, so an average peak of 412.5 becomes 412
        // and 413.5 becomes 414.
        result.setValue(PrimaryDirectionsEnum.NSEW.ordinal(), StatCategory.AMAvgPeak.ordinal(), (int) Math.rint(loadedResult.hours.PEAK_AvgDay(true)));
        result.setValue(PrimaryDirectionsEnum.NSEW.ordinal(), StatCategory.PMAvgPeak.ordinal(), (int) Math.rint(loadedResult.hours.PEAK_AvgDay(false)));
        result.setOrientation(false);
        return result;
        
    } // convertLoadedResult()
    
    public LoadedVolResults computeResult(final RawTrafficData data) {
        // classMotorized is null on the tally path, which is fine because only the vehicle path
        // reads it.
        return howToCompute.exec(data, classMotorized, isWorkday);
    } // computeResult()
    
    /**
     * Keeps two running totals for one direction. The rates are derived from them only when a
     * CountedHours is passed in.
     */
    public static class VolumeSummaryStats {
        
        public final PrimaryDirectionsEnum dir;
        VolumeSummaryStats(final PrimaryDirectionsEnum d) { dir = d; }
        
        public void incMotorized(final boolean isWorkday) { addMotorized(isWorkday, 1L); }
        public void addMotorized(final boolean isWorkday, final long count) {
            if (isWorkday) workdayVolume += count;
            else weekendVolume += count;
        } // addMotorized()
        
        /**
         * Scales the total volume to a 24-hour day. For example, 4800 vehicles counted over 48
         * hours give 24 × 4800 / 48 = 2400.
         */
        public double ADT(final CountedHours hours) {
            final int totalHours = hours.getTotalHours();
            // Returns 0 when no hours were counted, so a direction without data does not divide by
            // zero.
            if (totalHours == 0) return 0.0;
            return (24.0 * (workdayVolume + weekendVolume))/ totalHours;
        } // ADT()
        
        private long workdayVolume = 0L;
        public double WORKDAY(final CountedHours hours, final IntPredicate isWorkday) {
            // The long product is divided by double hours. For example, 3000 workday vehicles over
            // 72 workday hours give 24 × 3000 / 72 = 1000, and no workday hours give 0.
            final double h = hours.workdayHours(isWorkday); return h > 0.0 ? (24L * workdayVolume)/h : 0.0;
        } // WORKDAY()
        
        private long weekendVolume = 0L;
        public double WEEKEND(final CountedHours hours, final IntPredicate isWorkday) {
            // Works like WORKDAY but with weekend volume and weekend hours.
            final double h = hours.weekendHours(isWorkday); return h > 0.0 ? (24L * weekendVolume)/h : 0.0;
        } // WEEKEND()

    } // VolumeSummaryStats
    
    /**
     * Ordinals double as x-axis indices and label lookups, so reordering constants moves values
     * between columns.
     */
    public static enum StatCategory {
        ADT,
        Workday,             
        Weekend,
        AMPeak,
        PMPeak,
        AMAvgPeak,
        PMAvgPeak
    } // StatCategory
    
    
    /**
     * Formats an x-axis index as the name of its statistics category.
     */
    static class VolumeCategoryLabels implements CountValueFormat { 

        @Override
        public CountValueFormatFactory.CountValueFormatEnum getID() {
            // Reported as a plugin format, so no format data needs to be saved or loaded.
            return CountValueFormatFactory.CountValueFormatEnum.plugin;
        } // getID()

        @Override
        public void setFormatData(final String value) { }

        @Override
        public String getFormatData() { return null; }

        @Override
        public void format(final int index, final Number value,final StringBuilder result) {
            // The value is the x index. For example, 3 becomes "AMPeak", and an index outside the
            // enum range throws ArrayIndexOutOfBoundsException.
            result.append(StatCategory.values()[value.intValue()].name());
        } // format()

        @Override
        public boolean isNumeric() {
            // The labels are category names and not numbers.
            return false;
        } // isNumeric
        
    } // VolumeCategoryLabels

    /**
     * Series titles in slot order N_E, S_W and optionally NSEW; convertLoadedResult writes to
     * series dir.ordinal(), so the slots line up only if the enum declares them in that order.
     */
    public static class StatsSeriesTitles extends NumericReportHelper.AbstractSeriesData {
        
        public StatsSeriesTitles(final boolean addCombined) {
            // Two series for the separate directions, or three when the combined series is added.
            super.init(addCombined ? 3 : 2, "Statistics");
            seriesIDs[0] = PrimaryDirectionsEnum.N_E.name();
            seriesTitles[0] = PrimaryDirectionsEnum.N_E.label;
            seriesIDs[1] = PrimaryDirectionsEnum.S_W.name();
            seriesTitles[1] = PrimaryDirectionsEnum.S_W.label;
            if (addCombined) {
                seriesIDs[2] = PrimaryDirectionsEnum.NSEW.name();
                seriesTitles[2] = PrimaryDirectionsEnum.NSEW.label;
            } // addCombined
        } // <<ctor>>
        
        /**
         * Always series 0. This report sets its values directly by direction ordinal, so
         * per-record series lookup plays no part in its output.
         */
        @Override public int getSeriesID(final VehicleTallyRec tally, final int vc) { return 0; }
        
        @Override public int getSeriesID(final VehicleRec veh) { return 0; }
        
    } // StatsSeriesTitles 
    
    /**
     * The two ways of getting motorized counts; canCompute checks that the data fits a strategy,
     * and exec builds the results from it.
     */
    enum statsvol_values_dirto_HowToGetMotorized {
        
        talliesonly {
        
            @Override public boolean canCompute(final RawTrafficDataFilename fileName, final RawTrafficData data) {
                // Needs data that tally reports can use, tallies of at most 60 minutes, and a
                // tally field holding motorized totals.
                return CountTallyReport.canCreateFromTallies_Default(data)
                       &&
                       ( data.header.T.TD.minutes <= 60 )
                       &&                
                       ( data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized) );
            } // canCompute()

            @Override public LoadedVolResults exec(final RawTrafficData data, final SpecialClassificationCounter classMotorized, final IntPredicate isWorkday) {
                final LoadedVolResults loadedResult = new LoadedVolResults(isWorkday);
                for (VehicleTallyRec tly : data.tallies()) {
                    final RawTrafficDataStation.BiDirValue dir = data.header.S.getBiDirValue(tly.channelID);
                    // Each tally adds its whole motorized total at its actual start time, so the
                    // tally's hour and day type decide where that total is counted.
                    loadedResult.addMotorized(dir, tly.getTimeActualStart(), tly.trafficmonitoring.totalMotorized);
                } /// end of foreach tally
                return loadedResult;
            } // exec()

        }, // talliesonly
        
        vehiclesonly {

            @Override public boolean canCompute(final RawTrafficDataFilename fileName, final RawTrafficData data) {
                // Needs vehicle records to be recorded and a motorized class definition; doInit
                // looks the same counter up again when it picks this path.
                final SpecialClassificationCounter d = data.header.T.TC.getWKTypeClass(WKTypeClass.motorized);
                return data.header.VV.isRecording() && d != null ;
            } // canCompute()

            @Override public LoadedVolResults exec(final RawTrafficData data, final SpecialClassificationCounter classMotorized, final IntPredicate isWorkday) {
                final LoadedVolResults loadedResult = new LoadedVolResults(isWorkday);
                for (VehicleRec vr : data.observations()) {
                    // Only vehicles whose class the motorized counter accepts are counted, one
                    // each.
                    final boolean isMotorized = classMotorized.isCounted(vr.getTCValue());
                    if (isMotorized) {
                        final RawTrafficDataStation.BiDirValue dir = data.header.S.getBiDirValue(vr.channelID);
                        loadedResult.incMotorized(dir, vr.getTime());
                    } // isMotorized
                } /// end of vehicles
                return loadedResult;
            } // exec()
            
        }; // vehiclesonly

        public abstract boolean canCompute(RawTrafficDataFilename fileName, RawTrafficData data);
        public abstract LoadedVolResults exec(RawTrafficData data, SpecialClassificationCounter classMotorized, IntPredicate isWorkday);

    } // statsvol_values_dirto_HowToGetMotorized
    

} // statsvol_values_dirto
