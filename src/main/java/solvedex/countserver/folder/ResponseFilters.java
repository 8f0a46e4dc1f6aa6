package solvedex.countserver.folder;

import solvedex.gcfuri.protocol.ResponseObservationsEnum;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.ConvertByLaneToByDir;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.IntUnaryOperator;

/**
 * The response options of a count request (uri_response_td, uri_response_duration,
 * uri_response_ca, uri_response_vv) applied to data loaded from the folder. Each changes the data
 * in place.
 */
public class ResponseFilters {

	/**
	 * Keeps only the records in [from, to) and sets the header's sample range to it.
	 */
	public static RawTrafficData cut(RawTrafficData data, long from, long to) {
		RawTrafficData result = data.copyFromHeader();
		result.header.S.SR.set(from, to);
		for (VehicleTallyRec tally : data.tallies())
			if (tally.getTimeActualStart() >= from && tally.getTimeActualStart() < to)
				result.addTally(tally);
		for (VehicleRec veh : data.observations())
			if (veh.getTime() >= from && veh.getTime() < to)
				result.addObservation(veh);
		for (MonitoringEventRec event : data.monitoringevents())
			if (event.getTime() >= from && event.getTime() < to)
				result.addMonitoringEvent(event);
		return result;
	}

	/**
	 * Re-tallies into periods of td, each combining duration successive periods (counted from the
	 * period holding the sample start). A td finer than the data's, or either of them off, leaves
	 * the period as it is; a null td keeps the data's.
	 */
	public static void setTD(RawTrafficData data, TallyDurationEnum td, int duration) {
		TallyDurationEnum current = data.header.T.TD;
		// When either side is off, or the data has no TD, nothing changes.
		if (current == null || current == TallyDurationEnum.off || td == TallyDurationEnum.off)
			return;
		// For example, hourly data asked for in 15-minute periods stays hourly.
		if (td == null || td.ordinal() < current.ordinal())
			td = current;
		// Same period and no combining: there is nothing to do.
		if (td == current && duration <= 1)
			return;
		regroup(data, td, duration, channelID -> channelID);
	}

	/**
	 * Replaces the tallies by their sums per new channel and per period of td (of duration
	 * periods each).
	 */
	private static void regroup(RawTrafficData data, TallyDurationEnum td, int duration, IntUnaryOperator newChannel) {
		List<VehicleTallyRec> tallies = new ArrayList<>(data.tallies());
		if (tallies.isEmpty()) {
			data.header.T.TD = td;
			return;
		}
		// the starts depend on the header's TD, so they are read before it changes
		long[] starts = new long[tallies.size()];
		long first = Long.MAX_VALUE;
		for (int i = 0; i < starts.length; i++) {
			starts[i] = tallies.get(i).getTimeActualStart();
			first = Math.min(first, starts[i]);
		}
		// Groups of duration periods count from the period holding the sample start, or from the
		// earliest tally when there is no start.
		final GregorianCalendar base = td.trim(data.header.S.SR.hasStartTime() ? data.header.S.SR.getStartTime() : first);
		data.header.T.TD = td;
		LinkedHashMap<String, VehicleTallyRec> sums = new LinkedHashMap<>();
		for (int i = 0; i < starts.length; i++) {
			GregorianCalendar period = td.trim(starts[i]);
			if (duration > 1) {
				long periods = td.diff(base, period);
				period = (GregorianCalendar) base.clone();
				// Rounds down to a multiple of duration periods from base. Hourly, duration 3,
				// base 00:00: a tally at 05:00 gives 5 − 2 = 3, so 03:00. floorMod makes −1 give
				// −3, not 0.
				td.add(period, (int) (periods - Math.floorMod(periods, (long) duration)));
			}
			long start = period.getTimeInMillis();
			int channelID = newChannel.applyAsInt(tallies.get(i).channelID);
			// Tallies are summed per channel and period start; the map keeps first-seen order
			// until the sort.
			VehicleTallyRec sum = sums.get(channelID + "/" + start);
			if (sum == null) {
				// Sub-hour tallies carry their index within the hour, taken from the minute; the
				// others use 0.
				int subPeriod = td.isSubHour() ? td.getHourlySubPeriod(RawFmtUtils.getMinute(start)) : 0;
				sum = data.header.T.create(channelID, subPeriod, start);
				sums.put(channelID + "/" + start, sum);
			}
			sum.addToTotals(tallies.get(i));
		}
		// Sorted because first-seen order need not be time order.
		data.clearTallies();
		data.addTallies(sums.values());
		data.sortTallies();
	}

	/**
	 * channel (or null) keeps the channels; direction merges the lanes of each direction that has
	 * more than one; station sums every channel into channel 0.
	 */
	public static void setChannelAggregation(RawTrafficData data, ChannelAggregationEnum ca) throws Exception {
		if (ca == null || ca == ChannelAggregationEnum.channel)
			return;
		if (ca == ChannelAggregationEnum.direction) {
			for (ChannelDirEnum dir : data.header.S.getToDirections())
				if (data.header.S.getChannelsInToDirection(dir).getNumberOfChannels() >= 2) {
					new ConvertByLaneToByDir().operate(data);
					return;
				}
			return;
		}
		ArrayList<Integer> channels = new ArrayList<>();
		// The IDs are collected first so channels are not removed while they are being walked.
		data.header.S.getAllChannels().forEach(c -> channels.add(c.getChannelID()));
		for (Integer channelID : channels)
			data.header.S.removeChannel(channelID);
		data.header.S.addChannel(0);
		// Vehicles move to channel 0 with their tallies.
		for (VehicleRec veh : data.observations())
			veh.channelID = 0;
		// Same period, duration 1: this only merges the channels.
		regroup(data, data.header.T.TD, 1, channelID -> 0);
	}

	/**
	 * none drops the vehicle records, noaxles keeps them without their axles, all keeps
	 * everything.
	 */
	public static void setObservations(RawTrafficData data, ResponseObservationsEnum vv) {
		if (vv == null || vv == ResponseObservationsEnum.none) {
			data.clearObservations();
			// The header's vehicle sections are cleared along with the records.
			data.header.VV.clear();
			data.header.VA.clear();
			data.header.VG.clear();
			return;
		}
		if (vv == ResponseObservationsEnum.noaxles) {
			for (VehicleRec veh : data.observations()) {
				veh.axles.clear();
				// axleGroups may be null; axles is always cleared.
				if (veh.axleGroups != null)
					veh.axleGroups.clear();
			}
			data.header.VA.clear();
			data.header.VG.clear();
		}
	}
}
