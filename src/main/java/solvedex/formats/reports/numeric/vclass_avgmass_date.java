/*
 * Reports average vehicle mass for each vehicle class series, with one x interval per day.
 * AvgMassBinning keeps a running mass sum and a vehicle count in two parallel tables keyed by
 * series and interval. computeResult then divides them cell by cell into a third table. canReport
 * and the binning helper are public and static so the per-channel report can reuse them with
 * another axis.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleMassElementSelector;
import solvedex.traffic.formats.VehicleRec;

import java.util.GregorianCalendar;

public class vclass_avgmass_date implements NumericReportFragment {
    
    @Override public String getKey() { return NumericReportHelper.getKey(this); }
    @Override public NumericDataStatistics[] getAvailableFieldStats() { return null; } // Fragment doesn't support Field Scanning
    @Override public NumericDataStatistics[] getAvailableSeriesStats() { return null; } // Fragment doesn't support Series Scanning
    @Override public FragmentComputationOptions createComputationOptions() { return new FragmentComputationOptions(getKey()); }
    
    @Override
    public boolean doInit(final RawTrafficDataFilename fileName, final RawTrafficData data, final FragmentComputationOptions computationOptions) {
        return canReport(data);
    } // doInit()

    /**
     * Needs class and vehicle recording, a mass field at either vehicle or axle level, and at
     * least one observation.
     */
    public static boolean canReport(final RawTrafficData data) {
        return data.header.T.TC.isRecording() && 
               data.header.VV.isRecording() && 
               ( data.header.VV.contains(VehicleFieldsEnum.mass) || data.header.VA.contains(AxleFieldsEnum.amass) ) && 
               data.numberOfObservations() > 0;
    } // canReport()
    
    @Override
    public NumericReportData doCreate(final RawTrafficDataFilename fileName, final RawTrafficData data) throws Exception {
        
        final AxisTimeData XAxis = TimeStampedAxisInformation.createDailyAxis(data);
        final AvgMassBinning agMassBinning = createAvgMassByVehClassBinning(getKey(), fileName.getStationID(), XAxis, data.header);
        final NumericReportData.NumericReportDataErrors errors = new NumericReportData.NumericReportDataErrors();
        
        for (VehicleRec rec : data.observations()) {
            // The timestamp is cut back to the start of its day so that it matches the daily axis
            // intervals.
            final GregorianCalendar date = RawFmtUtils.trimDay(rec.getTime());
            final Integer xIntervalID = XAxis.getIndexOfTime(date.getTimeInMillis());
            // A day with no interval on the axis returns null, and its vehicles are skipped
            // without counting an error.
            if (xIntervalID == null) continue;
            try {
                agMassBinning.addVehicleRecIfGreaterThanZero(xIntervalID, rec);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // A record whose series or interval index is outside the tables is counted as an
                // error, and processing goes on.
                errors.inc(aioobe, rec);
            }
        } // each vehicle
        
        final NumericReportData result = agMassBinning.computeResult();
        result.errors.setFrom(errors);
        
        return result;
        
    } // doCreate()
    
    /**
     * Series are built from the header by class with channels combined, so vehicles on different
     * channels share a class series.
     */
    public static AvgMassBinning createAvgMassByVehClassBinning(final String key, final String stationID, final XAxisData XAxis, final RawTrafficDataHeader header) {
        return new AvgMassBinning(key, stationID, XAxis, new NumericReportHelper.SeriesData_ClassCombinedChannels(header));
    } // createAvgMassByVehClassBinning()
    
    /**
     * Call addVehicleRecIfGreaterThanZero for each record and then computeResult; all three tables
     * share the same axis and series layout.
     */
    public static class AvgMassBinning {
        
        private final NumericReportHelper.AbstractSeriesData seriesData;
        private final  NumericReportData sumMasses;
        /**
         * Holds how many vehicles fed each sum, and acts as the divisor for the matching cell.
         */
        private final  NumericReportData countVehs;
        private final  NumericReportData result;
        private final XAxisData XAxis;
        
        // mass property that is averaged
        public VehicleMassElementSelector massField = VehicleMassElementSelector.grossmass;
        
        public AvgMassBinning(final String key, final String stationID, final XAxisData XAxis, final NumericReportHelper.AbstractSeriesData seriesData) {
            this.seriesData = seriesData;
            this.XAxis = XAxis;
            this.sumMasses = new NumericReportData(key, stationID, XAxis, DimensionScale.Nominal, seriesData.getSeriesIDs(), seriesData.getSeriesTitles());
            this.countVehs = new NumericReportData(key, stationID, XAxis, DimensionScale.Nominal, seriesData.getSeriesIDs(), seriesData.getSeriesTitles());
            this.result = new NumericReportData(key, stationID, XAxis, DimensionScale.Nominal, seriesData.getSeriesIDs(), seriesData.getSeriesTitles());
        } // <<ctor>>
        
        public void addVehicleRecIfGreaterThanZero(final int xIntervalID, final VehicleRec rec) {
            // The mass is read through the selector in massField, gross mass unless changed, and
            // converted to kilograms.
            final double massKg = massField.getMassKg(rec);
            // Zero or negative masses are left out of both the sum and the count, so a missing
            // mass does not lower the average.
            if (massKg > 0.0) {
                final int seriesID = seriesData.getSeriesID(rec);
                sumMasses.addValue(seriesID, xIntervalID, massKg);
                // For example, masses of 1500 and 2500 kg in one cell leave a sum of 4000 and a
                // count of 2.
                countVehs.incValue(seriesID, xIntervalID);
            }
        } // addVehicleRecIfGreaterThanZero()

        public NumericReportData computeResult() {
            // Visits every interval and series, writing an average only where at least one vehicle
            // counted; cells with no vehicles are left unset in the result.
            for (int xIntervalID = 0; xIntervalID < XAxis.numberOfIntervals(); xIntervalID++) {
                for (int seriesID = 0; seriesID < seriesData.getSize(); seriesID++) {
                    final Number sum = sumMasses.getValue(seriesID, xIntervalID);
                    final Number count = countVehs.getValue(seriesID, xIntervalID);
                    if (count != null && count.intValue() > 0) {
                        // With the sum of 4000 and count of 2 above, this cell gets 2000 kg.
                        final double averageKg = sum.doubleValue()/count.doubleValue();
                        result.setValue(seriesID, xIntervalID, averageKg);
                    } // count > 0
                } // each series
            } // each interval
            return result;
        } // computeResult()
                
    } // AvgMassBinning
    
} // vclass_avgmass_date
