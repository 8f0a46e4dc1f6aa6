package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Compute AADT and MADT per channel from hourly tallies, grouped by month, day of week and hour of day.
 */
public class ComputeTMG2016AADT extends ComputeAnnualDailyTraffic implements RawTrafficDataOperator{

    /**
     * Holds the last channel added; every channel is built with the same HighestClassID, so any
     * one of them gives the class count.
     */
    private int lastChannelID; //used to look up maxclass
    private final Map<Integer, TMG2016AADTAnnualChannelData> aadt_channel = new HashMap<>();
    
    /**
     * @return channel IDs found in the data
     */
    @Override
    public Set<Integer> getChannelIDs(){return aadt_channel.keySet();}

    /**
     * Sum of the AADT of all channels, with their vehicle class counts.
     * @return
     * @throws RuntimeException
     */
    @Override
    public ComputeAnnualDailyTrafficDataItem getAADT() throws RuntimeException{
        ComputeAnnualDailyTrafficDataItem result = new ComputeAnnualDailyTrafficDataItem();
        for (TMG2016AADTAnnualChannelData ch : aadt_channel.values()){
            result.dailytraffic.add(ch.getAADT());
            result.addVehClassCounts(ch.getVehClassCounts());
        }
        return result;
    }
    /**
     * Sum of the MADT of all channels for the given month.
     * @see #getMADT(int, int)
     */
    @Override
    public ComputeAnnualDailyTrafficDataItem getMADT(int monthID){
        ComputeAnnualDailyTrafficDataItem result = new ComputeAnnualDailyTrafficDataItem();
        for (TMG2016AADTAnnualChannelData chd : aadt_channel.values()){
            // The month index is the calendar month (January = 0).
            TMG2016AADTMonthlyChannelData mcd = chd.months[monthID];
            result.dailytraffic.add(mcd.getMADT());
            result.addVehClassCounts(mcd.getDailyVehClassCounts());
        }
        return result;
    }

    /**
     * Calculate monthly adjustment factors needed to estimate AADT.
     * @return Monthly adjustment factors for this Traffic data.
     * @throws Exception if the MADT of a month is invalid
     */
    public AADT_ExpansionFactors getFactors() throws Exception{
        double AADT = getAADT().dailytraffic.value;
        AADT_ExpansionFactors result = new AADT_ExpansionFactors();
        for (int monthID=0; monthID < 12; monthID++){
            ComputeAnnualDailyTrafficDataItem MADT = getMADT(monthID);
            if (!MADT.dailytraffic.isValid()){
                RawFmtUtils.throwException(this, "Invalid MADT - "+MADT.dailytraffic.getErrorMessage(), monthID+1);
            }
            // Factors are computed from the summed AADT and MADT of all channels, not per channel.
            result.setMonthlyFactor(monthID, AADT, MADT.dailytraffic.value);
        }
        return result;
    }    

    /**
     * MADT of one channel in one month, with hours of data and vehicle class counts.
     * @param channelID
     * @param monthID
     * @return 
     */
    @Override
    public ComputeAnnualDailyTrafficDataItem getMADT(int channelID, int monthID){
        ComputeAnnualDailyTrafficDataItem result = new ComputeAnnualDailyTrafficDataItem();
        TMG2016AADTMonthlyChannelData chd = aadt_channel.get(channelID).months[monthID];
        result.dailytraffic.copyFrom(chd.getMADT()); 
        result.hourswithdata = chd.getHoursWithData();
        result.setDOWHoursFrom(chd.getHoursWithDataPerDOW());
        result.setVehClassCounts(chd.getDailyVehClassCounts());
        return result;
    }

    /**
     * @see ComputeAnnualDailyTraffic#getNumberOfClasses
     */
    @Override
    public int getNumberOfClasses(){return aadt_channel.get(lastChannelID).maxclass;}
    
