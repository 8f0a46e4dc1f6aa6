package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;

/**
 * Moves both the tallies and individual observations to the specified timezone from the current timezone
 */
public class MoveTimeZones implements RawTrafficDataOperator {
    public final int hours;

    public MoveTimeZones(int newZoneHoursOffset) {
        this.hours = newZoneHoursOffset;
    }
    
    @Override
    public void operate(RawTrafficData data) throws Exception {
        // Vehicle times and tallies are shifted by the difference from the station zone, the
        // tallies in whole hours.
        long msecs = data.header.S.SZ.getDifference(hours);
        if (data.header.VV.isRecording()){
            ShiftVehicleTimes svt = new ShiftVehicleTimes(msecs);
            svt.operate(data);
        }
        if (data.header.T.isRecording()){
            ShiftTallyTimes stt = new ShiftTallyTimes((int) (msecs / RawFmtUtils.MSEC_IN_HOUR));
            stt.operate(data);
        }
        data.header.S.SZ.set(hours, 0);
    }

}
