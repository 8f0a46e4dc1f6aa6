package com.vaultagemedia.io.json.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import solvedex.JSONUtils;

class JSONWrapperTest {

	@Test
	void jsonUtilsLoadsTheWrappersByNameAndRoundTrips() throws Exception {
		Map<?, ?> obj = JSONUtils.stringToJSONObj("{\"data\":[1,2.5,\"x\"],\"ok\":true}");
		assertEquals(List.of(1L, 2.5, "x"), obj.get("data"));
		assertEquals(obj, JSONUtils.stringToJSONObj(JSONUtils.toString(obj)));
	}

	@Test
	void invalidJsonIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> JSONUtils.stringToJSONObj("{\"data\":"));
	}
}
