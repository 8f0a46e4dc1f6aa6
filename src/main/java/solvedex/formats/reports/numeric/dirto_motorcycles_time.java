package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

/**
 * Same directional report, tallying motorcycles.
 */
public class dirto_motorcycles_time extends dirto_motorized_time {
    @Override
    public TallyCountField getTalliedProperty() {
        return TrafficMonitoringTallyFieldNamespace.mcycles;
    }
    
    @Override
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.motorcycles;
    }
}
