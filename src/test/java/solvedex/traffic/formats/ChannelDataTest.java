/*
 * Tests channel handling in a traffic station: lookup by direction and lane, serialization of a
 * channel, sorting, choosing the channel for a wrong-way observation, and compass rotation and
 * turns. Each test builds its own station, mostly through twoWayRoad, so the tests share no state.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChannelDataTest {

	/**
	 * Channels 1 and 3 head to s on lanes 2 and 1, and channel 2 heads to n on lane 1; each from
	 * side is set to the opposite compass point.
	 */
	private static RawTrafficDataStation twoWayRoad() {
		RawTrafficDataStation S = new RawTrafficDataStation();
		S.addChannel(1, ChannelDirEnum.s.getCode(), 2).from.setDir(ChannelDirEnum.n);
		S.addChannel(2, ChannelDirEnum.n.getCode(), 1).from.setDir(ChannelDirEnum.s);
		S.addChannel(3, ChannelDirEnum.s.getCode(), 1).from.setDir(ChannelDirEnum.n);
		return S;
	}

	@Test
	void lookupByDirectionAndLane() {
		RawTrafficDataStation S = twoWayRoad();
		assertEquals(2, S.getChannelsInToDirection(ChannelDirEnum.s).getNumberOfChannels());
		assertEquals(2, S.getChannelsInToLane(ChannelLaneData.fromCode(1)).getNumberOfChannels());
		// Only channel 3 runs from n to s on lane 1, and the undefined lane matches no channel,
		// giving null.
		assertEquals(3, S.getChannel(ChannelDirEnum.n, ChannelDirEnum.s, ChannelLaneData.fromCode(1)).getChannelID());
		assertNull(S.getChannel(ChannelDirEnum.n, ChannelDirEnum.s, ChannelLaneData.undefined));
		assertSame(ChannelLaneData.undefined, ChannelLaneData.fromCode(-1));
		assertSame(ChannelDirEnum.undefined, ChannelDirEnum.fromCode(-1));
	}

	@Test
	void aChannelIsSerializedWithItsLanes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(twoWayRoad().getChannel(1));
		}
		ChannelData cd = (ChannelData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// Lanes come back as the shared instances, so identity checks on lanes still hold after
		// deserialization; the from side was never given a lane.
		assertSame(ChannelLaneData.fromCode(2), cd.to1.lane);
		assertSame(ChannelLaneData.undefined, cd.from.lane);
	}

	@Test
	void dirLaneSortAndPrimaryDirection() {
		RawTrafficDataStation S = twoWayRoad();
		// dirlane orders by to-direction and then by lane, giving channels 2, 3, 1.
		List<ChannelData> sorted = ChannelSortOrderEnum.dirlane.sort(S);
		assertEquals(2, sorted.get(0).getChannelID()); // n before s
		assertEquals(3, sorted.get(1).getChannelID()); // lane 1 before lane 2
		assertEquals(ChannelDirEnum.n, S.getToDirections().getPrimary());
		assertEquals(RawTrafficDataStation.BiDirValue.S_W, S.getBiDirValue(1));
	}

	@Test
	void wrongWayObservationGoesToOppositeChannel() {
		RawTrafficDataStation S = twoWayRoad();
		// An observation on channel 3 going the wrong way moves to channel 2, lane 1 of the
		// opposite direction; channel 1 has no such counterpart and keeps its number, as does 3
		// once 2 is removed.
		assertEquals(2, S.computeChannel(3, false));
		assertEquals(3, S.computeChannel(3, true));
		assertEquals(1, S.computeChannel(1, false)); // no northbound lane 2
		S.removeChannel(2);
		assertFalse(S.hasChannel(2));
		assertEquals(3, S.computeChannel(3, false));
	}

	@Test
	void directionRotationAndTurns() {
		// Rotation steps are eighths of the compass, so nw plus two steps is ne and n minus two is
		// w; undefined has no rotation and gives null.
		assertEquals(ChannelDirEnum.ne, ChannelDirEnum.nw.getRotatedDir(2));
		assertEquals(ChannelDirEnum.w, ChannelDirEnum.n.getRotatedDir(-2));
		assertEquals(ChannelDirEnum.sw, ChannelDirEnum.ne.getOppositeDir());
		assertNull(ChannelDirEnum.undefined.getRotatedDir(1));
		assertEquals(ChannelDirEnum.e, ChannelDirEnum.fromAngle(CoordinateAngle.createFromDegrees(100)));

		RawTrafficDataStation S = new RawTrafficDataStation();
		ChannelData cd = S.addChannel(1);
		cd.from.setDir(ChannelDirEnum.s); // comes in from the south, heading north
		cd.to1.setDir(ChannelDirEnum.w);
		// Entering from s, leaving to w is a left turn, leaving to n is through, and going back to
		// s yields null.
		assertEquals(ChannelTurnEnum.left, cd.computeTurn());
		cd.to1.setDir(ChannelDirEnum.n);
		assertEquals(ChannelTurnEnum.through, cd.computeTurn());
		cd.to1.setDir(ChannelDirEnum.s);
		assertNull(cd.computeTurn());
	}
}
