/*
 * Tests one numeric field of one axle group, chosen by index, against one or two bounds. It always
 * asks for regrouping, since it reads axleGroups. A missing group, a failed lookup or a null value
 * counts as no match.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

public class VGRule extends VCRule  {
    
    public final VCRuleOperation op;
    public final AxleGroupFieldsEnum field;
    public final int groupID;
    
    public final double bound1;
    public final double bound2;
    
    
    public VGRule(AxleGroupFieldsEnum field, int groupID, VCRuleOperation operation, double val1, double val2) {
        this.field = field;
        this.groupID = groupID;
        this.op = operation;
        if (this.op == null) throw new RuntimeException();
        
        this.bound1 = val1;
        this.bound2 = val2;
    }

    @Override
    public boolean test(VehicleRec vehicle) {
        try {
            // A null axleGroups list, or a groupID past the last group, throws inside the try
            // block and yields false.
            Number d = field.getMetricValue(vehicle.axleGroups.get(this.groupID));
            if (d == null) return false;
            return this.matchNumber(d.doubleValue());
        } catch (Exception e) {
            return false;
        }
    }
    
    public boolean matchNumber(double value) {
        return this.op.matchNumber(value, this.bound1, this.bound2);
    }
    
    
    @Override
    public boolean needsRegrouping() {
        // Always true, regardless of field, so the vehicle's groups must be built before this rule
        // is tested.
        return true;
    }    
    
  
    @Override
    public boolean canMatchNumberOfAxles(int naxles) {
        return false;
    }

    @Override
    public boolean usesMass() {
        return this.field == AxleGroupFieldsEnum.gmass;
    }

 

    @Override
    public boolean isSuspect() {
        // Only range operations can be suspect, when bound1 is not below bound2.
        return (this.op.requiredValues == 2) ? VCRuleOperation.isBoundSuspect(this.bound1, this.bound2) : false;
    }
    
 
    @Override
    public String toString() {
        return "Group[" + this.groupID +"]." + this.field.name() + " " + this.op.toString(this.bound1, this.bound2); 
    }
}
