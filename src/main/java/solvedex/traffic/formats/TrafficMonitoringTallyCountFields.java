package solvedex.traffic.formats;

import java.util.HashMap;

/**
 * The values of a tally for the fields of the traffic monitoring namespace
 * (TrafficMonitoringTallyFieldNamespace), all metric.
 */
public class TrafficMonitoringTallyCountFields {
	/**
	 * Counts are whole numbers; setMetric rounds the values given to them.
	 */
	public long totalMotorized;
	public long totalMotorizedAxles;
	public long totalPedestrians;
	public long totalBicycles;
	public long totalMotorcycles;

	/**
	 * These objects are final and changed in place.
	 */
	public final TallySpeedSummary speed = new TallySpeedSummary();
	/** air and surface temperature averages in degrees C */
	public final VehicleRecTemperature averageTemp = new VehicleRecTemperature();

	/**
	 * aadt and truckpct are primitive and read as 0 when never set, unlike the Double fields,
	 * where null means unset.
	 */
	public double aadt;
	/** percent of trucks */
	public double truckpct;
	/** percent change of the aadt; null when unset */
	public Double aadtpctchange;
	/** percent change of the truck aadt; null when unset */
	public Double aadttpctchange;
	/** axle correction factor of the aadt; null when unset */
	public Double aadtacf;
	/** fraction of the annual traffic in this direction; null when unset */
	public Double annualsplit;
	/** average received signal strength; null when unset */
	public Double rssiavg;

	/** by index; null until the first value is set */
	public HashMap<Integer, Double> designVolumes;
	/** by index; null until the first value is set */
	public HashMap<Integer, Double> designDistributions;
	/** by type class; null until the first value is set */
	public double[] averageESALVehType;
}
