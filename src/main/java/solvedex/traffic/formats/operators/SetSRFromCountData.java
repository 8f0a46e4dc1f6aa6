/*
 * Fills in the site record's start and end times from the tally data when they are not already
 * set. The start comes from the first tally's time and the end from the last tally's actual end;
 * times that are already present are kept, and with no tallies nothing is changed.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

public class SetSRFromCountData implements RawTrafficDataOperator {

	@Override public void operate(RawTrafficData data) throws Exception {
		resetFromTallies(data);
	}

	public void resetFromTallies(RawTrafficData data) {
		if (data.numberOfTallies()==0) return;
		if (!data.header.S.SR.hasStartTime()) {
			// First and last are taken as the dataset returns them, so their order decides the
			// range.
			data.header.S.SR.setStartTime(data.getFirstTally().getTime());
		}
		if (!data.header.S.SR.hasEndTime()) {
			data.header.S.SR.setEndTime(data.getLastTally().getTimeActualEnd());
		}
	}

}
