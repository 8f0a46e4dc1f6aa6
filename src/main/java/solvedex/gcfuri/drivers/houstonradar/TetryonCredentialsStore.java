/*
 * Reads the Tetryon username, password and web driver settings for one service ID from a
 * properties file in the domain's secure area, writing a template file first if none exists. Both
 * get and getProperties re-read the file on each call, getStoreID and toString identify it, and
 * set and delete change nothing.
 */
package solvedex.gcfuri.drivers.houstonradar;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.security.GCCredentials;
import solvedex.security.GCCredentialsSimpleImpl;
import solvedex.security.GCCredentialsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Holds different pieces of information (credentials, downloads, web driver exe)
 * used by the Tetryon driver.
 */
public class TetryonCredentialsStore implements GCCredentialsStore
{
    private final GCFDomainCache domainDir;
    private final String serviceID;
    
    TetryonCredentialsStore(GCFDomainCache domainDir, String serviceID)
    {
        this.domainDir = domainDir;
        this.serviceID = serviceID;
    }
    @Override
    public String getStoreID()
    {
        return "tetryon-" + serviceID;
    }
    @Override
    public GCCredentials get() throws SecurityException
    {
        Properties p = null;
        try
        {
            p = getProperties();
        }
        catch(Exception e)
        {
            // Any failure creating or loading the file reaches the caller of get as a
            // SecurityException that carries the cause.
            throw new SecurityException(e);
        }
        return new GCCredentialsSimpleImpl(getStoreID(), p.getProperty("username"), p.getProperty("password"));
    }
    @Override
    public void set(GCCredentials creds) throws SecurityException
    {
        // not supported
    }
    @Override
    public boolean delete() throws SecurityException
    {
        // not supported
        return false;
    }
    private File getSecureFile()
    {
        // The service ID is lower-cased here but not in getStoreID, so IDs that differ only in
        // case share one file.
        return domainDir.getSecureFile("credentials_" + serviceID.toLowerCase() + ".properties");
    }
    protected Properties getProperties() throws Exception
    {
        File f = getSecureFile();
        // The template leaves username and password empty, so the Get driver's credential check
        // rejects this store until someone edits the file.
        if (!f.exists())
        {
            f.getParentFile().mkdirs();
        
            ArrayList<String> values = new ArrayList<>();
            values.add("# Credentials for Tetryon " + serviceID);
            values.add("username=");
            values.add("password=");
            values.add("webdriver.chrome.showui=false");
            values.add("webdriver.chrome.driver=");
            CopyUtils.storeStrings(values, f);
        }
        return CopyUtils.loadProperties(f);
    }
    public File getDownloadPath()
    {
        // Downloads go to the directory holding this service's scratch data.
        return domainDir.getScratchData(serviceID).getParentFile();
    }
    @Override
    public String toString()
    {
        return getStoreID() + " " + getSecureFile().getAbsolutePath();
    }
}
