/*
 * Reports the AADT tally field over time through SingleTFReport, with values treated as integers.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class vkt_time extends SingleTFReport {

    @Override
    public TallyCountField getTalliedProperty() {
        return TrafficMonitoringTallyFieldNamespace.aadt;
    }

    @Override
    public boolean isInteger() {
        return true;
    }

}
