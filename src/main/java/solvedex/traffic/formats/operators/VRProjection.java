/*
 * Turns vehicle records into a per-second simulation: each record becomes a trajectory moving at
 * its recorded speed from its entry time, and each second from the earliest entry becomes a moment
 * listing trajectories still within their channel length. operate builds the timeline, stores it
 * in the active time computer, then fills and sends moments before trajectories, because
 * trajectory filtering and exit times read the observations the moment pass creates. TimeControl
 * picks the window both callbacks are filtered by.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.List;

/**
 * Projects vehicle records onto a timeline: a list of moments (one per second),
 * each holding the simulated observations present at that time, and a list of
 * trajectories, one per vehicle record.
 * */
public class VRProjection implements RawTrafficDataOperator
{
/*
 * PUBLIC INTERFACES
 * */
	public static interface VRProjectionPathCallback
	{
		/**
		 * A trajectory stops gaining observations once its nominal distance exceeds the length
		 * returned for its record's channel ID.
		 */
		double getChannelLengthM(int channelID);
	}

	private VRProjectionPathCallback pathCallback;

	public VRProjection(VRProjectionPathCallback pathCB) throws Exception
	{
		pathCallback = pathCB;
		if (pathCallback==null) throw new Exception("Path callback must not be null");
	}
	
	public static interface VRProjectionCallback extends AutoCloseable
	{
		/**
		 * Called once before any receive with the start and duration of the whole timeline, not of
		 * the selected window; callers here ignore the returned value.
		 */
		public abstract boolean start(long startTime, long durationMSecs) throws Exception;
	}
	public static interface MomentCallback extends VRProjectionCallback
	{
		/**
		 * Returning false stops delivery of further moments, and close is still called afterwards.
		 */
		boolean receive(TimelineMoment m) throws Exception;
	}
	public MomentCallback momentCallback;
	
	public static interface TrajectoryCallback extends VRProjectionCallback
	{
		boolean receive(TimelineTrajectory t) throws Exception;
	}
	public TrajectoryCallback trajectoryCallback;

	
/*
 * INTERNAL STORAGE
 * */
	public static final class SimulatedObservationRec
	{
		public final int timeSeconds;
		private final TimelineTrajectory traj;
		private final long currentAbsoluteTime;
		
		private SimulatedObservationRec(long absTime, int timeSeconds, TimelineTrajectory t)
		{
			this.currentAbsoluteTime = absTime;
			this.timeSeconds = timeSeconds;
			this.traj = t;
		}
		
		/**
		 * Set by the moment pass right after construction to the nominal distance at this
		 * observation's time.
		 */
		public double distanceM;
		public double distanceX, distanceY;
		
		public long getTime() { return currentAbsoluteTime; }
		public long getID() { return traj.ID; }
		public int getTypeClass() { return traj.object.getTCValue(); }
		public VehicleRec object() { return traj.object; }
	}

	public static final class TimelineTrajectory
	{
		private final VRProjectionTimeline parent;
		public final long ID;
		
		/**
		 * Empty until the moment pass runs; methods reading the last observation throw on an empty
		 * list.
		 */
		protected final List<SimulatedObservationRec> observations = new ArrayList<>();
		public final VehicleRec object;
		
		private TimelineTrajectory(VRProjectionTimeline parent, long ID, VehicleRec rec)
		{
			this.ID = ID;
			this.object = rec;
			this.parent = parent;
		}
		
		public int getChannelID() { return this.object.channelID; }

		public long getEntryAbsoluteTime() { return object.getTime(); }
		public long getEntryTimeSinceStart() { return this.object.getTime() - computer().getStartTime(); }
		public long getExitTimeSinceStart() { return lastObservation().getTime() - computer().getStartTime(); }
		/**
		 * Example: entry 30000 ms after the start with a duration of 120000 ms gives 0.25.
		 */
		public double getEntryTimeAsFractionOfTotal() { return (double)this.getEntryTimeSinceStart() / computer().getDurationMSecs();}
		public long getNominalExitTime() { return lastObservation().getTime(); }
		public double getNominalExitTimeAsFractionOfTotal() { long d=this.getNominalExitTime() - computer().getStartTime(); return (double)d / computer().getDurationMSecs();}

		private TimeComputer computer()
		{
			// Reads whichever time computer the owning projection holds at call time, so these
			// values follow later TimeControl changes.
			return parent.parent.timeControl.computer;
		}

		private SimulatedObservationRec lastObservation() { return observations.get(observations.size()-1); }

		public double getNominalLastDistanceM() { return lastObservation().distanceM; }
		
		public double getMetersPerSecond()
		{
			// 0.27777777 approximates 1000/3600, converting km/h to m/s; 36 km/h gives about 10
			// m/s.
			return object.getSpeedKph() * 0.27777777;
		}
		
