/*
 * Base for vehicle class rules: a Predicate on a vehicle record, tied to one VehicleClassification
 * whose ID set writes into the record. Subclasses report whether matching depends on axle
 * grouping, vehicle length, axle count or mass, and whether the rule looks suspect.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public abstract class VCRule implements Predicate<VehicleRec>  {

    private VehicleClassification vehicleClass;

    public String code;
    public String label;

    /**
     * Throws NullPointerException if no vehicle class has been assigned yet; set behaves the same
     * way.
     */
    public final int vehClassID() {
        return this.vehicleClass.getID();
    }

    protected void setVehicleClass(VehicleClassification value) {
        vehicleClass = value;
    }

    public VehicleClassification getVehicleClass() {
        return this.vehicleClass;
    }

    public void set(VehicleRec vehicle) {
        vehicle.setTCValue( this.vehicleClass.getID() );
    }

 
    public boolean needsRegrouping() {
        return false;
    }
    
    public boolean needsRelengthing() {
        return false;
    }    

    public abstract boolean canMatchNumberOfAxles(int naxles);

    /**
     * Whether vehicle match is dependent on the vehicle mass
     *
     * @return true if mass required for the match
     */
    public abstract boolean usesMass();
    public abstract boolean isSuspect();
 
}
