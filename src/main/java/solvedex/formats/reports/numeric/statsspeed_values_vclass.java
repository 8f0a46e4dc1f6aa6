/*
 * Reports the same five speed statistics as the directional speed fragment, but with one series
 * for each vehicle class instead of each direction. It needs VV speeds and a vclass field. Its
 * receiver builds the report and one speed distribution per class index when the header arrives,
 * adds each vehicle's km/h speed to its class's distribution, and on close writes every class's
 * statistics converted to the header's speed unit.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment_Async;
import solvedex.formats.reports.NumericReportFragment_AsyncReceiver;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public class statsspeed_values_vclass extends NumericReportFragment_Async {

    public Predicate<VehicleRec> filter=null;

    @Override
    public boolean canWork(RawTrafficDataFilename fileName, RawTrafficDataHeader header, FragmentComputationOptions computationOptions) {
        // Beyond the directional fragment's VV speed check, vehicles must carry a vehicle class.
        return (statsspeed_values_dirto.FullSpeedResults.canWork(header))
        && header.VV.contains(VehicleFieldsEnum.vclass);
    }

    @Override
    protected NumericReportFragment_AsyncReceiver buildReceiver(RawTrafficDataFilename fileName, FragmentComputationOptions opts) {
        return createFullSpeedResults(fileName, opts);
    }

    public WKAxisFieldEnum getYAxis() {
        return WKAxisFieldEnum.values;
    }

    public static class statsspeed_values_vclass_receiver extends NumericReportFragment_AsyncReceiver {
        public FullSpeedDistribution[] byclass;
        EnumSpeedUnit speedUnit;
        private final statsspeed_values_vclass p;


        /**
         * The report is not built here because its series titles and class count come from the
         * header.
         */
        statsspeed_values_vclass_receiver(statsspeed_values_vclass p, RawTrafficDataFilename fileName, FragmentComputationOptions opts){
            this.fileName=fileName;
            this.p=p;

        }


        @Override
        public boolean onHeader(RawTrafficDataHeader header) {
            // Series come from the header's classes, so series index matches class ID when close
            // writes values by class.
            NumericReportHelper.SeriesData seriesTitles = new NumericReportHelper.SeriesData_ClassCombinedChannels(header);
            AxisNumericData XAxis = AxisFactory.createSpeedAxis(statsspeedindex_enum.values().length, 0.0, 1.0, header, DimensionScale.Nominal);
            XAxis.setLabeling(new statsspeed_values_dirto.SpeedCategoryLabels());
            result = new NumericReportData(p.getKey(), fileName.getStationID(), XAxis, p.getYAxis(), seriesTitles);

            int bins=200;
            speedUnit=header.F.FU.getSpeed();
            SpeedLimit sl = new SpeedLimit(header.S, EnumSpeedUnit.kph);
            //TODO: For classes dichotomized by SIZE, we may use a step size other than kph
            byclass = new FullSpeedDistribution[header.T.TC.getMaximumBin()+1];
            for (int vclass=0; vclass<byclass.length; vclass++) {
                byclass[vclass] = FullSpeedDistribution.createKph(sl.getNominalLimitKph(),bins);
            }
            return true;
        }

        @Override
        public boolean addObservation(VehicleRec obs) throws Exception {
            int vclass=obs.getTCValue();
            // Class IDs past the table are counted under class 1. Example: with a maximum bin of
            // 13 the table has 14 entries, so class 14 goes into byclass[1].
            if (vclass>=byclass.length)
                vclass=1;

            byclass[vclass].addObservation(obs.getSpeedKph());

            return true;
        }

        @Override
        public void close() {
            // Every class is written, including classes with no vehicles, unlike the directional
            // fragment, which skips empty series.
            for (int vclass=0; vclass<byclass.length; vclass++) {
                for (statsspeedindex_enum e : statsspeedindex_enum.values())
                {
                    double value =speedUnit.toNative(e.getValue(byclass[vclass]));
                    result.setValue(vclass, e.ordinal(),value );
                }
            }

            result.setOrientation(false);
        }
    }
    public statsspeed_values_vclass_receiver createFullSpeedResults(RawTrafficDataFilename fileName, FragmentComputationOptions opts) {
        return new statsspeed_values_vclass_receiver(this, fileName, opts);
    }

}
