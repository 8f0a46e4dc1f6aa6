/*
 * Builds query URLs for the TDV MapServer layers and links to PDF reports. Layer 0 is fetched
 * whole, while layer 1 is fetched in windows of 1000 object IDs.
 */
package solvedex.gcfuri.drivers.us.ny;

public class URLs {

	// get file based on points [0..1000), [1000..2000), [2000..3000), [3000..4000), ...
	public String shortduration(int pageID) {
		return getLayer(1, pageID*1000);
	}

	public String ccs() {
		return getLayer(0);
	}

	public String getLayer(int layerid) {
		// Every field and the geometry come back as GeoJSON for all features with an OBJECTID.
		return "https://gis3.dot.ny.gov/arcgis/rest/services/TDV/MapServer/" + layerid + "/query?f=geojson&returnGeometry=true&outFields=*&where=OBJECTID IS NOT NULL";
	}

	public String getLayer(int layerid, int OBJECTID_Starting) {
		// The window is half-open: a start of 2000 selects 2000 ≤ OBJECTID < 3000, so neighbouring
		// pages never overlap.
		int OBJECTID_Ending = OBJECTID_Starting + 1000;
		// '>' and '<' are not allowed in a request line, so they go percent-encoded.
		return "https://gis3.dot.ny.gov/arcgis/rest/services/TDV/MapServer/" + layerid + "/query?f=geojson&returnGeometry=true&outFields=*&where=OBJECTID %3E%3D " + OBJECTID_Starting + " AND OBJECTID %3C " + OBJECTID_Ending;
	}

	String getDoc(String pdfOffset) {
		// pdfOffset is appended directly, so it needs its own leading '/'.
		return "https://gis3.dot.ny.gov/tdvpdf" + pdfOffset;
	}

}
