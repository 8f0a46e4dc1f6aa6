// Small replacement for outside code that no registry serves: written from its callers (typed
// reads of a JSON object as json-simple parses it into a Map).
package com.vaultagemedia.io.json;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Typed access to a JSON object held as a Map (the map is wrapped, not copied). Every getter reads
 * through getAny, so a subclass may supply values of its own. A missing or null value gives null,
 * 0 or false (or the default passed); numbers given as text are parsed.
 */
public class JSONObjectFacade {
	private final Map<String, Object> map;

	@SuppressWarnings("unchecked")
	public JSONObjectFacade(Map<?, ?> map) {
		this.map = (Map<String, Object>) map;
	}

	public Object getAny(String key) {
		return map == null ? null : map.get(key);
	}

	public Set<String> keySet() {
		return map == null ? Collections.emptySet() : map.keySet();
	}

	void put(String key, Object value) {
		map.put(key, value);
	}

	public String getString(String key) {
		Object v = getAny(key);
		return v == null ? null : v.toString();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Number n = getNumber(key);
		return n == null ? defaultValue : n.intValue();
	}

	public long getLong(String key, long defaultValue) {
		Number n = getNumber(key);
		return n == null ? defaultValue : n.longValue();
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double defaultValue) {
		Number n = getNumber(key);
		return n == null ? defaultValue : n.doubleValue();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object v = getAny(key);
		if (v == null)
			return defaultValue;
		if (v instanceof Boolean)
			return (Boolean) v;
		return Boolean.parseBoolean(v.toString().trim());
	}

	/** The nested object, or null when the key is missing or holds no object. */
	public JSONObjectFacade getObject(String key) {
		Object v = getAny(key);
		return v instanceof Map ? new JSONObjectFacade((Map<?, ?>) v) : null;
	}

	/** The nested array, or null when the key is missing or holds no array. */
	public JSONArrayFacade getArray(String key) {
		Object v = getAny(key);
		return v instanceof List ? new JSONArrayFacade((List<?>) v) : null;
	}

	private Number getNumber(String key) {
		Object v = getAny(key);
		if (v == null)
			return null;
		if (v instanceof Number)
			return (Number) v;
		String s = v.toString().trim();
		if (s.isEmpty())
			return null;
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException ex) {
			return Double.valueOf(s);
		}
	}
}
