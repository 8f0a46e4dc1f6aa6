/*
 * Wraps text printers so each one sees display options even when none were passed, built from the
 * report's own attributes. It delegates to doEncode, then flushes the writer while leaving it
 * open.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.TagOptionsHelper;

import java.io.PrintWriter;

public abstract class NumericReportTextDataPrinter extends NumericReportDataPrinter {
	
	@Override
	public final boolean isText() { return true; }
	
	@SuppressWarnings("resource") 
	public final void encode(
			NumericReportDataAndHeader data,
			ReportDisplayOptions opts,
			PrintWriter output)
	{
		if (opts == null) {
			opts = TagOptionsHelper.setFromAttributes(null, data.numericData);
		}
		doEncode(data, opts, output);
		output.flush();
	}
	protected abstract void doEncode(
			NumericReportDataAndHeader data,
			ReportDisplayOptions opts,
			PrintWriter output);
}
