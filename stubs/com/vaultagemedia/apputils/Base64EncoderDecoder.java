// Small replacement for outside code that no registry serves: written from its caller
// (SimpleWebPageLoader's proxy Basic authentication), on java.util.Base64.
package com.vaultagemedia.apputils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64EncoderDecoder {

	/** Standard Base64 (RFC 4648, with padding) of the bytes. */
	public StringBuffer encode(byte[] data) {
		return new StringBuffer(new String(Base64.getEncoder().encode(data), StandardCharsets.US_ASCII));
	}
}
