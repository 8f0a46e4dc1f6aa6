/*
 * Writes report data as a JSON table object with a cols array and a rows array. doEncode first
 * emits a column for the x axis, typed by getColumnType from the axis type and interval, then a
 * number column for each series the display filter selects for charts. It then emits one row per x
 * interval through toNormalLine, which calls the same filter so each cell sits under its column.
 * formatValue wraps every cell as a v object and turns time-axis x values into Date strings
 * through toJavascriptDate.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 
 * <pre>
 * 
 * { "cols": [ 
 *      {"id":"","label":"Topping","pattern":"","type":"string"}, 
 *      {"id":"","label":"Slices","pattern":"","type":"number"} ], 
 *    "rows":[ {"c":[{"v":"Mushrooms","f":null},{"v":3,"f":null}]}, 
 *             {"c":[{"v":"Onions","f":null},{"v":1,"f":null}]}, 
 *             {"c":[{"v":"Olives","f":null},{"v":1,"f":null}]}, 
 *             {"c":[{"v":"ZucchInis","f":null},{"v":2,"f":null}]}, 
 *             {"c":[{"v":"Pepperoni","f":null},{"v":2,"f":null}]}
 *           ] }
 * </pre>
 * 
 */
public class NumericReportDataJSONTableEncoder extends NumericReportTextDataPrinter{
    @Override
    protected void doEncode(NumericReportDataAndHeader data, 
            ReportDisplayOptions opts, PrintWriter output) {
        // A null report prints the bare JSON literal null instead of an object.
        if(data==null){
            output.println("null");
            return;
        }
        
        {
            output.print("{");
            output.print("\"cols\": [");
            
            // The x-axis column always comes first with id xaxis, matching the first cell of every
            // row.
            output.print(formatSeriesColumnDefinition("xaxis", 
                    data.numericData.X.getTitle(), 
                    getColumnType(data.numericData.X.getTypeID(), 
                            data.numericData.X.getIntervalAsString())
                    ));
            for(NumericDataSeries series : opts.seriesFilter().getSeriesForDisplayInCharts(data.numericData)){
                // The separator goes before each series column, so the list never ends with a
                // trailing comma.
                output.println(", ");
                output.print(formatSeriesColumnDefinition(series.getKey(), series.getTitle(), "number"));
            }
            output.println("],");
        }
        {            
            output.print("\"rows\": [");
            output.flush();
            
            //data
            for(int x=0;x<data.numericData.X.numberOfIntervals();x++){
                // Each row after the first is preceded by a comma; zero intervals give an empty
                // rows array.
                if(x>0)
                    output.println(", ");
                output.print(toNormalLine(x, opts, data.numericData));
                output.flush();
            }            
            
            output.println("]");
        }
        
        output.print("}");
    }
    
    //{id:'xaxis', type: 'string', label:'Week'}
    private String formatSeriesColumnDefinition(String id, String label, String type){
        // Id and label are escaped, so a title containing a quote or backslash still gives valid
        // JSON.
        return "{\"id\": \""+escapeJson(id)+"\", \"label\": \""+escapeJson(label)+"\", \"type\": \""+type+"\"}";
    }
    
    private static String escapeJson(String s){
        if(s==null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for(char c : s.toCharArray()){
            if(c=='"' || c=='\\')
                sb.append('\\').append(c);
            else if(c < 0x20)
                sb.append(String.format("\\u%04x", (int)c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * Null or numeric types give number, time gives datetime or date depending on the interval,
     * and any other type gives string.
     */
    private String getColumnType(String typeID, String interval){
        if(typeID==null)
            return "number";
        if(typeID.equals("numeric"))
            return "number";
        if(typeID.equals("time")){
            try {
                TallyDurationEnum TD = TallyDurationEnum.fromString(interval);
                // Compares declaration order: intervals declared before day give datetime, while
                // day and later give date.
                if(TD.ordinal() < TallyDurationEnum.day.ordinal())
                    return "datetime";
                else
                    return "date";
            } catch (Exception e) {
                // Any failure resolving the interval falls back to datetime, which keeps the time
                // part.
                return "datetime";
            }
        }
        
        return "string";
    }
    
    private StringBuilder toNormalLine(int x, ReportDisplayOptions opts, NumericReportData data){
        StringBuilder line = new StringBuilder("{\"c\":[");
        // Only an AxisTimeData x axis is rendered as a Date string; other axes print as numbers.
        line.append( formatValue(data.X.get(x).getValue(), data.X instanceof AxisTimeData));
        
        // This must return the same series in the same order as the column loop in doEncode, or
        // cells land under the wrong headers.
        for(NumericDataSeries series : opts.seriesFilter().getSeriesForDisplayInCharts(data)){
            line.append(", ");
            Number v = series.getValue(x);
            line.append(formatValue(v, false));
        }
        
        
        line.append("]}");
        return line;
    }


    /**
     * Null gives v null and a Long prints as is. A whole-valued non-Long such as 3.0 prints as 3,
     * since 3.0 minus its rounding is zero, while 2.5 keeps its own text.
     */
    private String formatValue(Number v, boolean formatAsDate){
        StringBuilder result = new StringBuilder("{\"v\": ");
        if(v != null){
            if(formatAsDate){
                result.append(toJavascriptDate(v.longValue()));
            } else if (v instanceof Long) {
                result.append(v.longValue());
            } else if (v.doubleValue() - Math.round(v.doubleValue()) == 0.0) { 
                // for doubles, use it as an integer;
                result.append(v.longValue());
            } else {
                result.append(v);
            }
        }else{
            result.append("null");
        }
        
        result.append('}');
        return result.toString();
    }
    
    
    /**
     * Returns the given <code>date</code> in Javascript
     * <code>"Date(year,month,date,hrs,mins,secs)"</code> format.
     * <p>
     * @param millisSinceEpoch
     * @return String
     */
    private String toJavascriptDate(long millisSinceEpoch) {
        // Calendar MONTH is zero-based, like JavaScript Date months, so March prints as 2;
        // milliseconds are dropped.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(millisSinceEpoch);
        StringBuilder result = new StringBuilder("\"Date(");
        result.append(gc.get(Calendar.YEAR));
        result.append(',');
        result.append(gc.get(Calendar.MONTH));
        result.append(',');
        result.append(gc.get(Calendar.DAY_OF_MONTH));
        result.append(',');
        result.append(gc.get(Calendar.HOUR_OF_DAY));
        result.append(',');
        result.append(gc.get(Calendar.MINUTE));
        result.append(',');
        result.append(gc.get(Calendar.SECOND));
        result.append(")\"");

        return result.toString();
    }

}
