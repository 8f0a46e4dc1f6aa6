package solvedex.traffic.formats;

/**
 * The time zone data is comprised of the time zone offset.  
 * It represents in hours and minutes, the offset of the Station 
 * Record clock from UTC (Universal Time).  
 * If the Time Zone offset is zero (0), and Traffic Data 
 * (Data Records) are to be expressed in UTC time, 
 * the Data Record will contain a &quot;Z&quot; modifier. 
 * Otherwise, Traffic Data (Data Records) will be assumed to represent Local Time.
 */
public class TimeZoneData
{
	/**
	 * To ensure that the TimeZoneData defines itself safely, an isSet() flag must be set for the object.
	 */
	private boolean isSet = false;
	/**
	 * Carries the sign of a negative offset.
	 */
	private int Hour;
	/**
	 * Shares the sign of Hour, so that Hour*60+Min gives the total offset.
	 */
	private int Min;
	/**
	 * Defines if the TimeZoneData is a local time, which is the default, or for UTC Greenwich time.
	 */
	public TimeZoneMeaning meaning = TimeZoneMeaning.local;

	/**
	 * @return true if the meaning is utc, rather than local.
	 */
	public boolean isUTC() { return meaning == TimeZoneMeaning.utc; }

	/**
	 * Clears out the state, and returns it to a clean local non-utc setup.
	 */
	public void reset() {
		meaning = TimeZoneMeaning.local;
		Hour = 0;
		Min = 0;
		isSet = false; 
	}

	/**
	 * Set the time zone offset from universal to the local time of this station when recorded.
	 * If the hours is negative (Hour less than 0), then the minutes will become negative, also.
	 * @param hours The number of hours to offset from universal to local clock time.
	 * @param mins The number of mins to add on top of the hours to set the complete offset of local to universal time.
	 */
	public void set(int hours, int mins) {
		isSet = true;
		Hour = hours;
		Min = mins;
		// The sign comes from the hour only, so set(-5,30) stores Min=-30 and gives -330 minutes;
		// set(0,-30) keeps Min=-30.
		if (Hour < 0) Min = -Min;
	}

	/**
	 * Set the time zone offset from universal to the local time of this station, when recorded.
	 * This function needs to take into account the sign of the Hours, since it is modulo-ed out of the minutes variables.
	 * @param minutes The number of minutes of offset from the UTC time.
	 */
	public void setFromMinutes(int minutes) {
		isSet = true;
		// Java's % takes the sign of the dividend, so -330 gives Min=-30 and Hour=-5, keeping both
		// parts with the same sign.
		Min = minutes % 60;
		Hour = (minutes - Min)/60;
	}

	/**
	 * Return the minutes offset.
	 * @return The value of total minutes from the UTC time to the local clock time when recorded.
	 */
	public int getTimeInMinutes() { 
		return Hour*60+Min;
	}

	/**
	 * @return An millisecond value of the offset from UTC to local time.
	 */
	public long getTimeInMillis() { 
		// This is int arithmetic widened only on return; that stays within range for any real
		// offset in minutes.
		return getTimeInMinutes()*60*1000;
	}

	/**
	 * If the time is local (default) then the offset will be 0, otherwise the UTC offset value.
	 * @return The ms difference this object would return the UTC offset in.
	 */
	public long getRecordedTimestampOffset()
	{
		return meaning.getRecordedTimestampOffset(this);
	}

	/**
	 * Copies the values from another TimeZoneData into this one.
	 * @param other The TimeZoneData to copy from.
	 */
	public void copyFrom(TimeZoneData other) {
		isSet = other.isSet;
		Hour = other.Hour;
		Min = other.Min;
		meaning = other.meaning;
	}

	/**
	 * This convenience function will return the milliseconds that need to be added to a local time to 
	 * get universal time, when the offset from local is in the indicated direction of the provided difference.
	 * @param hours The hours from local to UTC time.
	 * @return The milliseconds to shift the hours to UTC from local time, using the TimeZoneData set() offset.
	 */
	public long getDifference(int hours) {
		// hours*3600000 is int arithmetic, so it overflows past about 596 hours.
		return hours*60*60*1000 - getTimeInMillis();
	}

	/**
	 * @return true if an offset has been set.
	 */
	public boolean isSet() {
		return isSet; 
	}

	/**
	 * Get the hours of the time difference between universal and local clocks when the station was recorded.
	 * When the offset is negative from universal, the hours are negative.
	 * @return The number of negative or positive hours offset that local time is from UTC.
	 */
	public int getHour() { return Hour; }

	/**
	 * Get the fraction of hour of the time difference between universal and local clocks when the station was recorded.
	 * The minutes are negative when the offset is negative.
	 * @return The number of negative or positive minutes offset that local time is from UTC.
	 */
	public int getMin() { return Min; }

	/**
	 * @return The format used in the DCD file for the time offset data.
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		int absHour = 0;
		// A negative hour or a negative minute, as with 0 and -30, gives the '-' sign; the digits
		// are written as absolute values.
		if (getHour()>=0 && getMin()>=0) 
		{
			result.append('+');
			absHour = getHour();
		} else {
			result.append('-');
			absHour = -getHour();
		}
		result.append(RawFmtUtils.formatHHmm(absHour,Math.abs(getMin())));
		return result.toString();
	}

}
