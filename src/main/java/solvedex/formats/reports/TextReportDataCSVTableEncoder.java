package solvedex.formats.reports;

import java.io.PrintWriter;
import java.util.Set;

public class TextReportDataCSVTableEncoder extends TextReportDataPrinter {

  @Override
  public void setHeaders(Set<String> result) {
    // Not Applicable
  }

  @Override
  protected void doEncode(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {
    // Writes only a placeholder line; no table content is produced.
    output.println("Incomplete");
  }
}
