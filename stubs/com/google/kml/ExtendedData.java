// Small replacement for outside code that no registry serves: written from its caller
// (MultiIntersectionKMLFile): the named values of a KML Placemark's ExtendedData.
package com.google.kml;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExtendedData {
	final Map<String, String> items = new LinkedHashMap<>();

	/** The value of the Data (or SimpleData) item of that name, or null. */
	public String getDataItemValue(String name) {
		return items.get(name);
	}
}
