/*
 * Base type for admin handlers that print values about a running server.
 */
package solvedex.countserver.admin;

import solvedex.countserver.CountServer;

public abstract class CountServerAdminOperation {

    public abstract void get(CountServer instance, AdminPrinter out) throws Exception;

}
