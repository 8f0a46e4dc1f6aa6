/*
 * Writes admin output to a wrapped PrintWriter as "name = value" lines, each ending in an HTML
 * line break.
 */
package solvedex.countserver.admin;

import java.io.PrintWriter;

public class AdminPrinter {

    private final PrintWriter out;

    protected AdminPrinter(PrintWriter out) {
        this.out = out;
    }

    public void printNameValue(String name, Object value) {
        out.println(name + " = " + value + "<br />");
    }

}
