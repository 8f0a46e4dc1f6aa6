package solvedex.countserver;

import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.TextReportData;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;

public interface CountBooksFragmentGetter {

	/**
	 * Returns the numeric report named by fragmentID for the data at uri.
	 */
	public NumericReportDataAndHeader getCountBooksFragment(GCFCountsBaseUri uri, String fragmentID, GCFUriGetListener getListener) throws Exception ;

	/**
	 * doesn't do anything with any reports that haven't actually seen so might not update all (calculated ones
	 * still in metadata) ... 
	 * <br>
	 * and if uri null, still return a sensible answer (so the front-end can avoid server hit and know what the 
	 * user might be able to ask for)
	 */
	public TextReportData getCountBooksFragmentIndex(GCFCountsBaseUri uri,  GCFUriGetListener getListener) throws Exception ;
	
	
}
