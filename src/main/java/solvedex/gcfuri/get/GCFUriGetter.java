/*
 * Fetcher contract: setSupplierInfo fills in a DomainSupplier, and get turns a GCFUri plus a
 * listener into a response.
 */
package solvedex.gcfuri.get;

import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetResponse;

public interface GCFUriGetter
{
	void setSupplierInfo(DomainSupplier supplier) throws Exception;
	
	GCFUriGetResponse get(GCFUri uri, GCFUriGetListener listener) throws Exception;
}
