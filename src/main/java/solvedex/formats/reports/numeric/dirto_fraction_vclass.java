/*
 * Turns per-channel vehicle-class counts into the share of each class per direction. doCreate runs
 * the channel_count_vclass delegate and groups the delegate's series by direction. It then adds up
 * each class across the channels of that direction and divides by the direction's total, so a
 * direction's values sum to one. Computation options and doInit are passed to the same delegate
 * instance, so it is initialised before doCreate asks it for data. getFraction reads one class
 * share back from a finished report.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.List;

public class dirto_fraction_vclass implements NumericReportFragment {
    private final channel_count_vclass delegate = new channel_count_vclass();
    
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
        return delegate.createComputationOptions();
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        return delegate.doInit(fileName, data, computationOptions);
    }
    
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportData delegateData = delegate.doCreate(fileName, data);
        
        NumericReportHelper.SeriesComputerByDirection seriesByDir = new NumericReportHelper.SeriesComputerByDirection();
        seriesByDir.init(data.header);
        // The delegate's X axis is reused, so each interval index is a vehicle class, which the
        // loops below call vc.
        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), delegateData.X, WKAxisFieldEnum.count, seriesByDir);

        for (ChannelDirEnum dir : seriesByDir.getSeriesDirections()) {
            List<NumericDataSeries> delegateSeriesInDir = NumericReportHelper.SeriesData_PerChannel.getSeriesInDirection(delegateData, data.header, dir);
            
            int sumInDirection = 0;
            int[] countsInDirection = new int[delegateData.X.numberOfIntervals()];
            for (NumericDataSeries s : delegateSeriesInDir) {
                for (int vc = 0; vc < countsInDirection.length; vc++) {
                    Number value = s.getValue(vc);
                    // Missing cells add nothing to either the class count or the direction total.
                    if (value != null) {
                        countsInDirection[vc] += value.intValue();
                        sumInDirection += value.intValue();
                    }
                }
            }
            // Directions with no counted vehicles get no values, which also avoids dividing by
            // zero. For example, class counts 30 and 10 give a total of 40 and fractions 0.75 and
            // 0.25.
            if (sumInDirection > 0) {
                NumericDataSeries dirSeries = NumericReportHelper.SeriesComputerByDirection.getSeries(result, dir);
                for (int vc = 0; vc < countsInDirection.length; vc++) {
                    double fraction = (double)countsInDirection[vc] / (double)sumInDirection;
                    dirSeries.setValue(vc, fraction);
                }
            }
        }
        
        return result;
    }
    
    public static Number getFraction(NumericReportData data, ChannelDirEnum toDir, int vclass) {
        NumericDataSeries series = NumericReportHelper.SeriesComputerByDirection.getSeries(data, toDir);
        // Returns null when the report has no series for that direction.
        if (series == null) {
            return null;
        }
        return series.getValue(vclass);
    }
}
