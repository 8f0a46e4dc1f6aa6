/*
 * Builds an HTML table showing which periods each channel of several raw data files covers. multi
 * reads only each file's header, takes the station record span, and creates one row per channel.
 * It also tracks the earliest start and latest end across all files. printTable turns that range
 * into one column per day or hour, as options.duration selects, and marks X wherever a row's span
 * covers a column. setHeaders supplies the stylesheet, and export writes either a bare table or a
 * full HTML page.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.plugin.GCFBookPlugin;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.GCFBookPluginInfo;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

public class FileTimespanTablePlugin extends GCFBookPlugin {
    @Override
    public void describe(GCFBookPluginInfo result) {
        result.creator = "Sample Counting Co";
        result.title = "File time span";
        result.description = "Table of time spans for a list of files";
        result.isMulti = true;
        result.isSingle = false;
        result.supportedFormats.add(GCFBookPluginFormat.html);
    }

    @Override
    public void setHeaders(GCFBookPluginFormat format, Set<String> result, GCFPubTagAttributeSet attr) {
        // The table is exported without its own head in multi, so its styling depends on this
        // header fragment.
        if (format != GCFBookPluginFormat.html) return;
        result.add(getStyleTag());
    }

    /**
     * One row per channel of every raw data file, over the span of its station record (SR); files
     * without a raw data file name or a complete SR are left out.
     */
    @Override
    public boolean multi(List<File> inputGCFiles, File output, GCFBookPluginContext context) throws Exception {
        final List<ExternalChannelSelection> rows = new ArrayList<>();
        // Index 0 starts at Long.MAX_VALUE and index 1 at Long.MIN_VALUE, so the first accepted
        // file sets both. An array is used because the anonymous result class below captures it
        // while its contents keep changing.
        final long[] minMax = {Long.MAX_VALUE, Long.MIN_VALUE};
        for (File f : inputGCFiles) {
            final RawTrafficDataFilename fileName;
            // Files whose names do not parse are skipped without notice; errors from loading a
            // header, by contrast, propagate to the caller.
            try { fileName = new RawTrafficDataFilename(f.getName()); } catch (Exception ex) { continue; }
            final RawTrafficDataHeader header = RawTrafficDataFileTXTDecoder.loadFromFile(f, false).header;
            if (!header.S.SR.isCompletelySet()) continue;
            final long from = header.S.SR.getStartTime(), to = header.S.SR.getEndTime();
            minMax[0] = Math.min(minMax[0], from);
            minMax[1] = Math.max(minMax[1], to);
            // Every channel of a file becomes its own row, and all of them share that file's from
            // and to times.
            for (final ChannelData ch : header.S.getAllChannels()) {
                rows.add(new ExternalChannelSelection() {
                    public String getStationID() { return fileName.getStationID(); }
                    public ChannelData getSourceChannel() { return ch; }
                    public long sourceTimeFrom() { return from; }
                    public long sourceTimeTo() { return to; }
                    public long[] getStartEndDay() { return span(TallyDurationEnum.day); }
                    public long[] getStartEndHour() { return span(TallyDurationEnum.hr); }
                    // The end bound is exclusive, so a span that ends inside a period marks it.
                    private long[] span(TallyDurationEnum TD) {
                        // Subtracting 1 ms keeps an end that falls exactly on a boundary from
                        // opening the next period. For example, an end at 00:00 of day 3 trims via
                        // 23:59:59.999 of day 2, and inc then moves one day on, so the bound is
                        // day 3 and the last day marked is day 2.
                        GregorianCalendar end = TD.trim(to - 1);
                        TD.inc(end);
                        return new long[] {TD.trim(from).getTimeInMillis(), end.getTimeInMillis()};
                    }
                    public String sourceFileName() { return f.getName(); }
                    public String getDurationString() {
                        // Seconds are truncated. For example, 93,780,000 ms is 1563 minutes: 1563
                        // / 1440 = 1 day, 123 / 60 = 2 hours, and 1563 % 60 = 3 minutes, giving
                        // "1d 2h 3m".
                        long minutes = (to - from) / 60000L;
                        return (minutes / 1440) + "d " + (minutes % 1440) / 60 + "h " + (minutes % 60) + "m";
                    }
                });
            }
        }
        // When no file qualifies, export is not called, so the output file is not created.
        if (rows.isEmpty()) return false;
        // Passing false writes only the table, relying on setHeaders for the style tag.
        export(output, false, new ExternalChannelSelectionResult() {
            public long getMin() { return minMax[0]; }
            public long getMax() { return minMax[1]; }
            public Iterable<ExternalChannelSelection> getChannels() { return rows; }
        });
        return true;
    }

    /**
     * Read by printTable and computeTimes at export time, so changes must be made before multi or
     * export runs.
     */
    public final FileTimespanTablePluginOptions options = new FileTimespanTablePluginOptions();

    private void printTable(ExternalChannelSelectionResult timeSpan, PrintWriter out) {
        // The same list sizes both the blank header cells and each row's cells, which keeps the
        // columns aligned.
        List<Long> times = computeTimes(timeSpan.getMin(), timeSpan.getMax());
        out.println("<table class=\"tbtimespan\">");
        out.println("<thead>");
        out.println("<tr>");
        if (options.showFilename) {
            out.println("<th>File Name</th>");
        }
        out.println("<th>Station ID</th>");
        out.println("<th>Ch</th>");
        out.println("<th>Dir</th>");
        out.println("<th>Duration</th>");
        if (options.fromToSeparateCols) {
            out.println("<th colspan=\"2\">From</th>");
            out.println("<th colspan=\"2\">To</th>");
        } else {
            out.println("<th colspan=\"2\">From/To</th>");
        }
        for (Long time : times) {
            out.println("<th>&nbsp;</th>");
        }
        out.println("</tr>");
        out.println("</thead>");
        out.println("<tbody>");
        // onOrOff flips every time the station ID differs from the previous row's, so runs of rows
        // from one station share a shade. The first row flips it to false, so the first station
        // gets troff, and tron rows get the grey background.
        boolean onOrOff = true; String lastStationID = "";
        for (ExternalChannelSelection o : timeSpan.getChannels()) {
            if (!lastStationID.equals(o.getStationID())) {
                onOrOff = !onOrOff;
                lastStationID = o.getStationID();
            }
            out.println("<tr class=\""+(onOrOff?"tron":"troff")+"\">");
            if (options.showFilename) {
                out.println("<td>" + o.sourceFileName() + "</td>");
            }
            out.println("<td>" + o.getStationID() + "</td>");
            out.println("<td>" + o.getSourceChannel().getChannelID() + "</td>");
            out.println("<td>" + o.getSourceChannel().getToDirID() + "</td>");
            out.println("<td class=\"tddurationstr\">" + o.getDurationString() + "</td>");

            if (options.fromToSeparateCols) {
                out.println("<td>" + RawFmtUtils.ISO8601_DATEONLY_format(o.sourceTimeFrom()) + "</td>");
                out.println("<td>" + RawFmtUtils.ISO8601_TIMEONLY_format(o.sourceTimeFrom()) + "</td>");
                out.println("<td>" + RawFmtUtils.ISO8601_DATEONLY_format(o.sourceTimeTo()) + "</td>");
                out.println("<td class=\"tdendofmeta\">" + RawFmtUtils.ISO8601_TIMEONLY_format(o.sourceTimeTo()) + "</td>");
            } else {
                out.println("<td>" + RawFmtUtils.ISO8601_DATEONLY_format(o.sourceTimeFrom()) + "<br />" + RawFmtUtils.ISO8601_DATEONLY_format(o.sourceTimeTo()) + "</td>");
                out.println("<td class=\"tdendofmeta\">" + RawFmtUtils.ISO8601_TIMEONLY_format(o.sourceTimeFrom()) + "<br />" + RawFmtUtils.ISO8601_TIMEONLY_format(o.sourceTimeTo()) + "</td>");
            }
            // Hour spans are used only for the hr duration; any other duration falls back to day
            // spans.
            long[] fromTo = o.getStartEndDay();
            if (options.duration == TallyDurationEnum.hr) {
                fromTo = o.getStartEndHour();
            }
            for (Long time : times) {
                // The bounds are half-open: a column is marked when its period start is at or
                // after the span start and before the exclusive end.
                if (time >= fromTo[0] && time <  fromTo[1]) {
                    // The td<millis> class names the column's period start, so each column can be
                    // targeted on its own.
                    out.print("<td class=\"tdyesdata td"+time+"\">X</td>");
                } else {
                    out.print("<td class=\"tdnodata td"+time+"\"></td>");
                }
            }
            out.println("</tr>");
        }
        out.println("</tbody>");
        out.println("</table>");
    }
    public void export(File file, boolean addTopAndBottom, ExternalChannelSelectionResult timeSpan) throws Exception {
        // The writer creates or truncates the file, and the finally block flushes and closes it
        // even when printTable throws.
        PrintWriter out = new PrintWriter(file);
        try {
            if (addTopAndBottom) {
                out.println("<!DOCTYPE html>");
                out.println("<html>");
                out.println("<head>");
                out.println(getStyleTag());
                out.println("</head>");
                out.println("<body>");
            }
            printTable(timeSpan, out);
            if (addTopAndBottom) {
                out.println("</body>");
                out.println("</html>");
            }
        } finally {
            out.flush();
            out.close();
        }
    }

    /**
     * Rules are concatenated without line breaks, so the whole style element is a single line.
     */
    private String getStyleTag() {
        StringBuilder out = new StringBuilder();
        out.append("<style>");
        out.append("  .tbtimespan {");
        out.append("    font-family: Verdana;");
        out.append("    font-size: 12px;");
        out.append("    border-collapse: collapse;");
        out.append("  }");
        out.append("  .tbtimespan td, .tbtimespan th {");
        out.append("    padding: 2px;");
        out.append("  }");
        out.append("  .tddurationstr {");
        out.append("    text-align: right;");
        out.append("  }");
        out.append("  .tron td {");
        out.append("    background-color: #E0E0E0;");
        out.append("  }");
        out.append("  .tdyesdata {");
        out.append("    font-size: 16px;");
        out.append("  }");
        out.append("  .tdnodata {");
        out.append("  }");
        out.append("  .tdyesdata, .tdnodata {");
        out.append("    border-right: thin silver solid;");
        out.append("  }");
        out.append("  .tdendofmeta {"); // td border, end of metadata in table
        out.append("    border-right: thin black solid;");
        out.append("  }");
        out.append("</style>");
        return out.toString();
    }

    private List<Long> computeTimes(long from, long to) {
        ArrayList<Long> result = new ArrayList();
        // Columns run from the trimmed minimum up to, but not including, the trimmed maximum plus
        // GC_COUNT units, stepping one unit at a time. For example, with days and a GC_COUNT of 1,
        // a range from 10:00 on day 1 to 08:00 on day 3 gives the columns day 1, day 2 and day 3.
        GregorianCalendar gctime = options.duration.trim(from);
        GregorianCalendar gcto = options.duration.trim(to);
        gcto.add(options.duration.GC_ID, options.duration.GC_COUNT);
        while (gctime.getTimeInMillis() < gcto.getTimeInMillis()) {
            result.add(gctime.getTimeInMillis());
            gctime.add(options.duration.GC_ID, 1);
            // Whatever the span, the column count is capped at 8784.
            if (result.size() >= 8784) {break;}
        }
        return result;
    }

    /**
     * An inner class, so each options object belongs to one plugin instance. The defaults show
     * file names, split the From and To columns, and use daily columns.
     */
    public class FileTimespanTablePluginOptions {
        public boolean showFilename = true;
        public boolean fromToSeparateCols = true;
        public TallyDurationEnum duration = TallyDurationEnum.day;
    }

    /**
     * One table row. Times are epoch milliseconds, and the two span methods return a start and an
     * exclusive end.
     */
    public interface ExternalChannelSelection {
        String getStationID();
        ChannelData getSourceChannel();
        long sourceTimeFrom();
        long sourceTimeTo();
        long[] getStartEndDay();
        long[] getStartEndHour();
        String sourceFileName();
        String getDurationString();
    }

    /**
     * getMin and getMax bound the range of columns, and getChannels supplies the rows in display
     * order.
     */
    public interface ExternalChannelSelectionResult {
        long getMin();
        long getMax();
        Iterable<ExternalChannelSelection> getChannels();
    }
}
