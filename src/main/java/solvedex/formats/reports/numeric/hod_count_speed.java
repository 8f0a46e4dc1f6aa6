/*
 * Builds a speed histogram with one series per hour. It first makes sure speed tallies exist in
 * the header's speed unit, then adds each tally's count for every speed bin to the series that
 * createSeries assigns the tally. createComputationOptions extends the parent's options with the
 * speed binning settings that ensureTalliesAreCreated reads through opts.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * Histogram of Speed by time [hour:00 - day/sample]
 *
 */
public class hod_count_speed extends speed_count_hod
{
    @Override
    public FragmentComputationOptions createComputationOptions()
    {
        FragmentComputationOptions result = super.createComputationOptions();
        SpeedBinningHelper.applyFragmentOptions(result);
        return result;
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
    {
        EnumSpeedUnit speedUnit = data.header.F.FU.getSpeed();
        SpeedBinningHelper.ensureTalliesAreCreated(data,opts,speedUnit);
        AxisNumericData XAxis = AxisFactory.createSpeedAxis(data.header);
        NumericReportHelper.AbstractSeriesData series = createSeries();
        NumericReportData result = new NumericReportData(getKey(),fileName.getStationID(),XAxis,getYAxis(),series);
        for (VehicleTallyRec tally : data.tallies())
        {
            // The series object maps the tally to its series, hourly by default, so tallies in the
            // same hour add into one series.
            int hour = series.getSeriesID(tally,0);
            for (int sp = 0; sp <= data.header.T.TS.getMaximumBin(); sp++) {
                result.addValue(hour, sp, tally.countsSpeed[sp]);
            }
        }
        // Sets the report's orientation flag to true before the report is returned.
        result.setOrientation(true);
        return result;
    }

    /**
     * Subclasses can override this to group tallies into other series; the default gives one
     * series per hour.
     */
    protected NumericReportHelper.AbstractSeriesData createSeries() {
        return new NumericReportHelper.SeriesData_Hourly();
    }
}
