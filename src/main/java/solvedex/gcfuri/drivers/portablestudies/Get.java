/*
 * Fetches a Portable Studies survey count file by survey ID, saves it under the domain's GCF
 * directory, and decodes it as raw traffic data. setSupplierInfo names the operator and marks
 * station survey counts as supported. doGetCounts_Survey picks a filename, builds the download URL
 * through getCountFile, downloads the file, and decodes it. If the name is timeless and the data
 * holds observations, the file is renamed to carry the start date of its first observation. It
 * returns the saved file, or null when the download fails.
 */
package solvedex.gcfuri.drivers.portablestudies;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;

public class Get extends NonGCFUriFileServerDriver 
{
    boolean deleteCache = true;
    
    /**
     * Base address that getCountFile puts in front of every request path.
     */
    private final String PS_HOME_S = "https://api.portablestudies.com";	
    
    public Get()
    {        
        
    }
    
    @Override
    public void setSupplierInfo(DomainSupplier supplier) throws Exception 
    {
        supplier.operator = "Portable Studies";               
        supplier.supportedData.stations.counts.survey = true;    
    }
    
    @Override
    public File doGetCounts_Survey(GCFCountsSurveyUri uri, GCFUriGetListener listener) throws Exception 
    {                
        // Without a preferred name, a timeless name for station "UNKNOWN" is used, so the rename
        // branch below runs whenever data is present.
        String fileName = uri.preferredFilename != null ? uri.preferredFilename :
                RawTrafficDataFilename.createTimeless("UNKNOWN", WKTimelessFileID.recentday).toString();
        RawTrafficDataFilename f = new RawTrafficDataFilename(fileName);        
        File saveToFile = domainDir.getGCF(uri, f.toString());    
        // Creates the GCF directory tree first so the download has a place to write.
        saveToFile.getParentFile().mkdirs();                                        
        
        // No remote file name is passed, so the URL carries only the id parameter.
        String url = getCountFile(uri.getSurveyID(), null);
                
        // On a failed download nothing is decoded and the method falls through to return null.
        if (simpleWebPageLoader.download(url, saveToFile, 5))
        {                                               
            // ====================== //
            // ===== Timeless?  ===== //
            // ====================== //

            RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(saveToFile,f.isTimeless());
            // Renaming needs at least one observation; an empty timeless file keeps its generic
            // name.
            if (f.isTimeless() && data.numberOfObservations() > 0)
            {
                // create correctly named timeless file                                
                long firstTime = data.getFirstAndLastObservation()[0].getTime();                
                // A start time already in the header is kept; only a missing one is filled from
                // the first observation.
                if (!data.header.S.SR.hasStartTime())
                    data.header.S.SR.setStartTime(firstTime);                
                // The start date is trimmed to the hour, so f.toString() now yields a name that
                // carries that date.
                f.setStartDate(RawFmtUtils.trimHour(firstTime));                
                
                File newFilename = new File(saveToFile.getParentFile(), f.toString());
                // Removes any file already using the target name before the rename.
                newFilename.delete();
                saveToFile.renameTo(newFilename);
                saveToFile.delete();
                saveToFile = newFilename;
            }

            // The callback gets the final filename object, so it sees the dated name when a rename
            // happened.
            if (callback != null) callback.log(uri, f,data.header);
            
            return saveToFile;
        }
        
        return null;
    }
    
    private String getCountFile(String id, String remoteFileName)
    {
    	final StringBuilder result = new StringBuilder(PS_HOME_S);
    	result.append("/SolveDex.php?id=");
    	result.append(id);
    	
    	if (remoteFileName != null)
    	{
    		result.append("&filename=");
    		result.append(remoteFileName);
    	}
    	
    	return result.toString();
    }
    
    
}
