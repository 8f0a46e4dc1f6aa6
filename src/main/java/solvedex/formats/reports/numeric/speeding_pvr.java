/*
 * Lists each vehicle whose speed violation bin is above 1 as a row of a per-vehicle table. doInit
 * requires recorded vehicle data and loads speed limits from the "speed_settings" property into
 * the options' three tiers. doCreate rebuilds the columns: date, time and channel, then the
 * record's own fields, then a speed-bin column. It groups qualifying vehicles by bin and writes
 * every column's numeric value per row. Rows run bin by bin and, within a bin, in observation
 * order. Values that do not parse as numbers are left out.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.algorithms.EnforcementAlgorithmFactory;
import solvedex.formats.reports.algorithms.ThreeTieredSpeed;
import solvedex.traffic.formats.GCFieldType;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.ArrayList;
import java.util.List;

public class speeding_pvr extends pvr
{
	public class speeding_pvr_options extends PVRTableOptions
	{
		int maxvehicles = 500;

		int wheelbase = 29;
		public final ThreeTieredSpeed tiers = new ThreeTieredSpeed();

		private SpecialClassificationCounter motorizedClassifier;
	}

	final protected speeding_pvr_options options = this.new speeding_pvr_options();

	@Override public PVRTableOptions getOptions()
	{
		return options;
	}

	@Override public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData countdata, FragmentComputationOptions computationOptions)
	{
		// Without per-vehicle records there is nothing to list.
		if (!countdata.header.VV.isRecording())
			return false;

		try
		{
			// If the lookup throws, the classifier stays as it was and initialization continues.
			options.motorizedClassifier = countdata.header.T.TC.WKID.getWKTypeClassifier(WKTypeClass.motorized);
		}
		catch (Exception e)
		{
			//skip
		}

		// A missing property makes the .value access below throw inside the try, so doInit returns
		// false.
		FragmentComputationOptions.FragmentComputationProperty speed_settings_id = computationOptions.getFragmentProperty("speed_settings");

		try
		{
			// Any exception while applying the limits rejects the fragment.
			EnforcementAlgorithmFactory.setSpeedLimits(speed_settings_id.value, countdata.header, computationOptions, options.tiers);

			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	@Override final public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData countdata)
	{
		// Columns are rebuilt on every run so they do not accumulate.
		options.resetFields(true);
		options.addFields(countdata.header.VV);

		final VehiclesByBin vehsbybin = new VehiclesByBin(options.tiers);

		// The speed-bin column goes last, so its series index equals the field count before this
		// add.
		options.fields.add(vehsbybin);

		for (final VehicleRec veh : countdata.observations())
		{
			vehsbybin.addIfSpeeding(veh);
		}

		// This is called only after every column is added and every vehicle is grouped, so series
		// and row counts match.
		final NumericReportData result = options.createNumericReportData(this.getKey(), fileName.getStationID(), vehsbybin.size());
		// vindex keeps counting across bins. For example, two vehicles in bin 2 and one in bin 3
		// fill rows 0 and 1, then row 2.
		int vindex = 0;

		for (int bin = 0; bin < vehsbybin.length(); ++bin)
		{
			for (final VehicleRec veh : vehsbybin.getBin(bin))
			{
				for (int seriesID = 0; seriesID < options.fields.size(); ++seriesID)
				{
					try
					{
						// The raw get value is used, so date and time columns hold the timestamp
						// number rather than ISO text.
						final String value = options.fields.get(seriesID).get(veh, options.units);
						// A non-numeric string throws here, and only that cell is skipped.
						final double valued = Double.parseDouble(value);

						result.addValue(seriesID, vindex, valued);
					}
					catch (Exception e)
					{
						//NO
					}
				}

				++vindex;
			}
		}

		result.setOrientation(true);

		return result;
	}

	static class VehiclesByBin implements ObservationField
	{
		@SuppressWarnings("unchecked")
		private VehiclesByBin(final ThreeTieredSpeed speedTiers)
		{
			this.speedTiers = speedTiers;
			// There are six lists, so getSpeedViolationBin must return 0 to 5 or add throws
			// ArrayIndexOutOfBoundsException.
			for (int bin = 0; bin < vehs.length; ++bin)
				vehs[bin] = new ArrayList<VehicleRec>();
		}

		final ArrayList<VehicleRec> vehs[] = new ArrayList[6];
		private final ThreeTieredSpeed speedTiers;

		public List<VehicleRec> getBin(int bin)
		{
			return vehs[bin];
		}

		public int length()
		{
			return vehs.length;
		}

		public void add(final int speedBin, final VehicleRec veh)
		{
			vehs[speedBin].add(veh);
		}

		public boolean addIfSpeeding(final VehicleRec veh)
		{
			final int speedBin = speedTiers.getSpeedViolationBin(veh.speedKph);

			// Bins 0 and 1 are never stored.
			if (speedBin > 1)
			{
				this.add(speedBin, veh);

				return true;
			}

			return false;
		}

		public int size()
		{
			int result = 0;

			for (final ArrayList<VehicleRec> v : vehs)
				result += v.size();

			return result;
		}

		@Override public String getId()
		{
			return "speedbin";
		}

		@Override public String getDescription()
		{
			return "Speed Enforcement Bin";
		}

		@Override public GCFieldType getFieldType()
		{
			return GCFieldType.ENUM_INT;
		}

		/**
		 * The bin is recomputed from the speed rather than looked up from the stored grouping.
		 */
		@Override public String get(VehicleRec veh, UnitsUsed units)
		{
			final int speedBin = speedTiers.getSpeedViolationBin(veh.speedKph);

			return Integer.toString(speedBin);
		}

		@Override public void set(String value, UnitsUsed units, VehicleRec result) throws Exception
		{
		}

		@Override public Object getValue(VehicleRec veh, UnitsUsed units) throws Exception
		{
			return speedTiers.getSpeedViolationBin(veh.speedKph);
		}
	}
}
