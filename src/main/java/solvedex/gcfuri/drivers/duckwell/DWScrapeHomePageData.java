package solvedex.gcfuri.drivers.duckwell;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the JavaScript sites array, which may span many lines, and joins it back together for
 * JSON parsing.
 */
public class DWScrapeHomePageData implements CopyUtils.OnReadLine {
	boolean loadingLines = false;
	final ArrayList<String> lines = new ArrayList();

	@Override
	public boolean receive(int lineNumber, String line) { 
		if ( !loadingLines ) {
			int posStart = line.indexOf("var sites = [");
			if ( posStart>-1 ) {
				// Skipping twelve characters keeps the opening '[' of the array.
				String rest = line.substring(posStart+12);
				int posEnd = rest.indexOf("];");
				if ( posEnd>-1 ) {
					lines.add(rest.substring(0,posEnd+1).trim());
					return false;	// only the first sites array is wanted
				}
				lines.add(rest.trim());
				loadingLines = true;
			}
		} else {
			int posEnd = line.indexOf("];");
			if ( posEnd>-1 ) {
				// Keeps the ']' but drops the ';' after it.
				lines.add(line.substring(0,posEnd+1).trim());	// so we do have closing ']' on the array itself
				loadingLines = false;
				return false;	// only the first sites array is wanted
			}
			lines.add(line.trim());
		}
		return true;
	}
	
	public List toJSON() throws Exception {
		StringBuilder str = new StringBuilder();
		for ( String line : lines ) str.append(line);
		return JSONUtils.stringToJSONArr(str.toString());
	}
}
