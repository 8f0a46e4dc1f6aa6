/*
 * Holds the format and API version constants, and registers a synonym for a
 * WKClassificationSystemName under the synonym's lowercase form.
 */
package solvedex.traffic.formats;

public final class FORMAT_VERSION {
	public static final int MAJOR_VERSION = 2;
	public static final String RAWCOUNT_VERSION = "1.52";
	public static final double API_VERSION = 2.21;


	public static void addWKClassificationSystemNameSynonym(String synonym, WKClassificationSystemName val){
		WKClassificationSystemName.synonyms_lwrcase.put(synonym.toLowerCase(), val);
	}
}
