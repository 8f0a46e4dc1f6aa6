/*
 * Abstract ResultWriter subclass that adds only a protected constructor forwarding the context.
 */
package solvedex.gcfuri.browser.pagewriters;

public abstract class Writer_PageNotFound extends ResultWriter {

    protected Writer_PageNotFound(ResultWriterContext ctx) {
        super(ctx);
    }

}
