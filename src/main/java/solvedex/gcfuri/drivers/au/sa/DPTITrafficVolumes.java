/*
 * Declares a driver whose supplier info hook leaves the given DomainSupplier exactly as it
 * receives it.
 */
package solvedex.gcfuri.drivers.au.sa;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.protocol.DomainSupplier;

public class DPTITrafficVolumes extends NonGCFUriFileServerDriver {
	
	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		
	}
	
}
