/*
 * Maps the numeric classification code string to an enum constant by its position, so "0" gives
 * UNCLASSIFIED and "3" gives HEAVY_VEHICLES.
 */
package solvedex.gcfuri.drivers.au.nsw;

public class ClassificationSequence {
    public String classification_seq;
    public String classification_type;
    
    public ClassificationSequenceEnum asEnum() {
        return (ClassificationSequenceEnum.values()[Integer.parseInt(classification_seq)]);
    }
    
    /**
     * The order of the constants is the code mapping, so inserting or reordering constants changes
     * what each stored code means.
     */
    public enum ClassificationSequenceEnum {
        UNCLASSIFIED,
        ALL_VEHICLES,
        LIGHT_VEHICLES,
        HEAVY_VEHICLES;
    }
}
