/*
 * Base for value-returning tags; isGetOrExec is fixed to true, and construction throws
 * GCFBookCompilationException unless the attributes include key, whose value is kept.
 */
package solvedex.formats.reports.compiler;

public abstract class GCFBookTagGet extends GCFBookTag {
    public final String key;
    public GCFBookTagGet(GCFBookTagEnum name, int tagID, GCFPubTagAttributeSet attr)    throws Exception {
        super(name,tagID,attr);
        key=attr.assertAttr(AttributeEnum.key);
    }
    @Override    public final boolean isGetOrExec()    {return true;}

}
