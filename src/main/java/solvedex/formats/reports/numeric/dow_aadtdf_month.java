/*
 * Builds a table of daily traffic factors for each weekday and month. It tries three sources in a
 * fixed order. The first is monthly tallies that already carry per-weekday factors. The second is
 * monthly AADT values, turned into month factors. The third is daily or finer motorized counts,
 * run through the TMG 2016 AADT computation. The selected source yields monthly data with aadtdf_1
 * to aadtdf_7 fields. toFactorTable reads those fields into a 12-month table, and doCreate writes
 * the table out as one series per weekday on a month-of-year axis.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WeekDayHelper;
import solvedex.traffic.formats.operators.AADT_ExpansionFactors;
import solvedex.traffic.formats.operators.ComputeTMG2016AADT;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Average Annual Daily Traffic, by Day of Week and Month of Year 
 */
public class dow_aadtdf_month implements NumericReportFragment 
    {

    /**
     * Day-order setting shared with the AADT-by-weekday fragment, which extends it.
     */
    public static class dow_aadtdf_month_Options extends NumericReportFragment_Options
        {
        public static final String DAY_ORDER = "dayorder"; 
        public WeekDayHelper.DayOrderEnum dayorder = WeekDayHelper.DayOrderEnum.sunday_end;

        public int[] getIDs()
            {
            return dayorder.getIDs(); 
            }

        public int getIndexFromDayID(int dowSunEq1)
            {
            return dayorder.getIndexFromDayID(dowSunEq1); 
            }
     
        @Override
        protected void assignToComputationOptions(FragmentComputationOptions result) 
            {
            // Stores the day order by its ordinal, so reordering DayOrderEnum would change what
            // saved options mean.
            result.setFragmentProperty(DAY_ORDER, dayorder.ordinal());
            }

        @Override
        protected void setFromComputationOptions(FragmentComputationOptions computationOptions) 
            {
            // Uses the current day order when the property is absent. The stored int is used
            // directly as an index into values().
            int dayorderID = computationOptions.getFragmentProperty(DAY_ORDER).asInt(this.dayorder.ordinal()); 
            this.dayorder = WeekDayHelper.DayOrderEnum.values()[dayorderID];
            }
        }
    
    public final dow_aadtdf_month_Options options = new dow_aadtdf_month_Options();
    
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
    public FragmentComputationOptions createComputationOptions() 
        {
        return options.createComputationOptions(getKey());
        }
    
    public WKAxisFieldEnum getYAxis() 
        { 
        return WKAxisFieldEnum.values; 
        }

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) 
        {
        // Empty data is rejected before any source is checked.
        if (data.numberOfTallies() == 0) return false; 
        
        // doInit only checks that some source fits. The source is chosen again, and built, in
        // doCreate.
        for (MethodOfEvaluation moe : MethodOfEvaluation.values())
            {
            if (moe.isAvailable(data))
                {
                if (computationOptions != null) options.setFromComputationOptions(computationOptions);
                return true; 
                }
            }
        
        // Reached only when no method fits; uses the same null check as above.
        if (computationOptions != null) options.setFromComputationOptions(computationOptions);
        
        return false; 
        }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData inputData) throws Exception 
        {
        RawTrafficData data = null;
        // Sources are tried in declaration order: monthlyfactors, then aadt, then rawcounts.
        for (MethodOfEvaluation moe : MethodOfEvaluation.values())
            {
            if (moe.isAvailable(inputData))
                {
                // A source that throws ends the whole report with null; later sources are not
                // tried.
                try { data = moe.construct(fileName, inputData); } catch (Exception ex) { return null; }
                }
            // A source that returns null lets the loop go on to the next source.
            if (data != null) break; 
            }
        if (data == null) return null; 

        NumericReportHelper.DOWSeries series = new NumericReportHelper.DOWSeries(options.getIDs());
        // By now data holds monthly tallies with per-weekday factor fields.
        AnnualFactorTable factorTable = toFactorTable(data); 
        AxisNumericData X = AxisFactory.createMOYAxis();
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), X, getYAxis(), series);

        for (int month=0; month<12; ++month)
            {
            for (int dowSunEq0=0; dowSunEq0<7;++dowSunEq0)
                {
                
                // Day index 0 here matches the field aadtdf_1, which is why the series lookup adds
                // 1.
                Number value = factorTable.month[month].getDayFactor(dowSunEq0); 
                if (value != null) 
                    {
                    int dowSeries = options.getIndexFromDayID(dowSunEq0+1); 
                    result.setValue(dowSeries, month, value.doubleValue()); 
                    }
                }
            }
        // Factors are ratios near 1, so they are shown with three decimals.
        result.valueformat = "0.000";
        result.title = "Traffic Volume Factors";
        return result;
        }

    public static AnnualFactorTable toFactorTable(RawTrafficData data)
        {
        // The axle correction factor field is optional and is checked for null before use. The
        // seven weekday fields are looked up as aadtdf_1 to aadtdf_7.
        TallyCountField aadtacf = data.header.T.TF.getField(TrafficMonitoringTallyFieldNamespace.aadtacf.getId());
        TallyCountField[] aadtdf = new TallyCountField[7];
        for (int dow=0;dow<7;++dow) aadtdf[dow] = data.header.T.TF.getField("aadtdf_"+(dow+1));
        
        // The table's year comes from the first tally.
        GregorianCalendar start = RawFmtUtils.trimYear(data.getFirstTally().getTime()); 
        AnnualFactorTable result = new AnnualFactorTable(start.get(Calendar.YEAR));
        
        for (VehicleTallyRec tly : data.tallies())
            {
            int month = RawFmtUtils.getMonth(tly.getTime());
            
            for (int dow=0; dow<7; ++dow)
                {
                // A tally without a value for a weekday leaves that factor unchanged. When several
                // tallies fall in one month, the later value overwrites the earlier one.
                Number value = aadtdf[dow].get(tly,null);
                if (value != null) result.month[month].setDayFactor(dow, value.doubleValue()); 
                };
            
            if (aadtacf != null)
                {
                Number value = aadtacf.get(tly, null);
                if (value != null) result.month[month].axleCorrectionFactor = value.doubleValue(); 
                }
            }
        
        return result;
        }
    
    /**
     * Holds one factor entry per month, indexed from 0 for January, plus the year the factors
     * belong to.
     */
    public static class AnnualFactorTable
        {
        /**
         * All twelve entries are created in the constructor, so callers can index any month
         * without a null check.
         */
        public AADT_ExpansionFactors.AADT_MonthExpansionFactor[] month = new AADT_ExpansionFactors.AADT_MonthExpansionFactor[12]; 
        public final int year; 
        
        private AnnualFactorTable(int year)
            {
            this.year = year;
            for (int m=0; m<12; ++m) month[m] = new AADT_ExpansionFactors.AADT_MonthExpansionFactor(m); 
            }
        }
    
    /**
     * Each source says whether it can handle the data and, if so, builds monthly weekday-factor
     * data from it.
     */
    enum MethodOfEvaluation
        {
        monthlyfactors 
            {
            public boolean isAvailable(final RawTrafficData data)
                {
                if ( data.header.T.TD != TallyDurationEnum.month ) return false; 
                // Factors stored per tally are used only when there is a single channel, so each
                // month has one set of factors.
                if ( data.header.getNumberOfChannels() != 1) return false; 
                for (int dow=1; dow<8;++dow) if ( !data.header.T.TF.contains("aadtdf_"+dow) ) return false; 
                return true; 
                }
            
            public RawTrafficData construct(RawTrafficDataFilename fileName, final RawTrafficData inputData)
                {
                // The input already has the required layout and is passed through unchanged.
                return inputData; 
                }
            }, 
            
        aadt 
            {
            public boolean isAvailable(final RawTrafficData data)
                {
                if ( data.header.T.TD != TallyDurationEnum.month ) return false;                         
                if ( !data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.aadt) ) return false; 
                return true; 
                }
            
            public RawTrafficData construct(RawTrafficDataFilename fileName, final RawTrafficData inputData) throws Exception
                {
                int year = fileName.startDateTime[0];
                // A zero year in the file name falls back to the year in which the study range
                // starts.
                if (year==0)
                    {
                    year = RawFmtUtils.getYear(inputData.header.S.SR.getStartTime());
                    }

                int[] numberOfCounts = new int[12]; 
                
                double totalCounts = 0;                 
                double[] cumulativeAADT = new double[12]; 
                // Adds up the AADT values per month and counts the tallies in each month.
                for (VehicleTallyRec rec : inputData.tallies())
                    {
                    int month = RawFmtUtils.getMonth(rec.getTime()); 
                    cumulativeAADT[month] += rec.trafficmonitoring.aadt; 

                    totalCounts += rec.trafficmonitoring.aadt;                     
                    ++numberOfCounts[month];
                    }

                // Average monthly total over all twelve months. Each month's factor is this
                // average divided by that month's total. With totals adding up to 12000, the
                // average is 1000, so a month totalling 800 gets 1.25.
                double averageMonth = totalCounts / 12; 
                
                int allMonthsShouldHaveThisNumberOfCounts = numberOfCounts[0]; 
                
                double[] month_factors = new double[12]; 
                for (int m=0; m<12; ++m)
                    {
                    // A month with no AADT would make its factor divide by zero, so it raises an
                    // exception instead.
                    if (cumulativeAADT[m]==0) RawFmtUtils.throwException(this, "No counts recorded in month", m+1);  
                    // Every month must have as many tallies as January.
                    if (numberOfCounts[m]!=allMonthsShouldHaveThisNumberOfCounts)  RawFmtUtils.throwException(this, "Number of channels in each month must be identical", m+1);  

                    month_factors[m] = averageMonth / cumulativeAADT[m]; 
                    }
                
                return createFromFactors(inputData.header.S, year, month_factors);                
                }
            
            // Builds a new single-channel monthly dataset with the station details and one tally
            // per month. All seven weekday factors of a month are set to that month's factor.
            private RawTrafficData createFromFactors(final RawTrafficDataStation S, final int year, final double[] month_factors) throws Exception
                {
                RawTrafficData result = new RawTrafficData();
                result.header.S.copyFromExcludeChannels(S);
                result.header.S.addChannel(0);                                
                result.header.T.TD = TallyDurationEnum.month;
                
                TallyCountField[] dowFactors = new TallyCountField[7];
                for (int dow=1; dow<8; ++dow) dowFactors[dow-1] = result.header.T.TF.addField("aadtdf_"+dow);

                for (int m=0; m<12; ++m)
                    {
                    // Each monthly tally is timed at midnight on the first of its month.
                    long date = RawFmtUtils.newGregorianCalendar(year, m, 1, 0).getTimeInMillis(); 
                    VehicleTallyRec rec = result.header.T.create(0, 0, date);
                    for (int dow=0; dow<7; ++dow)
                        {
                        dowFactors[dow].set(month_factors[m], null, rec); 
                        }
                    result.addTally(rec); 
                    }
                
                return result; 
                }
            }, 
            
        rawcounts 
            {
            public boolean isAvailable(final RawTrafficData data)
                {
                // Needs tallies of a duration no later than day in the enum order, with a
                // motorized total.
                if ( data.header.T.TD.ordinal() > TallyDurationEnum.day.ordinal() ) return false;                         
                if ( !data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized) ) return false; 
                return true; 
                }

            public RawTrafficData construct(RawTrafficDataFilename fileName, final RawTrafficData inputData) throws Exception 
                {
                ComputeTMG2016AADT compute = new ComputeTMG2016AADT();
                // The TMG computation derives expansion factors from the raw counts. convertToGC
                // turns them into the monthly weekday-factor layout for the year taken from the
                // file name.
                compute.operate(inputData);
                AADT_ExpansionFactors factors = compute.getFactors(); 
                return factors.convertToGC(fileName.getYear(), null, null, -1);
                }
            };
        
        public abstract boolean isAvailable(final RawTrafficData data);
        public abstract RawTrafficData construct(RawTrafficDataFilename fileName, final RawTrafficData inputData) throws Exception; 
        }

    }
