/*
 * Checks, for a few file names, which GenericCountFileFormat values alwaysMatch and mightMatch
 * accept. Because the enum's values() are filtered in declaration order, each expected list also
 * fixes the order of the formats. A name whose ending is unknown is expected to rule out no format
 * at all.
 */
package solvedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solvedex.GenericCountFileFormat.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import org.junit.jupiter.api.Test;

class GenericCountFileFormatTest {

	/**
	 * The name is lower-cased before each predicate sees it, so "Counts.TXT" is tested as
	 * "counts.txt". The result keeps the order of values().
	 */
	private static List<GenericCountFileFormat> formats(String name, BiPredicate<GenericCountFileFormat, String> test) {
		return Arrays.stream(values()).filter(f -> test.test(f, name.toLowerCase())).toList();
	}

	@Test
	void aFileNameGivesItsSureAndPossibleFormats() {
		assertEquals(List.of(text), formats("Counts.TXT", GenericCountFileFormat::alwaysMatch));
		// A .txt name is sure to be text, yet binary and delimited stay possible.
		assertEquals(List.of(text, binary, delimited), formats("Counts.TXT", GenericCountFileFormat::mightMatch));

		assertEquals(List.of(delimited), formats("counts.csv", GenericCountFileFormat::alwaysMatch));
		assertEquals(List.of(text, binary, delimited), formats("counts.csv", GenericCountFileFormat::mightMatch));

		assertEquals(List.of(excel), formats("counts.xlsx", GenericCountFileFormat::alwaysMatch));
		assertEquals(List.of(excel), formats("counts.xlsx", GenericCountFileFormat::mightMatch));

		// an xml file may still be an excel sheet saved as xml
		assertEquals(List.of(xml), formats("counts.xml", GenericCountFileFormat::alwaysMatch));
		assertEquals(List.of(excel, xml), formats("counts.xml", GenericCountFileFormat::mightMatch));

		assertEquals(List.of(), formats("photo.jpg", GenericCountFileFormat::alwaysMatch));
		// No format is sure for a .jpg name, but binary is still possible.
		assertEquals(List.of(binary), formats("photo.jpg", GenericCountFileFormat::mightMatch));

		// a name with no known ending rules nothing out
		assertEquals(List.of(), formats("counts.dat", GenericCountFileFormat::alwaysMatch));
		// List.of(values()) expects every constant, in declaration order.
		assertEquals(List.of(values()), formats("counts.dat", GenericCountFileFormat::mightMatch));
	}
}
