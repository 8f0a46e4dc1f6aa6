package solvedex.formats.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

/**
 * Each test runs TrafficBookReporter.main end to end on gcf, template and properties files written
 * under the temporary folder, then reads the page it wrote.
 */
class TrafficBookReporterTest {

	@TempDir
	File dir;

	@Test
	void compilesTemplateIntoPageAndFragments() throws Exception {
		File gcf = new File(dir, "gcf");
		BookSamples.write(gcf, BookSamples.HOURLY_NAME, BookSamples.HOURLY);
		BookSamples.write(gcf, BookSamples.VEHICLES_NAME, BookSamples.VEHICLES);
		File template = new File(dir, "template");
		BookSamples.write(template, "template.html", String.join("\n",
				"<html><head><title><gcfbook:info_content key=\"title\" /></title>",
				"<gcfbook:init />",
				"</head><body>",
				"<gcfbook:filefilter id=\"located\" rule=\"SG\" />",
				"<gcfbook:filefilter id=\"vehicles\" rule=\"VV\" />",
				"<p>First: <gcfbook:info_station key=\"ST\" /> by <gcfbook:info_content key=\"client\" default=\"nobody\" /></p>",
				"<gcfbook:multi reportid=\"motorized_date\" format=\"csv\" series_titles=\"station_id\" />",
				"<gcfbook:include template=\"station\" filefilterid=\"located\" />",
				"<gcfbook:include template=\"vehicles\" filefilterid=\"vehicles\" />",
				"</body></html>"));
		BookSamples.write(template, "station.html", String.join("\n",
				"<h2>Station <gcfbook:info_station key=\"id\" /> <gcfbook:info_report key=\"filename\" /></h2>",
				"<gcfbook:stationtable />",
				"<gcfbook:fragment reportid=\"station001\" />",
				"<gcfbook:fragment reportid=\"channel_tf_time\" format=\"csvnoheader\" pre=\"<pre>\" post=\"</pre>\" />",
				"<gcfbook:fragment reportid=\"motorized_time\" format=\"googlechart\" />",
				"<gcfbook:combine reportids=\"motorized_date,dirto_motorized_date\" format=\"json\" />"));
		BookSamples.write(template, "vehicles.html", String.join("\n",
				"<h2>Vehicles <gcfbook:info_station key=\"id\" /></h2>",
				"<gcfbook:fragment reportid=\"numericreports\" format=\"csv\" />",
				"<gcfbook:plugin pluginid=\"solvedex.formats.reports.plugin.standard.PVRTablePlugin\" />"));
		// The title key feeds the title tag, and channel_tf_time.TF sets an option for the
		// channel_tf_time fragment only.
		File props = BookSamples.write(dir, "book.properties", "title=Test book\nchannel_tf_time.TF=speeda\n");
		File page = new File(dir, "out/book.html");
		// The page goes into a subfolder, which is made here so that the run writes into an
		// existing folder.
		page.getParentFile().mkdirs();
		File fragments = new File(dir, "fragments");

		// Arguments in order are the gcf folder, the template folder, the properties file, the
		// output page, the fragment folder and, optionally, the css name; the second test leaves
		// the css name out.
		TrafficBookReporter.main(new String[] {gcf.getPath(), template.getPath(), props.getPath(), page.getPath(),
				fragments.getPath(), "book.css"});

		String html = Files.readString(page.toPath());
		// Passing the page as the message prints the whole page when an assertion fails.
		assertFalse(html.contains("Exception"), html);
		// book info from the properties file and the css argument
		assertTrue(html.contains("<title>Test book</title>"), html);
		// the tags outside includes read the first file, whose header is written during the run
		assertTrue(html.contains("<p>First: Main Road by nobody</p>"), html);
		// the multi tag combines one report of both files, a series for each station
		assertTrue(html.contains("A1,B1"), html);
		// the include repeats its template only for files that pass its filter
		assertTrue(html.contains("<h2>Station A1 A1_20200302_0000_1.txt</h2>"), html);
		// B1 is the vehicles file, which the located filter leaves out and the vehicles filter
		// keeps.
		assertFalse(html.contains("<h2>Station B1"), html);
		assertTrue(html.contains("<h2>Vehicles B1</h2>"), html);
		assertFalse(html.contains("<h2>Vehicles A1</h2>"), html);
		// init gathers the headers that the tags inside includes need
		assertTrue(html.contains("function _setGCP("));
		assertTrue(html.contains("google.charts.load"), html);
		assertTrue(html.contains("_setGCP(\"ST\", \"Main Road\");"), html);
		// the fragment option channel_tf_time.TF picks the tallied mean speed
		assertTrue(html.contains(",60,70"), html);
		// the plugin writes one row per vehicle
		assertEquals(4, count(html, "<tr><td>2020-03-02</td>"), html);
		assertTrue(html.contains("<td>9</td><td>80</td><td>19.5</td><td>6</td></tr>"), html);
		// a closing tag inside an attribute stays in the attribute
		assertTrue(html.contains("2020-03-03 07,50,55\n</pre>"), html);
		assertFalse(html.contains("</pre\""), html);
		// Fragments are stored as one file per input file, under a folder named after the report
		// id; gcfheader is stored for the vehicles file as well.
		assertTrue(new File(fragments, "motorized_date/" + BookSamples.HOURLY_NAME).isFile());
		assertTrue(new File(fragments, "gcfheader/" + BookSamples.VEHICLES_NAME).isFile());
	}

