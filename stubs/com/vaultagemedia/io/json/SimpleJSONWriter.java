// Small replacement for outside code that no registry serves: written from its caller
// (GeoJSONObjectPrinter). json-simple writes the JSON.
package com.vaultagemedia.io.json;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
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
			write(object, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * Writes a value as JSON. Maps, collections and Java arrays (callers put e.g. a Map[] or a
	 * double[] into their maps) are written member by member; json-simple writes the rest.
	 */
	public static void write(Object value, Writer out) throws IOException {
		if (value instanceof Map) {
			out.write('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first)
					out.write(',');
				first = false;
				out.write('"');
				out.write(JSONValue.escape(String.valueOf(e.getKey())));
				out.write("\":");
				write(e.getValue(), out);
			}
			out.write('}');
		} else if (value instanceof Collection || (value != null && value.getClass().isArray())) {
			out.write('[');
			boolean first = true;
			if (value instanceof Collection) {
				for (Object item : (Collection<?>) value) {
					if (!first)
						out.write(',');
					first = false;
					write(item, out);
				}
			} else {
				for (int i = 0; i < Array.getLength(value); i++) {
					if (i > 0)
						out.write(',');
					write(Array.get(value, i), out);
				}
			}
			out.write(']');
		} else {
			JSONValue.writeJSONString(value, out);
		}
	}
}
