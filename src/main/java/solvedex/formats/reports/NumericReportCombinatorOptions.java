package solvedex.formats.reports;

public class NumericReportCombinatorOptions
{
  /* How to treat an input that fails the checks; abort stops combining */
  public enum TreatMissingSeriesEnum { exclude, nulls, abort };
  public TreatMissingSeriesEnum series_missing;
  
  /**
   * Picks the title for each combined series from its input report.
   */
  public enum CombinedSeriesTitleEnum {
    station_id {
      public String getTitle(NumericReportData data)
      {  
        return data.stationID;
      }
    }, 
    yaxisid {
      public String getTitle(NumericReportData data)
      {
        // Uses the first series, since combined inputs are expected to have exactly one.
        return data.getSeries(0).getTitle();
      }
    };
    
    public abstract String getTitle(NumericReportData data);
  } 
  
  /* Determines the titles of the combined series */
  public CombinedSeriesTitleEnum series_titles;
  
  /* Time values below this minimum are left out of the combined axis */
  public Number min;
  
  public NumericReportCombinatorOptions()
  {
    // Long.MIN_VALUE keeps every time stamp on the combined axis by default.
    min = Long.MIN_VALUE;
    // The default does not abort, so inputs that fail the checks are left out.
    series_missing = TreatMissingSeriesEnum.nulls;
    series_titles = CombinedSeriesTitleEnum.yaxisid;
  }
}
