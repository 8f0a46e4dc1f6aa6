/*
 * Counts two-axle vehicles by length instead of wheelbase; this initializer runs after the
 * parent's, so its settings replace the parent's.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.VehicleFieldsEnum;

public class channel_count2axle_length extends channel_count2axle_wbase {
	{
		options.checkedDistanceValue = VehicleFieldsEnum.length;
		options.NUMBER_OF_BINS = 60;
		options.INTERVAL_WIDTH = 100;
	}

}
