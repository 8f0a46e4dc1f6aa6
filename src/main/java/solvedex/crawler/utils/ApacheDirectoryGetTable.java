/*
 * Reads an Apache-style directory listing page over HTTP and turns its table rows into file
 * records. getTable fetches the page with SimpleWebPageLoader, whose response callback parses the
 * body into an HTMLTableX through GetTable. It then takes the last segment of the requested path
 * as the parent directory name and converts each body row, column by column, into a record of
 * icon, name, modification time, size and description.
 */
package solvedex.crawler.utils;

import solvedex.gcfuri.drivers.AbstractHttpResponseData;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class ApacheDirectoryGetTable {

    private final GetParentDirFromUrl getParentDir = new GetParentDirFromUrl();

    /**
     * Loads an Apache directory listing and returns its file and directory records.
     * @param path
     * @return null if no table could be read
     */
    public List<ApacheDirectoryGetTableFileRecord> getTable(String path) throws Exception  {

        ApacheDirectoryGetTableResponse resp = new ApacheDirectoryGetTableResponse();
        SimpleWebPageLoader.GET(path, null, resp);
        // If the request ends in acceptError, table stays null and the method returns null instead
        // of an empty list.
        if( resp.table == null ) return null;
        // parentDir is only the last path segment, not the full path, so "/pub/data/" gives
        // "data".
        String parentDir = getParentDir.apply(path);

        return parseFileRecords(parentDir, resp.table);

    }

    // returns the last path segment, ignoring a trailing slash
    static class GetParentDirFromUrl implements UnaryOperator<String> {

        final String FORWARD_SLASH = "/";
        @Override
        public String apply(String pathOfUrl) {
            // Null and "/" alone give null. A trailing slash is stripped and the rest retried, so
            // "/a/b/" becomes "/a/b" and returns "b". A string with no slash, such as "abc", is
            // returned whole.
            if( pathOfUrl == null ) return null;
            if( pathOfUrl.equals(FORWARD_SLASH) ) return null;

            if( pathOfUrl.endsWith(FORWARD_SLASH) ) {
                return apply(pathOfUrl.substring(0, pathOfUrl.length()-1));
            }

            int lastPos = pathOfUrl.lastIndexOf('/');
            if( lastPos == -1 ) return pathOfUrl;
            return pathOfUrl.substring(lastPos + 1);
        }
    }

    private List<ApacheDirectoryGetTableFileRecord> parseFileRecords(String parentDir, HTMLTableX table) {

        final List<ApacheDirectoryGetTableFileRecord> result = new ArrayList<>();
        // Only body rows are read; the first table row went into the header row and never becomes
        // a record.
        for(HTMLTableX.HTMLTableXRow row : table.bodyRows() ) {
            // A row whose cell array is too short for the five columns, or whose cells fail to
            // parse, throws here and is dropped, so the result may hold fewer records than there
            // are body rows.
            try {
                // add file/folder record
                ApacheDirectoryGetTableFileRecord f = parseFileRecord(row);
                f.parentDir = parentDir;
                result.add(f);

            } catch (Exception e) {
                // rows that cannot be parsed are skipped
            }

        }

        return result;
    }

    private ApacheDirectoryGetTableFileRecord parseFileRecord(HTMLTableX.HTMLTableXRow row) {
        ApacheDirectoryGetTableFileRecord result = new ApacheDirectoryGetTableFileRecord();
        // Columns are fixed by position: 0 icon, 1 name link, 2 modification time, 3 size, 4
        // description.
        result.img = row.getCellValue(0);
        result.Name = parseName(row.getCellValue(1));
        result.Last_modified = parseLastModified(row.getCellValue(2));
        result.Size = parseSize(row.getCellValue(3));
        result.Description = nullifyHTML(row.getCellValue(4));

        // Name cleanup
        if( !result.isFileOrDir() ) {
            // Records without a size are treated as directories, and a listed name such as "docs/"
            // is trimmed to "docs".
            if( result.Name.endsWith(getParentDir.FORWARD_SLASH) ) {
                result.Name = result.Name.substring(0, result.Name.length() - 1);
            }
        }

        return result;
    }

    private Long parseLastModified(String found) {

        found = nullifyHTML(found);
        if( found == null ) return null;

        // A blank or "&nbsp;" cell means no time; any other text is parsed by RawFmtUtils.
        return RawFmtUtils.parseUniversalDateTime23(found);
    }

    private String parseName(String found) {

        if( found == null ) return null;
        // A link cell returns its text, taken between the first '>' and the next '<', so <a
        // href="x/">x/</a> gives "x/". Plain text is returned as is.
        if( !found.startsWith("<a") ) return found;

        // text of the link
        int pos1 = found.indexOf('>');
        int pos2 = found.indexOf('<', pos1+1);
        return found.substring(pos1+1, pos2);

    }

    private Long parseSize(String found) {

        if( found == null ) return null;
        // A "-" or empty cell means no size, which also marks the record as a directory.
        if( found.equals("-") ) return null;
        if( found.length() == 0 ) return null;

        // the last character is the unit suffix, if any
        SizeOrderOfMagnitude oom = SizeOrderOfMagnitude.B;
        try {
            // valueOf on the last character picks the unit. For a plain number like "123" it fails
            // on "3", the default B stays and the whole string is parsed. For "1.5K" it picks K,
            // which drops the suffix and parses 1.5.
            oom = SizeOrderOfMagnitude.valueOf(found.substring(found.length() - 1));
        } catch (Exception exception) {
        }
        return oom.compute(found);
    }

    enum SizeOrderOfMagnitude {
        B {
            @Override
            protected double parseDouble(String found) {
                // B overrides the parsing because its strings carry no unit letter to strip.
                return Double.parseDouble(found);
            }
        },
        K,
        M,
        G,
        P,
        ;
        protected double parseDouble(String found) {
            return Double.parseDouble(found.substring(0, found.length() - 1));
        }

        public long compute(String found) {
            // The multiplier is 1024 raised to the constant's position, giving B=1, K=1024,
            // M=1024², G=1024³ and P=1024⁴. "1.5K" gives 1.5*1024 = 1536, and the long cast
            // truncates any fraction toward zero.
            double multiplier =Math.pow(1024d, ordinal());
            double v = parseDouble(found);
            return (long)(v*multiplier);
        }

    }

    private String nullifyHTML(String found) {
        final String NBSP = "&nbsp;";
        if( found == null ) return null;
        if( found.length() == 0 ) return null;
        // An empty string or a lone "&nbsp;" entity, in any letter case, counts as no value.
        if( found.equalsIgnoreCase(NBSP) ) return null;
        return found;
    }

    static class ApacheDirectoryGetTableResponse extends AbstractHttpResponseData {

        HTMLTableX table;

        @Override
        public void acceptResult(InputStream inputStream) throws Exception {

            table = GetTable.convertToHTMLTable(new InputStreamReader(inputStream), false);
        }

        /**
         * Leaving table null here is what makes getTable return null for a failed request.
         */
        @Override
        public void acceptError(InputStream inputStream) throws Exception {
            // ignore - behavior of calling function will tell if there is a problem
        }

    }

    /**
     * One listing row; parentDir is filled in by parseFileRecords after the cells are parsed.
     */
    public static class ApacheDirectoryGetTableFileRecord {

        public String parentDir;


        public String img;
        public String Name;  // <- this is a component of 'pathOfUrl' path as String
        public Long Last_modified;
        public Long Size;
        public String Description;

        public boolean isFileOrDir() {
            // A record prints as "F" exactly when Size is set; rows whose size was "-" or blank
            // print "D".
            return Size != null;
        }

        @Override
        public String toString() {
            // Fields are tab-separated, and a missing time or size prints as an empty field.
            return (isFileOrDir() ? "F" : "D") + "\t"
                    + Name + "\t"
                    + (Last_modified != null ? Last_modified : "") + "\t"
                    + (Size != null ? Size : "");
        }

    }

}
