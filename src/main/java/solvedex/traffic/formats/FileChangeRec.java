/*
 * Holds one entry of the FX header record: a change time plus action, user and parameter strings.
 * write and read handle these as five fields in the same order: date, time, action, user,
 * parameter.
 */
package solvedex.traffic.formats;

public class FileChangeRec extends RawTrafficDataHeaderElement implements TimedObject {
	public long dateTime;
	public String actionID;	
	public String userID;
	public String parameter;

	@Override public long getTime() { return dateTime;}
	private final FileChanges parent;
	FileChangeRec(FileChanges parent) {this.parent = parent;}

	@Override public EnumHeaderRecords getSourceRecord() {
		return EnumHeaderRecords.FX;
	}

	@Override 
	public void clear() {
		//nothing to reset
	}
	@Override 
	public String[] write() {
		// The date text comes from parent.F.FL, while the time text comes from the static body
		// formatter.
		return new String[] { parent.F.FL.formatBodyEventDate(dateTime), 
						      TxtFileBodyDelimiters.formatBodyEventTime(dateTime),
						      actionID,
						      userID,
						      parameter
		};
	}
	@Override 
	protected void read(String[] data){
		// If the date or time fails to parse, the exception is swallowed and dateTime keeps its
		// previous value. An array shorter than five entries throws on the reads below.
		try {dateTime = parent.F.FL.parseBodyEventDateTime(data[0],data[1]);} catch (Exception e) {}
		actionID = data[2];
		userID = data[3];
		parameter = data[4];	
	}
	protected void setFrom(FileChangeRec r) {
		this.dateTime = r.dateTime;
		this.actionID = r.actionID;
		this.userID = r.userID;
		this.parameter = r.parameter;		
	}

}
