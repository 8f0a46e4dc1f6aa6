// Small replacement for outside code that no registry serves: the JSON reader that
// solvedex.JSONUtils loads by name. json-simple parses the JSON.
package com.vaultagemedia.io.json.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.function.Function;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** Parses JSON text into Map (objects), List (arrays), String, Long, Double, Boolean or null. */
public class JSONParserToObjectWrapper implements Function<Reader, Object> {

	@Override
	public Object apply(Reader in) {
		try {
			return new JSONParser().parse(in);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Invalid JSON: " + ex, ex);
		}
	}
}
