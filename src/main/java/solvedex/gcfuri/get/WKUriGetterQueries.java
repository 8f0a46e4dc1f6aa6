package solvedex.gcfuri.get;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficData;

import java.io.File;

/**
 * Utility queries for a GCFUriFileServer
 */
public class WKUriGetterQueries
{
	private final GCFUriFileServer parent;
	
	
	protected WKUriGetterQueries(GCFUriFileServer server)
	{
		parent = server;
	}

	/**
	 * request the decoded annual file for a GeoType and the GeoID
	 * @return the result, or <b>null</b> if the request was not supported or no file was found
	 */
	public RawTrafficData getAnnual(GeoType ot, String object_id) throws Exception
	{
		// This constructor is expected to build a URI for annual data, because the annual template
		// is called directly below.
		GCFCountsSelectedPeriodUri uri = new GCFCountsSelectedPeriodUri(ot, object_id);
		
		DomainSupplier supplier = new DomainSupplier();
		parent.setSupplierInfo(supplier);
		
		// Same support check as get(), so unsupported requests give null here too.
		if(!supplier.supportedData.canProvide(uri))
			return null;
		
		// Calls the template directly, skipping get(), and passes no listener.
		File f = parent.doGetCounts_Annual(uri, null);
		
		
		if(f == null)
			return null;
		
		// A missing file gives null instead of a decode attempt.
		return RawTrafficDataFileTXTDecoder.loadFromFile(f, true);
	}
}
