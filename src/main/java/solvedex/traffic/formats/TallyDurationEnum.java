package solvedex.traffic.formats;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The period that each tally record of a file covers (header record TD). The order matters:
 * callers compare ordinals, so durations run from off, through the sub-hour ones, to year.
 */
public enum TallyDurationEnum {
	/**
	 * off has 0 minutes, so getMSecs is 0; diff returns before dividing by it.
	 */
	off(0, Calendar.MINUTE, 0, "No tallies", "Time"),
	m1(1, Calendar.MINUTE, 1, "1 minute", "Minute"),
	m5(5, Calendar.MINUTE, 5, "5 minutes", "Minute"),
	m15(15, Calendar.MINUTE, 15, "15 minutes", "Minute"),
	hr(60, Calendar.HOUR_OF_DAY, 1, "1 hour", "Hour"),
	day(24 * 60, Calendar.DAY_OF_MONTH, 1, "1 day", "Day"),
	/** minutes holds a nominal 30 day month; calendar arithmetic uses whole months */
	month(30 * 24 * 60, Calendar.MONTH, 1, "1 month", "Month"),
	/** minutes holds a nominal 365 day year; calendar arithmetic uses whole years */
	year(365 * 24 * 60, Calendar.YEAR, 1, "1 year", "Year");

	/** the length of one period in minutes (nominal for month and year) */
	public final int minutes;
	/** the Calendar field that one period steps */
	public final int GC_ID;
	/** how many of GC_ID one period steps */
	public final int GC_COUNT;
	private final String description;
	private final String axisLabel;

	TallyDurationEnum(int minutes, int gcID, int gcCount, String description, String axisLabel) {
		this.minutes = minutes;
		this.GC_ID = gcID;
		this.GC_COUNT = gcCount;
		this.description = description;
		this.axisLabel = axisLabel;
	}

	public String getId() { return name(); }

	public String getDescription() { return description; }

	public String getAxisLabel() { return axisLabel; }

	/**
	 * Multiplies in long: a year is 525600 minutes, or 31,536,000,000 ms, past the int range.
	 */
	public long getMSecs() { return minutes * 60000L; }

	/** true for 1, 5 and 15 minute tallies */
	public boolean isSubHour() { return minutes > 0 && minutes < 60; }

	/** e.g. 4 for m15, 1 for hr, and 0 for day and longer (and off) */
	public int periodsPerHour() {
		// hr gives 1, m1 gives 60; the minute is not checked against 0..59.
		if (minutes <= 0 || minutes > 60) return 0;
		return 60 / minutes;
	}

	/**
	 * The 1-based period within the hour that starts at the given minute, e.g. minute 30 of m15
	 * is period 3; durations of an hour or more have no sub-period and give 0.
	 */
	public int getHourlySubPeriod(int minuteOfHour) {
		if (!isSubHour()) return 0;
		// E.g. minute 59 of m5 is 59 / 5 + 1 = period 12.
		return minuteOfHour / minutes + 1;
	}

	/** moves gc on by numberOfDurations periods */
	public void add(GregorianCalendar gc, int numberOfDurations) {
		gc.add(GC_ID, GC_COUNT * numberOfDurations);
	}

	/** moves gc on by one period */
	public void inc(GregorianCalendar gc) {
		add(gc, 1);
	}

	/**
	 * Whole periods from start to end; months and years count calendar months and years, so
	 * their nominal length does not matter.
	 */
	public long diff(GregorianCalendar start, GregorianCalendar end) {
		switch (this) {
			case off:
				return 0;
			case month:
				// Calendar months are counted and days ignored, e.g. MONTH 10 of one year to MONTH
				// 1 of the next is 12 + 1 - 10 = 3.
				return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12L
						+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
			case year:
				return end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
			default:
				// Integer division drops a partial period; an end before start gives a negative
				// count.
				return (end.getTimeInMillis() - start.getTimeInMillis()) / getMSecs();
		}
	}

	/**
	 * The start of the period holding time, e.g. 10:47 trims to 10:45 for m15 and to 10:00 for
	 * hr; off leaves the time as it is.
	 */
	public GregorianCalendar trim(long time) {
		switch (this) {
			case off:
				return RawFmtUtils.newGregorianCalendar(time);
			case day:
				return RawFmtUtils.trimDay(time);
			case month:
				return RawFmtUtils.trimMonth(time);
			case year:
				return RawFmtUtils.trimYear(time);
			default:
				GregorianCalendar result = RawFmtUtils.trimHour(time);
				int minute = RawFmtUtils.getMinute(time);
				// For hr, minute % 60 is the minute itself, so the minute becomes 0; for m15, 47
				// becomes 47 - 2 = 45.
				result.set(Calendar.MINUTE, minute - minute % Math.min(minutes, 60));
				// Calendar.set defers its recomputation; reading the time here makes the returned
				// calendar settle its fields.
				result.getTimeInMillis();
				return result;
		}
	}

	/**
	 * The duration of exactly that many minutes.
	 * @throws IllegalArgumentException when no duration has that length
	 */
	public static TallyDurationEnum fromMinutes(int minutes) {
		for (TallyDurationEnum td : values()) {
			// off is skipped, so 0 minutes throws.
			if (td != off && td.minutes == minutes) return td;
		}
		throw new IllegalArgumentException("No tally duration of " + minutes + " minutes");
	}

	/**
	 * Reads a name (e.g. "m15"), an axis label (e.g. "hour") or a number of minutes (e.g. "60"),
	 * ignoring case and surrounding spaces.
	 * @throws IllegalArgumentException when the value matches none
	 */
	public static TallyDurationEnum fromString(String value) {
		// A null value throws NullPointerException.
		String v = value.trim();
		for (TallyDurationEnum td : values()) {
			// Names are tried first, so "hr" and "off" match before any label.
			if (td.name().equalsIgnoreCase(v)) return td;
		}
		for (TallyDurationEnum td : values()) {
			// The sub-hour durations share the label "Minute" and are skipped, as is off, so
			// "minute" and "time" match no label.
			if (td != off && !td.isSubHour() && td.axisLabel.equalsIgnoreCase(v)) return td;
		}
		try {
			// E.g. "1440" gives day; an unmatched number keeps fromMinutes' message, since only
			// NumberFormatException is caught.
			return fromMinutes(Integer.parseInt(v));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Unknown tally duration " + value);
		}
	}
}
