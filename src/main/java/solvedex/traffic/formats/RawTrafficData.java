package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The content of a traffic data file: its header and the body records, which are tallies,
 * vehicle observations and monitoring events, each kept in the order they were added until sorted.
 */
public class RawTrafficData implements ChannelIDChange {

	public final RawTrafficDataHeader header;

	private final ArrayList<VehicleTallyRec> tallies = new ArrayList<>();
	private final ArrayList<VehicleRec> observations = new ArrayList<>();
	private final ArrayList<MonitoringEventRec> monitoringEvents = new ArrayList<>();

	public RawTrafficData() {
		this(new RawTrafficDataHeader());
	}

	public RawTrafficData(RawTrafficDataHeader header) {
		this.header = header;
	}

	/**
	 * A new data object with a copy of this header (each header record written and read back)
	 * and no body records.
	 */
	public RawTrafficData copyFromHeader() {
		RawTrafficData result = new RawTrafficData();
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			// null means the header lacks that record. Each line is set separately, so records of
			// several lines come through whole. The copy goes through text, so result shares no
			// header objects with this.
			String[] lines = rec.getValues(header);
			if (lines == null) continue;
			for (String line : lines) rec.setValues(result.header, line);
		}
		return result;
	}

	// ------------------------------------------------------------------ tallies

	/** adds the tally at the end; false (and nothing added) for null */
	public boolean addTally(VehicleTallyRec tally) {
		if (tally == null) return false;
		// ArrayList.add always returns true.
		return tallies.add(tally);
	}

	public void addTallies(Collection<VehicleTallyRec> newTallies) {
		for (VehicleTallyRec t : newTallies) addTally(t);
	}

	public void removeTallies(List<VehicleTallyRec> toRemove) {
		// removeAll matches by equals and drops every occurrence.
		tallies.removeAll(toRemove);
	}

	public void clearTallies() {
		tallies.clear();
	}

	public int numberOfTallies() { return tallies.size(); }

	/** the tally at that position */
	public VehicleTallyRec getTally(int index) { return tallies.get(index); }

	/** the first tally held, or null when there is none */
	public VehicleTallyRec getFirstTally() {
		// First by position; this is the earliest only after sortTallies.
		return tallies.isEmpty() ? null : tallies.get(0);
	}

	/** the last tally held, or null when there is none */
	public VehicleTallyRec getLastTally() {
		return tallies.isEmpty() ? null : tallies.get(tallies.size() - 1);
	}

	/** the tallies held, as a read-only view */
	public List<VehicleTallyRec> tallies() { return Collections.unmodifiableList(tallies); }

	/** the tallies of one channel */
	public Iterable<VehicleTallyRec> tallies(int channelID) {
		List<VehicleTallyRec> result = new ArrayList<>();
		for (VehicleTallyRec t : tallies) {
			if (t.channelID == channelID) result.add(t);
		}
		return result;
	}

	/** by period start, then channel ID */
	public void sortTallies() {
		// List.sort is stable, so tallies with the same start and channel keep their order.
		tallies.sort(Comparator.comparingLong(VehicleTallyRec::getTimeActualStart)
				.thenComparingInt(t -> t.channelID));
	}

	/** the tallies grouped by period (tallies sharing a start), in time order */
	public List<TalliesInPeriod> toTalliesByPeriod() {
		Map<Long, TalliesInPeriod> byStart = new TreeMap<>();
		for (VehicleTallyRec t : tallies) {
			// Grouped by exact start in a TreeMap, so periods come out in ascending time. The
			// first tally of a start creates its group.
			TalliesInPeriod tip = byStart.get(t.getTimeActualStart());
			if (tip == null) byStart.put(t.getTimeActualStart(), TalliesInPeriod.create(header.S, t));
			else tip.add(t);
		}
		return new ArrayList<>(byStart.values());
	}

	/** the sum of the motorized totals of the tallies of each channel */
	public Map<Integer, Integer> getTalliedMotorizedVehsByChannel() {
		Map<Integer, Integer> result = new LinkedHashMap<>();
		for (VehicleTallyRec t : tallies) {
			// totalMotorized is cast to int, dropping any fraction. The LinkedHashMap keeps
			// channels in the order of their first tally.
			result.merge(t.channelID, (int) t.trafficmonitoring.totalMotorized, Integer::sum);
		}
		return result;
	}

	/**
	 * Sets SR from the earliest tally start to the latest tally end; does nothing without tallies.
	 * @param sortFirst sorts the tallies by time first
	 */
	public void setStationStartStopFromTallies(boolean sortFirst) {
		// start and end come from min and max over all tallies, so the result does not depend on
		// order; sortFirst only reorders the list.
		if (sortFirst) sortTallies();
		if (tallies.isEmpty()) return;
		long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
		for (VehicleTallyRec t : tallies) {
			start = Math.min(start, t.getTimeActualStart());
			end = Math.max(end, t.getTimeActualEnd());
		}
		header.S.SR.set(start, end);
	}

	// ------------------------------------------------------------------ observations

	public void addObservation(VehicleRec veh) {
		observations.add(veh);
	}

	public void addObservations(List<VehicleRec> vehs) {
		observations.addAll(vehs);
	}

	public void removeObservations(List<VehicleRec> vehs) {
		observations.removeAll(vehs);
	}

	public void clearObservations() {
		observations.clear();
	}

	public int numberOfObservations() { return observations.size(); }

	/** the observation at that position */
	public VehicleRec _getVehicleRec(int index) { return observations.get(index); }

	/** the observations held, as a read-only view */
	public List<VehicleRec> observations() { return Collections.unmodifiableList(observations); }

	/** gives the consumer each observation that passes the filter (all when the filter is null) */
	public void observations(Predicate<VehicleRec> filter, Consumer<VehicleRec> consumer) {
		for (VehicleRec v : observations) {
			if (filter == null || filter.test(v)) consumer.accept(v);
		}
	}

	/** by time, then channel, then id */
	public void sortObservations() {
		// A null comparator uses VehicleRec's own compareTo for the order.
		observations.sort(null);
	}

	/** the first and last observation held, both null when there is none */
	public ObservationRec[] getFirstAndLastObservation() {
		// First and last by position; these are the earliest and latest only after
		// sortObservations.
		if (observations.isEmpty()) return new ObservationRec[2];
		return new ObservationRec[] {observations.get(0), observations.get(observations.size() - 1)};
	}

	/** sets SR from the earliest to the latest observation time; does nothing without observations */
	public void setStationStartStopFromObservations() {
		if (observations.isEmpty()) return;
		long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
		for (VehicleRec v : observations) {
			start = Math.min(start, v.getTime());
			end = Math.max(end, v.getTime());
		}
		header.S.SR.set(start, end);
	}

	// ------------------------------------------------------------------ monitoring events

	public void addMonitoringEvent(MonitoringEventRec event) {
		monitoringEvents.add(event);
	}

	public Iterable<MonitoringEventRec> monitoringevents() { return monitoringEvents; }

	/** the events whose type ID is the name of that type */
	public List<MonitoringEventRec> getMonitoringEventsByType(MonitoringEventType type) {
		List<MonitoringEventRec> result = new ArrayList<>();
		for (MonitoringEventRec e : monitoringEvents) {
			// Calling equals on type's ID means events with a null type ID are simply skipped.
			if (type.getId().equals(e.getEventTypeID())) result.add(e);
		}
		return result;
	}

	/** by time; events of the same time keep their order */
	public void sortMonitoringEvents() {
		// List.sort is stable, which keeps events of the same time in their order.
		monitoringEvents.sort(Comparator.comparingLong(MonitoringEventRec::getTime));
	}

	/** moves every body record of channel oldID to newID; the header's channels are left alone */
	@Override
	public void changeChannel(int oldID, int newID) {
		// Records already on newID stay there, so two channels can merge into one.
		for (VehicleTallyRec t : tallies) if (t.channelID == oldID) t.channelID = newID;
		for (VehicleRec v : observations) if (v.channelID == oldID) v.channelID = newID;
		for (MonitoringEventRec e : monitoringEvents) if (Objects.equals(e.channelID, oldID)) e.channelID = newID;
	}
}
