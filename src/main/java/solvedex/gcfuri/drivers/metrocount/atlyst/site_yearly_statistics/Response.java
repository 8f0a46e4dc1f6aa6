/*
 * parse returns a new empty Response without reading the reply text.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst.site_yearly_statistics;

public class Response {

	public static Response parse(String res) throws Exception {
		Response result = new Response();
		return result;
	}

}
