package solvedex.gcfuri.drivers;

import java.io.InputStream;

/**
 * Receives the answer of SimpleWebPageLoader.GET: the response code, then the body through
 * acceptResult, or, when that fails, the error body through acceptError with the failure kept in e.
 */
public abstract class AbstractHttpResponseData {

	/**
	 * The HTTP status code of the answer, set before the body is handed over.
	 */
	public int responseCode;
	/**
	 * The failure kept when acceptResult fails.
	 */
	public Exception e;

	public abstract void acceptResult(InputStream inputStream) throws Exception;

	/**
	 * The stream is null when the server sent no error body.
	 */
	public abstract void acceptError(InputStream inputStream) throws Exception;
}
