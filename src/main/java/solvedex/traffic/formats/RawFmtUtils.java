package solvedex.traffic.formats;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers of the raw traffic formats: splitting, date/time arithmetic and formatting.
 * <p>Times are wall-clock times of the station held as milliseconds in UTC, so every calendar and
 * date format made here works in UTC and no daylight saving shift ever applies.</p>
 */
public class RawFmtUtils {

	public static final long MSEC_IN_HOUR = 60L * 60 * 1000;
	/**
	 * Long arithmetic throughout; this is 86,400,000.
	 */
	public static final long MSEC_IN_DAY = 24 * MSEC_IN_HOUR;

	/**
	 * A UTC day is always 24 hours, which daysDifference and hoursDifference rely on.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/** one decimal place, e.g. 12.3 */
	public static final DecimalFormat df1 = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
	/** up to three decimal places, e.g. 0.045 or 2.5 */
	public static final DecimalFormat df3 = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Reports a format or processing fault of source by throwing a RuntimeException whose message
	 * names the source class, the message and the detail; a Throwable detail becomes the cause.
	 */
	public static void throwException(Object source, String message, Object detail) {
		// A null source gives no prefix. A Class names itself; any other object names its class.
		String name = (source == null) ? "" : (source instanceof Class ? ((Class<?>)source).getSimpleName() : source.getClass().getSimpleName()) + ": ";
		String text = name + message + " (" + detail + ")";
		// Never returns normally; callers such as MACAddress rely on execution stopping here.
		if (detail instanceof Throwable) throw new RuntimeException(text, (Throwable)detail);
		throw new RuntimeException(text);
	}

	// ------------------------------------------------------------------ splitting

