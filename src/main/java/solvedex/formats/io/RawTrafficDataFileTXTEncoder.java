/*
 * Writes traffic data as GCF text lines in the layout the TXT decoder reads back. writeHeader and
 * writeData each open an encoder on the file, write the header and then the body, and close it in
 * a finally block. The encode methods build each body line from the header's FL delimiters, its
 * VV, VA, VG and TO definitions and its SZ offset. StreamingEncoder takes records one at a time
 * through the decoder callback and spools body lines to a temporary file. On close it writes the
 * header as it stands then, followed by the spooled body.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyPartOrder;
import solvedex.traffic.formats.TxtFileBodyDelimiters;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

/**
 * Writes traffic data as a GCF text file, in the layout that {@link RawTrafficDataFileTXTDecoder}
 * reads: every header record (through {@link EnumHeaderRecords#getValues}), then the tallies, the
 * observations and the monitoring events. Times are written as local time, or as UTC when SZ says
 * the file is in UTC.
 */
public class RawTrafficDataFileTXTEncoder extends RawTrafficDataFileEncoder {

	/**
	 * Private: callers go through the static methods or StreamingEncoder. The file constructor of
	 * the base class makes close close the writer too.
	 */
	private RawTrafficDataFileTXTEncoder(File file) throws Exception {
		super(file);
	}

	/**
	 * Writes only the header to the file.
	 */
	public static void writeHeader(File file, RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception {
		RawTrafficDataFileTXTEncoder encoder = new RawTrafficDataFileTXTEncoder(file);
		try {
			encoder.writeHeader(fileName, header);
		} finally {
			encoder.close();
		}
	}

	/**
	 * Writes the header and the body to the file.
	 */
	public static void writeData(File file, RawTrafficData data) throws Exception {
		RawTrafficDataFileTXTEncoder encoder = new RawTrafficDataFileTXTEncoder(file);
		try {
			// writeHeader and writeBody here never read the file name, so null is enough.
			encoder.writeHeader(null, data.header);
			encoder.writeBody(null, data);
		} finally {
			encoder.close();
		}
	}

	/**
	 * A callback that writes the records it receives to the file. The body goes to a temporary
	 * file beside it; close writes the header as it is then, followed by the body. Nothing is
	 * written when no header was received.
	 */
	public static RawTrafficDataFileDecoderCallback newEncoder(File file) throws Exception {
		return new StreamingEncoder(file);
	}

	@Override
	protected void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception {
		// Each non-null value becomes its own line of record ID, space and value; the decoder
		// recognizes a header line by that space after the two-character ID.
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			String[] values = rec.getValues(header);
			if (values == null) continue;
			for (String value : values) {
				if (value != null) println(rec.name() + " " + value);
			}
		}
	}

	@Override
	protected void writeBody(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		final RawTrafficDataHeader header = data.header;
		// Lines are grouped by kind, but the decoder picks the kind of each line from its first
		// letter, so this order is not required for reading back.
		for (VehicleTallyRec t : data.tallies()) println(encodeTally(header, t));
		for (VehicleRec v : data.observations()) println(encodeObservation(header, v));
		for (MonitoringEventRec e : data.monitoringevents()) println(encodeMonitoringEvent(header, e));
	}

	static String encodeTally(RawTrafficDataHeader header, VehicleTallyRec rec) throws Exception {
		final TxtFileBodyDelimiters FL = header.F.FL;
		final StringBuilder result = new StringBuilder("T");
		result.append(FL.BODY_FIELD);
		// Subtracting the SZ offset undoes what the decoder adds: with an offset of 3600000 ms, a
		// record at 14:00 is written as 13:00 and read back as 14:00.
		result.append(FL.formatBodyTallyDateTime(rec.getTime() - header.S.SZ.getRecordedTimestampOffset()));
		result.append(FL.BODY_FIELD).append(rec.getHourlySubPeriod());
		result.append(FL.BODY_FIELD).append(rec.channelID);
		// The same TO list the decoder uses, so the number of parts matches the count it checks.
		for (TallyPartOrder part : RawTrafficDataFileTXTDecoder.tallyPartOrder(header)) {
			result.append(FL.BODY_PART);
			part.encode(rec, header, result);
		}
		return result.toString();
	}

