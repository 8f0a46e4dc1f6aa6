/*
 * Declares a single-file HTML plugin with a title but no description. For HTML it adds one script
 * element to the page headers. Both multi and singleHTML return false, so single output for a file
 * consists only of the base class's no-output marker.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.plugin.GCFBookPlugin;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.GCFBookPluginInfo;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

public class ParkingVehicleMapPlugin extends GCFBookPlugin {
    @Override
    public void describe(GCFBookPluginInfo result) {
        result.creator = "Sample Counting Co";
        result.title = "Parking Vehicle Map";
        result.isMulti = false;
        result.isSingle = true;
        result.supportedFormats.add(GCFBookPluginFormat.html);
    }

    @Override
    public void setHeaders(GCFBookPluginFormat format, Set<String> result, GCFPubTagAttributeSet attr) {
        // Formats other than HTML get no header fragment.
        if (format != GCFBookPluginFormat.html) return;
        StringBuilder sb = new StringBuilder();
        sb.append("<script type=\"text/javascript\">");
        sb.append("</script>");
        result.add(sb.toString());
    }

    @Override
    public boolean multi(List<File> inputGCFiles, File output, GCFBookPluginContext context) throws Exception {
        return false;
    }

    @Override
    public boolean singleHTML(RawTrafficDataFilename fileName, RawTrafficData inputGC, PrintWriter output, GCFBookPluginContext context) throws Exception {
        // Returning false makes single write the no-output comment in place of content.
        return false;
    }
}
