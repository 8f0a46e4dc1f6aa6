/*
 * Classifies vehicles into four length bins given in millimetres: short from 1 to 6 m, medium to
 * 12 m, long to 21 m and extra-long to 50 m, each with default axle counts and truck shares. It
 * installs the wheelbase-based length estimator as the system's reLengther and skips axle
 * regrouping.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

public class AustroadsLength4Classifier extends ObservationClassifier {

	public static final int CAR_LENGTH_MM = 6000; // 6 meters

	public AustroadsLength4Classifier() {
		super(0/*unclassifiedID*/, WKClassificationSystemName._austroads4bin.getName(), "Austroads 94 Length");
		VehicleClassificationBuilder builder = vehicleClasses.newBuilder();
		{
			// Neighbouring bins share a bound; for example, 6000 mm ends class 1 and starts class
			// 2.
			VehicleClassification a1 = builder.addSimpleLengthClass(1, "Short", 1000, CAR_LENGTH_MM);  
			a1.defaultValues.axlesPerVehicle = 2;
			a1.defaultValues.truckPct = 0;

			a1=	builder.addSimpleLengthClass(2, "Med", CAR_LENGTH_MM, 12000);
			a1.defaultValues.axlesPerVehicle = 4;
			a1.defaultValues.truckPct = 100;

			a1=	builder.addSimpleLengthClass(3, "Long", 12000, 21000);
			a1.defaultValues.axlesPerVehicle = 5.8;
			a1.defaultValues.truckPct = 100;

			a1=	builder.addSimpleLengthClass(4, "Xtra", 21000, 50000);
			a1.defaultValues.axlesPerVehicle = 10;
			a1.defaultValues.truckPct = 100;
		}
		
		vehicleClasses.reLengther = new AustroadsLengthFromWheelbaseEstimator();

	}
	
	@Override
	public void reGroup(VehicleRec vehicle) {
		// length classes need no axle regrouping
	}

}
