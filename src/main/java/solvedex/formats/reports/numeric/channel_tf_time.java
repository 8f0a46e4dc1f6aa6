/*
 * Reports the count of one tally field per channel over time. The report key is channel_tf, then
 * the lowercased field id, then _time, so many variants of the report can coexist. The field name
 * is looked up in the standard tally namespace and falls back to a user-defined field.
 * createComputationOptions stores it under "TF", and doInit reads it back; doInit also needs
 * recorded tallies that contain the field. The time series is computed, and copied into the
 * result, by helpers on channel_aadtpctchange_time.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.UserDefinedTallyField;

import java.util.Map;

public final class channel_tf_time extends CountTallyReport {
    
    private TallyCountField TF;

    public channel_tf_time(){
        setTF(TrafficMonitoringTallyFieldNamespace.motorized.name());
    }
    
    @Override
    public String getKey() {
        return TFReportID.getKey(TF.getId());
    }
    
    private channel_tf_time(String tf){
        setTF(tf);
    }
    
    private void setTF(String tf){
        try{
            // valueOf throws for a name that is not a standard constant, and that sends the name
            // to a user-defined field instead.
            TF = TrafficMonitoringTallyFieldNamespace.valueOf(tf);
        }
        catch(Exception ex){
            TF = new UserDefinedTallyField(tf);
        }
    }

    @Override
    public FragmentComputationOptions createComputationOptions() {
        FragmentComputationOptions result = super.createComputationOptions();
        result.setFragmentProperty("TF", TF.getId());
        return result;
    }

    
    @Override
    public TallyCountField getTalliedProperty() {
        return TF;
    }

    
    @Override
    public final boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        FragmentComputationOptions.FragmentComputationProperty _tf = computationOptions.getFragmentProperty("TF");
        // A TF value in the options overrides the field set at construction. This lets a fragment
        // built by the default constructor report any field.
        if (_tf.value!=null){
            setTF(_tf.value);
        }
        // The report needs at least one tally, recording tally settings, and the chosen field
        // among the tallied fields.
        return (data.numberOfTallies()>0 && data.header.T.isRecording() && data.header.T.TF.contains(getTalliedProperty()));
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
        AxisTimeData XAxis = TimeStampedAxisInformation.createAxisData(data,true);
        Map<Long,double[]> timeValues = channel_aadtpctchange_time.ComputeTimesSeries.byTD.computeTimeSeriesValues(data, this.getTalliedProperty(), seriesData);
        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis,WKAxisFieldEnum.count,seriesData);
        channel_aadtpctchange_time.assignToResult(timeValues, seriesData,XAxis, result);
        return result;
    }

    public static boolean matches(String reportKey) {
        return TFReportID.matches(reportKey);
    }

    
    public static channel_tf_time create(String reportKey) {
        String TF = TFReportID.getTFValue(reportKey);
        // an unknown TF value becomes a user-defined tally field
        return new channel_tf_time(TF);
    }
    
    public static class TFReportID {
    
        private static String PRE = "channel_tf";
        private static String POST = "_time";

        public static boolean matches(String reportKey) {
            // The length check rejects channel_tf_time itself, which has both the prefix and the
            // suffix but nothing between them.
            return (reportKey.startsWith(PRE) && reportKey.endsWith(POST) && reportKey.length()> (PRE.length() + POST.length()));
        }
        
        public static String getKey(String TF_value){
            return PRE + TF_value.toLowerCase() + POST;
        }
        
        public static String getTFValue(String reportKey){
            int pos2 = reportKey.lastIndexOf(POST);
            // This takes the text between the prefix and the last _time; for
            // channel_tfmotorized_time that is motorized. The case is kept as it appears in the
            // key.
            return reportKey.substring(PRE.length(),pos2);
        }
    }
}
