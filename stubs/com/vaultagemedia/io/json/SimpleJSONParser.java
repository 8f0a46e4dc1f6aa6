// Small replacement for outside code that no registry serves: written from its callers
// (StationCoverageDataDecoder, the MetroCount Atlyst responses). json-simple parses the JSON.
package com.vaultagemedia.io.json;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SimpleJSONParser {

	/** Parses a JSON object from the stream in the named charset (null for UTF-8); the stream is left open. */
	public static Map<?, ?> parseObject(InputStream in, String charset) throws IOException, ParseException {
		Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
		return (Map<?, ?>) new JSONParser().parse(new InputStreamReader(in, cs));
	}

	public static Map<?, ?> parseObject(File f, String charset) throws IOException, ParseException {
		try (InputStream in = new FileInputStream(f)) {
			return parseObject(in, charset);
		}
	}

	public static Map<?, ?> parseStringAsObject(String json) throws ParseException {
		return (Map<?, ?>) new JSONParser().parse(json);
	}

	public static List<?> parseStringAsArray(String json) throws ParseException {
		return (List<?>) new JSONParser().parse(json);
	}
}
