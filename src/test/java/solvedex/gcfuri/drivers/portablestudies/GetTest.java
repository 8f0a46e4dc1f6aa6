package solvedex.gcfuri.drivers.portablestudies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.drivers.StandInBrowser;

class GetTest {

	@TempDir
	Path dir;

	/** A survey with no file name of its own is named by the hour of its first vehicle. */
	@Test
	void surveyIsNamedByItsFirstObservation() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			GCFUriFile survey = web.fetch("gcf://portablestudies.supplier/station/survey/123");
			// The record keeps the vehicle's own time to the millisecond.
			assertTrue(StandInBrowser.raw(survey).contains("V,2024/05/02,09:40:00.000,1;38.0"));
			// The raw record reads 09:40 but the name carries 0700, so the hour in the name is not
			// copied from that time field.
			assertEquals("UNKNOWN_20240502_0700_3.txt", survey.response.getRawFile().getName());
		}
	}
}
