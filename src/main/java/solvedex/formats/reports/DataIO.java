/*
 * Static helpers that copy streams and files and read or write text lines and Properties files.
 * Each helper closes the streams it opens in a finally block.
 */
package solvedex.formats.reports;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DataIO
{
    public static void saveTo(InputStream in, File to) throws IOException
    {
        // Creates or truncates the target file and closes it even when the copy fails.
        FileOutputStream out = new FileOutputStream(to);
        try
        {
            copyTo(in, out);
        }
        finally
        {
            out.close();
        }
    }
    /**
     * Copies in 1 KB chunks until read returns zero or less, flushing after each chunk. It also
     * closes the source stream, so callers cannot reuse it afterwards.
     */
    public static void copyTo(InputStream from, OutputStream to) throws IOException
    {
        DataInputStream input = new DataInputStream(from);
        int kbyteChunks = 1;
        byte[] chunk = new byte[kbyteChunks * 1024];
        try
        {
            int readBytes = 0;
            while ((readBytes = input.read(chunk)) > 0)
            {
                to.write(chunk, 0, readBytes);
                to.flush();
            }
        }
        finally
        {
            input.close();
        }
    }
    /**
     * Copies line by line, so line endings become those written by println. The reader is closed
     * but the writer is left open.
     */
    public static void copyTo(File input, PrintWriter to) throws IOException
    {
        BufferedReader reader = new BufferedReader(new FileReader(input));
        try
        {
            String line = reader.readLine();
            while (line != null)
            {
                to.println(line);
                to.flush();
                line = reader.readLine();
            }
        }
        finally
        {
            reader.close();
        }
    }
    /**
     * A missing file is not an error and yields an empty Properties.
     */
    public static Properties loadProperties(File f) throws IOException
    {
        Properties result = new Properties();
        if (!f.exists())
            return result;
        FileInputStream fis = new FileInputStream(f);
        try
        {
            result.load(fis);
        }
        finally
        {
            fis.close();
        }
        return result;
    }
    public static void saveProperties(Properties props, File f) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(f);
        try
        {
            props.store(fos, null);
        }
        finally
        {
            fos.close();
        }
    }
    /**
     * Trimming happens before the blank test, so with trimLines true a whitespace-only line counts
     * as blank. With includeBlanks false, such lines are then dropped.
     */
    public static List<String> loadFile(File file, boolean includeBlanks, boolean trimLines) throws IOException
    {
        ArrayList<String> result = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
            String line = reader.readLine();
            while (line != null)
            {
                if (trimLines)
                    line = line.trim();
                if (includeBlanks || line.length() > 0)
                    result.add(line);
                line = reader.readLine();
            }
        }
        finally
        {
            reader.close();
        }
        return result;
    }
    /**
     * Null entries are skipped. PrintWriter does not throw on write errors, so the checkError call
     * after close is what turns them into an IOException.
     */
    public static void saveFile(List<String> data, File file) throws IOException
    {
        PrintWriter out = new PrintWriter(file);
        try
        {
            for (String line : data)
                if (line != null)
                {
                    out.println(line);
                    out.flush();
                }
        }
        finally
        {
            out.close();
        }
        if (out.checkError())
            throw new IOException("Could not write " + file);
    }
}
