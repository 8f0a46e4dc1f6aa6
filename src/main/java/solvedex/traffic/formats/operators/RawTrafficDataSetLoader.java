/*
 * Holds a list of raw traffic files and the distinct station IDs parsed from their names, and
 * hands out a lazy iterator that decodes one file per next call. The Iterable returned by
 * getIterator wraps a single iterator, so it can be walked only once; call getIterator again for
 * another pass.
 */
package solvedex.traffic.formats.operators;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Functions as the collection of several data sets on which operators 
 * can execute 
 *
 */
public class RawTrafficDataSetLoader implements MultipleRawTrafficDataOperator.MultipleRawTrafficDataLoader {
	
	private final ArrayList<File> files = new ArrayList<File>();
	private final HashSet<String> stationIDs = new HashSet<String>();
	
	public void addFile(File f) throws Exception {
		// The name is parsed before the file is added, so if parsing throws, neither collection
		// changes.
		RawTrafficDataFilename rtdf = new RawTrafficDataFilename(f.getName());
		stationIDs.add(rtdf.getStationID());
		files.add(f);
	}
	
	@Override
	public int numberOfFiles() {
		return files.size();
	}
	
	@Override
	public int numberOfStations() {
		return stationIDs.size();
	}
	
	@Override
	public Iterable<RawTrafficDataPlusFilename> getIterator(boolean loadBody) {
		return new LoaderIterable(new RawFileIterator(files, loadBody)); 
	}
	
	public class RawFileIterator implements Iterator<RawTrafficDataPlusFilename> {

		private final Iterator<File> files; 
		/**
		 * One decoder serves every file this iterator loads, with the body option set once in the
		 * constructor.
		 */
		private final RawTrafficDataFileTXTDecoder d = new RawTrafficDataFileTXTDecoder();

		private RawFileIterator(List<File> f, boolean addBody) {
			this.files = f.iterator();
			this.d.options.setAddBody(addBody);
		}

		@Override
		public boolean hasNext() {
			return files.hasNext();
		}

		@Override
		public RawTrafficDataPlusFilename next() {
			File rawFile = files.next();
			RawTrafficDataPlusFilename result = new RawTrafficDataPlusFilename(rawFile);	
			try {
				d.load(rawFile, result.data);
			} catch (RuntimeException rte) {
				throw rte;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove");
		}
	
	}
	
	class LoaderIterable implements Iterable<RawTrafficDataPlusFilename> {

		private Iterator<RawTrafficDataPlusFilename> it;
		
		public LoaderIterable(Iterator<RawTrafficDataPlusFilename> i) {
			this.it = i;
		}

		@Override
		public Iterator<RawTrafficDataPlusFilename> iterator() {
			// Returns the same iterator each time, so a second loop over this Iterable sees no
			// remaining files.
			return it;
		}
		
	}

}
