package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** Like a histogram. Speed ranges on X Axis, counting #vehicles by class in each range.
 */
public class vclass_count_speed implements NumericReportFragment {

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
        return new FragmentComputationOptions(this.getKey());
    }

    /** So you can set this filter if needed **/
    public Predicate<VehicleRec> filter;
    
    
    // Check if data is good and determine how to generate
    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data,
            FragmentComputationOptions computationOptions) {
        // The options are kept but not read by doCreate.
        opts = computationOptions;
        return data.numberOfObservations() > 0;
    }
    
    protected FragmentComputationOptions opts;


    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        vclass_count_speed_result result = new vclass_count_speed_result(this, fileName, data.header);
        // A null filter is passed through as is whenever no filter has been set.
        data.observations(filter, result);
        return result.result;
    }

    public static class vclass_count_speed_result implements Consumer<VehicleRec> {

        final NumericReportData result;
        final AxisNumericData XAxis;
        final EnumSpeedUnit speedUnit;

        vclass_count_speed_result(vclass_count_speed parent, RawTrafficDataFilename fileName, RawTrafficDataHeader header) {

            speedUnit = header.F.FU.getSpeed();
            // Both axes have 30 intervals from 0. For mph the step is 5 mph expressed in kph
            // (8.0467 = 5 × 1.60934), so bins fall on whole mph; the axis is in the file's speed
            // unit, so lookup converts each speed to it.
            if (header.F.FU.getSpeed() == EnumSpeedUnit.mph) {
                XAxis = AxisFactory.createSpeedAxis(30, 0.0, 8.0467, header, WKAxisFieldEnum.speed.scale);
            } else {
                // kph
                XAxis = AxisFactory.createSpeedAxis(30, 0.0, 5.0, header, WKAxisFieldEnum.speed.scale);
            }
            NumericReportHelper.AbstractSeriesData seriesData = new NumericReportHelper.SeriesData_ClassCombinedChannels(header);
            result = new NumericReportData(parent.getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.count, seriesData);
        }

        // vehicles outside the axis are skipped
        @Override
        public void accept(VehicleRec v) {
            try {
                // A speed outside the axis yields a null interval or a failing index; the
                // exception is swallowed, so such vehicles are dropped without any error.
                AxisInterval X = XAxis.getAtValue(speedUnit.toNative(v.getSpeedKph()));
                result.incValue(v.getTCValue(), X.intervalID);
            } catch (Exception e) {
            }
        }
    }

}
