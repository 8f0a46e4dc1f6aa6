package solvedex.gcfuri.drivers.miovision;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.StandInBrowser;

class GetTest {

	@TempDir
	Path dir;

	/** The DataLink file is renamed to its Miovision site and its twin channels get lanes. */
	@Test
	void studyReportIsRenamedToItsSiteWithLanesSet() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			GCFUriFile survey = web.fetch("gcf://miovision.supplier/station/survey/st9");
			String gcf = StandInBrowser.raw(survey);
			// The name is the site MV-88, the date 20240604, the start time 0700 and suffix 1.
			assertTrue(survey.response.getRawFile().getName().equals("MV-88_20240604_0700_1.txt"), survey.response.getRawFile().getName());
			// Both channels go from code 1 to code 5 and differ only in the lane field, 1 and 2.
			assertTrue(gcf.contains("SC 1,1,-1,5,1,") && gcf.contains("SC 2,1,-1,5,2,"), gcf);
			// the station ID of the downloaded name is kept as the description
			assertTrue(gcf.contains("SL s,0,description,MAIN") && gcf.contains("T,2024/06/04,07,1,2;4"), gcf);
		}
	}
}
