/*
 * Keeps three speed distributions for a station: one for each travel direction and one that
 * combines both. Each inc call routes a speed by the header's bidirectional mapping of its channel
 * and also adds it to the combined distribution. After inc calls, NSEW therefore holds every speed
 * that either direction received.
 */
package solvedex.formats.reports.algorithms;

import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpeedLimit;

public class FullSpeedDistributionByDir {

    public final FullSpeedDistribution N_E;
    public final FullSpeedDistribution S_W;
    public final FullSpeedDistribution NSEW;

    private final RawTrafficDataHeader header;
    private final SpeedLimit sl;

    /**
     * All three distributions share the station's nominal limit, rounded to whole kph, with bins
     * as the maximum speed.
     */
    public FullSpeedDistributionByDir(RawTrafficDataHeader header, int bins){
        this.header=header;
        sl = new SpeedLimit(header.S, EnumSpeedUnit.kph);
        N_E = FullSpeedDistribution.createKph(sl.getNominalLimitKph(),bins);
        S_W = FullSpeedDistribution.createKph(sl.getNominalLimitKph(),bins);
        NSEW =FullSpeedDistribution.createKph(sl.getNominalLimitKph(),bins);
    }

    public FullSpeedDistribution getDir(boolean isN_E){
        return isN_E ? N_E : S_W;
    }

    public FullSpeedDistribution getDir(ChannelDirEnum e){
        return getDir(e.isNorthOrEast());
    }

    public void inc(int channelID, double speedKph)
    {
        // Any channel whose mapping is not N_E goes to S_W.
        boolean isN_E = header.S.getBiDirValue(channelID) == RawTrafficDataStation.BiDirValue.N_E;
        getDir(isN_E).addObservation(speedKph);
        NSEW.addObservation(speedKph);
    }

}
