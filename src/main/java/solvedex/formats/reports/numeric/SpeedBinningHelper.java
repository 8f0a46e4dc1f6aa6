/*
 * Picks how vehicle speeds are grouped into tally speed bins and builds speed tallies from
 * per-vehicle records when a data set has none. ensureTalliesAreCreated returns early if speed
 * tallies already exist, or if the vehicle records carry no speed field. Otherwise it picks a
 * binning method from the "speedbin" fragment property or the speed unit, writes it into the
 * header's tally definition, and then rebuilds hourly tallies from the vehicles. The binning has
 * to be set before the rebuild runs.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;

public class SpeedBinningHelper
{
	abstract static class AbstractSpeedBinningMethod
	{
		abstract public void execute(TallyRecordsDef T);
	}
	
	static class ValueSpeedBinning extends AbstractSpeedBinningMethod //TODO: get this into the UI
	{
		public double kphBin;
		
		public ValueSpeedBinning(double kph)
		{
			kphBin = kph;
		}
		
		@Override
		public void execute(TallyRecordsDef T)
		{
			// The bin count is 150 divided by the bin width, truncated: a width of 10 gives 15
			// bins, and a width of 7 gives 21.
			T.TS.setFrom(null,(int)(150/kphBin), kphBin);
		}
	}
	
	static class WKSpeedBinning extends AbstractSpeedBinningMethod
	{
		final WKClassificationSystemName speedBins;
		
		WKSpeedBinning(WKClassificationSystemName bins)
		{
			speedBins = bins;
		}
		
		@Override
		public void execute(TallyRecordsDef T)
		{
			speedBins.set(T);
		}
	}
	
	protected static boolean hasTalliedSpeed(RawTrafficData data)
	{
		return data.numberOfTallies() > 0
				&& data.header.T.TS.isRecording();
	}
	
	protected static boolean hasVVSpeed(RawTrafficData data)
	{
		return data.numberOfObservations() > 0 && hasVVSpeed(data.header);
	}
	
	protected static boolean hasVVSpeed(RawTrafficDataHeader header)
	{
		return header.VV.contains(VehicleFieldsEnum.speed);
	}
	
	public static void applyFragmentOptions(FragmentComputationOptions target)
	{
		// Makes 5 kph bins the default "speedbin" value for newly made options.
		target.setFragmentProperty("speedbin", WKClassificationSystemName._5kph.getName());
	}

	protected static boolean ensureTalliesAreCreated(RawTrafficData data, FragmentComputationOptions computationOptions, EnumSpeedUnit speedUnit) throws Exception
	{
		if (hasTalliedSpeed(data))
			return true;
		
		if (!hasVVSpeed(data))
			return false;

		AbstractSpeedBinningMethod m = getBinningMethod(computationOptions, speedUnit);

		m.execute(data.header.T);

		// This runs only after the tally definition holds the chosen bins, so the rebuilt tallies
		// use them.
		RebuildHourlyTalliesFromVehicles op = channel_motorized_time.createRebuildHourlyOperator();
		op.operate(data);

		// Checks again rather than returning true, so this is false if the rebuild left no
		// recorded speed tallies.
		return hasTalliedSpeed(data);
	}

	public static AbstractSpeedBinningMethod getBinningMethod(FragmentComputationOptions computationOptions,
			EnumSpeedUnit speedUnit)
	{
		// Null options fall through to the unit-based default below.
		String speedbin = computationOptions != null ? computationOptions.getFragmentProperty("speedbin").value : null;

		if (speedbin != null)
		{
			try{
				// The property is tried first as a well-known bin-system name. If that throws, it
				// is tried as a numeric bin width. If both fail, the unit default is used.
				return new WKSpeedBinning(WKClassificationSystemName.fromName(speedbin));
			}catch(Throwable thr)
			{
				try
				{
					return new ValueSpeedBinning(Double.parseDouble(speedbin));
				}catch (Throwable t2){ }
			}
		}

		// Only mph picks 5 mph bins; every other unit gets 5 kph bins.
		return new WKSpeedBinning(speedUnit == EnumSpeedUnit.mph ? WKClassificationSystemName._5mph :  WKClassificationSystemName._5kph);
	}

}
