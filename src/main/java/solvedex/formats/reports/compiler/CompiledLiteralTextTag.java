/*
 * Holds a fixed piece of template text that is written as-is, optionally followed by CRLF;
 * isGetOrExec returns true, so the compiled structure prints it through getValue instead of
 * execValue.
 */
package solvedex.formats.reports.compiler;

public class CompiledLiteralTextTag extends GCFBookTag {
	
	public final String text;
	public final boolean newLine;

	public CompiledLiteralTextTag(boolean newLine, int ID, String text) throws Exception {
		super(null, ID, null);
		this.newLine = newLine;
		this.text = text;
	}
	
	public String toString() {
		return text;
	}
	
	/**
	 *  Returns the literal text, followed by a newline if requested
	 */
	@Override
	public String doGet(GCFBookTagContext context, String defaultValue) {
		// A null text yields the caller's default rather than the word null.
		if (text == null) {
			return defaultValue; 
		}
		
		if (newLine) {
			return text + "\r\n";
		} else {
			return text;
		}
	}

	@Override
	public boolean isGetOrExec() {
		return true;
	}

}
