/*
 * Base for non-text printers. encode is final: it passes the PrintStream as a plain OutputStream
 * to the subclass's doEncode, then flushes it.
 */
package solvedex.formats.reports;

import java.io.OutputStream;
import java.io.PrintStream;

public abstract class NumericReportBinaryDataPrinter extends NumericReportDataPrinter
{
    
    @Override
    public final boolean isText()
    {
        return false;
    }

    public final void encode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintStream output) throws Exception
    {
        doEncode(data, opts, output);
        output.flush();
    }

    protected abstract void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, OutputStream output) throws Exception;
}
