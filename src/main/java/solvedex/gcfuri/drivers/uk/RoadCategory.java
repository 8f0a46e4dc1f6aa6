/*
 * Lists road category codes, each a two-letter constant with a readable description; TrafficRec
 * stores the category read from the CSV as a plain String rather than as this type.
 */
package solvedex.gcfuri.drivers.uk;

public enum RoadCategory {
	PM("M or Class A Principal Motorway"),
	PR("Class A Principal road in Rural area"),
	PU("Class A Principal road in Urban area"),
	TM("M or Class A Trunk Motorway"),
	TR("Class A Trunk road in Rural area"),
	TU("Class A Trunk road in Urban area"),
	BR("Class B road in Rural area"),
	BU("Class B road in Urban area"),
	CR("Class C road in Rural area"),
	CU("Class C road in Urban area"),
	UR("Class U road in Rural area"),
	UU("Class U road in Urban area");
	
	public final String description;
	RoadCategory(String d) {
		description = d;
	}
}
