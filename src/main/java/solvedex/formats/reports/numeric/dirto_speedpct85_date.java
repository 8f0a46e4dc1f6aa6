/*
 * Computes a speed statistic per day and to-direction from individual vehicle records, the 85th
 * percentile unless getValue is overridden. doInit rejects tally durations declared after day,
 * stores the computation options, and requires vehicle speeds. doCreate creates one
 * FullSpeedResults per axis time and routes each vehicle to the result for its trimmed time. It
 * then closes every result and writes each direction's statistic, converted to the header's native
 * speed unit. Subclasses change the bucket size by overriding createAxis and trimTime together.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;

/**
 * Speed statistic per time interval, mapping from channel ID to direction.
 */

public class dirto_speedpct85_date implements NumericReportFragment {    
    /**
     * Set in doInit and handed to each FullSpeedResults in doCreate, so doInit must run first.
     */
    private FragmentComputationOptions opts;
    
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
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        if (data.header.T.TD.ordinal() > TallyDurationEnum.day.ordinal()) {
            return false;
        }
        this.opts = computationOptions;
        return SpeedBinningHelper.hasVVSpeed(data);
    }
    
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.speed;
    }

    protected AxisTimeData createAxis(RawTrafficData data) {
        return TimeStampedAxisInformation.createDailyAxis(data);
    }
    
    protected long trimTime(TimedObject t) {
        // Truncates to the start of the day in milliseconds so the value can match a daily axis
        // key.
        return RawFmtUtils.trimDay(t.getTime()).getTimeInMillis();
    }
    
    protected double getValue(FullSpeedDistribution res) {
        // 0.85 selects the 85th percentile of the speed distribution.
        return res.getPercentile(0.85);
    }
    
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportHelper.SeriesComputerByDirection series = new NumericReportHelper.SeriesComputerByDirection();
        series.init(data.header);
        
        AxisTimeData XAxis = createAxis(data);
        
        statsspeed_values_dirto delegate = new statsspeed_values_dirto();
        
        Map<Long, statsspeed_values_dirto.FullSpeedResults> speedResults = new HashMap<Long,statsspeed_values_dirto.FullSpeedResults>();
        
        // One accumulator per axis point, keyed by that point's time in milliseconds.
        for (Long t : XAxis) {
            statsspeed_values_dirto.FullSpeedResults r = delegate.createFullSpeedResults(fileName, opts);
            r.onHeader(data.header);
            speedResults.put(t, r);
        }

        for (VehicleRec veh : data.observations()) {
            long t = trimTime(veh);
            statsspeed_values_dirto.FullSpeedResults fsr = speedResults.get(t);
            // Vehicles whose trimmed time is not an axis key are dropped, so trimTime and
            // createAxis must agree on bucket boundaries.
            if (fsr != null) {
                fsr.addObservation(veh);
            }            
        }
        
        for (Map.Entry<Long, statsspeed_values_dirto.FullSpeedResults> o : speedResults.entrySet()) {
            // Every result is closed before its distribution is read in the next loop.
            o.getValue().close();
        }
                
        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis, this.getYAxis(), series);
        
        for (Map.Entry<Long, statsspeed_values_dirto.FullSpeedResults> o : speedResults.entrySet()) {
            for (ChannelDirEnum dir : series.getSeriesDirections()) {
                try {
                    Number v = getValue(o.getValue().distribution.getDir(dir));
                    if (v != null) {
                        int seriesID = series.getSeriesID(dir);
                        // The statistic is converted with the header's F.FU speed unit before it
                        // is added.
                        result.addValue(seriesID, XAxis.getIndexOfTime(o.getKey()), data.header.F.FU.getSpeed().toNative(v.doubleValue()));
                    }
                } catch (Exception e) {
                    // skip directions without a usable value
                }
            }
        }
        
        return result;
    }
}
