package solvedex.formats.reports.numeric;

// FIXME: better in histogram????
// FIXME: there really ought to be a better way to create X axis and Y axis

public class channel_count3axle_length extends channel_count2axle_length {
	{
		// 120 bins of 100 mm cover lengths up to 12 m.
		options.checkedAxleCount.set(3);
		options.NUMBER_OF_BINS = 120;
		options.INTERVAL_WIDTH = 100;
	}

	public WKAxisFieldEnum getYAxis() {
		return WKAxisFieldEnum.count3axle;
	}

}
