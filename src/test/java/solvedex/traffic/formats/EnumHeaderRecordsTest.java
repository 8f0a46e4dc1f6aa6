/*
 * Checks that every header record written through EnumHeaderRecords reads back unchanged into a
 * new header. roundTrip plays both the writer and the reader: for each record type it takes the
 * record's lines from the source header with getValues and hands each line to setValues on a fresh
 * header. A value lost on either side then shows up as a failed assertion on the copy. The last
 * test covers unset records, clearing with null, and a refused label line.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EnumHeaderRecordsTest {

	/** writes every record of the header and reads the lines into a new header */
	private static RawTrafficDataHeader roundTrip(RawTrafficDataHeader h) {
		RawTrafficDataHeader result = new RawTrafficDataHeader();
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			String[] values = rec.getValues(h);
			// A null result means the record is unset and would not be written, so skipping it
			// leaves that record unset in the copy too.
			if (values == null) continue;
			// A record can give several lines, one per change for FX. Each line is fed on its own,
			// so the two FX changes below must come back as two entries.
			for (String v : values) rec.setValues(result, v);
		}
		return result;
	}

	@Test
	void stationRecordsRoundTrip() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		h.S.SI.set("A1");
		h.S.SI.geoType = GeoType.route;
		// Hours and minutes carry the same sign, so (-5, 30) is expected back as -5 × 60 - 30 =
		// -330 minutes.
		h.S.SZ.set(-5, 30);
		h.S.SZ.meaning = TimeZoneMeaning.utc;
		h.S.SR.set(1000L, 3600000L);
		h.S.ST = "Main St, north";
		ChannelData cd = h.S.addChannel(4, ChannelDirEnum.e.getCode(), 2);
		cd.from.setDir(ChannelDirEnum.w);
		cd.to1.laneType = ChannelLaneUsageType.crossing;
		cd.getGeometry().setTo(-33.5, 151.25);
		h.S.SL.addChannelLabel(4, StationLabelElementField.description, "East lane");
		h.S.SL.addOtherSystemStationLabel("statecode", 36);

		RawTrafficDataHeader r = roundTrip(h);
		assertEquals("A1", r.S.SI.getValue());
		assertEquals(GeoType.route, r.S.SI.geoType);
		assertEquals(-330, r.S.SZ.getTimeInMinutes());
		assertTrue(r.S.SZ.isUTC());
		assertEquals(1000L, r.S.SR.getStartTime());
		assertEquals(3600000L, r.S.SR.getEndTime());
		assertEquals("Main St, north", r.S.ST);
		ChannelData rc = r.getChannel(4);
		// Equal layout hashes stand in for comparing the from direction, lane type and other
		// layout fields one by one.
		assertEquals(cd.getChannelLayoutHash(), rc.getChannelLayoutHash());
		assertEquals(-33.5, rc.getGeometry().getCentroid().getLatitude());
		assertEquals("East lane", rc.getLabels().get(StationLabelElementField.description));
		assertEquals(36, r.S.SL.getOtherSystemStationLabel("statecode", 0));
	}

	@Test
	void fileChangesAndUnitsRoundTrip() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		long t = RawFmtUtils.newGregorianCalendar(2020, 2, 7, 13).getTimeInMillis() + 250;
		h.F.FX.addChange(t, "rotatechannels", "u1", "90");
		h.F.FX.addChange(t, "annotateheaders", null, "ST");
		h.F.FU.set(UnitsUsed.SystemOfUnits.imperial);

		RawTrafficDataHeader r = roundTrip(h);
		assertEquals(2, r.F.FX.size());
		FileChangeRec first = r.F.FX.iterator().next();
		assertEquals(t, first.getTime());
		assertEquals("rotatechannels", first.actionID);
		assertEquals("90", first.parameter);
		assertEquals("ft", r.F.FU.getLengthShort().getId());
		assertEquals("mi", r.F.FU.getLengthLong().getId());
	}

	@Test
	void nullClearsAndEmptyRecordsAreNotWritten() {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		// A fresh header has neither SC nor SI set, so getValues gives null and nothing would be
		// written for them.
		assertNull(EnumHeaderRecords.SC.getValues(h));
		assertNull(EnumHeaderRecords.SI.getValues(h));
		EnumHeaderRecords.ST.setValues(h, "x");
		assertArrayEquals(new String[] {"x"}, EnumHeaderRecords.ST.getValues(h));
		// Passing null clears a record set earlier, and getValues again reports it as absent.
		EnumHeaderRecords.ST.setValues(h, null);
		assertNull(EnumHeaderRecords.ST.getValues(h));
		// A label line that names an unknown field is refused with IllegalArgumentException rather
		// than being skipped.
		assertThrows(IllegalArgumentException.class, () -> EnumHeaderRecords.SL.setValues(h, "s,0,nosuchfield,x"));
	}
}
