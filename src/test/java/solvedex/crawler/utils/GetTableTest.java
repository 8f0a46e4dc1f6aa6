/*
 * Checks GetTable.convertToHTMLTable, which takes a page as a Reader or as a list of lines and
 * returns the table in it as an HTMLTableX, split into header rows, body rows and, when the flag
 * is true, a footer row. The cases cover a page spread over many lines, a table that starts
 * partway through a line, repeated identical lines inside one row, and inputs with no table at
 * all, for which the result is null.
 */
package solvedex.crawler.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

class GetTableTest {

	/**
	 * One header row, two data rows and a Total row: with the footer flag on, Total becomes the
	 * footer and the body holds 2 rows; with it off, the body holds 3.
	 */
	private static final String PAGE = String.join("\n",
			"<html><body><p>Counts</p>",
			"<table class=\"t\">",
			"<tr><td>Hour</td><td><b>Cars</b></td></tr>",
			"<tr><td>7</td><td>120</td></tr>",
			"<tr><td>8</td><td>180</td></tr>",
			"<tr><td>Total</td><td>300</td></tr>",
			"</table></body></html>");

	@Test
	void aPageTableBecomesHeaderBodyAndFooter() throws Exception {
		HTMLTableX table = GetTable.convertToHTMLTable(new StringReader(PAGE), true);
		assertEquals(2, table.numberOfColumns());
		// The header cell is wrapped in <b>, yet the expected value is the bare text "Cars".
		assertEquals("Cars", table.getHeaderRow(0).getCellValue(1));
		assertEquals(2, table.numberOfBodyRows());
		assertEquals("180", table.getBodyRow(1).getCellValue(1));

		// The same page split into lines, with the footer off, so Total is body row 2.
		HTMLTableX noFooter = GetTable.convertToHTMLTable(List.of(PAGE.split("\n")), false);
		assertEquals(3, noFooter.numberOfBodyRows());
		assertEquals("Total", noFooter.getBodyRow(2).getCellValue(0));
	}

	@Test
	void textBeforeTheTableOnARowLineDoesNotRepeatTheRow() throws Exception {
		// The header row shares its line with a paragraph and the <table> tag; it must be read
		// once, leaving exactly one body row.
		String page = String.join("\n",
				"<p>Counts</p><table><tr><td>Hour</td><td>Cars</td></tr>",
				"<tr><td>7</td><td>120</td></tr>",
				"</table>");
		HTMLTableX table = GetTable.convertToHTMLTable(new StringReader(page), false);
		assertEquals("Hour", table.getHeaderRow(0).getCellValue(0));
		assertEquals(1, table.numberOfBodyRows());
		assertEquals("120", table.getBodyRow(0).getCellValue(1));
	}

	@Test
	void twoLinesWithTheSameTextAreBothKept() throws Exception {
		// Two lines with the same text "<td>0</td>" each add a cell; if either were dropped, the
		// row would have no cell at index 2.
		String page = String.join("\n",
				"<table><tr><td>Hour</td><td>Cars</td><td>Trucks</td></tr>",
				"<tr><td>7</td>", "<td>0</td>", "<td>0</td>", "</tr>",
				"</table>");
		HTMLTableX table = GetTable.convertToHTMLTable(new StringReader(page), false);
		assertEquals("0", table.getBodyRow(0).getCellValue(2));
	}

	@Test
	void tableLinesFromAList() {
		// a table on the last (here the only) line is found
		HTMLTableX oneLine = GetTable.convertToHTMLTable(List.of("x <table><tr><td>a</td></tr><tr><td>1</td></tr></table>"), false);
		assertEquals("1", oneLine.getBodyRow(0).getCellValue(0));
		// Lines without a table, and an empty list, both give null.
		assertNull(GetTable.convertToHTMLTable(List.of("<p>no table</p>", "<p>here</p>"), false));
		assertNull(GetTable.convertToHTMLTable(List.of(), false));
	}
}
