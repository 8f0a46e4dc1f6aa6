/*
 * Fetches traffic-count resources over HTTP, using GCUrlBuilder to form each URL from project,
 * station, report or location arguments and the inherited download and openConnectionGet calls to
 * transfer them. Most methods save the response to a given file; getGCF instead hands back a live
 * input stream. The base URLs passed to the constructor are kept in the builder, and
 * testConnection reuses them to check a proxy.
 */
package solvedex.gcfuri.drivers;

import com.vaultagemedia.io.ProxyConfiguration;

import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.drivers.gctraffic.GCUrlBuilder;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class GCFReaderWebLoader
        extends SimpleWebPageLoader {

    private final GCUrlBuilder urlBuilder;
    public String POST_SURVEYS_TO = "http://traffic-data.example/open/logcountsurvey";

    public GCFReaderWebLoader() {
        this(null, null, null);
    }

    /**
     * The three base URLs go straight to GCUrlBuilder, which this loader keeps for all later
     * requests.
     */
    public GCFReaderWebLoader(String GC_TRAFFIC, String GC_HOME, String GC_HOME_S) {
        this.urlBuilder = new GCUrlBuilder(GC_TRAFFIC, GC_HOME, GC_HOME_S);
    }

    public GCUrlBuilder getGCUrlBuilder() {
        return this.urlBuilder;
    }

    /**
     * e.g. LatestGCF.zip on demand
     *
     * @param remoteProjectID
     * @param remoteFileName
     * @param saveToDir
     * @return the downloaded file
     * @throws Exception
     */
    public File getProjectDownload(
            long remoteProjectID,
            String remoteFileName,
            File saveToDir) throws Exception {

        // The local file takes the remote file name inside saveToDir and is returned without
        // checking what download reported.
        File result = new File(saveToDir, remoteFileName);

        download(urlBuilder.getProjectDownloadFile(
                remoteProjectID, remoteFileName), result);

        return result;

    }

    public InputStream getGCF(
            long remoteProjectID,
            String remoteFileName) throws Exception {
        HttpURLConnection urlConn = openConnectionGet(
                urlBuilder.getOpenCountFile(
                        remoteProjectID,
                        remoteFileName), 5, 20, false);

        // The caller receives the open connection's stream and is responsible for closing it.
        return urlConn.getInputStream();
    }

    public File saveGCF_Realtime(
            long remoteProjectID,
            String stationID, // e.g., "VAC0406"
            WKTimelessFileID fileID,
            File saveToDir) throws Exception {

        String url = urlBuilder.getRealtimeCountFile(
                remoteProjectID,
                stationID, fileID.ID, true);
        // The local name is built with the same RawTrafficDataFilename.createTimeless call that
        // GCFDomainCacheImpl uses, from the station ID and file ID.
        RawTrafficDataFilename rtdf = RawTrafficDataFilename.createTimeless(
                stationID, fileID);

        File result = new File(saveToDir, rtdf.toString());
        download(url, result);
        return result;
    }

    public File saveGCF(
            long remoteProjectID,
            String remoteFileName,
            File result) throws Exception {
        String url = urlBuilder.getOpenCountFile(
                remoteProjectID,
                remoteFileName);
        // Returns null when download reports failure, so callers can tell a failed transfer from a
        // saved file.
        if (download(url, result)) {
            return result;
        }
        return null;
    }

    public void getProjects(
            double lat,
            double lng,
            File saveToFile) throws Exception {
        String url = urlBuilder.searchProjects(lat, lng);
        // The boolean from download is discarded here, as in getRegions and getStationCoverage;
        // only exceptions reach the caller.
        download(url, saveToFile);
    }

    public boolean getReportStylesheet(
            String themeID,
            String reportID,
            File saveToFile) throws Exception {
        // The three report methods return download's boolean directly.
        return download(urlBuilder.getReportStylesheet(themeID, reportID),
                saveToFile);
    }

    public boolean getReportManifest(
            String reportID,
            File saveToFile) throws Exception {
        return download(urlBuilder.getReportManifest(reportID), saveToFile);
    }

    public boolean getReportTemplate(
            String reportID,
            File saveToFile) throws Exception {
        return download(urlBuilder.getReportTemplate(reportID), saveToFile);
    }

    public void getRegions(long remoteProjectID,
            File saveToFilename)
            throws Exception {
        String url = urlBuilder.getRegions(remoteProjectID);
        download(url, saveToFilename);
    }

    public void getStationCoverage(long remoteProjectID, String stationID,
            File saveToFilename)
            throws Exception {
        String url = urlBuilder.getStationCoverage(remoteProjectID, stationID);
        download(url, saveToFilename);
    }

    public void testConnection(ProxyConfiguration proxy) throws Exception {
        // A separate loader with the same base URLs gets the proxy, so this instance's own proxy
        // setting is left unchanged by the test.
        GCFReaderWebLoader test = new GCFReaderWebLoader(
                getGCUrlBuilder().GC_TRAFFIC,
                getGCUrlBuilder().GC_HOME,
                getGCUrlBuilder().GC_HOME_S);
        test.setProxy(proxy);
        HttpURLConnection conn = test.openConnectionGet(
                GCStaticRepository.GCF_PROXYTEST, 20, 20, true);

        // No response is read; the check passes unless opening the connection throws.
        conn.disconnect();
    }
}
