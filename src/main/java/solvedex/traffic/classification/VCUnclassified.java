/*
 * Classification for unclassified vehicles, labelled "???" and "Unclassified", with a fixed rule
 * bound to itself. The rule matches a record whose class value already equals this class's ID; it
 * recognises records rather than assigning them.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

public class VCUnclassified extends VehicleClassification {

    private final VCRule rule;

    public VCUnclassified(int id) {
        super(id, "???", "Unclassified");
        rule = new VCUnclassifiedRule();
        rule.setVehicleClass(this);
    }

    public VCRule getRule() {
        return rule;
    }

    static class VCUnclassifiedRule extends VCRule {

        @Override
        public boolean test(VehicleRec vehicle) {
            return (vehicle.getTCValue() == this.getVehicleClass().getID());
        }

        @Override
        public boolean canMatchNumberOfAxles(int naxles) {
            return false;
        }

        @Override
        public boolean usesMass() {
            return false;
        }


        @Override
        public boolean isSuspect() {
            return false;
        }

    }

}
