// Small replacement for outside code that no registry serves: written from its caller
// (GeoJSONObjectPrinter). json-simple writes the JSON.
package com.vaultagemedia.io.json;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Map;

import org.json.simple.JSONValue;

public class SimpleJSONWriter {
	private final PrintWriter out;

	public SimpleJSONWriter(PrintWriter out) {
		this.out = out;
	}

	/** Writes the map as a JSON object (null as null). */
	public void writeObject(Map<String, ?> object) {
		try {
			JSONValue.writeJSONString(object, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
