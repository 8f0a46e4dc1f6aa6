/*
 * Base for rules whose matching is coded in subclasses. Subclasses set needsRegroup and usesMass,
 * and isSuspect here always reports false.
 */
package solvedex.traffic.classification;

public abstract class VCComplexRule extends VCRule {
    
    protected boolean needsRegroup;
    protected boolean usesMass = false;
    
    @Override
    public boolean needsRegrouping() {
        return this.needsRegroup;
    }
    
    @Override
    public final boolean usesMass() {
        return this.usesMass;
    }    
    
    @Override
    public boolean isSuspect() {
        return  false;
    }

   
    @Override
    public String toString() {
        return (this.code != null) ? "HardCoded: " +this.code : "HardCoded";
    }
}
