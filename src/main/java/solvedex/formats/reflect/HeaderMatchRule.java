/*
 * Contract for a header test: match decides the test, and interpret describes it in words.
 */
package solvedex.formats.reflect;

import solvedex.traffic.formats.RawTrafficDataHeader;

public interface HeaderMatchRule {
	boolean match(RawTrafficDataHeader header);
	String interpret();
}
