/*
 * Names the vehicle classes of the UK count data: ten classes whose constant names match
 * TrafficRec's count fields, plus Unknown for errors. asDelimString joins their descriptions with
 * the given delimiter, in declaration order.
 */
package solvedex.gcfuri.drivers.uk;

import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;

public enum UK10Classifications implements IdDesc {

	Unknown("Unknown/Error"),
	Motorcycles("Motorcycles"),
	CarsTaxis("Cars/Taxis"),
	BusesCoaches("Buses/Coaches"),
	LightGoodsVehicles("LGV"),
	V2AxleRigidHGV("2 Axle Rigid HGV"),
	V3AxleRigidHGV("3 Axle Rigid HGV"),
	V4or5AxleRigidHGV("4 or 5 Axle Rigid HGV"),
	V3or4AxleArticHGV("3 or 4 Axle Artic. HGV"),
	V5AxleArticHGV("5 Axle Artic. HGV"),
	V6orMoreAxleArticHGV("6 or More Axle Artic. HGV");
	
	public final String description;
	UK10Classifications(String desc) {
		description = desc;
	}
	
	public static String asDelimString(String delim) {
		return(DelimitedLineBuilder.descriptionsToString(delim, UK10Classifications.values()));
	}
	
	@Override
	public String getId() {
		// The ID is the constant name, such as V2AxleRigidHGV, not the description.
		return(name());
	}

	@Override
	public String getDescription() {
		return(description);
	}
}
