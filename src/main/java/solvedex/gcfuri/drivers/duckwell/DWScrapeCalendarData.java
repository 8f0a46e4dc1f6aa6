package solvedex.gcfuri.drivers.duckwell;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the first series array; toJSON returns null when none was seen.
 */
public class DWScrapeCalendarData implements CopyUtils.OnReadLine {
	boolean loadingLines = false;
	final ArrayList<String> lines = new ArrayList();

	@Override
	public boolean receive(int lineNumber, String line) { 
		// picks the heatmap series array ("data:[[...]]") out of the page's chart script
		int posStart = line.indexOf("data:[[");
		if ( posStart>-1 ) {
			// Skipping five characters keeps the leading "[[", e.g. "data:[[1,2]]" yields
			// "[[1,2]]".
			String lineArr = line.substring(posStart+5);	// remove 'data:'
				// Assumes the closing "]]" is on the same line as the opening.
				int posEnd = lineArr.indexOf("]]");
				lines.add(lineArr.substring(0,posEnd+2));	// so we do have closing ']' on the array itself
				return false;	// we only want one - picking it off right here, so not even going to let the scraper continue
		}
		return true;
	}
	public List toJSON() throws Exception {
		if ( lines.size() == 0 ) return null;
		return JSONUtils.stringToJSONArr(lines.get(0));
	}
}
