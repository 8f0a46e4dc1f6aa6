/*
 * Writes a text report as a JSON object in the shape of a Google Charts DataTable. The first
 * string column holds field titles, and each series adds a string column whose id is the series
 * key. There is one row per field name returned by the options' fields filter, and every id, label
 * and value is passed through ToJSONValue.
 */
package solvedex.formats.reports;

import solvedex.formats.io.ToJSONValue;

import java.io.PrintWriter;
import java.util.Set;
import java.util.function.Function;

public class TextReportDataGoogleTableEncoder extends TextReportDataPrinter {

  private final Function<Object, String> toJSON = new ToJSONValue();

  //----------------------------------------------

  @Override
  public void setHeaders(Set<String> result) {
    // No headers required

  }
  @Override
  protected void doEncode(TextReportData data, ReportDisplayOptions opts, PrintWriter output) {
    // A DataTable object, as the numeric googledatatable encoder writes: a string column for the
    // field title and one per station, one row per field.
    output.print("{\"cols\": [{\"id\": \"field\", \"label\": \"\", \"type\": \"string\"}");
    for (int seriesID=0; seriesID<data.numberOfSeries(); seriesID++) {
      TextDataSeries series = data.getSeries(seriesID);
      output.print(", {\"id\": " + toJSON.apply(series.getKey()) + ", \"label\": " + toJSON.apply(series.getTitle()) + ", \"type\": \"string\"}");
    }
    output.println("],");
    output.print("\"rows\": [");
    int row = 0;
    for (String key : opts.fieldsFilter().getFields(data)) {
      // Writes a separator before every row except the first, so there is no trailing comma.
      if (row++ > 0) output.println(", ");
      output.print("{\"c\":[{\"v\": " + toJSON.apply(opts.getTextFieldTitle(key, true)) + "}");
      for (TextDataSeries.TDField f : data.getFields(TextReportData.AttributeKey.fromString(key))) {
        // getFields gives one cell per series, including series the options' series filter might
        // hide. A series lacking the field gets a null value, so every row stays as wide as the
        // columns.
        output.print(", {\"v\": " + toJSON.apply(f != null ? f.asString() : null) + "}");
      }
      output.print("]}");
    }
    output.println("]}");
  }

  //----------------------------------------------

}
