package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Will split one large file into multiple "daily" files. It ISN'T responsible for saving these
 * out but it will put each file into the {@link #getDailyFiles() daily files} collection.
 *
 * <p>
 * The midnight to midnight logic is in the date stamps on the tally histrograms
 * AND the observation records.
 * </p>
 *
 */
public class SplitFileByDay implements RawTrafficDataOperator {
    /**
     * Keyed by the millisecond value of each record's local midnight. The map is never cleared, so
     * running operate again adds to the earlier results.
     */
    private final HashMap<Long, RawTrafficData> dailyFiles = new HashMap<>();

    /**
     * If there are observations, these will get a little bit more involved. Please see
     * {@link #splitVehicles(solvedex.traffic.formats.RawTrafficData)}
     *
     * @param data file to be split
     * @throws Exception if copying the header or adding records fails
     */
    @Override
    public void operate(RawTrafficData data) throws Exception {
        // Put each tally into the file for its day.
        for (VehicleTallyRec rec : data.tallies()) {
            // A tally is put into the day its start time falls on, even if its period runs past
            // midnight.
            long midNight = RawFmtUtils.resetMidnight(
                    RawFmtUtils.newGregorianCalendar(rec.getTime()));

            if (!dailyFiles.containsKey(midNight)) {
                // Each new daily file starts from a copy of the source header, and its sampling
                // range is corrected later in fixHeader.
                RawTrafficData newFile = data.copyFromHeader();
                dailyFiles.put(midNight, newFile);
            }

            RawTrafficData daily = dailyFiles.get(midNight);
            // The same record object is added to the daily file, not a copy of it.
            daily.addTally(rec);
        }

        if(data.numberOfObservations() > 0) {
            splitVehicles(data);
        }

        // Since we've changed all the data bins in all histograms this will update "start/stop
        // sampling range".
        //
        // It is better to include a trailing, possibly incomplete, hour than exclude
        // information that we might work with.
        for(RawTrafficData rtd : dailyFiles.values()) {
            // fixHeader runs after both tallies and observations are placed, because either kind
            // can set a day's range.
            fixHeader(rtd);
        }
    }

    /**
     * Put each observation into the file for its <code>midnight</code>
     * @param data file to get data from
     */
    private void splitVehicles(RawTrafficData data) throws Exception {
        // Tally counts are a histogram, the TallyRecord can easily have its contents thrown
        // in the bin that makes the most sense.
        //
        // But a Vehicle observation has a time in it that could be just a few
        // milliseconds on the other side of midnight.  If so, it goes into the next day's file.
        for (VehicleRec vr : data.observations()) {
            // An observation is keyed by its own time, so one a few milliseconds after midnight
            // belongs to the next day.
            long midNight = RawFmtUtils.resetMidnight(RawFmtUtils.newGregorianCalendar(vr.getTime()));
            if(!dailyFiles.containsKey(midNight)) {
                RawTrafficData newFile = data.copyFromHeader();
                dailyFiles.put(midNight, newFile);
            }
            RawTrafficData dailyFile = dailyFiles.get(midNight);
            dailyFile.addObservation(vr);
        }
    }

    /**
     * Figure out the <code>start/stop sampling range</code> that would not leave out
     * any tally or vehicle observations that happened.  It does this by making the start range
     * as early as the earliest record and the end range the start of the hour after
     * the latest record
     *
     * @param rtd any raw traffic data file regardless of start/stop sampling range
     */
    private void fixHeader(RawTrafficData rtd) {
        // 0 stands for "no tally" here. An observation then sets start, but a tally at time 0
        // itself would be taken as absent.
        long start = (rtd.getFirstTally() != null) ? rtd.getFirstTally().getTime() : 0;
        long end = (rtd.getLastTally() != null) ? rtd.getLastTally().getTime() : 0;

        ObservationRec[] firstAndLastObs = rtd.getFirstAndLastObservation();
        if (firstAndLastObs[0] != null) {
            if(start == 0 || firstAndLastObs[0].getTime() < start) start = firstAndLastObs[0].getTime();
        }

        if(firstAndLastObs[1] != null) {
            // With no tallies, end starts at 0, so the last observation always takes over.
            if(firstAndLastObs[1].getTime() > end) end = firstAndLastObs[1].getTime();
        }

        GregorianCalendar gcEnd = RawFmtUtils.newGregorianCalendar(end);
        RawFmtUtils.resetHour(gcEnd);
        // The end is rounded down to its hour and then one hour is added. For example, 14:37
        // becomes 15:00, and 14:00 exactly becomes 15:00.
        gcEnd.add(Calendar.HOUR, 1);

        rtd.header.S.SR.set(start, gcEnd.getTimeInMillis());
        // An entry with the current wall-clock time is recorded in each daily file's change list.
        rtd.header.F.FX.addChange(System.currentTimeMillis(), "splitbyday", "", "");
    }

    /**
     * Access the newly created each {@link RawTrafficData} file indexed by the given midnight
     * that the creation was for.
     * @return the newly created each {@link RawTrafficData} file indexed by the given midnight
     */
    public HashMap<Long,RawTrafficData> getSplitFiles() {
        // This returns the live map, so changes to it change this operator's results.
        return dailyFiles;
    }

    /**
     * Access to the newly created each
     * @return Collection of each {@link RawTrafficData} file.
     */
    public Collection<RawTrafficData> getDailyFiles() {
        return dailyFiles.values();
    }
}
