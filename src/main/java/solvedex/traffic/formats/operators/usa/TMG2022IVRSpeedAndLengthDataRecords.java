/*
 * Per-vehicle IVR writer for variant T: after an empty field it writes speed in tenths of mph,
 * classification value, axle count and length in tenths of a foot, with no per-axle fields.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.VehicleRec;

import java.io.PrintWriter;

public class TMG2022IVRSpeedAndLengthDataRecords extends TMG2022IVRVolumeDataRecords {

  public TMG2022IVRSpeedAndLengthDataRecords(PrintWriter pw) {
    super(pw);
  }

  @Override
  protected void printVariantCode() {
    print("T");
  }

  @Override
  protected void printFormatSpecific(final VehicleRec v) {
    print("");
    print(getSpeedTenthMPH(v.getSpeedKph()));
    print(v.getTCValue());
    print(v.axles.size());
    print(getLengthTenthFoot(v.lengthMeters));
  }

}
