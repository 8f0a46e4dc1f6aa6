/*
 * Subclasses name one well-known type class. doInit looks up its counter in the header's
 * classification table and accepts the file only when it has observations and a speed field.
 * doCreate builds a throwaway header set up with 5 mph or 5 kph bins to match the file's unit and
 * derives the X axis from it. It then counts each matching vehicle into its speed bin under its
 * channel's series.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTypeClass;

/** Uses the incoming RawData to produce a speed distribution.
 * Inspects the WKTypeClass field to filter only the vehicles being examined.
 * Also inspects the units to match the option set in the data.
 */
public abstract class channel_SINGLECLASS_speed implements NumericReportFragment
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

  protected abstract WKTypeClass getWKTypeClass();

  @Override
  public FragmentComputationOptions createComputationOptions()
  {
    FragmentComputationOptions result = new FragmentComputationOptions(getKey());
    // Adds the speed-binning options to the default option set.
    SpeedBinningHelper.applyFragmentOptions(result);
    return result;
  }

  /**
   * Set by doInit and read by doCreate, so doInit must run first on the same instance.
   */
  private SpecialClassificationCounter classifier;
  @Override
  public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
  {
    classifier = data.header.T.TC.getWKTypeClass(getWKTypeClass());
    // The counter is null when the classification table has no entry for this class, and the file
    // is then rejected.
    return classifier != null && data.numberOfObservations() > 0
        && data.header.VV.contains(VehicleFieldsEnum.speed);
  }

  public abstract WKAxisFieldEnum getYAxis();

  @Override
  public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
  {
    final EnumSpeedUnit speedUnit = data.header.F.FU.getSpeed();

    // A fresh header that only holds the speed-bin table; the file's own header is left untouched.
    final RawTrafficDataHeader def = new RawTrafficDataHeader();
    final WKClassificationSystemName speedBins = speedUnit == EnumSpeedUnit.mph ? WKClassificationSystemName._5mph : WKClassificationSystemName._5kph;
    speedBins.set(def.T);

    final NumericReportHelper.SeriesData_PerChannel seriesData = new NumericReportHelper.SeriesData_PerChannel(data.header);

    final AxisNumericData XAxis = AxisFactory.createSpeedAxis(def);
    XAxis.setTitle(getWKTypeClass().name() + " Speed");
    final NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getYAxis(), seriesData);

    for (VehicleRec veh : data.observations())
    {
      if (classifier.isCounted(veh.getTCValue()))
      {
        // The bin comes from the bin table set on def, looked up with the vehicle's kph speed.
        final int speedBin = def.T.TS.getBin(veh.speedKph);
        final int seriesID = seriesData.getSeriesID(veh);
        // Vehicles whose channel has no series get -1 and are skipped.
        if (seriesID > -1)
          result.addValue(seriesID, speedBin, 1);
      }
    }
    return result;
  }
}
