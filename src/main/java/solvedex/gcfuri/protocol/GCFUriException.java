/*
 * Unchecked exception whose message joins an error type and detail as "type: detail", thrown by
 * the parser for malformed URIs.
 */
package solvedex.gcfuri.protocol;

public class GCFUriException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public GCFUriException(String errorType, String msg) {
		super(errorType + ": " + msg);
	}
	
}
