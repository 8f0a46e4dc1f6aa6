// Small replacement for outside code that no registry serves: written from its callers
// (the Caltrans driver and SHPFileReader), reading dBASE III-style .dbf files.
package com.vaultagemedia.io.dbf;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the header (field list) on opening; nextRecord() then gives the rows one at a time.
 * Layout: a 32-byte header (record count at 4, header length at 8, record length at 10, all
 * little-endian), 32-byte field descriptors ended by 0x0D, then fixed-width rows that start with
 * a deletion flag. Text is read as ISO-8859-1.
 */
public class DBFReader implements AutoCloseable {
	private final DataInputStream in;
	private final List<DBFField> fields = new ArrayList<>();
	private final int recordCount;
	private final int recordLength;
	private int recordsRead;

	public DBFReader(File dbfFile) throws IOException {
		in = new DataInputStream(new BufferedInputStream(new FileInputStream(dbfFile)));
		try {
			byte[] header = new byte[32];
			in.readFully(header);
			recordCount = le32(header, 4);
			int headerLength = le16(header, 8);
			recordLength = le16(header, 10);
			int pos = 32;
			while (true) {
				int first = in.read();
				pos++;
				if (first == 0x0D || first < 0)
					break;
				byte[] d = new byte[32];
				d[0] = (byte) first;
				in.readFully(d, 1, 31);
				pos += 31;
				int nameEnd = 0;
				while (nameEnd < 11 && d[nameEnd] != 0)
					nameEnd++;
				String name = new String(d, 0, nameEnd, StandardCharsets.ISO_8859_1).trim();
				fields.add(new DBFField(name, (char) (d[11] & 0xFF), d[16] & 0xFF, d[17] & 0xFF));
			}
			if (headerLength > pos)
				in.skipNBytes(headerLength - pos);
		} catch (EOFException ex) {
			in.close();
			throw new DBFException("Truncated dBASE header in " + dbfFile);
		}
	}

	public int getFieldCount() {
		return fields.size();
	}

	public DBFField getField(int index) {
		return fields.get(index);
	}

	/**
	 * The next row, one trimmed text per field, or null after the last row. Rows marked deleted
	 * are returned too, so that row n stays paired with shape n of a shapefile.
	 */
	public Object[] nextRecord() throws IOException {
		if (recordsRead < recordCount) {
			byte[] row = new byte[recordLength];
			try {
				in.readFully(row);
			} catch (EOFException ex) {
				throw new DBFException("Truncated dBASE row " + (recordsRead + 1) + " of " + recordCount);
			}
			recordsRead++;
			Object[] result = new Object[fields.size()];
			int offset = 1;
			for (int i = 0; i < result.length; i++) {
				int len = fields.get(i).length;
				if (offset + len > row.length)
					throw new DBFException("Field " + fields.get(i).name + " runs past the row length");
				result[i] = new String(row, offset, len, StandardCharsets.ISO_8859_1).trim();
				offset += len;
			}
			return result;
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	private static int le16(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
	}

	private static int le32(byte[] b, int at) {
		return le16(b, at) | le16(b, at + 2) << 16;
	}
}
