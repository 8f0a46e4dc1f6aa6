package solvedex.formats.reports;

public interface CountValueFormat{
	
	/**
	 * The kind of format, as used by CountValueFormatFactory.create.
	 */
	public CountValueFormatFactory.CountValueFormatEnum getID();
	public void setFormatData(String data);
	public String getFormatData();
	/**
	 * Appends the formatted value to the buffer
	 * @param intervalID index of the interval
	 * @param value value to format
	 * @param buf output buffer
	 */
	public void format(int intervalID, Number value, StringBuilder buf);
	
	/**
	 * Whether the formatted output represents a numeric value.
	 */
	public boolean isNumeric();
}
