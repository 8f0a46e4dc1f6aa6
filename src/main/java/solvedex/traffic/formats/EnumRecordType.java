/*
 * Enumerates record kinds, each with a description and a flag marking body records; the id is the
 * constant's name, except X, which returns "#".
 */
package solvedex.traffic.formats;

public enum EnumRecordType implements  IdDesc {
	X("Commented out line",false) {@Override public String getId() {return "#";}},
	H("Header",false),
	T("Count Tally",true),
	V("Observation",true),
	M("Monitoring Event",true)
	;
	
	public final String desc;
	public final boolean isBody;
	EnumRecordType(String description, boolean isBody){
		this.desc = description;
		this.isBody = isBody;
	}
	@Override public String getId() {	return name();}
	@Override public String getDescription() {
		return desc;
	}
}
