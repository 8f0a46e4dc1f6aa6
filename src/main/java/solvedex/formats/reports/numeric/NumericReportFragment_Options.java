/*
 * Base for per-fragment option sets. createComputationOptions builds a FragmentComputationOptions
 * for a key and has the subclass fill it in, while setFromComputationOptions is the reverse path
 * that reads options back.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public abstract class NumericReportFragment_Options {


  protected final void assignToDisplayOptions(ReportDisplayOptions result) {}

  protected abstract void assignToComputationOptions(FragmentComputationOptions out);

  protected abstract void setFromComputationOptions(FragmentComputationOptions input);


  public final FragmentComputationOptions createComputationOptions(String key) {
    FragmentComputationOptions result = new FragmentComputationOptions(key);
    assignToComputationOptions(result);
    return result;
  }

  /**
   * Null here means no vehicle-record filter applies.
   */
  public Predicate<VehicleRec> getVehicleRecFilter() {
      return null;
  }

}
