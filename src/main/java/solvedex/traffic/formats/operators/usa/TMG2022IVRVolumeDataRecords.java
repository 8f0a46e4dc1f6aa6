/*
 * Writes one IVR line for each observed vehicle: type, state, station, the channel's direction and
 * lane, then year, month, day, hour, minute, second and hundredths of the vehicle time, then a
 * variant letter and that variant's fields. Subclasses override printVariantCode and
 * printFormatSpecific; this base writes V and one empty field. load must run first, since print
 * reads the data that load stores.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.usa.TMG2022MotorizedTrafficExport.TMASExportOptions;

import java.io.PrintWriter;

public class TMG2022IVRVolumeDataRecords extends TMG2022DataRecord {

  public TMG2022IVRVolumeDataRecords(final PrintWriter pw) {
    super(pw);
  }

  private RawTrafficData data;

  @Override
  protected void load(final RawTrafficData data) throws Exception {
    this.data = data;
  }

  @Override
  protected void print(final char type, final TMASExportOptions options) {
    for (final VehicleRec v : this.data.observations()) {
      print(type);
      print(options.stateCode);
      print(options.stationID);
      final ChannelData cd = this.data.header.getChannel(v.channelID);
      print(cd.to1.getDir().getCode());
      print(cd.to1.lane.getCode());
      print(RawFmtUtils.getYear(v.getTime()));
      // getMonth is zero-based, so January prints as 1.
      print(RawFmtUtils.getMonth(v.getTime()) + 1);
      print(RawFmtUtils.getDOM(v.getTime()));
      print(RawFmtUtils.getHour(v.getTime()));
      print(RawFmtUtils.getMinute(v.getTime()));
      print(RawFmtUtils.getSecond(v.getTime()));
      print(getHundredth(v.getTime()));
      printVariantCode();
      printFormatSpecific(v);
      println();
    }
  }

  protected void printFormatSpecific(final VehicleRec v) {
    print("");
  }

  protected void printVariantCode() {
    print("V");
  }

  /**
   * Keeps the milliseconds within the second and drops the last digit: a time ending in 12345
   * leaves 345 ms, printed as 34.
   */
  private final int getHundredth(final long time) {
    final long result = (time - (time / 1000) * 1000) / 10;
    return (int) result;
  }

  /**
   * Divides by 1.60934 to get mph, then truncates tenths: 100 km/h is 62.137 mph, printed as 621.
   */
  protected final int getSpeedTenthMPH(final double speedKPH) {
    final double speedMPH = (speedKPH / 1.60934);
    final int speedTenthMPH = (int) (speedMPH * 10);
    return speedTenthMPH;
  }

  /**
   * Divides by 0.3048 to get feet, then truncates tenths: 3 m is 9.8425 ft, printed as 98.
   */
  protected final int getLengthTenthFoot(final double lengthMeters) {
    final double lengthFoot = (lengthMeters / .3048);
    final int lengthTenthFoot = (int) (lengthFoot * 10);
    return lengthTenthFoot;
  }
}
