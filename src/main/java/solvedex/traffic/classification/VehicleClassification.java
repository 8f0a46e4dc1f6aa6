/*
 * Holds one vehicle class's rules in a single group, OR by default, and finds the rule a vehicle
 * record matches by passing the record to that group; setRuleGroup changes the group kind and
 * keeps the rules already added.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

import java.util.Iterator;
import java.util.function.Function;

public class VehicleClassification extends VehicleClassificationDefinition implements Iterable<VCRule>, Function<VehicleRec,VCRule> {

	public final VCDefaults defaultValues = new VCDefaults();
	
	private VCRuleGroup rules;
	
	public VehicleClassification(int id, String cd, String desc) {
		super(id);
		this.setCode(cd);
		this.setDescription(desc);
		rules = new VCRuleOR();
		rules.setVehicleClass(this);
	}

	/**
	 * True selects OR and false selects AND. When the kind changes, a new group of that kind
	 * copies the current rules. The owning class is set on the group in either case.
	 */
	public void setRuleGroup(boolean OR_or_AND) {
		if (OR_or_AND) {
			if (!(rules instanceof VCRuleOR)) {
				VCRuleOR newRules = new VCRuleOR();
				newRules.copyFrom(rules);
				rules = newRules;
			}
		} else {
			if (!(rules instanceof VCRuleAND)) {
				VCRuleAND newRules = new VCRuleAND();
				newRules.copyFrom(rules);
				rules = newRules;
			}
		}
		rules.setVehicleClass(this);
	}
	
	@Override
	public final Iterator<VCRule> iterator() {
		return rules.iterator();
	}
	
	public void addRule(VCRule rule) {
		rules.add(rule);
	}
	
	public boolean needsRegrouping() {
		return rules.needsRegrouping();
	}

	public boolean needsRelengthing() {
		return rules.needsRelengthing();
	}

	public VCRule getFirstMatch(VehicleRec vehicle) {
		return rules.matchRule(vehicle);
	}
	
	@Override
	public VCRule apply(VehicleRec vehicle) {
		return getFirstMatch(vehicle);
	}
	
}
