/*
 * Maps each export record kind to the writer that produces it. print on a constant builds that
 * writer on the given PrintWriter, calls load and then print with the constant's record-type
 * character. The five IVR constants share type 'I' and differ by writer class, and each writer
 * adds its own variant letter (C, T, V, W or Z) after the timestamp. isIVR defaults to true, and
 * STN, VOL, SPD and CLA override it to false. fromHeader picks a kind by asking CLA, VOL and SPD
 * in turn whether they can read the header.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.operators.usa.TMG2022MotorizedTrafficExport.TMASExportOptions;

import java.io.PrintWriter;

public enum TMG2022MotorizedOutputType {
  /**
   * Record type 'S'; print writes nothing to the writer.
   */
  STN('S') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      // no station records are written
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }

    @Override
    public boolean isIVR() {
      return false;
    }

  },
  /**
   * Record type '3', written through TMG2022VolumeDataRecords.
   */
  VOL('3') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022VolumeDataRecords list = new TMG2022VolumeDataRecords(pw);
      list.load(data);
      list.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }

    @Override
    public boolean isIVR() {
      return false;
    }
  },
  /**
   * Variant C: a per-vehicle line ending in axle spacings.
   */
  IVR_C('I') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022IVRClassDataRecords list = new TMG2022IVRClassDataRecords(pw);
      list.load(data);
      list.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }
  },
  /**
   * Variant T: speed, classification, axle count and length only.
   */
  IVR_T('I') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022IVRSpeedAndLengthDataRecords list = new TMG2022IVRSpeedAndLengthDataRecords(pw);
      list.load(data);
      list.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }
  },
  /**
   * Variant V: the timestamp fields plus one empty field.
   */
  IVR_V('I') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022IVRVolumeDataRecords list = new TMG2022IVRVolumeDataRecords(pw);
      list.load(data);
      list.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }
  },
  /**
   * Variant W: adds surface temperature, gross weight, and weight and spacing for each axle.
   */
  IVR_W('I') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022IVRAxleWeightDataRecords list = new TMG2022IVRAxleWeightDataRecords(pw);
      list.load(data);
      list.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }
  },
  /**
   * Variant Z: splits each axle weight into left and right.
   */
  IVR_Z('I') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022IVRWheelWeightDataRecords list = new TMG2022IVRWheelWeightDataRecords(pw);
      list.load(data);
      list.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }
  },
  /**
   * Record type 'T', written through TMG2022SpeedDataRecords.
   */
  SPD('T') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022SpeedDataRecords list = new TMG2022SpeedDataRecords(pw);
      list.load(data);
      list.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }

    @Override
    public boolean isIVR() {
      return false;
    }
  },
  /**
   * Record type 'C': one line for each vehicle tally, carrying per-class counts.
   */
  CLA('C') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022ClassDataRecords classRecords
              = new TMG2022ClassDataRecords(pw);
      // load only stores the data and print then walks its tallies, so swapping the two calls
      // makes print fail on a null reference.
      classRecords.load(data);
      classRecords.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }

    @Override
    public boolean isIVR() {
      return false;
    }
  },
  /**
   * Record type 'W'; it does not override isIVR, so it reports true.
   */
  WGT('W') {
    @Override
    public void print(final RawTrafficData data, final TMASExportOptions options, final TMASFormattingAndConversion formats2,
            final PrintWriter pw) throws Exception {
      final TMG2022WeightDataRecords weightRecords = new TMG2022WeightDataRecords(pw);
      weightRecords.load(data);
      weightRecords.print(getRecordType(), options);
    }

    @Override
    public boolean canRead(final RawTrafficDataHeader header) {
      return false;
    }
  };
  private final char recordType;

  TMG2022MotorizedOutputType(final char recordType) {
    this.recordType = recordType;
  }

  public abstract void print(final RawTrafficData data, final TMASExportOptions options,
          final TMASFormattingAndConversion formats, final PrintWriter pw) throws Exception;

  public abstract boolean canRead(final RawTrafficDataHeader header);

  /**
   * The file extension is the constant's name, for example "IVR_Z" or "CLA".
   */
  public String getExtension() {
    return name();
  }

  /**
   * Applies to every constant that does not override it.
   */
  public boolean isIVR() {
    return true;
  }

  /**
   * Order matters: a header that several kinds accept resolves to CLA first, then VOL, then SPD,
   * and null comes back when none accepts it; no other kind is returned.
   */
  public static TMG2022MotorizedOutputType fromHeader(final RawTrafficDataHeader header) {
    if (CLA.canRead(header)) {
      return CLA;
    }
    if (VOL.canRead(header)) {
      return VOL;
    }
    if (SPD.canRead(header)) {
      return SPD;
    }
    return null;
  }

  /**
   * The character written as the first field of every line, for example '3' for VOL.
   */
  public char getRecordType() {
    return this.recordType;
  }
}
