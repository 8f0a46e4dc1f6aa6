/*
 * Fills a caller-supplied ThreeTieredSpeed or ThreeTieredWeight with tier settings chosen by a
 * string id. Each setter looks the id up as a constant of its nested enum, and that constant
 * writes its fixed values into the result object. A null id returns at once and leaves the result
 * as it was.
 */
package solvedex.formats.reports.algorithms;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;

public class EnforcementAlgorithmFactory {
    /**
     * Each constant's name is the id that callers pass to setSpeedLimits, and each constant
     * derives the speed tiers from the station header.
     */
    enum SpeedSettings {
        vrtss {
            @Override
            public void set(RawTrafficDataHeader header, FragmentComputationOptions computationOptions, ThreeTieredSpeed result) {
                SpeedLimit speedLimit = new SpeedLimit(header.S, header.F.FU);
                double nominalLimitKph = speedLimit.getNominalLimitKph();
                if (nominalLimitKph < 100.0) {
                    // Below a 100 kph nominal limit the reference limit is 80. For example, a 90
                    // kph station gets markers 15, 20 and 30 over 80 kph and an upper QA limit of
                    // 160.
                    result.init(80.0, 15, 20, 30, 160);
                } else {
                    result.init(100.0, 15, 20, 30, 160);
                }
            }
        };

        abstract public void set(RawTrafficDataHeader header, FragmentComputationOptions computationOptions, ThreeTieredSpeed result);
    }
    enum WeightSettings {
        fraction_0_1_2 {
            @Override
            public void set(RawTrafficDataHeader header, FragmentComputationOptions computationOptions, ThreeTieredWeight result) {
                // Tiers start at the legal mass and at 10% and 20% over it, the same values a new
                // ThreeTieredWeight starts with.
                result.setWeightLimit(0, 0.1, 0.2);
            }
        };
        abstract public void set(RawTrafficDataHeader header, FragmentComputationOptions computationOptions, ThreeTieredWeight result);
    }
    public static void setSpeedLimits(String id, RawTrafficDataHeader header, FragmentComputationOptions computationOptions, ThreeTieredSpeed result) throws Exception {
        if (id == null)
            return;
        SpeedSettings speed_settings = null;
        try {
            // valueOf matches the id against constant names exactly, including case.
            speed_settings = SpeedSettings.valueOf(id);
        } catch (Exception ex) {
            //try class instead
            speed_settings = (SpeedSettings) Class.forName(id).newInstance();
        }
        // The constant overwrites the reference limit, the markers and the upper limit, so any
        // settings applied to the result before are replaced.
        speed_settings.set(header, computationOptions, result);
    }

    public static void setWeightLimits(String id, RawTrafficDataHeader header, FragmentComputationOptions computationOptions, ThreeTieredWeight result) throws Exception {
        if (id == null)
            return;
        WeightSettings weight_settings = null;
        try {
            weight_settings = WeightSettings.valueOf(id);
        } catch (Exception ex) {
            //try class instead
            weight_settings = (WeightSettings) Class.forName(id).newInstance();
        }
        weight_settings.set(header, computationOptions, result);
    }

}
