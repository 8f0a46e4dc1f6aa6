package solvedex.formats.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.formats.reports.compiler.TextReportEncoderEnum;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

class NumericReportsTest {

	@TempDir
	File dir;

	private RawTrafficDataPlusFilename load(String name, String text) throws Exception {
		File f = BookSamples.write(dir, name, text);
		return new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, true), f);
	}

	private static NumericReportData create(String id, RawTrafficDataPlusFilename rtd) throws Exception {
		return new NumericReportID(id).create(rtd, new FragmentComputationOptions(id));
	}

	@Test
	void dailyVolumesSumTheHourlyTalliesByDayAndDirection() throws Exception {
		RawTrafficDataPlusFilename hourly = load(BookSamples.HOURLY_NAME, BookSamples.HOURLY);
		NumericReportData total = create("motorized_date", hourly);
		assertEquals(2, total.X.numberOfIntervals());
		assertEquals(300.0, total.getValue(0, 0).doubleValue());
		assertEquals(30.0, total.getValue(0, 1).doubleValue());
		NumericReportData byDir = create("dirto_motorized_date", hourly);
		// channel 1 runs from south to north, channel 2 from north to south
		assertEquals(220.0, byDir.getValue(Arrays.asList(byDir.getSeriesIDs()).indexOf("dir_1"), 0).doubleValue());
		assertEquals(80.0, byDir.getValue(Arrays.asList(byDir.getSeriesIDs()).indexOf("dir_5"), 0).doubleValue());
	}

	@Test
	void speedStatisticsComeFromTheVehicleRecords() throws Exception {
		RawTrafficDataPlusFilename vehicles = load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES);
		NumericReportData stats = create("statsspeed_values_dirto", vehicles);
		// rows Mean, 50th, 85th, Min, Max; series 0 is north or east (the lane runs eastbound)
		assertEquals(65.0, stats.getValue(0, 0).doubleValue(), 1e-9);
		assertEquals(50.0, stats.getValue(0, 3).doubleValue(), 1e-9);
		assertEquals(80.0, stats.getValue(0, 4).doubleValue(), 1e-9);
		assertNull(stats.getValue(1, 0));
		// a report that needs what the file lacks gives no data
		assertNull(create("statsspeed_values_dirto", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
		assertNull(create("axles_count_wbase", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
	}

	@Test
	void oneReportOfSeveralFilesCombinesIntoOneSeriesEach() throws Exception {
		List<NumericReportData> inputs = new ArrayList<>();
		inputs.add(create("motorized_date", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
		inputs.add(create("motorized_date", load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES)));
		NumericReportCombinatorOptions options = new NumericReportCombinatorOptions();
		options.series_titles = NumericReportCombinatorOptions.CombinedSeriesTitleEnum.station_id;
		NumericReportData combined = new NumericReportCombinator().combine(options, inputs);
		assertEquals(2, combined.numberOfSeries());
		assertFalse(combined.getSeries(0).getKey().equals(combined.getSeries(1).getKey()));
		assertEquals("A1", combined.getSeries(0).getTitle());
		assertEquals(300.0, combined.getValue(0, 0).doubleValue());
		assertEquals(4.0, combined.getValue(1, 0).doubleValue());
	}

	/**
	 * Every registered report computes on the sample that suits it, goes through its fragment file
	 * and renders in every format its encoder enum offers.
	 */
	@Test
	void everyReportRendersInEveryFormat() throws Exception {
		List<RawTrafficDataPlusFilename> samples = Arrays.asList(
				load(BookSamples.HOURLY_NAME, BookSamples.HOURLY), load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES));
		TrafficBookReporter reporter = new TrafficBookReporter();
		reporter.config.setAll(dir.getPath(), dir.getPath(), new File(dir, "out.html").getPath(), new File(dir, "frag").getPath(), new Properties());
		List<String> ids = new ArrayList<>(Arrays.asList(ReportFragmentIDRegistry.numeric.get()));
		ids.addAll(Arrays.asList(ReportFragmentIDRegistry.text.get()));
		int computed = 0;
		for (String id : ids) {
			for (RawTrafficDataPlusFilename rtd : samples) {
				File fragment = reporter.getFragmentFile(rtd.fileName.toString(), id);
				if (reporter.execFragment(rtd, id, fragment) == null) continue;
				computed++;
				String where = id + " " + rtd.fileName;
				if (ReportFragmentIDRegistry.getFromID(id) == ReportFragmentIDRegistry.numeric) {
					NumericReportData data = NumericReportDataTXTDecoder.decodeFile(fragment);
					for (NumericReportEncoderEnum format : NumericReportEncoderEnum.values()) {
						StringWriter out = new StringWriter();
						format.createPrinter(id).encode(new NumericReportDataAndHeader(data, rtd), null, new PrintWriter(out));
						check(where + " " + format, format.mimeType, out.toString());
					}
				} else {
					TextReportData data = TextReportDataTXTDecoder.decodeFile(fragment);
					for (TextReportEncoderEnum format : TextReportEncoderEnum.values()) {
						StringWriter out = new StringWriter();
						format.createEncoder().encode(data, new ReportDisplayOptions(new GCFPubTagAttributeSet()), new PrintWriter(out));
						check(where + " " + format, format.mimeType, out.toString());
					}
				}
			}
		}
		assertTrue(computed >= 60, "reports computed: " + computed);
	}

	private static void check(String where, String mimeType, String output) throws Exception {
		assertFalse(output.isBlank(), where);
		if (mimeType.equals("application/json")) {
			// throws on text that is not JSON
			new JSONParser().parse(output);
		}
	}
}
