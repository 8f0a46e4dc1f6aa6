/*
 * Adds up the class (TC), length (TL) and speed (TS) histograms of every tally, per channel, into
 * int arrays that callers read back with getTCSum, getTLSum and getTSSum after operate. The
 * histogram settings are copied into result first, since each array is sized from result's maximum
 * bin plus one. The maps are never cleared, so calling operate on several files accumulates their
 * totals.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;

public class SumHourlyClassifiedCounts implements RawTrafficDataOperator {
    public final RawTrafficData result = new RawTrafficData();
    /**
     * Keyed by channel ID; a channel without tallies has no entry, so its getter returns null.
     */
    private HashMap<Integer, int[]> tcSum = new HashMap<>();
    private HashMap<Integer, int[]> tlSum = new HashMap<>();
    private HashMap<Integer, int[]> tsSum = new HashMap<>();


    public int[] getTCSum(int channelID) {
        return tcSum.get(channelID);
    }

    public int[] getTSSum(int channelID) {
        return tsSum.get(channelID);
    }

    public int[] getTLSum(int channelID) {
        return tlSum.get(channelID);
    }

    @Override
    public void operate(RawTrafficData data) throws Exception {
        // These copies must come before the loop, because getTC, getTL and getTS size new arrays
        // from result's header.
        result.header.S.copyFrom(data.header.S);
        result.header.T.TD = data.header.T.TD;
        if(data.header.T.TC.isRecording())  result.header.T.TC.copyFrom(data.header.T.TC);
        if(data.header.T.TL.isRecording())  result.header.T.TL.copyFrom(data.header.T.TL);
        if(data.header.T.TS.isRecording())  result.header.T.TS.copyFrom(data.header.T.TS);

        for(VehicleTallyRec rec : data.tallies()) {
            if(data.header.T.TC.isRecording()) {
                int[] tcData = getTC(rec.channelID);
                // Bin i of the tally adds into bin i of the channel's sum; e.g. a TC maximum bin
                // of 13 gives a 14-slot array.
                for(int i = 0; i < tcData.length; i++) {
                    tcData[i] += rec.countsVehType.getInt(i);
                }
            }

            if(data.header.T.TL.isRecording()) {
                int[] tlData = getTL(rec.channelID);
                for(int i = 0; i < tlData.length; i++) {
                    tlData[i] += rec.countsLength[i];
                }
            }

            if(data.header.T.TS.isRecording()) {
                int[] tsData = getTS(rec.channelID);
                for(int i = 0; i < tsData.length; i++) {
                    tsData[i] += rec.countsSpeed[i];
                }
            }            
        }
    }

    private int[] getTC(int channelID) {
        int[] vc = tcSum.get(channelID);
        if(vc == null) {
            // Created zero-filled on the channel's first tally and reused for every later one.
            vc = new int[result.header.T.TC.getMaximumBin() + 1];
            tcSum.put(channelID, vc);
        }
        return vc;
    }

    private int[] getTL(int channelID) {
        int[] tl = tlSum.get(channelID);
        if(tl == null) {
            tl = new int[result.header.T.TL.getMaximumBin() + 1];
            tlSum.put(channelID,tl);
        }
        return tl;
    }

    private int[] getTS(int channelID) {
        int[] ts = tsSum.get(channelID);
        if(ts == null) {
            ts = new int[result.header.T.TS.getMaximumBin() + 1];
            tsSum.put(channelID,ts);
        }
        return ts;
    }
}
