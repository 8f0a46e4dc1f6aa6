/*
 * Reuses the motorized_time report with the axles tally field, and always answers false from
 * doInitFromObservations.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;

public class axles_time extends motorized_time {
  public TallyCountField getTalliedProperty()
  {
    return TrafficMonitoringTallyFieldNamespace.axles;
  }

  @Override
  protected boolean doInitFromObservations(RawTrafficData data)
  {
    return false;
  }
}
