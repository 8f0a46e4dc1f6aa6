/*
 * Maps traffic-count URIs onto a local file cache rooted at one directory, with a countserver tree
 * for domain data and a driver tree for scratch and provider files. Each URI resolves through
 * getDir to countserver/<uppercased URI path>/<sanitized params>, and the getGCF, getGeoFile and
 * getCoverageFile variants add a file name given by the caller or derived from the URI.
 * Directories are created as paths are resolved, so callers can write to a returned file straight
 * away. The clear methods delete cached files by tree, by filter or by station ID, and getSize
 * totals file counts and sizes per tree.
 */
package solvedex.gcfuri.browserimpl;

import solvedex.gcfuri.browser.DomainCacheDirOps;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFDomainCacheSize;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriod;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class GCFDomainCacheImpl
        implements GCFDomainCache {

    private static final String INFO_GLOBAL = "info.geojson";
    private final File domainInfo;
    private final File driverDir;
    private final File optionsFile;
    public final File rootStore;
    private final GCFDomain ID;  // E.g. Alberta, Toronto
    private String cacheID; // e.g. my computer, my android phone
    /**
     * Starts true, and only setIsLocal changes it, to false; nothing in this class sets it back.
     */
    private boolean isGlobalOrLocal = true;

    public void setIsLocal() {
        this.isGlobalOrLocal = false;
    }

    @Override
    public boolean isGlobalOrLocal() {
        return isGlobalOrLocal;
    }

    /**
     * Roots the store at d/projectID, while the domain is still parsed from d's own name. The
     * countserver and driver directories are created here; the options file is only a path and is
     * not created.
     */
    public GCFDomainCacheImpl(File d, String projectID) {
        this.rootStore = new File(d, projectID);
        this.ID = GCFDomain.parse(d.getName());

        File domainDir = new File(rootStore, "countserver");
        domainDir.mkdirs();
        this.domainInfo = new File(domainDir, INFO_GLOBAL);
        this.driverDir = new File(rootStore, "driver");
        driverDir.mkdirs();
        this.optionsFile = new File(rootStore, "options.properties");
    }

    public GCFDomainCacheImpl(File d) {
        this.rootStore = d;
        this.ID = GCFDomain.parse(d.getName());

        File domainDir = new File(rootStore, "countserver");
        domainDir.mkdirs();
        this.domainInfo = new File(domainDir, INFO_GLOBAL);
        this.driverDir = new File(rootStore, "driver");
        driverDir.mkdirs();
        this.optionsFile = new File(rootStore, "options.properties");
    }

    /**
     * Derived from domainInfo, so it is always rootStore/countserver as set by either constructor.
     */
    public File domainDir() {
        return domainInfo.getParentFile();
    }

    public void setCacheID(String value) {
        cacheID = value;
    }

    @Override
    public String getID() {
        return cacheID;
    }

    @Override
    public GCFDomain getDomain() {
        return ID;
    }

    @Override
    public File getDomainInfo() {
        return domainInfo;
    }

    /**
     * for storing credentials or e-mail addresses
     *
     * @param fileName
     * @return file inside the "secure" directory
     */
    @Override
    public File getSecureFile(String fileName) {
        // The secure directory is created on each call before the path is returned; the file
        // itself is not created.
        File dir = new File(rootStore, "secure");
        dir.mkdirs();
        return new File(dir, fileName);
    }

    @Override
    public File getProviderInfoFile(String driverID) {
        return new File(driverDir, "info.geojson");
    }

    private UnaryOperator<String> dirNameOperator = new DirNameParamsOperator();

    /**
     * Return a directory based upon the contents of the URI
     *
     * @param uri <br>getGCFUri().getParams()</br>
     * @return the directory, created if missing
     */
    @Override
    public File getDir(GCFUri uri) {
        // 1st level: Uppercase URI
        File result = new File(domainDir(), uri.toURIPathString().toUpperCase());

        // 2nd level <paramsStr>
        String paramsStr = dirNameOperator.apply(uri.getParams());

        /**
         * current directory structure:
         *
         * [DomainDir]/GET/PROJECTS/
         *
         * This allows subfolders:
         *
         * [DomainDir]/GET/PROJECTS/groupid_abc
         * [DomainDir]/GET/PROJECTS/groupid_xyz
         *
         */
        if (paramsStr != null) {
            // For example, params type=week&year=2021 become the subdirectory type_week_year_2021.
            result = new File(result, paramsStr);
        }
        // Created on every call, so the same URI maps to the same existing directory that callers
        // can write into.
        result.mkdirs();
        return result;
    }

    static class DirNameParamsOperator implements UnaryOperator<String> {

        // CHAR: Replace '&', '=' or '/' with '_' for local file name
        private char CH = '_';

        @Override
        public String apply(String params) {
            // A null parameter string stays null, which tells getDir to stop at the first level.
            if (params == null) {
                return null;
            }
            return params
                    .replace('&', CH)
                    .replace('=', CH)
                    .replace('/', CH)
                    .toLowerCase();
        }
    }

    @Override
    public File getOptionsFile() {
        return optionsFile;
    }

    @Override
    public File getGCF(GCFCountsSurveyUri uri, String fileName) {
        return new File(getDir(uri), fileName);
    }

    /**
     * Uppercases station IDs so file names do not depend on the case used in the URI; null passes
     * through.
     */
    private String fixObjectID(String object_id) {
        return object_id != null ? object_id.toUpperCase() : null;
    }

    @Override
    public File getGCF(GCFCountsRecentUri uri) {
        // Recent data has no date, so the name is the timeless form keyed by the recentpacket ID.
        RawTrafficDataFilename fileName = RawTrafficDataFilename.createTimeless(
                fixObjectID(uri.object_id),
                WKTimelessFileID.recentpacket);
        return new File(getDir(uri), fileName.toString());
    }

    @Override
    public File getGCF(GCFCountsSelectedPeriodUri uri) {

        RawTrafficDataFilename fileName = new RawTrafficDataFilename();
        // A nonzero year selects a dated file name; a month or day that is zero or negative
        // defaults to 1, so year 2021 with no month or day starts at 2021-01-01.
        if (uri.getYear() != 0) {
            fileName.setStationID(fixObjectID(uri.object_id));
            fileName.startDateTime[0] = uri.getYear();
            if (uri.getMonth() > 0) {
                fileName.startDateTime[1] = uri.getMonth();
            } else {
                fileName.startDateTime[1] = 1;
            }

            if (uri.getDay() > 0) {
                fileName.startDateTime[2] = uri.getDay();
            } else {
                fileName.startDateTime[2] = 1;
            }
            fileName.fileID = getFileIndex(uri);
        } else {
            // Without a year the name is timeless: a monthly tally duration uses the
            // monthlyhistory ID, any other duration the annualhistory ID.
            if (uri.getTD() == TallyDurationEnum.month) {
                fileName = RawTrafficDataFilename.createTimeless(
                        fixObjectID(uri.object_id),
                        WKTimelessFileID.monthlyhistory);
            } else {
                fileName = RawTrafficDataFilename.createTimeless(
                        fixObjectID(uri.object_id),
                        WKTimelessFileID.annualhistory);
            }

        }

        return new File(getDir(uri), fileName.toString());
    }

    /**
     * Generate a custom ID for 00000000/TIME/000000000 naming
     *
     * @param uri
     * @return the file ID
     */
    private long getFileIndex(GCFCountsSelectedPeriodUri uri) {

        // Annual periods reuse the history IDs, so a dated annual file carries the same ID as the
        // timeless file for the same tally duration.
        if (uri.getTimePeriod() == GCFCountsSelectedPeriod.annual) {
            return uri.getTD() == TallyDurationEnum.month
                    ? WKTimelessFileID.monthlyhistory.ID
                    : WKTimelessFileID.annualhistory.ID;
        }
        // Other periods take their ID from the hash code of the URI parameters, so the name
        // depends on the whole request and not only on its start date.
        return uri.getParamsHashCode();

    }

    @Override
    public File getGeoFile(GCFIndexAllOfTypeUri uri) {
        // The fixed name indexgeo works because getDir already gives each URI its own directory;
        // only the extension varies with the file type.
        return new File(getDir(uri), "indexgeo" + uri.getFileType().EXT);
    }

    @Override
    public File getGeoFile(GCFIndexRelatedUri uri) {
        return new File(getDir(uri), "indexgeo" + uri.getFileType().EXT);
    }

    @Override
    public File getCoverageFile(GCFIndexCoverageUri uri) {
        return new File(getDir(uri), "coverage" + uri.getFileType().EXT);
    }

    @Override
    public File getScratchData(String fileName) {
        // Scratch names are uppercased, so names differing only in case refer to the same file.
        return new File(driverDir, fileName.toUpperCase());
    }

    @Override
    public File[] listScratchFiles() {
        // File.listFiles returns null if the driver directory is missing or unreadable, and lists
        // files from getScratchData and getProviderInfoFile alike.
        return driverDir.listFiles();
    }

    @Override
    public int clear() {
        int result = 0;
        result += DomainCacheDirOps.clearDir(domainDir(), false);
        result += DomainCacheDirOps.clearDir(driverDir, false);
        return result;
    }

    /**
     * Clear files based upon a filter (e.g. file extension).
     *
     * @param decider
     * @return count of deleted files
     */
    public int clear(Predicate<File> decider) {
        // Only the domain tree is filtered; driver and scratch files are left alone.
        return DomainCacheDirOps.clearDir(domainDir(), decider, false);
    }

    /**
     * Delete ALL thematic/relevant files/cached files for this station ID
     * <ul>
     * <li>Traffic count surveys</li>
     * <li>Thematic results</li>
     * </ul>
     *
     * @param type
     * @param ID
     * @return count of deleted files
     * @throws Exception
     */
    public int clear(GeoType type, String ID) throws Exception {
        // A null ID deletes nothing and returns 0 before any directory is touched.
        if (ID == null) {
            return 0;
        }
        // Uppercased copy used for the coverage URI and for the prefix match on survey file names.
        String _ID = fixObjectID(ID);

        int result = 0;

        // getDir creates the directory if absent, so clearDir always receives an existing
        // directory here.
        GCFIndexCoverageUri uri1 = new GCFIndexCoverageUri(type, _ID);
        result += DomainCacheDirOps.clearDir(getDir(uri1), false);

        GCFCountsSelectedPeriodUri uri2 = new GCFCountsSelectedPeriodUri(type, ID);
        result += DomainCacheDirOps.clearDir(getDir(uri2), false);

        // The survey URI built with station "0" is used only for its parent directory, whose
        // subdirectories are then scanned one level deep.
        GCFCountsSurveyUri uri3 = new GCFCountsSurveyUri(type, "0");
        File sD = getDir(uri3).getParentFile();
        if (sD.exists()) {
            for (File fD : sD.listFiles()) {
                if (fD.isDirectory()) {
                    for (File f2 : fD.listFiles()) {
                        // Matching is by uppercase name prefix, so a station ID that is a prefix
                        // of another also matches that station's files; only successful deletes
                        // are counted.
                        if (f2.getName().toUpperCase().startsWith(_ID)) {
                            if (f2.delete()) {
                                result++;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public GCFDomainCacheSize getSize() {
        GCFDomainCacheSize result = new GCFDomainCacheSize();
        // getFileCount fills a two-element array with the file count at index 0 and the total size
        // at index 1; each tree gets its own array so the totals stay separate.
        long[] fileCounts1 = new long[2];
        DomainCacheDirOps.getFileCount(domainDir(), fileCounts1);
        result.domainFileCount = fileCounts1[0];
        result.domainFileSize = fileCounts1[1];
        long[] fileCounts2 = new long[2];
        DomainCacheDirOps.getFileCount(driverDir, fileCounts2);
        result.driverFileCount = fileCounts2[0];
        result.driverFileSize = fileCounts2[1];
        return result;
    }

    @Override
    public int compareTo(GCFDomainCache o) {
        // Caches order by their domain alone, so two caches for the same domain compare as equal.
        return this.ID.compareTo(o.getDomain());
    }

}
