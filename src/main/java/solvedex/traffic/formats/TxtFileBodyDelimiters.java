package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This is the file format header element that defines the separator
 * characters for TXT files used in the BODY part.
 */
public class TxtFileBodyDelimiters extends RawTrafficDataHeaderElement {

    /**
     * Track character version of ';' of Format Version 1.
     */
    public static final char V1_BODY_PART = ';';
    /**
     * Track character version of ',' of Format Version 1.
     */
    public static final char V1_BODY_FIELD = ',';
    /**
     * Track character version of '/' of Format Version 1.
     */
    public static final char V1_BODY_DATE = '/';

    /**
     * The character to separate 'parts' of the body.
     */
    public char BODY_PART;
    /**
     * The character to separate fields for a 'part' of the body.
     */
    public char BODY_FIELD;
    /**
     * The character to delimit date records for a 'part' of the body.
     */
    public char BODY_DATE;

    public TxtFileBodyDelimiters() {
        clear();
    }
    
    /**
     * Fast way of copying a given TxtFileBodyDelimiters to this one.
     *
     * @param other
     */
    public void copyFrom(TxtFileBodyDelimiters other) {
        this.BODY_PART = other.BODY_PART;
        this.BODY_FIELD = other.BODY_FIELD;
        this.BODY_DATE = other.BODY_DATE;
    }

    /**
     * Formats the specified dateTime to a string that uses the BODY_FIELD
     * delimiter, e.g. 2007/01/02,13.
     *
     * @param dateTime
     * @return
     */
    public String formatBodyTallyDateTime(long dateTime) {
        // Output has the form 2007/01/02,13, with the hour padded to two digits.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(dateTime);
        StringBuilder result = new StringBuilder();
        formatBodyEventDate(gc, this.BODY_DATE, result);
        result.append(this.BODY_FIELD);
        RawFmtUtils.toPositive2Digit(gc.get(Calendar.HOUR_OF_DAY), result);
        return result.toString();
    }

    /**
     * Parse the given input into a long representing Time in millis.
     *
     * @param dateStr
     * @param hourStr
     * @return
     */
    public long parseBodyTallyDateTime(String dateStr, String hourStr) {
        // Reads fixed positions, so the date must be zero-padded yyyy?mm?dd; the delimiter
        // characters are not checked.
        int year = Integer.parseInt(dateStr.substring(0, 4));
        int monthJanEq1 = Integer.parseInt(dateStr.substring(5, 7));
        int day = Integer.parseInt(dateStr.substring(8, 10));
        int hour = Integer.parseInt(hourStr);
        // Calendar months are 0-based, hence the minus one.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year, monthJanEq1 - 1, day, hour);
        return gc.getTimeInMillis();
    }

    public String formatBodyEventDateTime(long dateTime) {
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(dateTime);
        StringBuilder result = new StringBuilder();
        formatBodyEventDate(gc, this.BODY_DATE, result);
        result.append(this.BODY_FIELD);
        result.append(formatBodyEventTime(dateTime));
        return result.toString();
    }

    public String formatBodyEventDate(long dateTime) {
        StringBuilder result = new StringBuilder();
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(dateTime);
        formatBodyEventDate(gc, this.BODY_DATE, result);
        return result.toString();
    }

    /**
     * Appends the year/month/day using delimiter specified to result, e.g.
     * 2007/10/03
     *
     * @param gc
     * @param DELIM
     * @param result
     */
    public static void formatBodyEventDate(GregorianCalendar gc, char DELIM, StringBuilder result) {
        result.append(gc.get(Calendar.YEAR));
        result.append(DELIM);
        RawFmtUtils.toPositive2Digit(gc.get(Calendar.MONTH) + 1, result);
        result.append(DELIM);
        RawFmtUtils.toPositive2Digit(gc.get(Calendar.DAY_OF_MONTH), result);
    }

    public static void formatBodyEventTime(GregorianCalendar gc, StringBuilder result) {
        result.append(formatBodyEventTime(gc.getTimeInMillis()));
    }

    public static String formatBodyEventTime(long dateTime) {
        return RawFmtUtils.ISO8601_TIMEONLY_format(dateTime);
    }

    public long parseBodyEventDateTime(String date, String time) {
        return parseBodyEventDateTime(this, date, time, BODY_DATE);
    }

    /**
     * Unlike parseBodyTallyDateTime, this version splits on the delimiter, so unpadded fields
     * work. The time must be h:m:s.ms; a missing part makes the array index fail.
     */
    public static long parseBodyEventDateTime(Object caller, String date, String time, char DATE_DELIM) {
        int[] ymd = RawFmtUtils.splitInt(date, DATE_DELIM);
        // Only years above 3000 are rejected here; other fields are passed to the calendar without
        // checks.
        if (ymd[0] > 3000) {
            RawFmtUtils.throwException(caller, "Invalid year", ymd[0]);
        }
        String[] hms = RawFmtUtils.split(time, ':');
        int[] sec_msec = RawFmtUtils.splitInt(hms[2], '.');
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(
                ymd[0], ymd[1] - 1, ymd[2], /** day must be 1 through 31, don't subtract 1 */
                Integer.parseInt(hms[0]));
        gc.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
        gc.set(Calendar.SECOND, sec_msec[0]);
        gc.set(Calendar.MILLISECOND, sec_msec[1]);
        return gc.getTimeInMillis();
    }

    public boolean isDefault() {
        return this.BODY_DATE == V1_BODY_DATE
                && this.BODY_FIELD == V1_BODY_FIELD
                && this.BODY_PART == V1_BODY_PART;
    }

    @Override
    public EnumHeaderRecords getSourceRecord() {
        return EnumHeaderRecords.FL;
    }

    @Override
    protected void read(String[] data) {
        // The delimiters are stored as decimal character codes, so ';' is written and read back as
        // "59".
        BODY_DATE = (char) Integer.parseInt(data[0]);
        BODY_FIELD = (char) Integer.parseInt(data[1]);
        BODY_PART = (char) Integer.parseInt(data[2]);
    }

    @Override
    public String[] write() {
        return new String[]{
                Integer.toString((int) this.BODY_DATE),
                Integer.toString((int) this.BODY_FIELD),
                Integer.toString((int) this.BODY_PART)
        };
    }

    @Override
    public void clear() {
        // Clearing resets to the version 1 delimiters ; , and /.
        setAsVersion(1);
    }

    public void setAsVersion(int version) {
        if (version == 1) {
            this.BODY_PART = V1_BODY_PART;
            this.BODY_FIELD = V1_BODY_FIELD;
            this.BODY_DATE = V1_BODY_DATE;
        } else {
            // Any version other than 1 is reported through throwException, and the fields are left
            // unchanged.
            RawFmtUtils.throwException(this, "Invalid FL version", version);
        }
    }
}
