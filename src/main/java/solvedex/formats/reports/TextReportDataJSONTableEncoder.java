/*
 * Encodes a text report in one of two forms. The first is a script that, once the page has loaded,
 * sets each field value into the page element identified by series key and field key. The second
 * is a JSON object that groups values by field key and then by series key. The no-argument
 * constructor selects the script form, and that form also adds the GCFBookStationTableTag setter
 * function to the header set through setHeaders.
 */
package solvedex.formats.reports;

import solvedex.formats.io.ToJSONValue;
import solvedex.formats.reports.compiler.GCFBookStationTableTag;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class TextReportDataJSONTableEncoder extends TextReportDataPrinter {

  private final Function<Object, String> toFriendlyJSON = new ToJSONValue();
  private final boolean js_or_json;

  //----------------------------------------------

  public TextReportDataJSONTableEncoder() {
    this(true);
  }
  public TextReportDataJSONTableEncoder(boolean js_or_json) {
    this.js_or_json = js_or_json;
  }


  @Override
  public void setHeaders(Set<String> result) {
    if (js_or_json) {
      result.add(GCFBookStationTableTag.toSetGCPFunction());
    }
  }

  //----------------------------------------------

  @Override
  protected void doEncode(TextReportData data, ReportDisplayOptions opts, PrintWriter out) {
    if (js_or_json) {
      doEncodeJS(data, opts, out);
    } else {
      doEncodeJSON(data, opts, out);
    }
  }

  //----------------------------------------------

  public void doEncodeJS(TextReportData data, ReportDisplayOptions opts, PrintWriter out) {
    out.println("<script type=\"text/javascript\">");
    out.println("  // "+data.getKey());
    out.println("  window.addEventListener(\"DOMContentLoaded\", function() {");
    for (int seriesID=0; seriesID<data.numberOfSeries(); seriesID++) {
      for (TextDataSeries.TDField field : data.getSeries(seriesID)) {
        // Element IDs join the series key and field key with an underscore. For example, series
        // "S1" with field station_id gives "S1_station_id".
        String id = data.getSeries(seriesID).getKey()+"_"+field.getKey();
        // The raw value is passed through, and formatting is left to printSetGCP.
        GCFBookStationTableTag.printSetGCP(out, id, field.value);
      }
    }
    out.println("  }, false);");
    out.println("</script>");
  }

  public void doEncodeJSON(TextReportData data, ReportDisplayOptions opts, PrintWriter out) {

    // The outer map is keyed by field key, for example "station_id", and the inner map by series
    // key. Both are written in HashMap iteration order, not report order.
    HashMap<String, HashMap<String, Object>> allObjects = new HashMap<>();
    for (int seriesID=0; seriesID<data.numberOfSeries(); seriesID++) {

      for (TextDataSeries.TDField field : data.getSeries(seriesID)) {

        HashMap<String, Object> record = allObjects.get(field.getKey());
        String fieldKey = data.getSeries(seriesID).getKey();
        if (record == null) {
          record = new HashMap<>();
          allObjects.put(field.getKey(), record);
        }
        // If two series share a key, the later one overwrites the earlier one's value for the same
        // field.
        record.put(fieldKey, field.value);
      }
    }
    out.println('{');
    int i = 0;
    for (Map.Entry e : allObjects.entrySet()) {
      if (i > 0) out.println(',');
      i++;
      HashMap<String, Object> value = (HashMap<String, Object>) e.getValue();
      // Keys are written inside quotes without escaping, while values go through ToJSONValue.
      out.print("\"" + e.getKey() + "\": {");
      int j = 0;
      for (Map.Entry f : value.entrySet()) {
        // A separator is written before every entry except the first, so there is no trailing
        // comma. A report with no fields prints "{" and "}" on separate lines.
        if (j > 0) out.println(',');
        j++;
        out.print("\"" + f.getKey() + "\": " + toFriendlyJSON.apply(f.getValue()));
      }

      out.print('}');
    }
    out.println('}');
  }

}
