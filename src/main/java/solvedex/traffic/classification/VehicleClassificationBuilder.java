/*
 * Creates vehicle classes in a target VehicleClassificationSystem and adds common rules to them.
 * Length and mass ranges are half-open: the minimum is included and the maximum excluded. Axle and
 * group counts use closed ranges. Axle spacing rules are collected in an AxleSpacingsRules object,
 * which converts each pair to metres as it is pushed. The pairs become one AND group only when
 * commit is called.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRecText;

import java.util.ArrayList;

public class VehicleClassificationBuilder {

	private final VehicleClassificationSystem system;
	
	protected VehicleClassificationBuilder(VehicleClassificationSystem target) {
		system = target;
	}
	
	/**
	 * Millimetre bounds become metres, so 5500 and 12500 give a 5.5 to 12.5 rule. If classID
	 * already exists, that class is reused with its code and description replaced, and this rule
	 * is added to its rules.
	 */
	public VehicleClassification addSimpleLengthClass(
							int classID,
							String description,
							int minInclusiveMM, int maxExclusiveMM) {
		VehicleClassification result = system.addVehicleClass(classID, Integer.toString(classID), description);
		VVRule rule = new VVRule(
				VehicleFieldsEnum.length,
				VCRuleOperation.greaterthanequalto_and_lessthan,
				null,
				((double)minInclusiveMM)/1000.0,
				((double)maxExclusiveMM)/1000.0);
		result.addRule(rule);
		return result;
	}

	public VVRule addSimpleGroupPatternRule(VehicleClassification target, int... axlesInEachGroup) {
		String value = VehicleRecText.instance.formatGroupString(axlesInEachGroup);
		VVRule result = new VVRule(VehicleFieldsEnum.gpattern, value);
		target.addRule(result);
		return result;
	}
	
	public VVRule addSimpleLengthRule(
			VehicleClassification target,
			double minInclusiveMeters, double maxExclusiveMeters) {
		VVRule result = new VVRule(
							VehicleFieldsEnum.length,
							VCRuleOperation.greaterthanequalto_and_lessthan,
							null,
							minInclusiveMeters,
							maxExclusiveMeters);
		target.addRule(result);
		return result;
	}

	public VVRule addSimpleMassRule(
			VehicleClassification target,
			double minInclusiveKg, double maxExclusiveKg) {
		VVRule result = new VVRule(
							VehicleFieldsEnum.mass,
							VCRuleOperation.greaterthanequalto_and_lessthan,
							null,
							minInclusiveKg,
							maxExclusiveKg);
		target.addRule(result);
		return result;
	}

	public VVRule addSimpleNumberOfAxles(
			VehicleClassification target,
			int number) {
		VVRule result = new VVRule(VehicleFieldsEnum.naxles, number);
		target.addRule(result);
		return result;
	}

	public VVRule addSimpleNumberOfAxles(
			VehicleClassification target,
			int minInclusive, int maxInclusive) {
		VVRule result = new VVRule(VehicleFieldsEnum.naxles,
							VCRuleOperation.greaterthanequalto_and_lessthanequalto,
							null,
							minInclusive, maxInclusive);
		target.addRule(result);
		return result;
	}

	public VVRule addSimpleNumberOfGroups(
			VehicleClassification target,
			int minInclusive, int maxInclusive) {
		VVRule result = new VVRule(VehicleFieldsEnum.ngroups,
							VCRuleOperation.greaterthanequalto_and_lessthanequalto,
							null,
							minInclusive, maxInclusive);
		target.addRule(result);
		return result;
	}
	
	public AxleSpacingsRules buildAxleSpacingsRulesMeters(
			VehicleClassification target,
			double minMeters, double maxMeters) {
		AxleSpacingsRules result = new AxleSpacingsRules();
		result.factor = 1.0;
		result.target = target;
		result.push(minMeters, maxMeters);
		return result;
	}
	
	/**
	 * Inches are scaled by 0.0254, so 40 to 60 becomes 1.016 to 1.524 metres. The first pair given
	 * here becomes the spacing rule for axle 1 at commit.
	 */
	public AxleSpacingsRules buildAxleSpacingsRulesInches(
			VehicleClassification target,
			double minInches, double maxInches) {
		AxleSpacingsRules result = new AxleSpacingsRules();
		result.factor = 0.0254;
		result.target = target;
		result.push(minInches, maxInches);
		return result;
	}

	public static class AxleSpacingsRules {
		private final ArrayList<double[]> spacingsMinMaxMeters = new ArrayList<>();
		private double factor = 1.0;
		private VehicleClassification target;
		
		public AxleSpacingsRules push(double min, double max) {
			// The factor is applied here rather than at commit, so every stored pair is already in
			// metres.
			spacingsMinMaxMeters.add(new double[] {min * factor, max * factor});
			return this;
		}
		
		/**
		 * Adds nothing when no pair was pushed. Otherwise n pairs require exactly n+1 axles and
		 * give spacing rules for axles 1 to n. For example, three pushes give a 4-axle rule and
		 * spacing rules for axles 1, 2 and 3. The group is added to the class before it is filled,
		 * and calling commit twice adds a second group.
		 */
		public VCRuleAND commit() {
			if (spacingsMinMaxMeters.size() == 0) return null;
			VCRuleAND result = new VCRuleAND();
			target.addRule(result);
			result.add(new VVRule(VehicleFieldsEnum.naxles, spacingsMinMaxMeters.size() + 1));
			int axleID = 0; 
			for(double[] minMaxMeter : spacingsMinMaxMeters) {
				axleID++;
				VARule rule = new VARule(
						AxleFieldsEnum.aspace,
						axleID,
						VCRuleOperation.greaterthanequalto_and_lessthan,
						minMaxMeter[0], minMaxMeter[1]);
				result.add(rule);
			}
			return result;
		}
	}

}
