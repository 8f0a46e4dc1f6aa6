/*
 * Renders a text report as an HTML table and chooses a layout from the fragment's orientation.
 * With normal orientation, each series is a column and each field a row; with any other
 * orientation, each series is a row and each field a column. doEncode writes the table start from
 * NumericReportDataHTMLTableEncoder, then asks the chosen delegate for the head and then the body.
 * It closes tbody and table in finally blocks, so the closing tags are printed even when a
 * delegate throws. All cell text is escaped by the shared base delegate.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TextReportDataHTMLTableEncoder extends TextReportDataTXTEncoder {

  /**
   * Neither delegate holds any state, so one instance of each is reused on every call.
   */
  private final StationsAsRows stationsAsRows = new StationsAsRows();
  private final StationsAsColumns stationsAsColumns = new StationsAsColumns();

  //----------------------------------------------

  @Override
  protected void doEncode(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {

    try {
      // With no data only "<table>" is written here, and the outer finally adds "</table>", giving
      // an empty table.
      if (data == null) {
        output.println("<table>");
        return ;
      }
  
      String className = opts.attr.getAttribute(AttributeEnum.cssclass, data.getKey());
  
      output.println(NumericReportDataHTMLTableEncoder.toTableStart(data, opts.attr.getAttribute(AttributeEnum.id), className, 0));
  
      // Any orientation other than normal selects stationsAsRows.
      TextPrintDelegate delegate = (data.orientation == AbstractReportFragment.RFOrientation.normal ? stationsAsColumns : stationsAsRows);
      delegate.printHeadFields(data, opts, output);
  
      output.println("<tbody>");
      // Flushes the head before the body is built, so the head is already written if the body
      // throws.
      output.flush();
      try {
        delegate.printBody(data, opts, output);
      } finally {
        output.println("</tbody>");
      }
    } finally {
      output.println("</table>");
    }
  }

  abstract static class TextPrintDelegate {

    public abstract void printHeadFields(TextReportData data, ReportDisplayOptions opts, PrintWriter output);
    public abstract void printBody(TextReportData data, ReportDisplayOptions opts, PrintWriter output);

    protected void appendTH(StringBuilder line, Object v) {
      line.append("<th>");
      if (v != null) {
        appendEscaped(line, v.toString());
      }
      line.append("</th>");
    }
    protected void appendTD(StringBuilder line, TextDataSeries.TDField v) {
      appendTD(line, (v != null ? v.asString() : null));
    }
    protected void appendTD(StringBuilder line, String v) {
      line.append("<td>");
      if (v != null) {
        appendEscaped(line, v);
      }
      line.append("</td>");
    }
    /**
     * Escapes the five characters that have meaning in HTML text and attribute values. For
     * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static void appendEscaped(StringBuilder line, String s) {
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
          case '&': line.append("&amp;"); break;
          case '<': line.append("&lt;"); break;
          case '>': line.append("&gt;"); break;
          case '"': line.append("&quot;"); break;
          case '\'': line.append("&#39;"); break;
          default: line.append(c); break;
        }
      }
    }
  }

  static class StationsAsRows extends TextPrintDelegate {

    //----------------------------------------------

    @Override
    public void printHeadFields(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {

      StringBuilder line = new StringBuilder("<thead><tr>");

      // The headers come from the same fieldsFilter list that getFieldsAsStrings uses for each
      // row, so the cells line up under their headers.
      for (String attr : opts.fieldsFilter().getFields(data)) {
        appendTH(line, opts.getTextFieldTitle(attr, true));
      }
  
      line.append("</tr></thead>");
      output.println(line.toString());
    }

    @Override
    public void printBody(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {
      // Every series gets a row here. Unlike the column layout, this layout does not consult
      // seriesFilter.
      for (int seriesID=0; seriesID<data.numberOfSeries(); seriesID++) {
        String[] row = getFieldsAsStrings(data, seriesID, opts);
        output.println(toNameValueRow(row));
      }
    }

    //------------------------
  
    private String[] getFieldsAsStrings(TextReportData data, int seriesID, ReportDisplayOptions opts) {
      List<String> keys = opts.fieldsFilter().getFields(data);
      String[] result = new String[keys.size()];
      int i = 0;
      for (String key : keys) {
        TextDataSeries.TDField o = data.getField(seriesID, TextReportData.AttributeKey.fromString(key));
        // A field missing from this series becomes null and renders as an empty cell.
        result[i] = (o != null ? o.asString() : null);
        i++;
      }
      return result;
    }

    //------------------------
  
    private String toNameValueRow(String[] value) {
  
      StringBuilder result = new StringBuilder("<tr>");
  
      for (String v : value) {
        appendTD(result, v);
      }
  
      result.append("</tr>");
      return result.toString();
    }
  }

  static class StationsAsColumns extends TextPrintDelegate {

    @Override
    public void printHeadFields(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {

      StringBuilder line = new StringBuilder("<thead><tr>");

      // This is the empty top-left cell above the column of field titles.
      appendTH(line, null);

      // Column headers come from seriesFilter, as do the cells printBody emits, so both skip the
      // same series.
      for (TextDataSeries series : opts.seriesFilter().getSeries(data)) {
        appendTH(line, series.getTitle());
      }
  
      line.append("</tr></thead>");
      output.println(line.toString());
    }

    @Override
    public void printBody(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {
      for (String key : opts.fieldsFilter().getFields(data)) {
        // A null title falls back to the label stored with the field of the first shown series,
        // and then to the raw key. For example, key "station_id" with no title, where the first
        // series holds that field, gives "ID".
        String title = opts.getTextFieldTitle(key, false);
        List<TextDataSeries.TDField> shown = new ArrayList<>();
        for (TextDataSeries series : opts.seriesFilter().getSeries(data)) {
          shown.add(series.getField(TextReportData.AttributeKey.fromString(key)));
        }
        TextDataSeries.TDField[] fields = shown.toArray(new TextDataSeries.TDField[0]);
        if (title == null) {
          if (fields.length > 0) {
            // Only the first shown series is checked. If it lacks the field, the key is used even
            // when later series carry a label.
            title = (fields[0] != null ? fields[0].getLabel() : null);
          }
          if (title == null) {
            title = key;
          }
        }
        printRowNoNull(output, title, fields);
      }
    }


    private void printRowNoNull(PrintWriter output, String title, TextDataSeries.TDField[] values) {
      output.println(toNameValueRow(title, values));
    }

    private String toNameValueRow(String title, TextDataSeries.TDField[] values) {
  
      StringBuilder result = new StringBuilder("<tr>");
  
      // The title goes in a th cell and each value in a td cell. A null value gives an empty td,
      // so every row has one cell per shown series.
      appendTH(result, title);
      for (TextDataSeries.TDField v : values) {
        appendTD(result, v);
      }
  
      result.append("</tr>");
      return result.toString();
    }
  }

}
