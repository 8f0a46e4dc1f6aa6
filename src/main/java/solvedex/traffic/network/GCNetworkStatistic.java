/*
 * Holds one reported value with a timestamp in epoch milliseconds, and optionally the date text it
 * was read from. getYear treats a zero timestamp as unset.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TimedObject;

/**
 * statistics for reporting
 */
public class GCNetworkStatistic implements TimedObject {
	private long date;
	private String dateStr;

	public double value;

	public long valueAsLong() {
		return (long)value;
	}

	public String dateStr() {
		return dateStr;
	}

	public void setDateFromYear(int year) {
		setDate(RawFmtUtils.newGregorianCalendar(year, 0, 1, 0).getTimeInMillis());
	}

	/**
	 * The text is kept even when it does not parse as a long. In that case the numeric date stays
	 * as it was.
	 */
	public void setDate(String value) {
		dateStr = value;
		try {
			setDate(Long.parseLong(value));
		} catch (Exception ex) { }
		
	}

	public void setDate(long value) {	
		date = value;
	}

	@Override
	public long getTime() {
		return date;
	}

	public int getYear() {
		if (date == 0) return 0;
		return RawFmtUtils.getYear(date);
	}

	public void setFrom(GCNetworkStatistic source) {
		setDate(source.date);
		this.dateStr = source.dateStr;
		this.value = source.value;
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
