/*
 * Turns a VehicleClassificationSystem into the nested map form that
 * ObservationClassifierJSONDecoder.decodeMap reads, using the same keys. toClassifierMap writes
 * the system fields, the axle regrouping and the class list. toVehicleClassMap writes each class
 * and hands rule conversion to the decoder's RuleType.toMap, so both directions share one rule
 * layout.
 */
package solvedex.formats.io;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.classification.VehicleSeparationDistances;
import solvedex.traffic.formats.UnitsUsed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ObservationClassifierJSONEncoder {
    
    private final UnitsUsed units;
    
    public ObservationClassifierJSONEncoder(UnitsUsed units) {
        this.units = units;
    }

    public Map<String,Object> toClassifierMap(VehicleClassificationSystem classifier) {
        
        Map<String,Object> result=new HashMap<String,Object>();
        
        result.put("id", classifier.getId());
        result.put("description", classifier.getDescription());
        // The unclassified class is stored by its id, which decodeMap reads back as a number.
        result.put("unclassified", classifier.getUnclassified().getID());
        result.put("version", classifier.getVersion());
        
        // An active regrouping is written as maxspace: the settings of a spacing grouper, else
        // value 2.1 with the car and caravg defaults.
        if(classifier.reGrouping.isActive()) {
            HashMap<String,Object> axlegrouping=new HashMap<String,Object>();
            axlegrouping.put("typeid", "maxspace");
            // Put first so that a grouper of another type still gets a value; the spacing branch
            // overwrites it.
            axlegrouping.put("value", 2.1);
            if(classifier.reGrouping.getOperator() instanceof SpacingAxleGrouper) {
                VehicleSeparationDistances d=((SpacingAxleGrouper) classifier.reGrouping.getOperator()).maxSpacing;
                axlegrouping.put("value", d.getGroupLength());
                axlegrouping.put("car", d.getCarMaxWheelbaseM());
                axlegrouping.put("caravg", d.getCarCommonWheelbaseM());
            }
            result.put("axlegrouping", axlegrouping);
        }
        
        //the list index is the class id, so ids with no class are null entries
        ArrayList<Map<String,Object>> classes=new ArrayList<Map<String,Object>>();
        for(Integer vclassID : classifier.getClassIDs()) {
            VehicleClassification vc=classifier.getVehicleClass(vclassID);
            while(classes.size() < vclassID) classes.add(null);
            classes.add(toVehicleClassMap(vc));        
        }
        result.put("classes",classes);
        
        return result;
    }
    
    private Map<String,Object> toVehicleClassMap(VehicleClassification vc) {
        ArrayList<Map<String,Object>> rules=new ArrayList<Map<String,Object>>();
        for (VCRule rule : vc) {
            // Rules of a type RuleType does not know come back null and are omitted.
            Map map=ObservationClassifierJSONDecoder.RuleType.toMap(rule);
            if(map != null)
                rules.add(map);
        }

        Map<String,Number> defaults=vc.defaultValues.toMap();
        
        Map<String,Object> result=new HashMap<String,Object>();
        result.put("code", vc.getCode());
        // The class description is stored under label, the key the decoder reads.
        result.put("label", vc.getDescription());
        // defaults is written only when non-empty, while rules is always written, even as an empty
        // list.
        if(defaults.size() > 0) {
            result.put("defaults", defaults);
        }
        result.put("rules", rules);

        return result;
    }
 
}
