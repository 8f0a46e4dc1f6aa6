/*
 * Holds one toll road traffic record: the road, the quarter, date and interval, the vehicle class,
 * the gantry position and type, and a total volume.
 */
package solvedex.gcfuri.drivers.au.nsw.tollroads;

public class NSWTollRoadRec {
	public NSWTollRoad assetID;
	int FinancialQtrID;
	long date;
	int IntervalStart;
	int IntervalEnd;
	int Version;
	String VehicleClass;
	String TollPointID;
	int GantryDirection;
	String GantryLocation;
	double GantryGPSLatitude;
	double GantryGPSLongitude;
	String GantryType;
	int TotalVolume;	
}
