/*
 * Contract for turning a URI string into a GCFUri, implemented by GCFUriParser; failures surface
 * as exceptions.
 */
package solvedex.gcfuri.protocol;

public interface GCFUriBuilder {
	GCFUri toURI(String url) throws Exception;
}
