// Small replacement for outside code that no registry serves: the JSON writer that
// solvedex.JSONUtils loads by name. json-simple writes the JSON.
package com.vaultagemedia.io.json.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.function.BiConsumer;

import org.json.simple.JSONValue;

/** Writes a Map / List / String / Number / Boolean / null tree as JSON text. */
public class JSONWriterWrapper implements BiConsumer<Object, Writer> {

	@Override
	public void accept(Object json, Writer out) {
		try {
			JSONValue.writeJSONString(json, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
