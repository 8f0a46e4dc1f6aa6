/*
 * Maps a report name to a fragment class in the "text" subpackage of this class's package, creates
 * it by reflection and runs it on raw traffic data. The File overload loads the data and passes it
 * to the final overload. That overload builds a fresh fragment and calls doInit, then doCreate.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class TextReportID {
	
	private final String name;
	private final String reportClassname;
	
	public TextReportID(String name) {
		// The name "Summary" gives "solvedex.formats.reports.text.Summary", since this class sits
		// in solvedex.formats.reports.
		reportClassname = this.getClass().getPackage().getName() + ".text." + name;
		this.name = name;
	}
	

	public TextReportFragment create() {
		try {
			// Any failure returns null instead of throwing: a missing class, a class that is not a
			// TextReportFragment, or no usable no-argument constructor.
			return (TextReportFragment) Class.forName(reportClassname).newInstance();
		} catch (Exception ex) {
			return null;
		}
	}
	
	public String getTitle() {
		return name();
	}
	
	
	/**
	 * The file is loaded with the true flag before computing; the overload below does the actual
	 * work.
	 */
	public TextReportData create(File rawGCFile, FragmentComputationOptions computationOptions)
				throws Exception {
		RawTrafficData rawData = solvedex.formats.io.RawTrafficDataFileTXTDecoder.loadFromFile(rawGCFile, true);
		RawTrafficDataPlusFilename countdata = new RawTrafficDataPlusFilename(rawData, rawGCFile);
		return create(countdata, computationOptions);
	}

	public final TextReportData create(RawTrafficDataPlusFilename countdata, 
			FragmentComputationOptions computationOptions)
			throws Exception {
		// A new fragment instance per call, so no state carries over between runs.
		TextReportFragment impl = create();
		if (impl == null) {
			// Null means the name has no usable fragment class; a null result further down means
			// doInit returned false.
			return null;
		}
		TextReportData result = null;
		if (impl.doInit(countdata.fileName, countdata.data, computationOptions)) {
			result = impl.doCreate(countdata.fileName, countdata.data);
		}
		return result;
	}
	
	
	public String name() {
		return name;
	}
	
	@Override
	public String toString() {
		return name();
	}
	

}
