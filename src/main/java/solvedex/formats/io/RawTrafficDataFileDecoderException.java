package solvedex.formats.io;

import java.io.File;

/**
 * Thrown when a traffic data file cannot be decoded; the message names the line (1-based) that
 * failed and, once known, the file.
 */
public class RawTrafficDataFileDecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The file being decoded; set by the loader that knows it, otherwise null. */
	public File sourceFile;

	/**
	 * 1-based, as passed by the decoder.
	 */
	private final int lineNumber;

	public RawTrafficDataFileDecoderException(int lineNumber, Throwable cause) {
		super(cause);
		this.lineNumber = lineNumber;
	}

	@Override
	public String getMessage() {
		StringBuilder result = new StringBuilder();
		if (sourceFile != null) result.append(sourceFile.getName()).append(' ');
		result.append("line ").append(lineNumber);
		Throwable cause = getCause();
		if (cause != null) {
			result.append(": ");
			// A cause without a message is named by its class, e.g. NumberFormatException.
			result.append(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
		}
		return result.toString();
	}
}
