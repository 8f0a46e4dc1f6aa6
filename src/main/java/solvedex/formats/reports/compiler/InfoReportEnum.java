/*
 * Named values read from a GCFBookTagContext: the current file name, the absolute path of its
 * directory (null when no path is set), or the VERSIONING.COMPILER constant.
 */
package solvedex.formats.reports.compiler;

public enum InfoReportEnum {
    
    filename {
        // Needs a current file name to have been set on the context, since it is dereferenced
        // directly.
        @Override        protected String get(GCFBookTagContext context) {    return context.currentFile.name.toString();        }
    },
    filepath {
        @Override        protected String get(GCFBookTagContext context) {
            return 
                    context.currentFile.path!=null 
                    ? context.currentFile.path.getAbsolutePath()
                    : null;
        }
    },
    version {
        @Override        protected String get(GCFBookTagContext context) {   return VERSIONING.COMPILER;    }
    },


;
    protected abstract String get(GCFBookTagContext context);

}