    /**
     * Tabulate traffic counts for 12 months starting with the month of the first tally.
     * @param data hourly or coarser tallies
     * @throws Exception if tallies are sub-hourly or a tally cannot be added
     * 
     * Levels of the hierarchy of traffic counts:
     * Channel data
     * Month data
     * Weekday data
     * Hour data
     * 
     * Tallies on closed days are skipped, and the closed days are subtracted from the days in each month.
     */
    @Override
    public final void operate(RawTrafficData data) throws Exception{
        // With no tallies the channel map from an earlier run is left as it is.
        if (data.numberOfTallies() < 1) return;
        if (data.header.T.TD.isSubHour()){
            RawFmtUtils.throwException(this, "Tallies must not be less than hourly", data.header.T.TD);
        }
        // Tallies are sorted so the first tally is the earliest one, which sets the start month
        // for every channel.
        data.sortTallies();
        aadt_channel.clear();
        for (ChannelData channel : data.header.S.getAllChannels()){
            TMG2016AADTAnnualChannelData mD = new TMG2016AADTAnnualChannelData(channel, data.getFirstTally().getTime(), data.header.T.TC.HighestClassID);
            aadt_channel.put(channel.getChannelID(), mD);
            lastChannelID = channel.getChannelID();
        }

        loadClosures(data);
        for (VehicleTallyRec rec : data.tallies()){
            // A tally is filed under the month of its own timestamp, so a tally 12 or more months
            // after the start month shares slots with the start month.
            TMG2016AADTAnnualChannelData ch = aadt_channel.get(rec.channelID);
            GregorianCalendar cal = RawFmtUtils.newGregorianCalendar(rec.getTime());
            // Skipped tallies are not counted anywhere, and the subclass is expected to report the
            // same days through getClosedDays.
            if (isClosed(cal)) continue;

            //now we collect data according to weekday and hour
            try{
                // Calendar months are 0-based and DAY_OF_WEEK runs from 1 (Sunday) to 7;
                // addTallyCount subtracts 1 to index the array.
                ch.addTallyCount(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), rec.trafficmonitoring.totalMotorized, rec.countsVehType.asDouble());
            }catch(Exception ex){
                String msg = "Ch "+rec.channelID+" @ "+cal.get(Calendar.YEAR)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH)+" "+cal.get(Calendar.HOUR_OF_DAY)+":00";
                RawFmtUtils.throwException(this, msg, ex);
            }
        } //data
        
        // Applied after all tallies so that closures gathered by loadClosures cover every month;
        // this runs for each channel in the same way.
        for (int month=0; month < 12; month++)
            for (TMG2016AADTAnnualChannelData ch : aadt_channel.values())
                ch.setClosedDays(month, getClosedDays(month));
    }

    /**
     * Number of days in the given month on which the road was closed; none by default.
     * @param month
     * @return 
     */
    protected int getClosedDays(int month){return 0;}

    /**
     * Hook for loading road closures before the tallies are summarized; does nothing by default.
     */
    protected void loadClosures(RawTrafficData data){}

    /**
     * Tallies at times for which this returns true are skipped; none by default.
     * @return 
     */
    protected boolean isClosed(GregorianCalendar cal) {
        return false;
    }

    //<editor-fold defaultstate="collapsed" desc="Display and Data Classes">

    /**
     * Twelve months of data of one channel, and the AADT derived from them.
     */
    public static class TMG2016AADTAnnualChannelData{
        public ChannelData channel;
        public final TMG2016AADTMonthlyChannelData[] months = new TMG2016AADTMonthlyChannelData[12];
        public final int maxclass;
        
        /**
         * This month / year will be the start date of the AADT, not calendar year.
         */
        public final int yearStart(){return months[11].year;} // December always falls in the start year
        
        /**
         * This month / year will be the end date of the AADT, not calendar year.
         * @return 
         */        
        public final int yearEnd(){return months[0].month==0 ? months[0].year : months[0].year+1;}

        private TMG2016AADTAnnualChannelData(ChannelData ch, long firstDate, int maxclass){
            this.channel=ch;
            this.maxclass = maxclass;
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(firstDate);
            // The twelve months begin at the month of the first tally, so the period can cross a
            // calendar year, as yearEnd shows.
            RawFmtUtils.trimMonth(gc);

            for (int m=0; m < 12; m++){
                // Each month is kept at its calendar index, as tallies are filed by calendar month.
                TMG2016AADTMonthlyChannelData md = months[gc.get(Calendar.MONTH)] = new TMG2016AADTMonthlyChannelData(this, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH));
                for (int d=0; d < 7; d++){
                    int dow = gc.get(Calendar.DAY_OF_WEEK);
                    //how many Tuesdays etc does this month have
                    md.daysInDayOfWeek[dow-1] = (gc.getActualMaximum(Calendar.DAY_OF_MONTH) - gc.get(Calendar.DAY_OF_MONTH)) / 7 + 1;
                    gc.add(Calendar.DAY_OF_MONTH, 1);
                }
                // Resets to day 1 before moving on, so the next month's seven-day walk starts on
                // its first day.
                gc.set(Calendar.DAY_OF_MONTH, 1);
                gc.add(Calendar.MONTH, 1);   
            }
        }
        protected void setClosedDays(int month, int daysClosed){
            months[month].daysClosed = daysClosed;
        }
        
        protected void addTallyCount(int month, int dow, int hod, long totalMotorized, double[] countsVehType){
            months[month].tallies_dow_hod[dow-1][hod].add(totalMotorized, countsVehType);
        }

        /**
         * Average of the monthly MADT values, weighted by the days in each month.
         * Error messages of invalid months are collected in the result.
         * @return
         * @throws RuntimeException 
         */
        public ValidValue getAADT() throws RuntimeException{
            ValidValue result = new ValidValue();
            double numerator = 0;
            int denominator=0;
            for (int m = 0; m < 12; m++){
                ValidValue madt = months[m].getMADT();
                int daysinmonth = months[m].daysInMonth();
                // Each MADT is weighted by open days, so a month with more closed days weighs
                // less; an invalid MADT still enters the sum and only adds its message.
                numerator += (daysinmonth * madt.value);
                denominator += daysinmonth;
                if (!madt.isValid())
                    result.addErrorMessage(madt.getErrorMessage());
            }
            // If closures remove every day of the year the denominator is 0 and the result is NaN,
            // not an exception.
            result.value = numerator / denominator;
            return result;
        }
                
        /**
         * Display the vehicle class quantities derived from the MADT of this channel in the given month.
         * @param month
         * @return 
         */
        public double[] getVehClassCounts(int month){
            double[] result = new double[maxclass+1];
            ValidValue madt = months[month].getMADT();
            // These fractions are the daily class counts divided by their truncated total, so they
            // can add up to slightly more than 1.
            double[] classfractionpermonth = months[month].getVehClassFractions();
            for (int vc=0; vc < classfractionpermonth.length; vc++)
                result[vc] += (classfractionpermonth[vc] * madt.value);
            return result;
        }

        /**
         * Display the vehicle class quantities of this channel, averaged over the 12 months.
         * @return 
         */
        public double[] getVehClassCounts(){
            double[] result = new double[maxclass+1];
            for (int m=0; m<12; m++){
                double[] classesInMonth = getVehClassCounts(m);
                for (int vc=0; vc<result.length; vc++)
                    result[vc] += (classesInMonth[vc] / 12);
            }
            return result;
        }
    }
    
    /**
     * Sum data for every day in the month for each DOW, HOD.
     */
    public static class TMG2016AADTMonthlyChannelData{
        //<editor-fold defaultstate="collapsed" desc="Data">
        private final TMG2016AADTAnnualChannelData channelData;
        public final int year;
        public final int month;
        public final int[] daysInDayOfWeek = new int[7];
        
        
        /**
         * Number of days closed, subtracted from the days in this month.
         */
        public int daysClosed = 0;
        private final NCount[][] tallies_dow_hod = new NCount[7][24];
        
        /**
         * @param ch
         * @param yr
         * @param mn 
         */
        private TMG2016AADTMonthlyChannelData(TMG2016AADTAnnualChannelData ch, int yr, int mn){
            this.channelData=ch;
            year = yr;
            month = mn;
            //there are no counts in here yet!!see addTallyCount
            //so initialize a bunch of zeroes.
            for (int dow = 0; dow < 7; dow++)
                for (int hod=0; hod < 24; hod++)
                    tallies_dow_hod[dow][hod] = new NCount(month, dow, hod, ch.maxclass);
        }
//</editor-fold>
        
        /**
         * Days in this month less the closed days.
         * @return 
         */
        public int daysInMonth(){
            int result = 0;
            for (int d : daysInDayOfWeek) result += d;
            result -= daysClosed;
            return result;
        }
        
        public int getHoursWithData(){
            int result = 0;
            int[] hours_by_dow = getHoursWithDataPerDOW();
            for (int dow=0; dow<7; dow++)
                result += hours_by_dow[dow];
            return result;  
        }
        
        public int[] getHoursWithDataPerDOW(){
            int[] result = new int[7];
            for (int dow = 0; dow < 7; dow++)
                for (int hod=0; hod < 24; hod++)
                    result[dow] += tallies_dow_hod[dow][hod].numberCounted;
            return result;  
        }    
        
        /**
        * Calculate the mean daily count from the hourly averages by DOW and HOD, weighted by the days of each DOW.
        * Every DOW and hour without data adds an error message.
        * @return 
        */
        private ValidValue getMADT(){
            ValidValue result = new ValidValue();
            double counts=0.0;
            int wsum=0;

            for (int dow = 0; dow < 7; dow++){
                double daySum=0.0;
                int hoursWithData=0;
                for (int h=0; h < 24; h++){
                    // An hour with no data adds 0 to the day total, so the MADT is still computed
                    // but comes out lower and is flagged by the error message.
                    daySum += tallies_dow_hod[dow][h].getHourlyAvg();
                    if (tallies_dow_hod[dow][h].numberCounted>0) hoursWithData++;
                    else result.addErrorMessage("Not enough hours recorded: channel="+this.channelData.channel.getChannelID()+" month="+(month+1)+" weekday="+(dow+1)+" hour="+h);
                }
                // Each weekday's 24-hour total is weighted by how often that weekday occurs in the
                // month. Example: with 5 Tuesdays at 1000 and 4 of each other day at 900,
                // (5*1000+26*900)/31 is about 916.
                counts += (daysInDayOfWeek[dow] * daySum);
                // Weights are the full weekday counts; closed days are not subtracted here, only
                // in daysInMonth.
                wsum += daysInDayOfWeek[dow];
            }
            result.value = (counts / wsum);
            return result;
        }

        /**
         * Split the MADT into vehicle classes by the class shares of all hours with data.
         * @return empty array if there are no vehicle classes
         */
        private double[] getDailyVehClassCounts(){
            // A maxclass below 1 means the data has no vehicle classes.
            if (channelData.maxclass < 1) 
                return new double[0];
            
            double madt=getMADT().value;
            long motorized=0;
            double[] classCounts = new double[this.channelData.maxclass+1];
            for (int dow = 0; dow < 7; dow++){
                for (int h=0; h < 24; h++){
                    if (tallies_dow_hod[dow][h].numberCounted > 0){
                        Counts cnt = tallies_dow_hod[dow][h].getCount();
                        motorized += cnt.motorized;
                        double[] countsVehType = cnt.getVehClassCountFraction();
                        for (int vc=0; vc < classCounts.length; vc++)
                            classCounts[vc] += (countsVehType[vc] * cnt.motorized);
                    }
                }
            }
            for (int vc=0; vc < classCounts.length; vc++)
                classCounts[vc] = (madt * classCounts[vc] / motorized);
            return classCounts;
        }
        
           
        /**
         * Total of the daily vehicle class counts, truncated to an integer.
         * @return 
         */
        public int getVehClassCount(){
            int result=0;
            for (double vc : getDailyVehClassCounts())
                result += vc;
            return result;
        }
        
        /**
         * These are the fractions of motorized counts for each vehicle type.
         * @return 
         */
        private double[] getVehClassFractions(){
            double[] classCounts = getDailyVehClassCounts();
            double[] result = new double[classCounts.length];
            if(result.length == 0) return result; //for non-vol formats, return zero length array.
            double total = getVehClassCount();
            // Returns all zeros rather than dividing by zero when no class volume is seen.
            if(total == 0) return result;
            for(int i=0; i < result.length; i++)
                result[i] = (classCounts[i] / total);
            return result;
        }
    }
    //</editor-fold>    


    /**
     * Motorized counts plus counts by vehicle class.
     */
    public static class Counts{
        public long motorized;
        private final double[] countsVehType;
        
        private Counts(int maxclass){
            this.countsVehType = new double[maxclass > 0 ? maxclass+1 : 0];
        }
        
        private void add(Counts o){
            this.motorized += o.motorized;
            for (int vc=0; vc < this.countsVehType.length; vc++)
                this.countsVehType[vc] += o.countsVehType[vc];
        }
        
        /**
         * Return the fractions of these counts for each veh type.
         * @return 
         */
        public double[] getVehClassCountFraction(){
            double[] result = new double[countsVehType.length];
            double total = 0;
            for (int vc=0; vc < this.countsVehType.length; vc++)
                total += this.countsVehType[vc];
            // Returns zeros when no vehicles of any class were counted, so the caller adds nothing
            // for this hour.
            if (total == 0) return result;
            for (int vc = 0; vc < this.countsVehType.length; vc++)
                result[vc] += (this.countsVehType[vc] / total);
            return result;
        }
        
        @Override
        public String toString(){
            // With no classes this shows -1 classes.
            return this.motorized+" "+(countsVehType.length-1)+" classes";
        }
    }
    
    /**
     * Counts of one month, weekday and hour, kept separately for each day recorded (at most 5).
     */
    public static class NCount{
        private final int month;
        private final int dow;
        private final int hour;
        
        /**
         * month and dow are 0-indexed; messages show them 1-indexed.
         */
        private NCount(int month, int dow, int hod, int maxclass){
            this.month=month;
            this.dow = dow;
            this.hour=hod;
            for (int i=0; i < _count.length; i++)
                _count[i]= new Counts(maxclass);
        }

        /**
         * One slot per occurrence of the weekday in the month; tallies fill the slots in arrival
         * order, regardless of which date they came from.
         */
        private final Counts[] _count = new Counts[5]; //days in month for a dow

        public int numberCounted;
        /**
         * For the current hour, save motorized counts and vehicle types.
         */
        public void add(long totalMotorized, double[] countsVehType){
            // A weekday occurs at most five times in a month, so a sixth tally for the same month,
            // weekday and hour is treated as a duplicate and fails the whole operation.
            if (numberCounted == _count.length) throw new ArrayIndexOutOfBoundsException("Too many counts for month="+(month+1) + " weekday="+(dow+1) + " hour="+hour);
            this._count[numberCounted].motorized += totalMotorized;
            for (int vc=0; vc < this._count[numberCounted].countsVehType.length; vc++)
                this._count[numberCounted].countsVehType[vc] += countsVehType[vc];
            numberCounted ++;
        }
        
        /**
         * Sum the counts of all recorded days.
         * @return {@link Counts} as separate motorized and class counts.
         */
        public Counts getCount(){
            // Counts adds one to maxclass, so passing length-1 rebuilds an array of the same
            // length; a zero-length class array gives -1, which again gives zero length.
            Counts result = new Counts(this._count[0].countsVehType.length-1);
            for (int i=0; i < numberCounted; i++)
                result.add(this._count[i]);
            return result;
        }

        public double getHourlyAvg(){
            // Averages over the days recorded, not over all the days in the month.
            return numberCounted > 0 ? (double) getCount().motorized / numberCounted : 0;
        }
        
        @Override
        public String toString(){
            return numberCounted+" in month="+(month+1) + " weekday="+(dow+1) + " hour="+hour;
        }
    }

}
