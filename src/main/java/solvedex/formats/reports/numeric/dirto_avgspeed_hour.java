/*
 * Reports the mean speed per hour and direction instead of the parent's 85th percentile.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.algorithms.FullSpeedDistribution;

public class dirto_avgspeed_hour extends dirto_speedpct85_hour {    
    @Override
    protected double getValue(FullSpeedDistribution res) {
        return res.getMean();
    }
}
