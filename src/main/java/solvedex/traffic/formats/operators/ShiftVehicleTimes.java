/*
 * Moves each observation and monitoring event by the amount getShift returns, then resets the
 * sampling range to the earliest and latest shifted times. When reComputeTallies is set, tallies
 * are rebuilt from the shifted records. Subclasses can give each record its own shift by
 * overriding getShift.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataTrafficElement;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;

public class ShiftVehicleTimes implements RawTrafficDataOperator {
    public final long adjustMilliseconds;
    public boolean reComputeTallies;

    public ShiftVehicleTimes(long milliseconds) {
        this.adjustMilliseconds = milliseconds;
    }

    @Override
    public void operate(RawTrafficData data) throws Exception {
        if (adjustMilliseconds == 0) {
            return;
        }

        // find the start / stop times of the observations and adjust
        long[] startStop = new long[]{Long.MAX_VALUE, Long.MIN_VALUE};
        for (RawTrafficDataTrafficElement veh : data.observations()) {
            veh.addTime(getShift(veh));
            updateStartStop(startStop, veh.getTime());
        }
        for(RawTrafficDataTrafficElement evt : data.monitoringevents()) {
            evt.addTime(getShift(evt));
            updateStartStop(startStop, evt.getTime());
        }

        data.header.S.SR.set(startStop[0], startStop[1]);
        if(reComputeTallies) {
            RawTrafficDataOperator op = null;
            // A 15-minute tally duration gets 15-minute tallies rebuilt; every other duration gets
            // hourly tallies.
            if(data.header.T.TD == TallyDurationEnum.m15) {
                op = new Rebuild15mTalliesFromVehicles();
            } else {
                op = new RebuildHourlyTalliesFromVehicles();
            }
            op.operate(data);
        }
    }

    protected long getShift(TimedObject o) {
        return adjustMilliseconds;
    }

    private void updateStartStop(long[] startStop, long time) {
        if(time < startStop[0]) {
            startStop[0] = time;
        }
        if(time > startStop[1]) {
            startStop[1] = time;
        }
    }
}
