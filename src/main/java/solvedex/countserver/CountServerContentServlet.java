/*
 * On GET, parses the request path into the query parameters and keeps any parse error on the query
 * instead of throwing. It sets a JavaScript content type when a callback is given, then creates a
 * content server for the project ID.
 */
package solvedex.countserver;

import solvedex.servlet.AbstractWrappedHttpServlet;
import solvedex.servlet.SolveDexActionComms;

public class CountServerContentServlet extends AbstractWrappedHttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected final void doGet(SolveDexActionComms comms) throws Exception {
		
		CountServerServlet.CountServerQuery q = new CountServerServlet.CountServerQuery(comms) ;
		try {

			CountServerServlet.GCURIPathParser parser = new CountServerServlet.GCURIPathParser() ;
			parser.setPath(comms, q.params) ;

		} catch (Exception e) {
			q.error = e ;
		}
		
		if (q.params.callback != null)
			q.setContentTypeAsJS() ;
		
		
		
		CountServerServlet.foundation.createContentServer(q.params.projectID);
		


	}

}
