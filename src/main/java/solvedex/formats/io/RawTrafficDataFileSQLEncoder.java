package solvedex.formats.io;

import solvedex.formats.io.sql.SQLEncoder;
import solvedex.formats.io.sql.SQLEncoderOptions;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.io.PrintWriter;

/**
 * Utility class to encode (print) traffic data to SQL statements.
 * You can choose if you want to print all observations, or aggregated observations.
 */
public class RawTrafficDataFileSQLEncoder extends RawTrafficDataFileEncoder {

	public static class SQLEncoderCreateTable {
		
	}
	
	public final SQLEncoder encoder;

	/**
	 * @return the options to customize the SQL generation
	 */
	public SQLEncoderOptions getOptions() {
		return encoder.options;
	}
	
	/**
	 * Since a File is provided, we will close the writer after use.
	 * @param file output file
	 * @throws Exception if the file cannot be created / opened
	 */
    public RawTrafficDataFileSQLEncoder(File file) throws Exception {
    	// write to file and close file when finish
        this(new PrintWriter(file), true);
    }

    /**
     * Private so that only the File constructor and the static writeData choose whether the writer
     * is closed. Passing false leaves closing to the caller.
     */
    private RawTrafficDataFileSQLEncoder(PrintWriter printWriter, boolean shouldCloseWriter) throws Exception {
    	super(printWriter, shouldCloseWriter);
    	// The SQL encoder writes to the same writer as the base class, so the blank line from
    	// println falls between its CREATE TABLE and INSERT output.
    	encoder = new SQLEncoder(printWriter);
	}

    /**
	 * Utility function, which does everything for you to write traffic data to an SQL file.
	 * @param printWriter output writer
 	 * @param fileName filename of the original file
	 * @param data data to write to the SQL file
	 * @param addIndividualObservations set to true, to add lane specific observations
	 * @throws Exception if the data cannot be written
	 */
	public static void writeData(PrintWriter printWriter, RawTrafficDataFilename fileName, RawTrafficData data, boolean addIndividualObservations) throws Exception {
		// don't close the writer after writing !
		RawTrafficDataFileSQLEncoder result = new RawTrafficDataFileSQLEncoder(printWriter, false);
		
		// Must be set before writeData runs, because the encoder reads its options while printing.
		result.encoder.options.VV.set(addIndividualObservations);
		try {
			result.writeData(fileName, data);
		}
		finally {
			// Runs even when writing fails. The writer stays open because it was created with
			// shouldCloseWriter false.
			result.close();
		}
	}

	/**
	 * Generates and writes an SQL file.
	 * @param data data to write
	 * @throws Exception if the file cannot be created / opened
	 */
    public void writeData(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
    	// write the schema
    	writeHeader(fileName, data.header);
    	
    	// Separates the schema from the inserts. The header must be written first so the table
    	// exists before any INSERT.
    	super.println("");
    	
    	// write the data
    	writeBody(fileName, data);
    }

	@Override
	protected void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception {
		encoder.printCreateTable(fileName, header);
	}

	@Override
	protected void writeBody(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		encoder.printInserts(fileName, data);
	}

	/**
	 * No need to close anything.
	 */
	@Override
	protected void onClose() throws Exception {
	}
	

}
