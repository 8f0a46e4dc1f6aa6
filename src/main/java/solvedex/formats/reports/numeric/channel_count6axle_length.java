/*
 * Counts six-axle vehicles by length in 60 bins 500 wide, on the count6axle y axis.
 */
package solvedex.formats.reports.numeric;

public class channel_count6axle_length extends channel_count2axle_length {
	{
		options.checkedAxleCount.set(6);
		options.NUMBER_OF_BINS = 60;
		options.INTERVAL_WIDTH = 500;
	}

	public WKAxisFieldEnum getYAxis() {
		return WKAxisFieldEnum.count6axle;
	}

}
