package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This operator will work on the <code>start & stop sampling range</code> and
 * trim off any partial hours from the start and end of the file. It will
 * adjust the header and remove any vehicle or tally observations recorded in
 * this region.
 * <p>
 * This operator uses {@link TrimFile} to perform the operation.
 * </p>
 * 
 */
public class TrimPartialHoursFromEnds implements RawTrafficDataOperator {

    @Override
    public void operate(RawTrafficData data) throws Exception {
        long startTime = data.header.S.SR.getStartTime();
        long endTime = data.header.S.SR.getEndTime();

        GregorianCalendar gcStart = RawFmtUtils.newGregorianCalendar(startTime);
        GregorianCalendar gcEnd = RawFmtUtils.newGregorianCalendar(endTime);
        
        int startMinute = gcStart.get(Calendar.MINUTE);
        int endMinute = gcEnd.get(Calendar.MINUTE);

        // A start past the hour is moved up to the next full hour. For example, 08:20 becomes
        // 09:00.
        if(startMinute != 0) {
            RawFmtUtils.resetHour(gcStart);
            gcStart.add(Calendar.HOUR_OF_DAY, 1);
        }

        // Only the minute is checked, so an end at hh:00 with seconds left over is kept as it is.
        if(endMinute != 0) {
            // The end is cut back to the start of its hour. Since TrimFile's end is exclusive, the
            // partial hour is removed.
            RawFmtUtils.resetHour(gcEnd);
        }

        TrimFile trimmer = new TrimFile(gcStart.getTimeInMillis(), gcEnd.getTimeInMillis());
        trimmer.operate(data);
    }
}
