/*
 * Header rule that matches only headers whose SG coordinate record is set.
 */
package solvedex.formats.reflect;

import solvedex.traffic.formats.RawTrafficDataHeader;

public class HMR_SG extends HMR_Exists {
	protected HMR_SG() {
		super("SG (coordinates)");
	}
	@Override
	public boolean match(RawTrafficDataHeader header) {
		return header.S.SG.isSet();
	}
}
