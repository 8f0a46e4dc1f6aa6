package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.numeric.WKAxisFieldEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** <pre>
 * Plotly.js Trace Syntax
 * 
    traces - (required), as a JSON object that is an array of JSON objects
    showlegend (not required), as a boolean, dictating whether or not a legend is available for this trace
    type (not required), as a string corresponding to a trace type, accepted values include: scatter, bar, pie, area
    mode (not required), as a list of comma-delimited strings, customizing the drawing mode for the trace
    yrange (not required), as a list of [ymin, ymax] for the trace
    xaxis (not required), as a valid x axis name
    yaxis (not required), as a valid y axis name
    name (not required), as the string label for the trace, appears in the legend when present
    x (required), as a JSON list of the x values for your trace
    y (required), as a JSON list of the y values for your trace
    For Bar Charts (type: bar):
    width (not required), as a list of integer bar widths
    base (not required), as a list of integer base lengths for waterfall bars
    text (not required), as a list of strings for the labels for each bar
    For Pie Charts (type: pie):
    labels (not required), as a list of strings for the labels for each pie section
    text (not required), as a list of strings for the labels for each pie section
 * </pre>
 * 
 */
public class NumericReportDataPlotlyTraceEncoder extends NumericReportTextDataPrinter {

    /**
     * Returns the largest charted Y value rounded up at its leading digit. For example, 1786724.4
     * has an order of 10^6, so the result is ceil(1.79)*10^6 = 2000000.
     */
    public static double computeMaxXAxisValue(NumericReportData numericData){
        // If there are no charted non-null values, this stays at negative infinity, and the
        // rounding below then produces NaN.
        double currentMaxValue=Double.NEGATIVE_INFINITY;
        for(int x=0; x < numericData.X.numberOfIntervals(); ++x){
            for(int seriesID=0; seriesID < numericData.numberOfSeries(); ++seriesID){
                NumericDataSeries s = numericData.getSeries(seriesID);
                if(s.usage.useInChart){
                    Number y = s.yValues[x];
                    if(y != null && y.doubleValue() > currentMaxValue)
                        currentMaxValue = y.doubleValue();
                }
            }
        }
        
        // Plotly: 1786724.4 --> 2000000
        // lets segment on the greatest signficant figure
        if (currentMaxValue == 0)
            return 0;
        double sigfig = Math.floor(Math.log(Math.abs(currentMaxValue))/Math.log(10.0));
        // Magnitudes of 1 or less give an order of 0 or lower, so the multiple becomes 1 or a
        // fraction such as 0.1.
        double multiple = Math.pow(10.0, sigfig);
        return Math.ceil(currentMaxValue/multiple)*multiple;
    }

    public enum PLChartType{
        bar{},
        scatter{},
        pie{},
        table{},
        exotic_bargroup{};
        
        
    }

    private PLChartType getChartType(NumericReportData data, ReportDisplayOptions opts){
        String chart_type = opts.attr.getAttribute(AttributeEnum.chart_type);
        
        try{
        	// The chart_type attribute must match an enum constant name exactly. A missing or
        	// unknown name falls through to the default.
        	return PLChartType.valueOf(chart_type);
		} catch(Exception e){
        	// When no valid chart type is given, nominal X scales default to bars and all other
        	// scales default to scatter.
        	if (data.X.getScale() == DimensionScale.Nominal)
				return PLChartType.bar;
			else
				return PLChartType.scatter;
		}
    }
    
   
     /**
      * X timestamps are written at second precision. Both the time-series builder and the widened
      * minute labels use this pattern.
      */
     static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    @Override
    public void setHeaders(Set<String> result) {
        
    }
    
