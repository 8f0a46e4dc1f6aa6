/*
 * Base class for text report encoders. The public encode methods fix the call order: they run the
 * subclass's doEncode and then flush. Subclasses decide the output format and add any page headers
 * through setHeaders.
 */
package solvedex.formats.reports;

import java.io.File;
import java.io.PrintWriter;
import java.util.Set;

public abstract class TextReportDataPrinter {

  //----------------------------------------------

  public TextReportDataPrinter() {

  }

  //---------------------------------------------- Encoders

  public final void encode(TextReportData data, ReportDisplayOptions opts, File output) throws Exception {
    // PrintWriter(File) creates or truncates the file, and the finally block closes it even if
    // encoding throws.
    PrintWriter out = new PrintWriter(output);
    try {
      encode(data, opts, out);
    }finally {
      out.close();
    }
  }

  public final void encode(TextReportData data, ReportDisplayOptions opts, PrintWriter output) throws Exception {
    doEncode(data, opts, output);
    // Flushing here lets a caller that passes its own writer see all the output without closing
    // it.
    output.flush();
  }

  //----------------------------------------------

  public abstract void setHeaders(Set<String> headers);

  //----------------------------------------------

  protected abstract void doEncode(TextReportData data, ReportDisplayOptions opts, PrintWriter output);


}
