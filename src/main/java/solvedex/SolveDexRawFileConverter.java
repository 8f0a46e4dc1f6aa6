package solvedex;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

public interface SolveDexRawFileConverter {
	
	/**
	 * return an instance; if reoccur, can be same object ... just return a little wrapper each time so don't
	 * fill up memory
	 */
	public GenericCountFileFormat getGenericFormat(File sourceFile) ;
	


	/**
	 * Callers are expected to check this before convert is asked to handle the file.
	 */
	public boolean canConvert(File file) ;
	public SolveDexRawFileConverterOptions createOptions() ;

	/**
	 *	import a raw traffic data file into a file that we use as the journal-compatible format for QA ...
	 *	no schemes are used here! ... is strictly the file name and content
	 *	
	 *	contained errors as possible of file; if the header is unknown will put some, but not many ...
	 *	
	 *	option speed-ups if open same file twice in test...
	 *	
	 *	will also have option about 0-10 or 1-10 as the channel numbers starts 
	 *	
	 *	also some options about missing "." for periods that contain no vehicles
	 *
	 * @param shouldContinue fired at will ... functions that monitor execution often fire
	 * 			 this off every now and then to return false and get chance to stop ...		 
	 */
	public String convert(File rawDataFile, File destinationFile, SolveDexRawFileConverterOptions importOptions, Predicate<Object> shouldContinue) throws Exception ;
	
	/**
	 * Same import as convert but from lines already in memory, returning the parsed data instead
	 * of writing a file.
	 */
	public RawTrafficDataPlusFilename loadText(List<String> raw, SolveDexRawFileConverterOptions importOptions, Predicate<Object> shouldContinue) throws Exception ;


	
	/**
	 * Reads only the header of the file, so callers can show file details without loading the
	 * body.
	 */
	public RawTrafficDataHeader convertHeader(File file) throws Exception ;
	
	/**
	 * Each record whose id is listed is handed to the receiver; the receiver returns a boolean,
	 * which can be used to stop early.
	 */
	public void fetchRawRecords(File rawDataFile, Iterable<Long> rawObjectIDs, Predicate<TimedObject> receiver) throws Exception ;
	

	
	
	
}
