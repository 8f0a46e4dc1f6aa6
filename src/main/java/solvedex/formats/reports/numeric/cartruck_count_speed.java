/*
 * Produces a speed histogram with two series, cars and trucks, using a car/truck classifier built
 * from the file's classification table. doInit stores the options and sets up the classifier only
 * when the file has observations. doCreate then streams observations through the optional filter
 * into a consumer that holds the counts. For each vehicle, the consumer converts the speed to the
 * file's native unit, picks a series from the classifier and increments one axis interval.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisInterval;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class cartruck_count_speed implements NumericReportFragment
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

  protected FragmentComputationOptions opts;

  final CarTruckSpecialClassifier carTruck = new CarTruckSpecialClassifier();
  /**
   * Handed unchanged to data.observations, so whatever predicate is assigned decides which records
   * reach the counter.
   */
  public Predicate<VehicleRec> filter;

  @Override
  public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
  {
    opts = computationOptions;
    // Needs both observations and a successful classifier setup from the header's classification
    // table; otherwise the fragment declines the file.
    if (data.numberOfObservations() > 0)
      if (carTruck.init(data.header.T.TC))
        return true;
    return false;
  }

  @Override
  public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
  {
    // The consumer is fed every record by data.observations, and only then is its result read.
    final cartruck_count_speed_result result = new cartruck_count_speed_result(this, data.header, fileName);
    data.observations(filter, result);
    return result.result;
  }

  public static class cartruck_count_speed_result implements Consumer<VehicleRec>
  {
    private final cartruck_count_speed parent;
    private final NumericReportData result;
    private final AxisNumericData XAxis;
    private final RawTrafficDataHeader header;

    private cartruck_count_speed_result(cartruck_count_speed p, RawTrafficDataHeader header, RawTrafficDataFilename fileName)
    {
      parent = p;
      this.header = header;
      // mph files get their own axis parameters; other units use 40 and 5.
      if (header.F.FU.getSpeed() == EnumSpeedUnit.mph)
      {
        XAxis = AxisFactory.createSpeedAxis(30, 40.2335, 8.0467, header, WKAxisFieldEnum.speed.scale);
      } else
      {
        XAxis = AxisFactory.createSpeedAxis(30, 40, 5, header, WKAxisFieldEnum.speed.scale);
      }
      String[] seriesIDs = new String[]{
          CarTruckSpecialClassifier.CarTruckNeither.car.name(),
          CarTruckSpecialClassifier.CarTruckNeither.truck.name()};
      String[] seriesTitles = new String[]{
          "Cars",
          "Trucks"};
      result = new NumericReportData(
          parent.getKey(), fileName.getStationID(), XAxis,
          DimensionScale.Ratio, seriesIDs, seriesTitles
      );
    }

    @Override
    public void accept(VehicleRec v)
    {
      // Any exception while handling one record is swallowed, so that record is skipped and the
      // stream continues.
      try
      {
        AxisInterval X = XAxis.getAtValue(header.F.FU.getSpeed().toNative(v.getSpeedKph()));
        // The series arrays put car at 0 and truck at 1, so the classifier ordinal is shifted down
        // by one; an ordinal of 0 yields -1.
        int ID = parent.carTruck.apply(v.getTCValue()).ordinal() - 1;
        if (ID == -1) ID = 1; // treat as truck
        boolean didAdd = result.incValue(ID, X.intervalID);
        // speeds beyond the axis go into the last interval
        if (!didAdd) result.incValue(ID, XAxis.numberOfIntervals() - 1);
      } catch (Exception e)
      {
      }
    }
  }
}
