/*
 * Holds one numeric report: an X axis, a fixed array of data series reached by index or by key, a
 * Y axis title and a tally of errors met while filling it. All constructors end in the one taking
 * ID and title arrays, which creates one NumericDataSeries per title and rejects repeated keys.
 * Values are written and read by series index and X interval index, each call passing through to
 * the series. getPoint gives a cross-section of all series at one interval, and the getTotal
 * methods add up per-series sums for the series a display filter picks. merge joins two reports
 * through NumericReportCombinator with default options.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.numeric.NumericReportHelper;
import solvedex.formats.reports.numeric.WKAxisFieldEnum;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawTrafficDataTrafficElement;

import java.util.ArrayList;
import java.util.HashMap;

public class NumericReportData extends AbstractReportFragment
{
  /**
   * Counts failures while a report is built and keeps only the latest exception and the record
   * that caused it; setFrom copies all three fields from another tally.
   */
  public static class NumericReportDataErrors
  {
    public int count;
    public Exception lastError;
    public RawTrafficDataTrafficElement lastErrorRecord;
    
    public void inc(Exception e, RawTrafficDataTrafficElement rec)
    {
      count++;
      lastError = e;
      lastErrorRecord = rec;
    }
    
    public void setFrom(NumericReportDataErrors other)
    {
      count = other.count;
      lastError = other.lastError;
      lastErrorRecord = other.lastErrorRecord;
    }
  }
  public final NumericReportDataErrors errors = new NumericReportDataErrors();
  
  public final YAxisData Y = new YAxisData();
  public final XAxisData X;
  
  /**
   * Fixed in length at construction; seriesByKey points to the same objects, so each series has
   * one index and one key.
   */
  private final NumericDataSeries[] series;

  public final DimensionScale seriesScale;
  
  private final HashMap<String,NumericDataSeries> seriesByKey = new HashMap<String,NumericDataSeries>();
  
  /* Station ID */
  public String stationID;
  
  /* Value format string */
  public String valueformat;
  
  public NumericReportData(String key, String stationID, XAxisData x, IdDesc singleSeries)
  {
    this(key, stationID, x, singleSeries.getId(), singleSeries.getDescription());
  }
  
  public NumericReportData(String key, String stationID, XAxisData x, String singleSeriesID, String singleSeriesTitle)
  {
    this(key, stationID, x, DimensionScale.Nominal, new String[] { singleSeriesID }, new String[] { singleSeriesTitle });
  }
  
  /**
   * The Y axis field gives both the series scale and the Y axis title, which getTitle uses.
   */
  public NumericReportData(
    String key
    , String stationID
    , XAxisData x
    , WKAxisFieldEnum y
    , NumericReportHelper.SeriesData series)
  {
    this(key, stationID, x, y.scale, series.getSeriesIDs(), series.getSeriesTitles());
    this.Y.setTitle(y.en);
  }
  
  /**
   * The series count comes from seriesTitles, so seriesIDs must be at least as long; each series
   * gets its array position as its index.
   */
  public NumericReportData(
      String key
    , String stationID
    , XAxisData x
    , DimensionScale seriesScale
    , String[] seriesIDs
    , String[] seriesTitles
    )
  {
    super(key);
    this.stationID = stationID;
    this.X = x;
    this.series = new NumericDataSeries[seriesTitles.length];
    this.seriesScale = seriesScale;
    
    for(int i = 0; i < this.series.length; i++)
    {
      this.series[i] = new NumericDataSeries(
          this
        , i
        , seriesIDs[i]
        , seriesTitles[i]
        , this.X
        );
      
      // put returns the series already stored under the key, so a non-null result means a repeated
      // key and construction fails with a RuntimeException.
      NumericDataSeries old = this.seriesByKey.put(seriesIDs[i], this.series[i]);
      
      if(old != null)
        throw new RuntimeException("Report already contains series with key " + seriesIDs[i] + " [" + i + "]");
    }
  }
  
  public String[] getSeriesIDs()
  {
    String[] result = new String[this.series.length];
    
    for(int s = 0; s < this.series.length; s++)
      result[s] = this.series[s].getKey();
    
    return result;
  }
  
  public String[] getSeriesTitles()
  {
    String[] result = new String[this.series.length];
    
    for(int s = 0; s < this.series.length; s++)
      result[s] = this.series[s].getTitle();
    
    return result;
  }
  
  /**
   * Uses default options, which leave failing inputs out rather than abort. Since only two reports
   * go in, the combine fails unless both are time-based single-series reports with the same
   * interval.
   */
  public NumericReportData merge(NumericReportData other) throws Exception
  {
    NumericReportCombinator combinator = new NumericReportCombinator();
    NumericReportCombinatorOptions options = new NumericReportCombinatorOptions();
    
    ArrayList<NumericReportData> list = new ArrayList<NumericReportData>();
    list.add(this);
    list.add(other);
    
    return combinator.combine(options, list);
  }
  
  public void setValue(int seriesID, int xIntervalID, double yValue)
  {
    this.series[seriesID].setValue(xIntervalID, yValue);
  }
  
  public boolean addValue(int seriesID, int xIntervalID, double value)
  {
    return series[seriesID].addValue(xIntervalID, value);
  }
  
  public boolean incValue(int seriesID, int xIntervalID)
  {
    return series[seriesID].incValue(xIntervalID);
  }
  
  public int numberOfSeries()
  {
    return this.series.length;
  }
  
  public Number getValue(int seriesID, int xIntervalID)
  {
    return this.series[seriesID].getValue(xIntervalID);
  }
  
  /**
   * Starts at -Double.MAX_VALUE and keeps the largest non-null series maximum; with no series, or
   * only null maxima, -Double.MAX_VALUE is returned.
   */
  public double max()
  {
    double result = -Double.MAX_VALUE;
    
    for(NumericDataSeries s: this.series)
    {
      Double seriesMax = s.max();
      
      if(null != seriesMax)
        if(seriesMax > result)
          result = seriesMax;
    }

    return result;
  }
  
  public static class NumericReportPoint
  {
    public final AxisInterval X;
    
    /* Directly accessible, can be null */
    public final Number[] seriesValue;
    
    private NumericReportPoint(int series, AxisInterval x)
    {
      this.X = x;
      this.seriesValue = new Number[series];
    }
    
    public long getXAsLong()
    {
      return this.X.getValue().longValue();
    }
    
    /**
     * Returns null as soon as any series has no value at this point, so a partial sum is never
     * given; with zero series the sum is 0.
     */
    public Double getSeriesValueSum()
    {
      double result = 0;
      
      for(int i = 0; i < this.seriesValue.length; i++)
        if(null == this.seriesValue[i])
          return null;
        else
          result += this.seriesValue[i].doubleValue();
      
      return result;
    }
  }
  
  /**
   * Reads every series at the same interval into a new point; entries stay null where a series has
   * no value.
   */
  public NumericReportPoint getPoint(int xIntervalID)
  {
    NumericReportPoint result = new NumericReportPoint(this.series.length, this.X.get(xIntervalID));
    
    for(int seriesID = 0; seriesID < this.series.length; seriesID++)
      result.seriesValue[seriesID] = this.series[seriesID].getValue(xIntervalID);
    
    return result;
  }
  
  public NumericDataSeries getSeries(int seriesID)
  {
    return this.series[seriesID];
  }
  
  public NumericDataSeries getSeriesByKey(String key)
  {
    return this.seriesByKey.get(key);
  }
  
  /**
   * Returns false, changing nothing, when no series has the key.
   */
  public boolean setSeriesTitle(String seriesKey, String value)
  {
    NumericDataSeries s = this.getSeriesByKey(seriesKey);
    
    if(null == s)
      return false;
    
    s.setTitle(value);
    
    return true;
  }
  
  /**
   * Series whose sum is null are skipped. The result is null rather than 0 when no chosen series
   * yields a sum, so a report with no data is told apart from one whose values add up to 0.
   */
  public Number getTotal(ReportDisplayOptions opts)
  {
    int countSeriesWithValues = 0;
    double result = 0;

    for(NumericDataSeries s: opts.seriesFilter().getSeriesForComputation(this))
    {
      Number sTot = NumericDataStatisticEnum.sum.getValue(s, opts);
      
      if(null != sTot)
      {
        countSeriesWithValues++;
        result += sTot.doubleValue();
      }
    }
    
    if(countSeriesWithValues > 0)
      return result;

    return null;
  }
  
  /**
   * Works like the getTotal above, but each series sum covers only the intervals from
   * fromIntervalID to toIntervalID, as NumericDataStatisticEnum.sum reads them.
   */
  public Number getTotal(int fromIntervalID, int toIntervalID, ReportDisplayOptions opts)
  {
    int countSeriesWithValues = 0;
    double result = 0;

    for(NumericDataSeries s: opts.seriesFilter().getSeriesForComputation(this))
    {
      Number sTot = NumericDataStatisticEnum.sum.getValue(s, fromIntervalID, toIntervalID, opts);
      
      if(null != sTot)
      {
        countSeriesWithValues++;
        result += sTot.doubleValue();
      }
    }
    
    if(countSeriesWithValues > 0)
      return result;

    return null;
  }
  
  @Override
  public String toString()
  {
    return "X " + this.X.toString()
        + " Num Series: " + this.numberOfSeries();
  }
  
  /**
   * An explicit title wins. Otherwise the key is used when there is no Y title, or else the title
   * joins both axes; for example, Y title "Volume" and X title "Hour" give "Volume by Hour".
   */
  @Override
  public String getTitle()
  {
    if(this.title != null)
      return this.title;
    
    String ytitle = Y.getTitle();
    
    if(ytitle == null)
    {
      return this.getKey();
    }
    
    return ytitle + " by " + X.getTitle();
  }
  
  public NumericReportDataRowGroups createRowGroupings(String headerData, String bodySort)
  {
    return new NumericReportDataRowGroups();
  }
}
