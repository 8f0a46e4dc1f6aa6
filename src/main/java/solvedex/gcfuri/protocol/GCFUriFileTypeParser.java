/*
 * Reads one raw response file into an object whose type depends on the implementation, so callers
 * must cast the result.
 */
package solvedex.gcfuri.protocol;

import java.io.File;

public interface GCFUriFileTypeParser {
	Object parse(File raw) throws Exception;
}
