/*
 * Prints the InfoReportEnum value named by the tag's key, formatted; a key that names no constant
 * makes valueOf throw.
 */
package solvedex.formats.reports.compiler;

public class GCFBookInfoReportTag extends GCFBookTagGet {

	public GCFBookInfoReportTag(int tagID, GCFPubTagAttributeSet attr) throws Exception {
		super(GCFBookTagEnum.info_report, tagID, attr);
	}
	
	@Override
	protected String doGet(GCFBookTagContext context, String format) {
		return formatAs(InfoReportEnum.valueOf(key).get(context), format);
	}
	
}
