package solvedex.formats.reports;

public abstract class AbstractReportFragment {
	private String key;
	/**
	 * the title is the string that is used to identify
	 * the dimension, space, statistic, or series in
	 * displays to the user.
	 */
	public String title;	// this needn't necessarily be an alphnumeric key, it's for display to users
	/**
	 * The key is used for lookups. rekey can change it later, so getKey is not fixed for the
	 * object's lifetime.
	 */
	protected AbstractReportFragment(String key) {
		this.key = key;
	}
	public final String getKey() {
		return this.key;
	}
	
	public void rekey(String newKey) {
		this.key = newKey;
	}

	public String getTitle() {
		return this.title;
	}
	
	public RFOrientation orientation = RFOrientation.normal;
	
	public void setOrientation(boolean value) {
		this.orientation = RFOrientation.get(value);
	}
	
	public enum RFOrientation {
		/**
		 * normal and swap print as "true" and "false", so get(String) accepts their toString
		 * output.
		 */
		normal {public String toString() {return "true";}},
		swap {public String toString(){return "false";}},
		split,
		;
		
		public static RFOrientation get(boolean value) {return value ? normal : swap; }
		
		/**
		 * Null or empty text gives null. Other text goes to valueOf in lower case, so "split"
		 * works, but unknown text throws IllegalArgumentException.
		 */
		public static RFOrientation get(String s) {
			if (s==null)
				return null;
			if (s.length()==0)
				return null;

			if (s.equalsIgnoreCase("true"))
				return normal;
			else if (s.equalsIgnoreCase("false"))
				return swap;
			else
				return RFOrientation.valueOf(s.toLowerCase());

		}
	}
}
