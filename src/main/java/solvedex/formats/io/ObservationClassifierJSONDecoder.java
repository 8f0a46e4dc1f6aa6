/*
 * Converts between a classifier stored as a JSON file and a VehicleClassificationSystem. apply
 * reads the file into nested maps and lists, and decodeMap builds the system from it. decodeMap
 * sets the top-level fields, adds an optional axle regrouper made by AxleGrouper, then adds one
 * vehicle class per entry of the classes list. RuleType turns each rule map into a VCRule,
 * recursing through AND and OR groups, and also turns rules back into single-key maps for the
 * encoder. A rule map's type is whichever RuleType name it holds as a key.
 */
package solvedex.formats.io;

import solvedex.JSONUtils;
import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VARule;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VCRuleAND;
import solvedex.traffic.classification.VCRuleGroup;
import solvedex.traffic.classification.VCRuleOR;
import solvedex.traffic.classification.VCRuleOperation;
import solvedex.traffic.classification.VGRule;
import solvedex.traffic.classification.VVRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Builds a vehicle classification system from its map (json) form,
 * and converts rules back to that form.
 */
public class ObservationClassifierJSONDecoder implements Function<File,VehicleClassificationSystem> {

    /**
     * TODO: for usability could intercept exceptions from json parsing and return null
     */
    @Override
    public VehicleClassificationSystem apply(File f) {

        Map<String,Object> map;
        try {
            map=JSONUtils.fileToJSONObj(f);
        } catch (Exception e) {
            // Any read or parse failure surfaces as an IllegalArgumentException naming the file,
            // with the original exception kept as its cause.
            throw new IllegalArgumentException("Cannot read classifier " + f, e);
        }

        return decodeMap(map);
    }
    
    enum AxleGrouper {
        maxspace {
            @Override
            public Consumer<VehicleRec> doCreate(Map props) {
                
                // Missing settings fall back to value 2.1, car 3.2 and caravg 2.8, passed to
                // SpacingAxleGrouper in that order.
                Number value=(Number) props.get("value"); if(value == null) value=2.1;
                Number carMax=(Number) props.get("car"); if(carMax == null) carMax=3.2;
                Number carAvg=(Number) props.get("caravg"); if(carAvg == null) carAvg=2.8;
                
                return new SpacingAxleGrouper(value.doubleValue(), carMax.doubleValue(), carAvg.doubleValue());
            }

        };
        
        public abstract Consumer<VehicleRec> doCreate(Map props);

        public static Consumer<VehicleRec> create(Map props) {
            String typeID=(String) props.get("typeid");
            AxleGrouper g=null;
            // Enum.valueOf throws IllegalArgumentException for a typeid that is not a constant
            // name, so "maxspace" is the only accepted value; with no typeid, maxspace is used.
            if(typeID != null) {
                g=valueOf(typeID);
            } else {
                g=maxspace;
            }
            return g.doCreate(props);
        }
    }
    
    public VehicleClassificationSystem decodeMap(Map<String,Object> map) {

        String id = (String) map.get("id");
        String desc = (String) map.get("description");
        String version = (String) map.get("version");
        Number unclassified = (Number) map.get("unclassified");
        Map axlegrouping = (Map) map.get("axlegrouping");
        List<Map> classes=(List<Map>) map.get("classes");
                
        // A missing unclassified id becomes 0; version may stay null.
        VehicleClassificationSystem result=new VehicleClassificationSystem(
                id, desc, (unclassified != null) ? unclassified.intValue() : 0);
        result.setVersion(version);

        if(axlegrouping != null) {
            result.setRegrouper(AxleGrouper.create(axlegrouping));
        }

        //the json children are already parsed as maps; the list index is the class id
        int classID=0;
        // Example: classes [null, {...}] registers class 0 through the id-only addVehicleClass and
        // builds class 1 from its map, so a null entry still takes up an id. The classes list must
        // be present, since it is iterated directly.
        for(Map vclassMap : classes) {
            if(vclassMap != null) {
                addVehicleClass(vclassMap, classID, result);
            } else {
                result.addVehicleClass(classID);
            }
            classID++;
        }
        
        return result;
    }

