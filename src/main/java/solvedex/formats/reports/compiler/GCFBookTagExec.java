/*
 * Base for tags used through execValue rather than read as values; isGetOrExec is fixed to false.
 */
package solvedex.formats.reports.compiler;

public abstract class GCFBookTagExec extends GCFBookTag {
    public GCFBookTagExec(GCFBookTagEnum name, int tagID, GCFPubTagAttributeSet attr)    throws Exception {
        super(name,tagID,attr);
    }
    @Override    public final boolean isGetOrExec()    {return false;}


}
