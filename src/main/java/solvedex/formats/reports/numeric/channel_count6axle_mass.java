/*
 * Counts by mass, as the parent does, but only six-axle vehicles, and reports them on the
 * count6axle y axis.
 */
package solvedex.formats.reports.numeric;

// FIXME: need VehicleClassFilters class
public class channel_count6axle_mass extends channel_count_mass {

	{
		options.filter.numAxles.set(6);
	}

	public WKAxisFieldEnum getYAxis() {
		return WKAxisFieldEnum.count6axle;
	}

}
