// Small replacement for outside code that no registry serves: written from its caller
// (GCNetworkObjectCSVLoader, which reads and writes empty CSV cells).
package com.vaultagemedia.apputils;

public class Nullifier {

	/** An empty or blank text becomes null; any other text is returned as it is. */
	public static String nullify(String s) {
		if (s == null || s.trim().isEmpty())
			return null;
		return s;
	}

	/** null becomes the empty text. */
	public static String notNull(String s) {
		return s == null ? "" : s;
	}
}
