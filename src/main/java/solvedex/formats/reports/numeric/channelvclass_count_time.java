/*
 * Extends the class count time series so that each channel gets its own block of series, with one
 * series per vehicle class bin. By default, counts are rebuilt into 15-minute intervals and output
 * starts at midnight. Series are laid out channel by channel, so a series index is the channel
 * position times the number of class bins, plus the class. For example, with 14 bins, class 5 on
 * the channel at position 2 is series 2*14+5 = 33.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Map;

public class channelvclass_count_time extends vclass_count_time {
    
    public channelvclass_count_time(){
        this(TallyDurationEnum.m15);
    }
    
    public channelvclass_count_time(TallyDurationEnum rebuildTD) {
        options.StartOutputAtMidnight = true;
        options.rebuildTD = rebuildTD;
    }

    @Override
    protected NumericReportHelper.AbstractSeriesData createSeriesData(RawTrafficDataHeader header) {
        return new SeriesData_PerChannelAndClass(header);
    }
    
    static class SeriesData_PerChannelAndClass extends NumericReportHelper.AbstractSeriesData{
        
        // map of Channel ID to position index in series data
        private Map<Integer,Integer> channelPositionIndex;
        
        private final int numberOfClassBins;

        public SeriesData_PerChannelAndClass(RawTrafficDataHeader header){
            // Bins run from 0 to the maximum bin inclusive, hence the +1; with 3 channels and a
            // maximum bin of 13, that is 42 series.
            init(header.getNumberOfChannels() * (header.T.TC.getMaximumBin()+1),"Channels and Classes");
            numberOfClassBins = header.T.TC.getMaximumBin()+1;
            channelPositionIndex = header.getChannelIndex();
            String[] _seriesTitles = StationLabelElementField.TC.getLabels(header.S.SL);
            int seriesID = 0;
            int ch = 0;
            ChannelLabeler channelLabel = new ChannelLabeler();
            for(ChannelData cd:header.S.getAllChannels()){
                for(int vc=0; vc<( header.T.TC.getMaximumBin()+1 ); vc++){
                    StringBuilder vcLabel = new StringBuilder();
                    vcLabel.append(channelLabel.toString(cd.getChannelID()));
                    vcLabel.append(", ");
                    String l = null;
                    // When the label array is shorter than the number of bins, this throws. The
                    // missing label then becomes empty, so the generic "Class N" text is used
                    // instead.
                    try{
                        l = _seriesTitles[vc].trim();
                    }
                    catch(Exception ignoreThis){
                        l = "";
                    }
                    if (l.length()>0){
                        vcLabel.append(l);
                    }
                    else{
                        vcLabel.append("Class ");
                        vcLabel.append(vc);
                    }
                    // IDs number the channels by their order in getAllChannels, not by channel ID.
                    seriesIDs[seriesID] = "ch_"+ch+"_vc_"+vc;
                    seriesTitles[seriesID] = vcLabel.toString();
                    seriesID++;
                }
                ch++;
            }
        }

        @Override
        public int getSeriesID(VehicleTallyRec tally, int vc) {
            // A channel missing from the position index makes get return null, and unboxing that
            // null throws.
            int colSet = channelPositionIndex.get(tally.channelID);
            return colSet*numberOfClassBins + vc;
        }

        @Override
        public int getSeriesID(VehicleRec veh) {
            int colSet = channelPositionIndex.get(veh.channelID);
            // The vehicle's own class value is used as the offset, so it must lie between 0 and
            // the maximum bin to land in this channel's block.
            return colSet * numberOfClassBins + veh.getTCValue();
        }
    }    
    
}
