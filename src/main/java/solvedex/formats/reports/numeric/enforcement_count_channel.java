/*
 * Counts vehicle records per channel in a cube with five dimensions: speed-violation tier,
 * weight-violation tier, vehicle class, hour of day and day of week. doInit requires volume and
 * class recording, then init builds the dimensions from the speed and weight settings and gives
 * each header channel its own counts array. doCreate adds every vehicle record to the array of
 * that record's channel. storeInto then writes each non-zero cell, using the cell's flat index as
 * the series ID and the channel's position as the X value. A record that throws while being
 * counted is tallied in ignored instead of stopping the report.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataStatistics;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.algorithms.BinnedDimension;
import solvedex.formats.reports.algorithms.EnforcementAlgorithmFactory;
import solvedex.formats.reports.algorithms.MultDimensionalStorageCube;
import solvedex.formats.reports.algorithms.ThreeTieredSpeed;
import solvedex.formats.reports.algorithms.ThreeTieredWeight;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class enforcement_count_channel implements NumericReportFragment
{
	/**
	 * Shared by doInit and doCreate; init resets its dimensions and counts each time.
	 */
	private final MultDimensionalEnforcementOutput enfoutput = new MultDimensionalEnforcementOutput();

	@Override
	public String getKey()
	{
		return NumericReportHelper.getKey(this);
	}

	@Override
	public NumericDataStatistics[] getAvailableFieldStats()
	{
		// No field or series statistics are offered.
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
            return enfoutput.createComputationOptions(getKey());
        }

	public WKAxisFieldEnum getYAxis()
	{
		return WKAxisFieldEnum.count;
	}

	@Override
	public boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions)
	{
		// requires data to be recording volume and vehicle class
		boolean canInit = data.header.VV.isRecording() && data.header.T.TC.isRecording();
		// Without both volume and class recording, the fragment declines the data.
		if (!canInit)
			return false;

		try
		{
			// initialise
			enfoutput.init(data.header, computationOptions);
			// Any exception from init, such as settings the factory rejects, makes doInit return
			// false instead of propagating.
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception
	{
		// add observations
		for (VehicleRec veh : data.observations())
		    enfoutput.add(veh);

		// set results
		NumericReportHelper.SimpleSeriesData seriesData = new NumericReportHelper.SimpleSeriesData("Statistics",enfoutput.getSeriesIDs());
		// One X interval per channel; chIndex maps a channel ID to its interval.
		AxisNumericData XAxis = AxisFactory.createXAxisForChannel(data.header);
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), XAxis, getYAxis(), seriesData);
		enfoutput.storeInto(result);
		return result;
	}

	/**
	 * class to store configuration options for the MultDimensionalEnforcementOutput object
	 */
	static class MultDimensionalEnforcementOutput_Options extends NumericReportFragment_Options
	{
		FragmentComputationOptions.FragmentComputationProperty speed_settings = null;
		FragmentComputationOptions.FragmentComputationProperty weight_settings = null;

		@Override
		protected void assignToComputationOptions(FragmentComputationOptions result)
		{
			// Absent settings are written as null values rather than left out.
			result.setFragmentProperty("speed_settings",speed_settings != null ? speed_settings.value : null);
			result.setFragmentProperty("weight_settings",weight_settings != null ? weight_settings.value : null);
		}

		@Override
		protected void setFromComputationOptions(FragmentComputationOptions computationOptions)
		{
			speed_settings = computationOptions.getFragmentProperty("speed_settings");
			weight_settings = computationOptions.getFragmentProperty("weight_settings");
		}

	}

	/**
	 * Class store observed rate, counts from observed speed/weight/vclass etc
	 */
	static class MultDimensionalEnforcementOutput extends MultDimensionalStorageCube
	{
		private final Map<Integer,int[]> countsByChannelID = new HashMap<Integer,int[]>();
		private Map<Integer,Integer> chIndex;
		public int ignored;

		public void init(RawTrafficDataHeader header, FragmentComputationOptions computationOptions) throws Exception
		{
			// Clearing first stops a second init from appending dimensions to the ones from an
			// earlier run.
			dimensions.clear();
			countsByChannelID.clear();

			MultDimensionalEnforcementOutput_Options options = new MultDimensionalEnforcementOutput_Options();
			options.setFromComputationOptions(computationOptions);

			// setup speed dimension
			SpeedLimitBinnedDimension speedrules = new SpeedLimitBinnedDimension();
			// The factory fills speedrules.tiers from the settings string, or from null when no
			// setting was given, together with the header and the options.
			EnforcementAlgorithmFactory.setSpeedLimits((options.speed_settings != null ? options.speed_settings.value : null), header, computationOptions, speedrules.tiers);

			// setup weight dimension
			WeightLimitBins weightrules = new WeightLimitBins();
			EnforcementAlgorithmFactory.setWeightLimits((options.weight_settings != null ? options.weight_settings.value : null), header, computationOptions, weightrules.tiers);

			// setup dimensions
			this.add(speedrules);
			this.add(weightrules);
			this.add(new EnfVehicleClassification(header.T.TC));
			this.add(new HOD());
			this.add(new DOW());

			// setup channel indexes for Y-categories
			chIndex = header.getChannelIndex();

			// create counts array for each channel
			int totalBins = this.totalNumberOfBins();
			// Every channel in the header gets an array of the cube's total bin count, indexed by
			// getSeriesID.
			for (ChannelData channel : header.S.getAllChannels())
			{
				int[] counts = new int[totalBins];
				countsByChannelID.put(channel.getChannelID(), counts);
			}

			// count of ignored vehicle records
			ignored = 0;
		}

		public int getCount(int channelID)
		{
			int result = 0;
			// The channel must be one listed in the header; for any other ID the map returns null.
			for (int c : countsByChannelID.get(channelID))
				result += c;
			return result;
		}

		public Iterable<Integer> getChannelIDs()
		{
			return countsByChannelID.keySet();
		}

		public int[] getCounts(int channelID)
		{
			return countsByChannelID.get(channelID);
		}

		/**
		 * Walks every cell by incrementing a bin index until it wraps back to zero. seriesID
		 * advances in step with the index, so the nth step reads counts[n]. Cells with zero counts
		 * are skipped.
		 */
		public void storeInto(NumericReportData result)
		{
			for (Integer channelID : this.getChannelIDs())
			{
				MultDimensionalStorageCube.BinIndexValue index = this.createBinIndexValue();
				int seriesID = 0;
				// A do-while is used because the walk starts at the all-zero index, which would
				// otherwise end the loop before its first pass.
				do
				{
					int[] counts = this.getCounts(channelID);
					if (counts[seriesID] > 0)
					{
						int xIntervalID = chIndex.get(channelID);
						result.setValue(seriesID, xIntervalID, counts[seriesID]);
					}
					index.increment();
					seriesID++;
				} while (!index.isZero());
			}
		}

		private MultDimensionalStorageCube.BinIndexValue getIndex(VehicleRec rec)
		{
			MultDimensionalStorageCube.BinIndexValue index = this.createBinIndexValue();
			for (int dimID = 0; dimID < this.dimensions.size(); dimID++)
			{
				// Each dimension reports its bin for the record, in the order the dimensions were
				// added.
				index.dimensionValues[dimID] = this.dimensions.get(dimID).getBin(rec);
			}
			return index;
		}

		public void add(VehicleRec rec)
		{
			MultDimensionalStorageCube.BinIndexValue indexValue = getIndex(rec);
			// increment count
			try
			{
				// A channel not in the header yields a null array, and the resulting exception,
				// like any other in this block, is counted in ignored.
				int[] counts = getCounts(rec.channelID);
				counts[indexValue.getSeriesID()]++;
			}
			catch (Exception ex)
			{
				ignored++;
			}
		}

		public FragmentComputationOptions createComputationOptions(String key)
		{
			MultDimensionalEnforcementOutput_Options result = new MultDimensionalEnforcementOutput_Options();
			return result.createComputationOptions(key);
		}

	}

	public static class DOW extends BinnedDimension
	{
		public DOW()
		{
			super("dow",7);
		}

		@Override
		public int getBin(VehicleRec veh)
		{
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(veh.getTime());
			// DAY_OF_WEEK runs from Sunday = 1, so the bins run from 0 (Sunday) to 6 (Saturday).
			return gc.get(Calendar.DAY_OF_WEEK) - 1;
		}
	}

	public static class HOD extends BinnedDimension
	{
		public HOD()
		{
			super("hod",24);
		}

		@Override
		public int getBin(VehicleRec veh)
		{
			return RawFmtUtils.getHour(veh.getTime());
		}
	}

	public static class EnfVehicleClassification extends BinnedDimension
	{
		public EnfVehicleClassification(ClassifiedVehTypeDef TC)
		{
			// One more than the maximum bin, so that classes 0 through the maximum each have a
			// bin.
			super("cls",TC.getMaximumBin() + 1);
		}

		@Override
		public int getBin(VehicleRec veh)
		{
			return veh.getTCValue();
		}
	}

	public static class SpeedLimitBinnedDimension extends BinnedDimension
	{
		final ThreeTieredSpeed tiers = new ThreeTieredSpeed();

		public SpeedLimitBinnedDimension()
		{
			super("spd",ThreeTieredSpeed.numberOfBins());
		}

		@Override
		public int getBin(VehicleRec veh)
		{
			// Classification uses the record's speed in km/h.
			return tiers.getSpeedViolationBin(veh.speedKph);
		}
	}

	public static class WeightLimitBins extends BinnedDimension
	{
		final ThreeTieredWeight tiers = new ThreeTieredWeight();

		public WeightLimitBins()
		{
			super("wgt",ThreeTieredWeight.numberOfBins());
		}

		@Override
		public int getBin(VehicleRec veh)
		{
			return tiers.getWeightViolationBin(veh);
		}
	}

}
