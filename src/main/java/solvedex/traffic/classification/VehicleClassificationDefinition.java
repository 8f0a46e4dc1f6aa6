/*
 * Keeps a class's fixed numeric ID plus an editable code and description, and gives the ID both as
 * an int and as its decimal string. toString joins ID and code, so class 7 with code "7" prints
 * 7=7.
 */
package solvedex.traffic.classification;

import solvedex.traffic.formats.IdDesc;

public class VehicleClassificationDefinition implements IdDesc {

	private final int classID;
	
	private String code;
	
	private String description;
	
	public VehicleClassificationDefinition(int classID) {
		this.classID = classID;
	}
	
	public int getID() { return classID; }

	@Override
	public String getId() { return Integer.toString(classID); }

	public String getCode() { return code; }

	public void setCode(String value) { code = value; }

	public void setDescription(String value) {description = value;}

	@Override
	public final String getDescription() { return description; }
	
	@Override
	public String toString() {
		return getID() + "=" + code;
	}

}
