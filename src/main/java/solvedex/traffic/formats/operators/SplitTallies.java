package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.List;

/**
 * Splits one additive tally field of a source channel evenly into two destination
 * channels, period by period.
 *
 */
public class SplitTallies implements RawTrafficDataOperator {
    private int _chSource, _ch1, _ch2;
    private TrafficMonitoringTallyFieldNamespace _field;

    /**
     * Set up a new Operator to split the tally data in the given channel source into
     * the other two given channels.
     * 
     * @param chSource channel to source data unchanged
     * @param chDest1 first destination channel
     * @param chDest2 second destination channel
     * @param field additive field to split
     */
    public SplitTallies(int chSource, int chDest1, int chDest2,
            TrafficMonitoringTallyFieldNamespace field) throws Exception {
        this._chSource = chSource;
        this._ch1 = chDest1;
        this._ch2 = chDest2;
        this._field = field;

        // Only additive fields can be split, since halving a value such as a speed would have no
        // meaning.
        if(!field.isAdditive()) {
            RawFmtUtils.throwException(this, "You cannot split this field", field);
        }
    }

    @Override
    public void operate(RawTrafficData data) throws Exception {
        UnitsUsed units = UnitsUsed.SystemOfUnits.metric.createDefault();
        // The destination channels are added to the header before tallies are looked up for them
        // in each period.
        data.header.S.addChannel(_ch1);
        data.header.S.addChannel(_ch2);

        // An odd integer count leaves one extra unit. intFlip flip-flops on every odd count
        // so the extra unit alternates between the two destination channels.
        boolean intFlip = false;

        List<TalliesInPeriod> tallies = data.toTalliesByPeriod();
        for (TalliesInPeriod t : tallies) {
            VehicleTallyRec src = t.getTallyRec(_chSource);
            VehicleTallyRec dest1 = t.getTallyRec(_ch1);
            VehicleTallyRec dest2 = t.getTallyRec(_ch2);
            // The value is read in metric units and written back in the same units, so no
            // conversion is involved.
            Number srcValue = _field.get(src, units);

            // A period with no value for this field leaves both destination tallies unchanged.
            if(srcValue == null) {
                continue;
            }
            if(dest1 == null) dest1 = addTally(data, t, src, _ch1);
            if(dest2 == null) dest2 = addTally(data, t, src, _ch2);
            
            if(_field.getFieldType().isInteger()) {
                int fullValue = srcValue.intValue();
                if(fullValue == 0) {
                    _field.set(0.0d, units, dest1);
                    _field.set(0.0d, units, dest2);
                    continue;
                }
                // For example, 7 splits into 3 and 4. Each time an odd count comes up, which
                // channel gets the 4 is swapped.
                int chValue1 = fullValue/2;
                int chValue2 = fullValue - chValue1;

                // Even counts split equally and leave the flip unchanged, so it only alternates
                // across the odd counts.
                if(chValue2 != chValue1) intFlip = !intFlip;

                if(intFlip) {
                    _field.set(chValue1, units, dest1);
                    _field.set(chValue2, units, dest2);
                } else {
                    _field.set(chValue2, units, dest1);
                    _field.set(chValue1, units, dest2);
                }
            } else {
                double fullValue = srcValue.doubleValue();
                if(fullValue == 0) {
                    _field.set(0d, units, dest1);
                    _field.set(0d, units, dest2);
                    continue;
                }
                
                // Fractional values are split exactly, with no rounding to carry over.
                double chValue1 = fullValue / 2;
                double chValue2 = fullValue - chValue1;

                _field.set(chValue1, units, dest1);
                _field.set(chValue2, units, dest2);
            }

        }
    }

    // a new empty tally of the channel for the source tally's period
    private static VehicleTallyRec addTally(RawTrafficData data, TalliesInPeriod t, VehicleTallyRec src, int channelID) {
        VehicleTallyRec result = data.header.T.create(channelID, src.getHourlySubPeriod(), src.getTime());
        t.add(result);
        data.addTally(result);
        return result;
    }

}
