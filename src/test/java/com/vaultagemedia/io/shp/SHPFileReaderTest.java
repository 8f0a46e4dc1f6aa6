package com.vaultagemedia.io.shp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vaultagemedia.io.UnzipperFactory;
import com.vaultagemedia.io.dbf.DBFException;
import com.vaultagemedia.io.dbf.DBFReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SHPFileReaderTest {

	@TempDir
	Path dir;

	/** A point shapefile: 100-byte header, then one 28-byte record per point. */
	static byte[] pointShp(double[][] xys) {
		ByteBuffer b = ByteBuffer.allocate(100 + 28 * xys.length);
		b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, b.capacity() / 2);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 1);
		b.position(100);
		for (int i = 0; i < xys.length; i++) {
			b.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(10);
			b.order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(xys[i][0]).putDouble(xys[i][1]);
		}
		return b.array();
	}

	/** A dBASE III file with a C(6) "ROUTE" and an N(5,1) "AADT" column. */
	static byte[] dbf(String[][] rows) {
		int recordLength = 1 + 6 + 5;
		ByteBuffer b = ByteBuffer.allocate(32 + 64 + 1 + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 3).putInt(4, rows.length).putShort(8, (short) 97).putShort(10, (short) recordLength);
		b.position(32);
		field(b, "ROUTE", 'C', 6, 0);
		field(b, "AADT", 'N', 5, 1);
		b.put((byte) 0x0D);
		for (String[] row : rows)
			b.put((" " + String.format("%-6s%5s", row[0], row[1])).getBytes(StandardCharsets.ISO_8859_1));
		b.put((byte) 0x1A);
		return b.array();
	}

	private static void field(ByteBuffer b, String name, char type, int length, int decimals) {
		byte[] d = new byte[32];
		System.arraycopy(name.getBytes(StandardCharsets.ISO_8859_1), 0, d, 0, name.length());
		d[11] = (byte) type;
		d[16] = (byte) length;
		d[17] = (byte) decimals;
		b.put(d);
	}

	@Test
	void unzipsAndReadsShapesWithTheirDbfRowsLikeTheCaltransDriver() throws Exception {
		File zip = dir.resolve("AADT2019.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("AADT2019/AADT2019.shp"));
			out.write(pointShp(new double[][] { { -121.5, 38.25 }, { -122.0, 37.75 } }));
			out.putNextEntry(new ZipEntry("AADT2019/AADT2019.dbf"));
			out.write(dbf(new String[][] { { "005", "234.5" }, { "101", "" } }));
		}
		UnzipperFactory.zip.unzipTo(zip, dir.toFile());
		File shp = dir.resolve("AADT2019/AADT2019.shp").toFile();

		try (DBFReader fields = new DBFReader(dir.resolve("AADT2019/AADT2019.dbf").toFile())) {
			assertEquals(2, fields.getFieldCount());
			assertEquals("AADT", fields.getField(1).name);
			assertEquals('N', fields.getField(1).type);
			assertEquals(5, fields.getField(1).length);
		}

		ShapefileRecordList list = new ShapefileRecordList();
		try (SHPFileReader reader = new SHPFileReader(shp)) {
			for (ShapefileRecord r = reader.next(); r != null; r = reader.next())
				list.add(r);
		}
		ShapefileRecord[] recs = new ShapefileRecord[2];
		int i = 0;
		for (ShapefileRecord r : list)
			recs[i++] = r;
		assertEquals(2, i);
		assertArrayEquals(new Object[] { "005", "234.5" }, recs[0].getDBFData());
		assertArrayEquals(new Object[] { "101", "" }, recs[1].getDBFData());
		assertArrayEquals(new double[] { -122.0, 37.75 }, recs[1].points.get(0));
	}

	@Test
	void aShapeWithoutDbfRowThrowsDBFExceptionAfterTheRowsThatExist() throws Exception {
		Files.write(dir.resolve("s.shp"), pointShp(new double[][] { { 1, 2 }, { 3, 4 } }));
		Files.write(dir.resolve("s.dbf"), dbf(new String[][] { { "A", "1" } }));
		try (SHPFileReader reader = new SHPFileReader(dir.resolve("s.shp").toFile())) {
			assertEquals("A", reader.next().getDBFData()[0]);
			assertThrows(DBFException.class, reader::next);
		}
	}
}
