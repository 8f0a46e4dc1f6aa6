/*
 * Reports a template compilation error with a message built from the template ID, line and cause
 * text; neither constructor sets templateID, so the message shows null until a caller assigns it,
 * and the one-argument form leaves the line at 0.
 */
package solvedex.formats.reports.compiler;

public class GCFBookCompilationException extends Exception {
	
	private static final long serialVersionUID = 1L;
	public int lineNumber;
	public String templateID;
	public String causeMessage;

	public GCFBookCompilationException(String cause) {
		super(cause);
		this.causeMessage = cause;
	}

	public GCFBookCompilationException(int lineNumber, Exception cause) {
		super(cause);
		this.causeMessage = cause.getMessage();
		this.lineNumber = lineNumber;
	}
	
	public String getMessage() {
		return "Error in template '" + this.templateID + "' at line " + this.lineNumber + ": " + this.causeMessage;
	}
	
}
