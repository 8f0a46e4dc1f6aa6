/*
 * Produces a truck count per direction with one value per day. It reuses the time-based truck
 * fragment: doInit checks the tally duration and then hands off to the inner fragment. doCreate
 * asks that fragment for its per-interval series and then regroups the values onto a daily time
 * axis. The inner fragment keeps the truck classifier it finds during doInit, so doInit must
 * succeed on this object before doCreate is called.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.HashMap;

public class dirto_trucks_date implements NumericReportFragment 
    {
    /**
     * Holds state between calls. Its doInit stores the truck classifier that its later doCreate
     * reads, so one instance must serve both steps.
     */
    private dirto_trucks_time delegate = new dirto_trucks_time();
    
    @Override
    public String getKey() 
        {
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
    public FragmentComputationOptions createComputationOptions() 
        {
        return new FragmentComputationOptions(getKey());
        }
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) 
        {
        // Rejects data whose tally duration comes after day in the enum order. Only day-sized or
        // finer tallies can be spread onto a daily axis.
        if (data.header.T.TD.ordinal() > TallyDurationEnum.day.ordinal()) return false; 
        return delegate.doInit(fileName, data, computationOptions);
        }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename original_fileName, RawTrafficData original_data) throws Exception 
        {
        NumericReportData delegate_result = delegate.doCreate(original_fileName, original_data); 
        // The inner fragment's result has an interval axis. Here it is regrouped by calendar day
        // under this fragment's key.
        return transformToDaily(getKey(), original_fileName, original_data, delegate_result);
        }
    
    /**
     * Maps each interval of the inner result to the daily-axis slot for the same year, month and
     * day. Values that share a day are passed to addValue on that slot.
     */
    protected static NumericReportData transformToDaily(final String reportID, final RawTrafficDataFilename original_fileName, final RawTrafficData original_data, final NumericReportData delegate_result)
        {
        AxisTimeData delegateX = (AxisTimeData)delegate_result.X; 
        // If the inner axis is already daily, no regrouping is needed. The result is only re-keyed
        // so that it reports under this fragment's ID.
        if (delegateX.getTD() == TallyDurationEnum.day) 
            {
            delegate_result.rekey(reportID); 
            return delegate_result;
            }

        // Maps a year-month-day key to its daily-axis index. The parts are joined with "-", which
        // keeps keys unique without zero padding: {y,3,14} becomes "y-3-14".
        HashMap<String,Integer> indexOfDays = new HashMap<>();         
        AxisTimeData X = TimeStampedAxisInformation.createDailyAxis(original_data);
        for (int xIntervalID=0; xIntervalID<X.numberOfIntervals();++xIntervalID)
            {
            final int[] ymd = X.getTime(xIntervalID).getYMD(); 
            final String INDEX = ymd[0] + "-" + ymd[1] + "-" + ymd[2];
            indexOfDays.put(INDEX,xIntervalID); 
            }

        // The output reuses the inner result's series IDs and titles, so seriesID means the same
        // direction in both results.
        NumericReportHelper.SimpleSeriesData seriesData = new NumericReportHelper.SimpleSeriesData("Directions", delegate_result.getSeriesIDs(), delegate_result.getSeriesTitles()); 
        NumericReportData result = new NumericReportData(reportID, original_fileName.getStationID(), X, WKAxisFieldEnum.trucks, seriesData);

        
        for (int xIntervalID=0; xIntervalID<delegateX.numberOfIntervals();++xIntervalID)
            {
            final int[] ymd = delegateX.getTime(xIntervalID).getYMD();
            final String INDEX = ymd[0] + "-" + ymd[1] + "-" + ymd[2];
            // The key is built the same way as in the first loop, so an hourly interval at any
            // hour of a day finds that day's slot.
            Integer newX = indexOfDays.get(INDEX); 
            // Intervals that fall on a day missing from the daily axis built from the original
            // data are dropped.
            if (newX == null) continue; 
            for (int seriesID=0; seriesID < delegate_result.numberOfSeries(); ++seriesID) 
                {
                Number yValue = delegate_result.getValue(seriesID,xIntervalID); 
                // A null value means nothing was recorded for that series and interval. It is
                // skipped, not added as zero.
                if (yValue != null) result.addValue(seriesID,newX,yValue.doubleValue()); 
                }
            }

        return result; 
        }

    }
