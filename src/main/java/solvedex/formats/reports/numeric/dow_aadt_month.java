/*
 * Builds average daily traffic for each day of the week and each month of the year. The result is
 * a month-of-year axis with one series per weekday, ordered by the configured day order. doInit
 * picks the method: monthly tallies choose bymonth, and hourly motorized data covering more than
 * three months chooses byhr. doCreate then runs the chosen method. The byhr path buckets tallies
 * by month, weekday and hour. It divides the total motorized count by the number of distinct hours
 * covered, expressed in days.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatisticEnum;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Average Annual Daily Traffic, by Day of Week and Month of Year 
 */
public class dow_aadt_month implements NumericReportFragment 
    {
    /**
     * Holds the day order and the method chosen by doInit. doCreate reads both.
     */
    public final dow_aadt_month_Options options = new dow_aadt_month_Options();

    @Override
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

    @Override
    public NumericDataStatistics[] getAvailableFieldStats() {
        return new NumericDataStatistics[] { NumericDataStatisticEnum.average }; 
    }

    @Override
    public NumericDataStatistics[] getAvailableSeriesStats() {
        return new NumericDataStatistics[] { NumericDataStatisticEnum.average }; 
    }

    @Override
    public FragmentComputationOptions createComputationOptions() 
        {
        return options.createComputationOptions(getKey());
        }
    
    public boolean canComputeFromMonths(final RawTrafficDataHeader header)
        {
        return (header.T.TD == TallyDurationEnum.month);     
        }

    public boolean canComputeFromMotorizedHours(final RawTrafficDataHeader header)
        {
        // Needs hourly tallies that carry a motorized total, over a study range longer than three
        // months.
        return (header.T.TD == TallyDurationEnum.hr &&
                header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized) && 
                header.S.SR.getDurationMonths() > 3 );     
        }
    
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) 
        {
        // Empty data is rejected before any method is tried.
        if (data.numberOfTallies() == 0) return false; 
        if (canComputeFromMonths(data.header)) 
            { 
            // The monthly test comes first, so monthly data never takes the hourly path.
            options.methodOfComputing = MethodOfComputing.bymonth;
            options.setFromComputationOptions(computationOptions);
            return true; 
            }
        if (canComputeFromMotorizedHours(data.header))
            {
            options.methodOfComputing = MethodOfComputing.byhr; 
            options.setFromComputationOptions(computationOptions);
            return true;
            }
        return false; 
        }


    public WKAxisFieldEnum getYAxis() 
        { 
        return WKAxisFieldEnum.aadt; 
        }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData inputData) throws Exception 
        {
        // Series are ordered by the configured day order. Values are later placed with
        // getIndexFromDayID, so the order changes only the column layout.
        NumericReportHelper.DOWSeries series = new NumericReportHelper.DOWSeries(options.getIDs());
        AxisNumericData X = AxisFactory.createMOYAxis();
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), X, getYAxis(), series);
        // Results are whole vehicles per day, so they are shown with no decimals.
        result.valueformat="0";
        // methodOfComputing starts as null. doCreate depends on doInit having succeeded and chosen
        // a method.
        options.methodOfComputing.compute(inputData, options, result);
        return result;
        }

    enum MethodOfComputing
        {
        bymonth 
            {
            @Override
            public void compute(final RawTrafficData inputData, final dow_aadt_month_Options options, NumericReportData result)
                {
                for (int month=0; month<12; ++month)
                    {
                    for (int dowSunEq0=0; dowSunEq0<7;++dowSunEq0)
                        {

                        int seriesIndex = options.getIndexFromDayID(dowSunEq0+1); 
                        }
                    }                
                }
            }, 

        byhr 
            {
            @Override
            public void compute(final RawTrafficData inputData, final dow_aadt_month_Options options, NumericReportData result)
                {
                // Puts all tallies into buckets before the month and weekday loop asks for
                // averages.
                byhr_result bhr = new byhr_result(inputData); 
                compute(bhr, options, result); 
                }
            
            private void compute(final byhr_result bhr, final dow_aadt_month_Options options, NumericReportData result)
                {
                for (int monthJanEq0=0; monthJanEq0<12; ++monthJanEq0)
                    {
                    for (int dowSunEq1 = 1; dowSunEq1 < 8; ++dowSunEq1)
                        {
                        // A null ADT means no hours were recorded for that month and weekday. That
                        // cell is left unset.
                        Double adt = bhr.getADT(monthJanEq0, dowSunEq1);
                        if (adt == null)
                            { 
                            }
                        else
                            {
                            // Maps the weekday, where Sunday is 1, to its series column under the
                            // configured day order. Month index 0 is January on the axis.
                            final int dowSeries = options.getIndexFromDayID(dowSunEq1); 
                            final double dailyValue = adt.doubleValue();
                            result.addValue(dowSeries, monthJanEq0, dailyValue);
                            }
                        }
                    }                
                }
            }; 
        
        abstract public void compute(final RawTrafficData inputData, final dow_aadt_month_Options options, NumericReportData result);
        }

    static class dow_aadt_month_Options extends dow_aadtdf_month.dow_aadtdf_month_Options
        {
        /**
         * Stays null until doInit chooses a method.
         */
        public MethodOfComputing methodOfComputing = null; 
        }

    static class byhr_result
        {
        /**
         * Buckets indexed as [month 0-11][weekday - 1][hour 0-23]. This relies on getMonth giving
         * 0-11, getDOW giving 1-7 and getHour giving 0-23; other values would go out of bounds.
         */
        final ArrayList<VehicleTallyRec> totalMotorized[][][] = new ArrayList[12][7][24]; 
        final HashMap<Long, ArrayList<VehicleTallyRec>> hours = new HashMap<>();    
        public final TallyDurationEnum TD; 
        private final int channels; 
        
        public byhr_result(final RawTrafficData inputData)
            {
            this.TD = inputData.header.T.TD;
            // Every bucket gets an empty list up front, so the readers can loop without null
            // checks.
            for (int m=0; m<12; ++m) for (int d=0; d<7; ++d) for (int h=0; h<24; ++h) totalMotorized[m][d][h] = new ArrayList<>(); 
            this.channels = inputData.header.S.getNumberOfChannels();
            
            for (VehicleTallyRec tly : inputData.tallies())
                {
                int month = RawFmtUtils.getMonth(tly.getTime()); 
                int dowSunEq1 = RawFmtUtils.getDOW(tly.getTime());
                int hour = RawFmtUtils.getHour(tly.getTime());
                // Tallies from every channel at the same time go into the same bucket.
                totalMotorized[month][dowSunEq1-1][hour].add(tly);
                
                hours.get(tly.getTime());
                }            
            }
        
        /**
         * Counts distinct tally timestamps over all 24 hours of one month and weekday. Several
         * channels reporting the same hour count as one hour.
         */
        private int getHours(int monthJanEq0, int dowSunEq1)
            {
            HashSet<Long> uniqueHours = new HashSet<>(); 
            for (int hour=0; hour<24; ++hour)
                {
                for (VehicleTallyRec tly : totalMotorized[monthJanEq0][dowSunEq1-1][hour])
                    {
                    uniqueHours.add(tly.getTime());
                    }
                }
            return uniqueHours.size(); 
            }
        
        /**
         * Adds up the motorized totals of every tally in the month and weekday across all
         * channels, so the result is the total over all directions.
         */
        private long getMotorized(int monthJanEq0, int dowSunEq1)
            {
            long result = 0; 
            for (int hour=0; hour<24; ++hour)
                {
                for (VehicleTallyRec tly : totalMotorized[monthJanEq0][dowSunEq1-1][hour])
                    {
                    result += tly.trafficmonitoring.totalMotorized; 
                    }
                }
            
            return result; 
            }

        public Double getADT(int monthJanEq0, int dowSunEq1)
            {
            // Vehicles divided by days covered. For example, 4800 vehicles over 48 distinct hours
            // is 48/24 = 2 days, giving an ADT of 2400.
            long totalVehsInDay = getMotorized(monthJanEq0, dowSunEq1); 
            int totalHoursInDay = getHours(monthJanEq0, dowSunEq1);
            // Returns null instead of dividing by zero days.
            if (totalHoursInDay==0) return null; 
            double days = totalHoursInDay / 24.0; 
            return totalVehsInDay / days; 
            }

        /**
         * Pools all twelve months for one weekday before dividing, so months with more recorded
         * hours weigh more.
         */
        public Double getADT(int dowSunEq1)
            {
            long totalVehsInDay = 0; 
            int totalHoursInDay = 0;
            for (int monthJanEq0=0; monthJanEq0<12; ++monthJanEq0)
                {
                totalVehsInDay += getMotorized(monthJanEq0, dowSunEq1); 
                totalHoursInDay += getHours(monthJanEq0, dowSunEq1);
                }
            if (totalHoursInDay==0) return null; 
            double days = totalHoursInDay / 24.0; 
            return totalVehsInDay / days; 
            }

        }

    }
