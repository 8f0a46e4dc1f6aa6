/*
 * Configures a ranked-value HTML table encoder. Before each encode it registers a date format
 * (MM-dd) for the TIME series and a weekday format (EEE) for the DOW series, rebuilds the set of
 * ranks to keep, then hands off to the parent encoder. loadHiddenX hides every X interval whose
 * 1-based rank is not in that set.
 */
package solvedex.formats.reports.numeric.encoders;

import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportDataHTMLTableEncoder;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.numeric.motorized_dailyrank;

import java.io.PrintWriter;
import java.util.HashSet;

public class RankedDatedValuesHTMLEncoder extends NumericReportDataHTMLTableEncoder {
    @Override
    public void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output) {
        opts.series_info().add(motorized_dailyrank.SERIES_ID.TIME.ID, motorized_dailyrank.SERIES_ID.TIME.desc, "datetime:MM-dd");
        opts.series_info().add(motorized_dailyrank.SERIES_ID.DOW.ID, motorized_dailyrank.SERIES_ID.DOW.desc, "datetime:EEE");
        // Cleared first so repeated calls on one instance always end with the same fourteen ranks.
        showInterval.clear();
        showInterval.add(1);showInterval.add(2);showInterval.add(3);showInterval.add(4);showInterval.add(5);showInterval.add(6);showInterval.add(7);showInterval.add(8);showInterval.add(9);showInterval.add(10);
        showInterval.add(20);showInterval.add(30);showInterval.add(40);showInterval.add(50);
        super.doEncode(data, opts, output);
    }
    /**
     * Holds 1-based ranks. While it is still empty, loadHiddenX would hide every interval.
     */
    private final HashSet<Integer> showInterval = new HashSet();
    @Override
    protected void loadHiddenX(NumericPrintDelegate orientedPrinter) {
        // Interval i is rank i+1. For example, i=14 (rank 15) is hidden, while i=19 (rank 20)
        // stays shown.
        for (int i=0; i<motorized_dailyrank.MAX_RANK_VALUE; i++) {
            if (!showInterval.contains(i+1)) {
                orientedPrinter.hideXInterval(i);
            }
        }
    }
}