    private VehicleClassification addVehicleClass(Map<String,Object> vclassMap, 
            int vclass, VehicleClassificationSystem classifier) {

        String code = (String) vclassMap.get("code");
        String label = (String) vclassMap.get("label");
        Map  defaults = (Map) vclassMap.get("defaults");
        // Each entry of rules is a map with a rule-type key, and each decoded rule is added to the
        // class on its own.
        List<Map> ORrules = (List<Map>) vclassMap.get("rules");
        
        VehicleClassification result=classifier.addVehicleClass(vclass, code, label);
        if(defaults != null) {
            result.defaultValues.setFromMap(defaults);
        }
        if(ORrules != null) {
            for(Map ruledata : ORrules) {
                RuleType rt=RuleType.get(ruledata);
                // Entries without a recognised type key are skipped.
                if(rt != null) {
                    VCRule rule=rt.createRule(ruledata);
                    result.addRule(rule);
                }
            }
        }
        return result;
    }

    public enum RuleType {
        AND() {
            @Override
            public VCRule doCreateRule(List ruleElements) {
                VCRuleAND result=new VCRuleAND();
                // Each element is itself a rule map, so groups can nest to any depth through
                // createRule; unrecognised elements are dropped.
                for (Object ruleObject : ruleElements) {
                    Map ruleMap=(Map)ruleObject;

                    RuleType rt=get(ruleMap);
                    if( rt != null ) {
                        VCRule subRule = rt.createRule(ruleMap);
                        result.add(subRule);
                    }
                }
                return result;
            }

            @Override
            public List<Object> toList(VCRule rule) {
                VCRuleGroup ruleGroup=(VCRuleGroup)rule;
                List<Object> result=new ArrayList<Object>();
                for(VCRule subrule : ruleGroup) {
                    // Subrules whose class fromRule does not map give null and are left out of the
                    // list.
                    Map<String,List> subRT=RuleType.toMap(subrule);
                    if(subRT != null)
                        result.add(subRT);
                }
                return result;
            }
        },
        OR() {
            @Override
            public VCRule doCreateRule(List ruleElements) {
                VCRuleOR result=new VCRuleOR();
                for (Object ruleObject : ruleElements) {
                    Map ruleMap=(Map)ruleObject;
                    RuleType rt=get(ruleMap);
                    if( rt != null ) {
                        VCRule subRule = rt.createRule(ruleMap);
                        result.add(subRule);
                    }
                }
                return result;
            }
            
            @Override
            public List<Object> toList(VCRule rule) {
                // An OR group lists its subrules in the same form as AND; the OR key itself comes
                // from toMap.
                return AND.toList(rule);
            }

        },
        VV() {
            @Override
            public VCRule doCreateRule(List ruleElements) {
                // Element layout is [field name, operation name, bound1, optional bound2].
                VehicleFieldsEnum f=VehicleFieldsEnum
                        .valueOf(ruleElements.get(0).toString()); 
                
                Object val1=ruleElements.get(2);
                Number val2=ruleElements.size() > 3 ? (Number) ruleElements.get(3) : null;

                // A string bound builds the text form of VVRule, and the operation at index 1 is
                // not read. Otherwise a missing bound2 becomes 0.
                if(val1 instanceof String) {
                    return new VVRule(f, val1.toString());
                } else {
                    VCRuleOperation o = VCRuleOperation
                            .getFrom(ruleElements.get(1).toString());

                    double v1=((Number)val1).doubleValue();
                    double v2=val2 != null ? val2.doubleValue() : 0;
                    return new VVRule(f, o, null, v1, v2);
                }
            }

            @Override
            public List<Object> toList(VCRule rule) {
                VVRule vv=(VVRule) rule;
                List<Object> result=new ArrayList<Object>();

                result.add(vv.field.name());
                result.add(vv.op.name());
                // Mirrors doCreateRule. bound2 is written only when the operation needs two
                // values, so a one-value rule is written as three elements and reads back with
                // bound2 0.
                if(vv.isLeftBoundStringOrNumber()) {
                    result.add(vv.bound1Str);
                } else {
                    result.add(vv.bound1);
                }
                if(vv.op.requiredValues == 2) {
                    result.add(vv.bound2);
                }
                return result;
            }

        },
        VA() {
            @Override
            public VCRule doCreateRule(List ruleElements) {
                // Element layout is [axle id, axle field name, operation name, bound1, optional
                // bound2]; a missing bound2 becomes 0.
                Number axleID=(Number) ruleElements.get(0);
                AxleFieldsEnum f=AxleFieldsEnum
                        .valueOf(ruleElements.get(1).toString()); 
                
                VCRuleOperation o=VCRuleOperation.getFrom(ruleElements.get(2).toString());
                
                Number val1=(Number)ruleElements.get(3);
                Number val2=ruleElements.size() > 4 ? (Number) ruleElements.get(4) : null;
                
                return new VARule(f, axleID.intValue(), o, val1.doubleValue(), val2 != null ? val2.doubleValue() : 0);
            }

            @Override
            public List<Object> toList(VCRule rule) {
                VARule va=(VARule) rule;
                List<Object> result=new ArrayList<Object>();

                // Written in the same order that doCreateRule reads, so the list decodes back to
                // an equal rule.
                result.add(va.axleID);
                result.add(va.field.name());
                result.add(va.op.name());
                result.add(va.bound1);
                if(va.op.requiredValues == 2)
                    result.add(va.bound2);
                return result;
            }

        },
        VG() {
            @Override
            public VCRule doCreateRule(List ruleElements) {
                // Same layout as VA, with an axle group id in place of the axle id.
                Number groupID=(Number) ruleElements.get(0);
                AxleGroupFieldsEnum f=AxleGroupFieldsEnum
                        .valueOf(ruleElements.get(1).toString()); 
                
                VCRuleOperation o=VCRuleOperation.getFrom(ruleElements.get(2).toString());
                
                Number val1=(Number)ruleElements.get(3);
                Number val2=ruleElements.size() > 4 ? (Number) ruleElements.get(4) : null;
                
                return new VGRule(f, groupID.intValue(), o, val1.doubleValue(), val2 != null ? val2.doubleValue() : 0);
            }

            @Override
            public List<Object> toList(VCRule rule) {
                VGRule vg=(VGRule) rule;
                List<Object> result=new ArrayList<Object>();

                result.add(vg.groupID);
                result.add(vg.field.name());
                result.add(vg.op.name());
                result.add(vg.bound1);
                if(vg.op.requiredValues == 2)
                    result.add(vg.bound2);
                return result;
            }

        }
        ;
        
