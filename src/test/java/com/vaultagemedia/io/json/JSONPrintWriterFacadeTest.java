package com.vaultagemedia.io.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class JSONPrintWriterFacadeTest {

	@Test
	void wrapsInTheCallbackOnlyWhenOneIsGiven() {
		StringWriter jsonp = new StringWriter();
		JSONPrintWriterFacade f = new JSONPrintWriterFacade(new PrintWriter(jsonp), "cb");
		f.getPrintWriter().print("{\"a\":1}");
		f.close();
		assertEquals("cb({\"a\":1});", jsonp.toString());

		StringWriter json = new StringWriter();
		JSONPrintWriterFacade g = new JSONPrintWriterFacade(new PrintWriter(json), null);
		g.print(null);
		g.close();
		assertEquals("null", json.toString());
	}
}
