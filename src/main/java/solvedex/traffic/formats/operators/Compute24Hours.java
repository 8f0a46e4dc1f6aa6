package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.RawTrafficDataTrafficElement;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Per hour counts. The results are per day and hour. An "IncludedValue" object needs to be passed to the constructor of the
 * operator, it defines what counts.
 *
 * The result can be collected from {@link #allDays()} or from the method {@link #getDay(Long)} (using the start time
 * of a day in millis) and the resulting {@link DailyStructure} object.
 *
 */
public class Compute24Hours implements RawTrafficDataOperator
{
	final public HashMap <Long, DailyStructure> days=new HashMap <Long, DailyStructure>();

	private final DailyStructureBuilder structureBuilder;

	public boolean hasResult()
	{
		// True once any day was created, even if every record was excluded by the IncludedValue
		// and all hours are still null.
		return days.size()>0;
	}

	/// Default Motorized counts per channel
	public static Compute24Hours createMotorizedByChannel()
	{
		IncludedValue iv=new IncludedValue_DefaultMotorized();
		return new Compute24Hours(new BuildByChannel(iv));
	}

	/// Arbitrary counts per channel
	public static Compute24Hours createByChannel(IncludedValue iv)
	{
		return new Compute24Hours(new BuildByChannel(iv));
	}

	/// Arbitrary counts per direction
	public static Compute24Hours createByToDirection(IncludedValue iv)
	{
		return new Compute24Hours(new BuildByToDirection(iv));
	}
	
	public static Compute24Hours createMotorizedByToDirection()
	{
		IncludedValue iv=new IncludedValue_DefaultMotorized();
		return createByToDirection(iv); 
	}
	
