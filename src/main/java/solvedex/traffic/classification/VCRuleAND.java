/*
 * Matches only when every child rule passes, stopping at the first failure. An empty group matches
 * and returns itself.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

public class VCRuleAND extends VCRuleGroup {

    @Override
    public VCRule matchRule(VehicleRec vehicle) {
        for (VCRule r : _rules) {
            if (r.test(vehicle) == false) {
                return null;
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return super.toInfix("AND");
    }
}
