package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

/**
 * Shifts every vehicle classification up by {@link #increment}.
 *
 * The TC header grows by the increment, every tally's TC vector is moved up
 * by the same number of positions, and every observation's classification is
 * increased to match.
 */
public class ShiftClasses implements RawTrafficDataOperator {
    public int increment = 1;
    
    @Override
    public void operate(RawTrafficData data) throws Exception {
        // Step 1: expand the TC tally
        data.header.T.TC.HighestClassID += increment;
        
        // Step 2: we need to create a new TC array for each listed tally and
        // copy all values over to the newly computed position
        for (VehicleTallyRec t : data.tallies()) {
            // One slot for each class 0..HighestClassID, so the top old class lands on the new top
            // index.
            double[] newTallyArray = new double[data.header.T.TC.HighestClassID + 1];
            for (int oldClass = 0; oldClass < t.countsVehType.length; oldClass++) {
                int newClass = oldClass+increment;
                try {
                    // An index past the new array throws here and that count is dropped, so
                    // positions that no longer fit are lost without a warning.
                    newTallyArray[newClass] = t.countsVehType.getDouble(oldClass);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // ignore
                }
            }
            t.initCountsVehType(newTallyArray);
        }
        
        // Step 3: Take each listed observation, and update its classification information
        for (VehicleRec v : data.observations()) {
            // Only the first classification entry is shifted, to keep vehicles in line with the
            // moved tally positions.
            v.otherClassifications.vclassType[0] += increment;
        }
    }
}
