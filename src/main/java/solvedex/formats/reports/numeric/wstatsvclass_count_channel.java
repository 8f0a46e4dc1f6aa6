/*
 * A numeric report fragment for per-channel, per-vehicle-class series. doInit decides from the
 * file header whether the fragment applies. The nested series-data class flattens each channel and
 * class pair into one series index, and labels each series from the station's class labels. Its
 * getSeriesID overloads map a tally or a single vehicle record back to that same index.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Map;

public class wstatsvclass_count_channel implements NumericReportFragment {
    /**
     * The key comes from NumericReportHelper for this instance; createComputationOptions passes
     * the same key into the options it builds.
     */
    public String getKey() {
        return NumericReportHelper.getKey(this);
    }

    public NumericDataStatistics[] getAvailableFieldStats() {
        return null;
    }

    public NumericDataStatistics[] getAvailableSeriesStats() {
        return null;
    }

    public FragmentComputationOptions createComputationOptions() {
        return new FragmentComputationOptions(getKey());
    }

    /**
     * Accepts a file only when its vehicle fields are recording and include neither masslegal nor
     * masstare; any of these three checks returning false rejects the file.
     */
    public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions) {
        if (!data.header.VV.isRecording()) {return false;}
        if (data.header.VV.contains(VehicleFieldsEnum.masslegal)) {return false;}
        if (data.header.VV.contains(VehicleFieldsEnum.masstare)) {return false;}
        return true;
    }

    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
        NumericReportData result = null;

        return result;
    }

    /**
     * Series are laid out in channel-major blocks, each block holding one series per class bin, so
     * IDs, titles and getSeriesID share one index scheme.
     */
    static class SeriesData_PerChannelAndClass extends NumericReportHelper.AbstractSeriesData {
        public SeriesData_PerChannelAndClass(RawTrafficDataHeader header) {
            // Sizes the series arrays for every channel of class bins each; e.g. three channels and a
            // maximum bin of 12 give 3 * 13 = 39 series.
            super.init(header.getNumberOfChannels() * (header.T.TC.getMaximumBin() + 1), "Channels and Classes");
            // This is the block width used by getSeriesID, and it is the same bin count used for
            // the sizing and the loop.
            numberOfClassBins = header.T.TC.getMaximumBin() + 1;
            // Maps a channel ID to its position. getSeriesID unboxes the looked-up value, so a
            // channel ID absent from this map throws NullPointerException.
            channelPositionIndex = header.getChannelIndex();
            String[] _seriesTitles = StationLabelElementField.TC.getLabels(header.S.SL);
            ChannelLabeler labeler = new ChannelLabeler();
            int seriesID = 0;
            // Writes one series per channel and class, filling the arrays sized above.
            for (int ch = 0; ch<header.getNumberOfChannels(); ch++) {
                for (int vc = 0; vc < header.T.TC.getMaximumBin()+1; vc++) {
                    String vcLabel = null;
                    // Any failure reading a label, such as fewer labels than class bins, falls
                    // back to a generic "Class n" title.
                    try {
                        vcLabel = _seriesTitles[vc];
                    } catch (Exception ignoreThis) {
                        vcLabel = "Class " + vc;
                    }
                    // Here ch is the loop position, not the channel ID, so the second channel's
                    // class 4 becomes ch_1_vc_4.
                    seriesIDs[seriesID] = "ch_" + ch + "_vc_" + vc;
                    seriesTitles[seriesID] = labeler.toString(ch) + ", " + vcLabel;
                    seriesID++;
                }
            }
        }
        private final int numberOfClassBins;
        private Map<Integer, Integer> channelPositionIndex;
        @Override
        public int getSeriesID(VehicleTallyRec tally, int vc) {
            // Worked example: with 13 class bins, a channel at position 2 and class 5 give 2 * 13
            // + 5 = 31. The class is expected to lie in 0..numberOfClassBins-1 so that it stays
            // inside its channel's block.
            int colSet = channelPositionIndex.get(tally.channelID);
            return colSet * numberOfClassBins + vc;
        }
        @Override
        public int getSeriesID(VehicleRec veh) {
            int colSet = channelPositionIndex.get(veh.channelID);
            // Same layout as the tally overload, with the vehicle's TC value as the class.
            return colSet * numberOfClassBins + veh.getTCValue();
        }
    }
}
