/*
 * vclass_count_time fixed to hourly tallies: rebuildTD is set to hr and canOverrideTD cleared, so
 * options cannot change the duration.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyDurationEnum;

public class vclass_count_hour extends vclass_count_time {

    public vclass_count_hour() {
        super();
        options.canOverrideTD = false;
        options.rebuildTD = TallyDurationEnum.hr;
    }

    @Override
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

}