		public double getNominalDistanceM(long currentAbsoluteTime)
		{
			// Assumes constant speed since entry; 36 km/h and 5000 ms after entry gives about 50
			// m.
			double timeSecs = (currentAbsoluteTime - getEntryAbsoluteTime()) / 1000d;
			return getMetersPerSecond() * timeSecs;
		}
		
		public boolean isInScope(long time)
		{
			if (time < this.getEntryAbsoluteTime()) return false;
			return true;
		}
		
		@Override
		public String toString()
		{
			long entrySecs = this.getEntryTimeSinceStart() / 1000;
			long exitSecs = this.getExitTimeSinceStart() / 1000;
			long totalSecs = exitSecs - entrySecs;
			return "Entry " + entrySecs + " Exit " + exitSecs + " Total " + totalSecs;
		}
	}
	
	public static final class TimelineMoment
	{
		private final VRProjectionTimeline parent;
		public final long absoluteTime;
		public final int timeSec;
	
		private TimelineMoment(VRProjectionTimeline parent, long absTime, int tSec)
		{
			this.absoluteTime = absTime;
			this.timeSec = tSec;
			this.parent = parent;
		}
	
		public final List<SimulatedObservationRec> observations = new ArrayList<>();
	}

	
/*
 * IMPLEMENTATION
 * */
	
	@Override
	public void operate(RawTrafficData data) throws Exception
	{	// important that we set the INTERNAL start time before sending it
		// Nothing is computed unless a callback is set, speed is a header field, and there are at
		// least two records.
		if ((momentCallback==null) && (trajectoryCallback==null)) return;
		if (!data.header.VV.contains(VehicleFieldsEnum.speed)) return;
		if (data.numberOfObservations()<2) return;
		
		data.sortObservations();
		VRProjectionTimeline timeLine = new VRProjectionTimeline(this);
		for (VehicleRec rec : data.observations())
			timeLine.addTrajectory(rec);

		// Must happen before both passes, since the whole-file and offset computers read their
		// start and end times from this timeline.
		timeControl.computer.timeLine = timeLine;
		
		this.computeMomentsAndSendToCallback(timeLine);
		this.sendToTrajectoryCallback(timeLine);
	}
	
	private void sendToTrajectoryCallback(VRProjectionTimeline timeLine) throws Exception
	{
		long startTime = timeLine.getStartTime();
		
		if (trajectoryCallback!=null)
		{
			trajectoryCallback.start(startTime, timeLine.getDurationMSecs());
			for (TimelineTrajectory traj : timeLine.trajectories)
			{
				if (timeControl.computer.isInside(traj))
					if (!trajectoryCallback.receive(traj)) break;
			}
			trajectoryCallback.close();
		}
	}


	/**
	 * Caps the moment pass at seconds 0 through 43200, so at most 43201 moments.
	 */
	protected int MAX_HOURS = 12; 

	private void computeMomentsAndSendToCallback(VRProjectionTimeline timeLine) throws Exception
	{
		long startTime = timeLine.getStartTime();
		
		int seconds = 0;
		long currentAbsoluteTime = startTime;
		// The end time is the latest entry time and is excluded, so records entering at that
		// instant get no observation and are never sent as trajectories.
		while(currentAbsoluteTime < timeLine.getEndTime())
		{ // scan times from start to end in abs clock terms, sending inside maximally to callback
			TimelineMoment m = timeLine.addMoment(currentAbsoluteTime, seconds);
			for (TimelineTrajectory traj : timeLine.trajectories)
			{
				// break, not continue, assumes trajectories are in ascending entry time, so every
				// later one has not entered yet.
				if (!traj.isInScope(currentAbsoluteTime)) break;

				double distanceM = traj.getNominalDistanceM(currentAbsoluteTime);
				if (distanceM <= this.pathCallback.getChannelLengthM(traj.getChannelID()))
				{
					SimulatedObservationRec obsRec = new SimulatedObservationRec(currentAbsoluteTime, seconds, traj);
					obsRec.distanceM = distanceM;
					m.observations.add(obsRec);
					traj.observations.add(obsRec);
				}
			}

			seconds++;
			// Recomputed from the start rather than accumulated; seconds*1000 is int arithmetic,
			// well within range under the hour cap.
			currentAbsoluteTime = startTime + (seconds*1000);
			if (seconds > MAX_HOURS * 60*60) break; // don't let me get stuck on runaway loop
		}
		
		if (momentCallback!=null)
		{
			momentCallback.start(startTime, timeLine.getDurationMSecs());
			for (TimelineMoment m : timeLine.moments)
			{
				// Moments cover the whole timeline and are only filtered when sent; both window
				// edges are inclusive.
				if (timeControl.computer.isInside(m))
					if (!momentCallback.receive(m)) break;
			}
			momentCallback.close();
		}
	}
	
	
	
/*
 * MODEL AND HELPERS TO CONTROL WHAT IS ANALYZED 
 * */
	public final TimeControl timeControl = new TimeControl();
	
