/*
 * A tally report base that accepts data only when it has tallies, a tally duration of a month or
 * longer, and the report's tallied property among the header's tally fields.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;

public abstract class CountAnnualTallyReport extends CountTallyReport {
  @Override public final boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,FragmentComputationOptions computationOptions) {
    // Init succeeds only if all three hold. Being final, it leaves subclasses only matchesTD to
    // override.
    return  !(data.numberOfTallies() <=0 || !matchesTD(data.header.T.TD) 
        || !data.header.T.TF.contains(this.getTalliedProperty()));
  }
  
  /**
   * Accepts month and every TallyDurationEnum constant declared after it, by ordinal comparison.
   */
  protected boolean matchesTD(TallyDurationEnum TD) { return TD.ordinal() >= TallyDurationEnum.month.ordinal(); }
}
