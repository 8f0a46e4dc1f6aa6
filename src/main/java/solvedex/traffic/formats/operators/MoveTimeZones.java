package solvedex.traffic.formats.operators;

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
        // Vehicle times are shifted by the millisecond difference from the station zone, while
        // tallies are given the hour offset itself.
        long msecs = data.header.S.SZ.getDifference(hours);
        if (data.header.VV.isRecording()){
            ShiftVehicleTimes svt = new ShiftVehicleTimes(msecs);
            svt.operate(data);
        }
        if (data.header.T.isRecording()){
            ShiftTallyTimes svt = new ShiftTallyTimes(hours);
            svt.operate(data);
        }
    }

}
