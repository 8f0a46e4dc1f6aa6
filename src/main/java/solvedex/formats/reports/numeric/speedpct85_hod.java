/*
 * Reports the 85th percentile speed for each hour of the day from per-vehicle records. doInit
 * rejects tally durations whose ordinal comes after hr and requires per-vehicle speeds. doCreate
 * builds 24 accumulators from statsspeed_values_dirto and feeds each vehicle to its hour's
 * accumulator. It closes all of them, then writes each hour's NSEW 85th percentile, converted to
 * the header speed unit, into series 0.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;

public class speedpct85_hod implements NumericReportFragment
{
	@Override public String getKey()
	{
		return NumericReportHelper.getKey(this);
	}

	@Override public NumericDataStatistics[] getAvailableFieldStats()
	{
		return null;
	}

	@Override public NumericDataStatistics[] getAvailableSeriesStats()
	{
		return null;
	}

	@Override public FragmentComputationOptions createComputationOptions()
	{
		return new FragmentComputationOptions(getKey());
	}

	private FragmentComputationOptions opts;

	@Override public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
	{
		if (data.header.T.TD.ordinal() > TallyDurationEnum.hr.ordinal())
			return false;

		// The options are stored only when the duration passes; doCreate hands them to every
		// accumulator.
		opts = computationOptions;

		return SpeedBinningHelper.hasVVSpeed(data);
	}

	public WKAxisFieldEnum getYAxis()
	{
		return WKAxisFieldEnum.speed;
	}

	@Override public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
		AxisNumericData XAxis   = AxisFactory.createHODAxis();

		final statsspeed_values_dirto delegate = new statsspeed_values_dirto();
		// There are 24 slots, indexed by the hour 0 to 23 that getHour returns.
		final statsspeed_values_dirto.FullSpeedResults[] speed85Pct = new statsspeed_values_dirto.FullSpeedResults[24];

		for (int hod = 0; hod < speed85Pct.length; ++hod)
		{
			final statsspeed_values_dirto.FullSpeedResults r = delegate.createFullSpeedResults(fileName, opts);

			// The header is given to each accumulator before any observation.
			r.onHeader(data.header);

			speed85Pct[hod] = r;
		}

		for (final VehicleRec veh : data.observations())
		{
			final int hod = RawFmtUtils.getHour(veh.getTime());

			// Vehicles from the same hour on different days are pooled.
			speed85Pct[hod].addObservation(veh);
		}

		for (final statsspeed_values_dirto.FullSpeedResults o : speed85Pct)
		{
			// Each accumulator is closed before its distribution is read.
			o.close();
		}

		final NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis, this.getYAxis().name(), this.getYAxis().en);

		for (int hod = 0; hod < speed85Pct.length; ++hod)
		{
			// Only series 0 is filled; the converted percentile is stored per hour.
			result.setValue(0, hod, data.header.F.FU.getSpeed().toNative(speed85Pct[hod].distribution.NSEW.get85thPercentile()));
		}

		return result;
	}
}
