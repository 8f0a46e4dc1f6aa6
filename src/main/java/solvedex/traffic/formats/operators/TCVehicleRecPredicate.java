package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

/**
 * This class matches vehicles that have a given TC, so your program can
 * quickly remove them from your VehicleRec[]
 *
 */
public class TCVehicleRecPredicate implements Predicate<VehicleRec>{
    public int TCValue;

    /**
     * Creates a Filter/Predicate with no TC value set.
     */
    public TCVehicleRecPredicate() {
        // -1 means unset; isSet reports false for it.
        this(-1);
    }

    public TCVehicleRecPredicate(int tc) {
        this.TCValue = tc;
    }

    @Override
    public boolean test(VehicleRec v) {
        // A vehicle with TC value -1 matches an unset predicate.
        return (v.getTCValue() == TCValue);
    }

    /**
     * 
     * @return true if a TC value has been set
     */
    public boolean isSet() {
        return TCValue > -1;
    }

}
