/*
 * Sums sub-hour tally records into one hourly tally per hour and channel, and replaces the data's
 * tallies with them. operate runs convert first, since convert reads the existing tallies. It then
 * stores the results, marks the header duration as an hour, sorts them and resets the station
 * start and stop. convert rejects data whose duration is not sub-hour or that already holds a
 * full-hour record. It then builds an hour grouper spanning the records and adds each record into
 * the grouper tally keyed by its trimmed hour and channel.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class RebuildHourlyTalliesFrom15m implements RawTrafficDataOperator {

    @Override
    public void operate(RawTrafficData data) throws Exception {
        List<VehicleTallyRec> recs = convert(data);
        data.clearTallies();
        for (VehicleTallyRec rec : recs) {
            data.addTally(rec);
        }
        data.header.T.TD = TallyDurationEnum.hr;
        data.sortTallies();
        data.setStationStartStopFromTallies(false);
    }

    public List<VehicleTallyRec> convert(RawTrafficData data) throws Exception {

        // Any duration whose isSubHour is true passes this check, not only 15 minutes.
        if (!data.header.T.TD.isSubHour()) {
            RawFmtUtils.throwException(this, "Tally period must be 15 minutes", data.header.T.TD);
        }

        ArrayList<VehicleTallyRec> tallies = new ArrayList<>();

        // A single full-hour record aborts the whole conversion, so a mixed file is never partly
        // rolled up.
        for (VehicleTallyRec t : data.tallies()) {
            if (!t.isFullHour()) {
                tallies.add(t);
            } else {
                RawFmtUtils.throwException(this, "File already contains at least 1 hourly tally record", t);
            }
        }

        // ensure there are tallies
        if (tallies.size() == 0) {
            RawFmtUtils.throwException(this, "File does not contain at least 1 hourly tally record", null);
        }

        // Assumes the tallies are in time order, so these two bound the range given to the
        // grouper, from the first period's start to the last period's end.
        VehicleTallyRec first = tallies.get(0);
        VehicleTallyRec last = tallies.get(tallies.size() - 1);
        RebuildHourlyTalliesFromVehicles_PeriodicGrouper talliesByHour = new RebuildHourlyTalliesFromVehicles_PeriodicGrouper(data.header, TallyDurationEnum.hr, first.getTimeActualStart(), last.getTimeActualEnd());

        for (VehicleTallyRec t : tallies) {
            // Records whose times trim to the same hour on the same channel add into one shared
            // hourly tally through addToTotals.
            GregorianCalendar vehHour = RawFmtUtils.trimHour(t.getTime());
            // Tallies falling outside any grouper hour or channel abort the conversion.
            try {
                VehicleTallyRec vehTally = talliesByHour.getTallyRec(vehHour.getTimeInMillis(), t.channelID);
                vehTally.addToTotals(t);
            } catch (Exception ex) {
                throw ex;
            }
        }

        // The grouper is flattened in its own iteration order, and operate sorts the result
        // afterwards.
        List<VehicleTallyRec> result = new ArrayList<>();
        for (TalliesInPeriod h : talliesByHour) {
            for (VehicleTallyRec hourTotal : h) {
                result.add(hourTotal);
            }
        }
        return result;
    }
}
