/*
 * Defines the FHWA Scheme F classes on top of ObservationClassifier. The constructor registers
 * classes 1 to 13, each with a default axles-per-vehicle, a truck percentage and one or more
 * axle-spacing rules. Every rule is built through one shared builder and registered by commit. It
 * also installs a regrouper that hands each vehicle to a SpacingAxleGrouper configured from
 * Austroads94Classifier's grouping settings. All setup happens in the constructor, so a new
 * instance is ready to classify.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;

import java.util.function.Consumer;

public class SchemeFClassifier extends ObservationClassifier
{
  
	public SchemeFClassifier() 
	{
	  super(14, WKClassificationSystemName._fhwaschemef.getName(), "FHWA Scheme F");
	  
	  // Vehicles left unclassified are assumed to have two axles by default.
	  vehicleClasses.getUnclassified().defaultValues.axlesPerVehicle = 2d;
	  vehicleClasses.setRegrouper(new SchemeFRegrouper());
	  // Each chain from buildAxleSpacingsRulesInches through push to commit forms one rule. The
	  // first pair and each pushed pair give a low and a high bound, in inches per the method
	  // name, for successive axle spacings.
	  VehicleClassificationBuilder builder = vehicleClasses.newBuilder();
	  // Only class 1 is added with the three-argument form carrying a name. The two-axle rules'
	  // first-spacing ranges follow on without gaps: 12–72 class 1, 72–122.4 class 2, 122.4–156
	  // class 3, 156–240 class 5, 240–480 class 4.
	  VehicleClassification class1 = vehicleClasses.addVehicleClass(1,null,"Motorcycles");
    class1.defaultValues.axlesPerVehicle = 2d;
    class1.defaultValues.truckPct = 0d;
    builder.buildAxleSpacingsRulesInches(class1,12d,72d).commit();

    VehicleClassification class2 = vehicleClasses.addVehicleClass(2);
    class2.defaultValues.axlesPerVehicle = 2d;
    class2.defaultValues.truckPct = 0d;
    builder.buildAxleSpacingsRulesInches(class2,72d,122.4).commit();
    // The longer chains keep the same first spacing and add one or two later spacings, so vehicles
    // with more axles but that first spacing also land in class 2.
    builder.buildAxleSpacingsRulesInches(class2,72d,122.4).push(72d,216d).commit();
    builder.buildAxleSpacingsRulesInches(class2,72d,122.4).push(72d,216d).push(0d,72d).commit();

    VehicleClassification class3 = vehicleClasses.addVehicleClass(3);
    class3.defaultValues.axlesPerVehicle = 2d;
    class3.defaultValues.truckPct = 0d;
    builder.buildAxleSpacingsRulesInches(class3,122.4,156).commit();
    builder.buildAxleSpacingsRulesInches(class3,122.4,156).push(72d,216d).commit();
    builder.buildAxleSpacingsRulesInches(class3,122.4,156).push(72d,216d).push(0d,72d).commit();

    // The class1 variable is reused as the handle for every later class. Each rule after a
    // reassignment binds to the class just added, so rules must follow their own addVehicleClass
    // call.
    class1 = vehicleClasses.addVehicleClass(4);
    class1.defaultValues.axlesPerVehicle = 2.2d;
    class1.defaultValues.truckPct = 100d;
    builder.buildAxleSpacingsRulesInches(class1,240,480).commit();
    builder.buildAxleSpacingsRulesInches(class1,240,480).push(0d,72d).commit();

    class1 = vehicleClasses.addVehicleClass(5);
    class1.defaultValues.axlesPerVehicle = 2d;
    class1.defaultValues.truckPct = 100d;
    builder.buildAxleSpacingsRulesInches(class1,156,240).commit();

    class1 = vehicleClasses.addVehicleClass(6);
    class1.defaultValues.axlesPerVehicle = 3d;
    class1.defaultValues.truckPct = 100d;
    builder.buildAxleSpacingsRulesInches(class1,72d,276).push(0,72d).commit();

    class1 = vehicleClasses.addVehicleClass(7);
    class1.defaultValues.axlesPerVehicle = 4d;
    class1.defaultValues.truckPct = 100d;

    // The three class 7 rules have three, four and five spacing ranges, covering vehicles with
    // four, five or six axles.
    builder.buildAxleSpacingsRulesInches(class1,72d,276.).push(0.,108d).push(0.0,108.0).commit();
    builder.buildAxleSpacingsRulesInches(class1,72d,204d).push(0.,72d).push(0.0,72.0).push(0.,72d).commit();
    builder.buildAxleSpacingsRulesInches(class1,72d,204d).push(0.,72d).push(0.0,72d).push(0.,72d).push(0d,72d).commit();

    class1 = vehicleClasses.addVehicleClass(8);
    class1.defaultValues.axlesPerVehicle = 4d;
    class1.defaultValues.truckPct = 100d;
    // The long spacing of 168 or more inches sits second in the first and third rules and third in
    // the second rule.
    builder.buildAxleSpacingsRulesInches(class1,72d,204d).push(168.,480d).commit();
    builder.buildAxleSpacingsRulesInches(class1,72d,240d).push(0.,72d).push(72d,480d).commit();
    builder.buildAxleSpacingsRulesInches(class1,73.2,204d).push(168.,480d).push(0d,73.2).commit();

    class1 = vehicleClasses.addVehicleClass(9);
    class1.defaultValues.axlesPerVehicle = 5d;
    class1.defaultValues.truckPct = 100d;
    builder.buildAxleSpacingsRulesInches(class1,72d,264d).push(0.,72d).push(72d,480d).push(0.,150d).commit();
    builder.buildAxleSpacingsRulesInches(class1,72d,264d).push(0.,72d).push(72d,276d).push(13.2,276d).commit();

    class1 = vehicleClasses.addVehicleClass(10);
    class1.defaultValues.axlesPerVehicle = 6d;
    class1.defaultValues.truckPct = 100d;
    builder.buildAxleSpacingsRulesInches(class1,72d,264d).push(0.,72d).push(0.,480d).push(0.,132d).push(0.,132d).commit();
    builder.buildAxleSpacingsRulesInches(class1,72d,264d).push(0.,72d).push(0.,480d).push(0.,156d).push(0.,156d).push(0.,156d).commit();

    class1 = vehicleClasses.addVehicleClass(11);
    class1.defaultValues.axlesPerVehicle = 5d;
    class1.defaultValues.truckPct = 100d;
    builder.buildAxleSpacingsRulesInches(class1,72d,204d).push(132.,300d).push(72.,216d).push(132.,300d).commit();

    class1 = vehicleClasses.addVehicleClass(12);
    class1.defaultValues.axlesPerVehicle = 6d;
    class1.defaultValues.truckPct = 100d;
    builder.buildAxleSpacingsRulesInches(class1,72d,264d).push(0.,72d).push(12.,300d).push(72.,216d).push(132.,300d).commit();

    class1 = vehicleClasses.addVehicleClass(13);
    class1.defaultValues.axlesPerVehicle = 7d;
    class1.defaultValues.truckPct = 100d;
    // Every spacing here accepts 0 to 480 inches, so any vehicle whose six, seven or eight
    // spacings all fall within that range satisfies one of these rules.
    builder.buildAxleSpacingsRulesInches(class1,0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).commit();
    builder.buildAxleSpacingsRulesInches(class1,0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).commit();
    builder.buildAxleSpacingsRulesInches(class1,0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).push(0.,480d).commit();

	}
	
  /**
   * Installed by setRegrouper above, this class holds no grouping logic of its own and forwards
   * each vehicle unchanged to its delegate.
   */
  static class SchemeFRegrouper implements Consumer<VehicleRec> 
  { 
  	final Consumer<VehicleRec> delegate;
  	SchemeFRegrouper() 
  	{
  		// An Austroads94Classifier is created only to read its group length and car wheelbase
  		// settings, so Scheme F groups axles with the same thresholds as that classifier. The
  		// instance is not kept after the delegate is built.
  		Austroads94Classifier arc = new Austroads94Classifier();
  		delegate = new SpacingAxleGrouper(
  				arc.getGroupLength(),
  			  arc.getCarMaxWheelbaseM(),
  			  arc.getCarCommonWheelbaseM());
  	}

  	@Override
  	public void accept(VehicleRec aVehicle) 
  	{
  		
  		delegate.accept(aVehicle);
  		
  	}
  	

  }
   
	
}
