/*
 * Declares a toll road data driver whose supplier info marks a geographic station index as
 * supported and annual station counts as unsupported.
 */
package solvedex.gcfuri.drivers.au.nsw.tollroads;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.protocol.DomainSupplier;

public class NSWTollRoadDataDriver extends NonGCFUriFileServerDriver {
	
	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception {
		result.supportedData.stations.index_geo = true;
		result.supportedData.stations.counts.annual = false;
	}	
	

	private String getUrl(String roadID, int year, int quarterID) {
		return "https://s3.ap-southeast-2.amazonaws.com/accc-assetdata-prod/data/accc/upload/asset/"+roadID+"/"+roadID+"_traffic-data_FY"+year+"_Q"+quarterID+"_db.zip";
	}
}
