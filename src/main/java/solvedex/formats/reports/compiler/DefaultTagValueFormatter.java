/*
 * Picks how a tag's default value text is rendered: null or empty text renders as null, text
 * starting with js: becomes a script element calling the named function, and anything else is
 * returned unchanged. The constructor tests the formats in declaration order and keeps the first
 * match, so get only replays that choice.
 */
package solvedex.formats.reports.compiler;

public class DefaultTagValueFormatter {
	
	enum DefaultValueFormat {
		
		/**
		 * none is declared first so null text matches here before js calls startsWith on it.
		 */
		none { 
			public boolean match(String text) {
				if(text == null) return true;
				if(text.length() == 0) return true;
				return false;
			}
			public String get(String text, GCFBookTagContext context) {
				return null;
			}
		},
		js { 
			public boolean match(String text) {
				return text.startsWith("js:");
			}
			public String get(String text, GCFBookTagContext context) {
				StringBuilder result = new StringBuilder("<script>");
				// substring(3) drops the js: prefix; for js:show the output is
				// <script>show('moo');</script>.
				result.append(text.substring(3));
				result.append("('moo');");
				result.append("</script>");
				return result.toString();
			}
		},
		/**
		 * Matches anything, so it must stay last or it would hide the other formats.
		 */
		text {
			public boolean match(String text) {
				return true;
			}
			public String get(String text, GCFBookTagContext context) {
				return text;
			}
		};
		
		public abstract boolean match(String text);
		public abstract String get(String text, GCFBookTagContext context);
	}
	
	/**
	 * If the default value starts with js: then treat the rest of the value
	 *  as a javascript function
	 */
	protected DefaultTagValueFormatter(final String defaultValueText) {
		this.text = defaultValueText;
		fmt = DefaultValueFormat.none;
		for(DefaultValueFormat f : DefaultValueFormat.values()) {
			if(f.match(defaultValueText)) {
				fmt = f;
				break;
			}
		}
	}
	
	private DefaultValueFormat fmt;
	private final String text;

	public String get(GCFBookTagContext context) {
		return fmt.get(text, context);
	}
	

}
