/*
 * Serves as a line callback that returns true for every line without storing anything, so parsing
 * runs through the whole input.
 */
package solvedex.gcfuri.drivers.duckwell;

import com.vaultagemedia.apputils.CopyUtils;

import java.util.ArrayList;
import java.util.List;

public class DWChartJSON implements CopyUtils.OnReadLine {
	public final List<String> charts = new ArrayList<String>();
	@Override
	public boolean receive(int lineNumber, String line) {
		return true;
	}

}
