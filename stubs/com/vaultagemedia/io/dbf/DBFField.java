// Small replacement for outside code that no registry serves: written from its callers
// (the Caltrans driver), one column of a dBASE file.
package com.vaultagemedia.io.dbf;

/** A dBASE column: name, type letter (C, N, F, D, L, ...), width and decimal places. */
public class DBFField {
	public final String name;
	public final char type;
	public final int length;
	public final int decimalCount;

	public DBFField(String name, char type, int length, int decimalCount) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.decimalCount = decimalCount;
	}

	@Override
	public String toString() {
		return name;
	}
}
