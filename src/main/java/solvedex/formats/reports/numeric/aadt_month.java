/*
 * Narrows the aadt_time report to monthly tally durations by comparing enum ordinals.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyDurationEnum;

//=================================================================================================
public class aadt_month extends aadt_time
{
	@Override
	protected boolean matchesTD(TallyDurationEnum TD)
	{
		return TD.ordinal() == TallyDurationEnum.month.ordinal();
	}

}