	/**
	 * Splits on every delimiter, keeping empty fields (also trailing ones), so "a,,b," gives
	 * {"a","","b",""}; a null value gives an empty array.
	 */
	public static String[] split(String value, char delim) {
		// An empty string gives one empty field, {""}.
		if (value == null) return new String[0];
		List<String> result = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == delim) {
				result.add(value.substring(start, i));
				start = i + 1;
			}
		}
		result.add(value.substring(start));
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Splits like split and parses each trimmed field as an int; an empty field gives 0.
	 */
	public static int[] splitInt(String value, char delim) {
		String[] parts = split(value, delim);
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			// A blank field gives 0. Any other non-number throws NumberFormatException.
			result[i] = p.length() == 0 ? 0 : Integer.parseInt(p);
		}
		return result;
	}

	// ------------------------------------------------------------------ numbers

	public static int compareLong(long a, long b) {
		return Long.compare(a, b);
	}

	/** a whole value comes back as an Integer, any other as the Double */
	public static Number checkInt(double value) {
		// NaN and infinities stay Double. So does -2147483648, because the check compares abs
		// against Integer.MAX_VALUE.
		if (value == Math.rint(value) && Math.abs(value) <= Integer.MAX_VALUE) return (int)value;
		return value;
	}

	/** a whole value without decimals, any other with one decimal place */
	public static String format1CheckInt(Number value) {
		Number n = checkInt(value.doubleValue());
		if (n instanceof Integer) return n.toString();
		// e.g. 12.0 gives "12" and 12.34 gives "12.3", always with a '.' because df1 uses
		// Locale.US symbols.
		return df1.format(n.doubleValue());
	}

	/** appends value with at least two digits, e.g. 7 as "07" */
	public static void toPositive2Digit(int value, StringBuilder result) {
		if (value < 10) result.append('0');
		result.append(value);
	}

	/** e.g. 7, 5 gives "07:05" */
	public static String formatHHmm(int hour, int minute) {
		StringBuilder result = new StringBuilder();
		toPositive2Digit(hour, result);
		result.append(':');
		toPositive2Digit(minute, result);
		return result.toString();
	}

	// ------------------------------------------------------------------ calendars

	/** a UTC calendar set to now */
	public static GregorianCalendar newGregorianCalendar() {
		return new GregorianCalendar(UTC, Locale.US);
	}

	public static GregorianCalendar newGregorianCalendar(long time) {
		GregorianCalendar result = newGregorianCalendar();
		result.setTimeInMillis(time);
		return result;
	}

	/**
	 * @param monthJanEq0 month counted from 0 as in Calendar
	 * @param day day of month from 1
	 * @return the calendar at the start of that hour
	 */
	public static GregorianCalendar newGregorianCalendar(int year, int monthJanEq0, int day, int hour) {
		GregorianCalendar result = newGregorianCalendar();
		// Clears the fields that still hold now, so only the fields set here define the time.
		result.clear();
		result.set(year, monthJanEq0, day, hour, 0, 0);
		result.set(Calendar.MILLISECOND, 0);
		// read once so the fields are resolved now, not after later set calls
		result.getTimeInMillis();
		return result;
	}

	/** midnight at the start of today's local date */
	public static GregorianCalendar newGregorianCalendarTodayStart() {
		// The date comes from the default time zone, but the result is that date's midnight in
		// UTC.
		LocalDate today = LocalDate.now();
		return newGregorianCalendar(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth(), 0);
	}

	/** sets minutes, seconds and milliseconds of gc to 0 and returns its time */
	public static long resetHour(GregorianCalendar gc) {
		// Calendar set calls resolve lazily; getTimeInMillis applies them all.
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc.getTimeInMillis();
	}

	/** sets gc to midnight of its day and returns its time */
	public static long resetMidnight(GregorianCalendar gc) {
		// The date is kept; only the time of day goes to 0.
		gc.set(Calendar.HOUR_OF_DAY, 0);
		return resetHour(gc);
	}

	public static GregorianCalendar trimHour(long time) {
		GregorianCalendar result = newGregorianCalendar(time);
		resetHour(result);
		return result;
	}

	public static GregorianCalendar trimDay(long time) {
		GregorianCalendar result = newGregorianCalendar(time);
		resetMidnight(result);
		return result;
	}

	/** sets gc to midnight of the first day of its month and returns it */
	public static GregorianCalendar trimMonth(GregorianCalendar gc) {
		gc.set(Calendar.DAY_OF_MONTH, 1);
		resetMidnight(gc);
		return gc;
	}

	public static GregorianCalendar trimMonth(long time) {
		return trimMonth(newGregorianCalendar(time));
	}

	public static GregorianCalendar trimYear(long time) {
		GregorianCalendar result = trimMonth(time);
		// The day is already 1 when the month changes, so no day overflows into the next month.
		result.set(Calendar.MONTH, Calendar.JANUARY);
		result.getTimeInMillis();
		return result;
	}

	/** whole days from time1 to time2 */
	public static int daysDifference(long time1, long time2) {
		// Integer division truncates towards zero, e.g. 36 hours gives 1 and -36 hours gives -1.
		return (int)((time2 - time1) / MSEC_IN_DAY);
	}

	/** whole hours from time1 to time2 */
	public static int hoursDifference(long time1, long time2) {
		return (int)((time2 - time1) / MSEC_IN_HOUR);
	}

	/** @param monthJanEq0 month counted from 0 */
	public static int daysInMonth(int year, int monthJanEq0) {
		// e.g. 2020, 1 (February) gives 29.
		return newGregorianCalendar(year, monthJanEq0, 1, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int getYear(long time) { return newGregorianCalendar(time).get(Calendar.YEAR); }
	/** month counted from 0 (January), as Calendar.MONTH */
	public static int getMonth(long time) { return newGregorianCalendar(time).get(Calendar.MONTH); }
	/** day of month from 1 */
	public static int getDOM(long time) { return newGregorianCalendar(time).get(Calendar.DAY_OF_MONTH); }
	/** day of week, Sunday = 1 through Saturday = 7 */
	public static int getDOW(long time) { return newGregorianCalendar(time).get(Calendar.DAY_OF_WEEK); }
	/** day of year from 1 */
	public static int getDOY(long time) { return newGregorianCalendar(time).get(Calendar.DAY_OF_YEAR); }
	public static int getHour(long time) { return newGregorianCalendar(time).get(Calendar.HOUR_OF_DAY); }
	public static int getMinute(long time) { return newGregorianCalendar(time).get(Calendar.MINUTE); }

	/** the seconds with two digits, e.g. "05" */
	public static String getSecond(long time) {
		StringBuilder result = new StringBuilder();
		toPositive2Digit(newGregorianCalendar(time).get(Calendar.SECOND), result);
		return result.toString();
	}

	// ------------------------------------------------------------------ date formats

	/** a SimpleDateFormat of pattern that works in UTC */
	public static SimpleDateFormat simpleDateFormat(String pattern) {
		SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
		result.setTimeZone(UTC);
		return result;
	}

	/** yyyy-MM-dd'T'HH:mm:ss */
	public static SimpleDateFormat ISO8601() { return simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); }
	/** yyyy-MM-dd'T'HH:mm:ss.SSS */
	public static SimpleDateFormat ISO8601_MSECS() { return simpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"); }
	/** yyyy-MM-dd */
	public static SimpleDateFormat ISO8601_DATEONLY() { return simpleDateFormat("yyyy-MM-dd"); }
	/** HH:mm:ss.SSS, the time of a body event */
	public static SimpleDateFormat ISO8601_TIMEONLY() { return simpleDateFormat("HH:mm:ss.SSS"); }

	public static String ISO8601_format(long time) { return ISO8601().format(time); }
	public static String ISO8601_MSECS_format(long time) { return ISO8601_MSECS().format(time); }
	public static String ISO8601_DATEONLY_format(long time) { return ISO8601_DATEONLY().format(time); }
	public static String ISO8601_DATEONLY_format(Long time) { return ISO8601_DATEONLY_format(time.longValue()); }
	public static String ISO8601_TIMEONLY_format(long time) { return ISO8601_TIMEONLY().format(time); }
	public static String ISO8601_TIMEONLY_format(Long time) { return ISO8601_TIMEONLY_format(time.longValue()); }

	/**
	 * Reads a date-time of up to 23 characters such as "2020-03-07 13:45:10.250",
	 * "2020-03-07T13:45" or "2020/03/07": the runs of digits are taken in turn as year, month, day,
	 * hour, minute, second and millisecond, whatever separates them; missing ones are 0.
	 */
	public static long parseUniversalDateTime23(String value) {
		int[] f = new int[7];
		int n = 0;
		// Characters past 23 are ignored, so digits after milliseconds never count.
		String text = value.length() > 23 ? value.substring(0, 23) : value;
		int i = 0;
		while (i < text.length() && n < f.length) {
			if (Character.isDigit(text.charAt(i))) {
				int start = i;
				while (i < text.length() && Character.isDigit(text.charAt(i))) i++;
				// Each run is read as a whole number, so ".25" means 25 ms, not 250. A very long
				// run throws NumberFormatException.
				f[n++] = Integer.parseInt(text.substring(start, i));
			} else i++;
		}
		// A date needs at least year, month and day; throwException always throws.
		if (n < 3) throwException(RawFmtUtils.class, "Invalid date", value);
		// The month in the text counts from 1, hence - 1. GregorianCalendar is lenient by default,
		// so month 13 rolls into January of the next year.
		GregorianCalendar gc = newGregorianCalendar(f[0], f[1] - 1, f[2], f[3]);
		// Minutes, seconds and milliseconds are added as milliseconds, so they are not range
		// checked either.
		return gc.getTimeInMillis() + f[4] * 60000L + f[5] * 1000L + f[6];
	}

	// ------------------------------------------------------------------ times of day

	/** an hour and minute of the day */
	public static class HM {
		public int hour;
		public int minute;

		public HM() {}

		/** e.g. "07:05" */
		public String toHHmm() { return formatHHmm(hour, minute); }
	}

	/** a period of the day of a fixed length, held by its start hour and minute */
	public static class HourMinPeriodOfDay extends HM {
		public final int periodMinutes;

		HourMinPeriodOfDay(int periodMinutes) { this.periodMinutes = periodMinutes; }

		/** sets the start from the end of the period, e.g. 15 minutes ending 00:00 start 23:45 */
		public void setEnd(int endHour, int endMinute) {
			// Java % keeps the sign, so 1440 is added before the second %. e.g. 0 - 15 = -15, -15
			// + 1440 = 1425, which is 23:45.
			int start = ((endHour * 60 + endMinute - periodMinutes) % 1440 + 1440) % 1440;
			hour = start / 60;
			minute = start % 60;
		}
	}

	public static HourMinPeriodOfDay createHourMin(int periodMinutes) {
		return new HourMinPeriodOfDay(periodMinutes);
	}

	/** a minute of the week: DOW 0 (Sunday) to 6, hour and minute */
	public static class DOWHourMin {
		public int DOW;
		public int hour;
		public int minute;

		public void setFromMSecs(long time) {
			GregorianCalendar gc = newGregorianCalendar(time);
			// Calendar counts Sunday as 1, so subtracting 1 gives Sunday as 0.
			DOW = gc.get(Calendar.DAY_OF_WEEK) - 1;
			hour = gc.get(Calendar.HOUR_OF_DAY);
			minute = gc.get(Calendar.MINUTE);
		}

		/** @param minutesOfWeek 0 to 10079 */
		public void setFromMinutes(int minutesOfWeek) {
			// e.g. 1505 gives DOW 1, hour 1, minute 5. minute can use % 60 directly because a day
			// holds whole hours.
			DOW = minutesOfWeek / 1440;
			hour = (minutesOfWeek % 1440) / 60;
			minute = minutesOfWeek % 60;
		}

		/** the minute of the week, 0 to 10079 */
		public int toMinutes() {
			// e.g. Saturday 23:59 gives (6 * 24 + 23) * 60 + 59 = 10079.
			return (DOW * 24 + hour) * 60 + minute;
		}
	}
}
