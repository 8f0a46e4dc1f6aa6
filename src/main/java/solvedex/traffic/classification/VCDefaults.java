/*
 * Holds fallback values for classification and moves them to and from a map. Each key is a
 * lower-case VCDefaultElements constant name, such as axles or truckpct. Each constant reads and
 * writes one field, so setFromMap and toMap just loop over all constants.
 */
package solvedex.traffic.classification;

import java.util.HashMap;
import java.util.Map;

/**
 * Example defaults map
 *
 * { "axles", 5, "truckpct", 30 }
 *
 */
public class VCDefaults {

    /**
     * Default number of Axles per vehicle
     */
    public double axlesPerVehicle;
    /**
     * Default mass in Kilos
     */
    public double massKg;

    /**
     * Default Passenger Car Units
     */
    public double PCU;

    /**
     * Default Equivalent Single Axle
     */
    public double ESAL;

    /**
     * Default TruckPct
     */
    public double truckPct;

    /**
     * Default total overhang distance
     */
    public double totalOverhangM;

     /**
     * Axle Group Length - Spacing Distance
     */
    public double axleGroupLengthM;
    
    
    /**
     * Keys absent from the map leave their field unchanged, because each set ignores null. A value
     * that is not a Number throws ClassCastException. The raw Map type accepts any key and value
     * types.
     */
    public void setFromMap(Map defaults) {
        for (VCDefaultElements e : VCDefaultElements.values()) {
            Number n = (Number) defaults.get(e.name());
            e.set(n, this);
        }
    }

    /**
     * Fields at zero or below are left out, so a default of 0 reads back as missing. For example,
     * massKg 0 with truckPct 30 gives only {truckpct=30.0}.
     */
    public Map<String, Number> toMap() {
        Map<String, Number> result = new HashMap<>();
        for (VCDefaultElements e : VCDefaultElements.values()) {
            Number n = e.get(this);
            if (n != null) {
                result.put(e.name(), n);
            }
        }

        return result;
    }

    
    /**
     * Each constant's name is its map key, so renaming a constant changes the external key.
     * Constants also need not match their field names: axlegrouping_maxspace writes
     * axleGroupLengthM, and pcu writes PCU.
     */
    public static enum VCDefaultElements {
        axles {

            @Override
            public void set(Number n, VCDefaults result) {
                if (n != null) {
                    result.axlesPerVehicle = n.doubleValue();
                }
            }

            @Override
            public Number get(VCDefaults result) {
                return (result.axlesPerVehicle > 0.0) ? result.axlesPerVehicle : null;
            }
        },
        truckpct {

            @Override
            public void set(Number n, VCDefaults result) {
                if (n != null) {
                    result.truckPct = n.doubleValue();
                }
            }

            @Override
            public Number get(VCDefaults result) {
                return (result.truckPct > 0.0) ? result.truckPct : null;
            }
        },
        mass {

            @Override
            public void set(Number n, VCDefaults result) {
                if (n != null) {
                    result.massKg = n.doubleValue();
                }
            }

            @Override
            public Number get(VCDefaults result) {
                return (result.massKg > 0.0) ? result.massKg : null;
            }
        },
        pcu {

            @Override
            public void set(Number n, VCDefaults result) {
                if (n != null) {
                    result.PCU = n.doubleValue();
                }
            }

            @Override
            public Number get(VCDefaults result) {
                return (result.PCU > 0.0) ? result.PCU : null;
            }
        },
        esal {
            @Override
            public void set(Number n, VCDefaults result) {
                if (n != null) {
                    result.ESAL = n.doubleValue();
                }
            }

            @Override
            public Number get(VCDefaults result) {
                return (result.ESAL > 0.0) ? result.ESAL : null;
            }
        },
        totaloverhang {

            @Override
            public void set(Number n, VCDefaults result) {
                if (n != null) {
                    result.totalOverhangM = n.doubleValue();
                }
            }

            @Override
            public Number get(VCDefaults result) {
                return (result.totalOverhangM > 0.0) ? result.totalOverhangM : null;
            }
        }, 
        axlegrouping_maxspace {

            @Override
            public void set(Number n, VCDefaults result) {
                if (n != null) {
                    result.axleGroupLengthM= n.doubleValue();
                }
            }

            @Override
            public Number get(VCDefaults result) {
                return (result.axleGroupLengthM > 0.0) ? result.axleGroupLengthM : null;
            }
        };

        /**
         * Returns null for a non-positive field, which is how toMap decides to skip it.
         */
        abstract public Number get(VCDefaults result);

        /**
         * A null number must leave the field untouched; every constant keeps this rule so that
         * partial maps merge into existing values.
         */
        abstract public void set(Number n, VCDefaults result);

    }
    
    
}
