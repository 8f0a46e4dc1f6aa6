/*
 * Matches vehicles whose axle count equals naxles, either from a VehicleRec or from a bare count.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

/**
 * Looks for vehicles with a specified number of axles
 * 
 */
public class NumAxlesPredicate implements Predicate<VehicleRec> {
    /**
     * -1, the no-argument default, marks the predicate as unset; isSet is true only for values
     * above -1.
     */
    public int naxles;

    public NumAxlesPredicate(){
        this(-1);
    }
    
    public NumAxlesPredicate(int n){
        set(n);
    }
    
    public void set(int n){
        naxles = n;
    }
    
    @Override
    public boolean test(VehicleRec veh) {
        return test(veh.naxles());
    }
    
    public boolean test(int v){
        return v==naxles;
    }
    
    public boolean isSet(){
        return naxles>-1;
    }
    
}
