/*
 * Turns a JSON reply with a "datakey" list of column names and "data" rows into traffic
 * observations for one station. ResponseHeader maps the column names to handlers. A helper reads
 * time, heading and lane from each row, and uses heading and lane to find or add a channel on the
 * station. That channel is stored in the shared RawTrafficDataHeader passed in, so it persists
 * across calls. Rows are read in order until the predicate rejects a time. The remaining columns
 * are then copied into each VehicleRec.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles;

import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.Map;
import java.util.function.LongPredicate;

import org.json.simple.JSONArray;

/**
 * Parsed individual vehicle records. Each record is put into a channel made
 * from its heading and lane, created on first use.
 */
public class Response {
    
    /**
     * Holds the column mapping that was used to read the rows.
     */
    public final ResponseHeader header;
    /**
     * Wraps the caller's RawTrafficDataHeader, so channels added while parsing land in that same
     * header.
     */
    public final RawTrafficData trafficData;
    
    public static Response parse(String data, RawTrafficDataHeader header, LongPredicate l) throws Exception {
        Map m = SimpleJSONParser.parseStringAsObject(data);
        return toResponse(m, header, l);
    }

    
    public static Response parse(File f, RawTrafficDataHeader header, LongPredicate l) throws Exception {
        Map m = SimpleJSONParser.parseObject(f, null);
        return toResponse(m, header, l);
    }
    
    
    /**
     * Looks up the column positions once per response. The reply must include timestamp, heading
     * and lane_index columns, or these Integers stay null and the reads below fail.
     */
    static class ImportantSpaceTimeIndexes {
        final Integer timeIndex, headingIndex, laneIndex;
        
        ImportantSpaceTimeIndexes(ResponseHeader header) {
            timeIndex = header.index.get(AtlystVehicleRecField.timestamp);
            headingIndex = header.index.get(AtlystVehicleRecField.heading);
            laneIndex = header.index.get(AtlystVehicleRecField.lane_index);
        }        
        
        
        public long getTime(JSONArray rec) throws Exception {
            String timeStr = (String) rec.get(timeIndex);
            return parseTime(timeStr);
        }
        
        static long parseTime(String timeStr) throws Exception {
            // Keeps only the first 23 characters, so anything after them, such as an offset, is
            // not parsed. A shorter string throws StringIndexOutOfBoundsException.
            String line = timeStr.substring(0, 23);
            return RawFmtUtils.ISO8601_MSECS().parse(line).getTime();
        }
        
        
        public ChannelDirEnum toDir(JSONArray rec) {
            String dirStr = (String) rec.get(headingIndex);
            return getCompassDir(dirStr);
        }
        
        /**
         * Matching is exact and case-sensitive. "north" or any other text gives undefined.
         */
        static ChannelDirEnum getCompassDir(String value) {
            if(value.equals("North")) {
                return ChannelDirEnum.n;
            } else {
                if(value.equals("East")) {
                    return ChannelDirEnum.e;
                } else {
                    if(value.equals("South")) {
                        return ChannelDirEnum.s;
                    } else {
                        if (value.equals("West")) {
                            return ChannelDirEnum.w;
                        } else {
                            return ChannelDirEnum.undefined;
                        }
                    }
                }
            }
        }
        
        
        public ChannelLaneData getLane(JSONArray rec) {
            // The value is parsed from its string form, so both a JSON number and a numeric string
            // are accepted.
            int lane = Integer.parseInt(rec.get(laneIndex).toString());
            return ChannelLaneData.fromCode(lane);
        }
        
        
        public ChannelData getOrCreate(JSONArray rec, RawTrafficDataStation S) {
            ChannelLaneData chLane = getLane(rec);
            ChannelDirEnum toDir = toDir(rec);
            // A vehicle heading "North" is looked up as travelling from s to n in its lane.
            ChannelData cd = S.getChannel(toDir.getOppositeDir(), toDir, chLane);
            if (cd == null) {
                // A new channel is numbered one past the current channel count. Its direction and
                // lane are set to match the lookup, so later rows with the same heading and lane
                // find it.
                cd = S.addChannel(S.getNumberOfChannels() + 1);
                cd.setToDir(toDir.getCode());
                cd.from.setDir(toDir.getOppositeDir());
                cd.to1.lane = chLane;
            }
            return cd;
        }
        
    }
  
    
    public static Response toResponse(Map m, RawTrafficDataHeader stationInfo, LongPredicate l) throws
                                                                            Exception
                                                                            {
        
        JSONArray h = (JSONArray) m.get("datakey");
        JSONArray data = (JSONArray) m.get("data");
        Response result = new Response(h, stationInfo);        

        //  Column indexes of time, heading and lane, looked up once
        ImportantSpaceTimeIndexes indexes = new ImportantSpaceTimeIndexes(result.header);

        for (int r = 0; r < data.size(); r++) {

            JSONArray rec = (JSONArray) data.get(r);
            long time = indexes.getTime(rec);
            
            // Stops at the first time the predicate rejects. This assumes rows are in time order,
            // so no later row is read even if it would pass.
            if (!l.test(time)) {
                break;
            }

            ChannelData cd = indexes.getOrCreate(rec, stationInfo.S);
            // The record's time comes from here, because the timestamp handler does nothing.
            VehicleRec v = VehicleRec.createNoTZ(cd.getChannelID(), time);

            for (int f = 0; f < result.header.fields.length; f++) {
                // Every column, including time, heading and lane, goes through its handler. Only
                // velocity, length and class actually write to the record.
                result.header.setFieldValue(rec, f, v, stationInfo);
            }

            result.trafficData.addObservation(v);
        }

        // The file date is the moment of parsing, not a time taken from the data.
        result.trafficData.header.F.FD = System.currentTimeMillis();
        result.trafficData.header.F.FV.producerVersion = "atlyst-api";

        // Start and stop are derived only after all rows have been added.
        result.trafficData.setStationStartStopFromObservations();
        // These three fields are declared because velocity, class and length fill speed, class and
        // wheelbase.
        result.trafficData.header.VV.addField(VehicleFieldsEnum.speed);
        result.trafficData.header.VV.addField(VehicleFieldsEnum.vclass);
        result.trafficData.header.VV.addField(VehicleFieldsEnum.wbase);

        return result;
    }
    
    public RawTrafficDataFilename newFilename() {
        return newFilename(trafficData);
    }
    
    
    /**
     * Names a file from the station ID and the start time. The start time must already be set:
     * Request falls back to the requested start when there were no observations.
     */
    public static RawTrafficDataFilename newFilename(RawTrafficData t) {
        RawTrafficDataFilename result = new RawTrafficDataFilename();
        result.setStationID(t.header.S.SI.getValue());
        result.setStartDate(RawFmtUtils.newGregorianCalendar(t.header.S.SR.getStartTime()));
        return result;
    }
    
    /**
     * Instances are built only through parse or toResponse.
     */
    private Response(JSONArray h, RawTrafficDataHeader rtdheader) {
        this.header = new ResponseHeader(h);
        this.trafficData = new RawTrafficData(rtdheader);
    }

}
