/*
 * Declares an empty public class with no fields or methods.
 */
package solvedex.gcfuri.drivers;

public class CombinedGCFUriFileServer {
}
