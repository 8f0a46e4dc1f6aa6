/*
 * Maps admin operation names to handlers. exec wraps the caller's writer in an AdminPrinter,
 * builds a fresh handler for the chosen constant and lets it print name/value lines about the
 * given server.
 */
package solvedex.countserver.admin;

import solvedex.countserver.CountServer;

import java.io.PrintWriter;

/**
 * CountServer Admin Service
 * read-only data on performance and configuration
 */
public enum AdminOpEnum {

    performance() {
        @Override
        public CountServerAdminOperation createHandler() {
            return new GetPerformance();
        }
    },

    ;

    protected abstract CountServerAdminOperation createHandler();

    public final void exec(CountServer instance, PrintWriter writer) throws Exception {
        AdminPrinter out = new AdminPrinter(writer);
        createHandler().get(instance, out);

    }
}
