/*
 * Runs a value extractor chosen by the subclass over every vehicle, using Compute24Hours grouped
 * by channel. It then places each day's per-channel average on a daily time axis. Subclasses
 * provide the extractor and the Y axis, and correctedValue undoes any scaling the extractor
 * applied before the value is stored.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.operators.Compute24Hours;

/** Daily averages per channel of a value chosen by the subclass.
 *
 */
public abstract class channel_avgabstract_date implements NumericReportFragment
{
  @Override
  public String getKey()
  {
    return NumericReportHelper.getKey(this);
  }

  @Override
  public NumericDataStatistics[] getAvailableFieldStats()
  {
    return null;
  }

  @Override
  public NumericDataStatistics[] getAvailableSeriesStats()
  {
    return null;
  }

  @Override
  public FragmentComputationOptions createComputationOptions()
  {
    return new FragmentComputationOptions(getKey());
  }

  protected abstract WKAxisFieldEnum getYAxis();

  /** Must create a new object with a filter of some sort for each run.*/
  protected abstract Compute24Hours.IncludedValue createIncludedValue();

  @Override
  public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
  {
    // The same extractor instance is used for grouping and for correctedValue, so the scaling and
    // its reversal always match.
    Compute24Hours.IncludedValue filter = createIncludedValue();
    Compute24Hours byDay = Compute24Hours.createByChannel(filter);
    byDay.operateVehicles(data);
    final AxisTimeData X = TimeStampedAxisInformation.createDailyAxis(data);
    NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
    NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), X, getYAxis(), seriesData);
    for (Compute24Hours.DailyStructure o : byDay.allDays())
    {
      for (Integer channelID : o.getIndexIDs())
      {
        // Pairs with no average are skipped, as are days outside the axis.
        Number avg = o.getAvg(channelID, false).get();
        if (avg != null && X.getIndexOfTime(o.getTime()) != null)
        {
          // Maps the raw channel number to its series index.
          int seriesID = seriesData.getSeriesID(channelID.intValue());
          double correctedValue = filter.correctedValue(avg.doubleValue());
          result.addValue(seriesID, X.getIndexOfTime(o.getTime()), correctedValue);
        }
      }
    }
    return result;
  }
}
