// Small replacement for outside code that no registry serves: written from its caller
// (CountServerServletHelper): JSON output that becomes JSONP when a callback name is given.
package com.vaultagemedia.io.json;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;


/**
 * With a callback, "callback(" is written at once and ");" on close(), so whatever is written in
 * between to the PrintWriter is wrapped. close() leaves the writer open and unflushed, so an error
 * thrown after it can still be answered in place of the unsent output.
 */
public class JSONPrintWriterFacade {
	private final PrintWriter out;
	public final String callback;

	public JSONPrintWriterFacade(PrintWriter out, String callback) {
		this.out = out;
		this.callback = callback;
		if (callback != null) {
			out.print(callback);
			out.print('(');
		}
	}

	public PrintWriter getPrintWriter() {
		return out;
	}

	/** Writes a value as JSON (null as null). */
	public void print(Object value) {
		try {
			SimpleJSONWriter.write(value, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void close() {
		if (callback != null)
			out.print(");");
	}
}
