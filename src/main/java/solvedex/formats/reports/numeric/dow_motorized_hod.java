/*
 * Builds a report of average hourly tallied values (motorized by default) for each day of the week
 * and hour of the day, and attaches each day's peak hour as series statistics. doInit picks a
 * tallies-only or a vehicles-only computation, trying tallies first, and loads the options.
 * doCreate then runs that computation. After that, loadDOW_HOD folds each tally that passes the
 * channel filter into a 7 by 24 DOW_HOD grid, and convertToNumericReportData turns the grid into
 * series values. doInit must succeed before doCreate, because howToCompute stays null until then.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.XAxisDataStatistics;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WeekDayHelper;
import solvedex.traffic.formats.operators.BiDirVol;

import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntPredicate;

public class dow_motorized_hod extends CountTallyReport
{
	/**
	 * Extends the day-of-week options inherited from dow_aadtdf_month with a channel filter.
	 */
	public static class dow_motorized_hod_options extends dow_aadtdf_month.dow_aadtdf_month_Options
	{

            @Override
            protected void assignToComputationOptions(FragmentComputationOptions result)
            {
                super.assignToComputationOptions(result);
                // New computation options always carry "all" as the default channel filter.
                result.setFragmentProperty("channelfilter", "all");
            }

            @Override
            protected void setFromComputationOptions(FragmentComputationOptions computationOptions)
            {
                super.setFromComputationOptions(computationOptions);
                FragmentComputationOptions.FragmentComputationProperty channelfilter_value = computationOptions.getFragmentProperty("channelfilter");
                // When the property is absent, filterMatch keeps its current value, which starts
                // as null.
                if( channelfilter_value != null )
                {
                    filterMatch = ChannelFilter.createFilterMatch(channelfilter_value.value);
                }
            }
            

            /**
             * null means no filtering, so every tally is used.
             */
            ChannelFilter.FilterMatch filterMatch = null;
            /**
             * Takes a Sunday-equals-1 day number and is applied in KeyTimeValues to mark workdays.
             */
            public final IntPredicate isWorkday = WeekDayHelper.WorkdayPatternEnum.westernworld.getWorkday();
	}
	
	public final dow_motorized_hod_options options = new dow_motorized_hod_options();
            
    /**
     * null until doInit finds a computation that can run.
     */
    private hod_motorized_date.hod_motorized_date_HowToGetMotorized howToCompute;    
    
    
    @Override
    public FragmentComputationOptions createComputationOptions()
    {
        return  options.createComputationOptions(getKey());
    }
     
	@Override
	public TallyCountField getTalliedProperty() {return TrafficMonitoringTallyFieldNamespace.motorized;}
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
    {
        // The tally-based computation is preferred; vehicles are tried only if tallies cannot be
        // used, and false is returned if neither can.
        if( hod_motorized_date.hod_motorized_date_HowToGetMotorized.talliesonly.canCompute(fileName,data,this))
        {
            howToCompute = hod_motorized_date.hod_motorized_date_HowToGetMotorized.talliesonly;
            // Options are read only on success, so a failed doInit leaves them unchanged.
            options.setFromComputationOptions(computationOptions);
            return true;
        }
        else if( hod_motorized_date.hod_motorized_date_HowToGetMotorized.vehiclesonly.canCompute(fileName,data,this))
        {
            howToCompute = hod_motorized_date.hod_motorized_date_HowToGetMotorized.vehiclesonly;
            options.setFromComputationOptions(computationOptions);
            return true;
        }
        return false;
    }        
    
    
	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
        DOW_HOD structure = createDOW_HOD(fileName,data);
        NumericReportData result = convertToNumericReportData(fileName.getStationID(),structure);
        return result;
    }
        
    public DOW_HOD createDOW_HOD(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
    {
        // loadDOW_HOD reads only data.tallies(), so it works on whatever exec leaves in data.
        howToCompute.exec(fileName,data);
        return loadDOW_HOD(data);
    }

    protected DOW_HOD loadDOW_HOD(RawTrafficData data) throws Exception
    {        
        DOW_HOD result = new DOW_HOD();
        for(VehicleTallyRec tally : data.tallies())
        {
            boolean canUse = true;
            if( options.filterMatch != null )
            {
                // The filter is given the header and the tally's channel ID.
                canUse = options.filterMatch.matches(data.header,tally.channelID);
            }
            if( canUse )
            {
                // The time is cut to the hour, so tallies in the same clock hour share one key in
                // clockHours.
                KeyTimeValues times = new KeyTimeValues(tally.getTime(),options.isWorkday);
                Number value = getTalliedProperty().get(tally,data.header.F.FU);
                // Only value.intValue() is added, so fractional values are truncated. Example:
                // Monday tallies at 08:00 and 08:30 with values 40 and 50 give count 90, minutes
                // 30+30 if TD is 30, and one clock hour.
                result.addTally(times.getTime(),times.dowSunEq1,times.hod,value,data.header.T.TD.minutes);
            }
        }
        return result;
    }
    

    
    /**
     * Derives the hour-truncated time, the weekday, the hour and a workday flag from one
     * timestamp.
     */
    public static class KeyTimeValues implements TimedObject
    {
        public final GregorianCalendar timeAtHour;
        
        public final int dowSunEq1;
        public final int hod;
        private final boolean isWorkday;
        public KeyTimeValues(long time, IntPredicate computeWorkday)
        {   
            timeAtHour = RawFmtUtils.trimHour(time);
            dowSunEq1 = RawFmtUtils.getDOW(time); 
            hod = RawFmtUtils.getHour(time); 
            isWorkday = computeWorkday.test(dowSunEq1);
        }
        @Override
        public long getTime()
        {
            return timeAtHour.getTimeInMillis();
        }

        public boolean isWorkday()
        {
            return isWorkday;
        }
        public boolean isWeekend()
        {
            return !isWorkday();
        }
        
    }
    

    public WKAxisFieldEnum getYAxis()
	{
        return WKAxisFieldEnum.motorized;
    }
    
    
    /**
     * Writes every non-null cell average as a value, then adds peak-hour statistics to each of the
     * seven day series.
     */
    private NumericReportData convertToNumericReportData(String stationID, DOW_HOD structure)
    {
        // The series order follows the day order held in options.
        int[] dayorder = options.getIDs();
        
        NumericReportHelper.DOWSeries seriesData = new NumericReportHelper.DOWSeries(dayorder);
        AxisNumericData x = AxisFactory.createHODAxis();
        NumericReportData result = new NumericReportData(getKey(),stationID, x, getYAxis(), seriesData);
        for (int dowSunEq1 = 1; dowSunEq1 <= 7; dowSunEq1++)
        {
            for (int hod = 0; hod < 24; hod++)
            {
                Double value = structure.getHourlyAverageValue(dowSunEq1, hod);
                // Cells with no tallies return null and are left without a value.
                if (value != null)
                {
                    int dowSeriesID = options.getIndexFromDayID(dowSunEq1);
                    result.addValue(dowSeriesID, hod, value);
                }
            }
        }
        // Runs for all seven days, even days with no data; such a day stores a null phvalue and an
        // phhour of -1.
        for (int dowSunEq1 = 1; dowSunEq1 <= 7; dowSunEq1++)
        {
            int dowSeriesID = options.getIndexFromDayID(dowSunEq1);
            NumericDataSeries series = result.getSeries(dowSeriesID);
            PeakHour ph = structure.getPeakHour(dowSunEq1);
            series.computedStats.add(PeakHourSeriesStateEnum.phvalue,ph.getValue());
            series.computedStats.add(PeakHourSeriesStateEnum.phhour,ph.hour);
        }        
        return result;
    }
    
    /**
     * Both constants return null from getValue and only serve as keys, with ID and label equal to
     * the constant name.
     */
    public enum PeakHourXAxisStateEnum implements XAxisDataStatistics
    {
        phvalue{
            public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {return null;
            }
        },
        phhour{
            public Number getValue(NumericReportData data, ReportDisplayOptions opts, int xIntervalID) {return null;
            }
        },
        ;
        public String getID() {return name();}
        public String getLabel() {return name();}
    }

    /**
     * getValue returns null for both constants; the actual figures are stored directly in a
     * series' computedStats under these keys.
     */
    public enum PeakHourSeriesStateEnum implements NumericDataStatistics
    {
        phvalue{
            public Number getValue(NumericDataSeries series, ReportDisplayOptions opts) {return null;
            }
            public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts){ return null;
            }
        },
        phhour{
            public Number getValue(NumericDataSeries series, ReportDisplayOptions opts) {return null;
            }
            public Number getValue(NumericDataSeries series, int fromIntervalID, int toIntervalID, ReportDisplayOptions opts){ return null;
            }
        },
        ;
        public String getID() {return name();}
        public String getLabel() {return name();}

    }    
    /**
     * Tracks the hour with the highest average; hour stays -1 and value stays null until a
     * non-null average is included.
     */
    public static class PeakHour
    {
        public int hour = -1;
        public BiDirVol value;
        
        public Number getValue()
        {
            return value != null ? value.getTotal() : null;
        }
        private void include(int hod, Double avg)
        {
            if( avg == null )
                return;
            
            if( value == null )
            {
                // The average is held in N_E, and later comparisons use getTotal() of the same
                // object.
                value = new BiDirVol(0L);
                value.N_E = avg;
                hour = hod;
                return;
            }            
            // A strict comparison keeps the earlier hour on a tie: if 08 and 17 both average 500,
            // hour stays 8.
            if( avg > value.getTotal())
            {
                hour = hod;
                value.N_E = avg;
            }
        }  
        
    }
        
    /**
     * Accumulates one day-and-hour cell: the summed count, the summed tally minutes and the set of
     * distinct hour starts that contributed.
     */
    public static class DOW_HOD_Value
    {
        public int count;
        public int minutes;     
        public final Set<Long> clockHours = new HashSet<Long>();
        
        
        public double getCounterHours()
        {
            return minutes / 60.0;
        }
        public double getFractionCounted()
        {
            // NO WAY TO DETERMIN THIS
            return 1;
        }
        /**
         * minutes of zero means no tally reached the cell, so null is returned. Otherwise the
         * count is divided by the number of distinct clock hours, not by minutes: 300 counted over
         * three different Mondays at 08:00 gives 100.
         */
        public Double getHourlyAverage()
        {
            if( minutes == 0 )
                return null;
            
            double timeFactor = getFractionCounted() / (double) clockHours.size();
            return count * timeFactor;
        }
    }
    
    /**
     * Grid indexed by [dowSunEq1-1][hod], with every cell created up front so addTally never meets
     * null.
     */
    public static class DOW_HOD
    {
        //[sunday=0, monday] [0-23 hour]
        public DOW_HOD_Value[][] values = new DOW_HOD_Value[7][24];
        
        public DOW_HOD()
        {
            for(int dow = 0 ; dow < 7 ; dow++)
            {
                for(int hod = 0; hod <24 ; hod++)
                {
                    values[dow][hod]  = new DOW_HOD_Value();
                }
            }            
        }
        
        /**
         * dowSunEq1 must be 1 to 7 and hod 0 to 23, or the array access throws.
         */
        public void addTally(long hourEvent, int dowSunEq1, int hod, Number value, int periodMins)
        {
            values[dowSunEq1-1][hod].count += value.intValue();
            values[dowSunEq1-1][hod].minutes += periodMins;
            values[dowSunEq1-1][hod].clockHours.add(hourEvent);
        }
        
        
        public Double getHourlyAverageValue(int dowSunEq1, int hod)
        {
            return values[dowSunEq1-1][hod].getHourlyAverage();
        }
        
        /**
         * Averages the hour over only the days that have data: Monday 100, Tuesday 200 and other
         * days null give 150. Returns null if no day has data.
         */
        public Double getHourlyAverageValue(int hod)
        {
            double sum = 0;
            int count = 0;
            for(int dowSunEq1 = 1; dowSunEq1 < 8 ; dowSunEq1++)
            {
                Double a = getHourlyAverageValue(dowSunEq1,hod);
                if( a != null )
                {
                    sum += a;
                    count ++;
                }
            }
            if( count > 0 )
                return sum / (double) count;
            else
                return null;
        }
        /**
         * This is the mean of the hourly averages that exist, not a daily total: three hours with
         * 100, 200 and 300 give 200.
         */
        public Double getDailyAverageValue(int dowSunEq1)
        {
            double sum = 0;
            int count = 0;
            for(int hod = 0; hod < 24; hod++)
            {
                Double a = getHourlyAverageValue(dowSunEq1,hod);
                if( a != null )
                {
                    sum += a;
                    count++;
                }
            }
            if( count > 0 )
                return sum / (double) count;
            else
                return null;
        }

        
        /**
         * Scans hours 0 to 23 in order, which together with the strict comparison in include makes
         * the earliest maximum win.
         */
        public PeakHour getPeakHour(int dowSunEq1)
        {
            PeakHour result = new PeakHour();
            for(int hod = 0; hod < 24; hod++)
            {
                Double avg = getHourlyAverageValue(dowSunEq1,hod);
                result.include(hod,avg);
            }            
            return result;
        }
    }
    
}
