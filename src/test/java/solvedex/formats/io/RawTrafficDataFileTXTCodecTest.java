/*
 * Tests the GCF text codec in both directions on hand-made files. HEADER and BODY are joined into
 * a file, decoded with RawTrafficDataFileTXTDecoder, checked field by field, and written back with
 * RawTrafficDataFileTXTEncoder, where the text must come out unchanged. Further tests cover body
 * times given in UTC, the streaming encoder that writes the header only when it is closed, the
 * order in which RawTrafficDataFileTXTAsyncDecoder calls its callback, and decoder errors that
 * name the file and line.
 */
package solvedex.formats.io;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RawTrafficDataFileTXTCodecTest {

	@TempDir
	File dir;

	private static final String HEADER = String.join("\n",
			"FV 1.52,",
			"FU kph,kg,m,km",
			"FL 47,44,59",
			"SZ +10:00",
			"SI 1234",
			"SC 1,1,1,5,1,0,0,0,0",
			"TD hr",
			"TF motorized",
			"TC test,1,3",
			"TO TF,TC",
			"VV vclass,speed,naxles",
			"VA aspace,amass",
			"VG gnaxles,gmass",
			"");
	/**
	 * The tally is 13:00 on channel 1 with motorized 12 and class counts 0,5,4,3. The vehicle is
	 * class 3 at 62.5 with three axles, given as spacing,mass pairs (0,3000), (3.2,5000) and
	 * (1.3,5000), then two groups given as axle count,mass pairs (1,3000) and (2,10000). The event
	 * text keeps its comma.
	 */
	private static final String BODY = String.join("\n",
			"T,2007/01/02,13,0,1;12;0,5,4,3",
			"V,2007/01/02,13:05:01.250,1;3,62.5,3;0,3000,3.2,5000,1.3,5000;1,3000,2,10000",
			"M,2007/01/02,13:30:00.000,0;closureday;lane closed, works",
			"");

	private File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * Local time of 2007-01-02 at the given hour, with the month counted from zero, plus the
	 * minutes, seconds and milliseconds in long arithmetic.
	 */
	private static long time(int hour, int min, int sec, int msec) {
		return RawFmtUtils.newGregorianCalendar(2007, 0, 2, hour).getTimeInMillis() + ((min * 60L + sec) * 1000L) + msec;
	}

	@Test
	void handMadeFileDecodesToTheModelAndIsWrittenBackAsItWas() throws Exception {
		// The leading # line is skipped on reading and is not written back.
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(write("in.txt", "# made by hand\n" + HEADER + BODY), true);

		assertEquals("1234", data.header.S.SI.getValue());
		// +10:00 is 600 minutes.
		assertEquals(600, data.header.S.SZ.getTimeInMinutes());
		assertEquals(1, data.header.getNumberOfChannels());

		VehicleTallyRec t = data.getFirstTally();
		assertEquals(1, data.numberOfTallies());
		assertEquals(time(13, 0, 0, 0), t.getTime());
		assertEquals(1, t.channelID);
		// Motorized is read through the namespace, with the file's units.
		assertEquals(12, TrafficMonitoringTallyFieldNamespace.motorized.get(t, data.header.F.FU).intValue());
		// Four class counts, from index 0 up to class 3.
		assertEquals(4, t.countsVehType.length);
		assertEquals(5, t.countsVehType.getInt(1));
		assertEquals(3, t.countsVehType.getInt(3));

		VehicleRec v = data.observations().iterator().next();
		assertEquals(time(13, 5, 1, 250), v.getTime());
		assertEquals(3, v.getTCValue());
		assertEquals(62.5, v.speedKph);
		assertEquals(3, v.axles.size());
		assertEquals(3.2, v.axles.get(1).aspaceMeters);
		assertEquals(5000, v.axles.get(2).amassKg);
		assertEquals(2, v.ngroups());
		assertEquals(1, v.axleGroups.get(0).naxles());
		assertEquals(10000, v.axleGroups.get(1).massKg());

		MonitoringEventRec m = data.monitoringevents().iterator().next();
		assertEquals(time(13, 30, 0, 0), m.getTime());
		assertEquals("closureday", m.getEventTypeID());
		assertEquals("lane closed, works", m.text);

		File out = new File(dir, "out.txt");
		RawTrafficDataFileTXTEncoder.writeData(out, data);
		// The output must equal the input without its comment line, number formatting included.
		assertEquals(HEADER + BODY, Files.readString(out.toPath()));

		// without the body only the header is read
		RawTrafficData header = RawTrafficDataFileTXTDecoder.loadFromFile(out, false);
		assertEquals("1234", header.header.S.SI.getValue());
		assertEquals(0, header.numberOfTallies());
	}

	@Test
	void utcFileIsReadInLocalTimeAndWrittenBackInUTC() throws Exception {
		// With utc on SZ, the body times are UTC: 13:00 UTC plus 10 hours is 23:00 local.
		String text = (HEADER + BODY).replace("SZ +10:00", "SZ +10:00,utc");
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(write("utc.txt", text), true);

		assertEquals(time(23, 0, 0, 0), data.getFirstTally().getTime());
		assertEquals(time(23, 5, 1, 250), data.observations().iterator().next().getTime());

		File out = new File(dir, "out.txt");
		RawTrafficDataFileTXTEncoder.writeData(out, data);
		// Writing converts the times back to UTC, so the text is unchanged.
		assertEquals(text, Files.readString(out.toPath()));
	}

	@Test
	void streamingEncoderWritesTheHeaderAsItIsWhenClosed() throws Exception {
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(write("in.txt", HEADER + BODY), true);
		File out = new File(dir, "out.txt");
		RawTrafficDataFileDecoderCallback encoder = RawTrafficDataFileTXTEncoder.newEncoder(out);
		encoder.onHeader(data.header);
		encoder.addTally(data.getFirstTally());
		// The SI change made after onHeader still shows in the output, because the header is
		// written at close.
		data.header.S.SI.set("5678");
		encoder.close();
		// Only the one tally was added, so the body is BODY's first line.
		assertEquals(HEADER.replace("SI 1234", "SI 5678") + BODY.substring(0, BODY.indexOf('\n') + 1),
				Files.readString(out.toPath()));
		// Only in.txt and out.txt are left.
		assertEquals(2, dir.listFiles().length, "the temporary body file is removed");

		// without a header nothing is written
		File none = new File(dir, "none.txt");
		RawTrafficDataFileTXTEncoder.newEncoder(none).close();
		// close without onHeader creates no file.
		assertFalse(none.exists());
	}

	@Test
	void asyncDecoderReportsHeaderThenRecords() throws Exception {
		List<Object> received = new ArrayList<>();
		// Records each call in order, with the header recorded as its SI value.
		RawTrafficDataFileDecoderCallback callback = new RawTrafficDataFileDecoderCallback() {
			RawTrafficDataHeader header;
			public boolean onHeader(RawTrafficDataHeader h) { header = h; received.add(h.S.SI.getValue()); return true; }
			public RawTrafficDataHeader getHeader() { return header; }
			public boolean addTally(VehicleTallyRec t) { received.add(t); return true; }
			public boolean addObservation(VehicleRec v) { received.add(v); return true; }
			public boolean addMonitoringEvent(MonitoringEventRec me) { received.add(me); return true; }
			public void close() { received.add("closed"); }
		};
		new RawTrafficDataFileTXTAsyncDecoder(callback).load(write("in.txt", HEADER + BODY));

		// Header, tally, vehicle and event arrive in that order, and load calls close after the
		// last record.
		assertEquals(5, received.size());
		assertEquals("1234", received.get(0));
		assertTrue(received.get(1) instanceof VehicleTallyRec);
		assertTrue(received.get(2) instanceof VehicleRec);
		assertTrue(received.get(3) instanceof MonitoringEventRec);
		assertEquals("closed", received.get(4));
	}

	@Test
	void errorsNameTheLine() throws Exception {
		// header line 14 comes after the body line 13
		File late = write("late.txt", HEADER + BODY.substring(0, BODY.indexOf('\n') + 1) + "ST late\n");
		Exception ex = assertThrows(RawTrafficDataFileDecoderException.class, () -> RawTrafficDataFileTXTDecoder.loadFromFile(late, true));
		assertTrue(ex.getMessage().contains("late.txt line 15"), ex.getMessage());
		// The async decoder reports the same line when its callback keeps nothing.
		RawTrafficDataFileTXTAsyncDecoder async = new RawTrafficDataFileTXTAsyncDecoder(new RawTrafficData_Collector());
		ex = assertThrows(RawTrafficDataFileDecoderException.class, () -> async.load(late));
		assertTrue(ex.getMessage().contains("line 15"), ex.getMessage());

		// an hour that is no number, a record of no known kind, a tally short of its TO parts
		for (String bad : new String[] {"T,2007/01/02,xx,0,1;12;0,5,4,3", "Q,1", "T,2007/01/02,13,0,1;12"}) {
			File f = write("bad.txt", HEADER + bad + "\n");
			ex = assertThrows(RawTrafficDataFileDecoderException.class, () -> RawTrafficDataFileTXTDecoder.loadFromFile(f, true));
			assertTrue(ex.getMessage().contains("bad.txt line 14"), ex.getMessage());
		}
	}

	/** Takes every record and keeps none. */
	private static class RawTrafficData_Collector implements RawTrafficDataFileDecoderCallback {
		public boolean onHeader(RawTrafficDataHeader h) { return true; }
		public RawTrafficDataHeader getHeader() { return null; }
		public boolean addTally(VehicleTallyRec t) { return true; }
		public boolean addObservation(VehicleRec v) { return true; }
		public boolean addMonitoringEvent(MonitoringEventRec me) { return true; }
		public void close() { }
	}
}
