/*
 * Base for the export record writers: subclasses implement load and print, and every field goes
 * through print(String), which writes the value and then the '|' delimiter. println ends a line
 * with CRLF and flushes, so every line ends with a delimiter before the line break; fields '3' and
 * "06" give "3|06|\r\n".
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.operators.usa.TMG2022MotorizedTrafficExport.TMASExportOptions;

import java.io.PrintWriter;

public abstract class TMG2022DataRecord {

  private final PrintWriter pw;

  public TMG2022DataRecord(final PrintWriter pw) {
    this.pw = pw;
  }

  protected abstract void load(final RawTrafficData data) throws Exception;

  protected abstract void print(final char type, final TMASExportOptions options);

  private static final char DELIM_2022 = '|';

  protected final void print(final String value) {
    this.pw.print(value);
    this.pw.print(DELIM_2022);
  }
  protected void printType(final char c) {
    print(c);
  }
  protected final void print(final char c) {
    print(Character.toString(c));
  }
  protected final void print(final int value) {
    print(Integer.toString(value));
  }
  protected final void print(final long value) {
    print(Long.toString(value));
  }
  protected final void print(final double value) {
    print(Double.toString(value));
  }
  protected final void println() {
    this.pw.print("\r\n");
    this.pw.flush();
  }
  
 
  /**
   * Converts kilograms to pounds and truncates toward zero: 1000 kg is 2204.62 lbs, printed as
   * 2204.
   */
  protected final int getWeightLBS(final double weightKG) {
    return (int) (weightKG*2.20462);
  }
}
