package solvedex.gcfuri.drivers.houstonradar;

import solvedex.gcfuri.drivers.NonGCFUriFileServerDriver;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.security.GCCredentials;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;

/**
 * PREMISE
 * <p>Houston Radar uses a web data source to provide counts.
 * We use Chromedriver to download files from Tetryon.</p>
 *
 */
public class Get extends NonGCFUriFileServerDriver
{
    /**
     * Set by getChromeDriverExe each time a Tetryon service is opened; it holds the path of the
     * most recent lookup only.
     */
    private File chromeDriverExe;
    /**
     * Loaded reflectively in onInit, so the converter class only needs to be on the classpath at
     * run time; it receives the downloaded CSV and the target directory and returns the converted
     * file.
     */
    private BinaryOperator<File> converter;

    /**
     * Instance field, not a constant, so a subclass or caller can point the driver at another
     * TetryonServiceInterface implementation before the first download.
     */
    public String TETRYON_PROVIDER_CLASSNAME = "solvedex.gcfuri.drivers.houstonradar.TetryonService";

    public static String TETRYON_PROVIDER_CONVERTER = "com.transmetric.solvedex.fileconverters.TetryonCSVConverter";

    @Override
    public void setSupplierInfo(DomainSupplier result) throws Exception
    {
        result.operator = "Houston Radar Tetryon";
        result.setRegionDomain("us");

        result.supportedData.stations.counts.month = true;
        result.supportedData.stations.counts.day = true;
    }

    @Override
    protected void onInit(DomainSupplier config, GCFUriGetListener listener) throws Exception
    {
        // Any failure here (class missing, not a BinaryOperator, no public no-arg constructor)
        // stops initialisation, so downloads never run without a converter.
        converter = (BinaryOperator<File>)Class.forName(TETRYON_PROVIDER_CONVERTER).newInstance();
    }