	public static class TimeControl
	{
		private TimeControl() {}
		
		/**
		 * Each setter replaces this with a new computer whose timeline is assigned on the next
		 * operate.
		 */
		private TimeComputer computer = new TimeComputer_WholeFile();
		
		public void setAbsoluteStartEnd(long startTime, long endTime)
		{
			this.computer = new TimeComputer_ByAbsoluteTime(startTime, endTime);
		}

		public void setDurationFromStart(long msecsFromStart, long msecsDuration)
		{
			this.computer = new TimeComputer_ByOffset(msecsFromStart, msecsDuration);
		}
		
		public void setDurationFromStartInMins(int minsFromStart, int minsDuration)
		{
			// Two minutes gives 120000; int multiplication overflows above 35791 minutes.
			setDurationFromStart(minsFromStart * 60000, minsDuration * 60000);
		}
		
	}
	
	abstract static class TimeComputer
	{
		protected VRProjectionTimeline timeLine;

		abstract long getStartTime();
		abstract long getEndTime();
		
		public long getDurationMSecs() { return getEndTime() - getStartTime(); }

		boolean isAfterStartTime(long currentAbsoluteTime) { return currentAbsoluteTime > getStartTime(); }
		boolean isAfterEndTime(long currentAbsoluteTime) { return currentAbsoluteTime > getEndTime(); }

		public boolean isInside(TimelineMoment m)
		{
			if (m.absoluteTime < getStartTime()) return false;
			if (m.absoluteTime > getEndTime()) return false;
			return true;
		}

		public boolean isInside(TimelineTrajectory traj)
		{
			// Sent only if wholly inside the window: entry at or after the start, at least one
			// observation, last observation at or before the end.
			if (traj.getEntryAbsoluteTime() < getStartTime()) return false;
			if (traj.observations.size() == 0) return false; // hasn't happened yet
			if (traj.getNominalExitTime() > getEndTime()) return false;
			return true;
		}

	}
	
	static class TimeComputer_WholeFile extends TimeComputer
	{
		long getStartTime() { return timeLine.startTime; }
		long getEndTime() { return timeLine.endTime; }
	}
	
	static class TimeComputer_ByAbsoluteTime extends TimeComputer
	{
		private final long startTime;
		private final long endTime;

		public TimeComputer_ByAbsoluteTime(long startTime, long endTime)
		{
			this.startTime = startTime;
			this.endTime = endTime;
		}
		long getStartTime() { return startTime; }
		long getEndTime() { return endTime; }
	}
	
	static class TimeComputer_ByOffset extends TimeComputer
	{
		private final long msecsFromStart;
		private final long msecsDuration;

		public TimeComputer_ByOffset(long msecsFromStart, long msecsDuration)
		{
			this.msecsFromStart = msecsFromStart;
			this.msecsDuration = msecsDuration;
		}
		/**
		 * Example: offset 60000 and duration 120000 select one to three minutes after the earliest
		 * entry.
		 */
		long getStartTime() { return this.timeLine.getStartTime() + msecsFromStart; }
		long getEndTime() { return getStartTime() + msecsDuration; }
	}
	
	
	
	

/*
 * TIMELINE MODEL CLASSES
 * */	
	public static class VRProjectionTimeline
	{
		/**
		 * Sentinels until the first trajectory is added; getDurationMSecs returns 0 until then.
		 */
		private long startTime = Long.MAX_VALUE;
		private long endTime = Long.MIN_VALUE;
		private final VRProjection parent;
		
		private VRProjectionTimeline(VRProjection p) { this.parent = p; }

		public long getEndTime() { return this.endTime; }
		public long getDurationMSecs() { if (startTime == Long.MAX_VALUE) return 0; else return endTime - startTime; }
		public long getStartTime() { return startTime; }
		
		public final List<TimelineMoment> moments = new ArrayList<>();
		public TimelineMoment addMoment(long absTime, int tSec)
		{
			TimelineMoment m = new TimelineMoment(this, absTime, tSec);
			moments.add(m);
			return m;
		}
		
		public final List<TimelineTrajectory> trajectories = new ArrayList<>(); 
		private TimelineTrajectory addTrajectory(VehicleRec rec)
		{
			TimelineTrajectory t = new TimelineTrajectory(this, trajectories.size() + 1, rec);
			// Start and end track entry times only, so the timeline spans entries, not exits.
			if (rec.getTime() < this.startTime) this.startTime = rec.getTime();
			if (rec.getTime() > this.endTime) this.endTime = rec.getTime();
			trajectories.add(t);
			return t;
		}
	}
}
