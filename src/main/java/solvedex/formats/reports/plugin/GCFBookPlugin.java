/*
 * Base class for book plugins. A subclass fills in its description, adds page header fragments for
 * a format, and produces output either for a list of files (multi) or for one file (single).
 * single(File) loads the data file, wraps it with its file name, and writes through
 * single(RawTrafficDataPlusFilename), which renders only HTML by calling singleHTML. multi(File)
 * turns a directory into a file list for the abstract multi.
 */
package solvedex.formats.reports.plugin;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class GCFBookPlugin {
    public abstract void describe(GCFBookPluginInfo result);
    /**
     * Builds a fresh info object on every call, so callers never share one.
     */
    public final GCFBookPluginInfo getInfo() {
        GCFBookPluginInfo result = new GCFBookPluginInfo();
        describe(result);
        return result;
    }
    public abstract void setHeaders(GCFBookPluginFormat format, Set<String> result, GCFPubTagAttributeSet attr);
    public abstract boolean multi(List<File> inputGCFiles, File output, GCFBookPluginContext context) throws Exception;
    public final void single(File inputGCFile, File outputFile, GCFBookPluginContext context) throws Exception {
        RawTrafficData inputGC = RawTrafficDataFileTXTDecoder.loadFromFile(inputGCFile, true);
        RawTrafficDataPlusFilename rtdPFn = new RawTrafficDataPlusFilename(inputGC, inputGCFile);
        // The writer creates or truncates the output file. Flush runs only on success, but close
        // runs in every case, including when rendering throws.
        PrintWriter out = new PrintWriter(outputFile);
        try {
            single(rtdPFn, out, context);
            out.flush();
        } finally {
            out.close();
        }
    }
    public final void single(RawTrafficDataPlusFilename input, PrintWriter out, GCFBookPluginContext context) throws Exception {
        // Only the HTML format is rendered; for any other format nothing is written to out.
        if (context.currentFormat() == GCFBookPluginFormat.html) {
            boolean canReport = singleHTML(input.fileName, input.data, out, context);
            if (!canReport) {
                out.println("<!-- PLUGIN PRODUCED NO OUTPUT -->");
            }
        }
    }
    /**
     * The default returns false, so a plugin that does not override this yields only the no-output
     * marker.
     */
    protected boolean singleHTML(RawTrafficDataFilename fileName, RawTrafficData inputGC, PrintWriter output, GCFBookPluginContext context) throws Exception {
        return false;
    }
    public final boolean multi(File inputDir, File output, GCFBookPluginContext context) throws Exception {
        ArrayList<File> inputs = new ArrayList();
        // A missing directory gives an empty list to multi. Every entry listFiles returns is
        // passed on, in the order it returns them.
        if (inputDir.exists()) {
            for (File rawFile : inputDir.listFiles()) {
                inputs.add(rawFile);
            }
        }
        return multi(inputs, output, context);
    }
}
