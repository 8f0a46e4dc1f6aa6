/*
 * Models one query to a traffic counts web service as a dataset name plus an appKey, an id or
 * coordinate, and start and end times. The static factories build requests from epoch times.
 * toArgs and toParamString render a request as a query string, and parse reads such a URL back, so
 * a factory-built request survives the round trip through VLURLBuilder.get and parse.
 */
package solvedex.gcfuri.drivers.iteris.vantagelive;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;

public class VLRequest {

	public enum VLDataSetEnum
	{
		list,
		bicycleCount,
		vehicleCount;
		
		/**
		 * Names match case-insensitively, so "VehicleCount" gives vehicleCount. Null or unmatched
		 * text falls back to list instead of failing, so parse treats an unknown path as a list
		 * request.
		 */
		public static VLDataSetEnum fromString(String value) {
			if (value==null) return list;
			for(VLDataSetEnum v : values())
			{
				if ( v.name().equalsIgnoreCase(value) ) return v;
			}			
			return list;
		}			
	}
	public String APPKEY;

	public int[] getStartTimeAsYMD() {
		return toYMD(STARTTIME);
	}

	public int[] getEndTimeAsYMD() {
		return toYMD(ENDTIME);
	}

	// Drops the time part of an ISO 8601 timestamp and splits the date into year, month, day
	private static int[] toYMD(String date) {
		// A null date throws here, so call the getters only after STARTTIME or ENDTIME is set. For
		// "2020-03-15T08:00:00" the 'T' is at index 10, and the string becomes "2020-03-15" before
		// splitting.
		int posT = date.indexOf('T');		
		if (posT>-1) {
			date = date.substring(0, posT);
		}
		return RawFmtUtils.splitInt(date, '-');
	}
	public String STARTTIME;
	
	public String ENDTIME;

	public final LatLongCoordinate coordinate = new LatLongCoordinate();
	private double searchRadiusMiles;
	private int aggregationMinutes;
	
	public String ID;
	public VLDataSetEnum dataset;
	
	/**
	 * The id takes precedence: lat and long are emitted only when ID is null and the coordinate
	 * has been set. Null fields are left out, so the order is appKey, then id or lat/long, then
	 * startTime, then endTime.
	 */
	public List<String[]> toArgs() {
		List<String[]> result = new ArrayList<String[]>(); 
		if (APPKEY!=null) {
			result.add(new String[] {"appKey", APPKEY} );
		}
		if (ID!=null) {
			result.add(new String[] {"id", ID} );
		} else if (coordinate.isSet()) {
			result.add(new String[] {"lat", Double.toString(coordinate.getLatitude())} );
			result.add(new String[] {"long", Double.toString(coordinate.getLongitude())} );
		}
		if (STARTTIME!=null) {
			result.add(new String[] {"startTime", STARTTIME} );
		}
		if (ENDTIME!=null) {
			result.add(new String[] {"endTime", ENDTIME} );
		}
		return result;
	}
	
	@Override
	public String toString() {
		return toParamString();
	}

	public String toParamString() {
		List<String[]> args = toArgs();
		StringBuilder result = new StringBuilder();
		// Pairs are joined with '&' and no leading separator, and values go in as they stand, e.g.
		// appKey=k&id=7&startTime=...&endTime=....
		for(int i = 0; i<args.size(); i++) {
			if (result.length()>0) {
				result.append('&');
			}
			result.append(args.get(i)[0]);
			result.append('=');
			result.append(args.get(i)[1]);
		}
		return result.toString();
	}

	private VLRequest(String appKey) {
		APPKEY = appKey;
	}

	public static VLRequest getList(String appKey) {
		VLRequest result = new VLRequest(appKey);
		result.dataset = VLDataSetEnum.list;
		return result;
	}

	public static VLRequest getCountsByCoordinate(String appKey, long startTime, long endTime, double lat, double lng) {
		VLRequest result = new VLRequest(appKey);
		result.dataset = VLDataSetEnum.vehicleCount;
		result.STARTTIME = RawFmtUtils.ISO8601_format(startTime);
		result.ENDTIME = RawFmtUtils.ISO8601_format(endTime);
		result.coordinate.setLatLng(lat, lng);
		return result;
	}

	public static VLRequest getCountsByIntersection(String appKey, String ID, long startTime, long endTime) {
		VLRequest result = new VLRequest(appKey);
		result.dataset = VLDataSetEnum.vehicleCount;
		result.STARTTIME = RawFmtUtils.ISO8601_format(startTime);
		result.ENDTIME = RawFmtUtils.ISO8601_format(endTime);
		result.ID = ID;
		return result;
	}

	public static VLRequest getBicyclesByIntersection(String appKey, String ID, long startTime, long endTime) {
		VLRequest result = new VLRequest(appKey);
		result.dataset = VLDataSetEnum.bicycleCount;
		result.STARTTIME = RawFmtUtils.ISO8601_format(startTime);
		result.ENDTIME = RawFmtUtils.ISO8601_format(endTime);
		result.ID = ID;
		return result;
	}

	private VLRequest() {		
	}

	/**
	 * Returns null when the URL has no '?'. One trailing slash is dropped before the last path
	 * segment is taken as the dataset, so ".../v1.0/bicycleCount/?id=7" still yields bicycleCount.
	 */
	public static VLRequest parse(String url) {
		int endOfUrl = url.indexOf('?');
		if (endOfUrl==-1) return null;
		String path = url.substring(0, endOfUrl);
		if (path.endsWith("/")) {
			path = path.substring(0, path.length()-1);
		}

		VLRequest result = new VLRequest();
		int pp = path.lastIndexOf('/');
		result.dataset = VLDataSetEnum.fromString( path.substring(pp+1) );

		String paramStr = url.substring(endOfUrl+1).trim();
		String[] params = RawFmtUtils.split(paramStr, '&');
		for(String p : params) {
			String[] param = RawFmtUtils.split(p, '=');
			// Pieces that split into fewer than two parts are skipped, keys match
			// case-insensitively and unknown keys are ignored. A non-numeric lat or long throws
			// NumberFormatException.
			if (param.length>1) {
				if (param[0].equalsIgnoreCase("appkey")) {
					result.APPKEY = param[1];
				} else if (param[0].equalsIgnoreCase("id")) {
					result.ID = param[1];
				} else if (param[0].equalsIgnoreCase("startTime")) {
					result.STARTTIME = param[1];
				} else if (param[0].equalsIgnoreCase("endTime")) {
					result.ENDTIME = param[1];
				} else if (param[0].equalsIgnoreCase("lat")) {
					result.coordinate.setLatitude(Double.parseDouble(param[1]));
				} else if (param[0].equalsIgnoreCase("long")) {
					result.coordinate.setLongitude(Double.parseDouble(param[1]));
				}
			}
		}		
		return result;
	}

}
