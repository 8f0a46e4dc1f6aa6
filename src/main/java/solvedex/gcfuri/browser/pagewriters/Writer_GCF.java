/*
 * Base for pages showing a GCF count file; getReportDir hands subclasses the cache's "reports"
 * scratch directory.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.get.GCFDomainCache;

import java.io.File;

abstract public class Writer_GCF extends ResultWriter{
    protected Writer_GCF(ResultWriterContext ctx){
        super(ctx);
    }
    
    public static File getReportDir(GCFDomainCache cache){
        return cache.getScratchData("reports");
    }
}
