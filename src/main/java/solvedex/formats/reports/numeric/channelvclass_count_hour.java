/*
 * Gives per-channel, per-class vehicle counts rebuilt into hourly intervals.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyDurationEnum;

public class channelvclass_count_hour extends channelvclass_count_time {

    public channelvclass_count_hour(){
        super(TallyDurationEnum.hr);
    }
    
}
