/*
 * Builds a daily report of average mass, with one series per VehicleMassElementSelector value, for
 * a single channel. doInit loads the options and asks vclass_avgmass_date.canReport whether the
 * data qualifies. doCreate keeps only records on options.channelID and maps each one to its day
 * index. For every selector, doCreate first sets the shared currentSeries on the series holder and
 * then hands the record to AvgMassBinning. The series chosen for each add therefore depends on
 * that mutable field being set first.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleMassElementSelector;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.UnaryStringOperators;

import java.util.GregorianCalendar;

public class sensor_avgmass_date implements NumericReportFragment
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
		return options.createComputationOptions(getKey());
	}

	/**
	 * This is an inner-class instance tied to this fragment.
	 */
	final private SensorFragmentComputationOptions options = this.new SensorFragmentComputationOptions();

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
	{
		// The options are loaded before the capability check, and the check's result does not
		// depend on them.
		options.setFromComputationOptions(computationOptions);

		return vclass_avgmass_date.canReport(data);
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
		final AxisTimeData XAxis = TimeStampedAxisInformation.createDailyAxis(data);
		final SeriesData_SensorType st		= new SeriesData_SensorType(data.header);
		final vclass_avgmass_date.AvgMassBinning avgMassBinning = new vclass_avgmass_date.AvgMassBinning(this.getKey(), fileName.getStationID(), XAxis, st);

		for (final VehicleRec rec : data.observations())
		{
			if (rec.channelID == options.channelID)
			{
				// trimDay drops the time of day, so all records from one calendar day map to the
				// same X index.
				final GregorianCalendar date = RawFmtUtils.trimDay(rec.getTime());

				final int xIntervalID = XAxis.getIndexOfTime(date.getTimeInMillis());

				for (final VehicleMassElementSelector v : VehicleMassElementSelector.values())
				{
					// getSeriesID on st returns whatever currentSeries holds, so it must be set
					// before each add. The same record is offered once per selector.
					st.currentSeries = v;

					avgMassBinning.addVehicleRecIfGreaterThanZero(xIntervalID, rec);
				}
			}
		}

		return avgMassBinning.computeResult();
	}

	static class SeriesData_SensorType extends NumericReportHelper.AbstractSeriesData
	{
		private VehicleMassElementSelector currentSeries;

		SeriesData_SensorType(final RawTrafficDataHeader header)
		{
			// There is one series per selector, indexed by its ordinal.
			this.init(VehicleMassElementSelector.values().length, "Sensor Type");

			for (final VehicleMassElementSelector v : VehicleMassElementSelector.values())
			{
				this.seriesIDs[v.ordinal()] = v.name();
				// The title is derived from the constant name by the underscoreToSpaceUpper
				// operator.
				this.seriesTitles[v.ordinal()] = UnaryStringOperators.underscoreToSpaceUpper.apply(v.name());
			}
		}

		@Override public int getSeriesID(VehicleTallyRec tally, int vc)
		{
			// The tally and vc arguments are ignored. currentSeries is null until doCreate sets
			// it, so calling this earlier throws NullPointerException.
			return currentSeries.ordinal();
		}

		@Override public int getSeriesID(VehicleRec veh)
		{
			return currentSeries.ordinal();
		}
	}

	// AVERAGE MASS SENSOR for CHANNEL [CHANNELID]
	class SensorFragmentComputationOptions extends NumericReportFragment_Options
	{
		/**
		 * Only records whose channelID equals this value are binned.
		 */
		public int channelID;

		/**
		 * Both hooks are empty, so channelID is neither read from nor written to the computation
		 * options.
		 */
		@Override protected void assignToComputationOptions(FragmentComputationOptions result)
		{
		}

		@Override protected void setFromComputationOptions(FragmentComputationOptions computationOptions)
		{
		}
	}
}
