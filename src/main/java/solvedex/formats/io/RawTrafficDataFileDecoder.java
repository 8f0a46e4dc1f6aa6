package solvedex.formats.io;

import solvedex.traffic.formats.DecodingOptions;
import solvedex.traffic.formats.RawTrafficData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Base class for decoding a traffic data file into a {@link solvedex.traffic.formats.RawTrafficData} object.
 * Subclasses implement {@link #load(BufferedReader, RawTrafficData)} for their format.
 */
public abstract class RawTrafficDataFileDecoder {
	/**
	 * Decoding options, passed on to the subclass decoders.
	 */
	public final DecodingOptions options;

	
	public RawTrafficDataFileDecoder(DecodingOptions o) {
		this.options = o;
	}
	


	/**
	 * Load and decode the content of the file into the object.
	 * 
	 * @param rawFile
	 * @param result
	 * @return summary of the decoded records
	 * @throws Exception
	 */
	public final RawTrafficDataRecordSummary load(File rawFile, RawTrafficData result) throws Exception {
		// The file reader is always closed; a decoder exception is given the source file before it
		// is rethrown.
		BufferedReader br = createReader(new FileReader(rawFile));
		try {
			return load(br,result);
		} catch (RawTrafficDataFileDecoderException de) {
			de.sourceFile =  rawFile;
			throw de;
		} finally {
			br.close();
		}
	
	}
	
	public final RawTrafficDataRecordSummary load(InputStream in, RawTrafficData result) throws Exception {
		// The stream is not closed here; closing it stays with the caller.
		BufferedReader br = createReader(new InputStreamReader(in));
		
		return load(br,result);
	
	}
	
	// skips a leading UTF-8 byte order mark
	private final BufferedReader createReader(Reader r) throws Exception {
		BufferedReader br = new BufferedReader(r);
		// Marks three characters so that reset can restore the start when there is no BOM.
		br.mark(3);
		int firstByte = br.read();
		int secondByte = br.read();
		int thirdByte = br.read();
		// Readers decode characters, so a UTF-8 BOM usually arrives as the single U+FEFF. The
		// three-value byte test only matches when the reader passes raw bytes one to one.
		if (firstByte == 0xFEFF) {
			// BOM already decoded to a single character
			br.reset();
			br.read();
		} else if( !(firstByte == 0xEF && secondByte == 0xBB && thirdByte == 0xBF) ) {
			br.reset();
		}
		return br;
	}

	public abstract RawTrafficDataRecordSummary load(BufferedReader rawFileBufferedReader, RawTrafficData result) throws Exception;

}
