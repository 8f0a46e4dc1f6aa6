/*
 * Declares what this driver offers by setting flags on the supplier. Stations get coverage plus
 * content and annual counts. Groups, regions, routes and cities each get a geographic index and a
 * list of related stations, but no coverage flag.
 */
package solvedex.gcfuri.drivers.us.nj;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.protocol.DomainSupplier;

public class Get extends NonGCFUriFileServerDriver {

	@Override
	public void setSupplierInfo(DomainSupplier supplier) throws Exception {
		supplier.supportedData.stations.index_coverage = true;
		supplier.supportedData.stations.counts.content = true;
		supplier.supportedData.stations.counts.annual = true;
		
		supplier.supportedData.groups.index_geo = true;
		supplier.supportedData.groups.related.stations = true;

		supplier.supportedData.regions.index_geo = true;
		supplier.supportedData.regions.related.stations = true;

		supplier.supportedData.routes.index_geo = true;
		supplier.supportedData.routes.related.stations = true;

		supplier.supportedData.cities.index_geo = true;
		supplier.supportedData.cities.related.stations = true;
	}
	
	
}
