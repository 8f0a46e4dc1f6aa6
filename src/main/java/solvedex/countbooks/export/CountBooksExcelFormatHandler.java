package solvedex.countbooks.export;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import solvedex.countserver.CountBooksFormatHandler;
import solvedex.countserver.CountServerServletHelper;
import solvedex.formats.reports.AbstractNumericReportTabularEncoder;
import solvedex.formats.reports.CountValueFormat;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.ReportDisplayOptions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a numeric report as an xlsx workbook of one sheet, laid out as the CSV table: station
 * information, the column headings, then one row per X interval and the statistics rows. Values
 * are numeric cells, labels text cells.
 */
public class CountBooksExcelFormatHandler extends AbstractNumericReportTabularEncoder implements CountBooksFormatHandler {

	public static final String MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

	@Override
	public void format(NumericReportDataAndHeader data, ReportDisplayOptions reportOptions,
			CountServerServletHelper.SimpleServletResponse response) throws Exception {
		// The workbook is closed by the try block; the response's output stream is flushed but
		// left open.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet(sheetName(data.getKey()));
			doEncode(data, reportOptions, new SheetPrinter(sheet));
			// Content type and file name are set before the body is written.
			response.setContentType(MIME);
			response.setFilename(data.getStationID() + "_" + data.getKey() + "_export.xlsx");
			OutputStream out = response.getOutputStream();
			workbook.write(out);
			out.flush();
		}
	}

	/** Sheet names are at most 31 characters and may not hold : \ / ? * [ ] */
	private static String sheetName(String key) {
		// A null key names the sheet "report". For example, "A/B:C" becomes "A_B_C", and a longer
		// name is then cut to its first 31 characters.
		String name = key == null ? "report" : key.replaceAll("[:\\\\/?*\\[\\]]", "_");
		return name.length() > 31 ? name.substring(0, 31) : name;
	}

	private static class SheetPrinter implements RowPrinter {
		private final Sheet sheet;

		SheetPrinter(Sheet sheet) {
			this.sheet = sheet;
		}

		@Override
		public void println(RowOfCells line) {
			/* Cells are written as they are appended */
		}

		@Override
		public void close() throws IOException {
			/* The workbook is written by format */
		}
	}

	@Override
	protected RowOfCells newRowOfCells(RowPurpose purpose, RowPrinter output) {
		Sheet sheet = ((SheetPrinter) output).sheet;
		// Every row is created here, one after another, so the number of rows so far is the index
		// of the next one. Rows stack in the order the encoder asks for them.
		return new SheetRow(sheet.createRow(sheet.getPhysicalNumberOfRows()));
	}

	private static class SheetRow implements RowOfCells {
		private final Row row;
		private int cells = 0;

		SheetRow(Row row) {
			this.row = row;
		}

		@Override
		public void append(int index, Number n, CountValueFormat fmt, String className) {
			if (n != null)
				row.createCell(cells).setCellValue(n.doubleValue());
			// The column moves on even for a null value, so the later cells stay under their
			// headings.
			cells++;
		}

		@Override
		public void appendTD(Object data, String className) {
			if (data != null)
				row.createCell(cells).setCellValue(data.toString());
			cells++;
		}

		@Override
		public void appendTH(Object label, String className, int colspan) {
			if (label != null)
				row.createCell(cells).setCellValue(label.toString());
			// A heading spanning colspan columns takes that many cells, with its text in the
			// first. A colspan of 0 or less still takes one cell.
			cells += Math.max(colspan, 1);
		}
	}
}
