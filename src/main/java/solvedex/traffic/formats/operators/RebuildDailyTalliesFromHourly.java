/*
 * Collapses hourly or sub-hour tally records into one daily tally per day and channel, and
 * replaces the data's tallies with them. operate calls convert before clearing, because convert
 * reads the existing tallies. It then stores the daily records, marks the header duration as a
 * day, sorts them and resets the station start and stop from the new tallies. convert picks the
 * input records, builds a day grouper spanning the first record's start to the last record's end,
 * and adds each record into the grouper's tally for its trimmed day and channel.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TalliesInPeriod;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class RebuildDailyTalliesFromHourly implements RawTrafficDataOperator {

    @Override
    public void operate(RawTrafficData data) throws Exception {
        List<VehicleTallyRec> recs = convert(data);
        data.clearTallies();
        for (VehicleTallyRec rec : recs) {
            data.addTally(rec);
        }
        data.header.T.TD = TallyDurationEnum.day;
        data.sortTallies();
        data.setStationStartStopFromTallies(false);
    }

    private List<VehicleTallyRec> convert(RawTrafficData data) throws Exception {

        // This compares enum declaration positions, so any duration declared after hr is rejected
        // before any grouping starts.
        if (data.header.T.TD.ordinal() > TallyDurationEnum.hr.ordinal()) {
            RawFmtUtils.throwException(this, "Tally period must be no more than 1 hour", data.header.T.TD);
        }
        ArrayList<VehicleTallyRec> talliesToSum = new ArrayList<>();

        // Hourly data keeps only full-hour records, and sub-hour data keeps only records that are
        // not full hours, so one header duration decides which kind of record gets summed.
        if (data.header.T.TD == TallyDurationEnum.hr) {
            for (VehicleTallyRec tHour : data.tallies()) {
                if (tHour.isFullHour()) {
                    talliesToSum.add(tHour);
                }
            }
        } else {
            for (VehicleTallyRec tHour : data.tallies()) {
                if (!tHour.isFullHour()) {
                    talliesToSum.add(tHour);
                }
            }
        }
        // First and last are taken by list position, so the grouper range assumes the tallies
        // arrive in time order. An empty selection makes get(0) throw IndexOutOfBoundsException.
        VehicleTallyRec first = talliesToSum.get(0);
        VehicleTallyRec last = talliesToSum.get(talliesToSum.size() - 1);
        RebuildHourlyTalliesFromVehicles_PeriodicGrouper talliesByDay = new RebuildHourlyTalliesFromVehicles_PeriodicGrouper(data.header, TallyDurationEnum.day, first.getTimeActualStart(), last.getTimeActualEnd());

        for (VehicleTallyRec tHour : talliesToSum) {
            GregorianCalendar vehDay = RawFmtUtils.trimDay(tHour.getTime());
            // A record that the grouper cannot place, or that fails to add, is skipped, and the
            // remaining records are still summed.
            try {
                VehicleTallyRec dailyTotal = talliesByDay.getTallyRec(vehDay.getTimeInMillis(), tHour.channelID);
                addHourToDailyTally(data.header, tHour, dailyTotal);
            } catch (Exception ex) {
            }
        }

        ArrayList<VehicleTallyRec> result = new ArrayList<>();
        // The grouper is flattened in its own iteration order, and operate sorts the result
        // afterwards.
        for (TalliesInPeriod h : talliesByDay) {
            for (VehicleTallyRec t : h) {
                result.add(t);
            }
        }

        return result;
    }

    private void addHourToDailyTally(RawTrafficDataHeader header, VehicleTallyRec tHour, VehicleTallyRec dailyTotal) {
        dailyTotal.addToTotals(tHour);
    }
}
