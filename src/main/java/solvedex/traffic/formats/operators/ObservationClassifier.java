package solvedex.traffic.formats.operators;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

/**
 * Base class for classifying vehicle observations
 * 
 */
public class ObservationClassifier implements RawTrafficDataOperator, Function<VehicleRec, solvedex.traffic.classification.VCRule> {
    
    /**
     * The default system used in this classifier
     */
    public final VehicleClassificationSystem vehicleClasses;
    
    
    /**
     * The unclassifiedID is the class id passed to the classification system for vehicles that are
     * not classified.
     */
    protected ObservationClassifier(int unclassifiedID, String ID, String desc){
        // Create a default vehicle classification system 
        this.vehicleClasses = new VehicleClassificationSystem(ID, desc, unclassifiedID);
    }

       
    /**
     * Apply the classification rule for this observation, if it applies
     * @param rec
     * @return 
     */
    @Override
    public VCRule apply(VehicleRec rec){
        // Returns null without changing the record when no rule matches.
        VCRule rule = get(rec);
        if (rule!=null){
            rule.set(rec);
        }
        return rule;
    }
    
    /**
     * Get the classification rule for this observation, if it applies
     * @param veh
     * @return 
     */
    public VCRule get(VehicleRec veh){
        // Regroups only records that have no axle groups yet, so existing groups are kept.
        if (veh.axleGroups==null){
            reGroup(veh);
        }
        return this.vehicleClasses.getFirstMatch(veh);
    }
    
    public void reGroup(VehicleRec veh){
        this.vehicleClasses.reGrouping.execute(veh);
    }
    
    public void reLength(VehicleRec veh){
        if (this.vehicleClasses.reLengther!=null){
            this.vehicleClasses.reLengther.accept(veh);   
        }
    }
    
    public final double getNAxles(int classID){
        return this.vehicleClasses.getVehicleClass(classID).defaultValues.axlesPerVehicle;
    }

    /**
     * Regroups the axles of all observations, then classifies each observation
     * @param data
     * @throws Exception 
     */
    @Override
        public final void operate(RawTrafficData data) throws Exception {
           // Regroups every observation first, replacing existing groups, whereas get regroups
           // only ungrouped records.
           vehicleClasses.reGrouping.execute(data.observations());
           for (VehicleRec rec:data.observations())
               this.apply(rec);
           
        }  
            
        
        
    
}
