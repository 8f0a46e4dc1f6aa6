/*
 * Shared string normalizers exposed as static UnaryOperator instances; each passes null through
 * unchanged, and the nullifying variant reuses the upper-case-and-trim step before mapping an
 * empty result to null.
 */
package solvedex.traffic.formats.operators;

import java.util.function.UnaryOperator;

public class UnaryStringOperators
{
	public static UnaryOperator<String> uppercaseTrim = new UpperCaseTrim();
	public static UnaryOperator<String> uppercaseTrimNullify = new UpperCaseTrimNullify();
	public static UnaryOperator<String> underscoreToSpaceUpper = new UnderscoreToSpaceUpper();

	static class UpperCaseTrim implements UnaryOperator<String>
	{
		@Override
		public String apply(String t)
		{
			if (t == null) return null;
			return t.toUpperCase().trim();
		}
		
	}

	static class UpperCaseTrimNullify extends UpperCaseTrim
	{	// this one doesn't allow empty string (turns into null)
		@Override
		public String apply(String t)
		{
			t = super.apply(t);
			if (t == null) return null;
			// A string of only whitespace, such as "  ", trims to empty here and so also becomes
			// null.
			if (t.length()==0) return null;
			return t;
		}
	}

	static class UnderscoreToSpaceUpper implements UnaryOperator<String>
	{
		@Override
		public String apply(String t)
		{
			if (t == null) return null;
			return t.replace('_',' ').toUpperCase();
		}
	}
	
}