	static String encodeObservation(RawTrafficDataHeader header, VehicleRec rec) throws Exception {
		final TxtFileBodyDelimiters FL = header.F.FL;
		final StringBuilder result = new StringBuilder("V");
		result.append(FL.BODY_FIELD);
		result.append(FL.formatBodyEventDateTime(rec.getTime() - header.S.SZ.getRecordedTimestampOffset()));
		result.append(FL.BODY_FIELD).append(rec.channelID);
		// A part is written only for a recording definition, which gives the part count the
		// decoder expects.
		if (header.VV.isRecording()) {
			result.append(FL.BODY_PART);
			int i = 0;
			for (ObservationField f : header.VV) {
				if (i++ > 0) result.append(FL.BODY_FIELD);
				// A null value leaves an empty field, which the decoder skips and leaves unset.
				appendValue(f.get(rec, header.F.FU), result);
			}
		}
		if (header.VA.isRecording()) {
			result.append(FL.BODY_PART);
			int i = 0;
			// All axles go into one part, each axle's VA fields in turn: 3 axles with 2 VA fields
			// give 6 values, and the decoder regroups them by the VA count.
			for (AxleRec axle : rec.axles) {
				for (AxleFieldsEnum f : header.VA) {
					if (i++ > 0) result.append(FL.BODY_FIELD);
					appendValue(f.get(axle, header.F.FU), result);
				}
			}
		}
		if (header.VG.isRecording()) {
			result.append(FL.BODY_PART);
			// axleGroups stays null until the axles are grouped.
			if (rec.axleGroups != null) {
				int i = 0;
				for (AxleGroupRec group : rec.axleGroups) {
					if (i++ > 0) result.append(FL.BODY_FIELD);
					// The decoder rebuilds group ranges from these counts alone, starting at axle
					// 0: counts 1 and 2 give axles 0..0 and 1..2.
					result.append(group.naxles());
					for (AxleGroupFieldsEnum f : RawTrafficDataFileTXTDecoder.axleGroupFields(header)) {
						result.append(FL.BODY_FIELD);
						appendValue(f.get(group, header.F.FU), result);
					}
				}
			}
		}
		return result.toString();
	}

	static String encodeMonitoringEvent(RawTrafficDataHeader header, MonitoringEventRec rec) {
		final TxtFileBodyDelimiters FL = header.F.FL;
		final StringBuilder result = new StringBuilder("M");
		result.append(FL.BODY_FIELD);
		result.append(FL.formatBodyEventDateTime(rec.getTime() - header.S.SZ.getRecordedTimestampOffset()));
		result.append(FL.BODY_FIELD).append(rec.channelID);
		// The text comes last because the decoder splits an event line into at most three parts,
		// so delimiters inside the text survive.
		result.append(FL.BODY_PART);
		appendValue(rec.getEventTypeID(), result);
		result.append(FL.BODY_PART);
		appendValue(rec.text, result);
		return result.toString();
	}

	/** A null value is written as an empty field. */
	private static void appendValue(String value, StringBuilder result) {
		if (value != null) result.append(value);
	}

	/**
	 * Writes the body lines as they arrive to a temporary file, and the whole file on close.
	 */
	private static class StreamingEncoder implements RawTrafficDataFileDecoderCallback {
		private final File file;
		private RawTrafficDataHeader header;
		private File bodyFile;
		private PrintWriter body;
		private boolean closed;

		StreamingEncoder(File file) {
			this.file = file;
		}

		@Override
		public boolean onHeader(RawTrafficDataHeader header) {
			this.header = header;
			return true;
		}

		@Override
		public RawTrafficDataHeader getHeader() {
			return header;
		}

		/**
		 * Body lines need the header's delimiters and fields. The temporary file is created in the
		 * target's directory on the first body line.
		 */
		private void println(String line) throws Exception {
			if (header == null) throw new Exception("The header must come before the body");
			if (body == null) {
				bodyFile = File.createTempFile("gcfbody", ".txt", file.getAbsoluteFile().getParentFile());
				body = new PrintWriter(bodyFile);
			}
			body.println(line);
		}

		@Override
		public boolean addTally(VehicleTallyRec tally) throws Exception {
			println(encodeTally(header, tally));
			return true;
		}

		@Override
		public boolean addObservation(VehicleRec observation) throws Exception {
			println(encodeObservation(header, observation));
			return true;
		}

		@Override
		public boolean addMonitoringEvent(MonitoringEventRec me) throws Exception {
			println(encodeMonitoringEvent(header, me));
			return true;
		}

		@Override
		public void close() throws Exception {
			// A second close does nothing.
			if (closed) return;
			closed = true;
			try {
				if (body != null) body.close();
				// Without a header no file is written, but the finally block still deletes the
				// temporary file.
				if (header == null) return;
				RawTrafficDataFileTXTEncoder encoder = new RawTrafficDataFileTXTEncoder(file);
				try {
					encoder.writeHeader(null, header);
					if (bodyFile != null) {
						try (BufferedReader br = new BufferedReader(new FileReader(bodyFile))) {
							String line;
							while ((line = br.readLine()) != null) encoder.println(line);
						}
					}
				} finally {
					encoder.close();
				}
			} finally {
				// Runs whether or not writing succeeded, so no temporary file is left behind.
				if (bodyFile != null) bodyFile.delete();
				body = null;
				bodyFile = null;
			}
		}
	}
}
