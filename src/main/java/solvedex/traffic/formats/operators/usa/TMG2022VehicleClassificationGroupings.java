/*
 * Lists the two-digit codes for vehicle classification groupings. A few of them are tied to a
 * known classification system name, and fromTCID uses that name for the reverse lookup.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.formats.WKClassificationSystemName;

public enum TMG2022VehicleClassificationGroupings {
	
	TWO_CLASS_GROUPS ("02"),
	THREE_CLASS_GROUPS ("03"),
	FOUR_CLASS_GROUPS ("04"),
	FOUR_CLASS_GROUPS2 ("44"),
	FIVE_CLASS_GROUPS ("05"),
	SIX_CLASS_GROUPS ("06"),
	HPMS_CLASS_GROUPS ("66",WKClassificationSystemName._hpmsvehsum ),
    SEVEN_CLASS_GROUPS ("07"),
	FHWA_13_CLASS_GROUPS ("13"),
	FHWA_14_CLASS_GROUPS ("14",WKClassificationSystemName._fhwaschemef ),
	FHWA_15_CLASS_GROUPS ("15",WKClassificationSystemName._fhwaschemef15),
	OTHER ("00");
	
	private final String code;
	private final WKClassificationSystemName WKClass;
	
	TMG2022VehicleClassificationGroupings(String code, WKClassificationSystemName WKClass) {
		this.code = code;
		this.WKClass = WKClass;
	}
	
	TMG2022VehicleClassificationGroupings(String code) {
		this(code,null);
	}

	public String getCode() { return code; }	
	
	/**
	 * Only the constants built with a system name can match: HPMS_CLASS_GROUPS,
	 * FHWA_14_CLASS_GROUPS and FHWA_15_CLASS_GROUPS. Declaration order decides the first match.
	 * Any name that matches none of them gives OTHER.
	 */
	public static TMG2022VehicleClassificationGroupings fromTCID(final String className) {
		for (TMG2022VehicleClassificationGroupings g : TMG2022VehicleClassificationGroupings.values()) {
			if (g.WKClass!=null) {
				if (g.WKClass.getName().equals(className)) { return g; }
			}
		}
		return TMG2022VehicleClassificationGroupings.OTHER;
	}
}
