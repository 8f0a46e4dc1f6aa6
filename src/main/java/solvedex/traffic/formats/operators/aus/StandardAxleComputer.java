/*
 * Converts a vehicle's axle-group loads into standard axle repetitions for the Australian ESA
 * measure, which is what apply returns. Each group's mass in tonnes is turned into a load in kN
 * with GRAVITY. That load is divided by a reference load for the group and raised to an exponent,
 * and calculateSA sums the result over all groups. The reference load comes from a fixed table by
 * group type, or from an axle-count polynomial when the type is UNKNOWN or unlisted. Groups of
 * five or more axles are instead split into equal single axles and measured against
 * SINGLE_ESA_FACTOR.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;

public class StandardAxleComputer extends VehicleRecComputedValue implements IdDesc {


	/**
	 * Computes Standard Axle data from vehicle records
	 */
  public StandardAxleComputer() {
	super("ESA",true,1);

  }

  
  @Override
  public String getDescription() {
    return "Australian ESA";
  }

  @Override
  public String getId() {
    return "esalaus";
  }
  
  
  
	/**
	 * The exponent is read from the public static ESA_FACTOR on every call, so reassigning that
	 * field changes every later result.
	 */
	@Override public Double apply(VehicleRec vehicle) { return calculateSA(vehicle,ESA_FACTOR);  }
	  
	private static double GRAVITY = 9.81;

    private static double SAST_FACTOR = 2.1;

    public static double ESA_FACTOR = 4;

    public static double SA_FACTOR_CEMENTED = 12;
    public static double SA_FACTOR_ASPHALT = 5;
    public static double SA_FACTOR_SUBGRADE = 7;

  public static double SINGLE_ESA_FACTOR = 80;

  public static double calculateSA(VehicleRec vehicle, double exponent) {
    double result = 0;

    // A vehicle with no axle-group list counts as zero rather than failing, and an empty list also
    // yields 0 because the loop never runs.
    if (vehicle.axleGroups == null) {
        return 0;
    }

      for (int i = 0; i < vehicle.axleGroups.size(); i++) {
          double grpESAL = calculateSAValue(vehicle.axleGroups.get(i),exponent);
          result += grpESAL;
      }

    return result;
  }

  public static double calculateESAValue(AxleGroupRec axlegroup) {
     return calculateSAValue(axlegroup, ESA_FACTOR);
  }
  public static double calculateSAValue(AxleGroupRec axlegroup, double exponent) {
    // Dividing by 1000 turns kilograms into tonnes, e.g. 8155 kg becomes 8.155 t.
    return StandardAxleComputer.calculateSAValue(axlegroup.getAxleGroupType(), axlegroup.naxles(),
                                                  axlegroup.massKg() / 1000.0, exponent);
  }
  public static double calculateSAValueKn(AxleGroupRec.AGRecType grouptype, int numAxles, double groupweightKn, double exponent) {
	    // Dividing kN by GRAVITY gives tonnes, and the tonne overload multiplies by GRAVITY again,
	    // so the kN value reaches the ratio unchanged.
	    return StandardAxleComputer.calculateSAValue(grouptype, numAxles,groupweightKn / GRAVITY, exponent);
	  }
  /**
   * Calculates SA value from axlegroup type, axle count, and mass (measured in tonnes)
   */
    public static double calculateSAValue(AxleGroupRec.AGRecType grouptype, int numAxles, double groupmassTonnes, double exponent) {
		// Below five axles the whole group is one ratio, e.g. a SINGLE_DUAL group of 8.155 t gives
		// 9.81*8.155 ≈ 80 kN, and 80/80 raised to 4 gives about 1.0.
		if (numAxles < 5) {
	      double factor = getFactor(grouptype, numAxles);
	      return Math.pow((GRAVITY * groupmassTonnes / factor), exponent);
		} else {
			// With five or more axles the mass is shared equally, e.g. 30 t on 6 axles is 5 t
			// each: 49.05/80 ≈ 0.613, to the 4th ≈ 0.141, times 6 ≈ 0.85.
			double avgGroupMass = groupmassTonnes / numAxles;
	      double averageESA = Math.pow((GRAVITY * avgGroupMass / SINGLE_ESA_FACTOR), exponent);
	      return numAxles * averageESA;
		}
  }
    
    
  /**
   * Looks up the reference load in kN per group type; UNKNOWN and types not listed fall back to
   * the axle-count polynomial.
   */
  private static double getFactor(AxleGroupRec.AGRecType grouptype, int numAxles)
  {

      double factor;

      // A null grouptype makes this switch throw NullPointerException.
      switch (grouptype)
      {
      case UNKNOWN: 
          // The group type is not known, so the reference load comes from the axle count.
          factor = getFactorUsingInterpolationMethod(numAxles);
          break;
      case SINGLE_STEER:
          factor = 53;
          break;
      case SINGLE_NONSTEER:
          factor = 53;
          break;
      case SINGLE_DUAL:
          factor = SINGLE_ESA_FACTOR;
          break;
      case TANDEM_DUAL:
          factor = 135;
          break;
      case TANDEM_SINGLE_NONSTEER:
          factor = 135;
          break;
      case TANDEM_SINGLE_STEER:
          factor = 90;
          break;
      case TRI_DUAL:
          factor = 181;
          break;
      case TRI_SINGLE:
          factor = 181;
          break;
      case QUAD_SINGLE:
          factor = 221;
          break;
      case QUAD_DUAL:
          factor = 221;
          break;
        default:
            factor = getFactorUsingInterpolationMethod(numAxles);
      }

      return factor;
      
  }

  /**
   * This method interpolates a factor.
   * @param numAxles number of axles in question.
   * @return The interpolated factor, as a double.
   */
  private static double getFactorUsingInterpolationMethod(int numAxles) {
        double factor;

        if (numAxles <= 11) {
            // The polynomial lands near the table values for small counts: 1 axle gives about 80.5
            // kN and 2 axles about 135.2 kN.
            factor = ((-0.0209 * Math.pow(numAxles, 4)) + (0.5552 * Math.pow(numAxles, 3)) - (7.0916 * Math.pow(numAxles, 2)) + (72.447 * numAxles) + 14.606);
        } else {
            factor = 400;
        }

      return factor;
  }

}
