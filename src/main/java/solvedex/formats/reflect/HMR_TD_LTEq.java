/*
 * Header rule that accepts headers whose tally duration is at or before a limit parsed from the
 * rule text.
 */
package solvedex.formats.reflect;

import solvedex.traffic.formats.GCTrafficFormatException;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;

public class HMR_TD_LTEq implements HeaderMatchRule {
	public final TallyDurationEnum TD;
	public HMR_TD_LTEq(String td) throws GCTrafficFormatException {
		TD = TallyDurationEnum.fromString(td);
	}

	@Override
	public boolean match(RawTrafficDataHeader header) {
		// Compares enum ordinals, so the result follows the declaration order of
		// TallyDurationEnum, and reordering its constants changes which headers pass.
		return header.T.TD.ordinal() <= TD.ordinal();
	}

	@Override
	public String interpret() {
		return "TD is less than or equal to "+TD.getDescription();
	}
}
