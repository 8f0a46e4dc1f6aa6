/*
 * Tests station labels: single values that replace each other and convert to numbers, multi-value
 * and other-system labels, and labels attached to the directions and channels of a station.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StationLabelsTest {

	@Test
	void stationLabelsReplaceAndConvert() {
		StationLabels SL = new StationLabels();
		// The second speedlimit replaces the first and the null description is not stored, so two
		// labels remain; a value that does not parse as a number returns the given default.
		SL.addStationLabel(StationLabelElementField.speedlimit, "60");
		SL.addStationLabel(StationLabelElementField.speedlimit, 80);
		SL.addStationLabel(StationLabelElementField.pathname, "Main St");
		SL.addStationLabel(StationLabelElementField.description, (String) null);
		assertEquals(2, SL.getLabelsForStation().size());
		assertEquals(80.0, SL.getStationLabel(StationLabelElementField.speedlimit, 0.0));
		assertEquals(-1.0, SL.getStationLabel(StationLabelElementField.pathname, -1.0)); // not a number
		assertNull(SL.getStationLabel(StationLabelElementField.description));
	}

	@Test
	void multiFieldAndOtherSystemLabels() {
		StationLabels SL = new StationLabels();
		// TC holds several strings and gives them back in the order set.
		StationLabelElementField.TC.setLabels(SL, new String[] {"car", "truck"});
		assertArrayEquals(new String[] {"car", "truck"}, StationLabelElementField.TC.getLabels(SL));
		// Each system name keeps one value and the latest add wins; setting othersystemid with a
		// name and value pair updates the same entry.
		SL.addOtherSystemStationLabel("tmg", "A");
		SL.addOtherSystemStationLabel("hpms", "B");
		SL.addOtherSystemStationLabel("tmg", "C");
		assertEquals("C", SL.getOtherSystemStationLabel("tmg"));
		assertEquals("B", SL.getOtherSystemStationLabel("hpms"));
		assertNull(SL.getOtherSystemStationLabel("none"));
		StationLabelElementField.othersystemid.setLabels(SL, new String[] {"hpms", "D"});
		assertEquals("D", SL.getOtherSystemStationLabel("hpms"));
	}

	@Test
	void directionAndChannelLabels() {
		RawTrafficDataStation S = new RawTrafficDataStation();
		S.addChannel(2, ChannelDirEnum.e.getCode(), 1);
		S.SL.addDirectionLabel(ChannelDirEnum.e, StationLabelElementField.pathid, "M1");
		S.SL.addChannelLabel(2, StationLabelElementField.description, "Lane 1");
		// Channel 7 gets a label although the station has no such channel.
		S.SL.addChannelLabel(7, StationLabelElementField.pathdist, "2.5");
		assertEquals("M1", S.SL.getDirectionLabel(ChannelDirEnum.e, StationLabelElementField.pathid));
		assertNull(S.SL.getDirectionLabel(ChannelDirEnum.w, StationLabelElementField.pathid));
		// The description is followed by the to-direction and the lane in brackets.
		assertEquals("Lane 1 [E 1]", ChannelDataToStringEnum.description_dir_lane.apply(S.getChannel(2)));
		UnitsUsed imperial = UnitsUsed.SystemOfUnits.imperial.createDefault();
		// Under imperial units the stored 2.5 is divided by 0.621371 to give the metric value.
		assertEquals(2.5 / 0.621371, S.SL.getChannelLabel(7).getMetricValue(StationLabelElementField.pathdist, imperial), 1e-9);
		// A channel that was never labelled returns null rather than an empty set.
		assertNull(S.addChannel(3).getLabels());
	}
}
