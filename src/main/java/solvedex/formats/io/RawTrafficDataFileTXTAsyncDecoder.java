package solvedex.formats.io;

import solvedex.traffic.formats.DecodingOptions;
import solvedex.traffic.formats.EnumRecordType;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TimedObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.function.Consumer;

/**
 * Simple helper class to decode traffic data line by line, reporting every record to a callback.
 */
public class RawTrafficDataFileTXTAsyncDecoder {

	/**
	 * Encapsulates the progress of the file processing.
	 */
	public static class CurrentRawFilePosition implements TimedObject {
		
		/** The time we started handling the file. */
		protected long startTime;
		
		/** The current line number. */
		public int allRecords = 0;
		
		private CurrentRawFilePosition(DecodingOptions options, File f) {
			updateTZ = new RawTrafficDataFileTXTDecoder.UTCToLocalTimeHelper(options);
			fileName = f.getName();
			fileLength = f.length();
			// An empty file would make getProgressInFile divide by zero. Bumping the length to 1
			// makes progress 0 instead.
			if (fileLength == 0) fileLength += 1L;
		}
		
		/** The number of body lines. */
		public int bodyRecords = 0;
		
		/** The current position in the file. */
		public long position = 0;
		
		private boolean headerWasSent = false;

		/** The length of the file. */
		private long fileLength;
		
		/** The name of the file we're processing */
		private String fileName;
		
	    private final RawTrafficDataFileTXTDecoder.UTCToLocalTimeHelper updateTZ;

		private final RawTrafficDataFileTXTDecoder.ReceiveTime receiveTime = new RawTrafficDataFileTXTDecoder.ReceiveTime();
		public TimedObject getLastBodyTime() {
			return receiveTime;
		}
		
		/**
		 * Our current position of the file, a percentage. 
		 *@return the current position of the file, defined as {@link #position} / {@link #fileLength}
		 */
		public double getProgressInFile() {
			return ((double)position) / fileLength;
		}
		
		/**
		 * @return the name of the file being processed
		 */
		public String getFilename() {
			return fileName;
		}

		protected long lastSentUpdate;
		
		protected void addLine(String line) {
			// increment our position. nb it will drift from the actual position
			// since the line length counts characters, not bytes
			position += line.length() + 2L;
		}

		/**
		 * @return the time the processing of the file started
		 */
		@Override
		public long getTime() {
			return startTime;
		}
	}
	
	/**
	 * The options we use to decode the TXT file
	 */
	public final DecodingOptions options = new DecodingOptions();

	/**
	 * Sets an event handler to display the progress of the decoding.
	 */
	public Consumer<CurrentRawFilePosition> onUpdate;
	
	private final RawTrafficDataFileDecoderCallback callback;
	
	/**
	 * Which events to listen to. First event will be the header, then all observations.
	 * @param callback callback
	 */
	public RawTrafficDataFileTXTAsyncDecoder(RawTrafficDataFileDecoderCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Loads all the given raw data files.
	 * @param rawFiles collection of files
	 * @throws Exception if any exception occurs
	 */
	public void load(Iterable<File> rawFiles) throws Exception {
		for (File f : rawFiles) {
			// Passing false defers closing, so the callback is closed only once, after the last
			// file.
			load(f, false);
		}
		callback.close();
	}

	/**
	 * Invokes the callback with every important event found in the file.
	 * @param rawFile the raw file (.txt) to read
	 * @return the header (even if the callback was interrupted before)
	 * @throws Exception if the file cannot be read, or it does not follow the expected TMC .txt format
	 */
	public RawTrafficDataHeader load(File rawFile) throws Exception {
		// we'll close the callback ourselves
		return load(rawFile, true);
	}
	
	/**
	 * Returns the header even when the callback stops early; it then holds only the header lines
	 * read so far.
	 */
	private RawTrafficDataHeader load(File rawFile, boolean callClose) throws Exception {
		final RawTrafficDataFileTXTDecoder helper = new RawTrafficDataFileTXTDecoder(options);
		final BufferedReader br = new BufferedReader(new FileReader(rawFile));
		CurrentRawFilePosition currentFilePosition = new CurrentRawFilePosition(options, rawFile);
		currentFilePosition.startTime = System.currentTimeMillis();
		
		final RawTrafficDataHeader header = new RawTrafficDataHeader();
		try {
			try {
				String line = br.readLine();
				
				while (line != null) {
					currentFilePosition.addLine(line);
					long NOW = System.currentTimeMillis();
					// Limits progress events to at most one per second. lastSentUpdate starts at
					// 0, so the first line always fires an update when a handler is set.
					if (NOW - currentFilePosition.lastSentUpdate > 1000 && onUpdate != null) {
						onUpdate.accept(currentFilePosition);
						// reset
						currentFilePosition.lastSentUpdate = NOW;
					}				
					
					final EnumRecordType type = RawTrafficDataFileTXTDecoder.computeRecordType(line);
					
					// Counted before decoding so that error messages carry the 1-based number of
					// the failing line.
					currentFilePosition.allRecords++;
					
					if (type == EnumRecordType.H) {
						Exception hadError = RawTrafficDataFileTXTDecoder.decodeHeaderLine(line, header,currentFilePosition.updateTZ);
							
						if (hadError != null) throw hadError;
						// A header line after any body line is rejected, because the header was
						// already sent to the callback.
						if (currentFilePosition.bodyRecords > 0) {
							RawTrafficDataFileTXTDecoder.throwHeaderFoundAfterBody(rawFile, currentFilePosition.allRecords);
						}
					}
					else {
						if (type.isBody) {
							boolean shouldContinue = true;
							// send the header first
							if (!currentFilePosition.headerWasSent) {
								// stop if the callback returns false
								shouldContinue = callback.onHeader(header);
								currentFilePosition.headerWasSent = true;
								if (!shouldContinue) break;
							}
							currentFilePosition.bodyRecords++;
							shouldContinue = helper.addBodyLine(type, line, header, callback, currentFilePosition.updateTZ, currentFilePosition.receiveTime);
							if (!shouldContinue) break;
						}
					}
					
					line = br.readLine();
				}
			}
			catch (Throwable ex) {
				// don't wrap an exception that already carries its line
				if (ex instanceof RawTrafficDataFileDecoderException) throw ex;
				// Any other error, including runtime ones, is wrapped together with the line count
				// reached.
				throw new RawTrafficDataFileDecoderException(currentFilePosition.allRecords, ex);
			}
			// Ensures onHeader runs even for files with no body lines or when nothing was decoded.
			// Its return value is ignored here.
			if (!currentFilePosition.headerWasSent) {
				// no body or the body was rubbish
				callback.onHeader(header);
			}
			// Skipped when an exception escapes, and also when loading several files.
			if (callClose) callback.close();
		}
		finally {
			br.close();
		}
		return header;
	}

}
