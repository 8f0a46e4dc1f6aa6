/*
 * Checks HeaderMatchRuleSet rules against headers built from GCF header lines. header passes each
 * line's two-letter code to EnumHeaderRecords and the text after the following space to its
 * setValues, and matches adds one rule string and asks shouldInclude. A bare code tests that the
 * record is present, TD takes = or <= with a duration, and operands separated by commas must all
 * hold.
 */
package solvedex.formats.reflect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficDataHeader;

class HeaderMatchRuleSetTest {

	private static RawTrafficDataHeader header(String... lines) {
		RawTrafficDataHeader h = new RawTrafficDataHeader();
		for (String line : lines) {
			// Each line must be a two-letter code, a space, then the values.
			EnumHeaderRecords.valueOf(line.substring(0, 2)).setValues(h, line.substring(3));
		}
		return h;
	}

	private static boolean matches(String rule, RawTrafficDataHeader h) throws Exception {
		HeaderMatchRuleSet set = new HeaderMatchRuleSet();
		set.addRules(rule);
		return set.shouldInclude(null, h);
	}

	@Test
	void existenceRulesTestVehicleRecordsAndCoordinates() throws Exception {
		RawTrafficDataHeader vehicles = header("VV speed,length");
		RawTrafficDataHeader located = header("SG -37.8,144.9", "TD hr");
		assertTrue(matches("VV", vehicles));
		assertFalse(matches("VV", located));
		// Lower case sg matches too.
		assertTrue(matches("sg", located));
		assertFalse(matches("SG", vehicles));
	}

	@Test
	void tallyDurationRulesCompareEqualOrShorter() throws Exception {
		RawTrafficDataHeader quarterHours = header("TD m15");
		RawTrafficDataHeader hours = header("TD hr");
		RawTrafficDataHeader days = header("TD day");
		assertTrue(matches("TD = hr", hours));
		assertFalse(matches("TD = hr", quarterHours));
		// a name, an axis label or a number of minutes
		assertTrue(matches("TD = hour", hours));
		// Fifteen minutes is at most 60.
		assertTrue(matches("TD <= 60", quarterHours));
		assertTrue(matches("TD <= hr", hours));
		// A day is longer than an hour.
		assertFalse(matches("TD <= hr", days));
	}

	@Test
	void operandsSeparatedByCommasMustAllMatch() throws Exception {
		RawTrafficDataHeader located = header("SG -37.8,144.9", "TD hr");
		assertTrue(matches("SG, TD <= hr", located));
		assertFalse(matches("SG, TD = m15", located));
		// VV is absent, so the pair fails.
		assertFalse(matches("VV, SG", located));
	}

	@Test
	void unknownOperandsAreSyntaxErrors() throws Exception {
		HeaderMatchRuleSet set = new HeaderMatchRuleSet();
		// addRule returns null for an unsupported operator or an unknown code.
		assertNull(set.addRule("TD > hr"));
		assertNull(set.addRule("XX"));
		// addRules throws when one of its operands fails to parse.
		Exception ex = assertThrows(Exception.class, () -> set.addRules("VV, TD < hr"));
		assertTrue(ex.getMessage().startsWith("Syntax error in operand"), ex.getMessage());
		// An unknown duration name throws instead of returning null.
		assertThrows(Exception.class, () -> set.addRule("TD = fortnight"));
	}
}
