/*
 * Builds, from individual vehicle records, the daily percentage of trucks among motorized vehicles
 * for each channel. doInit accepts data whose tally duration is day or finer and that records
 * vehicles, and it primes the shared car/truck classifier from the class scheme. doCreate then
 * sorts each vehicle by its day on the axis and by its channel, counting cars, trucks and
 * nonmotorized vehicles. It writes truck/(car+truck)×100 for each day and channel that saw any
 * vehicle. The two nested counter classes hold the per-day counts and the per-day, per-channel
 * counts.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.HashMap;
import java.util.Map;

public class channel_truckpct_date implements NumericReportFragment {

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
        return new FragmentComputationOptions(getKey());
    }

    final CarTruckSpecialClassifier carTruck = new CarTruckSpecialClassifier();
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // This relies on enum order: any duration declared after day is refused.
        if (data.header.T.TD.ordinal()>TallyDurationEnum.day.ordinal())
            return false;
        if (!data.header.VV.isRecording())
            return false;
        // The classifier must be set up from the class scheme before doCreate calls apply; a false
        // result rejects the file.
        return carTruck.init(data.header.T.TC);
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
        AxisTimeData XAxis = TimeStampedAxisInformation.createDailyAxis(data);
        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(),XAxis,WKAxisFieldEnum.truckpct,seriesData);
        HashMap<Integer,CarTruckSpecialClassifierIntervalCount> counts = new HashMap<>();
        for(VehicleRec v:data.observations()){
            final CarTruckSpecialClassifier.CarTruckNeither ctn = carTruck.apply(v.getTCValue());
            // Each vehicle time is trimmed to the start of its day, so all vehicles from one day
            // map to the same axis interval. Times that fall outside the axis give a null index
            // and are dropped.
            long date = RawFmtUtils.trimDay(v.getTime()).getTimeInMillis();
            Integer X = XAxis.getIndexOfTime(date);
            if (X!=null){
                CarTruckSpecialClassifierIntervalCount intervalCount = counts.get(X);
                // Interval counters are created only when needed, so days with no vehicles get no
                // entry and no values.
                if (intervalCount==null){
                    intervalCount = new CarTruckSpecialClassifierIntervalCount(X);
                    counts.put(X, intervalCount);
                }
                intervalCount.inc(v.channelID,ctn);
            }
        }
        for(CarTruckSpecialClassifierIntervalCount c:counts.values()){
            for(ChannelData cd:data.header.S.getAllChannels()){
                Double fracTrucks = c.getFractionTrucks(cd.getChannelID());
                // Null means this channel had no vehicles that day, so the point stays unset; a
                // channel with only nonmotorized vehicles gets 0.
                if (fracTrucks!=null){
                    int seriesID = seriesData.getSeriesID(cd.getChannelID());
                    // For example, 3 trucks and 27 cars give 3/30 = 0.1, which is stored as 10
                    // percent.
                    result.setValue(seriesID, c.xIntervalID, 100*fracTrucks);
                }
            }
        }
        return result;
    }

    static class CarTruckSpecialClassifierIntervalCount_PerChannel {
        int car;
        int truck;
        int nonmotorized;
        public CarTruckSpecialClassifierIntervalCount parent;
        public final int channelID;
        
        public int getMotorized(){
            return (car + truck);
        }
        
        public CarTruckSpecialClassifierIntervalCount_PerChannel(CarTruckSpecialClassifierIntervalCount parentCount,int chID){
            parent = parentCount;
            channelID = chID;
        }
        
        public void inc(CarTruckSpecialClassifier.CarTruckNeither ctn){
            switch(ctn){
                case car:
                    car++;
                    break;
                case nonmotorized:
                    nonmotorized++;
                    break;
                case truck:
                    truck++;
                    break;
            }
        }
        
        /**
         * Nonmotorized vehicles are left out of both the numerator and the denominator. With zero
         * motorized vehicles the result is 0.0, which avoids a division by zero.
         */
        public Double getFractionTrucks(){
            int mot = getMotorized();
            if (mot==0)
                return 0.0;
            return (truck)/(double)mot;
        }
    }
    
    static class CarTruckSpecialClassifierIntervalCount {
        public final int xIntervalID;
        /**
         * The map is keyed by raw channel ID, and it only has entries for channels that had
         * vehicles in this interval.
         */
        private final Map<Integer,CarTruckSpecialClassifierIntervalCount_PerChannel> channels = new HashMap<>();
        
        public CarTruckSpecialClassifierIntervalCount(int x){
            xIntervalID = x;
        }
        
        public void inc(int channelID,CarTruckSpecialClassifier.CarTruckNeither ctn){
            CarTruckSpecialClassifierIntervalCount_PerChannel counts = channels.get(channelID);
            if (counts==null){
                counts = new CarTruckSpecialClassifierIntervalCount_PerChannel(this,channelID);
                channels.put(channelID, counts);
            }
            counts.inc(ctn);
        }
        
        public Double getFractionTrucks(int channelID){
            CarTruckSpecialClassifierIntervalCount_PerChannel c = channels.get(channelID);
            if (c==null)
                return null;
            return c.getFractionTrucks();
        }
    }
}
