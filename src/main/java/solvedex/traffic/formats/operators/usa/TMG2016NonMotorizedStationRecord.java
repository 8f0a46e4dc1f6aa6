/*
 * Describes a non-motorized count station as public fields. The location and identification fields
 * shared with count rows sit in the nested Base, which count records also embed. The enums list
 * the coded choices for position relative to the roadway, travel direction, facility, intersection
 * and user type. There are two user-type lists, an old one and a new one, and Base uses the new
 * one. Latitude and longitude are stored only in Base; the numbered field accessors read them from
 * there.
 */
package solvedex.traffic.formats.operators.usa;

public class TMG2016NonMotorizedStationRecord {
	/**
	 * Protected, so only subclasses and classes in this package can create a station record.
	 */
	protected TMG2016NonMotorizedStationRecord() {}

	public static enum Loc_Count_Rel_RoadwayEnum {
		NA, SameDir, OppositeDir, BothCombined, Perpendicular
	}

	public static enum Dir_Of_TravelEnum {
		NA, DirOfRoute, OppositeToRoute, BothDirs, AllMovements
	}

	public static enum FacilityTypeEnum {
		NotAssociated, Roadway_ROW, Crosswalk, Sidewalk, NonMotorized_ROW, Overpass, Underpass
	}

	public static enum IntersectionTypeEnum {
		NotAnIntersection, IntersectionNotRoundabout, Roundabout
	}

	public static enum UserType_OldEnum {
		NA,
		PedsOnly,
		BicyclesOnly,
		EquestriansOnly,
		PedBike,
		AllNonMotorized,
		OtherTrailMotorized,
		AllAndOther,
		OtherAnimals
	}
	public static enum UserType_NewEnum {
		/**
		 * Declared in a different order from the old list, so the ordinals of the two enums do not
		 * line up.
		 */
		OtherAnimals, PedsOnly, BicyclesOnly, EquestriansOnly, WheelchairsOnly, PedDevices, OtherTrailMotorized, PedBike, AllNonMotorized, AllAndOther
	}

	public final Base common = new Base();

	public static class Base {
		public int State_FIPS_Code;
		public int County_FIPS_Code;
		public String Station_ID;
		public char Direction_of_route;
		public Loc_Count_Rel_RoadwayEnum Loc_Count_Rel_Roadway;
		public Dir_Of_TravelEnum Direction_of_travel;
		public FacilityTypeEnum FacilityType;
		public IntersectionTypeEnum Intersection;
		public UserType_NewEnum Type_of_count;
		public double Latitude;
		public double Longitude;
	}

	public String Functional_Classification_Expanded;
	public String Field_12_Method_of_counting;
	public String Field_13_Type_of_Sensor;
	public int Year_of_data;
	public String Field_15_Factor_Group_1;
	public String Field_16_Factor_Group_2;
	public String Field_17_Factor_Group_3;
	public String Field_18_Factor_Group_4;
	public String Field_19_Factor_Group_5;
	public String Field_20_Primary_Count_Purpose;
	public String Field_21_Posted_Speed_Limit;
	public int Field_22_Year_station_established;
	public int Field_23_Year_station_discontinued;
	public String Field_24_National_highway_system;

	public double Field_25_Latitude() {
		return common.Latitude;
	}

	public double Field_26_Longitude() {
		return common.Longitude;
	}

	public String Field_27_Posted_Route_Signing;
	public String Field_28_Posted_Signed_Route_Number;
	public String Field_29_LRS_Identification;
	public String Field_30_LRS_Location_Point;
	public String Field_31_Station_location; // General text description
	public String Field_32_Other_Notes;
}
