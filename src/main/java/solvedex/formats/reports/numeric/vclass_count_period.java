/*
 * Counts vehicles per vehicle class for each period of the day. Each tally is placed on a
 * MultiPartDayAxis by its actual start time, and its class counts are added to series that combine
 * channels, the same way vclass_count_time adds them. Tallies for which the axis gives no index
 * are left out. No field or series statistics are offered, and the computation options carry only
 * the key.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * This report computes # of vehicles, by vehicle class, by time of day period.
 */
public class vclass_count_period implements NumericReportFragment {

    @Override
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

    @Override
    public NumericDataStatistics[] getAvailableFieldStats() {
        return null;
    }

    @Override
    public NumericDataStatistics[] getAvailableSeriesStats() {
        return null;
    }

    @Override
    public FragmentComputationOptions createComputationOptions() {
        return new FragmentComputationOptions(this.getKey());
    }

    // n/a here
    protected boolean getStartOutputAtMidnight() {
        return false;
    }

    // Check if data is good and determine how to generate this
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {

        return false;
    }

    // To override me
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.count;
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        // The same axis instance is given to the result and used for the lookups below, so
        // interval IDs agree between them.
        MultiPartDayAxis XAxis = new MultiPartDayAxis();
        NumericReportHelper.AbstractSeriesData seriesData = new NumericReportHelper.SeriesData_ClassCombinedChannels(data.header);
        // The result is keyed to this fragment and the file's station, with getYAxis as its Y
        // field.
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getYAxis(), seriesData);

        for (VehicleTallyRec tally : data.tallies()) {
            // The tally's actual start time decides its period; a null index means the tally is
            // skipped.
            Integer xIntervalID = XAxis.getIndexOfTime(tally.getTimeActualStart());
            if (xIntervalID != null) {
                // Reuses the static helper of vclass_count_time, so classes without a series are
                // dropped and counts for the same series and period are summed.
                vclass_count_time.doAddTallyToResult(xIntervalID, tally, seriesData, result);
            }
        }

        return result;
    }

    /**
     * Ordinal axis with a numeric type ID, titled "Day Period" and with intervals named "Period";
     * its minimum is set to 0 in the constructor.
     */
    public static class MultiPartDayAxis extends XAxisData {

        public MultiPartDayAxis() {
            super();
            super.setMinimum(0);
            super.title = "Day Period";
        }

        @Override
        public AxisInterval get(int xIntervalID) {
            return null;
        }

        // n/a
        @Override
        public int numberOfIntervals() {
            return 0;
        }

        @Override
        public String getTypeID() {
            return "numeric";
        }

        @Override
        public String getIntervalAsString() {
            return "Period";
        }

        @Override
        public CountValueFormat getLabeling() {
            return null;
        }

        public Integer getIndexOfTime(long timeActualStart) {
            return null;
        }

        @Override
        public DimensionScale getScale() {
            return DimensionScale.Ordinal;
        }

        @Override
        public AxisInterval getAtValue(Number value) {
            return null;
        }

    }

}
