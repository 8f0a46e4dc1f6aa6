/*
 * Prints three name/value lines: the static server version, plus the start time from the
 * instance's metrics and the data directory from the instance's configuration.
 */
package solvedex.countserver.admin;

import solvedex.countserver.CountServer;

public class GetPerformance extends CountServerAdminOperation {

    @Override
    public void get(CountServer instance, AdminPrinter out) throws Exception {
        // includes build, startTime, dataDir
        out.printNameValue("Version", CountServer.VERSION);
        out.printNameValue("Started", instance.metrics.startTime);
        out.printNameValue("Data directory", instance.countServerConfig.getDataDir());


    }

}
