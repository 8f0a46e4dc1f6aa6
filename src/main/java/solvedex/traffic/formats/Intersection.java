package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A station seen as an intersection: its legs (the directions channels come from or go to), its
 * turn movements (a pair of approach leg and depart leg, with the channels that count it) and its
 * pedestrian crossings. A channel's from direction is its approach leg and its to1 direction its
 * depart leg; a crossing channel (to1 usage crossing) crosses the leg of its to1 direction.
 */
public class Intersection {

	/** One leg: the channels coming in from it and those going out to it. */
	public static class IntersectionLeg {
		public final ChannelDirEnum dir;
		public final List<ChannelData> from = new ArrayList<>();
		public final List<ChannelData> to = new ArrayList<>();

		IntersectionLeg(ChannelDirEnum dir) { this.dir = dir; }
	}

	/** A pedestrian crossing channel and the leg it crosses. */
	public static class IntersectionCrossing {
		public final IntersectionLeg leg;
		public final ChannelData channel;

		IntersectionCrossing(IntersectionLeg leg, ChannelData channel) {
			this.leg = leg;
			this.channel = channel;
		}
	}

	/** A turn movement from the approach leg to the depart leg. */
	public static class TurnByDir {
		public final ChannelDirEnum approach;
		public final ChannelDirEnum depart;
		private final List<ChannelData> channels = new ArrayList<>();
		private final List<LatLongCoordinate> path = new ArrayList<>();

		public TurnByDir(ChannelDirEnum approach, ChannelDirEnum depart) {
			this.approach = approach;
			this.depart = depart;
		}

		/** approach code times 10 plus depart code, e.g. 51 from s to n */
		public int getCode() {
			// fromCode splits a code with / 10 and % 10, so the round trip holds only for
			// direction codes 0 to 9.
			return approach.getCode() * 10 + depart.getCode();
		}

		/** the turn of a code made by getCode */
		public static TurnByDir fromCode(int code) {
			return new TurnByDir(ChannelDirEnum.fromCode(code / 10), ChannelDirEnum.fromCode(code % 10));
		}

		public Iterable<ChannelData> getAllChannels() { return channels; }

		/** the first channel counting this turn, or -1 when none does */
		public int getChannelID() {
			return channels.isEmpty() ? -1 : channels.get(0).getChannelID();
		}

		/** the way points of the turn's path, from approach to depart */
		public Iterable<LatLongCoordinate> getPath() { return path; }

		public ChannelTurnEnum getTurn() { return ChannelTurnEnum.compute(approach, depart); }
	}

	/** The turn paths of the intersection. */
	public class IntersectionGeometry {
		/** Replaces the path of the intersection's turn with the same code as the given turn. */
		public void setTurnPath(TurnByDir turn, List<LatLongCoordinate> wayPoints) {
			// When the intersection has no such turn, the path goes on the given object, which is
			// not in turns and so is left out of getCentroidOfTurns.
			TurnByDir t = findTurn(turn.approach, turn.depart);
			if (t == null) t = turn;
			t.path.clear();
			t.path.addAll(wayPoints);
		}

		/** the centroid of the way points of all turn paths; an unset coordinate without any */
		public LatLongCoordinate getCentroidOfTurns() {
			List<LatLongCoordinate> points = new ArrayList<>();
			for (TurnByDir t : turns) points.addAll(t.path);
			return CoordinateObjectComputation.getCentroid(points);
		}
	}

	private String ID;
	private final LatLongCoordinate coordinate = new LatLongCoordinate();
	/**
	 * A TreeMap keyed by the enum, so legs come out in ChannelDirEnum declaration order.
	 */
	private final TreeMap<ChannelDirEnum, IntersectionLeg> legs = new TreeMap<>();
	/**
	 * Built from a station, this holds at most one turn per approach and depart pair. The
	 * constructor from a turn list keeps duplicates as given.
	 */
	private final List<TurnByDir> turns = new ArrayList<>();
	private final List<IntersectionCrossing> crossings = new ArrayList<>();
	private final IntersectionGeometry geometry = new IntersectionGeometry();

