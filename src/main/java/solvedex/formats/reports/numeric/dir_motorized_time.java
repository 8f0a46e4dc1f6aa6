/*
 * Builds an intersection report of motorized counts over time, with two series per leg: traffic
 * leaving from that leg and traffic going to it. doInit accepts the data only when header S
 * describes an intersection. doCreate first rebuilds 15-minute tallies from vehicle records when
 * the file has observations but no tallies. It then lays out the per-leg series, builds a time
 * axis, and adds each tally's totalMotorized to the from and to series its channel maps to.
 * SeriesByDirection holds the two channel-to-series lookup maps that the tally loop reads.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.Rebuild15mTalliesFromVehicles;

import java.util.HashMap;
import java.util.Map;

public class dir_motorized_time implements NumericReportFragment {    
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
    
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.motorized;
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // The Intersection built in doCreate reads the same header S, so a report is created only
        // for data that passes this check.
        return Intersection.isIntersection(data.header.S);
    }
    
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        // The loop below reads tallies only, so a file holding just vehicle records would give an
        // empty report without this rebuild.
        if (data.numberOfObservations() > 0 && data.numberOfTallies() == 0) {
            Rebuild15mTalliesFromVehicles operator = channel_motorized_time.createRebuild15mOperator();
            operator.operate(data);
        }
        
        SeriesByDirection series = new SeriesByDirection(new Intersection(data.header.S));
                
        // Passed as false so the axis is not forced to begin at midnight.
        final boolean startAtMidnight = false;        
        AxisTimeData XAxis = TimeStampedAxisInformation.createAxisData(data, startAtMidnight);
        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis, this.getYAxis(), series);
        
        for (VehicleTallyRec tally : data.tallies()) {            
            Integer xIntervalID = XAxis.getIndexOfTime(tally.getTimeActualStart());
            // Tallies whose start time is not on the axis are dropped rather than raising an
            // error.
            if (xIntervalID == null) {
                continue;
            }
            
            // Collate tally info by direction, skip if one of the from/to channels is not included in series
            
            Integer seriesIDFrom = series.channelIDsToSeriesFrom.get(tally.channelID);
            // A channel can be in both maps, so one tally may count toward a from series and a to
            // series at once.
            if (seriesIDFrom != null) {
                // All channels of a leg's from side map to the same series index, so their tallies
                // accumulate in the same cell for each interval.
                result.addValue(seriesIDFrom, xIntervalID, tally.trafficmonitoring.totalMotorized);
            }
            
            Integer seriesIDTo = series.channelIDsToSeriesTo.get(tally.channelID);
            if (seriesIDTo != null) {
                result.addValue(seriesIDTo, xIntervalID, tally.trafficmonitoring.totalMotorized);
            }
        }
        
        return result;
    }
    
    /**
     * Series are laid out in leg order, with the from series of a leg at an even index and its to
     * series at the next odd index. For example, with three legs the indices are 0 and 1 for the
     * first leg, 2 and 3 for the second, and 4 and 5 for the third.
     */
    static class SeriesByDirection extends NumericReportHelper.SimpleSeriesData {
        final Map<Integer,Integer> channelIDsToSeriesFrom = new HashMap<Integer,Integer>();
        final Map<Integer,Integer> channelIDsToSeriesTo = new HashMap<Integer,Integer>();
        
        SeriesByDirection(Intersection intersection) {
            // Two series per leg, matching the two slots the loop below fills for each leg.
            super(intersection.numberOfLegs()*2, "Legs");
            int i = 0;
            for (Intersection.IntersectionLeg leg : intersection.legs()) {
                this.seriesIDs[i] = leg.dir.name() + "_from";
                this.seriesTitles[i] = leg.dir.getDescription() + " (From)";
                
                for (ChannelData ch : leg.from) {
                    // HashMap.put overwrites, so a channel listed on the from side of two legs
                    // ends up mapped to the later leg only.
                    channelIDsToSeriesFrom.put(ch.getChannelID(), i);
                }
                
                i++;
                this.seriesIDs[i] = leg.dir.name() + "_to";
                this.seriesTitles[i] = leg.dir.getDescription() + " (To)";
                
                for (ChannelData ch : leg.to) {
                    channelIDsToSeriesTo.put(ch.getChannelID(), i);
                }
                
                i++;
            }
        }
    }    
}
