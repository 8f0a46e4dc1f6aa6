/*
 * Sorts a vehicle into four bins by comparing its mass with its legal mass, using three overload
 * fractions.
 */
package solvedex.formats.reports.algorithms;

import solvedex.traffic.formats.VehicleRec;

public class ThreeTieredWeight{

    private final double[] weightMarkers = new double[3];


    //default
    public ThreeTieredWeight(){
        this.setWeightLimit(0,0.1,0.2);
    }
    public void setWeightLimit(double aFraction1, double aFraction2, double aFraction3){
        this.weightMarkers[0]=aFraction1;
        this.weightMarkers[1]=aFraction2;
        this.weightMarkers[2]=aFraction3;
    }

    //return 0.. #bins. 0 is 'no weight violation" rest flexible
    public int getWeightViolationBin(VehicleRec veh){
        // A legal mass of zero gives bin 0 instead of dividing by zero.
        if(veh.massLegalKg==0)
            return 0;
        // With the default markers, 11,000 kg against a legal 10,000 gives a ratio of 1.1, which
        // meets 1.1 for bin 2 but not 1.2 for bin 3. The first default marker is 0, so any mass at
        // or above the legal mass is at least bin 1.
        double ratio = veh.massKg/veh.massLegalKg;
        if( ratio >= 1+ this.weightMarkers[2]) return 3;
        if( ratio >= 1 + this.weightMarkers[1]) return 2;
        if( ratio >= 1+ this.weightMarkers[0]) return 1;
        return 0;
    }

    static public int numberOfBins(){
        return 3 + 1;
    }
}