	/// the operator can be created directly with the builder (This is the actual constructor)
	public Compute24Hours(DailyStructureBuilder st)
	{
		this.structureBuilder=st;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception
	{
		// Tallies and observations are never mixed: if any tally was processed, the observations
		// of the same data are ignored.
		int countTallies=operateTallies(data);
		if (countTallies>0)
			return; // Tallies take precedence over observations.

		operateVehicles(data);
	}

	/// The passed tallies, if any, can be processed
	public int operateTallies(RawTrafficData data)
	{
		int countTallies=0;
		for (VehicleTallyRec rec : data.tallies())
		{
			// Records are grouped by the start of their day, so a file spanning midnight fills two
			// DailyStructure entries.
			GregorianCalendar day=RawFmtUtils.trimDay(rec.getTime());
			DailyStructure ds=days.get(day.getTimeInMillis());
			if (ds==null)
			{
				// The structure for a day is built from the header of the first data holding that
				// day; later data for the same day adds to it without rebuilding.
				ds=structureBuilder.create(day.getTimeInMillis(), data.header.T, data.header.S);
				days.put(day.getTimeInMillis(), ds);
			}
			// Each tally is counted even when the IncludedValue returns null for it, so the
			// returned count reflects tallies seen, not tallies included.
			ds.add(rec, data.header.F.FU);
			countTallies++;
		}
		return countTallies;
	}

	/// Observations, if any, can be processed
	public void operateVehicles(RawTrafficData data)
	{
		for (VehicleRec rec : data.observations())
		{
			accept(rec, data.header);
		}
	}

	public void accept(VehicleRec rec, RawTrafficDataHeader header)
	{
		GregorianCalendar day=RawFmtUtils.trimDay(rec.getTime());
		DailyStructure ds=days.get(day.getTimeInMillis());
		if (ds==null)
		{
			ds=structureBuilder.create(day.getTimeInMillis(), header.T, header.S);
			days.put(day.getTimeInMillis(), ds);
		}
		ds.add(rec, header.F.FU);
	}

	/**
	 * Returns all days, sorted by their start time.
	 * @return the daily structures in chronological order
	 */
	public List <DailyStructure> allDays()
	{
		// The keys are copied and sorted so the result is in chronological order, which the
		// HashMap itself does not keep.
		ArrayList <Long> dayTimesSorted=new ArrayList <Long>();
		dayTimesSorted.addAll(days.keySet());
		Collections.sort(dayTimesSorted);
		ArrayList <DailyStructure> result=new ArrayList <DailyStructure>();
		for (Long l : dayTimesSorted)
			result.add(days.get(l));
		return result;
	}

	/**
	 * Gets a single day.
	 *
	 * @param dayTime the start time of the day in millis
	 * @return the day, or null if there is no data for it
	 */
	public DailyStructure getDay(Long dayTime)
	{
		return days.get(dayTime);
	}

	/**
	 * Averages each hour across days, skipping days where that hour is null, e.g. hour 8 with 100
	 * and 140 on two days and null on a third gives 120.0; hours with no value on any day stay
	 * null.
	 */
	public Double[] getAverage24(int indexID)
	{
		int [] numberOfHoursUsed=new int [24];
		int [] totalVolumes=new int [24];
		for (DailyStructure ds : days.values())
		{
			Integer[] c=ds.get24Hours(indexID);
			if (c!=null)
				for (int h=0; h<24; h++)
					if (c[h]!=null)
					{
						numberOfHoursUsed[h]++;
						// Volumes are summed as int across all days before dividing.
						totalVolumes[h]+=c[h];
					}
		}
		Double[] result=new Double [24];
		for (int h=0; h<24; h++)
			if (numberOfHoursUsed[h]>0)
				result[h]=((double)totalVolumes[h])/(double)numberOfHoursUsed[h];
		return result;
	}

	/**
	 * This class defines what counts. There is an implementation for the "standard" version, which only counts motorized types
	 * of observations using the TrafficMonitoringTallyFieldNamespace.motorized value only, but how these are counted
	 * still depends on the {@link DailyStructure} that has been built depending on the associated {@link DailyStructureBuilder}.
	 * <p>
	 * For example, with an observations file, you could count motorized vehicles only, or bicycles only, or anything you want, 
	 * giving a value of 1 for all VehicleRecs. It is possible to pass anything in the get(VehicleRec , UnitsUsed) method.
	 * 
	 *
	 */
	public interface IncludedValue
	{
		/** 
		 * Specifies what is part of the count for Tallies. 
		 * @return the number to use in the count. Can be null.
		 */
		public Number get(VehicleTallyRec rec, UnitsUsed FU);
		/** 
		 * Specifies what is part of the count for VehicleRecs. If null is returned, the record is not counted at all.
		 * @return the number to use in the count. Can be null.
		 */
		public Number get(VehicleRec rec, UnitsUsed FU);

		/**
		 * Applies a correction to the given value, if needed.
		 * 
		 * @param value
		 * @return the corrected value
		 */
		public double correctedValue(double value);
	}
	public static class IncludedValue_DefaultMotorized implements IncludedValue
	{
		@Override
		public Number get(VehicleTallyRec rec, UnitsUsed FU)
		{
			return TrafficMonitoringTallyFieldNamespace.motorized.get(rec, FU);
		}
		@Override
		public Number get(VehicleRec rec, UnitsUsed FU)
		{
			// Every observation counts as one vehicle, whatever its type or size, while tallies
			// use only the motorized field.
			return 1; // default value for an observation : 1 vehicle. No size or type wanted.
		}
		@Override
		public double correctedValue(double value)
		{
			// No correction is applied; the value is returned as is.
			return value;
		}
	}
	public static interface DailyStructureBuilder
	{
		/**
		 * lists the indexes, usually channel or direction IDs.
		 * @param S a station that gives the indexes
		 * @return the indexes.
		 */
		public Set <Integer> getIndexes(RawTrafficDataStation S);

		/**
		 * create a data object based on the time, the parameters given by the header and the builder itself.
		 *
		 * @param time in millis
		 * @param T the tally records definition
		 * @param S the station
		 * @return the resulting data object
		 */
		public DailyStructure create(long time, TallyRecordsDef T, RawTrafficDataStation S);
	}
	/**
	 * Contains any desired data over 24 hours. When created with a specific {@link IncludedValue} implementation, it
	 * may contain categories split differently or summed when matching the criteria.
	 *
	 *
	 */
	public static abstract class DailyStructure implements TimedObject
	{
		protected final IncludedValue includeValueComputer;
		private final long dayStart;
		protected final RawTrafficDataStation S;

		@Override
		final public long getTime()
		{
			return dayStart;
		}
		public DailyStructure(long day, RawTrafficDataStation S, IncludedValue iv)
		{
			dayStart=day;
			this.S=S;
			includeValueComputer=iv;
		}
		/**
		 * Data is  Tallies
		 * @param rec
		 * @param FU
		 */
		public abstract void add(VehicleTallyRec rec, UnitsUsed FU);
		/**
		 * Data is  Observations
		 * @param rec
		 * @param FU
		 */
		public abstract void add(VehicleRec rec, UnitsUsed FU);


		public abstract int getNumberOfObservations(int indexID, int hourOfDay);

		/// get the 24 values in one method call.
		public abstract Integer[] get24Hours(int indexID);

		/**
		 * The sum of the hourly values; null if no hour has a value.
		 * @param mustContainAllHours when true, all 24 values must be provided or the result is null.
		 * @return A supplier number containing all hours summed. The supplier may not supply a result when requested. 
		 *         The supplier does not need to be executed to know the type. It will always be a {@link DailyStructure_Sum}.
		 */
		public final Supplier<Number> getSum(int indexID, boolean mustContainAllHours)
		{
			// A new supplier is returned on every call and reads the structure only when get() is
			// called, so it reflects data added after its creation.
			return new DailyStructure_Sum(this, indexID, mustContainAllHours);
		}
		/**
		 * The summed values divided by the number of observations.
		 * @param mustContainAllHours when true, all 24 values must be provided or the result is null. 
		 * @return an average for the day of all the observations in all 24 hours. 
		 */
		public final Supplier<Number> getAvg(int indexID, boolean mustContainAllHours)
		{
			return new DailyStructure_Avg(this, indexID, mustContainAllHours);
		}
		/**
		 * The count of observations in the given category
		 * @param indexID
		 * @param mustContainAllHours when true, all 24 values must be provided or the result is null. 
		 * @return
		 */
		public final Supplier<Number> getCount(int indexID, boolean mustContainAllHours)
		{
			return new DailyStructure_Count(this, indexID, mustContainAllHours);
		}		
		
		/// List the index IDs. This method should return the same list of indexes as getIndexes(RawTrafficDataStation S).
		public abstract List <Integer> getIndexIDs();
	}

	/**
	 * See {@link DailyStructure#getCount(int, boolean)}
	 * 
	 *
	 */
	public static class DailyStructure_Count implements Supplier<Number>
	{
		private final int indexID;
		private final boolean mustContainAllHours;
		private final DailyStructure parent;
		private DailyStructure_Count(DailyStructure parent, int indexID,
				boolean mustContainAllHours)
		{
			this.parent=parent;
			this.indexID=indexID;
			this.mustContainAllHours=mustContainAllHours;
		}

		@Override
		public Number get()
		{
			Integer[] result24=parent.get24Hours(indexID);
			if (result24==null)
				return null;
			int observations=0;
			for (int hourOfDay=0; hourOfDay<result24.length; hourOfDay++)
			{
				if (result24[hourOfDay]==null)
				{
					if (mustContainAllHours)
						return null;
				}
				else
					observations+=parent.getNumberOfObservations(indexID, hourOfDay);
			}
			// With mustContainAllHours false, a day with every hour null returns 0 rather than
			// null.
			return observations;
		}
	}
	
	public static class DailyStructure_Sum implements Supplier<Number>
	{
		private final int indexID;
		private final boolean mustContainAllHours;
		private final DailyStructure parent;
		private DailyStructure_Sum(DailyStructure parent, int indexID,
				boolean mustContainAllHours)
		{
			this.parent=parent;
			this.indexID=indexID;
			this.mustContainAllHours=mustContainAllHours;
		}

		@Override
		public Number get()
		{
			boolean containsNoNullValues=false;
			Integer[] result24=parent.get24Hours(indexID);
			if (result24==null)
				return null;
			int result=0;
			for (Integer h : result24)
			{
				if (h==null)
				{
					if (mustContainAllHours)
						return null;
				}
				else
				{
					// Set once any hour has a value, so a day whose 24 hours are all null gives
					// null instead of 0.
					containsNoNullValues=true;
					// With mustContainAllHours false, missing hours are treated as absent, e.g. 10
					// and 5 with 22 nulls give 15.
					result+=h;
				}
					
			}
			if (containsNoNullValues)
				return result;
			else
				return null;
		}
	}
	public static class DailyStructure_Avg implements Supplier<Number>
	{
		private final int indexID;
		private final boolean mustContainAllHours;
		private final DailyStructure parent;
		private DailyStructure_Avg(DailyStructure parent, int indexID,
				boolean mustContainAllHours)
		{
			this.parent=parent;
			this.indexID=indexID;
			this.mustContainAllHours=mustContainAllHours;
		}

		@Override
		public Number get()
		{
			Integer[] result24=parent.get24Hours(indexID);
			if (result24==null)
				return null;
			int observations=0;
			int counts=0;
			for (int hourOfDay=0; hourOfDay<result24.length; hourOfDay++)
			{
				if (result24[hourOfDay]==null)
				{
					if (mustContainAllHours)
						return null;
				}
				else
				{
					// Sums the hourly values and their observation counts separately; the result
					// is the mean value per observation, e.g. 30 over 20 observations gives 1.5.
					counts+=result24[hourOfDay];
					observations+=parent.getNumberOfObservations(indexID, hourOfDay);
				}
			}
			
			if (observations==0)
				return null;
			// The division is done in double, so the result is a Double.
			return (double)counts/observations;
		}
		
	}
	private static class BuildByChannel implements DailyStructureBuilder
	{
		private final IncludedValue includedValue;
		public BuildByChannel(
				IncludedValue iv)
		{
			this.includedValue=iv;
		}

		@Override
		public DailyStructure create(long time, TallyRecordsDef T,
				RawTrafficDataStation S)
		{
			return new DailyStructureCountPerChannel(time, S, includedValue);
		}

		@Override
		public Set <Integer> getIndexes(RawTrafficDataStation S)
		{
			// Several channels sharing an ID collapse to one index in the set.
			HashSet <Integer> result=new HashSet <Integer>();
			for (ChannelData cd : S.getAllChannels())
				result.add(cd.getChannelID());
			return result;
		}
	}
	public static class BuildByToDirection implements DailyStructureBuilder
	{
		private final IncludedValue includedValue;

		protected BuildByToDirection(IncludedValue iv)
		{
			this.includedValue=iv;
		}
		
		@Override
		public DailyStructure create(long time, TallyRecordsDef T,
				RawTrafficDataStation S)
		{
			return new DailyStructureCountPerDirection(time, S, includedValue);
		}

		@Override
		public Set <Integer> getIndexes(RawTrafficDataStation S)
		{
			HashSet <Integer> result=new HashSet <Integer>();
			// Channels going the same way collapse to one direction code, matching the entries
			// made in DailyStructureCountPerDirection.
			for (ChannelData cd : S.getAllChannels())
				result.add(cd.to1.getDir().getCode());
			return result;
		}
		
	}
	public static class TwentyFourValuesAndObservations
	{
		Integer[] values24=new Integer[24];
		/// Numbers of observations included in each hour. Tallies add no observations, each VehicleRec adds one.
		int[] observations24=new int[24];
		protected void add(int hour, int value, int numobservations)
		{
			// A null hour means nothing was added yet, which keeps "no data" apart from a real
			// zero count; the first add sets the value and later adds sum onto it.
			if (values24[hour]==null)
				values24[hour]=value;
			else
				values24[hour]+=value;
			// Tallies pass 0 here and observations pass 1, so an hour made only from tallies can
			// carry a volume with an observation count of 0.
			observations24[hour]+=numobservations;
		}
	}

	abstract static class DailyStructureForIncluded extends DailyStructure
	{
		private final HashMap <Integer, TwentyFourValuesAndObservations> _24=new HashMap <Integer, TwentyFourValuesAndObservations>();

		public DailyStructureForIncluded(long day, RawTrafficDataStation S,
				IncludedValue iv)
		{
			super(day, S, iv);
		}

		protected void addToCounts24(Integer index)
		{
			// Each call replaces any existing entry for the index with a fresh, empty set of 24
			// hours, so registering an index twice drops what it had collected.
			_24.put(index, new TwentyFourValuesAndObservations());
		}
		@Override
		public void add(VehicleTallyRec rec, UnitsUsed FU)
		{
			Number count=includeValueComputer.get(rec,FU);
			// A null from the IncludedValue drops the tally entirely; the hour stays null if
			// nothing else fills it.
			if (count!=null)
				add(rec.getTime(), getIndex(rec), count.intValue(), 0);
		}

		@Override
		public void add(VehicleRec rec, UnitsUsed FU)
		{
			Number count=includeValueComputer.get(rec, FU);
			// Each accepted observation adds its value and one observation, e.g. three records
			// valued 1 give a value of 3 and an observation count of 3.
			if (count!=null)
				add(rec.getTime(), getIndex(rec), count.intValue(), 1);
		}
		public void add(long time, int index, int value, int numobservations)
		{
			// Only indexes registered at construction have an entry here; records are filed under
			// the hour of their own timestamp.
			TwentyFourValuesAndObservations c=getTwentyFourValuesAndObservations(index);
			c.add(RawFmtUtils.getHour(time),value, numobservations);
		}

		protected TwentyFourValuesAndObservations getTwentyFourValuesAndObservations(
				int index)
		{
			return _24.get(index);
		}

		@Override
		public List <Integer> getIndexIDs()
		{
			ArrayList <Integer> result=new ArrayList <Integer>();
			result.addAll(_24.keySet());
			// Sorted ascending so callers see indexes in a stable order regardless of HashMap
			// iteration.
			Collections.sort(result);
			return result;
		}

		@Override
		public Integer [] get24Hours(int indexID)
		{
			// The array returned is the live internal one, holding null for hours with no value.
			return getTwentyFourValuesAndObservations(indexID).values24;
		}
		@Override
		public int getNumberOfObservations(int indexID, int hourOfDay)
		{
			return getTwentyFourValuesAndObservations(indexID).observations24[hourOfDay];
		}


		protected abstract int getIndex(RawTrafficDataTrafficElement element);
	}
	public static class DailyStructureCountPerChannel extends DailyStructureForIncluded
	{
		public DailyStructureCountPerChannel(
				long day,
				RawTrafficDataStation S,
				IncludedValue iv)
		{
			super(day,S,iv);
			// Every channel of the station gets its entry up front, even with no traffic that day,
			// so getIndexIDs lists all channels and their hours stay null.
			for (ChannelData cd : S.getAllChannels())
				addToCounts24(cd.getChannelID());
		}


		@Override
		protected int getIndex(RawTrafficDataTrafficElement element)
		{
			return element.channelID;
		}

		public List<Integer> getChannelIDs()
		{
			return getIndexIDs();
		}

	}
	public static class DailyStructureCountPerDirection extends DailyStructureForIncluded
	{
		public DailyStructureCountPerDirection(long day, RawTrafficDataStation S,
				IncludedValue iv)
		{
			super(day,S,iv);
			// Several channels can share one direction code; they all map to the same entry, so
			// per-direction hours sum every channel heading that way.
			for (ChannelData cd : S.getAllChannels())
				addToCounts24(cd.to1.getDir().getCode());
		}


		@Override
		protected int getIndex(RawTrafficDataTrafficElement element)
		{
			// The direction is looked up through the station given at construction, so the
			// record's channel must exist on that station.
			return S.getChannel(element.channelID).to1.getDir().getCode();
		}
	}
}
