/*
 * Checks that JSONUtils parses integers as Long and decimals as Double, and that a parsed object
 * round-trips through toString. It also checks that Java arrays held in maps are written as JSON
 * arrays, and that truncated input is refused.
 */
package solvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;


class JSONUtilsTest {

	@Test
	void jsonUtilsLoadsTheWrappersByNameAndRoundTrips() throws Exception {
		Map<?, ?> obj = JSONUtils.stringToJSONObj("{\"data\":[1,2.5,\"x\"],\"ok\":true}");
		assertEquals(List.of(1L, 2.5, "x"), obj.get("data"));
		assertEquals(obj, JSONUtils.stringToJSONObj(JSONUtils.toString(obj)));
	}

	@Test
	void javaArraysInsideMapsAreWrittenAsJsonArrays() throws Exception {
		// e.g. StationCoverageDataEncoder puts a Map[] of months, RawTrafficDataFileJSONEncoder a double[]
		Map<String, Object> year = new HashMap<>();
		// The null element must come back as a JSON null. That is why the expected side uses
		// Arrays.asList, which allows null, and not List.of.
		year.put("months", new Map[] { Map.of("monthfile", "m1"), null });
		year.put("coordinate", new double[] { -37.5, 144.25 });
		Map<?, ?> back = JSONUtils.stringToJSONObj(JSONUtils.toString(year));
		assertEquals(Arrays.asList(Map.of("monthfile", "m1"), null), back.get("months"));
		assertEquals(List.of(-37.5, 144.25), back.get("coordinate"));
	}

	@Test
	void invalidJsonIsRefused() {
		// The input ends right after a key, with no value.
		assertThrows(IllegalArgumentException.class, () -> JSONUtils.stringToJSONObj("{\"data\":"));
	}
}
