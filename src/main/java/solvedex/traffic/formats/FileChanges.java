package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The log of changes made to a file, oldest first.
 * <p>
 * Header record FX, one line per change (see FileChangeRec):
 * <pre>FX date,time,actionID,userID,parameter</pre> with the date in the body date layout of FL
 * (e.g. 2007/01/02) and the time as HH:mm:ss.SSS.
 */
public class FileChanges extends RawTrafficDataHeaderElement implements Iterable<FileChangeRec> {

	/** the file definition this log belongs to; its FL formats the dates */
	public final RawTrafficDataHeaderFileDef F;
	/**
	 * Kept in the order added, so changes read from FX lines stay oldest first as long as the
	 * lines are.
	 */
	private final List<FileChangeRec> changes = new ArrayList<>();

	FileChanges(RawTrafficDataHeaderFileDef F) {
		this.F = F;
	}

	public void addChange(long dateTime, String actionID, String userID, String parameter) {
		// Each record is created with this log as its owner, so it formats its dates through this
		// log's F.
		FileChangeRec rec = new FileChangeRec(this);
		rec.dateTime = dateTime;
		rec.actionID = actionID;
		rec.userID = userID;
		rec.parameter = parameter;
		changes.add(rec);
	}

	public int size() { return changes.size(); }

	@Override
	public Iterator<FileChangeRec> iterator() { return changes.iterator(); }

	/**
	 * Clears first, so this log ends up with exactly other's changes. The copies are new records
	 * owned by this log, and other's records are left untouched.
	 */
	void copyFrom(FileChanges other) {
		changes.clear();
		for (FileChangeRec r : other.changes) {
			FileChangeRec rec = new FileChangeRec(this);
			rec.setFrom(r);
			changes.add(rec);
		}
	}

	/** The first change's line, or null when there are none; EnumHeaderRecords writes them all. */
	@Override
	protected String[] write() {
		return changes.isEmpty() ? null : changes.get(0).write();
	}

	/** Adds the change of one line. */
	@Override
	protected void read(String[] data) {
		FileChangeRec rec = new FileChangeRec(this);
		rec.read(data);
		changes.add(rec);
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.FX; }

	@Override
	public void clear() { changes.clear(); }
}
