/*
 * Declares a split operation from an input CSV file into an output directory.
 */
package solvedex.gcfuri.drivers.au.nsw.tollroads;

import java.io.File;

public class NSWTollRoadCSVDecoder {

	public void split(File inputCSV, File outDir) throws Exception {
		
	}
}
