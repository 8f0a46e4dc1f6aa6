/*
 * Emits the HTML and JavaScript that draw a report as a Google chart. setHeaders adds the loader
 * script tags to the page head. doEncode writes a drawing function that turns the report's JSON
 * table encoding into a DataTable, builds the chart picked by the chart_type attribute and draws
 * it with the chart_options attribute or with generated options. It also writes the div the chart
 * goes into. The chart and function names carry a number from a shared counter, so each encoder
 * instance on one page gets its own element and function.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.compiler.AttributeEnum;

import java.io.PrintWriter;
import java.util.Set;

public class NumericReportDataGoogleChartEncoder extends NumericReportTextDataPrinter
{
  private final String chartID;
  private final String methodID;
  
  /**
   * Starts at the clock time when the class loads and goes up by one for each instance.
   */
  private static long time = System.currentTimeMillis();
  
  public NumericReportDataGoogleChartEncoder()
  {
    final long runAt = time++;
    this.chartID = "gcfchart_" + runAt;
    this.methodID = "drawChart" + runAt;
  }
  
  public boolean autoLoad = true;
  
  /**
   * true selects the gstatic charts loader; false selects the jsapi loader.
   */
  public boolean useNewOrOld = true;
  
  @Override
  public void setHeaders(Set<String> result)
  {
    if(this.useNewOrOld)
    {
      result.add("  <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>");
      result.add("  <script type=\"text/javascript\">google.charts.load('current', {'packages': ['corechart', 'table']});</script>");
    }
    else
    {
      result.add("  <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>");
    
      // With the jsapi loader, the callback named in google.load calls the drawing function.
      // Without autoLoad nothing here calls it, so the page must call the function named by
      // getMethodID itself.
      if(this.autoLoad)
        result.add("  <script type=\"text/javascript\">google.load(\"visualization\", \"1.1\", {\"packages\": [\"corechart\", \"table\"], \"callback\": \"" + this.methodID + "\"});</script>");
      else
        result.add("  <script type=\"text/javascript\">google.load(\"visualization\", \"1.1\", {\"packages\": [\"corechart\", \"table\"]});</script>");
    }
  }

  @Override
  protected void doEncode(NumericReportDataAndHeader data, ReportDisplayOptions opts, PrintWriter output)
  {
    String chartOptions = opts.attr.getAttribute(AttributeEnum.chart_options);
    String onclick = opts.attr.getAttribute(AttributeEnum.onclick);
    GGChartType chartType = getChartType(opts);
    
    output.println("  <script type=\"text/javascript\">");
    output.println("    function " + this.methodID + "() {");
    output.print("      var " + this.chartID + "_data = ");
    NumericReportDataJSONTableEncoder json = new NumericReportDataJSONTableEncoder();
    json.encode(data, opts, output);
    output.println(";");
    // The JSON encoder's output is embedded as a literal, and the function returns early when that
    // literal is null.
    output.println("      if (" + this.chartID + "_data == null) return;");
    output.println("      var dt = new google.visualization.DataTable(" + this.chartID + "_data);");
    output.println("      var chart = " + chartType.newChartSyntax(this.chartID) + ";");
    
    // A chart_options attribute is inserted as given and replaces the generated options entirely.
    if(chartOptions != null)
    {
      output.println("      chart.draw(dt, " + chartOptions + ");");
    }
    else
    {
      output.println("      var options = " + getOptions(data.numericData, opts) + ";");
      output.println("      chart.draw(dt, options);");
    }
    
    if(onclick != null)
    {
      // On selection, the function named by onclick is called with the first selected row and
      // column and the chart's data object.
      output.println("      google.visualization.events.addListener(chart, 'select', function() {");
      output.println("        var selection = chart.getSelection();");
      output.println("        if (selection.length > 0) {");
      output.println("          " + onclick + "(selection[0].row, selection[0].column, " + this.chartID + "_data);");
      output.println("        }");
      output.println("      });");
    }
    
    output.println("    }");
    
    // With the charts loader, the function is scheduled to run once the packages load. This plays
    // the part for the new loader that the load callback plays for the old one.
    if(this.autoLoad && this.useNewOrOld)
      output.println("    google.charts.setOnLoadCallback(" + this.methodID + ");");

    output.println("  </script>");
    output.println("  <div class=\"ggchart\" id=\""+this.chartID+"\"></div>");
  }
  
  public String getMethodID()
  {
    return methodID;
  }
  
  public String getChartID()
  {
    return this.chartID;
  }
  
  /**
   * Example: one series titled "Volume" on a time axis gives no legend, a vertical axis titled
   * "Volume" starting at 0 and a horizontal axis titled "Time". Two or more series move the legend
   * to the bottom and leave the vertical axis to the chart's defaults.
   */
  private String getOptions(NumericReportData data, ReportDisplayOptions opts)
  {
    if(data == null)
      return "null";
    
    StringBuilder result = new StringBuilder("{");
    
    result.append("\"chartArea\": {");
    result.append("\"width\": \"80%\"");
    result.append(", \"height\": \"80%\"");
    result.append("}");
    
    if(data.numberOfSeries() == 1)
    {
      result.append(", \"legend\": \"none\"");
      result.append(", \"vAxis\": {");
      result.append("\"title\": \"" + escapeJsString(data.getSeries(0).getTitle()) + "\"");
      result.append(", \"viewWindow\": {\"min\": 0}");
      result.append("}");
    }
    else
    {
      result.append(", \"legend\": \"bottom\"");
    }
    
    if(data.X instanceof AxisTimeData)
    {
      result.append(", \"hAxis\": {\"title\": \"Time\"}");
    }
    else
    {
      result.append(", \"hAxis\": {\"title\": \"" + escapeJsString(data.X.getTitle()) + "\"}");
    }

    result.append("}");
    
    return result.toString();
  }
  
  private static String escapeJsString(String value)
  {
    String s = String.valueOf(value);
    StringBuilder out = new StringBuilder(s.length());
    
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      
      if(c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
        || c < 0x20 || c == '\u2028' || c == '\u2029')
        out.append(String.format("\\u%04x", (int)c));
      else
        out.append(c);
    }
    
    return out.toString();
  }

  /**
   * Falls back to a column chart when the attribute is missing or is not a constant name, since
   * valueOf then throws and the catch keeps the default.
   */
  protected GGChartType getChartType(ReportDisplayOptions opts)
  {
    String chartType = opts.attr.getAttribute(AttributeEnum.chart_type);
    GGChartType result = GGChartType.column;
    try { result = GGChartType.valueOf(chartType); } catch(Exception e) {}
    return result;
  }
  
  /**
   * Each constant gives the JavaScript expression that creates its chart class on the element
   * whose id is the chart ID.
   */
  public static enum GGChartType
  {
    column
    {
      @Override
      public String newChartSyntax(String chartID)
      {
        return "new google.visualization.ColumnChart(document.getElementById('"+chartID+"'))";
      }
    },
    bar
    {
      @Override
      public String newChartSyntax(String chartID)
      {
        return "new google.visualization.BarChart(document.getElementById('"+chartID+"'))";
      }
    },
    line
    {
      @Override
      public String newChartSyntax(String chartID)
      {
        return "new google.visualization.LineChart(document.getElementById('"+chartID+"'))";
      }
    },
    pie
    {
      @Override
      public String newChartSyntax(String chartID)
      {
        return "new google.visualization.PieChart(document.getElementById('"+chartID+"'))";
      }
    },
    table
    {
      @Override
      public String newChartSyntax(String chartID)
      {
        return "new google.visualization.Table(document.getElementById('"+chartID+"'))";
      }
    };
    
    public abstract String newChartSyntax(String chartID);
  };
}
