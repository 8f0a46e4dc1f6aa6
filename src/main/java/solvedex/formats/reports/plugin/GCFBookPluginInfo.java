/*
 * Mutable description that a plugin fills in from describe(); supportedFormats is final and starts
 * empty, and plugins add to it.
 */
package solvedex.formats.reports.plugin;

import java.util.HashSet;
import java.util.Set;

public class GCFBookPluginInfo {
    public String title;
    public String description;
    public String url;
    public String creator;
    public String version;
    public boolean isMulti;
    public boolean isSingle;
    public final Set<GCFBookPluginFormat> supportedFormats = new HashSet();
}
