/*
 * Narrows the inherited report to tallies whose duration is one month.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyDurationEnum;

public class madt_time extends aadt_time {
	@Override
	protected boolean matchesTD(TallyDurationEnum TD) {
		return TD == TallyDurationEnum.month;
	}
}
