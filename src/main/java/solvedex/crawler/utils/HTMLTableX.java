/*
 * Holds a parsed HTML table as one header row, a list of body rows and an optional footer, each
 * row a string array of cell values. The column count is fixed at construction and sizes the
 * arrays of newly created rows.
 */
package solvedex.crawler.utils;

import java.util.ArrayList;
import java.util.Collection;

public class HTMLTableX {

    private HTMLTableXRow footer;
    private HTMLTableXRow header; // only 1 header row supported
    private ArrayList<HTMLTableXRow> bodyRows = new ArrayList<>();

    private final int cols;

    public HTMLTableX(int maxFields) {
        cols = maxFields;
        header = new HTMLTableXRow(this);
    }

    public int numberOfColumns() {
        return cols;
    }

    @Override
    public String toString() {
        return numberOfBodyRows() + " rows, " + numberOfColumns() + " cols";
    }

    public HTMLTableXRow getBodyRow(int row) { return bodyRows.get(row); }
    public HTMLTableXRow addBodyRow() {
        HTMLTableXRow result = new HTMLTableXRow(HTMLTableX.this);
        bodyRows.add(result);
        return result;
    }
    public int numberOfBodyRows() { return bodyRows.size(); }

    public static class HTMLTableXRow {

        public String[] values;

        private HTMLTableXRow(HTMLTableX p) {
            // New rows start with cols null cells. setCellValues replaces the array, so a row's
            // length follows what was set, not cols.
            values = new String[p.cols];
        }

        public void setCellValues(String[] values) {
            this.values = values;
        }

        public String getCellValue(int col) {
            // Reading past the row's own array length throws ArrayIndexOutOfBoundsException.
            return values[col];
        }

    }

    /**
     * The index is ignored; the single header row is returned.
     */
    public HTMLTableXRow getHeaderRow(int i) {
        return header;
    }

    public HTMLTableXRow addFooterRow() {
        // Each call replaces any earlier footer.
        footer = new HTMLTableXRow(this);
        return footer;
    }

    public Collection<HTMLTableXRow> bodyRows() {
        // This is the live list, not a copy, so changes made through it alter the table.
        return this.bodyRows;
    }
}
