/*
 * Header rule that matches headers whose VV per-vehicle section reports recording.
 */
package solvedex.formats.reflect;

import solvedex.traffic.formats.RawTrafficDataHeader;

public class HMR_VV extends HMR_Exists {
	protected HMR_VV() {
		super("VV (per-vehicle)");
	}
	@Override
	public boolean match(RawTrafficDataHeader header) {
		return header.VV.isRecording();
	}
}
