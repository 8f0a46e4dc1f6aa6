package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

import java.util.Map;

/**
 * Compute the directional volume split for data with exactly two channels.
 */
public class ComputeVolSplit implements RawTrafficDataOperator{
    private boolean laneSplitIsAlwaysAbove50pct = true;
    
    @Override
    public void operate(RawTrafficData data) throws Exception{
        if (data.header.getNumberOfChannels() != 2) return;
        Map<Integer, Integer> map = data.getTalliedMotorizedVehsByChannel(); //motorized vehicles per channel
        // The counts are keyed by channel IDs 1 and 2; the two channels must use exactly those
        // IDs.
        double dir1 = map.get(1);
        double dir2 = map.get(2);
        this.result = laneSplit(dir1, dir2);
    }
    
    private double result=0.0;
    /**
     * Split computed by the last call of operate.
     * @return 
     */
    public double getResult(){return result;}

    /**
    * If direction 2 is zero, lanesplit = 1.0.
    * @return share of the total volume in direction 1, or in the heavier direction if laneSplitIsAlwaysAbove50pct; 0.5 without traffic.
    */
    private double laneSplit(double dir1Vol, double dir2Vol){
        double total = dir1Vol+dir2Vol;
        // Returns an even split when there is no traffic, which also avoids dividing by zero.
        if (total == 0) return 0.5;
        // Any traffic with none in direction 2 gives 1.0, before the 50 percent rule is applied.
        if (dir2Vol == 0) return 1.0;
        double result = dir1Vol / total;
        // Folds the split into the heavier direction. Example: 300 vs 700 gives 0.3, which is
        // returned as 0.7.
        if (laneSplitIsAlwaysAbove50pct && result < 0.5){
            return 1 - result;
        }
        return result;
    }
}
