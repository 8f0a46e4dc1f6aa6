/*
 * Assigns an Austroads 2023 class in three steps: the axles are grouped by a grouper built from
 * the shared options, the record's Austroads 1994 class is found, and that class is refined into a
 * 2023 value. Each apply call wraps the value in a new one-off classification whose single rule
 * stands for it. The result therefore comes from getValue rather than from registered rules.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

public class Austroads2023Classifier extends ObservationClassifier{


	

	/**
	 * Shared by the grouper and by both enum lookups in getValue, so a change to its flags affects
	 * grouping and classification of the records handled afterwards.
	 */
	public final Austroads2023ClassifierOptions options = new Austroads2023ClassifierOptions();
	
	
	
	public Austroads2023Classifier() {
		super(0/*unclassifiedID*/, WKClassificationSystemName._austroads2023.getName(), "Austroads 2023"
				);
		vehicleClasses.setRegrouper(createGrouper());
		
	}

	@Override
	public VCRule apply(VehicleRec veh) {
		// Like get, groups only records that have no axle groups yet.
		if (veh.axleGroups == null) reGroup(veh);
		int value = getValue(veh);
		Austroads2023Classification vehClass = new Austroads2023Classification(value);
		VCRule rule = vehClass.getFirstMatch(veh);
		rule.set(veh);
		return rule;
	}
	
	/**
	 * Built per call around one value; getFirstMatch ignores the record it is given.
	 */
	static class Austroads2023Classification extends VehicleClassification {

		Austroads2023ClassificationRule rule = null; 
		
		public Austroads2023Classification(int value) {
			super(value, Integer.toString(value), "Class "+value);
			rule = new Austroads2023ClassificationRule(this);
		}

		@Override public VCRule getFirstMatch(VehicleRec vehicle) {return rule;}

	}
	
	static class Austroads2023ClassificationRule extends VCRule {

		public Austroads2023ClassificationRule(Austroads2023Classification parent) {
	        this.setVehicleClass(parent);
		}

		@Override public boolean test(VehicleRec vehicle) { return vehicle.getTCValue() == this.getVehicleClass().getID(); }
		@Override public boolean canMatchNumberOfAxles(int naxles) { return false; }
		@Override public boolean usesMass() { return false; }
		@Override public boolean isSuspect() { return false; }

	}

	
	public int getValue(VehicleRec veh) {

		// Records with no 1994 class get 1900; a 1994 class that its apply cannot refine falls
		// back to its own default value.
		Austroads1994ClassEnum ar1994 = Austroads1994ClassEnum.get(veh, options);

		if (ar1994 != null) {

			Austroads2023ClassEnum ar2023= ar1994.apply(veh, options);

			if (ar2023 != null)
				return ar2023.getValue();
			
			return ar1994.getDefaultValue();
			
		}
		return 1900;

	}

	public Austroads2023ClassifierGrouper createGrouper() {
		return new Austroads2023ClassifierGrouper(options);
	}

}
