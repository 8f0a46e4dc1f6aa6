/*
 * Classifies a vehicle type class ID as truck, car or nonmotorized, using the motorized and truck
 * groups of a type definition. init must return true before apply is used, because apply
 * dereferences both groups.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.WKTypeClass;

import java.util.function.IntFunction;

public class CarTruckSpecialClassifier implements IntFunction<CarTruckSpecialClassifier.CarTruckNeither> {
  public SpecialClassificationCounter classMotorized = null;
  public SpecialClassificationCounter classTruck = null;
  
  public boolean init(ClassifiedVehTypeDef TC) {
    // Both groups are cleared first, so a non-recording definition leaves the classifier unset
    // instead of keeping groups from an earlier init.
    classMotorized = null;
    classTruck = null;
    
    if (TC.isRecording()) {
      classMotorized = TC.getWKTypeClass(WKTypeClass.motorized);
      classTruck = TC.getWKTypeClass(WKTypeClass.truck);
    }
    // True only when both well-known groups were found.
    return isSet();
  }
  public boolean isSet() { return classMotorized != null && classTruck != null; }
  
  @Override public CarTruckNeither apply(int typeClassID) {
    // Truck is tested first, so an ID counted in both groups is a truck.
    if (classTruck.isCounted(typeClassID))          return CarTruckNeither.truck;
    else if (classMotorized.isCounted(typeClassID)) return CarTruckNeither.car;
    else return CarTruckNeither.nonmotorized;
  }
  
  public static enum CarTruckNeither {
    nonmotorized,car,truck;
  }
}
