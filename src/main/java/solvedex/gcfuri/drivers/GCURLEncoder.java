package solvedex.gcfuri.drivers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

/**
 * Encodes a query or form value as UTF-8 application/x-www-form-urlencoded text (a space gives
 * '+'). A null value stays null.
 */
public class GCURLEncoder implements UnaryOperator<String> {

	@Override
	public String apply(String value) {
		if (value==null)
			return null;
		// A space becomes '+' rather than %20. This suits query and form text, not path segments.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Reads a response body as UTF-8 text.
	 */
	public static BufferedReader createBufferedReader(InputStream in) {
		// Closing the returned reader also closes in.
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}
}
