/*
 * Merges several single-series, time-based numeric reports into one report that has one series per
 * input on a shared time axis. combineFiles decodes text files and hands the reports to combine.
 * combine checks each input against the first one's time interval and drops or rejects the ones
 * that fail, as the options say, then passes the rest to doCombineTimeAxis. That method builds the
 * union of all time stamps at or above the minimum and makes an axis from it. It then copies each
 * input's values into its own series by matching time stamps.
 */
package solvedex.formats.reports;

import solvedex.formats.reports.numeric.TimeStampedAxisInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class NumericReportCombinator
{
  private void throwException(String reason) throws Exception
  {
    throw new Exception("Cannot combine results: " + reason);
  }
  
  /**
   * Compares the report ID's string form with a fixed list of five report names; any other report
   * is reported as not combinable.
   */
  public boolean canCombine(NumericReportID reportID)
  {
    String[] OK = new String[] { "aadt_time", "motorized_hod", "motorized_dow"
      , "motorized_date", "speedpct85_hod"};
    
    for(String s: OK)
      if(reportID.toString().equals(s))
        return true;
    
    return false;
  }
  
  /**
   * Files whose decode returns null are skipped without error, so the two-input minimum in combine
   * counts only the reports that decoded.
   */
  public final NumericReportData combineFiles(NumericReportCombinatorOptions options, List<File> inputTxt) throws Exception
  {
    ArrayList<NumericReportData> inputs = new ArrayList<NumericReportData>();
    
    for(File file: inputTxt)
    {
      NumericReportData data = NumericReportDataTXTDecoder.decodeFile(file);
      
      if(data != null)
        inputs.add(data);
    }

    return this.combine(options, inputs);
  }
  
  public final NumericReportData combine(NumericReportCombinatorOptions options, List<NumericReportData> inputs) throws Exception
  {
    // At least two inputs are needed before any checking. The interval text of the first input
    // then becomes the reference that each input, the first one included, must match.
    if(inputs.size() < 2)
      throwException("Require at least two inputs. This has " + inputs.size());
    
    /* Check inputs */
    String TD = inputs.get(0).X.getIntervalAsString();
    List<NumericReportData> filteredinputs = new ArrayList<NumericReportData>();
    
    for(NumericReportData input: inputs)
    {
      try 
      {
        if(!input.X.getTypeID().equals("time"))
          throwException("Require X axis to be time-based");
        
        if(input.numberOfSeries() != 1)
          throwException("Require exactly one series");
        
        if(!TD.equals(input.X.getIntervalAsString()))
          throwException("Require the same time interval");
      }
      catch(Exception ex)
      {
        // Under abort the first failed check is rethrown; otherwise the input is left out.
        if(options.series_missing == NumericReportCombinatorOptions.TreatMissingSeriesEnum.abort)
          throw ex;
        continue;
      }

      filteredinputs.add(input);
    }
    
    // Fewer than two inputs may remain once failing inputs are left out.
    if(filteredinputs.size() < 2)
      throwException("Require at least two valid inputs. This has " + filteredinputs.size());
    
    // The minimum time goes in as a long; with the options' default of Long.MIN_VALUE no time
    // stamp is left out.
    return doCombineTimeAxis(
        options.series_titles
      , options.min.longValue()
      , filteredinputs
      );
  }

  /* Put each input on to the same x axis and copy each input in turn */
  private NumericReportData doCombineTimeAxis(
      NumericReportCombinatorOptions.CombinedSeriesTitleEnum seriesTitler
    , long minTime
    , List<NumericReportData> inputs
    ) throws Exception
  {
    // XAxisInfo takes its interval from the first input only, and the interval check in combine
    // keeps that interval the same for all inputs. The set merges time stamps shared by several
    // inputs into one axis point.
    TimeStampedAxisInformation XAxisInfo = null;
    HashSet<Long> _timeStampsInData = new HashSet<Long>();
    String[] seriesIDs = new String[inputs.size()];
    String[] seriesTitles = new String[inputs.size()];
    
    for(int i = 0; i < inputs.size(); i++)
    {
      seriesIDs[i] = inputs.get(i).getKey();
      seriesTitles[i] = seriesTitler.getTitle(inputs.get(i));
      
      AxisTimeData X = (AxisTimeData)inputs.get(i).X;
      
      if(XAxisInfo == null)
        XAxisInfo = new TimeStampedAxisInformation(X.getTD());
      
      for(long time: X.intervals)
      {
        // Example: with a minimum of 1000 and inputs at {900, 1000, 1100} and {1100, 1200}, the
        // set becomes {1000, 1100, 1200}.
        if(time >= minTime)
          _timeStampsInData.add(time);
      }
    }
    
    // Inputs of one report from several files (a multi tag) share one key, so then each series
    // ID takes its input number as well, e.g. motorized_date_2, and the IDs stay unique.
    if(new HashSet<String>(Arrays.asList(seriesIDs)).size() < seriesIDs.length)
      for(int i = 0; i < seriesIDs.length; i++)
        seriesIDs[i] = seriesIDs[i] + "_" + (i + 1);
    
    // Must run after all inputs are scanned, since the axis is built from the complete set of time
    // stamps.
    XAxisInfo.computeAxis(_timeStampsInData);
    AxisTimeData XAxis = XAxisInfo.createTimeAxis();
    
    // The NumericReportData constructor throws on a repeated series key, which is why the IDs were
    // made unique first.
    NumericReportData result = new NumericReportData(
        "COMBINED"
      , "COMBINED"
      , XAxis
      , DimensionScale.Nominal
      , seriesIDs
      , seriesTitles
      );
    
    /* Copy values from each input to this new report */
    int seriesID = 0;
    
    for(NumericReportData input: inputs)
    {
      for(int x = 0; x < input.X.numberOfIntervals(); x++)
      {
        long date = input.X.get(x).getValue().longValue();
        // A time with no index on the combined axis gives null here and its value is not copied;
        // empty input cells are also left unset.
        Integer xIntervalID = XAxis.getIndexOfTime(date);
        
        if(xIntervalID != null)
        {
          Number yValue = input.getValue(0, x);
          
          if(yValue != null)
            result.setValue(seriesID, xIntervalID, yValue.doubleValue());
        }
      }
      
      // The series index follows input order, matching the order of seriesIDs and seriesTitles.
      seriesID++;
    }
    
    return result;
  }
}
