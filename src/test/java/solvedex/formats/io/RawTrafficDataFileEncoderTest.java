/*
 * Decodes one small GCF text file and writes it through the JSON and HTML encoders. The JSON text
 * is parsed back with json-simple, and its header is decoded again with
 * RawTrafficDataFileJSONDecoder. The HTML output is checked for its table bounds and for one cell
 * value. A second test checks how ToJSONValue turns single values into JSON literals.
 */
package solvedex.formats.io;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The encoders built on RawTrafficDataFileEncoder, fed by a decoded GCF text file.
 */
class RawTrafficDataFileEncoderTest {

	@TempDir
	File dir;

	@Test
	void jsonAndHtmlEncodersOpenAndCloseTheirOutput() throws Exception {
		File f = new File(dir, "in.txt");
		// One channel with hourly tallies of motorized and class counts for classes 1 to 3, one
		// tally at 13:00, and one class 3 vehicle at 62.5.
		Files.writeString(f.toPath(), String.join("\n", "SI 1234", "SC 1,1,1,5,1,0,0,0,0", "TD hr", "TF motorized",
				"TC test,1,3", "TO TF,TC", "VV vclass,speed", "T,2007/01/02,13,0,1;12;0,5,4,3",
				"V,2007/01/02,13:05:01.250,1;3,62.5", ""));
		RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(f, true);

		StringWriter json = new StringWriter();
		RawTrafficDataFileJSONEncoder.writeData(new PrintWriter(json), new RawTrafficDataFilename(), data, true);
		JSONObject parsed = (JSONObject) new JSONParser().parse(json.toString());
		assertEquals("1234", ((JSONObject) parsed.get("header")).get("SI"));
		// The data object holds the vehicle records under V, one here.
		assertEquals(1, ((JSONArray) ((JSONObject) parsed.get("data")).get("V")).size());
		// the JSON header decodes back with the class range as written
		RawTrafficDataHeader decoded = new RawTrafficDataHeader();
		new RawTrafficDataFileJSONDecoder().decodeHeader((JSONObject) parsed.get("header"), decoded);
		// The class range comes from the line TC test,1,3.
		assertEquals(1, decoded.T.TC.getMinimumBin());
		assertEquals(3, decoded.T.TC.getMaximumBin());

		ByteArrayOutputStream html = new ByteArrayOutputStream();
		RawTrafficDataFileHTMLEncoder.write(new RawTrafficDataFilename(), data, false, new PrintStream(html));
		String text = html.toString().trim();
		// After trimming, the output is one table and nothing else.
		assertTrue(text.startsWith("<table><thead>") && text.endsWith("</table>"), text);
		assertTrue(text.contains("<td>62.5</td>"), text);
	}

	@Test
	void toJSONValueQuotesTextAndKeepsLiterals() {
		ToJSONValue toJSON = new ToJSONValue();
		// Both null and NaN become the JSON null literal.
		assertEquals("null", toJSON.apply(null));
		assertEquals("null", toJSON.apply(Double.NaN));
		assertEquals("2.5", toJSON.apply(2.5));
		assertEquals("true", toJSON.apply(Boolean.TRUE));
		// Text is quoted, and its quotes and forward slash are escaped with backslashes.
		assertEquals("\"a \\\"b\\\" \\/ c\"", toJSON.apply("a \"b\" / c"));
	}
}
