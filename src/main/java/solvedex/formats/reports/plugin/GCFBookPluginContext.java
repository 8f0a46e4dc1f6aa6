/*
 * Carries the current output format, sequence number and tag attributes to a plugin. The
 * constructor is private, so a context can only be made through PluginContextAdapter, which alone
 * can change it. Plugins only read it through the getters.
 */
package solvedex.formats.reports.plugin;

import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;

public class GCFBookPluginContext {
    private int currentSeq;
    private GCFBookPluginFormat format;
    /**
     * Starts as an empty attribute set until the adapter's set replaces it.
     */
    private GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet();
    private GCFBookPluginContext() {
    }
    public static PluginContextAdapter createAdapter() {
        return new PluginContextAdapter();
    }
    public static class PluginContextAdapter {
        private final GCFBookPluginContext ctx;
        private PluginContextAdapter() {
            ctx = new GCFBookPluginContext();
        }
        /**
         * Overwrites all three values in place, so a context already handed out through getContext
         * sees every later call.
         */
        public void set(GCFBookPluginFormat fmt, int seq, GCFPubTagAttributeSet attr) {
            ctx.format = fmt;
            ctx.currentSeq = seq;
            ctx.attr = attr;
        }
        public GCFBookPluginContext getContext() {
            return ctx;
        }
    }
    public int currentSequenceNumber() {
        return currentSeq;
    }
    public GCFBookPluginFormat currentFormat() {
        return format;
    }
    public GCFPubTagAttributeSet getAttributes() {
        return attr;
    }
}
