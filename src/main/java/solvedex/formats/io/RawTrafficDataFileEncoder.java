package solvedex.formats.io;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintWriter;
import java.util.function.Predicate;

/**
 * Base class of the encoders that print traffic data to a writer: the subclass writes the header
 * and the body, this class owns the writer. onOpen runs as soon as the writer is set, onClose when
 * the encoder is closed.
 */
public abstract class RawTrafficDataFileEncoder implements AutoCloseable {

	/** Null for an encoder that writes nothing. */
	private final PrintWriter out;
	private final boolean shouldCloseWriter;

	/** When set, only the observations it accepts are written. */
	protected Predicate<VehicleRec> observationFilter;

	/**
	 * @param printWriter the writer to print to; null prints nothing
	 * @param shouldCloseWriter true closes the writer on close, false only flushes it
	 */
	protected RawTrafficDataFileEncoder(PrintWriter printWriter, boolean shouldCloseWriter) throws Exception {
		// out and shouldCloseWriter are set before onOpen runs, so an override of onOpen can
		// already print.
		this.out = printWriter;
		this.shouldCloseWriter = shouldCloseWriter;
		// onOpen runs inside this constructor, before any subclass field initializer has run, so
		// an override must not rely on subclass fields.
		onOpen();
	}

	/**
	 * Writes to the file, which is closed with the encoder.
	 */
	protected RawTrafficDataFileEncoder(File file) throws Exception {
		// PrintWriter(File) creates the file, or truncates an existing one to empty.
		this(new PrintWriter(file), true);
	}

	protected abstract void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception;

	protected abstract void writeBody(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception;

	/** Called once the writer is set; writes nothing by default. */
	protected void onOpen() throws Exception {
	}

	/** Called by close before the writer is flushed; writes nothing by default. */
	protected void onClose() throws Exception {
	}

	protected void print(String s) {
		if (out != null) out.print(s);
	}

	protected void println(String s) {
		if (out != null) out.println(s);
	}

	@Override
	public void close() throws Exception {
		try {
			onClose();
		} finally {
			// The finally still closes or flushes the writer when onClose throws; that exception
			// then propagates.
			if (out != null) {
				if (shouldCloseWriter) out.close();
				else out.flush();
			}
		}
	}
}
