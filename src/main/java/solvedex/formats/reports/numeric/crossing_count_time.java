package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * A time-series report of crossing channels.
 * Tallies from crossing channels are interpreted as pedestrian counts.
 * Two series are created for each direction, one clockwise and 
 * one counterclockwise.
 *
 */
public class crossing_count_time extends vclass_count_time {
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // Pedestrian counts come only from tallies, so vehicle records alone are not enough.
        if (data.numberOfTallies()==0)
            return false;
        Intersection ints = new Intersection(data.header.S);
        // The crossing tallies are used as recorded, through every channel.
        options.setFromComputationOptions(computationOptions);
        howToCompute = HowToGetClasses.talliesonly;
        return ints.hasCrossings();
    }

    @Override
    protected NumericReportHelper.AbstractSeriesData createSeriesData(RawTrafficDataHeader header) {
        return new SeriesData_CrossingChannels(header);
    }

    @Override
    protected void addTallyToResult(int xIntervalID,VehicleTallyRec tally, NumericReportHelper.AbstractSeriesData seriesData, NumericReportData result) {
        // The class argument is ignored; the series depends only on the crossing's direction.
        int seriesID = seriesData.getSeriesID(tally,0);
        // Tallies from channels that are not crossings are dropped.
        if (seriesID!=-1)
            result.addValue(seriesID,xIntervalID,tally.trafficmonitoring.totalPedestrians);
    }
    
    public static class SeriesData_CrossingChannels extends NumericReportHelper.AbstractSeriesData{
        // map channel IDs to direction
        private Intersection intersection;

        protected SeriesData_CrossingChannels(RawTrafficDataHeader header) {
            init(16, "Crossing Channels");
            // there are two series for each of the eight directions:
            // one for clockwise tallies and one for counterclockwise tallies
            for(int i=0; i<8; i++){
                // The first ChannelDirEnum value is skipped, so series pair i corresponds to the
                // enum value at position i+1.
                ChannelDirEnum dir = ChannelDirEnum.values()[i+1];
                seriesIDs[i*2]      = dir.name() +  "_cw";
                seriesTitles[i*2]   = dir.getDescription() + " CW";
                seriesIDs[i*2+1]    = dir.name() +  "_ccw";
                seriesTitles[i*2+1] = dir.getDescription() + " CCW";
            }
            intersection = new Intersection(header.S);
        }

        @Override
        public int getSeriesID(VehicleTallyRec tally, int vc) {
            return getSeriesIDFromChannel(tally.channelID);
        }

        @Override
        public int getSeriesID(VehicleRec veh) {
            return getSeriesIDFromChannel(veh.channelID);
        }

        public int getSeriesIDFromChannel(int channelID) {
            Intersection.IntersectionCrossing crossing = intersection.getCrossing(channelID);
            if (crossing==null)
                return -1;
            // two series per channelDirEnum, from n (code 1) at series 0; lane 2 crosses counterclockwise
            return 2 * (crossing.leg.dir.getCode() - 1) + (crossing.channel.to1.lane.getCode() == 2 ? 1 : 0);
        }
    }
    
}
