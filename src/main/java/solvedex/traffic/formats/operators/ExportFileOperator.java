/*
 * Base for operators that export data to a file. operate asks init for the target and skips on
 * null, then lets the subclass print into the file.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;

import java.io.File;
import java.io.PrintWriter;

public abstract class ExportFileOperator implements RawTrafficDataOperator
{
    // returns the file to write to, or null to skip the export
    protected abstract File init(RawTrafficData data) throws Exception;
    public abstract File getOutputFile();
    protected abstract void print(PrintWriter pw,RawTrafficData data) throws Exception;


    @Override
    public void operate(RawTrafficData data) throws Exception
    {
        File output = init(data);
        if (output == null)
            return;
        // Opening truncates any existing file, and finally closes it even if print throws.
        PrintWriter pw = new PrintWriter(output);
        try
        {
            print(pw,data);
        }
        finally
        {
            pw.close();
        }
    }


}
