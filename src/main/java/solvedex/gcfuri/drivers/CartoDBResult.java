/*
 * Wraps one parsed JSON object, read from a file by fromFile, as its row list, fields map, time
 * and total_rows values; rows are reached by count and zero-based index.
 */
package solvedex.gcfuri.drivers;

import solvedex.JSONUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CartoDBResult {

    public final Number time;
    public final Number total_rows;
    public final Map fields;
    private final List<Map> rows;

    CartoDBResult(Map obj) {
        // Values are cast as read, so a key holding another JSON type fails here with
        // ClassCastException.
        this.rows = (List) obj.get("rows");
        this.fields = (Map) obj.get("fields");
        this.time = (Number) obj.get("time");
        this.total_rows = (Number) obj.get("total_rows");
    }

    public int rows() {
        return rows.size();
    }

    public Map getRow(int rowid) {
        return rows.get(rowid);
    }

    public static CartoDBResult fromFile(File saveToFilename) throws Exception {
        Map f = JSONUtils.fileToJSONObj(saveToFilename);
        return new CartoDBResult(f);
    }
}
