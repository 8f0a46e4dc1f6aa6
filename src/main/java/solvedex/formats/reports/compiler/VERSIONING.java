/*
 * Constant version strings, one for the compiler and one for reports.
 */
package solvedex.formats.reports.compiler;

public class VERSIONING {
  public static final String COMPILER = "0.33";
  public static final String REPORTS = "0.52";
}
