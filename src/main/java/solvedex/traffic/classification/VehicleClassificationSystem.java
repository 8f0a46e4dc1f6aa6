/*
 * Holds vehicle classes keyed by ID in insertion order, always including an unclassified entry
 * added at construction, and classifies a vehicle record by trying each class in that order.
 * getFirstMatch returns the first matching rule and getAllMatches returns every matching class;
 * both fall back to the unclassified entry. The system also tracks the highest class ID and
 * indexes the count-of-axles rules. It holds an optional regrouping operator that can be run over
 * vehicle records.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class VehicleClassificationSystem implements IdDesc, Iterable<VehicleClassification>, Function<VehicleRec,VCRule> {

	private final VCUnclassified unclassified;

	protected final Map<Integer, VehicleClassification> vehicleClasses = new LinkedHashMap<>();

	public final ReGrouping reGrouping = new ReGrouping(this);
	
	public Consumer<VehicleRec> reLengther;
	
	private final String ID;
	private final String description;
	private String version;

	/**
	 * The unclassified entry goes into the map first, so it is iterated before every other class.
	 * HighestClassID starts at unclassifiedID, because its field initializer of 0 runs before this
	 * body.
	 */
	public VehicleClassificationSystem(String id, String desc, int unclassifiedID) {
		unclassified = new VCUnclassified(unclassifiedID);
		HighestClassID = unclassifiedID;
		this.ID = id;
		this.description = desc;
		this.vehicleClasses.put(unclassifiedID, unclassified);
	}
	
	
	@Override
	public final String getId() { return ID; }

	@Override
	public final String getDescription() {
		return description;
	}


	public final String getVersion() {
		return version;
	}


	public void setVersion(String value) {
		this.version = value;
	}

	
	/**
	 * Raised only by addVehicleClass. With unclassified ID 0, adding classes 5 then 3 leaves it at
	 * 5. An unclassified ID of 99 stays highest until a larger ID is added.
	 */
	private int HighestClassID = 0;

	public int getHighestClassID() {
		return HighestClassID;
	}

	@Override
	public Iterator<VehicleClassification> iterator() {
		// The order classes were added, so the first class added wins where rules overlap.
		return this.vehicleClasses.values().iterator();
	}
	
	/**
	 * Returns the class IDs sorted ascending in a new list, whereas iterator keeps insertion
	 * order.
	 */
	public Iterable<Integer> getClassIDs() {
		HashSet<Integer> classIDs = new HashSet<>();
		for(VehicleClassification vc : this) classIDs.add(vc.getID());
		ArrayList<Integer> result = new ArrayList<>();
		result.addAll(classIDs);
		Collections.sort(result);
		return result;
	}
	
	public final VehicleClassification getVehicleClass(int classID) {
		return vehicleClasses.get(classID); 
	}

	public VehicleClassification addVehicleClass(int classID) {
		return addVehicleClass(classID, Integer.toString(classID), "Class " + classID);
	}
	
	/**
	 * An existing ID, including the unclassified one, is not replaced. Its code and description
	 * are overwritten, and its rules and its place in the order are kept.
	 */
	public VehicleClassification addVehicleClass(int classID, String code, String description) {
		VehicleClassification result = getVehicleClass(classID);
		if (result == null) {
			result = new VehicleClassification(classID, code, description);
			this.vehicleClasses.put(classID, result);
			if (classID > HighestClassID) HighestClassID = classID;
		} else {
			result.setCode(code);
			result.setDescription(description);
		}
		return result;
	}

	
	public VCUnclassified getUnclassified() {
		return unclassified;
	}

	public static abstract class DimensionalRecomputation {
		protected final VehicleClassificationSystem parent;
		protected Consumer<VehicleRec> operator;
		DimensionalRecomputation(VehicleClassificationSystem system) {
			parent = system;
		}
		public boolean shouldExecute() {
			for(VehicleClassification vc : parent) {
				if (shouldExecute(vc)) return true;
			}
			return false;
		}
		protected abstract boolean shouldExecute(VehicleClassification vc);
		/**
		 * Does nothing unless at least one class reports it needs this recomputation and an
		 * operator is set.
		 */
		public void execute(Iterable<VehicleRec> vehicles) {
			if (!shouldExecute()) return;	
			if (!isActive()) return;
			for(VehicleRec vehicle : vehicles) {
				operator.accept(vehicle);
			}
		}
		/**
		 * Unlike the batch form, this runs whenever an operator is set, without asking the
		 * classes.
		 */
		public void execute(VehicleRec veh) {
			if (this.isActive()) {
				operator.accept(veh);
			}
		}
		public boolean isActive() { 
			return operator != null;
		}
		public Consumer<VehicleRec> getOperator() {
			return operator;
		}
	}
	
	public static class ReGrouping extends DimensionalRecomputation {
		
		ReGrouping(VehicleClassificationSystem system) {
			super(system);
		}

		@Override
		public boolean shouldExecute(VehicleClassification vc) {
			return vc.needsRegrouping();
		}
		
	}
	
	/**
	 * Passing null turns regrouping off, since isActive only checks for a non-null operator.
	 */
	public void setRegrouper(Consumer<VehicleRec> consumer) {
		reGrouping.operator = consumer;
	}
	
	/**
	 * Classes are tried in the order added, and the unclassified rule is returned when none matches, so
	 * the result is never null from this loop.
	 */
	public VCRule getFirstMatch(VehicleRec veh) {
		for(VehicleClassification vc : this) {
			VCRule result = vc.getFirstMatch(veh);
			if (result != null) return result;
		}
		return unclassified.getRule();
	}
	
	@Override
	public VCRule apply(VehicleRec veh) {
		return getFirstMatch(veh);
	}

	/**
	 * A class matches when its rule group returns a rule. The unclassified entry is added only
	 * when no class matched, the unclassified entry included.
	 */
	public List<VehicleClassification> getAllMatches(VehicleRec veh) {
		ArrayList<VehicleClassification> result = new ArrayList<>();
		for(VehicleClassification vc : this) {
			VCRule rule = vc.getFirstMatch(veh);
			if (rule != null) result.add(vc);
		}
		if (result.size() == 0) result.add(unclassified);
		return result;
	}
	
	public Map<Integer,List<VVRule>> getRulesByNumberOfAxles() {
		HashMap<Integer,List<VVRule>> result = new HashMap<Integer, List<VVRule>>();
		for(VehicleClassification vc : this.vehicleClasses.values()) {
			checkRulesWithNumberOfAxles(vc, vc, result);
		}
		return result;
	}
	
	public int size() {return vehicleClasses.size(); }
	
	/**
	 * Walks nested rule groups recursively. Each count-of-axles rule is filed under its bound1 cut
	 * to an int, but only when that number passes the rule. For example, a rule with bound1 4.0
	 * that matches 4 goes in the list for key 4.
	 */
	private void checkRulesWithNumberOfAxles(
			VehicleClassification vc,
			Iterable<VCRule> rules,
			Map<Integer,List<VVRule>> result) {
		for(VCRule rule: rules) {
			if (rule instanceof VVRule) {
				VVRule vv = (VVRule)rule;
				if (vv.field == VehicleFieldsEnum.naxles) {
					int numAxles = (int)vv.bound1;
					if (vv.matchNumber(numAxles)) {
						List<VVRule> rulesForAxles = result.get(numAxles);
						if (rulesForAxles == null) {
							rulesForAxles = new ArrayList<>();
							result.put(numAxles, rulesForAxles);
						}
						rulesForAxles.add(vv);
					}
				}
			} else if (rule instanceof VCRuleGroup) {
				checkRulesWithNumberOfAxles(vc, (VCRuleGroup)rule, result);
			}
		}
	}
	
	public VehicleClassificationBuilder newBuilder() {
		return new VehicleClassificationBuilder(this);
	}
	
	
}
