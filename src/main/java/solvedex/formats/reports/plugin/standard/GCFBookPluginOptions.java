/*
 * Base for plugin option holders that read their settings from a tag attribute set.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;

public abstract class GCFBookPluginOptions {
    public abstract void setFrom(GCFPubTagAttributeSet attr);
}
