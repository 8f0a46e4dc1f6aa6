/*
 * Checks how Intersection derives legs and turns from a station's channels, and how a numeric turn
 * code maps to an approach and a departure direction. It also checks that a turn path stored
 * through the geometry object is seen by the matching TurnByDir.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IntersectionTest {

	@Test
	void turnsAndLegsFromChannels() {
		RawTrafficDataStation S = new RawTrafficDataStation();
		// A left turn entering from the south leg departs to the west, so the new channel's to1
		// direction is w.
		ChannelData nbl = Intersection.addChannel(ChannelDirEnum.s, ChannelTurnEnum.left, S);
		assertEquals(ChannelDirEnum.w, nbl.to1.getDir());
		assertFalse(Intersection.isIntersection(S)); // two legs, s and w
		Intersection.addChannel(ChannelDirEnum.s, ChannelTurnEnum.through, S);
		Intersection.addChannel(ChannelDirEnum.e, ChannelTurnEnum.right, S);
		// Channel 9 only marks a crossing on the north leg, yet the test expects it to count as a
		// leg.
		ChannelData crossing = S.addChannel(9);
		crossing.to1.setDir(ChannelDirEnum.n);
		crossing.to1.laneType = ChannelLaneUsageType.crossing;
		assertTrue(Intersection.isIntersection(S));

		Intersection in = new Intersection(S);
		assertEquals(4, in.numberOfLegs());
		// northbound left: the channel from the south leg to the west leg
		assertEquals(nbl.getChannelID(), in.getTurn(ChannelDirEnum.n, ChannelTurnEnum.left).getChannelID());
		// No channel serves a southbound left here, so the test expects the turn to come back with
		// an empty channel list rather than null.
		assertFalse(in.getTurn(ChannelDirEnum.s, ChannelTurnEnum.left).getAllChannels().iterator().hasNext());
		assertEquals(ChannelDirEnum.n, in.getCrossing(9).leg.dir);
		// An ID that is not a crossing channel gives null.
		assertNull(in.getCrossing(1));
	}

	@Test
	void turnCodesAndPaths() {
		Intersection.TurnByDir t = Intersection.TurnByDir.fromCode(53);
		assertEquals(ChannelDirEnum.s, t.approach);
		assertEquals(ChannelDirEnum.e, t.depart);
		assertEquals(53, t.getCode());
		Intersection in = new Intersection(java.util.Arrays.asList(t));
		// The path is set through a second TurnByDir decoded from the same code, yet t.getPath
		// finds it, so turns are matched by code.
		in.getGeometry().setTurnPath(Intersection.TurnByDir.fromCode(53),
				java.util.Arrays.asList(new LatLongCoordinate(1, 2), new LatLongCoordinate(3, 4)));
		// The expected latitude 2 is the mean of the first coordinates of the two path points, (1
		// + 3) / 2.
		assertEquals(2, in.getGeometry().getCentroidOfTurns().getLatitude(), 1e-9);
		assertTrue(t.getPath().iterator().hasNext());
	}
}
