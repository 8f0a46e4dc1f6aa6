// Small replacement for outside code that no registry serves: written from its callers
// (the Caltrans driver), for faults in reading a dBASE file.
package com.vaultagemedia.io.dbf;

import java.io.IOException;

public class DBFException extends IOException {
	private static final long serialVersionUID = 1L;

	public DBFException(String message) {
		super(message);
	}
}
