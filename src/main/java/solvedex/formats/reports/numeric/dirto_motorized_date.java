/*
 * Builds daily motorized totals per to-direction, with one axis point per day. CreateFrom chooses
 * the source. Tallies are used if the header has a start time, the tally duration is not declared
 * after day, and the base class accepts them. Vehicle records are used if there is a start time
 * and vehicles are recorded. Otherwise the result is none, which makes doInit refuse the data.
 * doCreate repeats the choice, feeds the chosen source into Compute24Hours, and writes each day's
 * per-direction sum into the matching series.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.operators.Compute24Hours;

/**
 * Generates ADT report for all ChannelDirEnum's found in data.
 * 
 * Can generate from Tally objects or vehicles.
 */
public class dirto_motorized_date extends CountTallyReport {
    /**
     * Forwarded to every getSum call in doCreate; this class never changes it from false.
     */
    boolean mustContainAllHours = false;

    public boolean canUse(RawTrafficData data) {
        CreateFrom cf = CreateFrom.get(data, this);
        return cf != CreateFrom.none;        
    }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        return canUse(data);
    }

    @Override
    public TallyCountField getTalliedProperty() {
        return TrafficMonitoringTallyFieldNamespace.motorized;
    }
    
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        CreateFrom cf = CreateFrom.get(data, this);
        // doInit already refuses such data; this guard covers a doCreate call that was not
        // preceded by doInit.
        if (cf == CreateFrom.none) {
            return null;
        }
        
        AxisTimeData X = TimeStampedAxisInformation.createDailyAxis(data);
        NumericReportHelper.SeriesComputerByDirection series = new NumericReportHelper.SeriesComputerByDirection();
        series.init(data.header);
        Compute24Hours byDay = Compute24Hours.createMotorizedByToDirection();
        // Tallies take precedence whenever both sources qualify, because CreateFrom.get tests
        // tallies first.
        if (cf == CreateFrom.tallies) {
            byDay.operateTallies(data);
        } else {
            byDay.operateVehicles(data);
        }
        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), X, WKAxisFieldEnum.motorized, series);
        
        for (Compute24Hours.DailyStructure d : byDay.allDays()) {
            Integer xIntervalID = X.getIndexOfTime(d.getTime());
            // Days that fall outside the daily axis are skipped.
            if (xIntervalID == null) {
                continue;
            }
            for (ChannelDirEnum dirTo : series.getSeriesDirections()) {
                // getSum is keyed by the direction's code rather than the enum; a null sum leaves
                // that day's cell unset.
                Number ADT = d.getSum(dirTo.getCode(), mustContainAllHours).get();
                if (ADT != null) {
                    result.setValue(series.getSeriesID(dirTo), xIntervalID, ADT.doubleValue());
                }
            }
        }
        
        
        return result;
    }
    
    enum CreateFrom {
        /**
         * get never calls canExec on none; it returns none only after both other sources fail.
         */
        none { @Override public boolean canExec(RawTrafficData data, CountTallyReport tr) { return true; }},
        tallies {
            @Override
            public boolean canExec(RawTrafficData data, CountTallyReport tr) {
                if (!data.header.S.SR.hasStartTime()) {
                    return false;
                }
                // Rejects any tally duration declared after day in TallyDurationEnum, so this test
                // depends on that enum's declaration order.
                if (data.header.T.TD.ordinal() > TallyDurationEnum.day.ordinal()) {
                    return false;
                }
                return tr.canCreateFromTallies(data);
            }
        },
        vehicles {
            @Override
            public boolean canExec(RawTrafficData data, CountTallyReport tr) {
                if (!data.header.S.SR.hasStartTime()) {
                    return false;
                }
                if (!data.header.VV.isRecording()) {
                    return false;
                }
                return true;
            }
        };
        
        public abstract boolean canExec(RawTrafficData data, CountTallyReport tr);
        
        public static CreateFrom get(RawTrafficData data, CountTallyReport tr) {
            // The order of these tests decides the preference: tallies first, then vehicles.
            if (tallies.canExec(data, tr)) {
                return tallies;
            }
            if (vehicles.canExec(data, tr)) {
                return vehicles;
            }
            return none;
        }
    }
}
