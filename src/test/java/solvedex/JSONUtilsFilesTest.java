/*
 * Round-trips a map holding text outside ASCII with quotes, a long and a double through JSONUtils,
 * both as a string and as a stored file. It also parses an array that is split over two lines.
 */
package solvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSONUtilsFilesTest {

	@TempDir
	File dir;

	@Test
	void textOutsideASCIIAndFilesAndLinesReadBack() throws Exception {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("name", "Café \"Ost\"");
		json.put("counts", List.of(1L, 2.5));
		assertEquals(json, JSONUtils.stringToJSONObj(JSONUtils.toString(json)));

		File f = new File(dir, "a.json");
		JSONUtils.store(json, f);
		assertEquals(json, JSONUtils.fileToJSONObj(f));
		// Neither line alone is valid JSON, so the lines must be read as one text.
		assertEquals(List.of(1L, "x"), JSONUtils.listToJSONArr(List.of("[1,", " \"x\"]")));
	}
}
