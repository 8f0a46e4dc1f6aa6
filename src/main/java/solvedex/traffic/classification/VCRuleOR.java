/*
 * Matches when any child passes and returns the first such child in list order. An empty group
 * never matches.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

public class VCRuleOR extends VCRuleGroup {

    @Override
    public VCRule matchRule(VehicleRec vehicle) {
        for (VCRule r : _rules) {
            if (r.test(vehicle)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toInfix("OR");
    }    
    
}
