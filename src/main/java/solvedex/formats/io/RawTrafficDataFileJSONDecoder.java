/*
 * Fills a RawTrafficDataHeader from a map produced by a JSON parser. It reads the station id,
 * format, tally duration, tally fields and class settings, station labels, location and channel
 * layout, with keys that match the header's member names. Most sections sit in their own try block
 * that discards any exception. A missing or malformed section therefore leaves that part of the
 * header unchanged, and the later sections are still read.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.List;
import java.util.Map;

public class RawTrafficDataFileJSONDecoder {

	public void decodeHeader(Map params, RawTrafficDataHeader result) {
		// A null map leaves the header untouched.
		if (params == null) return;
		result.S.SI.set((String)params.get("SI"));
		result.F.FE = (String) params.get("FE");
		
		try {
			result.T.TD = TallyDurationEnum.fromString(params.get("TD").toString());
		} catch (Exception nfe) {
			
		}
		try {
			List<?> TF = (List) params.get("TF");
			for (int i=0;i<TF.size();i++) {
				result.T.TF.addField((String)TF.get(i));
			}
		} catch (Exception nfe) {
			
		}
		Map TC = (Map) params.get("TC");
		if (TC!=null) {
			// A missing maxclassid or minclassid keeps the current maximum or minimum bin. The
			// name is passed on as found, even if it is null.
			result.T.TC.setAll((String)TC.get("name"), getInt(TC, "maxclassid", result.T.TC.getMaximumBin()), getInt(TC, "minclassid", result.T.TC.getMinimumBin()));
		}
		result.S.SA = (String) params.get("SA");
		result.S.SS = (String) params.get("SS");
		result.S.ST = (String) params.get("ST");
	
		result.S.SU = (String) params.get("SU");
		
		try {
			Map SL =  (Map) params.get("SL");
			Map SL_station =  (Map) SL.get("station");
			result.S.SL.addStationLabel(StationLabelElementField.regionname, (String)SL_station.get("regionname"));
			result.S.SL.addStationLabel(StationLabelElementField.urbanareaname, (String)SL_station.get("urbanareaname"));
			result.S.SL.addStationLabel(StationLabelElementField.zonename, (String)SL_station.get("zonename"));
			result.S.SL.addStationLabel(StationLabelElementField.pathid, (String)SL_station.get("pathid"));
			result.S.SL.addStationLabel(StationLabelElementField.pathname, (String)SL_station.get("pathname"));
			result.S.SL.addStationLabel(StationLabelElementField.description, (String)SL_station.get("description"));
			result.S.SL.addStationLabel(StationLabelElementField.groupname, (String)SL_station.get("groupname"));	
			// A missing speedlimit is stored as 0. If SL or its station map is absent, the lookup
			// throws and every label in this block is skipped.
			result.S.SL.addStationLabel(StationLabelElementField.speedlimit, getInt(SL_station,"speedlimit",0));	
		} catch (Exception nfe) {
			
		}
		try {
			List<?> arr = (List) params.get("SG"); 
			
			// The first two elements go to setLatLng in that order, and each must be a Number.
			result.S.SG.point.setLatLng(getDouble(arr, 0),getDouble(arr, 1));
		} catch (Exception nfe) {
			
		}
		
		try {
			List<?> arr = (List) params.get("SC"); 
			for (int i=0;i< arr.size();i++) {
				// An exception in one channel ends the loop, so every later channel is skipped as
				// well.
				decodeChannel((Map) arr.get(i),result.S);
			}
		} catch (Exception nfe) {
			
		}
	}

	/**
	 * channel_id is required. An absent from or to map leaves that side unset, and missing dir,
	 * lane or usage keys pass -1 to the fromCode lookups.
	 */
	private void decodeChannel(Map json, RawTrafficDataStation S) {
		ChannelData SC = S.addChannel(getInt(json, "channel_id"));
		Map from = (Map) json.get("from");
		if (from!=null) {
			SC.from.setDir(ChannelDirEnum.fromCode(getInt(from,"dir",-1)));
			SC.from.lane = ChannelLaneData.fromCode(getInt(from,"lane",-1));
			SC.from.laneType = ChannelLaneUsageType.fromCode(getInt(from,"usage",-1));
		}
		Map to = (Map) json.get("to");
		if (to!=null) {
			SC.to1.setDir(ChannelDirEnum.fromCode(getInt(to,"dir",-1)));
			SC.to1.lane = ChannelLaneData.fromCode(getInt(to,"lane",-1));
			SC.to1.laneType = ChannelLaneUsageType.fromCode(getInt(to,"usage",-1));
		}
	}
	
	/**
	 * Numbers are truncated toward zero and strings are parsed as decimals, so 12.7 and "12.7"
	 * both give 12. A null value gives the default.
	 */
	private int getInt(Map o,String id,int defaultValue) {
		Object value = o.get(id);
		if (value==null) return defaultValue;
		if (value instanceof Number) return ((Number)value).intValue();
		return (int) Double.parseDouble(value.toString());
	}
	/**
	 * Same conversion without a default, so a missing key makes value.toString() throw.
	 */
	private int getInt(Map o,String id) {
		Object value = o.get(id);
		if (value instanceof Number) return ((Number)value).intValue();
		return (int) Double.parseDouble(value.toString());
	}
		
	

	
	private Double getDouble(List<?> arr,int index) {
		Number n =(Number) arr.get(index);
		return n.doubleValue();
	}
}
