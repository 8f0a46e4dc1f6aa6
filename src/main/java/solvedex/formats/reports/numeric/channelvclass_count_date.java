/*
 * Gives per-channel, per-class vehicle counts rebuilt into daily intervals.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyDurationEnum;

public class channelvclass_count_date extends channelvclass_count_time {

    public channelvclass_count_date(){
        super(TallyDurationEnum.day);
    }
    
}
