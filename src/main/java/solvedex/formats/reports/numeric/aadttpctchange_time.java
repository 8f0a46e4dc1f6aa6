/*
 * Supplies the aadttpctchange tally field to the inherited aadtpctchange_time report, which
 * otherwise runs unchanged.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class aadttpctchange_time extends aadtpctchange_time {
  public TallyCountField getTalliedProperty()
  {
    return TrafficMonitoringTallyFieldNamespace.aadttpctchange;
  }

}
