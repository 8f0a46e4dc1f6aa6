/*
 * Output formats a plugin can declare; each carries the isInlineOrDownload flag, which is true for
 * html and json.
 */
package solvedex.formats.reports.plugin;

public enum GCFBookPluginFormat {
    html(true),
    txt(false),
    csv(false),
    json(true),
    xlsx(false),
    jpeg(false);
    public final boolean isInlineOrDownload;
    GCFBookPluginFormat(boolean b) {
        this.isInlineOrDownload = b;
    }
}
