package solvedex.formats.reports;

import java.io.PrintWriter;
import java.util.Set;

public class TextReportDataGoogleTableEncoder extends TextReportDataPrinter {

  //----------------------------------------------

  @Override
  public void setHeaders(Set<String> result) {
    // No headers required

  }
  @Override
  protected void doEncode(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {
    // Emits the literal text null as the whole output.
    output.println("null");
  }

  //----------------------------------------------

}
