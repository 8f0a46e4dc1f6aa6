/*
 * Reuses the directional time report unchanged, swapping only the tallied field for annualsplit
 * and the Y-axis label to percent.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class dirto_percent_time extends dirto_motorized_time {
    @Override
    public TallyCountField getTalliedProperty() {
        return TrafficMonitoringTallyFieldNamespace.annualsplit;
    }
    
    @Override
    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.percent;
    }
}
