/*
 * Runs numeric and text reports from end to end: sample count files are written to a temporary
 * folder and decoded, report data is built from a report ID, and the result is combined, encoded
 * as JSON, SVG, CSV, Plotly or HTML, or sent through TrafficBookReporter's fragment files and
 * decoded again. A report ID names the series, Y and X dimensions joined by underscores, as in
 * dirto_motorized_date, and create gives null when the data lacks what the report needs. Values
 * are read as getValue(series, X interval), so each assertion picks a series and then an interval.
 */
package solvedex.formats.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.formats.reports.compiler.TagOptionsHelper;
import solvedex.formats.reports.compiler.TextReportEncoderEnum;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;

class NumericReportsTest {

	/**
	 * A fresh folder for each test; every sample file and fragment is written inside it.
	 */
	@TempDir
	File dir;

	/**
	 * Writes the text under the given file name, decodes it, and pairs the data with its file.
	 */
	private RawTrafficDataPlusFilename load(String name, String text) throws Exception {
		File f = BookSamples.write(dir, name, text);
		return new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, true), f);
	}

	/**
	 * Builds the report for the ID, with computation options for the same ID; null when the data
	 * cannot give that report.
	 */
	private static NumericReportData create(String id, RawTrafficDataPlusFilename rtd) throws Exception {
		return new NumericReportID(id).create(rtd, new FragmentComputationOptions(id));
	}

	@Test
	void dailyVolumesSumTheHourlyTalliesByDayAndDirection() throws Exception {
		RawTrafficDataPlusFilename hourly = load(BookSamples.HOURLY_NAME, BookSamples.HOURLY);
		NumericReportData total = create("motorized_date", hourly);
		// One X interval per recorded day; series 0 totals 300 on the first day and 30 on the
		// second.
		assertEquals(2, total.X.numberOfIntervals());
		assertEquals(300.0, total.getValue(0, 0).doubleValue());
		assertEquals(30.0, total.getValue(0, 1).doubleValue());
		NumericReportData byDir = create("dirto_motorized_date", hourly);
		// channel 1 runs from south to north, channel 2 from north to south
		assertEquals(220.0, byDir.getValue(Arrays.asList(byDir.getSeriesIDs()).indexOf("dir_1"), 0).doubleValue());
		// The two directions split the first day's 300 into 220 and 80.
		assertEquals(80.0, byDir.getValue(Arrays.asList(byDir.getSeriesIDs()).indexOf("dir_5"), 0).doubleValue());
	}

	@Test
	void speedStatisticsComeFromTheVehicleRecords() throws Exception {
		RawTrafficDataPlusFilename vehicles = load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES);
		NumericReportData stats = create("statsspeed_values_dirto", vehicles);
		// rows Mean, 50th, 85th, Min, Max; series 0 is north or east (the lane runs eastbound)
		assertEquals(65.0, stats.getValue(0, 0).doubleValue(), 1e-9);
		// Row 3 holds the minimum speed and row 4 the maximum.
		assertEquals(50.0, stats.getValue(0, 3).doubleValue(), 1e-9);
		assertEquals(80.0, stats.getValue(0, 4).doubleValue(), 1e-9);
		// The second direction has no vehicles, so its cell is null, not 0.
		assertNull(stats.getValue(1, 0));
		// a report that needs what the file lacks gives no data
		assertNull(create("statsspeed_values_dirto", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
		// Axle counts cannot come from hourly tallies either.
		assertNull(create("axles_count_wbase", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
	}

	@Test
	void oneReportOfSeveralFilesCombinesIntoOneSeriesEach() throws Exception {
		List<NumericReportData> inputs = new ArrayList<>();
		inputs.add(create("motorized_date", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
		inputs.add(create("motorized_date", load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES)));
		// Series titles are taken from the station IDs, so the hourly sample's series is titled
		// A1.
		NumericReportCombinatorOptions options = new NumericReportCombinatorOptions();
		options.series_titles = NumericReportCombinatorOptions.CombinedSeriesTitleEnum.station_id;
		// Each input gives one series with its own key: 300 comes from the hourly sample and 4
		// from the vehicle sample, both at interval 0.
		NumericReportData combined = new NumericReportCombinator().combine(options, inputs);
		assertEquals(2, combined.numberOfSeries());
		assertFalse(combined.getSeries(0).getKey().equals(combined.getSeries(1).getKey()));
		assertEquals("A1", combined.getSeries(0).getTitle());
		assertEquals(300.0, combined.getValue(0, 0).doubleValue());
		assertEquals(4.0, combined.getValue(1, 0).doubleValue());
	}

	@Test
	void combiningLeavesOutAnInputWithoutATimeAxis() throws Exception {
		List<NumericReportData> inputs = new ArrayList<>();
		inputs.add(create("motorized_date", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
		inputs.add(create("motorized_date", load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES)));
		// A day-of-week X axis is not a time axis, so this input is left out and only two series
		// remain.
		inputs.add(create("motorized_dow", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY)));
		// The left-out input does hold a series, so it is dropped for its axis and not for being
		// empty.
		assertEquals(1, inputs.get(2).numberOfSeries());
		NumericReportData combined = new NumericReportCombinator().combine(new NumericReportCombinatorOptions(), inputs);
		assertEquals(2, combined.numberOfSeries());
		assertEquals(300.0, combined.getValue(0, 0).doubleValue());
	}

	@Test
	void jsonTabulatorWritesTheTimeAsXAndCountsAsNumbers() throws Exception {
		RawTrafficDataPlusFilename hourly = load(BookSamples.HOURLY_NAME, BookSamples.HOURLY);
		StringWriter out = new StringWriter();
		// No display options are passed; the output is a JSON object whose "data" array holds one
		// object per row.
		NumericReportEncoderEnum.jsontabulator.createPrinter("motorized_time").encode(new NumericReportDataAndHeader(create("motorized_time", hourly), hourly), null, new PrintWriter(out));
		for (Object row : (List<?>) ((JSONObject) new JSONParser().parse(out.toString())).get("data")) {
			for (Object e : ((JSONObject) row).entrySet()) {
				Map.Entry<?, ?> value = (Map.Entry<?, ?>) e;
				// X holds the interval's time as text; every other key is a number or null, never
				// text.
				if (value.getKey().equals("X")) assertTrue(((String) value.getValue()).startsWith("2020-03-0"), out.toString());
				else assertTrue(value.getValue() == null || value.getValue() instanceof Number, out.toString());
			}
		}
	}

	@Test
	void svgIsOneSvgElementThatParsesAsXml() throws Exception {
		RawTrafficDataPlusFilename hourly = load(BookSamples.HOURLY_NAME, BookSamples.HOURLY);
		StringWriter out = new StringWriter();
		new NumericReportDataSVGEncoder().encode(new NumericReportDataAndHeader(create("motorized_time", hourly), hourly), null, new PrintWriter(out));
		// Parsing fails on anything before or after the root, so the output must be one svg
		// element.
		assertEquals("svg", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(out.toString()))).getDocumentElement().getTagName());
	}

	@Test
	void plotlyAxisMaximumOfZeroOrNegativeValues() throws Exception {
		NumericReportData total = create("motorized_date", load(BookSamples.HOURLY_NAME, BookSamples.HOURLY));
		// With series 0 all zero, the expected axis maximum is 0.
		total.setValue(0, 0, 0);
		total.setValue(0, 1, 0);
		assertEquals(0.0, NumericReportDataPlotlyTraceEncoder.computeMaxXAxisValue(total));
		// With only negative values, down to -2500000, the expected axis maximum is -1000000,
		// above the largest value of -1786724.4.
		total.setValue(0, 0, -1786724.4);
		total.setValue(0, 1, -2500000);
		assertEquals(-1000000.0, NumericReportDataPlotlyTraceEncoder.computeMaxXAxisValue(total));
	}

	@Test
	void csvRowsHaveTheColumnsOfTheHeadingWhenASeriesIsHidden() throws Exception {
		RawTrafficDataPlusFilename hourly = load(BookSamples.HOURLY_NAME, BookSamples.HOURLY);
		NumericReportData byDir = create("dirto_motorized_date", hourly);
		GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet();
		// Hides the dir_5 column in the table; every CSV line must still have as many fields as
		// the heading.
		attr.setProperty("hideseriesintable", "dir_5");
		StringWriter out = new StringWriter();
		NumericReportEncoderEnum.csvnoheader.createPrinter("dirto_motorized_date").encode(new NumericReportDataAndHeader(byDir, hourly), TagOptionsHelper.setFromAttributes(attr, byDir), new PrintWriter(out));
		String[] lines = out.toString().split("\\R");
		for (String line : lines) assertEquals(lines[0].split(",", -1).length, line.split(",", -1).length, out.toString());
		// The first data row holds the day and dir_1's 220, with no field for dir_5.
		assertEquals("2020-03-02,220", lines[1]);
	}

	/** under a day of hourly tallies on channel 1 and none on channel 2 */
	@Test
	void monthlyStatsLeaveTheDailyAverageOfAPartDayUnset() throws Exception {
		// Channel 1 has tallies of 100 and 120 for two hours of one day; channel 2 has none.
		RawTrafficDataPlusFilename hours = load("M1_20200302_0000_1.txt", String.join("\n", "SI M1", "SZ +10:00",
				"SC 1,5,1,1,1,0,0,0,0", "SC 2,1,1,5,1,0,0,0,0", "TD hr", "TF motorized", "TO TF",
				"T,2020/03/02,7,0,1;100", "T,2020/03/02,8,0,1;120", ""));
		NumericReportData stats = create("channel_monthly_stats", hours);
		// 220 = 100 + 120; the third value, the daily average, stays null because the day is not
		// whole, and channel 2's series has no value at all.
		assertEquals(220.0, stats.getValue(0, 0).doubleValue());
		assertEquals(0.0, stats.getValue(0, 1).doubleValue());
		assertNull(stats.getValue(0, 2));
		assertNull(stats.getValue(1, 0));
	}

	/** one eastbound lane: the two direction slots are EB and WB */
	@Test
	void anEastWestStationLabelsItsDirectionsEbAndWb() throws Exception {
		// Each format call appends its label to the builder with no separator, so the two labels
		// run together in the expected text.
		NumericReportData byDir = create("motorized_dirto", load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES));
		StringBuilder labels = new StringBuilder();
		byDir.X.getLabeling().format(0, 0, labels);
		byDir.X.getLabeling().format(1, 1, labels);
		assertEquals("Dir EBDir WB", labels.toString());
	}

	/** a whole Monday of quarter-hour tallies of 10 vehicles: 40 an hour, 960 a day */
	@Test
	void dayOfWeekTotalsOfQuarterHourTalliesAreWholeHourVolumes() throws Exception {
		// m15 tallies: four records an hour, numbered 1 to 4.
		StringBuilder text = new StringBuilder(String.join("\n", "SI Q1", "SZ +10:00", "SC 1,5,1,1,1,0,0,0,0", "TD m15", "TF motorized", "TO TF", ""));
		// 24 hours × 4 quarters × 10 = 960 vehicles on one day.
		for (int h = 0; h < 24; h++) for (int p = 1; p <= 4; p++) text.append("T,2020/03/02," + h + "," + p + ",1;10\n");
		RawTrafficDataPlusFilename quarters = load("Q1_20200302_0000_1.txt", text.toString());
		// Both the per-channel and the overall day-of-week report must give the day's 960 at X
		// interval 1.
		assertEquals(960.0, create("channel_motorized_dow", quarters).getValue(0, 1).doubleValue());
		assertEquals(960.0, create("motorized_dow", quarters).getValue(0, 1).doubleValue());
	}

	/** a recording from 31 March into 1 April */
	@Test
	void periodCountsOfTheNextMonthGoToTheirDay() throws Exception {
		// The SR range covers two days across the month end, with 100 on the first and 40 on the
		// second.
		NumericReportData periods = create("period_count_motorized", load("P1_20200331_0000_1.txt", String.join("\n", "SI P1", "SZ +10:00",
				"SR 2020-03-31T00:00:00.000,2020-04-02T00:00:00.000", "SC 1,5,1,1,1,0,0,0,0", "TD hr", "TF motorized", "TO TF",
				"T,2020/03/31,7,0,1;100", "T,2020/04/01,7,0,1;40", "")));
		// In series 1 the day in the next month lands in interval 1, next to the first day, not
		// outside the report.
		assertEquals(100.0, periods.getValue(1, 0).doubleValue());
		assertEquals(40.0, periods.getValue(1, 1).doubleValue());
	}

	/** speed tallies whose top bin, 20 kph and above, holds most of the vehicles */
	@Test
	void theTopSpeedBinIsCounted() throws Exception {
		// The tally's three counts 1, 2 and 7 fill the three speed bins; 7 sits in the last, open
		// bin.
		RawTrafficDataPlusFilename speeds = load("S1_20200302_0000_1.txt", String.join("\n", "SI S1", "SZ +10:00",
				"SC 1,5,1,1,1,0,0,0,0", "TD hr", "TS 10kph,0,10,10,2", "TO TS", "T,2020/03/02,7,0,1;1,2,7", ""));
		NumericReportData byChannel = create("channel_count_speed", speeds);
		// One X interval per bin, so the top bin is interval 2.
		assertEquals(3, byChannel.X.numberOfIntervals());
		assertEquals(7.0, byChannel.getValue(0, 2).doubleValue());
		// By hour of day, the tally's hour 7 is series 7, and its top bin still holds 7.
		assertEquals(7.0, create("hod_count_speed", speeds).getValue(7, 2).doubleValue());
	}

	/** the vehicle sample, 50 to 80, at a station recording in mph */
	@Test
	void speedValuesAreInTheFileSpeedUnit() throws Exception {
		// Adds an FU record after the time zone so the file's speed unit is mph.
		RawTrafficDataPlusFilename mph = load(BookSamples.VEHICLES_NAME, BookSamples.VEHICLES.replace("SZ +10:00", "SZ +10:00\nFU mph,kg,m,km"));
		// the 85th percentile row of the speed statistics, which are given in the file's unit
		double pct85 = create("statsspeed_values_dirto", mph).getValue(2, 2).doubleValue();
		// Hourly reports at interval 7, the vehicles' hour, must give the same 85th percentile as
		// the statistics.
		assertEquals(pct85, create("speedpct85_hod", mph).getValue(0, 7).doubleValue(), 1e-9);
		assertEquals(pct85, create("dirto_speedpct85_hour", mph).getValue(0, 7).doubleValue(), 1e-9);
		// The mean stays 65, the value in the file's own unit.
		assertEquals(65.0, create("dirto_avgspeed_hour", mph).getValue(0, 7).doubleValue(), 1e-9);
		assertEquals(65.0, create("channel_avgspeed_time", mph).getValue(0, 0).doubleValue(), 1e-9);
	}

	/** vehicles of class 1 at 10, 27 and 50 mph at a station recording in mph */
	@Test
	void mphVehiclesFallInTheirMphSpeedBins() throws Exception {
		// VV names the fields of each V record: class, then speed.
		NumericReportData byClass = create("vclass_count_speed", load("M2_20200302_0700_1.txt", String.join("\n", "SI M2", "SZ +10:00",
				"FU mph,kg,m,km", "SC 1,7,1,3,1,0,0,0,0", "TC austroads94,1,15", "VV vclass,speed",
				"V,2020/03/02,07:00:10.000,1;1,10", "V,2020/03/02,07:10:10.000,1;1,27", "V,2020/03/02,07:20:10.000,1;1,50", "")));
		// getAtValue finds the X interval that holds 50; class 1's series has one vehicle there.
		assertEquals(1.0, byClass.getValue(1, byClass.X.getAtValue(50).intervalID).doubleValue());
		// below 25 mph too, as the kph axis starts at 0
		assertEquals(1.0, byClass.getValue(1, byClass.X.getAtValue(10).intervalID).doubleValue());
	}

	/** annual AADT times each channel's path length */
	@Test
	void vktIsTheAadtTimesThePathLengthOfEachChannel() throws Exception {
		// SL gives channel 1 a path length of 2.5 and channel 2 one of 1.2; their annual AADTs are
		// 1000 and 2000.
		NumericReportData vkt = create("vkt_distance", load("V1_20190101_0000_1.txt", String.join("\n", "SI V1", "SZ +10:00",
				"SC 1,5,1,1,1,0,0,0,0", "SC 2,1,1,5,1,0,0,0,0", "SL c,1,pathlength,2.5", "SL c,2,pathlength,1.2",
				"TD year", "TF aadt", "TO TF", "T,2019/01/01,0,0,1;1000", "T,2019/01/01,0,0,2;2000", "")));
		// 1000 × 2.5 = 2500 for channel 1 at interval 1, and 2000 × 1.2 = 2400 for channel 2 at
		// interval 2.
		assertEquals(2500.0, vkt.getValue(0, 1).doubleValue());
		assertEquals(2400.0, vkt.getValue(0, 2).doubleValue());
	}

	/** concrete report classes that ReportFragmentIDRegistry does not list */
	static final String[] UNLISTED = {"channel_count_mass", "channel_monthly_stats", "channel_steermass_date",
			"channel_tf_time", "crossing_count_time", "dhd_time", "dhv_time", "dirto_axles_time", "dirto_percent_time",
			"enforcement_count_channel", "hod_peds_date", "motorized_dirto", "motorized_hour", "sensor_avgmass_date",
			"speeding_pvr", "vclass_count_period", "vkt_distance", "wstatsvclass_count_channel", "parkingocc_bayid_time"};
	/** reports that hold no values on any data: their first-commit bodies compute none */
	static final List<String> EMPTY_BY_DESIGN = Arrays.asList("aadt_hod", "parkingocc_bayid_time", "vclass_count_period",
			"wstatsvclass_count_channel", "sensor_avgmass_date");

	/**
	 * Every report class computes values on the sample book files that suit it, goes through its
	 * fragment file and renders in every format its encoder enum offers.
	 */
	@Test
	void everyReportRendersInEveryFormat() throws Exception {
		// listFiles gives no set order, so sorting keeps the run order the same.
		File[] samples = new File("samples/book/gcf").listFiles();
		Arrays.sort(samples);
		TrafficBookReporter reporter = new TrafficBookReporter();
		// Sends every input, output and fragment path into the temporary folder.
		reporter.config.setAll(dir.getPath(), dir.getPath(), new File(dir, "out.html").getPath(), new File(dir, "frag").getPath(), new Properties());
		// Released and unreleased numeric IDs, the unlisted classes, then every text ID.
		List<String> ids = new ArrayList<>(Arrays.asList(ReportFragmentIDRegistry.numeric.get()));
		ids.addAll(Arrays.asList(ReportFragmentIDRegistry.numeric.getUnreleasedID()));
		ids.addAll(Arrays.asList(UNLISTED));
		ids.addAll(Arrays.asList(ReportFragmentIDRegistry.text.get()));
		for (String id : ids) {
			// Counts the non-null cells of this ID over all samples.
			int withValues = 0;
			for (File sample : samples) {
				// loaded afresh, as reports may change the data they read
				RawTrafficDataPlusFilename rtd = new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(sample, true), sample);
				File fragment = reporter.getFragmentFile(rtd.fileName.toString(), id);
				// null means the report does not suit this sample, which is then skipped.
				if (reporter.execFragment(rtd, id, fragment) == null) continue;
				String where = id + " " + rtd.fileName;
				if (ReportFragmentIDRegistry.getFromID(id) == ReportFragmentIDRegistry.numeric) {
					// The fragment file is decoded back, so the encoders are tested on what was
					// written.
					NumericReportData data = NumericReportDataTXTDecoder.decodeFile(fragment);
					for (int s = 0; s < data.numberOfSeries(); s++) {
						for (int x = 0; x < data.X.numberOfIntervals(); x++) {
							if (data.getValue(s, x) != null) withValues++;
						}
					}
					// Every encoder runs with null options; check asks only for output that is not
					// blank and, for JSON, parses.
					for (NumericReportEncoderEnum format : NumericReportEncoderEnum.values()) {
						StringWriter out = new StringWriter();
						format.createPrinter(id).encode(new NumericReportDataAndHeader(data, rtd), null, new PrintWriter(out));
						check(where + " " + format, format.mimeType, out.toString());
					}
				} else {
					TextReportData data = TextReportDataTXTDecoder.decodeFile(fragment);
					withValues += data.X.all().size();
					for (TextReportEncoderEnum format : TextReportEncoderEnum.values()) {
						StringWriter out = new StringWriter();
						format.createEncoder().encode(data, new ReportDisplayOptions(new GCFPubTagAttributeSet()), new PrintWriter(out));
						check(where + " " + format, format.mimeType, out.toString());
						// Station reports must show the station ID taken from the file name.
						if (id.startsWith("station")) assertTrue(out.toString().contains(rtd.fileName.getStationID()), where + " " + format);
					}
				}
			}
			// Checked both ways: a listed ID must give no values on any sample, and any other ID
			// must give at least one.
			assertEquals(EMPTY_BY_DESIGN.contains(id), withValues == 0, id + " values: " + withValues);
		}
	}

	@Test
	void reportIDsNameTheirAxesAndClass() {
		// Mixed case is accepted; the dimension IDs come back in lower case.
		NumericReportID id = new NumericReportID("DIRTO_Motorized_Date");
		assertEquals("date", id.getXAxis().ID);
		assertEquals("motorized", id.getYAxis().ID);
		assertEquals("dirto", id.getSeries().ID);
		assertFalse(new NumericReportID("motorized_date").hasSeries());
		assertEquals(ReportFragmentIDRegistry.numeric, ReportFragmentIDRegistry.getFromID("aadt_time"));
		assertEquals(ReportFragmentIDRegistry.text, ReportFragmentIDRegistry.getFromID("station001"));
		// an underscore before the third character does not make a numeric ID
		assertEquals(ReportFragmentIDRegistry.text, ReportFragmentIDRegistry.getFromID("a_b"));
		// A known class name gives a report even without data.
		assertNotNull(new NumericReportID("channel_count_mass").create());
		// a class that is not a report, and a report that no class implements
		assertNull(new NumericReportID("statsspeedindex_enum").create());
		assertNull(new NumericReportID("count_nothing").create());
		// A variant on the series dimension, with null as its second argument, is still created.
		assertNotNull(new NumericReportID("dirto_motorized_date").createVariant(NumericReportID.DimensionType.S, null));
	}

	@Test
	void crossingCountsGoToTheSeriesOfTheLegTheyCross() throws Exception {
		File f = new File("samples/book/gcf/C1_20200302_0700_1.txt");
		NumericReportData crossings = create("crossing_count_time", new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, true), f));
		List<String> series = Arrays.asList(crossings.getSeriesIDs());
		// 07:00 to 07:15: 15 pedestrians cross the north leg, 4 the west leg (north west is the last series)
		assertEquals(15.0, crossings.getValue(series.indexOf("n_cw"), 0).doubleValue());
		assertEquals(7.0, crossings.getValue(series.indexOf("w_cw"), 0).doubleValue());
		// No crossing at the north-east leg, so its cell is null.
		assertNull(crossings.getValue(series.indexOf("ne_cw"), 0));
	}

	/** two crossings of the north leg: lane 1 clockwise, lane 2 counterclockwise */
	@Test
	void counterclockwiseCrossingCountsGoToTheCounterclockwiseSeries() throws Exception {
		// Channel 1 records 5 crossings and channel 2 records 3 in the first quarter hour.
		NumericReportData crossings = create("crossing_count_time", load("X1_20200302_0700_1.txt", String.join("\n", "SI X1", "SZ +10:00",
				"SC 1,0,0,1,1,0,0,0,2", "SC 2,0,0,1,2,0,0,0,2", "TD m15", "TF peds", "TO TF", "T,2020/03/02,7,1,1;5", "T,2020/03/02,7,1,2;3", "")));
		List<String> series = Arrays.asList(crossings.getSeriesIDs());
		// The two lanes of one leg end up in separate series: 5 clockwise, 3 counterclockwise.
		assertEquals(5.0, crossings.getValue(series.indexOf("n_cw"), 0).doubleValue());
		assertEquals(3.0, crossings.getValue(series.indexOf("n_ccw"), 0).doubleValue());
	}

	@Test
	void averageEsaGoesToTheClassOfItsVehicles() throws Exception {
		File f = new File("samples/book/gcf/B1_20200302_0700_1.txt");
		NumericReportData esa = create("channel_avgesal_vclass", new RawTrafficDataPlusFilename(RawTrafficDataFileTXTDecoder.loadFromFile(f, true), f));
		// the file has vehicles of classes 1, 3, 4, 8, 9 and 14 only
		assertNotNull(esa.getValue(0, 1));
		// The X interval index is the class number: classes 2 and 15 have no vehicles, so they are
		// null.
		assertNull(esa.getValue(0, 2));
		assertNotNull(esa.getValue(0, 14));
		assertNull(esa.getValue(0, 15));
	}

	@Test
	void textReportsWriteCsvAndGoogleTables() throws Exception {
		TextReportData data = new TextReportID("station001").create(load(BookSamples.HOURLY_NAME, BookSamples.HOURLY), new FragmentComputationOptions("station001"));
		ReportDisplayOptions opts = new ReportDisplayOptions(new GCFPubTagAttributeSet());
		StringWriter csv = new StringWriter();
		TextReportEncoderEnum.csv.createEncoder().encode(data, opts, new PrintWriter(csv));
		List<String> lines = Arrays.asList(csv.toString().split("\\R"));
		// The heading is "field" plus one column per station.
		assertEquals("field,A1", lines.get(0));
		assertTrue(lines.contains("station_id,A1"), csv.toString());
		StringWriter table = new StringWriter();
		TextReportEncoderEnum.googletable.createEncoder().encode(data, opts, new PrintWriter(table));
		JSONObject json = (JSONObject) new JSONParser().parse(table.toString());
		// Two columns, field and station, and one row per CSV line after the heading.
		assertEquals(2, ((List<?>) json.get("cols")).size());
		assertEquals(lines.size() - 1, ((List<?>) json.get("rows")).size());
	}

	@Test
	void htmlTextTableLeavesTheCellsOfAnExcludedStationOut() throws Exception {
		// Two stations, each with its own station ID.
		TextReportData data = new TextReportData("station001", "Stations", new String[] {"A1", "B1"}, new String[] {"A1", "B1"});
		data.setStationID(0, "A1");
		data.setStationID(1, "B1");
		GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet();
		// Excluding A1 must remove it from the heading and from the cells.
		attr.setProperty("excludeseries", "A1");
		StringWriter out = new StringWriter();
		TextReportEncoderEnum.html.createEncoder().encode(data, new ReportDisplayOptions(attr), new PrintWriter(out));
		assertTrue(out.toString().contains("<th>B1</th></tr></thead>"), out.toString());
		assertTrue(out.toString().contains("<tr><th>ID</th><td>B1</td></tr>"), out.toString());
	}

	/**
	 * Fails on blank output; JSON output must also parse, which the parser checks by throwing.
	 */
	private static void check(String where, String mimeType, String output) throws Exception {
		assertFalse(output.isBlank(), where);
		if (mimeType.equals("application/json")) {
			// throws on text that is not JSON
			new JSONParser().parse(output);
		}
	}
}
