/*
 * Supplies channel_avgabstract_date with a value extractor that yields gross mass only for
 * vehicles passing the two-axle and wheelbase-maximum tests. A file is accepted when its header
 * lists axle mass and wheelbase fields.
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
import solvedex.traffic.formats.operators.WBaseMaxPredicate;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;

import java.util.function.Predicate;

/** Average gross weight of two-axle, short-wheelbase vehicles by date, per channel.
 *
 */
public class channel_avg2axlemass_date extends channel_avgabstract_date
{
  @Override
  public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
  {
    // Only the header field lists are checked, so a file with no observations still passes.
    if (data.header.VA.contains(AxleFieldsEnum.amass))
      if (data.header.VV.contains(VehicleFieldsEnum.wbase))
        return true;
    return false;
  }

  protected WKAxisFieldEnum getYAxis()
  {
    return WKAxisFieldEnum.avgmass;
  }

  @Override
  protected Compute24Hours.IncludedValue createIncludedValue()
  {
    return new IncludeMass();
  }

  /**
   * Both tests must pass: the two-axle predicate, then a wheelbase at most
   * Austroads94Classifier.CAR_MAXDISTANCE_94 per WBaseMaxPredicate.
   */
  public static class AustroadsClass1 implements Predicate<VehicleRec>
  {
    final Predicate<VehicleRec> numAxles = new NumAxlesPredicate(2);
    final Predicate<VehicleRec> wheelBase = new WBaseMaxPredicate(Austroads94Classifier.CAR_MAXDISTANCE_94);

    @Override
    public boolean test(VehicleRec rec)
    {
      if (!numAxles.test(rec)) return false;
      if (!wheelBase.test(rec)) return false;
      return true;
    }

  }

  static class IncludeMass implements Compute24Hours.IncludedValue
  {
    /**
     * A SCALE of 1 leaves mass unchanged, and correctedValue divides by the same factor.
     */
    final double SCALE = 1;
    public final Predicate<VehicleRec> filter = new AustroadsClass1();

    public IncludeMass()
    {
    }

    @Override
    public Number get(VehicleTallyRec rec, UnitsUsed FU)
    {
      // Returns null for tallies, so only vehicle records feed the average.
      return null;
    }

    @Override
    public Number get(VehicleRec rec, UnitsUsed FU)
    {
      if (!filter.test(rec)) return null;
      Number result = VehicleFieldsEnum.mass.getNumber(rec);
      if (result == null) return null;
      // A zero mass is treated as missing, so it does not pull the daily average down.
      if (result.doubleValue() == 0) return null;
      return result.doubleValue() * SCALE;
    }

    @Override
    public double correctedValue(double value)
    {
      return value / SCALE;
    }
  }
}
