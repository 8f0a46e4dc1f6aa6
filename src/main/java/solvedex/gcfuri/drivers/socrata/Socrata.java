/*
 * Base for drivers that read Socrata datasets. Subclasses set serviceUrl before calling
 * downloadFullDataset. That method pages through a dataset with $limit and $offset, saving each
 * page as a numbered file. It stops on a failed download or on a page too small to hold rows.
 */
package solvedex.gcfuri.drivers.socrata;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class Socrata extends NonGCFUriFileServerDriver
{    
    protected String serviceUrl;
    
    /**
     * Returns the saved pages in download order, named 1.ext, 2.ext and so on in destDirectory;
     * the list is empty if the first page fails or is small.
     */
    protected List<File> downloadFullDataset(String token, String ext, int rowsPerPage, File destDirectory) throws Exception
    {        
        ArrayList<File> result = new ArrayList<File>();
        
        // Example: serviceUrl "S", token "abcd", ext "JSON" and 1000 rows give
        // "S/abcd.json?$limit=1000".
        final String url_base = serviceUrl  + "/" + token + "." + ext.toLowerCase() +"?$limit=" +rowsPerPage;
                
        // need to iterate all sections, i have no idea how many exist, so just check if we download an empty file
        final int MIN_FILE_SIZE = 300; 
        boolean continueDownloading = true; int fileID = 1;
        while (continueDownloading)
        {
            // =============================== //
            // ===== Download Json page ====== //
            // =============================== //
            
            File downloadFile = new File(destDirectory, fileID+"."+ext);
            // Offsets step by whole pages: fileID 3 with 1000 rows per page requests offset 2000.
            int offset = (fileID-1)*rowsPerPage;
            String url = url_base + "&$offset=" + offset;   
            if (simpleWebPageLoader.download(url,downloadFile))
            {
                // ===================== //
                // ===== Is Empty?  ==== //
                // ===================== //
                
                if (downloadFile.length() < MIN_FILE_SIZE)
                {
                    // A page under 300 bytes counts as the end of the data, so it is deleted, not
                    // returned, and the loop ends.
                    downloadFile.delete();
                    continueDownloading = false;
                }
                else
                    result.add(downloadFile);
            }
            else            
                continueDownloading = false;                
            // The counter also moves past the final page, which has no effect once the loop stops.
            fileID++;            
        }
        
        return result;
    }
    
}
