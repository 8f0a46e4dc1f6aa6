// Small replacement for outside code that no registry serves: the JSON writer that
// solvedex.JSONUtils loads by name. json-simple writes the JSON.
package com.vaultagemedia.io.json.impl;

import com.vaultagemedia.io.json.SimpleJSONWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.function.BiConsumer;

/** Writes a tree of maps, lists, arrays, strings, numbers, booleans and nulls as JSON text. */
public class JSONWriterWrapper implements BiConsumer<Object, Writer> {

	@Override
	public void accept(Object json, Writer out) {
		try {
			SimpleJSONWriter.write(json, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
