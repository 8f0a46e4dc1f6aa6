/*
 * Declares one callback that renders a numeric report and its header into a servlet response,
 * using the given display options.
 */
package solvedex.countserver;

import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.ReportDisplayOptions;

public interface CountBooksFormatHandler {

	public void format(NumericReportDataAndHeader data, ReportDisplayOptions reportOptions, CountServerServletHelper.SimpleServletResponse response) throws Exception ;
	
}
