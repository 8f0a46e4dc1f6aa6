/*
 * Builds the Austroads 1994 axle classification. Classes 1, 3 and 14 are spacing ranges made
 * through the builder. The others are rule objects that test the axle count, the group count and
 * the first two spacings of a regrouped record. The classifier is also the separation distances
 * its rules read at test time, so the car wheelbase given to the constructor moves the limits of
 * classes 1, 2, 3, 4, 6, 7 and 8 together. The default constructor passes 13 as the unclassified
 * ID, and no class 13 is registered.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VCComplexRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.classification.VehicleSeparationDistances;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.util.function.Consumer;

public class Austroads94Classifier extends ObservationClassifier implements VehicleSeparationDistances {

	/**
	 * Upper bound of the bicycle spacing for class 15 and lower bound of the class 14 range.
	 */
	public static final double BK_DISTANCE = 1.1;
	/**
	 * Separates class 14 from class 1: class 14 runs up to 1.701 m and class 1 starts at 1.7 m.
	 */
	public static final double MC_DISTANCE = 1.7;
	/**
	 * Default largest short-vehicle wheelbase; class 3 starts just above it, and classes 2, 4, 6,
	 * 7 and 8 compare their first spacing with it through getCarMaxWheelbaseM.
	 */
	public static final double CAR_MAXDISTANCE_94 = 3.2;
	public static final double CAR_COMMONDISTANCE_94 = 2.8;

	/**
	 * Also the minimum group spacing that classes 2, 7 and 8 test, since getGroupLength returns
	 * it.
	 */
	public static final double GROUP_LENGTH_94 = 2.1; // Meters

	public Austroads94Classifier() {
		this(13, WKClassificationSystemName._austroads94.getName(), "Austroads 94" , CAR_MAXDISTANCE_94, createGrouper(CAR_MAXDISTANCE_94));
	}
	
	/**
	 * Registers classes 1 to 12, then 14 and 15; all but class 15 get a default axle count.
	 */
	public Austroads94Classifier(int unclassifiedID, String ID, String desc, double carMaxWheelbaseM, Consumer<VehicleRec> regrouper) {
		super(unclassifiedID, ID, desc );
		// Must be assigned before the class 1 and class 3 ranges are built below, since both read
		// it through getCarMaxWheelbaseM; it replaces the field initializer's 3.2 m.
		this.carMaxWheelbaseM = carMaxWheelbaseM;
		vehicleClasses.setRegrouper(regrouper);
		
		VehicleClassificationBuilder builder = vehicleClasses.newBuilder();
		addClass1(vehicleClasses, 1 /*VC*/, builder, this.getCarMaxWheelbaseM()); /*Single axle*/
		{
			VehicleClassification vc2 = addComplexRule(2, new Class2(this)); /*SVT*/
			vc2.defaultValues.axlesPerVehicle = 2;
			vc2.defaultValues.truckPct = 0;
		}
		
		VehicleClassification vc3 = vehicleClasses.addVehicleClass(3,	"TB2", "Class 3");
		vc3.defaultValues.axlesPerVehicle = 2;
		vc3.defaultValues.truckPct = 100;
		
		// Class 3 starts at 3.201 m with the default limit, meeting class 1's upper bound, and
		// reaches 100000 m.
		builder
			.buildAxleSpacingsRulesMeters(vc3, this.getCarMaxWheelbaseM()+.001, 100000.0)
			.commit();
		
		{
		VehicleClassification vc4 = addComplexRule(4, new Class4_EXT(this)); /*Twin steer / truck or tractor*/
		vc4.defaultValues.axlesPerVehicle = 2.2;
		vc4.defaultValues.truckPct = 100;
		}
		{
		VehicleClassification vc5 = addComplexRule(5, new Class5(this)); /*T4*/
		vc5.defaultValues.axlesPerVehicle = 2;
		vc5.defaultValues.truckPct = 100;
		}

		{
		VehicleClassification vc6 = addComplexRule(6, new Class6(this)); /*ART3*/
		vc6.defaultValues.axlesPerVehicle = 3;
		vc6.defaultValues.truckPct = 100;
		}
		
		{
		VehicleClassification vc7 = addComplexRule(7, new Class7(this)); /*ART4*/
		vc7.defaultValues.axlesPerVehicle = 4;
		vc7.defaultValues.truckPct = 100;
		}
		
		{
		VehicleClassification vc8 = addComplexRule(8, new Class8(this)); /*ART5*/
		vc8.defaultValues.axlesPerVehicle = 5;
		vc8.defaultValues.truckPct = 100;
		}

		{
		VehicleClassification vc9 = addComplexRule(9, new Class9(this)); /*ART6*/
		vc9.defaultValues.axlesPerVehicle = 6;
		vc9.defaultValues.truckPct = 100;
		}

		{
		VehicleClassification vc10 = addComplexRule(10, new Class10(this)); /*BD*/
		vc10.defaultValues.axlesPerVehicle = 7;
		vc10.defaultValues.truckPct = 100;
		}

		{
		VehicleClassification vc11 = addComplexRule(11, new Class11(this)); /*DRT*/
		vc11.defaultValues.axlesPerVehicle = 8;
		vc11.defaultValues.truckPct = 100;
		}

		{
		VehicleClassification vc12 = addComplexRule(12, new Class12(this)); /*TRT*/
		vc12.defaultValues.axlesPerVehicle = 10;
		vc12.defaultValues.truckPct = 100;
		}
		
		{
		VehicleClassification vc14 = vehicleClasses.addVehicleClass(14+0	,"MC", "Motorcycle");
		vc14.defaultValues.axlesPerVehicle = 2;
		builder
			.buildAxleSpacingsRulesMeters(vc14, BK_DISTANCE, MC_DISTANCE+.001)
			.commit();  
		}
		
		
		addComplexRule(15,  new Class15(this));// bike
		
	}

	/**
	 * Takes the system, class ID and car limit as arguments and needs no instance; the range runs
	 * from MC_DISTANCE to carDistanceM plus 0.001, so 1.7 to 3.201 m by default.
	 */
	public static VehicleClassification addClass1(VehicleClassificationSystem vehicleClasses, int VC, VehicleClassificationBuilder builder, double carDistanceM) {
		VehicleClassification vc1 = vehicleClasses.addVehicleClass(VC	,"SV", "Class 1");
		vc1.defaultValues.axlesPerVehicle = 2;
		vc1.defaultValues.truckPct = 0;
		builder
			.buildAxleSpacingsRulesMeters(vc1, MC_DISTANCE, carDistanceM+.001)
			.commit();
		return vc1;
	}


	/**
	 * Only the car limit varies; the 2.1 m group length and 2.8 m common distance are fixed. Used
	 * by the default constructor and by the 2023 grouper for records under six axles.
	 */
	public static SpacingAxleGrouper createGrouper(double car_maxdistance) {
		return new SpacingAxleGrouper(GROUP_LENGTH_94, car_maxdistance, CAR_COMMONDISTANCE_94);
	}
	

                                             
	protected double carMaxWheelbaseM = CAR_MAXDISTANCE_94;

	@Override public double getCarMaxWheelbaseM() { return carMaxWheelbaseM; }
	@Override public double getCarCommonWheelbaseM() { return CAR_COMMONDISTANCE_94; }
	@Override public double getGroupLength() { return GROUP_LENGTH_94; } //constant now
	/**
	 * Ignores its arguments, so every group has the same 2.1 m length wherever it sits.
	 */
	@Override public double getGroupLength(int axleID, double currentAxleSpacingM, int groupID, int totalAxles) {
		return getGroupLength(); //for Austroads94
	}



	private VehicleClassification addComplexRule(int vehClass, VCComplexRule rule) {
		VehicleClassification result = vehicleClasses.addVehicleClass(vehClass, rule.code, "Class "+vehClass);
		result.addRule(rule); return result;
	}


	/**
	 * Needs 3 to 5 axles in exactly 3 groups, a first spacing from 2.1 m to the car limit
	 * inclusive and a second spacing of at least 2.1 m. Example: spacings of 2.8 and 4.0 m match,
	 * while 3.6 and 4.0 m fail because 3.6 exceeds 3.2.
	 */
	public static class Class2 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		public Class2(VehicleSeparationDistances p) { parent = p; code = "SVT"; needsRegroup = true; }
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.naxles() < 3) return false;
			if (aVehicle.naxles() > 5) return false;
			if (aVehicle.ngroups() != 3) return false;
			double d1 = aVehicle.axles.get(1).aspaceMeters;
			double d2 = aVehicle.axles.get(2).aspaceMeters;
			if (d1 < (parent.getGroupLength()-0)) return false;
			if (d1 > (parent.getCarMaxWheelbaseM()+0)) return false;
			if (d2 < (parent.getGroupLength()-0)) return false;
			return true;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles >= 3 && naxles <= 5; }
	}


	/**
	 * Three axles in exactly two groups, with no spacing test; Class4_EXT adds one.
	 */
	static class Class4 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class4(VehicleSeparationDistances p) { parent = p; code = "TB3"; needsRegroup = true; }
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.ngroups() != 2) return false;
			if (aVehicle.naxles() != 3) return false;
			return true;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles == 3; }
	}
	
	// Class 4 that also requires the first axle spacing to exceed the car wheelbase
	static class Class4_EXT extends Class4{
		Class4_EXT(VehicleSeparationDistances p) {super(p);}
		@Override
		public boolean test(VehicleRec aVehicle) {
			boolean isOK = super.test(aVehicle);
			if (!isOK) return false;
			double d1 = aVehicle.axles.get(1).aspaceMeters;
			return d1 > (parent.getCarMaxWheelbaseM()+0);
		}
	}

	/**
	 * Two groups and more than three axles; there is no spacing test.
	 */
	static class Class5 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class5(VehicleSeparationDistances p) { parent = p; code = "T4";  needsRegroup = true;}
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.ngroups() != 2) return false;
			return aVehicle.naxles() > 3;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles > 3; }
	}
	
	/**
	 * Three axles in three groups whose first spacing exceeds the car limit; for example, 3.5 m
	 * matches at the default 3.2 m.
	 */
	static class Class6 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class6(VehicleSeparationDistances p) { parent = p; code = "ART3"; needsRegroup = true;}
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.naxles() != 3) return false;
			if (aVehicle.ngroups() != 3) return false;
			double d1 = aVehicle.axles.get(1).aspaceMeters;
			return d1 > (parent.getCarMaxWheelbaseM()+ 0);
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles == 3; }
	}

	/**
	 * Matches four axles in three or more groups unless the first spacing lies from 2.1 m to the
	 * car limit and the second is at least 2.1 m. With exactly three groups this is the complement
	 * of Class2's spacing test. For example, spacings of 2.8 and 4.0 m go to class 2, while 3.6
	 * and 4.0 m go to class 7.
	 */
	static class Class7 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class7(VehicleSeparationDistances p) { parent = p; code = "ART4";  needsRegroup = true;}
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.naxles() != 4) return false;
			if (aVehicle.ngroups() <= 2) return false;
			double d2 = aVehicle.axles.get(2).aspaceMeters;
			double d1 = aVehicle.axles.get(1).aspaceMeters;
			if (d2 < (parent.getGroupLength()-0))  return true;
			if (d1 < (parent.getGroupLength()-0)) return true;
			if (d1 > (parent.getCarMaxWheelbaseM()+0)) return true;
			return false;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles == 4; }
	}

	/**
	 * Same spacing test as Class7 but for five axles in at least three groups; with exactly three
	 * groups it is again the complement of Class2.
	 */
	static class Class8 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class8(VehicleSeparationDistances p) { parent = p; code = "ART5";  needsRegroup = true;}
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.naxles() != 5) return false;
			if (aVehicle.ngroups() < 3) return false;
			double d2 = aVehicle.axles.get(2).aspaceMeters;
			double d1 = aVehicle.axles.get(1).aspaceMeters;
			if (d2 < (parent.getGroupLength()-0)) return true;
			if (d1 < (parent.getGroupLength()-0)) return true;
			if (d1 > (parent.getCarMaxWheelbaseM()+0)) return true;
			return false;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles == 5; }
	}

	/**
	 * Six axles need more than two groups, and longer vehicles need exactly three. With seven or
	 * more axles, three groups give class 9, four give class 10, five or six give class 11 and
	 * seven or more give class 12.
	 */
	static class Class9 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class9(VehicleSeparationDistances p) { parent = p; code = "ART6";  needsRegroup = true;}
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.naxles() < 6) return false;
			if (aVehicle.naxles() > 6) return aVehicle.ngroups() == 3;
			return aVehicle.ngroups() > 2;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles >= 6; }
	}

	static class Class10 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class10(VehicleSeparationDistances p) { parent = p; code = "BD";  needsRegroup = true;}
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.naxles() <= 6) return false;
			return aVehicle.ngroups() == 4;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles >= 7; }
	}

	static class Class11 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class11(VehicleSeparationDistances p) { parent = p; code = "DRT";  needsRegroup = true;}
		@Override
		public boolean test(VehicleRec vehicle) {
			if (vehicle.naxles() <= 6) return false;
			return vehicle.ngroups() == 5 || vehicle.ngroups() == 6;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles >= 7; }
	}

	static class Class12 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		protected Class12(VehicleSeparationDistances p) { parent = p; code = "TRT";  needsRegroup = true;}
		@Override
		public boolean test(VehicleRec aVehicle) {
			if (aVehicle.naxles() <= 6) return false;
			return aVehicle.ngroups() > 6;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles >= 7; }
	}

	
	/**
	 * Added last; class 14 starts at the bicycle spacing, so shorter two-axle spacings come here.
	 */
	public static class Class15 extends VCComplexRule {
		final VehicleSeparationDistances parent;
		/**
		 * Does not set needsRegroup, unlike every other rule here.
		 */
		public Class15(VehicleSeparationDistances p) { parent = p; code = "BIKE"; }
		@Override
		public boolean test(VehicleRec aVehicle) {
			// Uses the second axle's spacing when there is more than one axle entry, otherwise a
			// positive wheelbase. For example, 0.9 m matches, 1.1 m does not, and a record with
			// neither gives false.
			if (aVehicle.naxles() != 2) return false;
			if (aVehicle.axles.size() > 1) {
				double d1 = aVehicle.axles.get(1).aspaceMeters;
				return ( d1 < BK_DISTANCE );
			}
			if (aVehicle.wheelbaseMeters > 0 )
				return (aVehicle.wheelbaseMeters < BK_DISTANCE);
				
			return false;
		}
		@Override public boolean canMatchNumberOfAxles(int naxles) { return naxles == 2; }
	}
}
