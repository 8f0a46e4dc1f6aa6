/*
 * Pulls HTML table markup out of a page and splits it into rows and cells. The ScreenScraper
 * callbacks collect every line holding a table tag into one string with line breaks dropped, plus
 * lines in between while a table is open. The static converters then cut that string into <tr>
 * blocks, cut each block into <td> blocks, take the text inside each cell and build an HTMLTableX
 * whose first row is the header.
 */
package solvedex.crawler.utils;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class GetTable extends ScreenScraper {

	/**
	 * Keeps the last matched line as read and the key that first matched it, so a line holding
	 * several keys is added once.
	 */
	private String lastLine = null;
	private int lastKeyIndex = -1;
	public final StringBuilder result = new StringBuilder();
	
	private int countTablesOpen = 0;
	
	public GetTable() { super(null, null); }
	
	@Override
	protected boolean keyFound(int keyIndex, String line, int pos) {
		// The duplicate check uses the whole trimmed line. Only for key 0, "<table", is the text
		// before the tag cut from what gets stored.
		String rawLine = line.trim();
		if( keyIndex == 0 ) {
			line = line.substring(pos);
		}
		line = line.trim();
		
		// A line holding, say, both "<tr" and "<td" is reported once per key. It is stored on the
		// first report and skipped on later ones with a higher key index.
		if( lastLine != null && lastLine.equals(rawLine) && keyIndex > lastKeyIndex ) return false; // no dupes
		lastLine = rawLine;
		lastKeyIndex = keyIndex;
		
		result.append(line);
		
		// The counter tracks table nesting, so keyNotFound knows whether a line without keys still
		// belongs inside a table.
		if( line.indexOf("<table") > -1 ) countTablesOpen++;
		if( line.indexOf("</table") > -1 ) countTablesOpen--;
		
		return false;
	}

	@Override
	protected boolean keyNotFound(String line) {
		// needed due to the nature of the looping
		if( countTablesOpen > 0 ) result.append(line.trim());
		return false;
	}

	
	public static HTMLTableX convertToHTMLTable(Reader r, boolean lastRowIsFooter) throws Exception {
		GetTable gt = new GetTable();
		// The key order matters: index 0 must be "<table" for keyFound's prefix cut.
		gt.grepReader(r, new String[] { "<table", "<tr", "</tr", "<td", "</td", "</table" });
		// Rows are cut from one joined string, so a row spanning several source lines is still
		// found whole.
		List<String> rows = gt.getTags(gt.result.toString(), "<tr", "</tr>");
		return gt.convertRows(rows, lastRowIsFooter);
	}
	
	public static HTMLTableX convertToHTMLTable(File f, boolean lastRowIsFooter) throws Exception {
		GetTable gt = new GetTable();
		gt.grepFile(f, new String[] { "<table", "<tr", "</tr", "<td", "</td", "</table" });
		List<String> rows = gt.getTags(gt.result.toString(), "<tr", "</tr>");
		return gt.convertRows(rows, lastRowIsFooter);
	}
	
	public static HTMLTableX convertToHTMLTable(List<String> tableLines, boolean lastRowIsFooter) {
		// Empty input, or no line containing "<table", gives null.
		if( tableLines.size() == 0 ) return null;

		int posLine1 = -1; 
		int firstLine = -1;
		// Looks for the first line holding "<table"; returns null when no line has one.
		while( posLine1 == -1 ) {
			firstLine++;
			posLine1 = tableLines.get(firstLine).indexOf("<table");
			if( posLine1 == -1 && firstLine == tableLines.size() - 1 ) return null;
		}
		
		StringBuilder sb = new StringBuilder();
		if( posLine1 > 0 ) {
			// Text before "<table" on the first table line is dropped.
			sb.append(tableLines.get(firstLine).substring(posLine1));
		} else {
			sb.append(tableLines.get(firstLine));
		}
		
		// Lines are concatenated without separators, so text split across lines is joined
		// directly.
		for(int i = firstLine+1; i<tableLines.size(); i++) {
			sb.append(tableLines.get(i));
		}
			
		GetTable gt = new GetTable();		
		List<String> rows = gt.getTags(sb.toString(), "<tr", "</tr>");
		
		return gt.convertRows(rows, lastRowIsFooter);
	}

	// converts rows into columns
	private HTMLTableX convertRows(List<String> rows, boolean lastRowIsFooter) {
		
		List<String[]> tableData = new ArrayList<>();
		for(String row : rows) {
			// Only <td cells are read, so a row of <th cells yields an empty array.
			List<String> cols = getTags(row, "<td", "</td>");
			String[] colValues = new String[cols.size()];
			
			int colID = 0;
			for(String col : cols) {
				try {
					// A cell that fails to parse stays null instead of dropping the row, so column
					// positions hold.
					colValues[colID] = getTDValue(col);
				} catch(Exception e) { /* nothing to do */ }
				colID++;
			}
			
			tableData.add(colValues);
		}
		
		return toTable(tableData, lastRowIsFooter);
	}
	
	private HTMLTableX toTable(List<String[]> tableData, boolean lastRowIsFooter) {
		// The table's width is the longest row; shorter rows keep their own shorter arrays.
		int maxFields = 0;
		for(String[] cols : tableData) {
			if( cols.length > maxFields ) maxFields = cols.length;
		}
		
		HTMLTableX result = new HTMLTableX(maxFields);
		
		// No rows gives a table with only an empty header.
		if( tableData.size() == 0 ) return result;
		
		// the assumption is NO BLANK ROWS
		result.getHeaderRow(0).setCellValues(tableData.get(0));
		
		// For five rows with a footer, row 0 is the header, rows 1 to 3 become body rows and row 4
		// the footer. With one row and a footer, that same row becomes both header and footer.
		int lastRow = tableData.size();
		if( lastRowIsFooter ) lastRow--;
		
		for(int rowID = 1; rowID<lastRow; rowID++) {
			HTMLTableX.HTMLTableXRow oRow = result.addBodyRow();
			oRow.setCellValues(tableData.get(rowID));
		}
		
		if( lastRowIsFooter ) {
			HTMLTableX.HTMLTableXRow oRow = result.addFooterRow();
			oRow.setCellValues(tableData.get(tableData.size()-1));			
		}
		
		return result;
	}
	
	private List<String> getTags(String table, String openTag, String closeTag) {
		ArrayList<String> result = new ArrayList<>();
		
		int trPos1 = table.indexOf(openTag);
		while( trPos1 > -1 ) {
			int trPos2 = table.indexOf(closeTag, trPos1);
			// The +5 is the length of "</tr>" and "</td>", so the closing tag stays in the block.
			result.add(table.substring(trPos1, trPos2+5));
			
			// The next search starts one past the previous opening tag.
			trPos1 = table.indexOf(openTag, trPos1+1);
			trPos2 = table.indexOf(closeTag, trPos1);
		}		
		
		return result;
	}
	
	private String getTDValue(String line) {
		// <td class="tp">value</td>
		if( line.length() == 0 ) return null;

		
		int posEndOpen = line.indexOf('>');
		int posStartClose = line.lastIndexOf('<');
		// For <td class="tp"><b>42</b></td>, the text between the first '>' and the last '<' is
		// "<b>42</b>", which becomes "42" once bold tags are removed and it is trimmed.
		return line.substring(posEndOpen+1, posStartClose).replace("<b>", "").replace("</b>", "").trim();
	}
	
}
