/*
 * Maps a text report format name to a mime type and a factory that returns a new printer for text
 * report data on each call.
 */
package solvedex.formats.reports.compiler;

import solvedex.formats.reports.TextReportDataCSVTableEncoder;
import solvedex.formats.reports.TextReportDataGoogleTableEncoder;
import solvedex.formats.reports.TextReportDataHTMLTableEncoder;
import solvedex.formats.reports.TextReportDataJSONTableEncoder;
import solvedex.formats.reports.TextReportDataPrinter;

public enum TextReportEncoderEnum {
  /**html */
  html("text/html") {  public TextReportDataPrinter createEncoder() { return new TextReportDataHTMLTableEncoder(); }},
  
  /**csv */
  csv("text/csv") {  public TextReportDataPrinter createEncoder() { return new TextReportDataCSVTableEncoder(); }},
  
  /**JSON */
  js("application/javascript") {  public TextReportDataPrinter createEncoder() { return new TextReportDataJSONTableEncoder(true); }},
  /**
   * js and json use the same encoder class, differing only in the constructor flag (true for js)
   * and the mime type.
   */
  json("application/json") {  public TextReportDataPrinter createEncoder() { return new TextReportDataJSONTableEncoder(false); }},
  /**
   * Shares json's mime type but uses a separate Google table encoder.
   */
  googletable("application/json") {  public TextReportDataPrinter createEncoder() { return new TextReportDataGoogleTableEncoder(); }};
  
  
  public final String mimeType;
  private TextReportEncoderEnum(String m) { this.mimeType = m; }
  public abstract TextReportDataPrinter createEncoder();
 
}
