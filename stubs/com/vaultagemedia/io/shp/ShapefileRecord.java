// Small replacement for outside code that no registry serves: written from its callers
// (the Caltrans driver), one shape of an ESRI shapefile with its .dbf row.
package com.vaultagemedia.io.shp;

import java.util.List;

public class ShapefileRecord {
	/** Record number as stored in the .shp file (from 1). */
	public final int recordNumber;
	/** ESRI shape type: 0 null, 1 point, 3 polyline, 5 polygon, 8 multipoint (+10 Z, +20 M). */
	public final int shapeType;
	/** The x,y of every vertex, all parts in order; empty for a null shape. */
	public final List<double[]> points;
	private final Object[] dbfData;

	ShapefileRecord(int recordNumber, int shapeType, List<double[]> points, Object[] dbfData) {
		this.recordNumber = recordNumber;
		this.shapeType = shapeType;
		this.points = points;
		this.dbfData = dbfData;
	}

	/** The attribute values of this shape, one text per .dbf field; empty without a .dbf file. */
	public Object[] getDBFData() {
		return dbfData;
	}
}
