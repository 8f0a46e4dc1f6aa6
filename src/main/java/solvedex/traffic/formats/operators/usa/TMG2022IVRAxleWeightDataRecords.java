package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.io.PrintWriter;

/**
 * Adds temperature, gross weight and per-axle weight and spacing to the speed and length fields.
 */
public class TMG2022IVRAxleWeightDataRecords extends TMG2022IVRVolumeDataRecords {

  public TMG2022IVRAxleWeightDataRecords(PrintWriter pw) {
    super(pw);
  }
  @Override
  protected void printVariantCode() {
    print("W");
  }

  @Override
  protected void printFormatSpecific(final VehicleRec v) {
    // Empty field keeps later fields in their positional slots.
    print("");
    print(getSpeedTenthMPH(v.getSpeedKph()));
    print(v.getTCValue());
    print(v.axles.size());
    print(getLengthTenthFoot(v.lengthMeters));
    // an empty field when no surface temperature was measured
    print(v.getTemperature().surface.isSet() ? Integer.toString(v.getTemperature().surface.F()) : "");
    print(getWeightLBS(v.massKg));
    // per axle: weight in lbs, then spacing in tenths of a foot
    for (final AxleRec a : v.axles) {
      print(getWeightLBS(a.amassKg));
      print(getLengthTenthFoot(a.aspaceMeters));
    }
  }

}
