/*
 * An abstract per-vehicle table fragment. Subclasses return a PVRTableOptions from getOptions and
 * fill its ordered field list. createNumericReportData then turns that list into one series per
 * field over a nominal X axis with one position per vehicle. The built-in date, time and channel
 * fields read a vehicle's timestamp and channel. Their numeric value comes from get, and their
 * display text comes from getFormattedValue. No field or series statistics are offered.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.traffic.formats.GCFieldType;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecordDef;

import java.util.ArrayList;
import java.util.List;

public abstract class pvr implements NumericReportFragment
{
	@Override public String getKey()
	{
		return NumericReportHelper.getKey(this);
	}

	@Override public NumericDataStatistics[] getAvailableFieldStats()
	{
		// Callers receive null rather than an empty array, so they must check for it.
		return null;
	}

	@Override public NumericDataStatistics[] getAvailableSeriesStats()
	{
		return null;
	}

	@Override public FragmentComputationOptions createComputationOptions()
	{
		// The options carry only the fragment key, because PVRTableOptions transfers nothing to or
		// from computation options.
		return new FragmentComputationOptions(getKey());
	}

	abstract public PVRTableOptions getOptions();

	static public class PVRTableOptions extends NumericReportFragment_Options
	{
		public PVRTableOptions()
		{
			this.units = UnitsUsed.SystemOfUnits.metric.createDefault();

			// Passing true means a new options object starts with the date, time and channel
			// columns.
			resetFields(true);
		}

		public void resetFields(boolean addDateAndTime)
		{
			// Clearing first means repeated calls, such as one per report run, do not pile up
			// duplicate columns.
			fields.clear();

			if (addDateAndTime)
			{
				// This order fixes the series order: date is series 0, time is 1 and channel is 2,
				// all ahead of any record fields.
				fields.add(new _DateField());
				fields.add(new _TimeField());
				fields.add(new _ChannelField());
			}
		}

		/**
		 * Every field of VV is appended in iteration order after whatever is already present, with
		 * no duplicate check.
		 */
		public void addFields(VehicleRecordDef VV)
		{
			for (final ObservationField f : VV)
				fields.add(f);
		}

		@Override protected void assignToComputationOptions(FragmentComputationOptions result)
		{
		}
		@Override protected void setFromComputationOptions(FragmentComputationOptions computationOptions)
		{
		}

		//OPTIONS
		public List<ObservationField>	fields	= new ArrayList<ObservationField>();
		public final UnitsUsed			units;

		public String onclick				= null;

		/**
		 * Series i takes its key and title from fields[i], so the field list must be complete
		 * before this call, and fields added later get no series. For example, 3 fields and 10
		 * vehicles give 3 series over an axis built from 0, 10 and a step of 1.
		 */
		protected NumericReportData createNumericReportData(String reportKey, String stationID, int numberOfObservations)
		{
			String[] seriesKeys		= new String[fields.size()];
			String[] seriesTitles	= new String[fields.size()];

			for (int i = 0; i < fields.size(); ++i)
			{
				seriesKeys[i]	= fields.get(i).getId();
				seriesTitles[i]	= fields.get(i).getDescription();
			}

			AxisNumericData X    = new AxisNumericData("Vehicle", 0.0d, numberOfObservations, 1.0d, DimensionScale.Nominal);
			NumericReportData result = new NumericReportData(reportKey, stationID, X, DimensionScale.Nominal, seriesKeys, seriesTitles);

			return result;
		}
	}

	public static class _DateField extends PVRField
	{
		private _DateField()
		{
			// Date and time both return the raw timestamp from get, so their numeric values are
			// equal and only their formatted text differs.
			super("_date", "Date", GCFieldType.LONG);
		}
		@Override public String get(VehicleRec veh, UnitsUsed units)
		{
			return Long.toString(veh.getTime());
		}
		@Override
		public String getFormattedValue(VehicleRec veh, UnitsUsed units) throws Exception
		{
			return RawFmtUtils.ISO8601_DATEONLY_format(veh.getTime());
		}
	}
	public static class _TimeField extends PVRField
	{
		private _TimeField()
		{
			super("_time", "Time", GCFieldType.LONG);
		}
		@Override public String get(VehicleRec veh, UnitsUsed units)
		{
			return Long.toString(veh.getTime());
		}
		@Override
		public String getFormattedValue(VehicleRec veh, UnitsUsed units) throws Exception
		{
			return RawFmtUtils.ISO8601_TIMEONLY_format(veh.getTime());
		}
	}
	public static class _ChannelField extends PVRField
	{
		private _ChannelField()
		{
			super("_channelid", "Channel", GCFieldType.INT);
		}
		@Override public String get(VehicleRec veh, UnitsUsed units)
		{
			return Integer.toString(veh.channelID);
		}
	}

	public static abstract class PVRField implements ObservationField
	{
		/**
		 * The constructor is private, so only classes nested in pvr can extend PVRField.
		 */
		private PVRField(String _id, String _desc, GCFieldType _ft)
		{
			id = _id;
			desc = _desc;
			fieldType = _ft;
		}
		private final String	id;
		private final String	desc;
		private final GCFieldType	fieldType;

		@Override public final String getId()
		{
			return id;
		}
		@Override public final String getDescription()
		{
			return desc;
		}
		@Override public final GCFieldType getFieldType()
		{
			return fieldType;
		}

		/**
		 * The typed value is parsed from the raw get string, never from the formatted text.
		 */
		@Override public Object getValue(VehicleRec veh, UnitsUsed units) throws Exception
		{
			return fieldType.fromString(get(veh, units));
		}

		/**
		 * Final and empty, so these derived columns ignore every write.
		 */
		@Override final public void     set(String value, UnitsUsed units, VehicleRec result) throws Exception
		{
			//SKIP
		}

		/**
		 * This default shows the raw string; date and time override it with ISO 8601 text.
		 */
		public String getFormattedValue(VehicleRec veh, UnitsUsed units) throws Exception
		{
			return get(veh, units);
		}
	}
}