	/** an include inside an included template, whose attribute holds escaped quotes */
	@Test
	void nestedIncludesAndEscapedQuotesCompile() throws Exception {
		File gcf = new File(dir, "gcf");
		BookSamples.write(gcf, BookSamples.HOURLY_NAME, BookSamples.HOURLY);
		File template = new File(dir, "template");
		BookSamples.write(template, "template.html", "<gcfbook:include template=\"outer\" />");
		BookSamples.write(template, "outer.html", "<gcfbook:include template=\"inner\" />");
		// In Java source, \\\" puts \" into the template, which the page shows as a plain quote.
		BookSamples.write(template, "inner.html", String.join("\n", "<p><gcfbook:info_station key=\"id\" /> <gcfbook:info_content key=\"client\" default=\"say \\\"hi\\\"\" /></p>",
				"<gcfbook:fragment reportid=\"motorized_date\" format=\"csv\" />"));
		File page = new File(dir, "book.html");

		// The properties file does not exist, and the run still writes the page.
		TrafficBookReporter.main(new String[] {gcf.getPath(), template.getPath(), new File(dir, "none.properties").getPath(),
				page.getPath(), new File(dir, "fragments").getPath()});

		String html = Files.readString(page.toPath());
		assertTrue(html.contains("<p>A1 say \"hi\"</p>"), html);
		// The fragment tag also works two includes deep.
		assertTrue(html.contains("2020-03-02,300"), html);
	}

	/**
	 * The sample book, run as the README shows, fills every tag kind with numbers computed from
	 * its files, and every plugin but the parking map writes its table or diagram.
	 */
	@Test
	void sampleBookHoldsNumbersFromItsFiles() throws Exception {
		File page = new File(dir, "book.html");
		// These paths are relative, so the test needs the project root as its working directory.
		TrafficBookReporter.main(new String[] {"samples/book/gcf", "samples/book/template", "samples/book/book.properties",
				page.getPath(), new File(dir, "fragments").getPath()});
		String html = Files.readString(page.toPath());
		assertFalse(html.contains("Exception"));
		assertFalse(html.contains("</pre\""));
		// the multi plugin lists each channel of every file with its span
		assertTrue(html.contains("<td>E1</td>\n<td>2</td>\n<td>5</td>\n<td class=\"tddurationstr\">365d 0h 0m</td>"), html);
		// annual AADT of both directions (D1), monthly ADT (E1), crossing pedestrians (C1)
		assertTrue(html.contains("<th class=\"col_0\">2016</th><td class=\"col_1\">23300</td>"), html);
		assertTrue(html.contains("2019-01,7544"), html);
		assertTrue(html.contains("<td class=\"col_1\">15</td>"), html);
		// turning movement diagram, grid and conflicts (C1), vehicle table (B1)
		assertTrue(html.contains("tmd.DrawNextTally();"));
		assertTrue(html.contains("class=\"tbtmdgrid\""));
		assertTrue(html.contains("class=\"tbtmdconflicts\""));
		assertTrue(html.contains("<td>14</td><td>1</td><td>64</td><td>2.2</td>"), html);
		// book.properties sets channel_count_speed.speedbin=10: 15 bins of 10 kph and the bin above
		assertTrue(Files.readString(new File(dir, "fragments/channel_count_speed/" + BookSamples.VEHICLES_NAME).toPath()).contains("xaxis_number,16"));
		// the parking map plugin writes nothing, for each of the two vehicle files
		assertEquals(2, count(html, "<!-- PLUGIN PRODUCED NO OUTPUT -->"), html);
	}

	/**
	 * Pattern.quote matches the part literally, and limit -1 keeps trailing empty strings, so a
	 * match at the end still counts: count("abab", "ab") splits into three strings and gives 2.
	 */
	private static int count(String s, String part) {
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