	/** from the station's channels, with its ID and position */
	public Intersection(RawTrafficDataStation S) {
		ID = S.SI.getValue();
		coordinate.setFrom(S.SG.point);
		for (ChannelData cd : S.getAllChannels()) {
			// A crossing never becomes a turn or sits in a leg's from or to list. It still creates
			// the leg it crosses, and a crossing whose to1 is undefined is dropped entirely.
			if (CrossingUtils.isCrossing(cd)) {
				if (cd.to1.getDir() != ChannelDirEnum.undefined) {
					crossings.add(new IntersectionCrossing(leg(cd.to1.getDir()), cd));
				}
				continue;
			}
			// An undefined direction never makes a leg.
			if (cd.from.getDir() != ChannelDirEnum.undefined) leg(cd.from.getDir()).from.add(cd);
			if (cd.to1.getDir() != ChannelDirEnum.undefined) leg(cd.to1.getDir()).to.add(cd);
			if (cd.from.getDir() != ChannelDirEnum.undefined && cd.to1.getDir() != ChannelDirEnum.undefined) {
				// Channels counting the same movement share one TurnByDir; the first one added
				// gives getChannelID.
				TurnByDir t = findTurn(cd.from.getDir(), cd.to1.getDir());
				if (t == null) {
					t = new TurnByDir(cd.from.getDir(), cd.to1.getDir());
					turns.add(t);
				}
				t.channels.add(cd);
			}
		}
	}

	/** from turn movements alone, without channels */
	public Intersection(List<TurnByDir> turnMovements) {
		// The turns are kept as given. Legs are made for their defined ends and have empty from
		// and to lists.
		for (TurnByDir t : turnMovements) {
			turns.add(t);
			if (t.approach != ChannelDirEnum.undefined) leg(t.approach);
			if (t.depart != ChannelDirEnum.undefined) leg(t.depart);
		}
	}

	private IntersectionLeg leg(ChannelDirEnum dir) {
		// Creates the leg on first use; every leg in the map came through here.
		return legs.computeIfAbsent(dir, IntersectionLeg::new);
	}

	private TurnByDir findTurn(ChannelDirEnum approach, ChannelDirEnum depart) {
		for (TurnByDir t : turns) {
			if (t.approach == approach && t.depart == depart) return t;
		}
		return null;
	}

	/** True when the station's channels come from or go to at least three legs. */
	public static boolean isIntersection(RawTrafficDataStation S) {
		// Legs created only by crossings count towards the three.
		return new Intersection(S).numberOfLegs() >= 3;
	}

	/**
	 * Adds a channel (with the next free ID) for the movement that comes in from the approach
	 * leg and makes the turn.
	 */
	public static ChannelData addChannel(ChannelDirEnum approach, ChannelTurnEnum turn, RawTrafficDataStation S) {
		// One above the ID at index 1 of getMinMaxChannelID, or 1 for a station without channels;
		// lower free IDs are not reused.
		int channelID = S.getNumberOfChannels() == 0 ? 1 : S.getMinMaxChannelID()[1] + 1;
		ChannelData result = S.addChannel(channelID);
		result.from.setDir(approach);
		result.to1.setDir(turn.getDepart(approach));
		return result;
	}

	public String getID() { return ID; }

	public void setID(String value) { ID = value; }

	public LatLongCoordinate getCoordinate() { return coordinate; }

	public void setCoordinate(LatLongCoordinate value) { coordinate.setFrom(value); }

	public IntersectionGeometry getGeometry() { return geometry; }

	/** legs in direction order, from north clockwise */
	public List<IntersectionLeg> getLegs() { return new ArrayList<>(legs.values()); }

	public Iterable<IntersectionLeg> legs() { return legs.values(); }

	public int numberOfLegs() { return legs.size(); }

	public List<IntersectionCrossing> getLegsWithCrossings() { return crossings; }

	public boolean hasCrossings() { return !crossings.isEmpty(); }

	/** the crossing of the channel, or null when the channel is not a crossing */
	public IntersectionCrossing getCrossing(int channelID) {
		for (IntersectionCrossing c : crossings) {
			if (c.channel.getChannelID() == channelID) return c;
		}
		return null;
	}

	public Iterable<TurnByDir> getTurnByDirections() { return turns; }

	/**
	 * The movement of traffic travelling in the given direction (e.g. n for northbound, which
	 * comes in from the south leg) that makes the turn; a movement without channels when the
	 * intersection has none for it.
	 */
	public TurnByDir getTurn(ChannelDirEnum travelDir, ChannelTurnEnum turn) {
		// Traffic travelling n comes in from s, so the approach is the opposite of the travel
		// direction. A null opposite becomes undefined.
		ChannelDirEnum approach = travelDir.getOppositeDir();
		if (approach == null) approach = ChannelDirEnum.undefined;
		ChannelDirEnum depart = turn.getDepart(approach);
		TurnByDir result = findTurn(approach, depart);
		// A made-up turn is not added to turns; its getChannelID is -1.
		return result != null ? result : new TurnByDir(approach, depart);
	}
}