    @Override
    protected File doGetCounts_Month(GCFCountsSelectedPeriodUri gcfuri, GCFUriGetListener listener) throws Exception
    {
        File file = null;
        // Opened before the try block: if opening throws there is nothing to close, and the
        // exception propagates unchanged.
        TetryonServiceInterface t = getTetryonService(gcfuri.getSecurityKey(), listener);
        try
        {
            GregorianCalendar gc = gcfuri.getStartTimeCalendar();
            // The month is requested as one download of N day increments from day 1, e.g. February
            // 2024 gives 29 and April gives 30.
            int daysInMonth = gc.getActualMaximum(gc.DAY_OF_MONTH);
            file = t.downloadCSVTargets(gcfuri.getObjectID(), new int[] { gcfuri.getYear(), gcfuri.getMonth(), 1 }, daysInMonth);
        }
        finally
        {
            // Closing before conversion releases the browser session even when the download
            // throws; the file reference stays valid after close.
            t.close();
        }
        // If the download threw, this line is never reached, so the converter never sees a null
        // file from a failed download.
        return converter.apply(file, domainDir.getDir(gcfuri));
    }
    @Override
    protected File doGetCounts_Day(GCFCountsSelectedPeriodUri gcfuri, GCFUriGetListener listener) throws Exception
    {
        File file = null;
        TetryonServiceInterface t = getTetryonService(gcfuri.getSecurityKey(), listener);
        try
        {
            // download CSV
            file = t.downloadCSVTargets(gcfuri.getObjectID(), new int[] { gcfuri.getYear(), gcfuri.getMonth(), gcfuri.getDay() }, gcfuri.getDuration());
        }
        finally
        {
            t.close();
        }
        return converter.apply(file, domainDir.getDir(gcfuri));
    }
    
    
    /**
     * REFERENCE
     * Get path to Tetryon chromedriver
     * 
     * <p>Checks Properties, then the Java system variable.
     * You can set it as -Dwebdriver.chrome.driver=[fullpathtobinary]. This variable must be set to the
     * full path of the Chrome driver.</p>
     */
    private File getChromeDriverExe(Properties p) throws Exception
    {
        String TETRYON_PROVIDER_CHROMEDRIVER = "webdriver.chrome.driver";
        String fileName;
        // The store's properties take precedence; the JVM system property is used only when the
        // store entry is missing or empty.
        fileName = p.getProperty(TETRYON_PROVIDER_CHROMEDRIVER);
        if (fileName == null || fileName.isEmpty())
            fileName = System.getProperty(TETRYON_PROVIDER_CHROMEDRIVER);
        // If neither source is set, fileName is null and the File constructor throws a
        // NullPointerException before the existence check runs.
        chromeDriverExe = new File(fileName);
        if (!chromeDriverExe.exists())
            throwException("chromedriver.exe not found. Set property " + TETRYON_PROVIDER_CHROMEDRIVER);

        return chromeDriverExe;
    }
    /**
     * STEPS
     * <ol>
     *  <li>Get TetryonService class for serviceID</li>
     *  <li>Check Tetryon credentials store</li>
     *  <li>Verify username and password</li>
     *  <li>Verify Chrome web driver path</li>
     *  <li>Initialize TetryonService object with parameters, to prepare for downloads</li>
     * </ol>
     * 
     */
    private TetryonServiceInterface getTetryonService(String serviceID, GCFUriGetListener listener) throws Exception
    {
        // service ID is required
        if (serviceID == null)
            throwException("You must set uri_key");

        // create service class
        TetryonServiceInterface t = (TetryonServiceInterface)Class.forName(TETRYON_PROVIDER_CLASSNAME).newInstance();

        // get file paths and Tetryon credentials
        TetryonCredentialsStore store = t.getStore(domainDir, serviceID);

        // verify credentials
        //  ie: check for no null values
        File downloadFilepath = store.getDownloadPath();
        GCCredentials creds = store.get();
        // Both values must be non-null and non-empty; a freshly created store file has empty
        // username and password, so it fails here until they are filled in.
        if (creds.getId()       != null &&
            creds.getPassword() != null &&
            creds.getId().length() > 0 &&
            creds.getPassword().length() > 0)
        {
            // credentials present
        }
        else
            throwException("Username or password not found in store " + store);

        // verify web driver
        Properties otherProps = store.getProperties();
        // Checked after the credentials, so a missing username or password is reported before a
        // missing chromedriver.
        File chromeDriverExe  = getChromeDriverExe(otherProps);
        // Defaults to a hidden browser; any value other than "true" (ignoring case) also means
        // hidden.
        boolean showUI        = Boolean.parseBoolean(otherProps.getProperty("webdriver.chrome.showui", "false"));

        // initialize
        t.init(downloadFilepath, chromeDriverExe, serviceID, creds, showUI, new TetryonCallbackInfo(listener));
        // The caller owns the returned service and must close it.
        return t;
    }
    /**
     * Defines the Tetryon service class
     */
    public static interface TetryonServiceInterface extends AutoCloseable
    {
        /**
         * Get service store
         */
        TetryonCredentialsStore getStore(GCFDomainCache domainDir, String serviceID);

        /**
         * Open service
         * 
         * @param callback  You can override to control progress.
         */
        void init(File downloadFilepath, File chromeDriverExe, String serviceID, GCCredentials creds, boolean showUI, BiPredicate<Double,String> callback);

        /**
         * Gets CSV data from Tetryon
         * 
         * @param date [yyyy,mm,dd]
         */
        File downloadCSVTargets(String objectID, int[] date, int increments) throws Exception;
    }
    /**
     * Callback for progress.
     */
    static class TetryonCallbackInfo implements BiPredicate<Double,String>
    {
        private final GCFUriGetListener l;
        public TetryonCallbackInfo(GCFUriGetListener listener)
        {
            // Progress is reported as a single task, so onStart is announced as soon as the
            // callback is built, before any download begins.
            l = listener; l.onStart(1);
        }

        @Override
        public boolean test(Double fraction, String t)
        {
            // The message text is ignored; the listener's answer is returned, so the service may
            // treat false as a request to stop.
            return l.onProgress(1, fraction);
        }
    };
}
