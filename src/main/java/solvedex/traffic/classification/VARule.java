/*
 * Tests one numeric field of one axle, chosen by index, against one or two bounds through a
 * VCRuleOperation. A failed lookup or a missing value means no match rather than an exception.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

public class VARule extends VCRule  {
    
    public final VCRuleOperation op;
    public final AxleFieldsEnum field;
    public final int axleID;
    
    public final double bound1;
    public final double bound2;
    
    
    public VARule(AxleFieldsEnum field, int axleID, VCRuleOperation operation, double val1, double val2) {
        this.field = field;
        this.axleID = axleID;
        this.op = operation;
        // A null operation is rejected at construction, so test, isSuspect and toString can use op
        // without checks.
        if (this.op == null) throw new RuntimeException();
        
        this.bound1 = val1;
        this.bound2 = val2;
    }

    @Override
    public boolean test(VehicleRec vehicle) {
        // An axleID past the end of the axle list, or a field read that throws, ends in false. A
        // rule aimed at axle 4 therefore simply fails on a three-axle vehicle.
        try {
            Number d = field.getMetricValue(vehicle.axles.get(this.axleID));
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
    public boolean canMatchNumberOfAxles(int naxles) {
        return false;
    }

    @Override
    public boolean usesMass() {
        return this.field == AxleFieldsEnum.amass;
    }


    @Override
    public boolean isSuspect() {
        return (this.op.requiredValues == 2) ? VCRuleOperation.isBoundSuspect(this.bound1, this.bound2) : false;
    }
    
 
    @Override
    public String toString() {
        return "Axle[" + this.axleID +"]." + this.field.name() + " " + this.op.toString(this.bound1, this.bound2); 
    }
}
