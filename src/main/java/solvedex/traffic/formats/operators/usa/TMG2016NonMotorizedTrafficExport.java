/*
 * Writes each tally of a non-motorized count as one fixed-width text line in a monthly file named
 * from the station ID. init names the output file from the header's start time. print turns each
 * tally into a count record with toTally and formats it with toString. It then writes the line
 * with a CR LF ending and flushes after every line.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.ExportFileOperator;

import java.io.File;
import java.io.PrintWriter;

public class TMG2016NonMotorizedTrafficExport extends ExportFileOperator {
	public class TMG2016NonMotorizedTrafficExportOptions {
		private File outputDir;
		public File outputFile;
		public String stationID;
		public char PADDING_CHAR = ' ';

		public void setOutputDir(File directory) {
			outputDir = directory;
		}

		public void setIfNull(RawTrafficDataHeader header) {

		}

		/**
		 * Same rule as the motorized export without a day part and always ending in ".VNM": an
		 * explicit file wins, and a missing directory or station ID gives null; month 4 appends
		 * "04" and then the year.
		 */
		public File outputFile(int year, int month) {
			if (outputFile != null) {
				return outputFile;
			}
			if (outputDir == null) {
				return null;
			}
			if (stationID == null) {
				return null;
			}

			StringBuilder fn = new StringBuilder(stationID);
			if (month < 10) {
				fn.append('0');
			}
			fn.append(month);
			fn.append(year);
			fn.append(".VNM");
			return new File(outputDir, fn.toString());
		}
	}

	public final TMG2016NonMotorizedTrafficExportOptions options = new TMG2016NonMotorizedTrafficExportOptions();
	private TMASFormattingAndConversion formats = new TMASFormattingAndConversion();
	private File lastOutputFile;

	@Override
	public File getOutputFile() {
		return lastOutputFile;
	}

	@Override
	public File init(RawTrafficData data) throws Exception {
		options.setIfNull(data.header);
		lastOutputFile = options.outputFile(RawFmtUtils.getYear(data.header.S.SR.getStartTime()),
			RawFmtUtils.getMonth(data.header.S.SR.getStartTime()) + 1);
		return lastOutputFile;
	}

	@Override
	protected void print(PrintWriter pw, RawTrafficData data) throws Exception {
		for (VehicleTallyRec rec : data.tallies()) {
			TMG2016NonMotorizedCountDataFormat tl = toTally(rec, data.header.T.TD, data.header.S.getChannel(rec.channelID));
			StringBuilder line = new StringBuilder();
			toString(tl, line);
			println(pw, line);
		}
	}

	/**
	 * Lines end in CR LF whatever the platform, and the writer is flushed after each one.
	 */
	private void println(PrintWriter pw, StringBuilder line) {
		pw.print(line.toString());
		pw.print("\r\n");
		pw.flush();
	}

	/**
	 * Only the time is copied from the tally and the station ID from the options; TD and channel
	 * are not read, so the FIPS codes stay at their defaults.
	 */
	private TMG2016NonMotorizedCountDataFormat toTally(VehicleTallyRec rec, TallyDurationEnum TD, ChannelData channel) {
		TMG2016NonMotorizedCountDataFormat result = new TMG2016NonMotorizedCountDataFormat();
		result.time = RawFmtUtils.newGregorianCalendar(rec.getTime());
		result.common.Station_ID = options.stationID;

		return result;
	}

	private void toString(TMG2016NonMotorizedCountDataFormat rec, StringBuilder result) {
		// Writes 'N', then a 2-wide state code, a 3-wide county code, a 6-wide station ID, and the
		// record's year, month and day. Every field is padded with PADDING_CHAR, a space by
		// default.
		result.append('N');
		formats.formatInt(rec.common.State_FIPS_Code, 2, options.PADDING_CHAR, result);
		formats.formatInt(rec.common.County_FIPS_Code, 3, options.PADDING_CHAR, result);
		formats.formatString(rec.getStationID(), 6, options.PADDING_CHAR, result);

		formats.formatInt(rec.get4DYear(), 4, options.PADDING_CHAR, result);
		formats.formatInt(rec.getMonth(), 2, options.PADDING_CHAR, result);
		formats.formatInt(rec.getDate(), 2, options.PADDING_CHAR, result);

	}
}
