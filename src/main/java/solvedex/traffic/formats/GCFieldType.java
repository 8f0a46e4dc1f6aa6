/*
 * Names the value type of a field. Each constant reports whether it is numeric and integral, and
 * converts text to a matching object.
 */
package solvedex.traffic.formats;

public enum GCFieldType{
	STRING {
		@Override public boolean isNumeric() {
			return false;
		}
		@Override public boolean isInteger() {
			return false;
		}
		// The text passes through unchanged, and null stays null.
		@Override public Object fromString(String value){
			return value;
		}
	},
	INT{
		@Override public boolean isNumeric() {
			return true;
		}
		@Override public boolean isInteger() {
			return true;
		}
		@Override public Object fromString(String value){
			// Null input gives null rather than throwing.
			if (value==null) return null;
			// The text is parsed as a double and then truncated toward zero, so "3.9" gives 3 and
			// "1e3" gives 1000. Non-numeric text throws NumberFormatException.
			return (int)Double.parseDouble(value);
		}
	},
	LONG{
		@Override public boolean isNumeric() {
			return true;
		}
		@Override public boolean isInteger() {
			return true;
		}
		@Override public Object fromString(String value){
			if (value==null) return null;
			// Truncation also applies here, so "-2.7" gives -2. Integers above 2^53 can lose
			// precision because they pass through a double.
			return (long)Double.parseDouble(value);
		}
	},
	DOUBLE{
		@Override public boolean isNumeric() {
			return true;
		}
		@Override public boolean isInteger() {
			return false;
		}
		@Override public Object fromString(String value){
			if (value==null) return null;
			return Double.parseDouble(value);
		}
	},
	ENUM_STRING{
		@Override public boolean isNumeric() {
			return false;
		}
		@Override public boolean isInteger() {
			return false;
		}
		@Override public Object fromString(String value){
			return value;
		}
	},
	/**
	 * Behaves the same as INT: numeric, integral, and parsed with truncation.
	 */
	ENUM_INT{
		@Override public boolean isNumeric() {
			return true;
		}
		@Override public boolean isInteger() {
			return true;
		}
		@Override public Object fromString(String value){
			if (value==null) return null;
			return (int)Double.parseDouble(value);
		}
	};
	public abstract boolean isNumeric();
	public abstract boolean isInteger();
	public abstract Object fromString(String value);

}