        public abstract VCRule doCreateRule(List ruleElements);
        
        public abstract List<Object> toList(VCRule rule);
        
        /**
         * Wraps the element list in a one-entry map keyed by the type name, e.g. {"VA": [axleID,
         * field, op, bound1]}. Returns null for a rule class fromRule does not map, and callers
         * skip such rules.
         */
        public static final Map<String,List> toMap(VCRule rule) {
            RuleType rt=fromRule(rule);
            if(rt == null) {
                return null;
            } else {
                Map<String,List> result=new HashMap<String,List>();
                result.put(rt.name(), rt.toList(rule));
                return result;
            }
        }
        
        public final VCRule createRule(Map ruledata) {
            // The element list is read from the key named after this constant, which is the key
            // get found.
            List ruleElements=(List) ruledata.get(this.name());
            VCRule result=doCreateRule(ruleElements);
            
            //optional code and label for the rule, found on the rule map outside of this labeled entry
            String code=(String) ruledata.get("code");
            if(code != null)
                result.code=code;
            
            String label=(String) ruledata.get("label");
            if(label != null)
                result.label=label;
            return result;
        }
        
        public static RuleType get(Map map) {
            // Keys are tried in declaration order AND, OR, VV, VA, VG, so a map carrying more than
            // one type key is read as the first of these.
            for(RuleType rt : values()) {
                Object _rt=map.get(rt.name());
                if(_rt != null) {
                    return rt;
                }
            }
            return null;
        }
        
        public static RuleType fromRule(VCRule rule) {
            // The instanceof checks run in this order, and the first match wins.
            if(rule instanceof VCRuleAND) {
                return AND;
            } else if(rule instanceof VCRuleOR) {
                return OR;
            } else if(rule instanceof VVRule) {
                return VV;
            } else if(rule instanceof VARule) {
                return VA;
            } else if(rule instanceof VGRule) {
                return VG;
            }
            return null;
        }
    }
}
