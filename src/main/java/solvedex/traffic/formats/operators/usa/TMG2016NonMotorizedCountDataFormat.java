/*
 * Holds one non-motorized count row, with the shared station fields in common, count attributes,
 * weather and counts, and takes its station ID from common.
 */
package solvedex.traffic.formats.operators.usa;

public class TMG2016NonMotorizedCountDataFormat extends TMGTrafficRecord {
	public final TMG2016NonMotorizedStationRecord.Base common = new TMG2016NonMotorizedStationRecord.Base();
	public String Helmet_Use;
	public String Gender;
	public String Age;
	public String Type_of_sensor;
	public boolean Precipitation;
	public int High_temperature;
	public int Low_temperature;
	public int counts[];
	@Override
	public String getStationID() {
		return common.Station_ID;
	}
}
