/*
 * Builds a per-channel time series of the aadtpctchange tally field. Tallies are grouped by a time
 * key, either the start of the tally's month or its actual start. Within each group the field is
 * summed per channel into an array sized by the header's channel count. doCreate uses monthly
 * grouping, builds a time axis from the data and writes each group's sums into the interval found
 * for its key.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;
import java.util.Map;

public class channel_aadtpctchange_time extends CountAnnualTallyReport
{
  public TallyCountField getTalliedProperty()
  {
    return TrafficMonitoringTallyFieldNamespace.aadtpctchange;
  }

  public enum ComputeTimesSeries
  {
    bymonth
        {
          protected long getTime(VehicleTallyRec tally)
          {
            return RawFmtUtils.trimMonth(tally.getTime()).getTimeInMillis();
          }
        },
    byTD
        {
          protected long getTime(VehicleTallyRec tally)
          {
            return tally.getTimeActualStart();
          }
        };

    protected abstract long getTime(VehicleTallyRec tally);

    public final Map<Long,double[]> computeTimeSeriesValues(
        RawTrafficData data,
        TallyCountField prop,
        NumericReportHelper.SeriesData_PerChannel seriesData)
    {
      // Keys are milliseconds, and every tally with the same key adds into the same per-channel
      // array.
      HashMap<Long,double[]> timeValues = new HashMap<Long,double[]>();
      for (VehicleTallyRec tally : data.tallies())
      {
        long time = getTime(tally);
        double[] values = timeValues.get(time);
        if (values == null)
        {
          // New arrays start at zero, so a key whose tallies all lack the field still produces
          // zeros that get written to the result.
          values = new double[data.header.getNumberOfChannels()];
          timeValues.put(time, values);
        }
        Number n = prop.get(tally, null);
        if (n != null)
        {
          // The series index also indexes values, whose length is the channel count.
          int seriesID = seriesData.getSeriesID(tally, 0);
          values[seriesID] += n.doubleValue();
        }
      }
      return timeValues;
    }
  }

  protected static void assignToResult(
      Map<Long,double[]> timeValues,
      NumericReportHelper.SeriesData_PerChannel seriesData,
      AxisTimeData XAxis,
      NumericReportData result)
  {
    for (Long date : timeValues.keySet())
    {
      double[] values = timeValues.get(date);
      if (values != null)
      {
        Integer xIntervalID = XAxis.getIndexOfTime(date);
        // Keys with no matching axis interval are dropped.
        if (xIntervalID != null)
          for (int seriesID = 0; seriesID < seriesData.getSize(); seriesID++)
          {
            // Uses setValue, which stores the sum directly instead of accumulating.
            result.setValue(seriesID, xIntervalID, values[seriesID]);
          }
      }
    }
  }

  public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
  {
    NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);
    Map<Long,double[]> timeValues = ComputeTimesSeries.bymonth.computeTimeSeriesValues(data, getTalliedProperty(), seriesData);
    boolean startAtMidnight = false;
    AxisTimeData XAxis = TimeStampedAxisInformation.createAxisData(data, startAtMidnight);
    NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, WKAxisFieldEnum.aadtpctchange, seriesData);
    assignToResult(timeValues, seriesData, XAxis, result);
    // The Y range is fixed at -10 to 20, whatever the data holds.
    result.Y.setMinimum(-10);
    result.Y.setMaximum(20);
    return result;
  }
}
