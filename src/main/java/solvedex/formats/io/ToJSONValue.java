package solvedex.formats.io;

import org.json.simple.JSONValue;

import java.util.function.Function;

/**
 * Turns a value into the text of a JSON value: null, numbers and booleans as literals, anything
 * else as a quoted, escaped string of its toString().
 */
public class ToJSONValue implements Function<Object, String> {

	@Override
	public String apply(Object o) {
		if (o == null) return "null";
		if (o instanceof Boolean) return o.toString();
		if (o instanceof Number) {
			// JSON has no NaN or infinity, so those become null.
			if (o instanceof Double && (((Double) o).isNaN() || ((Double) o).isInfinite())) return "null";
			if (o instanceof Float && (((Float) o).isNaN() || ((Float) o).isInfinite())) return "null";
			// Other numbers are written with toString: Integer 5 gives 5, Double 1.5 gives 1.5.
			return o.toString();
		}
		// Strings, characters and any other object become a quoted string, escaped by json-simple.
		return "\"" + JSONValue.escape(o.toString()) + "\"";
	}
}
