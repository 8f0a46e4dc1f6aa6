/*
 * Composite rule holding an ordered list of child rules, which may themselves be groups.
 * Subclasses decide in matchRule how the children combine, and test reports a match whenever
 * matchRule returns non-null. The capability flags are true when any child reports true. The
 * vehicle class is pushed down to children both when the group is assigned one and when a child is
 * added.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class VCRuleGroup extends VCRule implements Iterable<VCRule> {

    protected final List<VCRule> _rules = new ArrayList<>();

    /**
     * Children are shared by reference, not copied. Each one is re-assigned this group's vehicle
     * class through add.
     */
    public void copyFrom(VCRuleGroup rules) {
        _rules.clear();
        for (VCRule rule : rules) {
            this.add(rule);
        }
    }

    @Override
    protected void setVehicleClass(VehicleClassification value) {
        for (VCRule r : _rules) {
            r.setVehicleClass(value);
        }
        super.setVehicleClass(value);
    }

    public void add(VCRule rule) {
        // Before the group has a class this passes null; a later setVehicleClass on the group
        // overwrites it.
        rule.setVehicleClass(super.getVehicleClass());
        _rules.add(rule);
    }

    public int size() {
        return _rules.size();
    }

    /**
     * Tests this rule group. Calls matchRule() to determine
     * if this vehicle record matches
     *
     * @param vehicle
     * @return true when matchRule() found a matching rule
     */
    @Override
    public final boolean test(VehicleRec vehicle) {
        return this.matchRule(vehicle) != null;
    }

    /**
     * Calls VCRule.test on the contained rules to determine if this vehicle record passes the tests
     *
     * @param vehicle
     * @return the matched rule or null
     */
    public abstract VCRule matchRule(VehicleRec vehicle);

    @Override
    public Iterator<VCRule> iterator() {
        return this._rules.iterator();
    }

    /**
     * Unlike add, the new group is stored without this group's vehicle class. It receives one only
     * when setVehicleClass is later called on this group or an ancestor.
     */
    public VCRuleAND addAND() {
        VCRuleAND result = new VCRuleAND();
        _rules.add(result);
        return result;
    }

    public VCRuleOR addOR() {
        VCRuleOR result = new VCRuleOR();
        _rules.add(result);
        return result;

    }

  
    @Override
    public final boolean needsRegrouping() {
        for (VCRule r : _rules) {
            if (r.needsRegrouping()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final boolean needsRelengthing() {
        for (VCRule r : _rules) {
            if (r.needsRelengthing()) {
                return true;
            }
        }
        return false;
    }  

    @Override
    public final boolean canMatchNumberOfAxles(int naxles) {
        for (VCRule r : _rules) {
            if (r.canMatchNumberOfAxles(naxles)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean usesMass() {
        for (VCRule r : _rules) {
            if (r.usesMass()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps each child in parentheses and joins them with the operator, giving for example (A) AND
     * (B). An empty group yields an empty string.
     */
    public String toInfix(String operator) {
        StringBuilder result = new StringBuilder();
        for (VCRule r : _rules) {
            if (result.length() > 0) {
                result.append(' ');
                result.append(operator);
                result.append(' ');
            }
            result.append('(');
            result.append(r.toString());
            result.append(')');
        }

        return result.toString();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (VCRule r : _rules) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(r.toString());
        }

        return result.toString();
    }

    @Override
    public boolean isSuspect() {
        for (VCRule r : _rules) {
            if (r.isSuspect()) {
                return true;
            }
        }
        // An empty group is reported suspect even when there is no child to flag it.
        return (_rules.size() == 0); // empty groups are suspect
    }

}
