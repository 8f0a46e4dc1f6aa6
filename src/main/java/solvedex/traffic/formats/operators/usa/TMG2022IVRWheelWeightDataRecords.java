/*
 * Per-vehicle IVR writer for variant Z. It writes speed, classification, axle count, length,
 * surface temperature and gross weight, then for each axle a left weight, a right weight and a
 * spacing.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.io.PrintWriter;

public class TMG2022IVRWheelWeightDataRecords extends TMG2022IVRVolumeDataRecords {

  public TMG2022IVRWheelWeightDataRecords(PrintWriter pw) {
    super(pw);
  }
  @Override
  protected void printVariantCode() {
    print("Z");
  }

  @Override
  protected void printFormatSpecific(final VehicleRec v) {
    print("");
    print(getSpeedTenthMPH(v.getSpeedKph()));
    print(v.getTCValue());
    print(v.axles.size());
    print(getLengthTenthFoot(v.lengthMeters));
    // an empty field when no surface temperature was measured
    print(v.getTemperature().surface.isSet() ? Integer.toString(v.getTemperature().surface.F()) : "");
    print(getWeightLBS(v.massKg));
    for (final AxleRec a : v.axles) {
      // alrb is the right-side share of the axle mass in percent
      final double b = a.alrb / 100D;
      // Example: a 2000 kg axle with alrb 40 gives 800 kg right and 1200 kg left, printed as 1763
      // and 2645 lbs.
      final double right = (a.amassKg * b);
      print(getWeightLBS(a.amassKg - right));
      print(getWeightLBS(right));
      print(getLengthTenthFoot(a.aspaceMeters));
    }
  }

}
