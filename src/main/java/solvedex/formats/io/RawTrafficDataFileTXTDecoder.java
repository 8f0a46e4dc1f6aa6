package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.DecodingOptions;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.EnumRecordType;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataTrafficElement;
import solvedex.traffic.formats.TallyPartOrder;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.TxtFileBodyDelimiters;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GCF text file into a {@link RawTrafficData}.
 * <p>
 * A line is one record. '#' starts a comment; blank lines are skipped. A header line is a
 * two-character record ID, a space and the record's comma-separated values (read through
 * {@link EnumHeaderRecords#setValues}); all header lines come before the body. A body line starts
 * with its record type letter, and uses the FL delimiters (by default date '/', field ',' and
 * part ';'):
 * <pre>
 * T,2007/01/02,13,0,1;part;part...        tally: date, hour, sub-period of the hour (0 for the whole
 *                                          hour), channel, then one part per T.TO entry, in TO order
 * V,2007/01/02,13:05:01.250,1;vv;va;vg    observation: date, time, channel, then the VV fields, the
 *                                          VA fields of every axle in turn, and for each axle group its
 *                                          axle count and the VG fields other than gnaxles (each part
 *                                          only when that definition is recording)
 * M,2007/01/02,13:05:01.250,0;type;text   monitoring event: date, time, channel (0 for the
 *                                          station), event type, then the text to the end of the line
 * </pre>
 * Body times are local time; when SZ says the file is in UTC they are moved by the SZ offset, and
 * then by the corrections of the {@link DecodingOptions}.
 */
public class RawTrafficDataFileTXTDecoder extends RawTrafficDataFileDecoder {

	/**
	 * The time of the last body record read.
	 */
	public static class ReceiveTime implements TimedObject {
		/**
		 * Set for every body line decoded, including kinds the options leave out of the result.
		 */
		private long time;

		@Override
		public long getTime() {
			return time;
		}
	}

	/**
	 * Turns the time stamps of body records into local time: a UTC file (SZ) is moved by its
	 * offset, then the corrections of the decoding options are added.
	 */
	public static class UTCToLocalTimeHelper {
		private final DecodingOptions options;
		// The SZ offset, read again after any header line, since header lines may change SZ.
		private long recordedOffset;
		/**
		 * Starts true so that the first lookup reads SZ.
		 */
		private boolean headerChanged = true;

		public UTCToLocalTimeHelper(DecodingOptions options) {
			this.options = options;
		}

		void headerChanged() {
			headerChanged = true;
		}

		private long recordedOffset(RawTrafficDataHeader header) {
			if (headerChanged) {
				recordedOffset = header.S.SZ.getRecordedTimestampOffset();
				headerChanged = false;
			}
			return recordedOffset;
		}

		/** The milliseconds to add to the file time of an observation or monitoring event. */
		long timestampCorrection(long fileTime, RawTrafficDataHeader header) {
			// Example: with a recorded offset of 3600000 and no option correction, a file time of
			// 12:00 gives 13:00. The encoder subtracts the same offset and writes 12:00 again.
			return recordedOffset(header) + options.getTimestampTimeCorrection(fileTime, header.S);
		}

		/** The milliseconds to add to the file time of a tally. */
		long tallyCorrection(long fileTime, RawTrafficDataHeader header) {
			return recordedOffset(header) + options.getTallyTimeCorrection(fileTime, header.S);
		}
	}

	public RawTrafficDataFileTXTDecoder() {
		this(new DecodingOptions());
	}

	public RawTrafficDataFileTXTDecoder(DecodingOptions options) {
		super(options);
	}

	/**
	 * Reads a GCF text file.
	 * @param loadBody false reads only the header
	 */
	public static RawTrafficData loadFromFile(File rawFile, boolean loadBody) throws Exception {
		RawTrafficDataFileTXTDecoder decoder = new RawTrafficDataFileTXTDecoder();
		// With loadBody false, load stops at the first body line, so the rest of the file is not
		// read.
		decoder.options.setAddBody(loadBody);
		RawTrafficData result = new RawTrafficData();
		decoder.load(rawFile, result);
		return result;
	}

	/**
	 * Which kind of record the line holds.
	 * @throws Exception when the line is no record of a known kind
	 */
	public static EnumRecordType computeRecordType(String line) throws Exception {
		// Blank lines are tested before charAt(0), so an empty line never throws. A comment needs
		// '#' in the first column; " #x" is an unknown record.
		if (line.trim().length() == 0) return EnumRecordType.X;
		final char first = line.charAt(0);
		if (first == '#') return EnumRecordType.X;
		// A header line: two-character record ID, then a space, e.g. "SI 1234".
		if (line.length() >= 3 && line.charAt(2) == ' ' && Character.isLetter(first)
				&& Character.isLetterOrDigit(line.charAt(1))) {
			return EnumRecordType.H;
		}
		// A body line: the type letter, then a delimiter, e.g. "T,2007/01/02,13,...".
		if (line.length() >= 2 && !Character.isLetterOrDigit(line.charAt(1))) {
			// Only types flagged isBody are matched; a letter with no body type falls through to
			// the exception.
			for (EnumRecordType t : EnumRecordType.values()) {
				if (t.isBody && t.getId().charAt(0) == first) return t;
			}
		}
		throw new Exception("Unknown record: " + abbreviate(line));
	}

	/**
	 * Reads one header line into the header.
	 * @return the error found, or null when the line was read
	 */
	public static Exception decodeHeaderLine(String line, RawTrafficDataHeader header, UTCToLocalTimeHelper updateTZ) {
		try {
			// A line from computeRecordType has at least three characters. A shorter line throws
			// here and is returned like any other error.
			final String id = line.substring(0, 2);
			EnumHeaderRecords rec;
			try {
				rec = EnumHeaderRecords.valueOf(id);
			} catch (IllegalArgumentException unknown) {
				return new Exception("Unknown header record " + id);
			}
			// Everything after the ID and its space is the value text: "SI 1234" passes "1234".
			rec.setValues(header, line.substring(3));
			// Reached only when setValues succeeded, so the cached SZ offset is read again for the
			// next body time.
			updateTZ.headerChanged();
			return null;
		} catch (Exception ex) {
			return ex;
		}
	}

	/**
	 * Header lines must all come before the body.
	 */
	public static void throwHeaderFoundAfterBody(File rawFile, int lineNumber) throws RawTrafficDataFileDecoderException {
		RawTrafficDataFileDecoderException ex = new RawTrafficDataFileDecoderException(lineNumber,
				new Exception("Header record found after the body"));
		ex.sourceFile = rawFile;
		throw ex;
	}

	@Override
	public RawTrafficDataRecordSummary load(BufferedReader rawFileBufferedReader, RawTrafficData result) throws Exception {
		final RawTrafficDataRecordSummary summary = new RawTrafficDataRecordSummary();
		final RawTrafficDataHeader header = result.header;
		final UTCToLocalTimeHelper updateTZ = new UTCToLocalTimeHelper(options);
		final ReceiveTime receiveTime = new ReceiveTime();
		final RawTrafficDataFileDecoderCallback addToResult = new AddToRawTrafficData(result);
		// Line numbers start at 1 and count every line, comments and blanks included.
		int lineNumber = 0;
		boolean inBody = false;
		try {
			String line = rawFileBufferedReader.readLine();
			while (line != null) {
				lineNumber++;
				final EnumRecordType type = computeRecordType(line);
				if (type == EnumRecordType.H) {
					// The exception thrown here is passed on unchanged by the first catch.
					if (inBody) throwHeaderFoundAfterBody(null, lineNumber);
					Exception hadError = decodeHeaderLine(line, header, updateTZ);
					if (hadError != null) throw hadError;
					summary.headerRecords++;
				} else if (type.isBody) {
					// Without the body, reading stops at the end of the header.
					if (!options.addBody()) break;
					inBody = true;
					// Lines are counted before decoding, so a line that fails or is left out by
					// the options still counts.
					if (type == EnumRecordType.T) summary.tallies++;
					else if (type == EnumRecordType.V) summary.observations++;
					else summary.monitoringEvents++;
					// A false return from the callback ends reading; the records already added
					// stay.
					if (!addBodyLine(type, line, header, addToResult, updateTZ, receiveTime)) break;
				} else {
					summary.comments++;
				}
				line = rawFileBufferedReader.readLine();
			}
		} catch (RawTrafficDataFileDecoderException ex) {
			// A decoder exception already holds its line number; any other error is wrapped with
			// the current one.
			throw ex;
		} catch (Exception ex) {
			throw new RawTrafficDataFileDecoderException(lineNumber, ex);
		}
		return summary;
	}

	/**
	 * Decodes one body line and hands the record to the callback.
	 * @return false when the callback asks to stop
	 */
	public boolean addBodyLine(EnumRecordType type, String line, RawTrafficDataHeader header,
			RawTrafficDataFileDecoderCallback callback, UTCToLocalTimeHelper updateTZ, ReceiveTime receiveTime) throws Exception {
		switch (type) {
		case T: {
			VehicleTallyRec rec = decodeTally(line, header, updateTZ);
			// The line is decoded and its time taken even when tallies are left out, so a
			// malformed line still fails.
			receiveTime.time = rec.getTime();
			if (!options.addTallies) return true;
			return callback.addTally(rec);
		}
		case V: {
			VehicleRec rec = decodeObservation(line, header, updateTZ);
			receiveTime.time = rec.getTime();
			if (!options.addObservations) return true;
			// observationRule sees the record before the callback adds it.
			if (options.observationRule != null) options.observationRule.accept(rec);
			return callback.addObservation(rec);
		}
		case M: {
			MonitoringEventRec rec = decodeMonitoringEvent(line, header, updateTZ);
			receiveTime.time = rec.getTime();
			if (!options.addMonitoringEvents) return true;
			return callback.addMonitoringEvent(rec);
		}
		default:
			throw new Exception("Not a body record: " + abbreviate(line));
		}
	}

	private VehicleTallyRec decodeTally(String line, RawTrafficDataHeader header, UTCToLocalTimeHelper updateTZ) throws Exception {
		final TxtFileBodyDelimiters FL = header.F.FL;
		// -1 keeps every empty part. With two TO entries, "T,2007/01/02,13,0,1;a;b" splits into
		// "T,2007/01/02,13,0,1", "a" and "b".
		final String[] parts = split(line, FL.BODY_PART, -1);
		final String[] head = split(parts[0], FL.BODY_FIELD, -1);
		// The record letter is the first field, hence five.
		if (head.length != 5) throw new Exception("A tally needs date, hour, period and channel: " + abbreviate(line));
		final long fileTime = FL.parseBodyTallyDateTime(head[1], head[2]);
		final int period = Integer.parseInt(head[3].trim());
		final int channelID = Integer.parseInt(head[4].trim());
		final VehicleTallyRec rec = header.T.create(channelID, period, fileTime);
		addTime(rec, updateTZ.tallyCorrection(fileTime, header));
		final List<TallyPartOrder> order = tallyPartOrder(header);
		if (parts.length - 1 != order.size()) {
			throw new Exception("A tally needs " + order.size() + " parts (TO), found " + (parts.length - 1));
		}
		for (int i = 0; i < order.size(); i++) {
			order.get(i).setTally(parts[i + 1], header, options, rec);
		}
		// Daylight saving is applied last, after the SZ offset and the option corrections.
		options.updateTimeForDaylightSavings(rec);
		return rec;
	}

	private VehicleRec decodeObservation(String line, RawTrafficDataHeader header, UTCToLocalTimeHelper updateTZ) throws Exception {
		final TxtFileBodyDelimiters FL = header.F.FL;
		final String[] parts = split(line, FL.BODY_PART, -1);
		final String[] head = split(parts[0], FL.BODY_FIELD, -1);
		// Letter, date, time and channel make four fields.
		if (head.length != 4) throw new Exception("An observation needs date, time and channel: " + abbreviate(line));
		final long fileTime = FL.parseBodyEventDateTime(head[1], head[2]);
		final VehicleRec rec = header.VV.create(Integer.parseInt(head[3].trim()), fileTime);
		addTime(rec, updateTZ.timestampCorrection(fileTime, header));
		// One part for the head, plus one for each recording definition. The encoder writes that
		// part even when it is empty.
		int expectedParts = 1;
		if (header.VV.isRecording()) expectedParts++;
		if (header.VA.isRecording()) expectedParts++;
		if (header.VG.isRecording()) expectedParts++;
		if (parts.length != expectedParts) {
			throw new Exception("An observation needs " + expectedParts + " parts (VV, VA, VG), found " + parts.length);
		}
		int part = 1;
		if (header.VV.isRecording()) {
			final List<ObservationField> fields = new ArrayList<>();
			for (ObservationField f : header.VV) fields.add(f);
			final String[] values = split(parts[part++], FL.BODY_FIELD, -1);
			if (values.length != fields.size()) {
				throw new Exception("An observation needs " + fields.size() + " VV fields, found " + values.length);
			}
			for (int i = 0; i < values.length; i++) {
				// An empty value leaves the field unset.
				if (values[i].length() > 0) fields.get(i).set(values[i], header.F.FU, rec);
			}
		}
		if (header.VA.isRecording()) {
			final List<AxleFieldsEnum> fields = new ArrayList<>();
			for (AxleFieldsEnum f : header.VA) fields.add(f);
			final String axlesPart = parts[part++];
			// An empty part is an observation with no axles.
			if (axlesPart.length() > 0) {
				final String[] values = split(axlesPart, FL.BODY_FIELD, -1);
				// Axles are laid out flat in VA order: with 3 VA fields, 6 values make two axles.
				if (values.length % fields.size() != 0) {
					throw new Exception("The axles need " + fields.size() + " VA fields each, found " + values.length + " values");
				}
				int index = 0;
				while (index < values.length) {
					final AxleRec axle = rec.addAxle();
					for (AxleFieldsEnum f : fields) {
						final String value = values[index++];
						if (value.length() > 0) f.set(value, header.F.FU, axle);
					}
				}
			}
		}
		if (header.VG.isRecording()) {
			final List<AxleGroupFieldsEnum> fields = axleGroupFields(header);
			final String groupsPart = parts[part++];
			if (groupsPart.length() > 0) {
				final String[] values = split(groupsPart, FL.BODY_FIELD, -1);
				// Each group is its axle count followed by the axle group fields. With 2 such
				// fields, "2,a,b,3,c,d" makes groups over axles 0..1 and 2..4.
				if (values.length % (fields.size() + 1) != 0) {
					throw new Exception("The axle groups need " + (fields.size() + 1) + " values each, found " + values.length + " values");
				}
				// With axle masses in the file a group's mass is their sum, so gmass is not spread
				// over the axles again.
				final boolean massFromAxles = header.VA.isRecording() && header.VA.contains(AxleFieldsEnum.amass);
				int index = 0;
				// Groups cover the axles back to back, starting at axle 0, in the order written.
				int firstAxle = 0;
				while (index < values.length) {
					final int naxles = Integer.parseInt(values[index++].trim());
					final AxleGroupRec group = rec.addGroup(firstAxle, firstAxle + naxles - 1);
					firstAxle += naxles;
					for (AxleGroupFieldsEnum f : fields) {
						final String value = values[index++];
						if (value.length() == 0) continue;
						if (f == AxleGroupFieldsEnum.gmass && massFromAxles) continue;
						f.set(value, header.F.FU, group);
					}
				}
			}
		}
		options.updateTimeForDaylightSavings(rec);
		return rec;
	}

	private MonitoringEventRec decodeMonitoringEvent(String line, RawTrafficDataHeader header, UTCToLocalTimeHelper updateTZ) throws Exception {
		final TxtFileBodyDelimiters FL = header.F.FL;
		// The text is the rest of the line, so it may hold the delimiters itself.
		final String[] parts = split(line, FL.BODY_PART, 3);
		if (parts.length != 3) throw new Exception("A monitoring event needs date, time, channel, type and text: " + abbreviate(line));
		final String[] head = split(parts[0], FL.BODY_FIELD, -1);
		if (head.length != 4) throw new Exception("A monitoring event needs date, time and channel: " + abbreviate(line));
		final long fileTime = FL.parseBodyEventDateTime(head[1], head[2]);
		final MonitoringEventRec rec = new MonitoringEventRec();
		rec.setTime(fileTime + updateTZ.timestampCorrection(fileTime, header));
		rec.channelID = Integer.parseInt(head[3].trim());
		// The type is trimmed; the text is kept as written, spaces included.
		rec.setEventTypeID(parts[1].trim());
		rec.text = parts[2];
		options.updateTimeForDaylightSavings(rec);
		return rec;
	}

	private static void addTime(RawTrafficDataTrafficElement rec, long msecs) {
		// A zero correction leaves the record's time untouched.
		if (msecs != 0) rec.addTime(msecs);
	}

	/**
	 * The parts of a tally line, in the order of T.TO.
	 */
	static List<TallyPartOrder> tallyPartOrder(RawTrafficDataHeader header) {
		// The encoder uses this list too, so both sides write and read the parts in the same
		// order.
		final List<TallyPartOrder> result = new ArrayList<>();
		for (TallyPartOrder p : header.T.TO) result.add(p);
		return result;
	}

	/**
	 * The VG fields written for each axle group after its axle count, in VG order; gnaxles is that
	 * count, so it is not repeated.
	 */
	static List<AxleGroupFieldsEnum> axleGroupFields(RawTrafficDataHeader header) {
		final List<AxleGroupFieldsEnum> result = new ArrayList<>();
		for (AxleGroupFieldsEnum f : header.VG) {
			// Shared with the encoder, which writes the axle count itself before these fields.
			if (f != AxleGroupFieldsEnum.gnaxles) result.add(f);
		}
		return result;
	}

	/**
	 * Splits at each delimiter, keeping empty fields; with a limit above 0 the last field takes
	 * the rest of the line.
	 */
	static String[] split(String s, char delimiter, int limit) {
		// The delimiter is a plain char, not a regular expression, and trailing empty fields are
		// kept. split("a;;b;", ';', -1) gives "a", "", "b", "". With limit 3, "a;b;c;d" gives "a",
		// "b", "c;d". An empty string gives one empty field.
		final List<String> result = new ArrayList<>();
		int start = 0;
		int index = s.indexOf(delimiter);
		while (index >= 0 && (limit <= 0 || result.size() < limit - 1)) {
			result.add(s.substring(start, index));
			start = index + 1;
			index = s.indexOf(delimiter, start);
		}
		result.add(s.substring(start));
		return result.toArray(new String[0]);
	}

	private static String abbreviate(String line) {
		// Error messages show at most the first 60 characters.
		return line.length() > 60 ? line.substring(0, 60) + "..." : line;
	}

	/**
	 * Adds every decoded record to the data.
	 */
	private static class AddToRawTrafficData implements RawTrafficDataFileDecoderCallback {
		private final RawTrafficData data;

		AddToRawTrafficData(RawTrafficData data) {
			this.data = data;
		}

		@Override
		public boolean onHeader(RawTrafficDataHeader header) {
			// Every method of this callback returns true, so it never stops reading early.
			return true;
		}

		@Override
		public RawTrafficDataHeader getHeader() {
			return data.header;
		}

		@Override
		public boolean addTally(VehicleTallyRec tally) {
			data.addTally(tally);
			return true;
		}

		@Override
		public boolean addObservation(VehicleRec observation) {
			data.addObservation(observation);
			return true;
		}

		@Override
		public boolean addMonitoringEvent(MonitoringEventRec me) {
			data.addMonitoringEvent(me);
			return true;
		}

		@Override
		public void close() {
		}
	}
}
