package solvedex.formats.reports.algorithms;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;

public class ThreeTieredSpeed {

    public double repSpeedLimitKph;
    public double upperSpeedLimitKph;
    private final double[] speedMarkers = new double[3];

    /**
     * Uses 5, 10 and 15 kph tiers with a 160 kph QA ceiling. Returns false when no limit is known,
     * but the fields are still set.
     */
    public boolean init(RawTrafficDataHeader header) {
        SpeedLimit speedLimit = new SpeedLimit(header.S, header.F.FU);
        double locSpeedLimitKph = speedLimit.getNominalLimitKph();

        init(locSpeedLimitKph, 5.0, 10.0, 15.0, 160);
        return locSpeedLimitKph > 0;
    }

    public void init(double speedLimitKph, double aValue1, double aValue2, double aValue3, double qaSpeedLimit){
        this.repSpeedLimitKph=speedLimitKph;
        this.speedMarkers[0]=aValue1;
        this.speedMarkers[1]=aValue2;
        this.speedMarkers[2]=aValue3;
        this.upperSpeedLimitKph = qaSpeedLimit;
    }

    //0 - speeds 0 through the limit
    //1 - speeds above the limit, under bin 1
    //2 - speeds bin 1 thru bin 2 over
    //3 - speeds bin 2 through bin 3 over
    //4 - speeds above bin 3 through QA limit
    //5 - speeds above QA limit
    public int getSpeedViolationBin(double speedKph) {
        // Checks run from the top down so the highest matching tier wins. Only the QA ceiling and
        // the limit itself are exclusive. Example: with an 80 kph limit and tiers 5/10/15, 90
        // gives 3.
        if(speedKph>this.upperSpeedLimitKph)
             return 5;
        if(speedKph>=this.repSpeedLimitKph+this.speedMarkers[2])
             return 4;
        if(speedKph>=this.repSpeedLimitKph+this.speedMarkers[1])
            return 3;
        if(speedKph>=this.repSpeedLimitKph+this.speedMarkers[0])
            return 2;
        if(speedKph>this.repSpeedLimitKph)
           return 1;

        return 0;
    }

    static public int numberOfBins() {
        return 5 + 1; //Q.A. limits is also a violation
    }
}
