// Small replacement for outside code that no registry serves: written from its callers
// (the Caltrans driver), reading ESRI shapefiles (.shp) with the .dbf beside them.
package com.vaultagemedia.io.shp;

import com.vaultagemedia.io.dbf.DBFException;
import com.vaultagemedia.io.dbf.DBFReader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads shapes one at a time. The .shp file has a 100-byte header (file code 9994, big-endian),
 * then records of an 8-byte big-endian header (record number, content length in 16-bit words)
 * and a little-endian content starting with the shape type. Row n of the .dbf file of the same
 * name gives the attributes of shape n.
 */
public class SHPFileReader implements AutoCloseable {
	private static final int FILE_CODE = 9994;

	private final DataInputStream in;
	private final DBFReader dbf;

	public SHPFileReader(File shpFile) throws IOException {
		in = new DataInputStream(new BufferedInputStream(new FileInputStream(shpFile)));
		try {
			if (in.readInt() != FILE_CODE)
				throw new IOException("Not a shapefile: " + shpFile);
			in.skipNBytes(96);
		} catch (IOException ex) {
			in.close();
			throw ex;
		}
		File dbfFile = siblingDBF(shpFile);
		dbf = dbfFile != null ? new DBFReader(dbfFile) : null;
	}

	private static File siblingDBF(File shpFile) {
		String name = shpFile.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		for (String ext : new String[] { ".dbf", ".DBF" }) {
			File f = new File(shpFile.getParentFile(), base + ext);
			if (f.exists())
				return f;
		}
		return null;
	}

	/**
	 * The next shape, or null at the end of the file. A DBFException means the .dbf file has no
	 * row for this shape.
	 */
	public ShapefileRecord next() throws IOException {
		int recordNumber;
		try {
			recordNumber = in.readInt();
		} catch (EOFException ex) {
			return null;
		}
		int contentBytes = in.readInt() * 2;
		byte[] content = new byte[contentBytes];
		in.readFully(content);
		ByteBuffer b = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
		int shapeType = contentBytes >= 4 ? b.getInt() : 0;
		List<double[]> points = readPoints(shapeType, b);

		Object[] row = new Object[0];
		if (dbf != null) {
			row = dbf.nextRecord();
			if (row == null)
				throw new DBFException("No .dbf row for shape " + recordNumber);
		}
		return new ShapefileRecord(recordNumber, shapeType, points, row);
	}

	/** The x,y part of each shape type; Z and M values that follow are not kept. */
	private static List<double[]> readPoints(int shapeType, ByteBuffer b) {
		List<double[]> result = new ArrayList<>();
		switch (shapeType) {
		case 1: case 11: case 21: // point
			result.add(new double[] { b.getDouble(), b.getDouble() });
			break;
		case 3: case 13: case 23: // polyline
		case 5: case 15: case 25: { // polygon
			b.position(b.position() + 32); // bounding box
			int numParts = b.getInt();
			int numPoints = b.getInt();
			b.position(b.position() + 4 * numParts); // part start indexes
			for (int i = 0; i < numPoints; i++)
				result.add(new double[] { b.getDouble(), b.getDouble() });
			break;
		}
		case 8: case 18: case 28: { // multipoint
			b.position(b.position() + 32);
			int numPoints = b.getInt();
			for (int i = 0; i < numPoints; i++)
				result.add(new double[] { b.getDouble(), b.getDouble() });
			break;
		}
		default: // null shape, or a type with no x,y (multipatch is not read)
			break;
		}
		return result;
	}

	@Override
	public void close() throws IOException {
		try {
			in.close();
		} finally {
			if (dbf != null)
				dbf.close();
		}
	}
}
