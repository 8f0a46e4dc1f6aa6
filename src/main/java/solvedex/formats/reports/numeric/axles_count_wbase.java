/*
 * Builds a histogram that counts vehicles by axle count across distance bins; the distance field
 * comes from the options and defaults to wheelbase. The framework first asks canWork. Then
 * buildReceiver copies the computation options into the shared options and creates a receiver that
 * sizes its X axis from them. The receiver checks each header in onHeader and puts every vehicle
 * record into one of nine axle series in addObservation.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment_Async;
import solvedex.formats.reports.NumericReportFragment_AsyncReceiver;
import solvedex.formats.reports.XAxisData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

public class axles_count_wbase extends NumericReportFragment_Async
{
  /**
   * Shared by every receiver this instance builds, and read again on each record, so a later
   * buildReceiver call changes the settings earlier receivers see.
   */
  public final channel_count_length.LengthReportOptions options = new channel_count_length.LengthReportOptions();

  /**
   * Nine series: indexes 0 to 7 hold exactly 2 to 9 axles, and index 8 collects ten or more.
   */
  static class AxleCountSeries extends NumericReportHelper.SimpleSeriesData
  {
    AxleCountSeries()
    {
      super("Axles",
          new String[]{"2ax", "3ax", "4ax", "5ax", "6ax", "7ax", "8ax", "9ax", "10axp"},
          new String[]{"2 axles", "3 axles", "4 axles", "5 axles", "6 axles", "7 axles", "8 axles", "9 axles", "10 axles +"});
    }
  }

  public axles_count_wbase()
  {
    options.checkedDistanceValue = VehicleFieldsEnum.wbase;
    options.NUMBER_OF_BINS = 300;
    options.INTERVAL_WIDTH = 100;
  }

  @Override
  protected NumericReportFragment_AsyncReceiver buildReceiver(RawTrafficDataFilename fileName, FragmentComputationOptions computationOptions)
  {
    // Must run before the receiver is constructed, because the receiver constructor reads bin
    // count and width from these options.
    options.setFromComputationOptions(computationOptions);
    return new axles_count_wbase_Receiver_result(fileName, this);
  }

  @Override
  public boolean canWork(RawTrafficDataFilename fileName, RawTrafficDataHeader header,
                         FragmentComputationOptions computationOptions)
  {
    // The decision uses this freshly built copy, seeded with the wheelbase default.
    channel_count_length.LengthReportOptions opts = new channel_count_length.LengthReportOptions();
    opts.checkedDistanceValue = VehicleFieldsEnum.wbase;
    opts.setFromComputationOptions(computationOptions);
    return axles_count_wbase_Receiver_result.canUse(header, opts);
  }

  static class axles_count_wbase_Receiver_result extends NumericReportFragment_AsyncReceiver
  {

    private final XAxisData X;

    private final axles_count_wbase parent()
    {
      return (axles_count_wbase) parent;
    }

    private final AxleCountSeries seriesData = new axles_count_wbase.AxleCountSeries();

    axles_count_wbase_Receiver_result(RawTrafficDataFilename fN, axles_count_wbase p)
    {
      super();
      init(fN, p);
      // Sized from the current options, so the bin count and width must already be set when the
      // receiver is built.
      X = new AxisNumericData(p.options.checkedDistanceValue.getDescription(), 0, p.options.NUMBER_OF_BINS, p.options.INTERVAL_WIDTH, DimensionScale.Ratio);
      result = new NumericReportData(parent.getKey(), fileName.getStationID(), X, p.getYAxis(), seriesData);
    }

    @Override
    public boolean onHeader(RawTrafficDataHeader header)
    {
      this.header = header;
      // Keeps the header and rejects the file when it lacks the configured distance field, as
      // judged by channel_count_length.canUse.
      return canUse(header, parent().options);
    }

    protected static boolean canUse(RawTrafficDataHeader header, channel_count_length.LengthReportOptions options)
    {
      return channel_count_length.canUse(header, options.checkedDistanceValue);
    }

    @Override
    public boolean addObservation(VehicleRec v) throws Exception
    {
      Number naxles = VehicleFieldsEnum.naxles.getNumber(v);
      Number distM = parent().options.checkedDistanceValue.getNumber(v);
      if (distM != null)
      {
        // Scales the field by 1000 and truncates, so 2.853 becomes 2853 before the axis lookup.
        int distMM = (int) (distM.doubleValue() * 1000);
        AxisInterval x = X.getAtValue(distMM);
        // Values past the last bin are dropped, not clamped into it.
        if (x.intervalID < parent().options.NUMBER_OF_BINS)
        {
          // Maps axle count to series index: 2 axles gives 0 and 9 gives 7; 12 gives 10, which is
          // clamped to 8; counts below 2 give a negative index and are skipped.
          int _naxlesIndex = naxles.intValue() - 2;
          if (_naxlesIndex >= seriesData.getSize()) _naxlesIndex = seriesData.getSize() - 1;
          if (_naxlesIndex >= 0)
            result.addValue(
                _naxlesIndex,
                x.intervalID,
                1);
        }

      }
      // Returns true for every record, counted or not, so the stream keeps going.
      return true;
    }
  }

  public WKAxisFieldEnum getYAxis()
  {
    return WKAxisFieldEnum.count;
  }
}
