package solvedex.countserver;

import solvedex.formats.io.RawTrafficDataFileTXTAsyncDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportFragment;
import solvedex.formats.reports.NumericReportFragment_Async;
import solvedex.formats.reports.NumericReportFragment_AsyncReceiver;
import solvedex.formats.reports.NumericReportID;
import solvedex.formats.reports.TextReportData;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.text.numericreports;
import solvedex.gcfuri.get.GCFUriFileServer;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.GCFUriGetter;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetResponse;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.function.Consumer;

/**
 * simple count server; will wrap {@link GCFUriFileServer} when called, but
 * if a count fragment is requested, will return a numeric report
 */
public class CountServer implements GCFUriGetter, CountBooksFragmentGetter {

	/**
	 * Public constant for callers that need a version number.
	 */
	public static final int VERSION = 77 ;
	
	public GCFUriFileServerConfig countServerConfig ;

	protected GCFUriFileServer serverImpl ;
	
	/**
	 * performance metrics of the compute engine
	 */
	public final CountServerPerformanceMetrics metrics = new CountServerPerformanceMetrics() ;
	
	
	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		serverImpl.setSupplierInfo(result) ;
	}
	

	@Override
	public GCFUriGetResponse get(GCFUri uri, GCFUriGetListener listener) throws Exception {
		return serverImpl.get(uri,listener) ;
	}
	
	
	
	/**
	 * returns null if the page is not found or no report could be computed
	 * <br> when an external info store is present, records the load and compute times of synchronous reports
	 */
	@Override
	public NumericReportDataAndHeader getCountBooksFragment(GCFCountsBaseUri uri, String fragmentID, GCFUriGetListener getListener) throws Exception {

		NumericReportsExternalInfoStore.StoredNumericReportInfo info = null ;
		if (numericReportExternalInfo() != null) {
			info = numericReportExternalInfo().getStoredNumericReportInfo(fragmentID) ;
			// A stored preferred TD replaces the one in the request, and the duration is then
			// forced to 1.
			if ((info != null) && (info.preferredTD != null) && (info.preferredTD != uri.getTD())) {
				uri.setTD(info.preferredTD) ;
				uri.setDuration(1) ;
			}
		}
		
		GCFUriGetResponse response = get(uri,getListener) ;
		// This is checked before the raw file is used, since a missing page may have no raw file.
		if ((response == null) || response.pageNotFound())
			return null ;
		
		
		NumericReportID reportid = new NumericReportID(fragmentID) ;
		RawTrafficDataFilename fileName = new RawTrafficDataFilename(response.getRawFile().getName())	 ;
		NumericReportData result = null ;
		
		RawTrafficDataHeader rawDataHeader = null;
		
		NumericReportFragment impl = reportid.create() ;
		// An ID that names no report class gives no fragment.
		if (impl == null)
			throw new Exception("Unknown report: " + fragmentID) ;
		FragmentComputationOptions computationOptions = impl.createComputationOptions();
		// Async fragments receive decoded records as the file is read, instead of loading the
		// whole file first.
		if (impl instanceof NumericReportFragment_Async) {
			
			NumericReportFragment_Async asyncFragment = (NumericReportFragment_Async) impl ;
			
			NumericReportFragment_AsyncReceiver callback = asyncFragment.newReceiver(fileName,computationOptions) ;
			// When no receiver is created, result stays null and the method returns null.
			if (callback != null) {
				// Progress updates are left off, so the decoder reports none.
				Consumer<RawTrafficDataFileTXTAsyncDecoder.CurrentRawFilePosition> onUpdate = null ;
				
				RawTrafficDataFileTXTAsyncDecoder decoder = new RawTrafficDataFileTXTAsyncDecoder(callback) ;
				decoder.onUpdate = onUpdate ;
						
				decoder.load(response.getRawFile()) ;
				
				result = callback.getResult() ;
				rawDataHeader = callback.getHeader();
			}
		}
		else {
			DebugTiming timing = new DebugTiming() ;
			
			timing.POINT_1 = System.currentTimeMillis() ;
			RawTrafficData rawData = RawTrafficDataFileTXTDecoder.loadFromFile(response.getRawFile(), true);
			rawDataHeader = rawData.header;
			
			timing.POINT_2 = System.currentTimeMillis() ;			
			result = reportid.create(fileName,rawData,computationOptions) ;
			timing.POINT_3 = System.currentTimeMillis() ;		
			
			// Timing is stored only for the synchronous path; async reports record nothing.
			if (numericReportExternalInfo() != null)
				numericReportExternalInfo().setLastReportTime(fragmentID,uri.object_id,response.getRawFile().length(),timing.loadTime(),timing.computeTime()) ;
		}
		
		if (result == null)
			return null ;

		NumericReportDataAndHeader dataAndHeader = new NumericReportDataAndHeader(result,fileName, rawDataHeader);
		// Display attributes are added only when stored info was found for this fragment.
		if (info != null)
			dataAndHeader.displayAttributes = GCFPubTagAttributeSet.createFromProperties(info.getDisplayOptionsAsProperties()) ;

		return dataAndHeader;
	}
	
	static class DebugTiming {
		long POINT_1 ;
		long POINT_2 ;
		long POINT_3 ;

		/**
		 * return milliseconds to load raw bytes and parse to line objects
		 */
		public long loadTime() {
			// For example POINT_1 1000, POINT_2 1250 and POINT_3 1600 give a load time of 250 ms
			// and a compute time of 350 ms.
			return POINT_2 - POINT_1 ;
		}
		
		/**
		 * return milliseconds to compute report keys
		 */
		public long computeTime() {
			return POINT_3 - POINT_2 ;
		}
		
	}
	
	
	
	private NumericReportsExternalInfoStore numericReportExternalInfo() {
		// Needs countServerConfig and its controller set; a null store turns off every external
		// info feature above.
		return countServerConfig.controller.store ;
	}
	
	
	/**
	 * doesn't do anything with any reports that haven't actually seen so might not update all (calculated ones
	 * still in metadata) ... 
	 * <br>
	 * and if uri null, still return a sensible answer (so the front-end can avoid server hit and know what the 
	 * user might be able to ask for)
	 */
	@Override
	public TextReportData getCountBooksFragmentIndex(GCFCountsBaseUri uri, GCFUriGetListener listener) throws Exception {
		
		numericreports reports = new numericreports() ;
		if (numericReportExternalInfo() != null)
			reports.externalInfo = numericReportExternalInfo() ;
		
		// With no uri, the full list of reports is returned without fetching any data.
		if (uri == null)	
			return reports.getAll() ;
		
		
		
		GCFUriGetResponse response = get(uri,listener) ;
		// A null response (a request the data source does not provide) gives null.
		if (response == null)
			return null ;
		if (response.pageNotFound())
			return null ;
		
		RawTrafficData rawData = RawTrafficDataFileTXTDecoder.loadFromFile(response.getRawFile(), true);
		
		return reports.doCreate(new RawTrafficDataFilename(response.getRawFile().getName()),rawData) ;
	}
	
	
	
}
