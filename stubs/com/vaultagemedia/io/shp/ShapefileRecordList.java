// Small replacement for outside code that no registry serves: written from its callers
// (the Caltrans driver).
package com.vaultagemedia.io.shp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShapefileRecordList implements Iterable<ShapefileRecord> {
	private final List<ShapefileRecord> records = new ArrayList<>();

	public void add(ShapefileRecord record) {
		records.add(record);
	}

	@Override
	public Iterator<ShapefileRecord> iterator() {
		return records.iterator();
	}
}
