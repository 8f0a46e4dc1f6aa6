/*
 * Renders a turning-movement grid: an 8 by 8 table of motorized vehicle totals by from-direction
 * and to-direction, with buttons to step through time periods. singleHTML fills a GridDataSet from
 * the tallies, writes the data as a JavaScript object plus navigation functions, then writes the
 * table whose element ids those functions update. The grayscale helper that setHeaders adds to the
 * page header is called by the generated doSetGrid. Ids are built from the context's sequence
 * number so several grids can share one page.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.plugin.GCFBookPlugin;
import solvedex.formats.reports.plugin.GCFBookPluginContext;
import solvedex.formats.reports.plugin.GCFBookPluginFormat;
import solvedex.formats.reports.plugin.GCFBookPluginInfo;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TMDGridPlugin extends GCFBookPlugin {

    /**
     * Flags read by the table printers; singleHTML hands the context attributes to setFrom before
     * each render.
     */
    public final TMDGridPluginOptions options = new TMDGridPluginOptions();
    
    @Override
    public void describe(GCFBookPluginInfo result) {
        result.creator = "Transmetric America Inc";
        result.title = "Turning Movement Grid";
        result.isMulti = false;
        result.isSingle = true;
        result.supportedFormats.add(GCFBookPluginFormat.html);
    }

    @Override
    public void setHeaders(GCFBookPluginFormat format, Set<String> result, GCFPubTagAttributeSet attr) {
        // Only the HTML format gets the script; other formats add nothing.
        if (format != GCFBookPluginFormat.html) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<script type=\"text/javascript\">");
        sb.append("  function setCellGrayScale(thecell, value, topValue) {");
        sb.append("    if ((topValue == 0) || (value == 0)) {");
        sb.append("      thecell.style.color = \"black\";");
        sb.append("      thecell.style.backgroundColor = \"#FFFFFF\";");
        sb.append("    }");
        //convert value to 0..256 linear
        sb.append("    var fractionOf256 = 256.0 * (1.0-(value/topValue));");
        sb.append("    var str = Number(fractionOf256.toFixed(0)).toString(16).toUpperCase();");
        // Pads a single hex digit so the colour keeps six digits; for example, 10 becomes "A" and
        // then "0A", giving #0A0A0A.
        sb.append("    if (str.length < 2)");
        sb.append("      str = \"0\" + str;");
        sb.append("    thecell.style.backgroundColor = \"#\" + str + str + str;");
        sb.append("    thecell.style.color = fractionOf256 > 150 ? \"black\": \"white\";");
        sb.append("  }");
        sb.append("</script>");
        
        // result is a Set, so the identical script added by each grid on a page is held once.
        result.add(sb.toString());
    }

    @Override
    public boolean multi(List<File> inputGCFiles, File output, GCFBookPluginContext context) 
            throws Exception {
        return false;
    }

    @Override
    public boolean singleHTML(RawTrafficDataFilename fileName, RawTrafficData inputGC, 
            PrintWriter output, GCFBookPluginContext context) throws Exception {
        // Options are applied on every call because the plugin instance and its options object are
        // reused across files.
        options.setFrom(context.getAttributes());
        GridDataSet gridset = new GridDataSet();
        gridset.set(inputGC);
        
        // The sequence number keeps ids distinct per grid. For example, sequence 3 gives the
        // variable GridPluginData_3, the table tbGridPluginData_3 and the clock
        // clGridPluginData_3.
        String ID = "GridPluginData_"+context.currentSequenceNumber();
        String tbID = "tb" + ID;
        String clockID = "cl" +ID;

        // The script must come before the table, because the table ends with an inline call to
        // showSummary that needs the variable and functions to exist.
        printJSON(tbID, ID, clockID, gridset, output);
        printHTMLTable(tbID, clockID, gridset.total, output);
        
        return true;
    }
    
    
    private void printJSON(String tbID, String varName, String clockID, GridDataSet gridset, 
            PrintWriter output) {
        // The period range is taken over all per-time grids, and the total range over the total
        // grid alone; each colours its own view.
        double[] minmaxPeriod = gridset.getMinMaxPeriodValues();
        double[] minmaxTotal = gridset.getMinMaxTotalValues();
        
        output.print("<script type=\"text/javascript\">");
        // Declares a page-global variable, which is why the name carries the sequence number.
        output.print("  var " + varName + " = ");
        output.println("{");
        output.println("  \"summary\": {");
        output.println("    \"periods\": " + gridset.periods() + ",");
        output.println("    \"mintotalvalue\": " + minmaxTotal[0] + ",");
        output.println("    \"maxtotalvalue\": " + minmaxTotal[1] + ",");
        output.println("    \"minperiodvalue\": " + minmaxPeriod[0] + ",");
        // maxperiodvalue scales colours while stepping through periods, and maxtotalvalue scales
        // them when totals are shown.
        output.println("    \"maxperiodvalue\": " + minmaxPeriod[1]);
        output.println("  },");
        output.print("  \"total\": ");
        printJSONGridData(gridset.total, output);
        output.println(",");
        output.println("  \"times\": [");
        int i=0;
        // times() is sorted ascending, so position k in the "times" array is the k-th earliest
        // period, matching the counter used by the step functions.
        for(Long time:gridset.times()) {
            if (i > 0)
                output.println(",");
            i++;
            printJSONGridData(gridset.get(time), output);
        }
        output.println("    ]");
        output.println("  }");
                
        // These three functions have fixed names shared by every grid on the page; the table id,
        // clock id and scale all arrive as parameters.
        output.println("  function doSetTotals(gridset, tableid, clockid) {");
        output.println("    doSetGrid(gridset.total, tableid, gridset.summary.maxtotalvalue, clockid);");
        output.println("  }");
        output.println("  function doSetTime(timeinc, gridset, tableid, clockid) {");
        output.println("    var grid = gridset.times[timeinc];");
        output.println("    doSetGrid(grid, tableid, gridset.summary.maxperiodvalue, clockid);");
        output.println("  }");
        output.println("  function doSetGrid(grid, tableid, maxvalue, clockid) {");
        output.println("    for (var fromID=1; fromID<=8; fromID++) {");        
        output.println("      for (var toID=1; toID<=8; toID++) {");
        output.println("        var value = grid.cells[fromID-1][toID-1];");
        output.println("        var cellID = tableid + \"_\" + fromID + \"_\" + toID;");
        output.println("        var thecell = document.getElementById(cellID);");
        // Only cells printed with a number by printHTMLTableWithData are updated, so direction
        // pairs with no data stay blank in every period.
        output.println("        if ((thecell.innerHTML != \"\") && (thecell.innerHTML != null)) {");
        output.println("          thecell.innerHTML = value;");
        output.println("          setCellGrayScale(thecell, value, maxvalue);");
        output.println("        }");
        output.println("      }");
        output.println("    }");
        output.println("    for (var fromID=1; fromID<=8; fromID++) {");        
        output.println("      var value = grid.sumfrom[fromID-1];");
        output.println("      var cellID = tableid + \"_from_\" + fromID;");
        output.println("      var thecell = document.getElementById(cellID);");
        output.println("      if ((thecell.innerHTML != \"\") && (thecell.innerHTML != null)) {");
        output.println("        thecell.innerHTML = value;");
        output.println("      }");
        output.println("    }");
        output.println("    for (var toID=1; toID<=8; toID++) {");
        output.println("      var value = grid.sumto[toID-1];");
        output.println("      var cellID = tableid + \"_to_\" + toID;");
        output.println("      var thecell = document.getElementById(cellID);");
        output.println("      if ((thecell.innerHTML != \"\") && (thecell.innerHTML != null)) {");
        output.println("        thecell.innerHTML = value;");
        output.println("      }");
        output.println("    }");
        //set clock
        output.println("    var clock = document.getElementById(clockid);");
        // The total grid has time 0 and shows "TOTAL". Other times are read as epoch milliseconds
        // and shown in UTC as date plus hours and minutes, cut from the ISO string.
        output.println("    if (grid.time == 0)");
        output.println("      clock.innerHTML = \"TOTAL\";");
        output.println("    else {");
        output.println("      var d = new Date(grid.time);");
        output.println("      var iso = d.toISOString();");
        output.println("      clock.innerHTML = iso.slice(0, 10) + \" \" + iso.slice(11, 16);");
        output.println("    }");
        output.println("  }");
        
        // Each grid gets its own period counter, for example incGridPluginData_3.
        String counterID = "inc" + varName;
        
        //navigate variable
        output.println("  var " + counterID + " = 0;");
        
        //increment and decrement functions
        output.println("  function incrementCounter" + tbID + "() {");        
        output.println("    " + counterID + "++;");
        // Clamps at the last index, periods - 1, so pressing forward at the end keeps showing the
        // last period.
        output.println("    if (" + counterID + " >= " + varName + ".summary.periods)");
        output.println("      " + counterID + " = " + varName + ".summary.periods-1;");
        output.println("    doSetTime(" + counterID +", " + varName +", \"" + tbID + "\", \"" + clockID + "\");");
        output.println("  }");
        
        output.println("  function decrementCounter" + tbID + "() {");        
        output.println("    " + counterID + "--;");
        // Clamps at 0, so stepping back stops at the earliest period.
        output.println("    if (" + counterID + " < 0)");
        output.println("      " + counterID + " = 0;");
        output.println("    doSetTime(" + counterID +", " + varName +", \"" + tbID + "\", \"" + clockID + "\");");
        output.println("  }");        
        
        output.println("  function showSummary" + tbID + "() {");
        output.println("    doSetTotals(" + varName + ", \"" + tbID + "\", \"" + clockID + "\");");
        output.println("  }");
        

        output.println("</script>");
        
        output.flush();        
    }
    
    
    /**
     * Writes one grid as a JSON object. cells holds rows for from-codes 1 to 8 with columns for
     * to-codes 1 to 8, and sumfrom and sumto are indexed by code minus 1, matching the fromID-1
     * and toID-1 lookups in doSetGrid.
     */
    private void printJSONGridData(GridData grid, PrintWriter output) {
        output.print("{\"time\": " + grid.time + ", \"cells\": ");
        output.print("[");
        for(int from = 1; from <= 8; from++) {
            if (from > 1)
                output.print(", ");
            output.print("[");
            for(int to = 1; to <= 8; to++) {
                if (to > 1)
                    output.print(", ");
                // Prints the raw double (for example 12.0), while the HTML cells print int casts;
                // once the script sets innerHTML, JavaScript shows it as 12.
                output.print(grid.get(from,to));
            }
            output.print("]");
        }
        output.print("],");
        
        output.print("  \"sumfrom\": [");
        for(int from = 1; from <= 8; from++) {
            if (from > 1)
                output.print(", ");
            // Turns the loop code back into a direction for the sum helpers, so sumfrom[0] is the
            // row total for code 1.
            output.print(grid.getTotalFrom(ChannelDirEnum.fromCode(from)));
        }
        output.print("  ],");
        
        output.print("  \"sumto\": [");
        for(int to = 1; to <= 8; to++) {
            if (to > 1)
                output.print(", ");
            output.print(grid.getTotalTo(ChannelDirEnum.fromCode(to)));
        }
        output.print("  ]");
        output.print("}");
        output.flush();
    }
    
    
    /**
     * The outer table holds an optional "To Direction" title row, a row with the rotated "From
     * Direction" header beside the inner data table, and, when printControls is set, the back,
     * forward and Total buttons with the clock span.
     */
    private void printHTMLTable(String tbID, String clockID, GridData grid, PrintWriter output) {
        output.println("<table class=\"tbtmdgrid\">");
        
        // When fromDirTopOrBottom is true, the title goes above the grid; otherwise it goes below.
        if (options.fromDirTopOrBottom) {
            printTitleLine("To Direction", output);
        }
        
        output.print("<tr>");        
        output.print("<th><div style=\"position: relative; top: 40px; white-space: nowrap; width: 30px; text-align: center; transform: rotate(-90.0deg);\">From Direction</div></th>");
        output.println("<td>");
        printHTMLTableWithData(tbID, grid, output);
        output.print("</td>");
        output.println("</tr>");
        
        if (!options.fromDirTopOrBottom) {
            printTitleLine("To Direction", output);
        }
        
        if (options.printControls) {
            output.println("<tr>");
            output.println("<td></td>");
            output.println("<td style=\"text-align: center;\">");
            output.println("  <button onclick=\"decrementCounter" + tbID + "();\">&#8678;</button>");
            output.println("  <button onclick=\"incrementCounter" + tbID + "();\">&#x21E8;</button>");
            output.println("  <span class=\"tmdgridclock\" id=\"" + clockID + "\"></span>");
            output.println("  <button onclick=\"showSummary" + tbID + "();\">Total</button>");
            output.println("</td>");
            output.println("</tr>");
        }
        
        output.println("</table>");
        // Runs as the page is parsed, right after the table exists, so the grid first shows totals
        // with the clock reading "TOTAL".
        output.println("<script>showSummary" + tbID + "();</script>");
        output.flush();
    }

    private void printHTMLTableWithData(String tbID, GridData grid, PrintWriter output) {        
        output.println("<table id=\"" + tbID + "\">");        
        
        if (options.fromDirTopOrBottom) {
            printFromRow(grid, output);
        }
        
        for(int from = 1; from <= 8; from++) {
            // Takes the enum constant at position from; its getCode forms the cell ids that
            // doSetGrid rebuilds from 1 to 8.
            ChannelDirEnum fromDir = ChannelDirEnum.values()[from];

            output.print("<tr>");
            
            output.print("<th>");
            // A row label appears when any tally came from that direction, or for every row when
            // alwaysShowDirections is set.
            if (grid.hasFrom(fromDir) || options.alwaysShowDirections)
                output.print(fromDir.getDescription());
            output.print("</th>");

            for(int to = 1; to <= 8; to++) {
                ChannelDirEnum toDir = ChannelDirEnum.values()[to];
                String cellID = tbID + "_" + fromDir.getCode() + "_" + toDir.getCode();
                output.print("<td id=\"" + cellID + "\">");
                // A cell gets a number only when the total grid saw both directions. The test uses
                // the total grid, so a cell stays present and shows 0 in periods where that pair
                // had no traffic.
                if (grid.hasFrom(fromDir) && grid.hasTo(toDir)) {
                    // The int cast truncates, so 12.7 prints as 12.
                    output.print((int)grid.get(fromDir, toDir));
                }                
                output.print("</td>");
            }
            
            String cellID = tbID + "_from_" + fromDir.getCode();
            output.print("<td id=\"" + cellID + "\">");
            // Row-total cell with id tb…_from_code, which doSetGrid refreshes from sumfrom.
            if (options.showTotals && grid.hasFrom(fromDir))
                output.print((int)grid.getTotalFrom(fromDir));
            output.print("</td>");
            output.println("</tr>");
            output.flush();
        }
        
        // Column totals carry ids tb…_to_code. The trailing empty cell sits under the row-total
        // column and has no id, so the grand total is never shown.
        if (options.showTotals) {
            output.print("<tr class=\"tmdgridtotalrow\">");

            output.print("<th>Total</th>");

            for(int to = 1; to <= 8; to++) {
                ChannelDirEnum toDir = ChannelDirEnum.values()[to];
                String cellID = tbID + "_to_" + toDir.getCode();
                output.print("<td id=\"" + cellID + "\">");
                if (grid.hasTo(toDir))
                    output.print((int)grid.getTotalTo(toDir));
                output.print("</td>");
            }
            output.print("<td></td>");
            output.println("</tr>");
        }        
        // The direction header row goes after the totals row when directions are placed at the
        // bottom.
        if (!options.fromDirTopOrBottom)
            printFromRow(grid, output);
        output.println("</table>");        
        output.flush();        
    }
    
    /**
     * Header row of to-direction labels. The last header reads "Total" only when showTotals is
     * set, labelling the row-total column.
     */
    private void printFromRow(GridData grid, PrintWriter output) {
        output.print("<tr>");
            
        output.print("<th></th>");

        for(int to = 1; to <= 8; to++) {
            ChannelDirEnum toDir = ChannelDirEnum.values()[to];
            output.print("<th>");
            if (grid.hasTo(toDir) || options.alwaysShowDirections)
                output.print(toDir.getDescription());
            output.print("</th>");
        }        
        output.print("<th class=\"tmdgridtotalth\">");
        if (options.showTotals)
            output.print("Total");
        output.print("</th>");
        
        output.println("</tr>");        
    }
    
    
    private void printTitleLine(String title, PrintWriter output) {
        output.print("<tr class=\"tmdgridtitleline\">");        
        output.print("<th></th>");
        output.print("<th>" + title + "</th>");
        output.println("</tr>");
    }
    
    /**
     * setFrom leaves every field unchanged, so rendering uses the defaults declared here.
     */
    public class TMDGridPluginOptions extends GCFBookPluginOptions {
        public boolean printControls = true;
        public boolean showTotals = true;
        public boolean alwaysShowDirections = false;
        public boolean fromDirTopOrBottom = true;
        
        @Override
        public void setFrom(GCFPubTagAttributeSet attr) {            
        }
    }
    
    public class GridData {
        /**
         * Indexed directly by direction code. Slot 0 stays unused because add drops codes below 1,
         * and every loop runs 1 to 8; a code of 9 or more would throw
         * ArrayIndexOutOfBoundsException.
         */
        public final double[][] data = new double[9][9];
        /**
         * These arrays count additions per direction, not volumes, so a tally with value 0 still
         * marks the direction as present.
         */
        public final int[] numFrom = new int[9];
        public final int[] numTo = new int[9];
        public final long time;
        
        public GridData(long timeActualStart) {
            time = timeActualStart;
        }
        
        public void add(ChannelData ch, double value) {
            // Uses the channel's from direction and its to1 direction as the grid coordinates.
            add(ch.from.getDir(), ch.to1.getDir(), value);
        }
        
        public double get(ChannelDirEnum from, ChannelDirEnum to) {
            return get(from.getCode(), to.getCode());
        }
        
        public double get(int fromCode, int toCode) {
            return data[fromCode][toCode];
        }
        
        public boolean hasTo(ChannelDirEnum dir) {
            return numTo[dir.getCode()] > 0;
        }
        
        public boolean hasFrom(ChannelDirEnum dir) {
            return numFrom[dir.getCode()] > 0;
        }
        
        public void add(ChannelDirEnum from, ChannelDirEnum to, double value) {
            // Codes below 1 are ignored, so such channels leave both the volumes and the presence
            // counts untouched.
            if (from.getCode() < 1)
                return;
            if (to.getCode() < 1)
                return;
            // Adds to the cell, so several channels or tallies with the same from and to
            // directions sum together.
            data[from.getCode()][to.getCode()] += value;
            numTo[to.getCode()]++;
            numFrom[from.getCode()]++;
        }
        
        public double[] getMinMaxPeriodValues() {
            // Starts at the extreme doubles and scans all 64 cells, unused ones included. With
            // non-negative volumes, the minimum is therefore 0 whenever any pair is empty.
            double[] result = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE};
            for(int from = 1; from <= 8; from++) {
                for (int to = 1; to <= 8; to++) {
                    if (data[from][to] < result[0])
                        result[0] = data[from][to];
                    if (data[from][to] > result[1])
                        result[1] = data[from][to];
                }
            }
            return result;
        }
        
        public double getTotalTo(ChannelDirEnum toDir) {
            double result = 0.0;
            for(int from = 1; from <= 8; from++) {
                // Column sum over from-codes 1 to 8 for one to-direction.
                result += data[from][toDir.getCode()];
            }
            return result;
        }
        
        public double getTotalFrom(ChannelDirEnum fromDir) {
            double result = 0.0;
            for(int to = 1; to <= 8; to++) {
                // Row sum over to-codes 1 to 8 for one from-direction.
                result += data[fromDir.getCode()][to];
            }
            return result;
        }
    }
    
    public class GridDataSet {
        /**
         * The total grid uses time 0, which the generated script displays as "TOTAL".
         */
        public final GridData total = new GridData(0);
        
        /**
         * Per-period grids, keyed by each tally's actual start time.
         */
        private final HashMap<Long, GridData> byTimeInc = new HashMap<>();
        
        public void set(RawTrafficData inputGC) {
            // Each tally's channel is looked up by id, and only road or undefined lane types
            // count. The same value goes into the total and into the grid for its start time, so
            // the total equals the sum of the period grids.
            for(VehicleTallyRec tally:inputGC.tallies()) {
                ChannelData ch = inputGC.header.getChannel(tally.channelID);
                if ((ch.to1.laneType == ChannelLaneUsageType.road) || 
                        (ch.to1.laneType == ChannelLaneUsageType.undefined)) {
                    total.add(ch, tally.trafficmonitoring.totalMotorized);
                    // A period grid is created the first time its start time is seen.
                    GridData g = byTimeInc.get(tally.getTimeActualStart());
                    if (g == null) {
                        g = new GridData(tally.getTimeActualStart());
                        byTimeInc.put(g.time, g);                                            
                    }
                    g.add(ch, tally.trafficmonitoring.totalMotorized);
                }
            }
        }
        
        public double[] getMinMaxPeriodValues() {
            double[] result = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE};
            // Combines the extremes of each period grid into one range across all periods.
            for(GridData gd:byTimeInc.values()) {
                double[] gridResult = gd.getMinMaxPeriodValues();
                if (gridResult[0] < result[0])
                    result[0] = gridResult[0];
                if (gridResult[1] > result[1])
                    result[1] = gridResult[1];
            }
            // With no periods, the extremes stay at their starting values; resetting them to 0
            // keeps the JSON range at 0 to 0.
            if (result[0] == Double.MAX_VALUE) { //no data
                result[0] = 0;
                result [1] = 0;
            }
            return result;
        }
        
        public double[] getMinMaxTotalValues() {
            // Needs no reset, because GridData always scans its 64 cells, so the range is always
            // real numbers.
            return total.getMinMaxPeriodValues();
        }
        
        public GridData get(Long time) {
            // Returns null for a start time that was never added; printJSON only passes keys taken
            // from times().
            return byTimeInc.get(time);
        }
        
        public Iterable<Long> times() {
            // Copies the keys and sorts them ascending, because HashMap iteration order is
            // unspecified.
            ArrayList<Long> result = new ArrayList<>();
            result.addAll(byTimeInc.keySet());
            Collections.sort(result);
            return result;
        }
        
        public int periods() {
            // The number of distinct start times, written as summary.periods to bound the forward
            // counter.
            return byTimeInc.size();
        }
    }
}
