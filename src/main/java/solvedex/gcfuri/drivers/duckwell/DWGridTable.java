/*
 * Pulls out the lines of the first HTML element marked id="gridTable", through its closing
 * </table>, with each line trimmed and header cells turned into data cells. scrape runs
 * CopyUtils.parseStrings with a new instance as the callback, and receive uses loadingLines to
 * tell whether it is inside the table.
 */
package solvedex.gcfuri.drivers.duckwell;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DWGridTable implements CopyUtils.OnReadLine {
	boolean loadingLines = false;
	final ArrayList<String> lines = new ArrayList();

	@Override
	public boolean receive(int lineNumber, String line) { 
		if ( !loadingLines ) {
			int posStart = line.indexOf("id=\"gridTable\"");
			if ( posStart>-1 ) {
				// The start line is kept whole, so any markup before the table on that line is
				// kept too.
				lines.add(fixTH_to_TD(line));
				loadingLines = true;
			}
		} else {
			int posEnd = line.indexOf("</table>");
			if ( posEnd>-1 ) {
				lines.add(fixTH_to_TD(line));
				loadingLines = false;
				return false;	// only the first grid table is wanted
			}
			lines.add(fixTH_to_TD(line));
		}
		return true;
	}

	private String fixTH_to_TD(String line) {
		// The patterns have no regex metacharacters, so replaceAll matches them literally.
		return line.trim()
			.replaceAll("<th","<td")
			.replaceAll("</th>","</td>")
			;
	}

	public static List<String> scrape(final File htmlFile) throws IOException {
		DWGridTable result = new DWGridTable();
		CopyUtils.parseStrings(htmlFile, result);

		// This list is empty when no gridTable marker is found. If the end tag never comes, it
		// holds every line after the start.
		return result.lines;
	}
}
