/*
 * Tests the operators that turn tallies into monthly and annual daily traffic: TMG and AODT
 * monthly and annual averages, expansion factors and their round trip through monthly tallies,
 * SADT from daily or monthly counts, and AASHTO AADT by direction. The helpers build
 * RawTrafficData with a chosen tally duration and channels; each test runs operate and then reads
 * the results from the operator.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.MonitoringEventType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.ComputeAnnualDailyTraffic.ComputeAnnualDailyTrafficDataItem;

class AnnualStatisticsTest {

	/**
	 * Months are zero-based as in Calendar, so day(2021, 5, 7) is 7 June 2021 at midnight.
	 */
	private static long day(int year, int month, int dom) {
		return RawFmtUtils.newGregorianCalendar(year, month, dom, 0).getTimeInMillis();
	}

	/**
	 * Creates the tally through the header's factory for the channel and time, sets its motorized
	 * total and adds it to data.
	 */
	private static VehicleTallyRec tally(RawTrafficData data, int channel, long time, long motorized) {
		VehicleTallyRec t = data.header.T.create(channel, 0, time);
		t.trafficmonitoring.totalMotorized = motorized;
		data.addTally(t);
		return t;
	}

	/** hourly tallies of 10 motorized (2 of class 1, 8 of class 2) on Monday 7 and Monday 14 June 2021 */
	private static RawTrafficData twoMondays() {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TC.setAll(null, 2, 1);
		// The first Monday carries 10 an hour and the second 20, so the hourly average over both
		// is 15; every tally splits into 2 of class 1 and 8 of class 2.
		for (long d : new long[] {day(2021, 5, 7), day(2021, 5, 14)}) {
			for (int h = 0; h < 24; h++) {
				VehicleTallyRec t = tally(data, 1, d + h * RawFmtUtils.MSEC_IN_HOUR, d == day(2021, 5, 7) ? 10 : 20);
				t.initCountsVehType(new double[] {0, 2, 8});
			}
		}
		return data;
	}

	@Test
	void tmgMadtWeightsEachWeekdayByItsDaysInTheMonth() throws Exception {
		ComputeTMG2016AADT aadt = new ComputeTMG2016AADT();
		aadt.operate(twoMondays());

		ComputeAnnualDailyTrafficDataItem june = aadt.getMADT(1, Calendar.JUNE);
		// June 2021 has 4 Mondays among 30 days; the Monday hours average 15
		assertEquals(4 * 24 * 15 / 30.0, june.dailytraffic.value, 1e-9);
		// With only Mondays in June the month result is not marked valid.
		assertFalse(june.dailytraffic.isValid());
		assertEquals(48, june.hourswithdata);
		assertEquals(48, june.hourswithdata_dow[Calendar.MONDAY - 1]);
		// Class 1 is 2 of every 10 in each tally, so 0.2 of the 48 daily.
		assertEquals(0.2 * 48, june.classcount[1], 1e-9);
		// Only June has data, so its 48 is weighted by its 30 days over 365.
		assertEquals(30 * 48 / 365.0, aadt.getAADT().dailytraffic.value, 1e-9);
		assertThrows(Exception.class, aadt::getFactors);

		RawTrafficData quarters = twoMondays();
		// Tallies of 15 minutes are rejected by the TMG operator.
		quarters.header.T.TD = TallyDurationEnum.m15;
		assertThrows(Exception.class, () -> new ComputeTMG2016AADT().operate(quarters));
	}

	@Test
	void aodtSkipsClosedDays() throws Exception {
		RawTrafficData data = twoMondays();
		// A closureday event at 05:00 on 14 June drops that whole day, leaving only the first
		// Monday's 10 an hour: 4 × 24 × 10 / 30 = 32.
		MonitoringEventRec closure = new MonitoringEventRec();
		closure.setEventTypeID(MonitoringEventType.closureday.name());
		closure.setTime(day(2021, 5, 14) + 5 * RawFmtUtils.MSEC_IN_HOUR);
		data.addMonitoringEvent(closure);

		ComputeAODT aodt = new ComputeAODT();
		aodt.operate(data);

		assertEquals(4 * 24 * 10 / 30.0, aodt.getMADT(1, Calendar.JUNE).dailytraffic.value, 1e-9);
		assertEquals(24, aodt.getMADT(1, Calendar.JUNE).hourswithdata);
		// The annual figure weights June's 32 by 29 days over 364, each one fewer than the full
		// counts, matching the closed day.
		assertEquals(29 * (4 * 24 * 10 / 30.0) / 364.0, aodt.getAADT().dailytraffic.value, 1e-9);
	}

	@Test
	void expansionFactorsRoundTripThroughMonthlyTallies() throws Exception {
		AADT_ExpansionFactors factors = new AADT_ExpansionFactors();
		// getFactor multiplies the day-of-week factor 0.95 by the ACF 0.5, while getSDFactor gives
		// the unscaled factor, and 0 where none was set.
		factors.setMonthlyFactor(2, 900, 1000);
		factors.setFactor(2, Calendar.TUESDAY, 0.95);
		factors.setACF(0.5);
		assertEquals(0.95 * 0.5, factors.getFactor(2, Calendar.TUESDAY), 1e-9);
		assertEquals(0.0, factors.getSDFactor(2, Calendar.MONDAY), 1e-9);
		factors.setDayOfWeekFactor(Calendar.MONDAY, 1.2);
		assertEquals(1.2, factors.getSDFactor(2, Calendar.MONDAY), 1e-9);

		// convertToGC writes one tally per month; loading it back restores the Tuesday factor for
		// month 2, the Monday day-of-week factor in other months such as 7, and the ACF.
		RawTrafficData gc = factors.convertToGC(2021, "seasonal", "axles", 3);
		assertEquals(12, gc.numberOfTallies());
		AADT_ExpansionFactors loaded = new AADT_ExpansionFactors();
		assertTrue(loaded.loadFrom(gc));
		assertEquals(0.95, loaded.getSDFactor(2, Calendar.TUESDAY), 1e-9);
		assertEquals(1.2, loaded.getSDFactor(7, Calendar.MONDAY), 1e-9);
		assertEquals(0.5, loaded.getACFactor(11, Calendar.MONDAY), 1e-9);

		// loadFrom returns false for daily tallies.
		gc.header.T.TD = TallyDurationEnum.day;
		assertFalse(new AADT_ExpansionFactors().loadFrom(gc));
	}

	@Test
	void sadtAveragesTheBusiestMonthsFromDailyCounts() throws Exception {
		RawTrafficData data = new RawTrafficData();
		data.header.S.addChannel(1);
		data.header.S.addChannel(2);
		data.header.T.TD = TallyDurationEnum.day;
		// Daily counts from 1 February to 31 March 2021: channel 1 carries 100 a day and channel 2
		// carries 50 in February, both doubled in March.
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(2021, 1, 1, 0);
		while (gc.get(Calendar.MONTH) <= 2) {
			boolean march = gc.get(Calendar.MONTH) == 2;
			tally(data, 1, gc.getTimeInMillis(), march ? 200 : 100);
			tally(data, 2, gc.getTimeInMillis(), march ? 100 : 50);
			gc.add(Calendar.DAY_OF_MONTH, 1);
		}

		// With 0.5, March alone is averaged: 200 + 100 gives 300 for the station and 200 for
		// channel 1, while February's lane MADTs still add up to 150.
		ComputeSADT sadt = new ComputeSADT(0.5, new ComputeSADT.DefaultReportLocalization());
		sadt.operate(data);
		ComputeSADT.SADTResult result = sadt.getResult();
		assertEquals(300, result.summary.sadt, 1e-9);
		assertEquals(200, result.lanes.get(1).sadt, 1e-9);
		assertEquals(150, result.lanes.get(1).months[1].madt + result.lanes.get(2).months[1].madt, 1e-9);
	}

	@Test
	void sadtFromMonthlyTalliesUsesOnlyTheChosenMonths() throws Exception {
		RawTrafficData station = new RawTrafficData();
		RawTrafficData lanes = new RawTrafficData();
		station.header.S.addChannel(1);
		lanes.header.S.addChannel(1);
		lanes.header.S.addChannel(2);
		station.header.T.TD = TallyDurationEnum.month;
		lanes.header.T.TD = TallyDurationEnum.month;
		// Rows are January to March and columns are channels 1 and 2; each station tally holds the
		// sum of its row.
		double[][] madt = {{100, 60}, {300, 200}, {200, 100}};
		for (int m = 0; m < 3; m++) {
			tally(station, 1, day(2021, m, 1), 0).trafficmonitoring.aadt = madt[m][0] + madt[m][1];
			for (int ch = 1; ch <= 2; ch++) tally(lanes, ch, day(2021, m, 1), 0).trafficmonitoring.aadt = madt[m][ch - 1];
		}

		// Lane results come from the separate lanes data, station totals from the data passed to
		// operate.
		ComputeSADT sadt = new ComputeSADT(0.7, new ComputeSADT.DefaultReportLocalization(), lanes);
		sadt.operate(station);
		ComputeSADT.SADTResult result = sadt.getResult();
		// 960 in all; February (500) and March (300) reach 70 %
		assertEquals(400, result.summary.sadt, 1e-9);
		// Channel 1 averages 300 and 200, channel 2 averages 200 and 100, over February and March.
		assertEquals(250, result.lanes.get(1).sadt, 1e-9);
		assertEquals(150, result.lanes.get(2).sadt, 1e-9);
	}

	@Test
	void aashtoAadtAveragesFactoredHoursByDirection() throws Exception {
		RawTrafficData data = new RawTrafficData();
		// Channel 1 heads to n and channel 2 to s, both on lane 1.
		data.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		data.header.S.addChannel(2, ChannelDirEnum.s.getCode(), 1);
		data.header.T.TD = TallyDurationEnum.hr;
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		long monday = day(2021, 5, 7), sunday = day(2021, 5, 6);
		tally(data, 1, monday + 8 * RawFmtUtils.MSEC_IN_HOUR, 100);
		tally(data, 1, sunday + 8 * RawFmtUtils.MSEC_IN_HOUR, 50);
		tally(data, 1, monday + 9 * RawFmtUtils.MSEC_IN_HOUR, 60);
		tally(data, 2, monday + 8 * RawFmtUtils.MSEC_IN_HOUR, 40);

		ComputeAASHTOAADT op = new ComputeAASHTOAADT();
		// Every factor is set to one, then the June Sunday factor to 2, so the Sunday 50 counts as
		// 100.
		op.aashtoInputs.factors.resetToOne();
		op.aashtoInputs.factors.setFactor(5, Calendar.SUNDAY, 2.0);
		op.operate(data);

		// north: hour 8 averages 100 and 2 x 50, hour 9 is 60, over two hours of day
		assertEquals(24 * 160 / 2.0, op.outputs.aadt[0], 1e-9);
		assertEquals(24 * 160 / 2.0, op.outputs.aawt[0], 1e-9);
		assertEquals(24 * 40.0, op.outputs.aadt[1], 1e-9);
		// The raw total takes no factors: 100 + 50 + 60 = 210.
		assertEquals(210, op.outputs.rawCountTotal[0], 1e-9);
		assertEquals(2, op.outputs.getDailyCounts().size());

		// A channel with a second to-direction makes the operator throw.
		data.header.S.addChannel(3, ChannelDirEnum.n.getCode(), 1).to2.setDir(ChannelDirEnum.s);
		assertThrows(Exception.class, () -> new ComputeAASHTOAADT().operate(data));
	}

	@Test
	void aashtoAadtLeavesOutPartialDaysWhenAsked() throws Exception {
		RawTrafficData data = twoMondays();
		data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		// A single hour on 8 June forms a partial day, which usePartialDays = false leaves out.
		tally(data, 1, day(2021, 5, 8) + 8 * RawFmtUtils.MSEC_IN_HOUR, 100);

		ComputeAASHTOAADT op = new ComputeAASHTOAADT();
		op.aashtoInputs.factors.resetToOne();
		op.aashtoInputs.usePartialDays = false;
		op.operate(data);

		// only the two full Mondays count, which average 15 an hour
		assertEquals(24 * 15.0, op.outputs.aadt(), 1e-9);

		// with class 2 as trucks, 8 of every 10 and 20 motorized are trucks
		data.header.T.TC.setAll("cartruck", 2, 1);
		op.operate(data);
		// Trucks are 8 per tally over 48 tallies, 384, against 240 + 480 motorized, so AADTT is
		// 360 × 384 / 720 = 192.
		assertEquals(24 * 15.0 * (48 * 8) / (24 * 10 + 24 * 20), op.outputs.aadtt(), 1e-9);
	}
}
