/*
 * Derives one road summary for a station and stores it in labels. It prefers the station-level
 * pathid label, then the station-level pathname. If both are missing, each labelled direction
 * contributes its pathid (or, failing that, its pathname), joined with " @ ", and if still nothing
 * is found the summary is "N/A". createLabels runs a fresh operator over the data and returns its
 * labels.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

/**
 * Tries to obtain auxiliary or "meta" labels
 * Currently, it extracts the road name from the Station label
 * 
 */
public class MetaLabelOperator implements RawTrafficDataOperator {
    /**
     * Filled by operate; only roadSummary is set here.
     */
    public final MetaLabels labels = new MetaLabels();

    public static MetaLabels createLabels(RawTrafficData data) throws Exception {
       MetaLabelOperator op = new MetaLabelOperator();
       op.operate(data);
       return op.labels;
    }
    
    
    
    /**
     * Sets the road summary label
     * @param data
     * @throws Exception 
     */
    @Override
    public void operate(RawTrafficData data) throws Exception {
        labels.roadSummary = getLabelFromSL(data.header);
    }
    
    private String getLabelFromSL(RawTrafficDataHeader header){
        String roadSummary = header.S.SL.getStationLabel(StationLabelElementField.pathid);
        if (roadSummary==null)
            roadSummary = header.S.SL.getStationLabel(StationLabelElementField.pathname);
        if (roadSummary==null){
            StringBuilder byDirLabel = new StringBuilder();
            // Directions arrive as integer codes and are converted with ChannelDirEnum.fromCode; a
            // direction with neither label adds nothing, so no stray separator appears.
            for (int dirCode:header.S.SL.getDirectionsWithLabels()){
                String lb = header.S.SL.getDirectionLabel(ChannelDirEnum.fromCode(dirCode), StationLabelElementField.pathid);
                if (lb==null){
                    lb = header.S.SL.getDirectionLabel(ChannelDirEnum.fromCode(dirCode), StationLabelElementField.pathname);
                }
                if (lb!=null){
                    if (byDirLabel.length()>0)
                        byDirLabel.append(" @ ");
                    byDirLabel.append(lb);
                }
            }
            if (byDirLabel.length()>0)
                roadSummary = byDirLabel.toString();
        }
        // Guarantees a non-null summary.
        if (roadSummary==null){
            roadSummary = "N/A";
        }
        return roadSummary;
    }
    
}
