/*
 * Same hour-of-day average report as its parent, but accepts only data whose tally duration is
 * month.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;

public class dirto_motorized_hoda extends dirto_motorized_hod {
    @Override
    protected boolean matchesTD(RawTrafficData data) {
        return data.header.T.TD == TallyDurationEnum.month;
    }
}
