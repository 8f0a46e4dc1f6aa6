/*
 * Produces the class counts of vclass_count_time and then turns their time axis into daily values
 * through dirto_trucks_date.transformToDaily. Statistics, option handling and the choice of
 * computation all go to a vclass_count_time delegate. doInit must run before doCreate, because the
 * delegate only chooses how to compute in its doInit.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * Convert a rather coarse time axis to axis with daily values.
 */
public class vclass_count_date implements NumericReportFragment {

    /**
     * Holds the options and the chosen way of computing for this fragment, so it must be the same
     * instance across doInit and doCreate.
     */
    private vclass_count_time delegate = new vclass_count_time();

    @Override
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

    @Override
    public NumericDataStatistics[] getAvailableFieldStats() {
        return delegate.getAvailableFieldStats();
    }

    @Override
    public NumericDataStatistics[] getAvailableSeriesStats() {
        return delegate.getAvailableSeriesStats();
    }

    @Override
    public FragmentComputationOptions createComputationOptions() {
        // Uses the delegate's option values but this fragment's own key, so the properties are
        // filed under getKey.
        return delegate.options.createComputationOptions(getKey());
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        return delegate.doInit(fileName, data, computationOptions);
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportData original = delegate.doCreate(fileName, data);
        // The daily result is labelled with this fragment's key, not the delegate's.
        return dirto_trucks_date.transformToDaily(getKey(), fileName, data, original);
    }

}
