/*
 * Response to a geo request that keeps the requesting URI in one of two fields, chosen by which
 * constructor ran; the other field stays null unless a caller assigns it.
 */
package solvedex.gcfuri.protocol;

public class GCFUriGetGeoResponse extends GCFUriGetResponse {
	
	public GCFIndexRelatedUri uriRelated;
	public GCFIndexAllOfTypeUri uriAll;
	
	public GCFUriGetGeoResponse(GCFIndexRelatedUri uri) { uriRelated = uri; }
	public GCFUriGetGeoResponse(GCFIndexAllOfTypeUri uri) { this.uriAll = uri; }
	
	/**
	 * Six string settings with plain accessors; this class only stores them and reads none itself,
	 * leaving their use to callers.
	 */
	private String stationIDField;
	private String segmentIDField;
	private String descriptionField;
	private String routeField;
	private String regionField;
	private String cityField;
	
	public String getStationIDField() { return stationIDField; }
	public void setStationIDField(String f) { stationIDField = f; }
	
	public String getSegmentIDField() { return segmentIDField; }
	public void setSegmentIDField(String f) { segmentIDField = f; }
	
	public String getDescriptionField() { return descriptionField; }
	public void setDescriptionField(String f) { descriptionField = f; }
	
	public String getRouteField() { return routeField; }
	public void setRouteField(String f) { routeField = f; }
	
	public String getRegionField() { return regionField; }
	public void setRegionField(String f) { regionField = f; }
	
	public String getCityField() { return cityField; }
	public void setCityField(String f) { cityField = f; }
	
}
