/*
 * Reports truck percentage over time by handing the work to one of two delegate fragments. The
 * first reads a single tallied truck-percentage field, and the second derives percentages from
 * vehicle class counts over time. doInit records which delegate accepted the data, trying the
 * tally field first, and doCreate sends the call to that delegate. The key comes from this class,
 * while field stats, series stats and computation options always come from the tally-field
 * delegate.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class truckpct_time implements NumericReportFragment {
    
    enum MethodOfComputation {
        singletfreport,
        vclasscounttime,
    } // MethodOfComputation
    
    /**
     * Both delegates are built with this fragment's key, so either one labels its output with this
     * key.
     */
    private final UseVClassCountTimeReport vclassCountTimeReport;
    private final UseSingleTFReport singleTFReport;
    /**
     * Set by a successful doInit; doCreate switches on it, so doCreate needs doInit to have
     * returned true first.
     */
    private MethodOfComputation method = null;

    public truckpct_time() { 
        vclassCountTimeReport = new UseVClassCountTimeReport(getKey());
        singleTFReport = new UseSingleTFReport(getKey());
    } // <<ctor>>

    @Override public String getKey() { return NumericReportHelper.getKey(this); }
    /**
     * These come from the tally-field delegate even when the class-count path is chosen.
     */
    @Override public NumericDataStatistics[] getAvailableFieldStats() { return singleTFReport.getAvailableFieldStats(); }
    @Override public NumericDataStatistics[] getAvailableSeriesStats() { return singleTFReport.getAvailableSeriesStats(); }
    @Override public FragmentComputationOptions createComputationOptions() { return singleTFReport.createComputationOptions(); }
    
    @Override
    public boolean doInit(final RawTrafficDataFilename fileName, final RawTrafficData data, final FragmentComputationOptions computationOptions) {
        // The single tally field is preferred; class counts are tried only when it cannot be used.
        if (singleTFReport.doInit(fileName, data, computationOptions)) {
            method = MethodOfComputation.singletfreport;
            return true;
        } // singleTFReporter
        if (vclassCountTimeReport.doInit(fileName, data, computationOptions)) {
            method = MethodOfComputation.vclasscounttime;
            return true;
        } // vclassCountTimeReport
        return false;
    } // doInit()

    @Override
    public NumericReportData doCreate(final RawTrafficDataFilename fileName, final RawTrafficData data) throws Exception {
        switch (method) {
            case singletfreport: return singleTFReport.doCreate(fileName, data);
            case vclasscounttime: 
                // Checks the computer again and returns null if it cannot compute, instead of
                // building a report.
                if (!vclassCountTimeReport.canCompute()) return null;
                return vclassCountTimeReport.doCreate(fileName, data);
            default: return null;
        } // switch(method)
    } // doCreate()

    /**
     * Reuses the generic single-tally-field report, fixed to the truck percentage field and
     * reporting under the parent's key.
     */
    static class UseSingleTFReport extends SingleTFReport {
        
        private final String k;
        
        UseSingleTFReport(final String key) {
            this.k = key;
        }
        
        @Override public String getKey() { return k; }
        @Override public TallyCountField getTalliedProperty() { return TrafficMonitoringTallyFieldNamespace.truckpct; }
        
    } // UseSingleTFReport

    /**
     * Wraps the truck-percentage computer of vclass_count_time so it can stand in as a fragment
     * under the parent's key.
     */
    static class UseVClassCountTimeReport implements NumericReportFragment {

        private final String k;
        private vclass_count_time.TruckPercentageReportComputer computer;
        
        UseVClassCountTimeReport(final String key) {
            this.k = key;
        }

        @Override
        public boolean doInit(final RawTrafficDataFilename fileName, final RawTrafficData data, final FragmentComputationOptions computationOptions) {
            final vclass_count_time report = new vclass_count_time();
            // The computer is kept even when it cannot compute, so canCompute can later report
            // false without a null check failing.
            this.computer = report.createTruckPercentageComputer(data);
            if (computer.canCompute()) {
                // Both conditions must hold: the computer can work with the data, and the
                // underlying class-count report accepts the file.
                return report.doInit(fileName, data, computationOptions);
            }
            return false;
        } // doInit()

        @Override
        public NumericReportData doCreate(final RawTrafficDataFilename fileName, final RawTrafficData data) throws Exception {
            // Passes the literal name "truckpct_time" instead of k.
            return computer.createTruckPercentages("truckpct_time", fileName, data);
        } // doCreate()
   
        public boolean canCompute() {
            // Returns false until doInit has created a computer.
            if (computer != null) return computer.canCompute();
            return false;
        } // canCompute()
        
        @Override public String getKey() { return k; }
        @Override public NumericDataStatistics[] getAvailableFieldStats() { return null; } // no field scanning
        @Override public NumericDataStatistics[] getAvailableSeriesStats() { return null; } // no series scanning
        /**
         * Supplies no options of its own; the parent hands over options from the other delegate.
         */
        @Override public FragmentComputationOptions createComputationOptions() { return null; }

    } // UseVClassCountTimeReport

} // truckpct_time
