package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Which format version a file is in, what produced it and from which source files.
 * <p>
 * Header record FV, one line: <pre>FV formatVersion,producerVersion[,sourceFilename...]</pre>
 * An unset producer is written as an empty field and read back as null.
 */
public class SystemVersion extends RawTrafficDataHeaderElement {

	public String formatVersion = FORMAT_VERSION.RAWCOUNT_VERSION;
	public String producerVersion;
	public final List<String> sourceFilenames = new ArrayList<>();

	/** Adds a source file name not yet listed; null is ignored. */
	public void addSource(String sourceFilename) {
		if (sourceFilename != null && !sourceFilenames.contains(sourceFilename)) {
			sourceFilenames.add(sourceFilename);
		}
	}

	@Override
	protected String[] write() {
		// Two fixed fields, then one per source, e.g. two sources give four fields.
		String[] result = new String[2 + sourceFilenames.size()];
		result[0] = formatVersion;
		// An empty field keeps the source names at index 2 onwards; read turns it back into null.
		result[1] = (producerVersion == null) ? "" : producerVersion;
		for (int i = 0; i < sourceFilenames.size(); i++) result[2 + i] = sourceFilenames.get(i);
		return result;
	}

	@Override
	protected void read(String[] data) {
		// Reading replaces everything, so a later FV line replaces an earlier one rather than
		// merging with it.
		clear();
		// Only the format version is trimmed; data[0] must exist.
		formatVersion = data[0].trim();
		if (data.length > 1 && !data[1].isEmpty()) producerVersion = data[1];
		for (int i = 2; i < data.length; i++) addSource(data[i]);
	}

	@Override
	public EnumHeaderRecords getSourceRecord() { return EnumHeaderRecords.FV; }

	@Override
	public void clear() {
		formatVersion = FORMAT_VERSION.RAWCOUNT_VERSION;
		producerVersion = null;
		sourceFilenames.clear();
	}
}
