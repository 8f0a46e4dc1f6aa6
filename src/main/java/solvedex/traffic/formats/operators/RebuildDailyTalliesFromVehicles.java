package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

/**
 * Same rebuild as the hourly operator, but each vehicle is binned into a 24-hour period.
 */
public class RebuildDailyTalliesFromVehicles extends RebuildHourlyTalliesFromVehicles {

    /**
     * Use this operator to build 24-hr tally records from vehicle info
     */
    @Override
    public void operate(RawTrafficData data) throws Exception {
        super.operate(data, TallyDurationEnum.day, true);
    }
}