    @Override
    protected void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output) {
        int seriesPrinted=0;
    	
        // The output is always a JSON array of traces. A null report gives [].
        output.print('[');
        if(data!=null){
            PLChartType chartType = getChartType(data.numericData, opts);
            
            for(int s=0; s < data.numericData.numberOfSeries(); ++s){
                NumericDataSeries nds = data.numericData.getSeries(s);
                if(nds.usage.useInChart) {
                    // seriesPrinted counts only charted series, so series that are skipped never
                    // leave a stray comma.
                    if(seriesPrinted > 0)
                        output.println(',');

                    String markerColor = opts.series_info().getColor(nds.getKey());
                    boolean breakOnNull = opts.series_info().breakOnNulls(nds.getKey());
                    // The shared Y axis maximum is updated inside xyBuilder.get(), so series
                    // printed later see a maximum that includes earlier series.
                    printSeries(nds, chartType, breakOnNull, data.numericData.Y, 
                            data.numericData.X.getTitle(), markerColor, output);
                    seriesPrinted++;
                }
            }
        }
        output.print(']');
        output.flush();
    }

    
    private void printSeries(NumericDataSeries data, PLChartType chartType, 
            boolean breakOnNull, YAxisData Y, String XAxisLabel, String markerColor, Writer output){
        BuildXYFromNumericDataSeries xyBuilder = new BuildXYFromNumericDataSeries(data, Y, breakOnNull);

        GC_Attributes gc = new GC_Attributes();
        gc.y_min = toValue(0, Y.getMinimum(),null);
        // A Double maximum gets 10% headroom, so 500.0 becomes 550.0. A maximum of any other type
        // passes through unchanged.
        gc.y_max = toValue(0, Y.getMaximum() instanceof Double? ((Double)(Y.getMaximum()) * 1.1) : Y.getMaximum(), null);
        gc.y_title = fromKeyToDesc(Y);
        gc.x_title = XAxisLabel;
        if(data.X.getLabeling() != null && data.X.getLabeling().isNumeric())
            gc.x_format = Boolean.TRUE;

        printSeriesJSONData(output, chartType, data.getTitle(), 
                xyBuilder.get(), markerColor, breakOnNull, gc);
    }
    
    static class PlotlySimpleChartDataSeries {
        String name;
        String markerColor;
        double[] Y;
        boolean breakOnNull;
    }
    
    public static class PlotlySimpleChartData {
        private PLChartType chartType;
        private double[] XValues;
        private String[] XLabels;
        private List<PlotlySimpleChartDataSeries> series = new ArrayList<PlotlySimpleChartDataSeries>();
        
        /**
         * The Y array is stored by reference and is expected to be as long as the X values or
         * labels.
         */
        public void addSeries(String name, double[] Y, String markerColor, boolean breakOnNull){
            PlotlySimpleChartDataSeries s = new PlotlySimpleChartDataSeries();
            s.name = name;
            s.markerColor = markerColor;
            s.Y = Y;
            s.breakOnNull = breakOnNull;
            
            series.add(s);
        }
        
        public void print(Writer writer) throws Exception{
            writer.write('[');
            for(int i=0; i < series.size(); i++) {
                PlotlySimpleChartDataSeries s = series.get(i);
                
                Supplier<String[]> xyBuilder=null;
                // Numeric X values take priority when they are set. Otherwise the string labels
                // are used.
                if(XValues != null)
                    xyBuilder = new BuildXYFromDoubleArrays(XValues, s.Y);
                else
                    xyBuilder = new BuildXYFromStringArrays(XLabels, s.Y);

                if(i > 0) writer.write(',');
                writer.flush();
                NumericReportDataPlotlyTraceEncoder.printSeriesJSONData(
                        writer, chartType, s.name, 
                        xyBuilder.get(), s.markerColor, s.breakOnNull, null);
            }
            writer.write(']');
            writer.flush();
        }
    }
    
    public static PlotlySimpleChartData createSimpleChart (PLChartType chartType, String[] Xlabels){
        PlotlySimpleChartData result = new PlotlySimpleChartData();
        result.chartType = chartType;
        result.XLabels = Xlabels;
        return result;
    }
    
    public static PlotlySimpleChartData createSimpleChart (PLChartType chartType, double[] X){
        PlotlySimpleChartData result = new PlotlySimpleChartData();
        result.chartType = chartType;
        result.XValues = X;
        return result;
    }
    
    private static void printSeriesJSONData(Writer writer, PLChartType chartType, 
            String seriesName, String[] XY, String markerColor, 
            boolean breakOnNull, GC_Attributes gc){
        // Writers that are not already a PrintWriter get wrapped. The flush at the end pushes the
        // output through to the underlying writer.
        PrintWriter output = writer instanceof PrintWriter? (PrintWriter)writer : new PrintWriter(writer);
        
        output.print("{");
        
        // The gc_ fields are written only for report-derived traces. Simple charts pass null and
        // leave them out.
        if(gc != null){
            output.println(" \"gc_y_min\": "+ gc.y_min + ",");
            output.println(" \"gc_y_max\": "+ gc.y_max + ",");
            output.println(" \"gc_y_title\": " + nullifier.apply(gc.y_title) + ",");
            output.println(" \"gc_x_title\": " + nullifier.apply(gc.x_title) + ",");
            if(gc.x_format != null)
                output.println(" \"gc_x_format\": "+ gc.x_format.toString() + ",");
        }
        output.println(" \"type\": " + nullifier.apply(chartType.toString()) + ",");
        output.println(" \"name\": " + nullifier.apply(seriesName) + ",");

        if(markerColor != null){
            output.print("  \"marker\": {");
            output.print("\"color\": " + nullifier.apply(markerColor));
            output.println("},");
        }
        
        // Null points are written only when breakOnNull is set. connectgaps false then shows them
        // as gaps, and scatter switches to lines+markers.
        if(breakOnNull){
            if(chartType == PLChartType.scatter){
                output.println(" \"mode\": \"lines+markers\",");
            }
            output.println(" \"connectgaps\": false,");
        }
        
        output.print("\"x\": [");
        output.print(XY[0]);
        output.println("],");

        output.print("\"y\": [");
        output.print(XY[1]);
        output.println(']');
        output.print('}');
        output.flush();
    }
    
    static class GC_Attributes {
        Object y_min;
        Object y_max;
        String x_title;
        Boolean x_format;
        String y_title;
    }
    
    private String fromKeyToDesc(AxisData axisData){
        try{
            // Titles that name a WKAxisFieldEnum constant are shown by its language value. Any
            // other title is used as it is.
            return WKAxisFieldEnum.valueOf(axisData.getTitle())
                    .getLanguageValue();            
        } catch(Exception e){
            return axisData.getTitle();
        }
    }
    
    
    public static class StringNullifier implements UnaryOperator<String> {
        @Override
        public String apply(String value) {
            // Maps null to the JSON literal null and wraps any other value in quotes. Quotes,
            // backslashes and control characters in the value are escaped.
            return value ==null? "null" : '"'+escapeJson(value)+'"';
        }

        private static String escapeJson(String value) {
            StringBuilder sb = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.toString();
        }
        
    }
    private static UnaryOperator<String> nullifier = new StringNullifier();

    static class BuildXYFromDoubleArrays implements Supplier<String[]> {
        final double[] X;
        final double[] Y;
        
        public BuildXYFromDoubleArrays(double[] x, double[] y) {
            this.X = x;
            this.Y = y;
        }

        
        @Override
        public String[] get() {
            StringBuilder XData = new StringBuilder();
            StringBuilder YData = new StringBuilder();
            
            int actualIntervals = 0;
            for(int xIntervalID = 0; xIntervalID < X.length; ++xIntervalID){
                if(actualIntervals > 0) {
                    XData.append(", "); 
                    YData.append(", ");
                }
                XData.append(X[xIntervalID]);
                // X and Y are read by index, so Y must be at least as long as X.
                YData.append(Y[xIntervalID]);
                ++actualIntervals;
            } //eof-for
            
            return new String[]{XData.toString(), YData.toString()};
        }
    }
    
    /**
     * X values are strings -- because they are often 'labels' anyway.
     */
    static class BuildXYFromStringArrays implements Supplier<String[]> {
        final String[] X;
        final double[] Y;
        
        public BuildXYFromStringArrays(String[] x, double[] y) {
            this.X = x;
            this.Y = y;
        }

        
        @Override
        public String[] get() {
            StringBuilder XData = new StringBuilder();
            StringBuilder YData = new StringBuilder();
            
            int actualIntervals = 0;
            for(int xIntervalID = 0; xIntervalID < X.length; ++xIntervalID){
                if(actualIntervals > 0) {
                    XData.append(", "); 
                    YData.append(", ");
                }
                XData.append(nullifier.apply(X[xIntervalID]));
                YData.append(Y[xIntervalID]);
                ++actualIntervals;
            } //eof-for
            
            return new String[]{XData.toString(), YData.toString()};
        }
    }
    
    static class BuildXYFromNumericDataSeries implements Supplier<String[]> {
        final NumericDataSeries data;
        final YAxisData yAxisData;
        final boolean printNulls;
        
        BuildXYFromNumericDataSeries(NumericDataSeries data, YAxisData yAxisData, boolean printNulls) {
            this.data = data;
            this.yAxisData = yAxisData;
            this.printNulls = printNulls;
        }

        
        @Override
        public String[] get() {
            StringBuilder XData = new StringBuilder();
            StringBuilder YData = new StringBuilder();

            CountValueFormat Xfmt = fixupDateFormat(data.X);
            
            int actualIntervals = 0;
            for(int xIntervalID = 0; xIntervalID < data.X.numberOfIntervals(); ++xIntervalID){
                // Null Y values are skipped unless printNulls is set, so X and Y always keep the
                // same length.
                if(data.yValues[xIntervalID]!=null || printNulls) {
                    if(actualIntervals > 0) {
                        XData.append(", "); 
                        YData.append(", ");
                    }
                    Object X = toValue(xIntervalID, data.X.get(xIntervalID).getValue(), Xfmt);
                    Object Y = toValue(xIntervalID, data.yValues[xIntervalID], null);
                    XData.append(X);
                    YData.append(Y);
                    ++actualIntervals;
                    
                    //find the max y value - from all series
                    if(Y instanceof Double){
                        if(yAxisData.getMaximum()==null)
                            yAxisData.setMaximum(0.0);
                        if(((Double)Y) > ((Double)yAxisData.getMaximum()))
                            yAxisData.setMaximum(((Double)Y));
                    }
                }
            } //eof-for
            
            return new String[]{XData.toString(), YData.toString()};
        }
        
        private CountValueFormat fixupDateFormat(XAxisData X){
            CountValueFormat Xfmt = X.getLabeling();
            // A null labeling makes toValue print X values as raw numbers.
            if(Xfmt == null) return null;
            // minute-precision time labels are widened to include seconds
            if(X instanceof AxisTimeData && "yyyy-MM-dd HH:mm".equals(Xfmt.getFormatData())){
                return CountValueFormatFactory.CountValueFormatEnum.datetime.create(DATE_FORMAT);
            }
            return Xfmt;
        }
    }
    
    
    /**
     * Collects time/value pairs; X values are written as formatted date strings.
     * 
     * Allows a user to add all his times without worrying about missing intervals.
     * 
     */
    public static class BuildXYFromTimeSeries implements Supplier<String[]> {

        /**
         * SimpleDateFormat is not thread-safe, so each builder instance keeps its own formatter.
         */
        SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat(DATE_FORMAT);
        DelimitedLineBuilder.CountedAsQuotedStrings XData = 
                DelimitedLineBuilder.createCountedAsQuotedStringsFrom(',', "null");
        DelimitedLineBuilder.CountedAsQuotedStrings YData = 
                DelimitedLineBuilder.createCountedAsQuotedStringsFrom(',', "null");

        /**
         * Values are appended in call order. Nothing is sorted or deduplicated, so callers must
         * add times in the order they should appear.
         */
        public void add(long time, Number value){
            XData.addObject(sdf.format(time));
            YData.addObject(value);
        }
        
        @Override
        public String[] get() {
            return new String[]{XData.toString(), YData.toString()};
        }
    }
    
    // ========================================================================
    
    private static Object toValue(int index, Number n, CountValueFormat fmt)  {
        // A null value becomes the unquoted JSON literal null.
        if(n==null)
            return "null";
        
        if(fmt==null) {
            if(n instanceof Integer)
                return n.intValue(); //subsequent concatenation will treat this as object
            return n.doubleValue();
        }

        StringBuilder sb = new StringBuilder();
        // Numeric formats are written bare, and all other formats are quoted as JSON strings.
        if (fmt.isNumeric())
            fmt.format(index, n, sb);
        else {
            sb.append('"'); //concatenating as object, need to quote
            fmt.format(index, n, sb);
            sb.append('"');
        }
        return sb.toString();
    }
    
    
    
}
