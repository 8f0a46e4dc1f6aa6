/*
 * Per-vehicle IVR writer for variant C: after the shared timestamp fields it writes an empty
 * field, speed in tenths of mph, classification value, axle count and vehicle length, then one
 * spacing per axle.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.io.PrintWriter;

public class TMG2022IVRClassDataRecords extends TMG2022IVRVolumeDataRecords {

  public TMG2022IVRClassDataRecords(PrintWriter pw) {
    super(pw);
  }

  @Override
  protected void printVariantCode() {
    print("C");
  }

  @Override
  protected void printFormatSpecific(final VehicleRec v) {
    print("");
    print(getSpeedTenthMPH(v.getSpeedKph()));
    print(v.getTCValue());
    print(v.axles.size());
    print(getLengthTenthFoot(v.lengthMeters));
    // axle spacings in tenths of a foot
    for (final AxleRec a : v.axles) {
      print(getLengthTenthFoot(a.aspaceMeters));
    }
  }

}
