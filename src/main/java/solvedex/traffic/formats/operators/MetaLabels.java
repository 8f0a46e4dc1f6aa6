/*
 * Plain holder of auxiliary labels for a data set; every field starts as null and is assigned
 * directly, as MetaLabelOperator does for roadSummary.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.TallyDurationEnum;

public class MetaLabels {
    public PeakPeriod period;
    public ChannelDirEnum dir;
    public TallyDurationEnum interval;
    /**
     * Summary of the road(s) at the station
     */
    public String roadSummary; 
    
    
    
    public static enum PeakPeriod {
        AM, PM, MID
    }
    
}
