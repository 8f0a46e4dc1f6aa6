package solvedex.formats.reflect;

/**
 * tests for existence of a thing
 *
 */
public abstract class HMR_Exists implements HeaderMatchRule {
	/**
	 * Subclasses supply the match test; the record type is used only in the text returned by
	 * interpret.
	 */
	protected String recordType;
	protected HMR_Exists(String rt) {
		recordType = rt;
	}
	@Override
	public final String interpret() {
		return "Must contain "+recordType+" records";
	}
}
