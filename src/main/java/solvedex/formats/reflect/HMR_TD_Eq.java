/*
 * Header rule that matches when the header's tally duration is exactly the one parsed from the
 * rule text; the constructor's conversion can reject that text with a format exception.
 */
package solvedex.formats.reflect;

import solvedex.traffic.formats.GCTrafficFormatException;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;

public class HMR_TD_Eq implements HeaderMatchRule {
	public final TallyDurationEnum TD;
	public HMR_TD_Eq(String td) throws GCTrafficFormatException {
		TD = TallyDurationEnum.fromString(td);
	}

	@Override
	public boolean match(RawTrafficDataHeader header) {
		// Compares enum constants by identity, which is reliable for enums.
		return header.T.TD == TD;
	}

	@Override
	public String interpret() {
		return "TD is equal to "+TD.getDescription();
	}

}
