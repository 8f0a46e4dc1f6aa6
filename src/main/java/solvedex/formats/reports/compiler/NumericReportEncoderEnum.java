/*
 * Maps a numeric report format name to a mime type, a file extension and a factory for a text
 * printer of numeric report data. The static createPrinter looks up the constant by its exact name
 * and asks it for a printer for a report ID. Only html reads the report ID: for two IDs it loads a
 * class by name, and otherwise it falls back to the HTML table encoder. Both CSV constants wrap a
 * delegate CSV encoder that writes rows straight to the caller's writer.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.AbstractNumericReportTabularEncoder;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportDataCSVTableEncoder;
import solvedex.formats.reports.NumericReportDataGoogleChartEncoder;
import solvedex.formats.reports.NumericReportDataHTMLTableEncoder;
import solvedex.formats.reports.NumericReportDataJSONTableEncoder;
import solvedex.formats.reports.NumericReportDataPlotlyTraceEncoder;
import solvedex.formats.reports.NumericReportDataTabulatorEncoder;
import solvedex.formats.reports.NumericReportTextDataPrinter;
import solvedex.formats.reports.ReportDisplayOptions;

import java.io.PrintWriter;

public enum NumericReportEncoderEnum {
  /**html */
  html("text/html","html") { @Override 
    public NumericReportTextDataPrinter createPrinter(String reportID) {
    // A null report ID skips the class lookup and goes straight to the default table encoder.
    if (reportID != null) { 
      // Any exception from loading, instantiating or casting the named class is swallowed, so a
      // failure ends in the default HTML table.
      try {
        // Matching ignores case, so "MOTORIZED_DAILYRANK" also selects the ranked daily encoder.
        if (reportID.equalsIgnoreCase("motorized_dailyrank")) {
          return (NumericReportTextDataPrinter)
          Class.forName("solvedex.formats.reports.numeric.encoders.RankedDatedValuesHTMLEncoder").newInstance();
        } else if (reportID.equalsIgnoreCase("motorized_hourlyrank")) {
          return (NumericReportTextDataPrinter) 
          Class.forName("solvedex.formats.reports.numeric.encoders.RankedHourlyValuesHTMLEncoder").newInstance();
        }
      } catch (Exception ignore) {
      }
    }
      // Reached for a null ID, an unmatched ID or any failure in the lookup above.
      return new NumericReportDataHTMLTableEncoder();
    }
  },
  
  /**csv */
  csv("text/csv","csv") { @Override 
    public NumericReportTextDataPrinter createPrinter(String reportID) { 
      // The true flag gives the CSV with station info; csvnoheader below has the same mime type
      // and extension but passes false.
      return new NumericReportDataCSVTableEncoderImpl(true);
    }
  },
  csvnoheader("text/csv","csv") { @Override 
    public  NumericReportTextDataPrinter createPrinter(String reportID) {
      return new NumericReportDataCSVTableEncoderImpl(false);
    }
  },
  
  
  /**JSON */
  json("application/json","json") { @Override 
    public NumericReportTextDataPrinter createPrinter(String reportID) {
      // Delegates to googledatatable, so json and googledatatable produce the same JSON table
      // encoder.
      return googledatatable.createPrinter(reportID);
    }
  },
  googledatatable("application/json","json") { @Override 
    public NumericReportTextDataPrinter createPrinter(String reportID) {
      return new NumericReportDataJSONTableEncoder();
    }
  },
  /**
   * Unlike the JSON variants, googlechart is served as HTML.
   */
  googlechart("text/html","html") {  public NumericReportTextDataPrinter createPrinter(String reportID) {
    return new NumericReportDataGoogleChartEncoder();
  }},
  
  
  /**JSONPLOTLY */
  jsonplotly("application/json","json") {  public NumericReportTextDataPrinter createPrinter(String reportID) {
    return new NumericReportDataPlotlyTraceEncoder();
  }},
  
  jsontabulator("application/json","json") {  public NumericReportTextDataPrinter createPrinter(String reportID) {
    return new NumericReportDataTabulatorEncoder();
  }};
  
  
  /**
   * Set once per constant by the constructor, and csv and csvnoheader share the same pair.
   */
  public final String mimeType;
  public final String fileExtension;
  
  
  /** DOES ++NOT++ CLOSE */
  final class NumericReportDataCSVTableEncoderImpl extends NumericReportTextDataPrinter {
    /**
     * Passed unchanged to each delegate CSV encoder; it is true for csv and false for csvnoheader.
     */
    private final boolean includeStationInfo;

    NumericReportDataCSVTableEncoderImpl(boolean includeStationInfo) { 
      this.includeStationInfo = includeStationInfo;
    }
    
    /** {@inheritDoc} */
    @Override protected void doEncode(NumericReportDataAndHeader data,ReportDisplayOptions opts,PrintWriter output) {
     // Null data writes nothing.
     if (data == null) return;
     // A new delegate is built on every call, so no encoder state carries over between reports.
     NumericReportDataCSVTableEncoder delegate = new NumericReportDataCSVTableEncoder(includeStationInfo);
     // The row printer is bound to the data's key and to the caller's writer.
     AbstractNumericReportTabularEncoder.RowPrinter p = delegate.createRowPrinter(data.getKey(),output);
     delegate.doEncode(data, opts, p);
    }
  }
  
  
  private NumericReportEncoderEnum(String m,String ext) {
    this.mimeType = m;
    this.fileExtension = ext;
    }
  public abstract NumericReportTextDataPrinter createPrinter(String reportID);
  public static NumericReportTextDataPrinter createPrinter(String format,String reportID) {
    // valueOf needs the exact, case-sensitive constant name: "csv" resolves, while "CSV" throws
    // IllegalArgumentException and a null format throws NullPointerException.
    NumericReportEncoderEnum result = NumericReportEncoderEnum.valueOf(format);
    return result.createPrinter(reportID);
  }
  
  /**
   * Same as html.createPrinter(reportID), including the special ranked report IDs.
   */
  public static NumericReportTextDataPrinter createHTMLPrinter(String reportID) {
    return NumericReportEncoderEnum.html.createPrinter(reportID);
  }
}
