/*
 * Rewrites a text file by replacing text in selected header lines. replaceBrokenHeaderString
 * passes every line of the file through parseStrings to a fresh ChangeHeaderReceiver. The receiver
 * edits matching header lines and keeps every line, edited or not, in its original order.
 * Afterwards, if any line changed and a target directory was given, print writes the kept lines to
 * a file of the same name there.
 */
package solvedex.formats.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FilePatternEditor {

    /**
     * Passes each line of input to the receiver until it asks to stop.
     * 
     * @param reader
     * @return number of lines read
     */
    private int parseStrings(Reader reader, ChangeHeaderReceiver receiver) throws IOException {
        BufferedReader bufferedReader;

        // A BufferedReader from the caller is reused rather than wrapped a second time.
        if (reader instanceof BufferedReader) {
            bufferedReader = (BufferedReader) reader;
        } else {
            bufferedReader = new BufferedReader(reader);
        }
        
        String line=bufferedReader.readLine();
        int lineNumber=0;
        // Line numbers start at 1. The count returned includes the line on which the receiver
        // asked to stop.
        while(line != null) {
            lineNumber++;
            boolean shouldContinue=receiver.receive(lineNumber, line);
            if(!shouldContinue) return lineNumber;
            line=bufferedReader.readLine();
        }
        return lineNumber;
    }
    
    /**
     * Replaces the first match after the record id in each header line
     * starting with headerRecID, and writes the edited file to writeToDir
     * when anything changed.
     * 
     * @return number of changed lines
     */
    public int replaceBrokenHeaderString(File f, String headerRecID,
            String matchStr, boolean caseSensitiveMatch, String replace, 
            File writeToDir, boolean checkExists)
            throws Exception {
        ChangeHeaderReceiver receiver=new ChangeHeaderReceiver(headerRecID, 
                matchStr, caseSensitiveMatch, replace);

        FileReader fileReader=new FileReader(f);
        try {
            parseStrings(fileReader, receiver);
        } finally {
            fileReader.close();
        }
        
        // With a null writeToDir the file is only scanned and the change count is still returned;
        // a file with no changes is never written.
        if(writeToDir != null && receiver.changes > 0) {
            File result=new File(writeToDir, f.getName()); 
            print(receiver.allLines, result, checkExists);
        }
        return receiver.changes;
    }

    private void print(List<String> lines, File toFile, boolean checkExists) throws Exception {
        // With checkExists set, an existing target is left untouched and the call fails with an
        // IOException.
        if(checkExists && toFile.exists()) {
            throw new IOException("File exists "+toFile.getParent()+"/"+toFile.getName());
        }
        PrintWriter out=new PrintWriter(toFile);
        try {
            // readLine dropped the original line endings, so println ends each line with the
            // platform line separator.
            for(String line : lines) {
                out.println(line);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
    
    class ChangeHeaderReceiver {
        private final String headerRecID; 
        private final String match;
        private final boolean caseSensitiveMatch;
        private final String replace;
        
        private int changes;
        private final ArrayList<String> allLines;
        
        ChangeHeaderReceiver(String headerRecID, String match, 
                boolean caseSensitiveMatch, String replace) {
            changes=0;
            allLines=new ArrayList<String>();
            this.headerRecID=headerRecID;
            this.match=match;
            this.caseSensitiveMatch=caseSensitiveMatch;
            this.replace=replace;
        }

        public boolean receive(int lineNumber, String line) {
            // A header line must be longer than three characters, have a space at index 2 and
            // start with headerRecID. The search starts at index 3, so the record id and its space
            // are never matched.
            if(line.length() > 3 && line.charAt(2) == ' ' 
                    && line.startsWith(headerRecID)) {
                int pos1=0;
                if(!caseSensitiveMatch) {
                    pos1=line.toLowerCase().indexOf(match.toLowerCase(),3);
                } else {
                    pos1=line.indexOf(match,3);
                }
                // Only the first match in a line is replaced. Example: headerRecID "H1", match
                // "foo" (case-insensitive), replace "BAR" and line "H1 abc FOO def". The lowered
                // line has "foo" at 7, pos2 is 10, and the original line becomes "H1 abc BAR def".
                if(pos1 > 0) {
                    int pos2=pos1+match.length();
                    line=line.substring(0,pos1)+replace+line.substring(pos2);
                    changes++;
                }
            }
            allLines.add(line);
            // Always continues, so the whole file is collected.
            return true;
        }
        
    }
}
