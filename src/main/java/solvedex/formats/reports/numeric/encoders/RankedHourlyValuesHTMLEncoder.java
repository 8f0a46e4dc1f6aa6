/*
 * Hourly variant of the ranked encoder: it adds an "hour" series with the time count-value format,
 * then leaves the date, weekday and rank-visibility setup to the parent.
 */
package solvedex.formats.reports.numeric.encoders;

import solvedex.formats.reports.CountValueFormatFactory;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.ReportDisplayOptions;

import java.io.PrintWriter;

public class RankedHourlyValuesHTMLEncoder extends RankedDatedValuesHTMLEncoder {
    @Override
    public void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output) {
        opts.series_info().add("hour", null, CountValueFormatFactory.CountValueFormatEnum.time.name());
        super.doEncode(data, opts, output);
    }
}
