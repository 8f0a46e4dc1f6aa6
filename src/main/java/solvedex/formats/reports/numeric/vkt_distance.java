package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisDistanceData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

public class vkt_distance implements NumericReportFragment {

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

    @Override
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        // every channel needs a path length label
        for (ChannelData cd : data.header.S.getAllChannels()) {
            StationLabels.LabelSetForElement labels = cd.getLabels();
            if (labels == null) {
                return false;
            }
            if (!labels.containsKey(StationLabelElementField.pathlength)) {
                return false;
            }
        }

        // and annual AADT tallies

        if (!data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.aadt)) {
            return false;
        }
        if (data.header.T.TD != TallyDurationEnum.year) {
            return false;
        }

        // When every check passes, true is returned so the report can be produced.
        return true;
    }

    // X axis is indexed by channel ID, holding each channel's distance in metres
    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        AxisDistanceData X = new AxisDistanceData(0.0, data.header.S.getMinMaxChannelID()[1] + 1, "Distance", DimensionScale.Ratio);
        for (ChannelData cd : data.header.S.getAllChannels()) {
            StationLabels.LabelSetForElement labels = cd.getLabels();
            if (labels != null) {
                // The lookup here uses pathlength, as checked by doInit. The value is
                // converted to metres and truncated, e.g. 1.2345 km becomes 1234.
                Double distKm = labels.getMetricValue(StationLabelElementField.pathlength, data.header.F.FU);
                if (distKm != null) {
                    X.setValue(cd.getChannelID(), (int) (distKm * 1000.0));
                }
            }
        }
        NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), X, "vkt", "VKT");
        for (VehicleTallyRec tly : data.tallies()) {
            // The product is AADT times the distance in kilometres, with one value per channel
            // stored at its channel ID. Example: 5000 × 1234 m = 5000 × 1.234 km = 6,170.
            double VKT = tly.trafficmonitoring.aadt * X.get(tly.channelID).getValue().doubleValue() / 1000.0;
            result.setValue(0, tly.channelID, VKT);
        }
        return result;
    }

}
