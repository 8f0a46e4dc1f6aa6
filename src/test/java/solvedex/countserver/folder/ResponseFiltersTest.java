/*
 * Checks the ResponseFilters operations on data decoded from a small GCF text file. Each test
 * builds its input with load, which writes a header and a body into the JUnit temp directory and
 * decodes them with their records, then applies one filter and compares the result. setTD,
 * setChannelAggregation and setObservations change the data they are given in place, while cut
 * returns the data to check. Tallies are compared through the compact string that tallies builds.
 */
package solvedex.countserver.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfuri.protocol.ResponseObservationsEnum;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.nio.file.Files;

class ResponseFiltersTest {

	@TempDir
	File dir;

	/** Channels 1 and 2 northbound (lanes 1, 2), 3 southbound; 15 minute tallies 08:00-10:00. */
	private RawTrafficData load(String td, String body) throws Exception {
		// Every call writes the same file name, so a second load in one test overwrites the first
		// file's text.
		File f = new File(dir, "T1_20240305_0800_0.txt");
		Files.writeString(f.toPath(), "SI T1\nSR 2024-03-05T08:00:00.000,2024-03-05T10:00:00.000\n"
				+ "SC 1,5,1,1,1\nSC 2,5,2,1,2\nSC 3,1,1,5,1\nTD " + td + "\nTF motorized\nTO TF\nVV speed,naxles\nVA aspace\n" + body);
		// The true flag reads the body records as well as the header.
		return RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
	}

	/**
	 * Renders each tally as hour:minute/channel=motorized total, separated by spaces; minutes are
	 * not padded, so 08:30 on channel 1 with a total of 7 reads 8:30/1=7 and 09:00 reads 9:0.
	 */
	private static String tallies(RawTrafficData data) {
		StringBuilder result = new StringBuilder();
		for (VehicleTallyRec t : data.tallies())
			result.append(RawFmtUtils.getHour(t.getTimeActualStart())).append(':')
					.append(RawFmtUtils.getMinute(t.getTimeActualStart())).append('/')
					.append(t.channelID).append('=').append(t.trafficmonitoring.totalMotorized).append(' ');
		return result.toString().trim();
	}

	/**
	 * Channel 1 gets one tally for each quarter of hour 08, with counts 1 to 4; at 09 it gets 10
	 * in the first quarter, and channel 3 gets 20 in the last quarter.
	 */
	private static final String QUARTERS = "T,2024/03/05,08,1,1;1\nT,2024/03/05,08,2,1;2\nT,2024/03/05,08,3,1;3\nT,2024/03/05,08,4,1;4\n"
			+ "T,2024/03/05,09,1,1;10\nT,2024/03/05,09,4,3;20\n";

	@Test
	void tallyDurationCoarsensOnlyAndDurationCombinesPeriods() throws Exception {
		RawTrafficData data = load("m15", QUARTERS);
		// A duration finer than the file's m15 is not applied: TD stays m15 and all six tallies
		// remain.
		ResponseFilters.setTD(data, TallyDurationEnum.m5, 1);
		assertEquals(TallyDurationEnum.m15, data.header.T.TD);
		assertEquals(6, data.numberOfTallies());

		ResponseFilters.setTD(data, TallyDurationEnum.hr, 1);
		assertEquals(TallyDurationEnum.hr, data.header.T.TD);
		// Hourly sums: 1+2+3+4 gives 10 for channel 1 at 08, and the two 09 tallies stay apart
		// because they are on different channels.
		assertEquals("8:0/1=10 9:0/1=10 9:0/3=20", tallies(data));

		RawTrafficData halfHours = load("m15", QUARTERS);
		// A null duration keeps TD and merges every two periods: quarters 1 and 2 give 1+2=3 at
		// 8:00, quarters 3 and 4 give 3+4=7 at 8:30, and the last 09 quarter falls into 9:30.
		ResponseFilters.setTD(halfHours, null, 2);
		assertEquals("8:0/1=3 8:30/1=7 9:0/1=10 9:30/3=20", tallies(halfHours));
	}

	@Test
	void channelAggregationMergesLanesOrTheWholeStation() throws Exception {
		String body = "T,2024/03/05,08,0,1;5\nT,2024/03/05,08,0,2;7\nT,2024/03/05,08,0,3;11\n";
		RawTrafficData byDirection = load("hr", body);
		ResponseFilters.setChannelAggregation(byDirection, ChannelAggregationEnum.direction);
		// Channels 1 and 2 share a direction, so 5+7=12 lands on channel 1, and channel 3 keeps
		// its 11.
		assertEquals("8:0/1=12 8:0/3=11", tallies(byDirection));

		RawTrafficData station = load("hr", body);
		ResponseFilters.setChannelAggregation(station, ChannelAggregationEnum.station);
		// The whole station becomes channel 0 with 5+7+11=23.
		assertEquals("8:0/0=23", tallies(station));
		assertEquals(1, station.header.S.getNumberOfChannels());
	}

	@Test
	void observationsAreDroppedOrStrippedOfAxles() throws Exception {
		String body = "V,2024/03/05,08:03:12.250,1;48.2,2;0,2.7\nV,2024/03/05,09:30:00.000,3;50.1,2;0,2.9\n";
		RawTrafficData none = load("hr", body);
		ResponseFilters.setObservations(none, ResponseObservationsEnum.none);
		// none removes every vehicle record and VV stops recording.
		assertEquals(0, none.numberOfObservations());
		assertFalse(none.header.VV.isRecording());

		RawTrafficData noAxles = load("hr", body);
		ResponseFilters.setObservations(noAxles, ResponseObservationsEnum.noaxles);
		// noaxles keeps both vehicles but empties their axle lists, and VA stops recording.
		assertEquals(2, noAxles.numberOfObservations());
		assertEquals(0, noAxles._getVehicleRec(0).axles.size());
		assertFalse(noAxles.header.VA.isRecording());

		// The month is counted from zero, so 2 is March.
		long nine = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 9).getTimeInMillis();
		RawTrafficData cut = ResponseFilters.cut(load("hr", body), nine, nine + RawFmtUtils.MSEC_IN_HOUR);
		// Only the 09:30 vehicle falls in the hour from 09:00, and the station range now starts at
		// 09:00.
		assertEquals(1, cut.numberOfObservations());
		assertEquals(nine, cut.header.S.SR.getStartTime());
	}
}
