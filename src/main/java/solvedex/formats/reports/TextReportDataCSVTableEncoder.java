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
    // One column per station after the field title, one line per field, as the html table lays
    // them out; commas inside values become spaces.
    StringBuilder line = new StringBuilder("field");
    for (int seriesID=0; seriesID<data.numberOfSeries(); seriesID++) {
      line.append(',').append(String.valueOf(data.getSeries(seriesID).getTitle()).replace(',', ' '));
    }
    output.println(line);
    for (String key : opts.fieldsFilter().getFields(data)) {
      line = new StringBuilder(opts.getTextFieldTitle(key, true).replace(',', ' '));
      for (TextDataSeries.TDField f : data.getFields(TextReportData.AttributeKey.fromString(key))) {
        line.append(',');
        if (f != null) line.append(f.asString().replace(',', ' '));
      }
      output.println(line);
    }
  }
}
