/*
 * Builds hourly volume records. load sorts tallies into nested maps keyed by day, then channel,
 * then hourly sub-period. Each leaf row holds 24 hourly totals. print writes one line per row:
 * type, state, functional class, station, direction, lane and date fields, followed by the row's
 * own fields. The days, channels and periods come out in HashMap iteration order, not time order.
 * Options are read only at print time.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public final class TMG2022VolumeDataRecords extends TMG2022DataRecord {

	
    // day -> channel -> hourly sub-period -> row
    private final Map<Long,VolumeDataHourChannelRowGrouping> map = new HashMap();

	public TMG2022VolumeDataRecords(PrintWriter pw) {
		super(pw);
	}

	@Override
	protected void load(RawTrafficData data) throws Exception {

		for (VehicleTallyRec tally : data.tallies()) {
			final int    channel = tally.channelID;
			final int    period  = tally.getHourlySubPeriod();
			// The key is the tally time reset to midnight, so all tallies from one calendar day
			// share one group.
			final long   time   = RawFmtUtils.resetMidnight(RawFmtUtils.newGregorianCalendar(tally.getTime()));

			if (!map.containsKey(time)) {
				VolumeDataHourChannelRowGrouping hour = new VolumeDataHourChannelRowGrouping(data.header);
				map.put(time, hour);
			}

			VolumeDataHourChannelRowGrouping hour   = map.get(time);
			ChannelData chGroup = data.header.S.getChannel(channel);

			if (!hour.map.containsKey(chGroup)) {
				hour.map.put(chGroup, new VolumeDataHourRowGrouping());
			}

			VolumeDataHourRowGrouping hourGroup   = hour.map.get(chGroup);

			if (!hourGroup.map.containsKey(tally.getHourlySubPeriod())) {
				// Creating the row computes its increment code, so data with an unsupported
				// duration fails at its first tally.
				hourGroup.map.put(period, new VolumeFileRow(data.header.T.TD, period, this));
			}

			VolumeFileRow row = hourGroup.map.get(period);
			row.addTally(tally);
		}
	}
	
	@Override
	protected void print(final char type, final TMG2022MotorizedTrafficExport.TMASExportOptions options) {
		
		
		for (long time : map.keySet()) {
			
			VolumeDataHourChannelRowGrouping channelHour = map.get(time);
			
			for (ChannelData cd : channelHour.map.keySet()) {
				
				VolumeDataHourRowGrouping hourGroup = channelHour.map.get(cd);
				 
				// Each sub-period has its own row. With 15-minute data, for example, the row for
				// period 2 collects the second quarter of every hour in the day.
				for (int period : hourGroup.map.keySet()) {
					
					VolumeFileRow row = hourGroup.map.get(period);
					
					// The record type character comes from the caller and is written first.
					print(type);
					
					print(options.stateCode);
					
					print(options.funcClass);
					
					print(options.stationID);
					
					// Direction and lane both come from the channel's to1 side.
					print(cd.to1.getDir().getCode());
					
					print(cd.to1.lane.getCode());
					
					print(RawFmtUtils.getYear(time));
					
					print(RawFmtUtils.getMonth(time)+1);
					
					// day of month
					print(RawFmtUtils.getDOM(time));
					
					// day of week
					print(RawFmtUtils.getDOW(time));

					// restriction, time increment and hourly volumes
					row.print();
				}
			}
		}
	}
	
	
	private static class VolumeFileRow {
		
		private final TMG2022VolumeDataRecords rec;
		
		private final TMG2022CountRestrictionCodes restrictions;
		private final TMG2022TimeIncrementCodes    increment;
		
		/**
		 * Indexed by hour of day, 0 to 23; any hour without a tally stays 0.
		 */
		private final int volumes[];
		
		public VolumeFileRow(final TallyDurationEnum TD, final int interval, TMG2022VolumeDataRecords rec) throws Exception {
			this.rec = rec;
			
			this.restrictions = TMG2022CountRestrictionCodes.NONE;

			this.increment    = TMG2022TimeIncrementCodes.compute(TD, interval);
			
			volumes         = new int[24];
		}

		public void addTally(final VehicleTallyRec tally) {
			// A later tally for the same hour replaces the earlier value rather than adding to it.
			// The int cast drops any fraction.
			volumes[RawFmtUtils.getHour(tally.getTime())] = (int) tally.trafficmonitoring.totalMotorized;
		}
		
		public void print() {
		
			rec.print(restrictions.getCode());
			
			rec.print(increment.getCode());
			
			for (int volume : volumes) {
				rec.print(volume);
			}

			rec.println();
		}
	}
	

	/**
	 * Maps a sub-period to its row, for one channel on one day.
	 */
	private static class VolumeDataHourRowGrouping {
		
		private final Map<Integer,VolumeFileRow> map = new HashMap();
		
		public VolumeDataHourRowGrouping() {
			
		}
	}
	
	/**
	 * Maps a channel to its sub-period groups for one day. Grouping depends on how ChannelData
	 * defines equals and hashCode.
	 */
	private static class VolumeDataHourChannelRowGrouping {
		
		private final Map<ChannelData,VolumeDataHourRowGrouping> map = new HashMap();
		
		public VolumeDataHourChannelRowGrouping(RawTrafficDataHeader header) {
			
		}
	}
}
