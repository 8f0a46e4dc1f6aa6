/*
 * Counts by mass, as the parent does, but only five-axle vehicles, and reports them on the
 * count5axle y axis.
 */
package solvedex.formats.reports.numeric;

// FIXME: need VehicleClassFilters class
public class channel_count5axle_mass extends channel_count_mass {

	{
		options.filter.numAxles.set(5);
	}

	public WKAxisFieldEnum getYAxis() {
		return WKAxisFieldEnum.count5axle;
	}

}
