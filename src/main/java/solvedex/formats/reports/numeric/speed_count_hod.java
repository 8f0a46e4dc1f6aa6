/*
 * Counts vehicles per speed bin for each hour of the day. doInit stores the computation options
 * and accepts data that has either tallied or per-vehicle speeds. doCreate first makes sure
 * tallies exist, using those stored options and the header speed unit, so doInit must run first.
 * It then adds each tally's per-bin counts at that tally's hour, with series index equal to bin
 * index. Series titles come from station labels when present and otherwise from each bin's lower
 * speed bound.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.CountValueFormatFactory;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

public class speed_count_hod implements NumericReportFragment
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

	public WKAxisFieldEnum getYAxis()
	{
		// This is not final, so subclasses may report another Y quantity.
		return WKAxisFieldEnum.count;
	}

	protected FragmentComputationOptions opts;

	@Override public final boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
	{
		opts = computationOptions;

		// Either source is enough because doCreate can build tallies from per-vehicle records.
		return SpeedBinningHelper.hasTalliedSpeed(data) || SpeedBinningHelper.hasVVSpeed(data);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
		final EnumSpeedUnit speedUnit = data.header.F.FU.getSpeed();
		// This must run before tallies are read; otherwise data with only per-vehicle speeds would
		// yield no tallies.
		SpeedBinningHelper.ensureTalliesAreCreated(data, opts, speedUnit);

		final AxisNumericData XAxis    = AxisFactory.createHODAxis();

		XAxis.setLabeling	(new CountValueFormatFactory.TimeValueFormat());

		final SeriesData_SpeedBins series = new SeriesData_SpeedBins(data.header, speedUnit);
		final NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), XAxis, this.getYAxis(), series);

		for (final VehicleTallyRec tally : data.tallies())
		{
			// Tallies from the same hour on different days go to the same X slot.
			final int hod = RawFmtUtils.getHour(tally.getTime());

			// Bin ts is used directly as the series index, so each countsSpeed index must stay
			// below the series count set from getMaximumBin() + 1.
			for (int ts = 0; ts < tally.countsSpeed.length; ++ts)
			{
				result.addValue(ts, hod, tally.countsSpeed[ts]);
			}
		}

		result.setOrientation(true);

		return result;
	}

	static class SeriesData_SpeedBins extends NumericReportHelper.AbstractSeriesData
	{
		public SeriesData_SpeedBins(final RawTrafficDataHeader header, final EnumSpeedUnit speedUnit)
		{
			// Bins 0 through the maximum bin each get a series.
			this.init(header.T.TS.getMaximumBin() + 1, "Speed Bins");

			final String[] _seriesTitles = StationLabelElementField.TS.getLabels(header.S.SL);

			for (int ts = 0; ts < seriesIDs.length; ++ts)
			{
				// IDs run ts_0, ts_1 and so on.
				seriesIDs[ts] = "ts_" + ts;

				// A station label wins only if the array exists, covers ts and holds a non-null
				// entry; otherwise the title is built from the bin's lower bound.
				if (_seriesTitles != null && ts < _seriesTitles.length && _seriesTitles[ts] != null)
					seriesTitles[ts] = _seriesTitles[ts];
				else
					seriesTitles[ts] = this.getSpeedLabel(header.T.TS.getBinLower(ts), speedUnit);
			}
		}
		protected final String getSpeedLabel(double kph, EnumSpeedUnit speedUnit)
		{
			// The value is converted from kph to the native unit and rounded by Math.rint, which
			// rounds halves to even. For example, a converted 31.07 gives "31 " followed by the
			// unit id.
			return (int)Math.rint(speedUnit.toNative(kph)) + " " + speedUnit.getId();
		}
		@Override public int getSeriesID(VehicleTallyRec tally, int vc)
		{
			// Both lookups return -1, because doCreate addresses series by bin index and does not
			// use them.
			return -1;
		}
		@Override public int getSeriesID(VehicleRec veh)
		{
			return -1;
		}
	}
}
