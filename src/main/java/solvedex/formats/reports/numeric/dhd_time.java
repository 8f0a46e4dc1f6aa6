/*
 * Reports one tally field over time: the design distribution statistic at a chosen percentile,
 * which is 30 by default. The single-field report base does the work, using the field that
 * getTalliedProperty returns.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringDesignDistributions;

public class dhd_time extends SingleTFReport {

    private final TrafficMonitoringDesignDistributions dStat;
    
    public dhd_time(int percentile){
        dStat = new TrafficMonitoringDesignDistributions(percentile);
    }
    
    
    public dhd_time(){
        this(30);
    }
    
    @Override
    public TallyCountField getTalliedProperty() {
        return dStat;
    }
    
}
