/*
 * Tests that rebuild hourly, daily and speed-binned tallies from classified vehicle records. The
 * fixture has two channels, class and speed fields, and both class and 10 kph speed bin schemes.
 * Vehicles are added out of time order across two hours, and the tests check counts, average
 * speed, bin indices and the widened range.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyPartOrderEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;

class RebuildTalliesFromVehiclesTest {

	private static final long H10 = RawFmtUtils.newGregorianCalendar(2021, 5, 7, 10).getTimeInMillis();
	private static final long MIN = 60000L;

	private static void vehicle(RawTrafficData data, int channel, long time, int vclass, double kph) {
		VehicleRec v = data.header.VV.create(channel, time);
		v.setTCValue(vclass);
		v.speedKph = kph;
		data.addObservation(v);
	}

	/** austroads94 vehicles on two channels over two hours */
	private static RawTrafficData vehicles() {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.S.addChannel(2);
		data.header.VV.addField(VehicleFieldsEnum.vclass);
		data.header.VV.addField(VehicleFieldsEnum.speed);
		WKClassificationSystemName._austroads94.set(data.header.T);
		WKClassificationSystemName._10kph.set(data.header.T);
		// Vehicles are added out of time order, so the rebuild cannot rely on the order of the
		// records.
		vehicle(data, 1, H10 + 40 * MIN, 3, 62);
		vehicle(data, 1, H10 + 5 * MIN, 1, 55);
		vehicle(data, 2, H10 + 10 * MIN, 15, 20);
		vehicle(data, 1, H10 + 75 * MIN, 1, 48);
		return data;
	}

	@Test
	void hourlyTalliesCountVehiclesByChannelClassAndSpeed() throws Exception {
		RawTrafficData data = vehicles();
		// Two channels over two hours give the 4 hourly tallies. The first two are the 10:00
		// tallies of channel 1 and channel 2.
		new RebuildHourlyTalliesFromVehicles().operate(data);

		assertEquals(TallyDurationEnum.hr, data.header.T.TD);
		assertEquals(4, data.numberOfTallies());
		VehicleTallyRec ch1 = data.getTally(0);
		VehicleTallyRec ch2 = data.getTally(1);
		assertEquals(H10, ch1.getTime());
		assertEquals(1, ch1.channelID);
		assertEquals(2, ch1.trafficmonitoring.totalMotorized);
		// The 10:00 hour on channel 1 has the 55 and 62 kph vehicles: (55 + 62) / 2 = 58.5.
		assertEquals(58.5, TrafficMonitoringTallyFieldNamespace.speeda.get(ch1, data.header.F.FU).doubleValue(), 1e-9);
		assertEquals(1, ch1.countsVehType.getInt(1));
		assertEquals(1, ch1.countsVehType.getInt(3));
		// With 10 kph bins, 55 kph falls in bin 5 and 62 kph in bin 6.
		assertEquals(1, ch1.countsSpeed[5]);
		assertEquals(1, ch1.countsSpeed[6]);
		// The class-15 vehicle on channel 2 is counted as a bicycle, not as motorized.
		assertEquals(0, ch2.trafficmonitoring.totalMotorized);
		assertEquals(1, ch2.trafficmonitoring.totalBicycles);
		assertEquals(H10, data.header.S.SR.getStartTime());
		assertEquals(H10 + 120 * MIN, data.header.S.SR.getEndTime());

		new RebuildDailyTalliesFromHourly().operate(data);
		assertEquals(2, data.numberOfTallies());
		// The daily tally for channel 1 adds its two hours: 2 + 1 = 3 motorized. Two of those
		// vehicles are class 1 (10:05 and 11:15), and the tally time is the day's midnight.
		assertEquals(3, data.getTally(0).trafficmonitoring.totalMotorized);
		assertEquals(2, data.getTally(0).countsVehType.getInt(1));
		assertEquals(RawFmtUtils.trimDay(H10).getTimeInMillis(), data.getTally(0).getTime());
	}

	@Test
	void speedBinsAreRebuiltIntoExistingTallies() throws Exception {
		RawTrafficData data = vehicles();
		// Speed bins and part order are cleared so the operator has to rebuild both on tallies
		// that already exist.
		data.header.T.TS.clear();
		data.header.T.TO.clear();
		data.header.T.TD = TallyDurationEnum.m15;
		data.addTally(data.header.T.create(1, 1, H10));
		// Quarter 1 covers 10:00 to 10:15 and quarter 3 covers 10:30 to 10:45, matching the 10:05
		// and 10:40 vehicles.
		data.addTally(data.header.T.create(1, 3, H10));

		new RebuildSpeedBinsFromVehicles().operate(data);
		// Tallies are sorted so that index 0 is quarter 1 before the indexes are read.
		data.sortTallies();
		assertEquals(15, data.header.T.TS.numberOfBins);
		// The 55 kph vehicle lands in bin 5 of quarter 1, and the 62 kph vehicle in bin 6 of
		// quarter 3.
		assertEquals(1, data.getTally(0).countsSpeed[5]);
		assertEquals(1, data.getTally(1).countsSpeed[6]);
		assertTrue(data.header.T.TO.hasPart(TallyPartOrderEnum.TS));
	}
}
