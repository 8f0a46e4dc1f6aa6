/*
 * Reports the average motorized count for each hour of the day, per to-direction. doInit checks
 * that all to-directions are valid and that the tally duration matches. It then runs
 * Compute24Hours over the data and stores it in allDays. doCreate reads allDays, so it must follow
 * a successful doInit on the same data. Each direction's 24 hourly averages are rounded to two
 * decimals and set on an hour-of-day axis.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.operators.Compute24Hours;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class dirto_motorized_hod implements NumericReportFragment {
    /**
     * doInit replaces this with a new instance each time, so the fragment keeps only the result
     * for the data it was last initialised with.
     */
    private Compute24Hours allDays;
    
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
        return new FragmentComputationOptions(this.getKey());
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        
        if (!dirto_motorized_time.hasValidToDirections(data)) {
            return false;
        }
        if (!matchesTD(data)) {
            return false;
        }
        
        // Any exception during the computation makes the fragment decline the data instead of
        // propagating the error.
        try {
            allDays = Compute24Hours.createMotorizedByToDirection();
            allDays.operate(data);
        } catch (Exception ex) {
            return false;
        }
        
        // Data for which the computation produced no result is declined as well.
        return allDays.hasResult();
    }
    
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportHelper.SeriesComputerByDirection series = new NumericReportHelper.SeriesComputerByDirection();
        series.init(data.header);
        AxisNumericData x = AxisFactory.createHODAxis();
        
        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), x, WKAxisFieldEnum.motorized, series);
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (ChannelDirEnum dirTo : series.getSeriesDirections()) {
            int seriesID = series.getSeriesID(dirTo);
            // Indexed by hour from 0 to 23; a null entry marks an hour with no average, and that
            // cell stays unset.
            Double[] avg = allDays.getAverage24(dirTo.getCode());
            for (int h = 0; h < 24; h++) {
                if (avg[h] != null) {
                    // Values are rounded to two decimals by formatting then parsing. DecimalFormat
                    // uses root locale symbols, so the decimal separator is always a period for
                    // parseDouble.
                    result.setValue(seriesID, h, Double.parseDouble(df.format(avg[h])));
                }
            }
        }        
        
        return result;
    }
    
    protected boolean matchesTD(RawTrafficData data) {
        // Accepts hourly or shorter tallies; subclasses override this to accept other durations.
        return data.header.T.TD == TallyDurationEnum.hr || data.header.T.TD.isSubHour();
    }
}
