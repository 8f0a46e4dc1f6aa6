package solvedex.crawler.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Utilities to access the html pages from a site,
 * find data inside, and
 * write to file or to process by subclass.
 * 
 */
public abstract class ScreenScraper {

    protected String url;
    /**
     * Passed unchanged to HttpUtilsX.save; nothing in this class ever sets it, so it keeps the
     * default false.
     */
    private boolean getOrPost;
    private File tempDir;
    
    /**
     * urlPattern is a MessageFormat pattern; saveAll fills its first placeholder with each
     * variable, e.g. "page?id={0}" with 42 gives "page?id=42".
     */
    public ScreenScraper(String urlPattern, File tempFolder) {
        url=urlPattern;
        this.tempDir=tempFolder;
    }

    public File getTempDir() {
        return tempDir;
    }

    public String getURLPattern() {
        return url;
    }

    /////// utilities to retrieve and save html pages
    ////////////////////////////////////////////////
    
    public void saveAll(File textFileOfVariables, File fileOfErrors) throws Exception {
        ArrayList<String> variables=new ArrayList<String>();
        BufferedReader br=new BufferedReader(new FileReader(textFileOfVariables));
        try {
            // ready() reports only whether a read would not block, so the loop stops once the
            // buffered file is exhausted.
            while(br.ready()) {
                String varName=br.readLine();
                if(varName.length() > 0)
                    variables.add(varName);
            }
        } finally {
            br.close();
        }
        
        Collection<ErrorClass> errors=this.saveAll(variables);
        printErrors(errors, fileOfErrors);
    }
        
    private void printErrors(Collection<ErrorClass> errors, File fileOfErrors) throws Exception {
        // The error file is always created or overwritten, and stays empty when there are no
        // errors.
        PrintWriter out=new PrintWriter(fileOfErrors);
        try {
            for(ErrorClass ec : errors) {
                // One line per failure in the form "url|message"; the message part may print as
                // "null".
                out.println(ec.url+"|"+ec.ex.getMessage());
                out.flush();
            }
        } finally {
            out.close();
        }
    }
    
    /**
     * A failure on one variable is recorded and the loop goes on, so a single bad page never stops
     * the batch.
     */
    public Collection<ErrorClass> saveAll(Collection<?> variables) {
        ArrayList<ErrorClass> errors=new ArrayList<ErrorClass>();

        for(Object s : variables) {
            // MessageFormat formats numbers with grouping, so integers are passed as plain text
            // to insert 1234 as "1234".
            Object arg=(s instanceof Integer || s instanceof Long) ? s.toString() : s;
            String urlAddress=MessageFormat.format(url, arg);
            try {
                // Slashes are replaced because the variable becomes part of a file name;
                // createTempFile adds a unique part, so repeated variables never overwrite each
                // other.
                String tempFilename="saved_"+s.toString().replace('/','-')+"_";
                File saveFile=File.createTempFile(tempFilename, ".html", tempDir );
                HttpUtilsX.save(urlAddress, getOrPost, saveFile.getAbsolutePath());
            } catch(Exception ex) {
                ErrorClass ec=new ErrorClass();
                ec.url=urlAddress; ec.ex=ex;
                errors.add(ec);
            }
        }
        return errors;
    }
    
    /**
     * Both bounds are inclusive, so 5 to 7 fetches 5, 6 and 7; fromID greater than toID fetches
     * nothing.
     */
    public Collection<ErrorClass> saveAll(int fromID, int toID) {
        ArrayList<Integer> variables=new ArrayList<Integer>(); 
        for(int i=fromID; i<=toID; i++) {
            variables.add(i);
        }
        return saveAll(variables);
    }
    
    public void grepAll(File directory, String fileExtension, String[] variables) throws Exception {
        //TODO: could add option to output temp file if match found
        //      which is turned on  by giving output directory to copy to for temp files
        Collection<String> vars=new ArrayList<String>();
        for (String variable : variables) {
            vars.add(variable);
        }
        grepAll(directory, fileExtension, vars);
    }

    public void grepFile(File file, String[] variables) throws Exception {
        //TODO: could add option to output temp file if match found
        //      which is turned on  by giving output directory to copy to for temp files
        Collection<String> vars=new ArrayList<String>();
        for (String variable : variables) {
            vars.add(variable);
        }
        grepFile(file, vars);
    }
        
    public void grepReader(Reader reader, String[] variables) throws Exception {
        //TODO: could add option to output temp file if match found
        //      which is turned on  by giving output directory to copy to for temp files
        Collection<String> vars=new ArrayList<String>();
        for (String variable : variables) {
            vars.add(variable);
        }
        scrapeLines(reader, vars);
    }
        
    public void grepAll(File directory, String fileExtension, Collection<String> variables) throws Exception {
        //TODO: could add option to output temp file if match found
        //      which is turned on  by giving output directory to copy to for temp files
        File[] files=directory.listFiles();
        for (File file : files) {
            if(file.isFile()) {
                // A plain suffix match on the name, so ".html" also matches "x.shtml" and an empty
                // extension matches every file.
                if(file.getName().endsWith(fileExtension)) {
                    this.grepFile(file, variables);
                }
            }
        }
    }

    public void grepFile(File file, Collection<String> variables) throws Exception {
        //TODO: could add option to output temp file if match found
        //      which is turned on  by giving output directory to copy to for temp files
        FileReader reader=new FileReader(file);
        try {
            scrapeLines(reader, variables);
        } finally {
            reader.close();
        }
    }

    public static class ErrorClass {
        public String url;
        public Exception ex;
    }

    
    
    /////// utilities to process the url results line by line
    ////////////////////////////////////////////////////
    
    protected final void scrapeLines(String searchKey) throws Exception {
        Collection<String> keys=new ArrayList<String>();
        keys.add(searchKey);
        
        InputStream in=HttpUtilsX.get(url);
        InputStreamReader reader=new InputStreamReader(in);
        try {
            scrapeLines(reader, keys);
        } finally {
            reader.close();
        }
    }

    /**
     * Each line is tested against every key in iteration order; keyID is the key's position in
     * that order, so callers need a collection with a stable order.
     */
    private final void scrapeLines(Reader reader, Collection<String> searchKeys) throws Exception {
        BufferedReader input=new BufferedReader(reader);
        try {
            String line=input.readLine();
            while(line != null) {
                int keyID=0;
                boolean foundKey=false;
                for (String searchKey : searchKeys) {
                    int pos=line.indexOf(searchKey);
                    // Only the first occurrence of each key on a line is reported.
                    if(pos > -1) {
                        foundKey=true;
                        // A true return stops scraping at once, even when later keys could still
                        // match the same line.
                        if(keyFound(keyID, line, pos))
                            return;
                    } 
                    keyID++;
                }
                // keyNotFound is called only for lines matching none of the keys.
                if(!foundKey)
                    if(keyNotFound(line))
                        return;
                line=input.readLine();
            }
        } finally {
            // Closing the BufferedReader also closes the wrapped reader; the callers' own close
            // calls afterwards are harmless repeats.
            input.close();
        }
    }

    public final void scrapeLines(File file, Collection<String> searchKeys) throws Exception {
        FileReader reader=new FileReader(file);
        try {
            scrapeLines(reader, searchKeys);
        } finally {
            reader.close();
        }
    }
    
//TODO: need method to use multiple keys and return each as found?

    protected abstract boolean keyFound(int keyID, String line, int pos);
    
    /**
     * 
     * @param line
     * @return true to stop processing
     */
    protected boolean keyNotFound(String line) {
        return false; //keep scraping lines
    }

}
