package solvedex.formats.io;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.UnitsUsed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ObservationClassifierJSONEncoder {
    
    /**
     * Stored but not read by this class.
     */
    private final UnitsUsed units;
    
    public ObservationClassifierJSONEncoder(UnitsUsed units) {
        this.units = units;
    }

    public Map<String,Object> toClassifierMap(VehicleClassificationSystem classifier) {
        
        Map<String,Object> result=new HashMap<String,Object>();
        
        result.put("id", classifier.getId());
        result.put("description", classifier.getDescription());
        result.put("unclassified", classifier.getUnclassified().getID());
        result.put("version", classifier.getVersion());
        
        // An active regrouping is always written as maxspace with value 2.1, whatever its real
        // settings; the car and caravg settings fall back to their defaults when read back.
        if(classifier.reGrouping.isActive()) {
            HashMap<String,Object> axlegrouping_FIXME=new HashMap<String,Object>();
            axlegrouping_FIXME.put("typeid", "maxspace");
            axlegrouping_FIXME.put("value", 2.1);
            result.put("axlegrouping", axlegrouping_FIXME);
        }
        
        //one entry for each class id of the classifier
        ArrayList<Map<String,Object>> classes=new ArrayList<Map<String,Object>>();
        for(Integer vclassID : classifier.getClassIDs()) {
            VehicleClassification vc=classifier.getVehicleClass(vclassID);
            classes.add(toVehicleClassMap(vc));        
        }
        result.put("classes",classes);
        
        return result;
    }
    
    private Map<String,Object> toVehicleClassMap(VehicleClassification vc) {
        ArrayList<Map<String,Object>> rules=new ArrayList<Map<String,Object>>();
        for (VCRule rule : vc) {
            // Rules of unknown type are left out of the output.
            Map map=ObservationClassifierJSONDecoder.RuleType.toMap(rule);
            if(map != null)
                rules.add(map);
        }

        Map<String,Number> defaults=vc.defaultValues.toMap();
        
        Map<String,Object> result=new HashMap<String,Object>();
        result.put("code", vc.getCode());
        result.put("label", vc.getDescription());
        // The defaults entry is omitted when empty, and the decoder then leaves the class defaults
        // unset.
        if(defaults.size() > 0) {
            result.put("defaults", defaults);
        }
        result.put("rules", rules);

        return result;
    }
 
}
