/*
 * Holds one CSV row of annual traffic figures for a count point; TrafficRecReader fills the fields
 * in column order.
 */
package solvedex.gcfuri.drivers.uk;

public class TrafficRec {

	public int Year;
	public int CP;

	public String Estimation_method;
	public String Estimation_method_detailed;
	public String Region;
	public String LocalAuthority;
	
	public String Road;
	public String RoadCategory;
	public int Easting;
	public int Northing;
	public String StartJunction;
	public String EndJunction;
	public double LinkLength_miles;
	public double PedalCycles;
	public double Motorcycles;
	public double CarsTaxis;
	public double BusesCoaches;
	public double LightGoodsVehicles;
	public double V2AxleRigidHGV;
	public double V3AxleRigidHGV;
	public double V4or5AxleRigidHGV;
	public double V3or4AxleArticHGV;
	public double V5AxleArticHGV;
	public double V6orMoreAxleArticHGV;
	public double AllHGVs;
	public double AllMotorVehicles;
	
	/**
	 * Counts every motor vehicle except motorcycles and cars/taxis as a truck. With 1000 vehicles,
	 * 10 motorcycles and 790 cars, it returns 20.0. A zero total returns 0 instead of dividing by
	 * zero.
	 */
	public double getPctTrucks() {
		if (AllMotorVehicles == 0) {
			return(0);
		}
		double fractionNonCV = (Motorcycles+CarsTaxis)/AllMotorVehicles;
		return(100.0 * (1.0 - fractionNonCV));
	}
}
