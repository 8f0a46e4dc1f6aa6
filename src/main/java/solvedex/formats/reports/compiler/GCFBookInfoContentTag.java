/*
 * Prints the property named by the tag's key from the context, formatted; a missing property
 * passes null to formatAs.
 */
package solvedex.formats.reports.compiler;

public class GCFBookInfoContentTag extends GCFBookTagGet {

	public GCFBookInfoContentTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.info_content, tagID, attr);
	}
	
	@Override
	protected String doGet(GCFBookTagContext context, String format) {
		return formatAs(context.getProperties().getItem(key, null), format);
	}
	
}
