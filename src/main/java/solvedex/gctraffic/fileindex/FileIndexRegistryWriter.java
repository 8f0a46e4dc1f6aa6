/*
 * Writes a registry file: the constructor writes the header row from FileIndexRegistrySchema, and
 * each record received afterwards becomes one delimited line. It is a receiver, so it can be fed
 * directly by a registry read or any other record source, and close must be called so buffered
 * lines reach the file.
 */
package solvedex.gctraffic.fileindex;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class FileIndexRegistryWriter implements Closeable, FileIndexRecReceiver
{
    private final   PrintWriter          out;
    private final   char                 delim;
    private         FileIndexRegistrySchema
                                        schema  = new FileIndexRegistrySchema();


    public FileIndexRegistryWriter(File saveTo, final char delim)
    throws Exception
    {
        this.delim      = delim;


        out             = new PrintWriter(saveTo);
        try
        {
            // If writing the header fails, the stream is closed before the exception is rethrown,
            // so a failed constructor leaves no open file.
            println(this.toString(this.schema.toHeaderFieldNames(), delim));
        } catch (Exception ex)
        { out.close(); throw ex; }

    }


    @Override
    public boolean doReceive(FileIndexRec rec) throws Exception
    {
        Object[]    fields = rec.toFields();
        String      line   = this.toString(fields, this.delim);
        // Record lines are not flushed here, unlike the header; they reach the file when the
        // PrintWriter flushes or is closed.
        out.println(line);
        return true;
    }

    private void println(String value)
    {
        out.println(value);
        out.flush();
    }
    private String toString(Object[] fields, char delim)
    {
        StringBuilder           result  = new StringBuilder();
        for (Object o : fields)
        {
            // A null field appends nothing but still gets its delimiter, so column positions stay
            // aligned.
            if (o!=null)
            {
                if (o instanceof String)
                {
                    // The delimiter inside a string becomes a space so it cannot split the column;
                    // "&amp;" becomes "&", "&#39;" becomes an apostrophe, "&#201;" is removed, and
                    // the result is trimmed.
                    result.append(
                            o.toString().replace(delim,' ')
                              .replace("&amp;","&")
                              .replace("&#39;","'")
                              .replace("&#201;","")
                              .trim());
                } else
                { result.append(o.toString()); }
            }
            // A delimiter follows every field, including the last, so each line ends with one.
            result.append(delim);
        }
        return result.toString();
    }

    public void close() throws IOException
    { out.close(); }

}
