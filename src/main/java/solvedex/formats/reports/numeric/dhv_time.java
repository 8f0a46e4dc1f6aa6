/*
 * Reports one tally field over time: the design volume statistic at a chosen percentile, which is
 * 30 by default. The single-field report base does the work, using the field that
 * getTalliedProperty returns.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringDesignVolumes;

public class dhv_time extends SingleTFReport {
    
    private final TrafficMonitoringDesignVolumes kStat;
    
    public dhv_time(int percentile){
        kStat = new TrafficMonitoringDesignVolumes(percentile);
    }
    
    
    public dhv_time(){
        this(30);
    }
    
    @Override
    public TallyCountField getTalliedProperty() {
        return kStat;
    }
    
}
