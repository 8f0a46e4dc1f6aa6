package solvedex.gcfuri.drivers.iteris.vantagelive;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.gcfuri.drivers.StandInBrowser;

class GetTest {

	@TempDir
	Path dir;

	/** ID of the channel whose SC line goes from one direction code to another. */
	private static int channel(String gcf, int from, int to) {
		// Multiline mode lets ^ match the start of any SC line. The fields are ID, from code, a
		// signed number, then the to code.
		Matcher m = Pattern.compile("(?m)^SC (\\d+)," + from + ",-?\\d+," + to + ",").matcher(gcf);
		assertTrue(m.find(), gcf);
		return Integer.parseInt(m.group(1));
	}

	@Test
	void intersectionListAndMonthOfCounts() throws Exception {
		try (StandInBrowser web = new StandInBrowser(dir)) {
			// the group is the application key
			String intersections = web.raw("gcf://vantagelive.supplier/index/group/app1/station");
			assertTrue(intersections.contains("\"description\":\"brainream rd & radnor lake rd\""), intersections);

			// bicycle and vehicle counts merged into one 15 minute file, a channel for each way through the
			// intersection: nb from the south to the north, nbl from the south to the west, wb and wbt from
			// the east to the west (ChannelDirEnum codes n 1, e 3, s 5, w 7)
			String month = web.raw("gcf://vantagelive.supplier/station/6/2024/4?uri_key=APP1");
			assertTrue(month.contains("TF motorized,bike"), month);
			int nb = channel(month, 5, 1), nbl = channel(month, 5, 7), wb = channel(month, 3, 7);
			// The two values follow the TF order, motorized then bike: for example nb gives 10
			// motorized and 2 bikes.
			assertTrue(month.contains("T,2024/04/01,08,1," + nb + ";10,2") && month.contains("T,2024/04/01,08,1," + nbl + ";4,0"), month);
			assertTrue(month.contains("T,2024/04/01,08,1," + wb + ";7,1") && month.contains("T,2024/04/01,08,2," + nb + ";12,3"), month);
		}
	}
}
