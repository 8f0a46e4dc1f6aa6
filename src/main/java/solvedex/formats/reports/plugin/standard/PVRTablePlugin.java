/*
 * Single-file HTML plugin that writes one table row per vehicle observation. The columns come from
 * a vv_pvr delegate whose options are filled with the file's vehicle fields. toHeader writes each
 * field's description, and toRow writes each field's value for one vehicle. Both walk the same
 * options.fields, so every row lines up with the header. The multi path is not supported and
 * returns false, and no header fragments are added.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.numeric.pvr;
import solvedex.formats.reports.numeric.vv_pvr;
import solvedex.formats.reports.plugin.GCFBookPlugin;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.GCFBookPluginInfo;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

public class PVRTablePlugin extends GCFBookPlugin {
    @Override
    public void describe(GCFBookPluginInfo result) {
        result.creator = "Sample Counting Co";
        result.title = "PVR table";
        result.description = "Per vehicle table";
        result.isMulti = false;
        result.isSingle = true;
        result.supportedFormats.add(GCFBookPluginFormat.html);
    }

    @Override
    public void setHeaders(GCFBookPluginFormat format, Set<String> result, GCFPubTagAttributeSet attr) {
    }

    @Override
    public boolean multi(List<File> inputGCFiles, File output, GCFBookPluginContext context) throws Exception {
        return false;
    }

    @Override
    public boolean singleHTML(RawTrafficDataFilename fileName, RawTrafficData inputGC, PrintWriter output, GCFBookPluginContext context) throws Exception {
        // A file without vehicle recording returns false, so the base class writes its no-output
        // marker instead.
        if (!inputGC.header.VV.isRecording()) return false;
        vv_pvr delegate = new vv_pvr();
        // The delegate is used only for its options, which supply both the field list and the
        // units.
        delegate.getOptions().addFields(inputGC.header.VV);
        output.println("<table>");
        output.println(toHeader(delegate.getOptions()));
        for (VehicleRec veh : inputGC.observations()) {
            output.println(toRow(veh, delegate.getOptions()));
        }
        output.println("</table>");
        // Flushes here; single(File) flushes again and then closes the writer.
        output.flush();
        return true;
    }
    private String toHeader(pvr.PVRTableOptions options) {
        StringBuilder tr = new StringBuilder("<tr>");
        for (ObservationField f : options.fields) {
            tr.append("<th>");
            tr.append(f.getDescription());
            tr.append("</th>");
        }
        tr.append("</tr>");
        return tr.toString();
    }
    private String toRow(VehicleRec veh, pvr.PVRTableOptions options) throws Exception {
        StringBuilder tr = new StringBuilder("<tr>");
        for (ObservationField f : options.fields) {
            tr.append("<td>");
            String value = null;
            // PVRField values get their field-specific formatting, and all other fields use get
            // with the chosen units.
            if (f instanceof pvr.PVRField) {
                pvr.PVRField pvrF = (pvr.PVRField)f;
                value = pvrF.getFormattedValue(veh, options.units);
            } else {
                value = f.get(veh, options.units);
            }
            // A null value still leaves an empty cell, so the column count stays the same.
            if (value != null) tr.append(value);
            tr.append("</td>");
        }
        tr.append("</tr>");
        return tr.toString();
    }


    public final PVRTablePluginOptions options = new PVRTablePluginOptions();
    public class PVRTablePluginOptions extends GCFBookPluginOptions {
        /**
         * Attributes are ignored, so these options hold no settings.
         */
        @Override public void setFrom(GCFPubTagAttributeSet attr) {}
    }
}
