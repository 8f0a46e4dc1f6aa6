/*
 * Builds a per-channel report of average steering axle weight against temperature, with one point
 * per degree Celsius from 0 up to maxTempC, which is 80 by default. doInit chooses the temperature
 * source and must run before doCreate, because doCreate switches on the choice that doInit stores
 * in the shared options object. doInit prefers a tallied surface temperature, then a tallied air
 * temperature, then each vehicle's surface temperature, and it also requires axle masses. doCreate
 * hands the averaging to ComputeWIMCalibrationData and copies each non-null average into that
 * channel's series. Subclasses can replace the title and the two value lookups.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ComputeWIMCalibrationData;
import solvedex.traffic.formats.operators.TCVehicleRecPredicate;

import java.util.function.Predicate;

public class channel_steermass_temperature implements NumericReportFragment {
    
    public final channel_steermass_temperature_Options options;
    
    public channel_steermass_temperature(){
        // The default selects vehicles with the class predicate built from 9 and passes true for
        // class_9_or_2; doCreate later gives both to ComputeWIMCalibrationData.
        this(new TCVehicleRecPredicate(9),true);
    }

    public channel_steermass_temperature(Predicate<VehicleRec> vclassSelector,boolean class_9_or_2) {
        options = new channel_steermass_temperature_Options(vclassSelector);
        // class_9_or_2 is private to the nested options class, but it can be written here because
        // Java lets an enclosing class reach a nested class's private members.
        options.class_9_or_2 = class_9_or_2;
    }
    
    @Override
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

    @Override
    public NumericDataStatistics[] getAvailableFieldStats() {
        return null;
    }

    @Override
    public NumericDataStatistics[] getAvailableSeriesStats() {
        return null;
    }

    @Override
    public FragmentComputationOptions createComputationOptions() {
        return options.createComputationOptions(getKey());
    }
    
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // preference using the tallied measure
        if (data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.tempsurf)){
            options.None_Surface_Air = TemperatureItem.Surface;
        }
        else if (data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.tempair)){
            options.None_Surface_Air = TemperatureItem.Air;
        }
        // This falls back to each vehicle's own surface temperature when no tallied temperature
        // was chosen; if vehicles do not carry it either, the report is not produced.
        if (options.None_Surface_Air==TemperatureItem.None){
            if (!data.header.VV.contains(VehicleFieldsEnum.tempsurf))
                return false;
            options.None_Surface_Air = TemperatureItem.Surface;
        }
        // Even when a temperature source is found, the report needs axle masses (amass) among the
        // axle fields.
        return data.header.VA.contains(AxleFieldsEnum.amass);
    }
    
    public enum TemperatureItem {None,Surface,Air}
    
    protected String getTitle(){
        return "Avg Steer Weight by Temperature";
    }
    
    /**
     * This hook can be overridden. A null return leaves that temperature point unset in doCreate.
     */
    protected Double getSurfaceValue(ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult calresult,int chID,int xIntervalID){
        // return average Class 9 steering axle weights
        return calresult.getAverage9SteerWeightForSurfaceTemp(chID, xIntervalID);
    }
    
    protected Double getAirValue(ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult calresult,int chID,int xIntervalID){
        // return average Class 9 steering axle weights
        return calresult.getAverage9SteerWeightForAirTemp(chID, xIntervalID);
    }
    
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        // construct the data needed to compute average steering axle weights
        ComputeWIMCalibrationData calData = new ComputeWIMCalibrationData(options.class_9_or_2,options.useVehicleClass);
        ComputeWIMCalibrationData.ComputeWIMCalibrationDataResult calresult = calData.operateWIM(fileName, data);
        // mass value by channel (series)
        NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
        // steering axle weight by degrees centigrade
        final int MUST_START_AT_ZERO = 0;
        // The axis starts at 0, and its interval count bounds the loop below. Each interval index
        // is passed directly to the calibration lookups as the degree value.
        AxisNumericData XAxis = AxisFactory.createTemperatureC(MUST_START_AT_ZERO, options.maxTempC);
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(),XAxis, WKAxisFieldEnum.steermass, seriesData);
        result.title = getTitle();
        for(ChannelData ch:data.header.S.getAllChannels()){
            int seriesID = seriesData.getSeriesID(ch.getChannelID());
            for(int degreesCentigrade = 0; degreesCentigrade<XAxis.numberOfIntervals(); degreesCentigrade++){
                // A None choice matches no case, so no values are set; doInit normally replaces
                // None before doCreate runs.
                switch(options.None_Surface_Air){
                    case Surface:
                        Double massTonnes = getSurfaceValue(calresult,ch.getChannelID(),degreesCentigrade);
                        if (massTonnes!=null)
                            result.setValue(seriesID, degreesCentigrade,massTonnes);
                        break;
                    case Air:
                        massTonnes = getAirValue(calresult,ch.getChannelID(),degreesCentigrade);
                        if (massTonnes!=null)
                            result.setValue(seriesID, degreesCentigrade,massTonnes);
                        break;
                }
            }
        }
        return result;
    }
    static class channel_steermass_temperature_Options extends NumericReportFragment_Options{
        
        /**
         * doInit writes this and doCreate reads it. Because the fragment keeps one options object,
         * the choice carries over to later files unless a later doInit overwrites it.
         */
        public TemperatureItem None_Surface_Air = TemperatureItem.None;
        public Predicate<VehicleRec> useVehicleClass;
        
        public channel_steermass_temperature_Options(Predicate<VehicleRec> vclassSelector){
            super();
            useVehicleClass = vclassSelector;
        }

        @Override
        public Predicate<VehicleRec> getVehicleRecFilter() {
            return useVehicleClass;
        }
        
        
        private boolean class_9_or_2 = true;
        
        /**
         * This is the upper end of the temperature axis in degrees Celsius. It is public so
         * callers can change the range before doCreate builds the axis.
         */
        public int maxTempC = 80;
        @Override
        protected void assignToComputationOptions(FragmentComputationOptions result) {
            // Neither this method nor setFromComputationOptions moves any of these options to or
            // from the computation options.
            ;
        }

        @Override
        protected void setFromComputationOptions(FragmentComputationOptions computationOptions) {
            ;
        }
        
    }
}
