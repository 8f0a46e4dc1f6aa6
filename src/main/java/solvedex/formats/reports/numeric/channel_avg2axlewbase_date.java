/*
 * Supplies channel_avgabstract_date with an extractor that returns a scaled wheelbase for vehicles
 * with a set axle count, fixed at two here. A file is accepted when it has observations and either
 * a wheelbase or an axle-spacing field.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.Compute24Hours;
import solvedex.traffic.formats.operators.NumAxlesPredicate;

import java.util.function.Predicate;

/** Average wheelbase of two-axle vehicles by date, per channel. */
public class channel_avg2axlewbase_date extends channel_avgabstract_date
{
  @Override
  public boolean doInit(RawTrafficDataFilename fileName,
                        RawTrafficData data,
                        FragmentComputationOptions computationOptions)
  {
    // Axle spacing alone is enough to pass, though the extractor reads only the wheelbase field.
    return data.numberOfObservations() > 0
        && (data.header.VV.contains(VehicleFieldsEnum.wbase)
        || data.header.VA.contains(AxleFieldsEnum.aspace));      
  }

  @Override
  protected Compute24Hours.IncludedValue createIncludedValue()
  {
    return new IncludeWBase(2);
  }

  @Override
  protected WKAxisFieldEnum getYAxis()
  {
    return WKAxisFieldEnum.wbase;
  }

  /** Filters by number of axles and scales the wheelbase by 100 (metres to centimetres).
   * */
  static class IncludeWBase implements Compute24Hours.IncludedValue
  {
    final Predicate<VehicleRec> numAxles;

    final double SCALE = 100;

    IncludeWBase(int naxles)
    {
      numAxles = new NumAxlesPredicate(naxles);
    }

    @Override
    public Number get(VehicleTallyRec rec, UnitsUsed FU)
    {
      // Tally records never contribute to the average.
      return null;
    }

    @Override
    public Number get(VehicleRec rec, UnitsUsed FU)
    {
      if (!numAxles.test(rec)) return null;
      Number result = VehicleFieldsEnum.wbase.getNumber(rec);
      if (result == null) return null;
      // A zero wheelbase is treated as missing.
      if (result.doubleValue() == 0) return null;
      // For example, 2.65 becomes 265.0 before averaging; correctedValue then divides the daily
      // mean back, so 265 is reported as 2.65.
      return result.doubleValue() * SCALE;
    }

    @Override
    public double correctedValue(double value)
    {
      return value / SCALE;
    }
  }
}
