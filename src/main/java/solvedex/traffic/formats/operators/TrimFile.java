package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ObservationRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TrimFile implements RawTrafficDataOperator {
    public final TrimFileInstructions options;

    public TrimFile(long fromTime, long toTime) {
        // Records are kept only if their time falls in [fromTime, toTime), for all channels.
        options = new TrimFileWholeStationInstructions(fromTime, toTime);
    }

    public TrimFile() {
        // Nothing is removed until setup has been called for a channel; channels that were never
        // set up are kept.
        options = new TrimFileByChannelInstructions();
    }

    public static void trimObservationsToCompleteHours(RawTrafficData data, int toleranceMinutes) throws Exception {
        if (data.numberOfObservations() == 0) {
            return;
        }

        // The list is sorted first so that the first and last observations are the earliest and
        // latest.
        data.sortObservations();
        ObservationRec[] first_and_last = data.getFirstAndLastObservation();
        GregorianCalendar gcstart = RawFmtUtils.newGregorianCalendar(first_and_last[0].getTime());
        GregorianCalendar gcfinish = RawFmtUtils.newGregorianCalendar(first_and_last[1].getTime());

        if (toleranceMinutes > 0) {
            int minstart = gcstart.get(GregorianCalendar.MINUTE);
            // For example, with a tolerance of 10 a start at 08:12 goes to 09:00, while 08:05
            // rounds down to 08:00.
            if (minstart >= toleranceMinutes) {
                gcstart.add(GregorianCalendar.HOUR_OF_DAY, 1);
            }
        }
        gcstart.set(GregorianCalendar.MINUTE, 0);
        gcstart.set(GregorianCalendar.SECOND, 0);
        gcstart.set(GregorianCalendar.MILLISECOND, 0);


        if (toleranceMinutes > 0) {
            int minfinish = gcfinish.get(GregorianCalendar.MINUTE);
            // For example, with a tolerance of 10 a finish at 16:52 goes to 17:00 and is then
            // excluded; 16:40 cuts at 16:00.
            if (minfinish >= 60 - toleranceMinutes) {
                gcfinish.add(GregorianCalendar.HOUR_OF_DAY, 1);
            }
        }
        gcfinish.set(GregorianCalendar.MINUTE, 0);
        gcfinish.set(GregorianCalendar.SECOND, 0);
        gcfinish.set(GregorianCalendar.MILLISECOND, 0);
        TrimFile op = new TrimFile(gcstart.getTimeInMillis(), gcfinish.getTimeInMillis());
        // This trims the whole station to the rounded hours, and tallies are removed as well as
        // observations.
        op.operate(data);
    }

    @Override
    public void operate(RawTrafficData data) throws Exception {
        // since we'd like to avoid concurrent modification...
        ArrayList<VehicleTallyRec> talliesToRemove = new ArrayList<>();
        ArrayList<VehicleRec> observationsToRemove = new ArrayList<>();

        // ... find what we want out by sorting through the Tallies
        for (VehicleTallyRec tally : data.tallies()) {
            if (options.remove(tally.channelID,tally.getTimeActualStart())) {
                talliesToRemove.add(tally);
            }
        }

        // ... find what we want out by sorting through the observations
        for (VehicleRec obs : data.observations()) {
            if (options.remove(obs.channelID, obs.getTime())) {
                observationsToRemove.add(obs);
            }
        }

        // ... now we can safely remove these items.
        data.removeObservations(observationsToRemove);
        // Removal happens only after both scans, so neither list is changed while it is being
        // walked.
        data.removeTallies(talliesToRemove);

        // Keep the sampling range in line with the records that remain.
        updateSR(data);
    }

    private void updateSR(RawTrafficData data) {
        // Any and everything that is left in the file is used to update the sampling range.
        long startSR = 0;
        long endSR = 0;

        ObservationRec[] firstLast = data.getFirstAndLastObservation();
        if (firstLast[0] != null) {
            startSR = firstLast[0].getTime();
            endSR = firstLast[1].getTime();
        }

        if (data.tallies().size() > 0) {
            // If tallies remain, they override the observation range completely, even if
            // observations fall outside it.
            startSR = data.getFirstTally().getTimeActualStart();
            // the range ends where the last tally's period ends
            endSR = data.getLastTally().getTimeActualEnd();
        }

        data.header.S.SR.set(startSR, endSR);
    }

    /**
     * Information for the TrimOperation on what by what criteria instances
     * pass or don't pass its filter.
     */
    public static interface TrimFileInstructions {
        /**
         * Will return true if this <code>(channelID, time)</code> combination
         * would remove an element from a {@link RawTrafficData} <code>by
         * channel</code>
         *
         * @param channelID to be parsed
         * @param time the time associated with this channel data element
         * @return true if the element should be removed given the criteria of
         * this <code>TrimFileInstructions</code>
         */
        boolean remove(int channelID, long time);

        void setup(int channelID, long from, long to);
    }

    static class TrimFileWholeStationInstructions extends RawTrafficDataOperatorOptions
            implements TrimFileInstructions {
        private final long from, to;

        public TrimFileWholeStationInstructions(long fromTime, long toTime) {
            this.from = fromTime;
            this.to = toTime;
        }

        @Override
        public boolean remove(int channelID, long time) {
            // Keep only times in [from, to).
            return (time < from || time >= to);
        }

        @Override
        public void setup(int channelID, long from, long to) {
            // nothing to set up per channel; the range covers the whole station.
        }
    }

    static class TrimFileByChannelInstructions extends RawTrafficDataOperatorOptions
            implements TrimFileInstructions {

        final HashMap<Integer, long[]> byChannel = new HashMap<>();

        @Override
        public boolean remove(int channelID, long time) {
            long[] fromTo = byChannel.get(channelID);

            if (fromTo == null) {
                return false;
            }
            // The end is exclusive, so a record exactly at the end time is removed.
            return time < fromTo[0] || time >= fromTo[1];
        }

        @Override
        public void setup(int channelID, long from, long to) {
            byChannel.put(channelID, new long[]{from, to});
        }
    }
}
