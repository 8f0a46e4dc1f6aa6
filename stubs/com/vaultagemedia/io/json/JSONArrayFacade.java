// Small replacement for outside code that no registry serves: written from its callers (typed
// reads of a JSON array as json-simple parses it into a List).
package com.vaultagemedia.io.json;

import java.util.List;
import java.util.Map;

public class JSONArrayFacade {
	private final List<?> list;

	public JSONArrayFacade(List<?> list) {
		this.list = list;
	}

	public int size() {
		return list.size();
	}

	public String getString(int index) {
		Object v = list.get(index);
		return v == null ? null : v.toString();
	}

	/** The object at index, or null when that item is no object. */
	public JSONObjectFacade getObject(int index) {
		Object v = list.get(index);
		return v instanceof Map ? new JSONObjectFacade((Map<?, ?>) v) : null;
	}

	/** The array at index, or null when that item is no array. */
	public JSONArrayFacade getArray(int index) {
		Object v = list.get(index);
		return v instanceof List ? new JSONArrayFacade((List<?>) v) : null;
	}
}
