/*
 * Reuses the directional time report unchanged, swapping only the tallied field for aadt and the
 * Y-axis label to match it.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class dirto_aadt_time extends dirto_motorized_time {
    @Override
    public TallyCountField getTalliedProperty() {
        return TrafficMonitoringTallyFieldNamespace.aadt;
    }
    
    @Override
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.aadt;
    }
}
