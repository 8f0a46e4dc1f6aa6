/*
 * Builds a single-series time chart of one tallied field, summed per day for daily tallies and per
 * month otherwise. doCreate first buckets each tally under its trimmed time. It then places each
 * bucket sum in the x-axis slot for that time and drops buckets the axis has no slot for. Finally
 * it sizes the y axis to the plotted sums. The field, the key and the integer flag come from
 * CountTallyReport.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

import java.util.HashMap;

public abstract class SingleTFReport extends CountAnnualTallyReport {

    protected long getTime(VehicleTallyRec tally) {
        // Daily tallies collapse to midnight of their day, and every other duration to the start
        // of the month; for example, hourly tallies on the 3rd and the 20th share one bucket.
        if (tally.getTD() == TallyDurationEnum.day) {
            return RawFmtUtils.trimDay(tally.getTime()).getTimeInMillis();
        } else {
            return RawFmtUtils.trimMonth(tally.getTime()).getTimeInMillis();
        }
    }

    @Override
    public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {

        YAxisRangeFinder yRange = new YAxisRangeFinder();

        HashMap<Long, double[]> timeValues = new HashMap<>();
        for (VehicleTallyRec tally : data.tallies()) {
            long time = getTime(tally);

            // tally count value in the current time interval
            double[] tallyValue = timeValues.get(time);
            // The bucket is created even when the value below is null, so a time that has only
            // empty tallies still plots as 0.
            if (tallyValue == null) {
                tallyValue = new double[1];
                timeValues.put(time, tallyValue);
            }

            final Number v = getTalliedProperty().get(tally, null);
            if (v != null) {
                tallyValue[0] += v.doubleValue();
            }

        }



        boolean startAtMidnight = false;
        final AxisTimeData xAxis = TimeStampedAxisInformation.createAxisData(data, startAtMidnight);

        NumericReportData result = new NumericReportData(this.getKey(), fileName.getStationID(), xAxis, this.getTalliedProperty());
        result.Y.setTitle(getTalliedProperty().getDescription());

        for (Long date : timeValues.keySet()) {
            double[] tallyValue = timeValues.get(date);

            if (tallyValue != null) {
                // Null when the axis has no slot for this exact time, and such buckets are
                // dropped.
                Integer xIntervalID = xAxis.getIndexOfTime(date);

                if (xIntervalID != null) {
                    // Series 0 is the only series in this report.
                    result.setValue(0, xIntervalID, tallyValue[0]);
                    // The range follows the plotted bucket sums.
                    yRange.addValue(tallyValue[0]);
                }
            }
        }
        yRange.setupRange(result.Y);
        result.Y.isInteger = isInteger();

        return result;
    }

}
