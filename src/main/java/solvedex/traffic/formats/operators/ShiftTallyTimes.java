/*
 * Moves every tally and the header's sampling range by a whole number of hours, each shifted by
 * numberOfHours times RawFmtUtils.MSEC_IN_HOUR milliseconds; a negative count moves them earlier.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

public class ShiftTallyTimes implements RawTrafficDataOperator {
    public final int numberOfHours;

    public ShiftTallyTimes(int numHours) {
        this.numberOfHours = numHours;
    }

    @Override
    public void operate(RawTrafficData data) throws Exception {
        // A zero shift returns at once, so neither the tallies nor the header are touched.
        if (numberOfHours == 0) {
            return;
        }

        for (VehicleTallyRec tly : data.tallies()) {
            tly.addTime(numberOfHours * RawFmtUtils.MSEC_IN_HOUR);
        }

        // shift the sampling range
        data.header.S.SR.setStartTime(data.header.S.SR.getStartTime() + numberOfHours * RawFmtUtils.MSEC_IN_HOUR);
        data.header.S.SR.setEndTime(data.header.S.SR.getEndTime() + numberOfHours * RawFmtUtils.MSEC_IN_HOUR);
    }
}
