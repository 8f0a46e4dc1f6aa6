/*
 * Reports average vehicle mass for each vehicle class series, with one x interval per channel. It
 * uses the same eligibility check and mass binning as the daily version in vclass_avgmass_date,
 * changing only the x axis. Vehicles are binned by the channel interval from the axis. A record
 * whose index falls outside the arrays is counted as an error instead of stopping the report.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

public class vclass_avgmass_channel implements NumericReportFragment {
    
    @Override public String getKey() { return NumericReportHelper.getKey(this); }
    @Override public NumericDataStatistics[] getAvailableFieldStats() { return null; } // Fragment doesn't support Field Scanning
    @Override public NumericDataStatistics[] getAvailableSeriesStats() { return null; } // Fragment doesn't support Series Scanning
    @Override public FragmentComputationOptions createComputationOptions() { return new FragmentComputationOptions(getKey()); }
    
    @Override
    public boolean doInit(final RawTrafficDataFilename fileName, final RawTrafficData data, final FragmentComputationOptions computationOptions) {
        // Eligibility is shared with the daily report: class and vehicle recording, a vehicle or
        // axle mass field, and at least one observation.
        return vclass_avgmass_date.canReport(data);
    } // doInit()

    @Override
    public NumericReportData doCreate(final RawTrafficDataFilename fileName, final RawTrafficData data) throws Exception {
            
        // The axis is built from the header's channels, so the intervals follow the station's
        // channel layout.
        final AxisFactory.ChannelAxis XAxis = AxisFactory.createXAxisForChannel(data.header);
        
        final NumericReportData.NumericReportDataErrors errors = new NumericReportData.NumericReportDataErrors();
        final vclass_avgmass_date.AvgMassBinning agMassBinning = vclass_avgmass_date.createAvgMassByVehClassBinning(getKey(), fileName.getStationID(), XAxis, data.header);
        for (VehicleRec rec : data.observations()) {
            // Takes the channel interval straight from the record, so there is no skip for records
            // outside the axis, unlike the daily version.
            final int xIntervalID = XAxis.getX(rec);
            try {
                agMassBinning.addVehicleRecIfGreaterThanZero(xIntervalID, rec);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                errors.inc(aioobe, rec);
            }
        } // each vehicle
        final NumericReportData result = agMassBinning.computeResult();
        // Copies the collected errors into the report, so skipped records show up in the result.
        result.errors.setFrom(errors);
        
        return result;
        
    } // doCreate()


} // vclass_avgmass_channel
