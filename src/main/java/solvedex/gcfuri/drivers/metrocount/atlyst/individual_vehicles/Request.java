package solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles;

import solvedex.gcfuri.drivers.GCURLEncoder;
import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPI;
import solvedex.gcfuri.drivers.metrocount.atlyst.AtlystAPIRequest;
import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.AtlystStationRecord;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.LongPredicate;

/**
 * Posts queries to the individual_vehicles endpoint and pages through the results.
 */
public class Request extends AtlystAPIRequest {

    public Request(AtlystAPI api) {
        super(api);
    }


    /**
     * Calls 'exec(Station, start_timestamp=0, getEverything);'
     *
     * @param atStation
     * @return the data, however large it is.
     */
    public RawTrafficData exec(AtlystStationRecord atStation) throws Exception {
        // A start of 0 is the epoch, so with GetEverything this pages through all records of the
        // site.
        return exec(atStation, 0l, new GetEverything());
    }


    /**
     * Gets the given number of days starting at the given year, month and day.
     *
     * @param atStation
     * @param ymd
     * @param days
     * @return the data of that period
     */
    public RawTrafficData exec(AtlystStationRecord atStation,
                               int[] ymd,
                               int days) throws Exception {
        // The end is the start plus the given days, and it is exclusive: days=1 from 2020-03-05
        // takes records before midnight starting 2020-03-06.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(ymd[0], ymd[1], ymd[2], 0);
        long start_timestamp = gc.getTimeInMillis();
        gc.add(Calendar.DATE, days);
        GetLessThan l = new GetLessThan(gc.getTimeInMillis());
        return exec(atStation,
                    start_timestamp, l);
    }


    /**
     * Gets data in chunks of 10,000 records from start_timestamp on, for as long
     * as full chunks come back and the predicate accepts the record times.
     *
     * @param atStation
     * @param start_timestamp
     * @param l
     * @return the collected data
     */
    public RawTrafficData exec(AtlystStationRecord atStation,
                               long start_timestamp,
                               LongPredicate l
                               ) throws Exception {
        // A chunk shorter than MAX means the server had no more records, which ends the loop.
        int MAX = 10000;
        Response next = exec(atStation.getAtlystSiteID(), start_timestamp, MAX, atStation.header, l);

        RawTrafficData result = next.trafficData;
        boolean continueGetting = true;

        // The predicate stops the loop too, once a record falls outside it.
        while (continueGetting == true && 
               next.trafficData.numberOfObservations() == MAX &&
               next.trafficData.numberOfObservations() > 0) {
            // next chunk starts at the second of the last observation of this one, as the request
            // sends whole seconds, so this chunk's records from that second come again first
            start_timestamp = next.trafficData.getFirstAndLastObservation()[1].getTime() / 1000 * 1000; 
            int held = 0;
            for (VehicleRec v : next.trafficData.observations()) if (v.getTime() >= start_timestamp) held++;

            next = exec(atStation.getAtlystSiteID(), start_timestamp, MAX, atStation.header, l);

            // Records are checked again here because toResponse already stops at the first failing
            // record; a failing record also means that later ones are not wanted.
            for (VehicleRec v : next.trafficData.observations()) {
                if (held-- > 0) continue; // already added from the chunk before
                if (l.test(v.getTime())) {
                    result.addObservation(v);
                } else {
                    continueGetting = false;
                    break;
                }
            }
        }

        // Start and stop come from the observations, so with none the start stays unset.
        result.setStationStartStopFromObservations();
        if (result.header.S.SR.hasStartTime() == false) {
            // no observations: fall back to the requested start time
            result.header.S.SR.setStartTime(start_timestamp);
        }


        return result;        
    }


    /**
     * Gets data based on a system-assigned site id
     *
     * @param atlyst_site_id
     * @param start_timestamp
     * @param limit
     * @param header
     * @param l
     * @return the parsed response
     */
    public Response exec(int atlyst_site_id,
                         long start_timestamp,
                         int limit, 
                         RawTrafficDataHeader header,
                         LongPredicate l) throws Exception {
        // A null predicate means that every record is accepted.
        if (l == null) {
            l = new GetEverything();
        }
        String urlString = api.address.getRoot() + "/individual_vehicles/";

        java.util.Date d = new java.util.Date(start_timestamp);
        // The time is sent with an explicit +00:00 offset, so this format has to write UTC.
        String dateTime = RawFmtUtils.simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d) + "+00:00";
        String payloadStr = "{\"site_id\": " + atlyst_site_id + ", \"start_timestamp\": \""+ dateTime + "\", \"limit\": " + limit +"}";

        // The whole body is read into one string before parsing, and each line is trimmed as it is
        // joined.
        BufferedReader br = GCURLEncoder.createBufferedReader(getInputStream(urlString, payloadStr));
        try {

            StringBuilder response = new StringBuilder();
            String responseLine = null;

            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine.trim());
            }

            Response result = Response.parse(response.toString(), header, l);
            return result;

        } finally {
            // Closed in finally so that the stream is released even when parsing throws.
            br.close();
        }
    }
    
    static class GetEverything implements LongPredicate {

        public boolean test(long value) {
            return true;
        }
        
    }

    
    static class GetLessThan implements LongPredicate {
        
        public final long MAX;
        
        public GetLessThan(long max) {
            this.MAX = max;
        }

        public boolean test(long value) {
            // The bound is exclusive.
            return value < MAX;
        }
        
    }
    
}
