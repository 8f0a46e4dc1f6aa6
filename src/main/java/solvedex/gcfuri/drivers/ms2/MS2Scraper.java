/*
 * Downloads traffic-count pages from a remote web service into scratch files and turns them into
 * RawTrafficData, holding hourly or sub-hourly tallies, or per-vehicle WIM observations. Public
 * entry points resolve an agency key through findAgency, build a request URL, save the reply with
 * simpleWebPageLoader into a file named by cacheFile, and parse it line by line. ScrapeData reads
 * chart pages, ScrapedCountTypeSelector reads count-type option lists, and GetTable reads WIM
 * tables. ScrapedDataFile.include maps chart columns to channels, fixes the tally duration from
 * the first two rows and merges each row into tallies keyed by channel and start time.
 * checkAndRemoveDirections then keeps either the directional channels or the combined channel 0,
 * and setStartEnd sorts the tallies and sets the station's time range from them.
 */
package solvedex.gcfuri.drivers.ms2;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.JSONUtils;
import solvedex.crawler.utils.GetTable;
import solvedex.crawler.utils.HTMLTableX;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;
import solvedex.gcfuri.get.GCFDomainCache;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.get.StopFetchingException;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.RemoveChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only setup state: the agency table, the scratch directory provider, the page loader and
 * the temp-file flag. Each public call builds and returns its own RawTrafficData, so no results
 * are kept between calls.
 */
public class MS2Scraper {
    
    /**
     * Filled once in the constructor. findAgency searches it first through getFromState, then
     * getFromDNS, then getFromAgencyID.
     */
    private AgencyLookup agencyLookup = new AgencyLookup();
    
    /**
     * getScratchData(stationID) gives the per-station directory that every download is written
     * into. cacheFile and getMonthlyVolumeExcel create that directory when it is missing.
     */
    public final GCFDomainCache saveToDir;
    
    /**
     * Only the String overload of getMonthByDirection and checkDeleteTempFiles consult this flag.
     * getSelector and addWIMDay delete their own downloads in finally blocks whatever its value.
     */
    private boolean deleteTempFiles;
    
    /**
     * Static, so every instance draws from one counter. It starts at the current time in
     * milliseconds and grows by one for each scratch file name.
     */
    private static long UNIQUEID = System.currentTimeMillis();
    
    private final SimpleWebPageLoader simpleWebPageLoader;
    
    /**
     * The constructor stores its three collaborators and fills agencyLookup. No network access
     * happens until a fetch method is called.
     */
    public MS2Scraper(GCFDomainCache saveToDir, boolean deleteTempFiles, SimpleWebPageLoader simpleWebPageLoader) {
        this.saveToDir  = saveToDir;
        this.deleteTempFiles = deleteTempFiles;
        this.simpleWebPageLoader = simpleWebPageLoader;

        
        // Each entry pairs a key with the numeric agency ID that is sent in request URLs. Trailing
        // strings are one or two extra labels, or null when there are none. The keys "charlottefl"
        // and "charlottenc" share the label "charlotte" and differ in their second label.
        agencyLookup.add("stclair", 10, null);
        agencyLookup.add("oakland-test", 100, null);
        agencyLookup.add("efl", 101, null);
        agencyLookup.add("nyc", 102, null);
        agencyLookup.add("henderson", 103, null);
        agencyLookup.add("alaska", 104, null);
        agencyLookup.add("irc", 105, null);
        agencyLookup.add("ocala", 106, null);
        agencyLookup.add("wvc", 107, null);
        agencyLookup.add("hillsborough", 108, null);
        agencyLookup.add("swmpc", 109, null);
        agencyLookup.add("tmacog", 11, null);
        agencyLookup.add("tmacog-all", 110, null);
        agencyLookup.add("charlottefl", 111, "charlotte", "fl");
        agencyLookup.add("charlottenc", 113, "charlotte", "nc");
        agencyLookup.add("northlasvegas", 114, null);
        agencyLookup.add("kingcounty", 115, null);
        agencyLookup.add("nfrmpo", 116, null);
        agencyLookup.add("gvmc", 117, null);
        agencyLookup.add("ccmpo", 118, null);
        agencyLookup.add("wmsrdc", 119, null);
        agencyLookup.add("washtenaw", 12, null);
        agencyLookup.add("sacramento", 120, "sacramento", "ca");
        agencyLookup.add("tcrpc", 121, null);
        agencyLookup.add("clinton", 122, null);
        agencyLookup.add("delta", 123, null);
        agencyLookup.add("eastlansing", 124, null);
        agencyLookup.add("tcrpc-all", 125, null);
        agencyLookup.add("santafe-mpo", 126, null);
        agencyLookup.add("ksdot", 128, "ks");
        agencyLookup.add("mag-all", 129, null);
        agencyLookup.add("wayne", 13, null);
        agencyLookup.add("lakewood", 130, null);
        agencyLookup.add("oakland-scats", 132, null); // Oakland
        agencyLookup.add("cdot", 133, "co");
        agencyLookup.add("tmacog-odot", 134, null);
        agencyLookup.add("wcog", 135, null);
        agencyLookup.add("ridemetro", 136, null);
        agencyLookup.add("ottawa", 137, null);
        agencyLookup.add("scag", 138, null);
        agencyLookup.add("indympo", 139, null);
        agencyLookup.add("tia", 14, null);
        agencyLookup.add("bend", 140, null);
        agencyLookup.add("pasadena", 141, null);
        agencyLookup.add("njtpa", 142, null);
        agencyLookup.add("slocog", 144, null);
        agencyLookup.add("matsu", 145, null);
        agencyLookup.add("mrcog", 146, null);
        agencyLookup.add("sacog", 147, null);
        agencyLookup.add("tia-rochester-hills", 15, null);
        agencyLookup.add("adot-all", 150, null);
        agencyLookup.add("sandag", 151, null);
        agencyLookup.add("msu", 152, null);
        agencyLookup.add("katsmpo", 153, null);
        agencyLookup.add("farmington", 154, null);
        agencyLookup.add("kerncog", 155, null);
        agencyLookup.add("cag", 156, null);
        agencyLookup.add("idot2", 157, null);
        agencyLookup.add("tia-southfield", 16, null);
        agencyLookup.add("hawaiico", 160, null);
        agencyLookup.add("atrc", 161, null);
        agencyLookup.add("deldot", 162, "de");
        agencyLookup.add("lake-sumter", 163, null);
        agencyLookup.add("aspen", 165, "aspen", "co");
        agencyLookup.add("mdt-2014", 167, null);
        agencyLookup.add("pag", 169, null);
        agencyLookup.add("tia-troy", 17, null);
        agencyLookup.add("bhammpo", 171, null);
        agencyLookup.add("medot", 172, null);
        agencyLookup.add("austin", 173, "austin", "tx");
        agencyLookup.add("nhdot", 179, "nh");
        agencyLookup.add("clark", 18, null);
        agencyLookup.add("sanantonio", 180, "sanantonio", "tx");
        agencyLookup.add("saskatoon", 181, null);
        agencyLookup.add("mtc", 182, null);
        agencyLookup.add("california", 183, "ca");
        agencyLookup.add("clark-wa", 184, null);
        agencyLookup.add("ctdot", 185, "ct");
        agencyLookup.add("renton", 186, null);
        agencyLookup.add("lcog", 188, null);
        agencyLookup.add("ndot", 189, "nv");
        agencyLookup.add("semcog-all", 190, null);
        agencyLookup.add("tra", 192, null);
        agencyLookup.add("dc", 193, null);
        agencyLookup.add("cnhrpc", 195, null);
        agencyLookup.add("louisiana", 196, null);
        agencyLookup.add("crpc", 198, null);
        agencyLookup.add("hgac", 199, null);
        agencyLookup.add("detroit", 2, null);
        agencyLookup.add("trafficafric", 200, null);
        agencyLookup.add("calgary", 203, null);
        agencyLookup.add("chula-vista", 204, null);
        agencyLookup.add("nddot", 205, "nd");
        agencyLookup.add("wsdot", 206, "wa");
        agencyLookup.add("mapa", 207, null);
        agencyLookup.add("mdot", 21, "mi");
        agencyLookup.add("woodbuffalo", 211, null);
        agencyLookup.add("macog", 212, null);
        agencyLookup.add("seago", 213, null);        
        agencyLookup.add("wacog", 214, null);
        agencyLookup.add("nacog", 215, null);
        agencyLookup.add("fmpo", 216, null);
        agencyLookup.add("cympo", 217, null);
        agencyLookup.add("ympo", 218, null);
        agencyLookup.add("nircc", 219, null);
        agencyLookup.add("gbnrtc", 221, null);
        agencyLookup.add("oregon", 222, "or");
        agencyLookup.add("richardson", 223, null);
        agencyLookup.add("iowa", 225, "ia");
        agencyLookup.add("edmonton", 228, null);
        agencyLookup.add("morpc", 23, null);
        agencyLookup.add("ridot", 232, "ri");
        agencyLookup.add("vdot", 234, "va");
        agencyLookup.add("hamilton", 236, null);
        agencyLookup.add("morris", 238, null);
        agencyLookup.add("eaton", 24, null);
        agencyLookup.add("bmc", 240, null);
        agencyLookup.add("newhaven", 243, null);
        agencyLookup.add("moa", 244, null);
        agencyLookup.add("phila", 245, null);
        agencyLookup.add("dchc", 249, null);
        agencyLookup.add("odot", 25, null);
        agencyLookup.add("tgi", 250, null);
        agencyLookup.add("bcdcog", 251, null);
        agencyLookup.add("forksmpo", 254, null);
        agencyLookup.add("odot-nmds", 259, null);
        agencyLookup.add("madisonareampo", 261, null);
        agencyLookup.add("ncdot", 262, "nc");
        agencyLookup.add("tcrpc-pa", 263, null);
        agencyLookup.add("fresno", 264, null);
        agencyLookup.add("scmpo", 265, null);
        agencyLookup.add("svmpo", 266, null);
        agencyLookup.add("lhmpo", 267, null);
        agencyLookup.add("arlingtonva", 268, null);
        agencyLookup.add("pasco", 269, null);
        agencyLookup.add("pueblo", 270, null);
        agencyLookup.add("bcats", 271, null);
        agencyLookup.add("bc", 274, null);
        agencyLookup.add("ahtd", 275, null);
        agencyLookup.add("york", 276, null);
        agencyLookup.add("sccmo", 277, null);
        agencyLookup.add("disney", 278, null);
        agencyLookup.add("cityofws", 279, null);
        agencyLookup.add("sandag-nmds", 280, null);
        agencyLookup.add("dtop", 281, null);
        agencyLookup.add("scog", 282, null);
        agencyLookup.add("nmdot", 283, "nm");
        agencyLookup.add("bhjmpc", 284, null);
        agencyLookup.add("ocgov", 285, null);
        agencyLookup.add("bellevuewa", 287, null);
        agencyLookup.add("bfcog", 288, null);
        agencyLookup.add("tdot", 295, "tn");
        agencyLookup.add("springfieldmo", 296, null);
        agencyLookup.add("mccog", 297, null);
        agencyLookup.add("wydot", 298, "wy");
        agencyLookup.add("ingham", 3, null);
        agencyLookup.add("tmacog-bg", 32, null);
        agencyLookup.add("tmacog-lucas", 33, null);
        agencyLookup.add("tmacog-oregon", 34, null);
        agencyLookup.add("tmacog-toledo", 35, null);
        agencyLookup.add("tmacog-wood", 36, null);
        agencyLookup.add("bloomington", 37, null);
        agencyLookup.add("baltimore", 38, null);
        agencyLookup.add("semcog-cutline", 39, null);
        agencyLookup.add("minneapolis", 40, null);
        agencyLookup.add("lansing", 43, null);
        agencyLookup.add("idot", 44, "il");
        agencyLookup.add("montgomery", 46, null);
        agencyLookup.add("stgeorge", 47, null);
        agencyLookup.add("martin", 49, null);
        agencyLookup.add("livingston", 5, null);
        agencyLookup.add("gdot", 50, null);
        agencyLookup.add("farmington-mpo", 52, null);
        agencyLookup.add("aztec", 53, null);
        agencyLookup.add("bloomfield", 54, null);
        agencyLookup.add("sanjuan", 55, null);
        agencyLookup.add("mwvcog", 56, null);
        agencyLookup.add("nysdot", 57, "ny");
        agencyLookup.add("mag", 58, null);
        agencyLookup.add("acog", 59, null);
        agencyLookup.add("macomb", 6, null);
        agencyLookup.add("achd", 61, null);
        agencyLookup.add("modot", 64, "mo");
        agencyLookup.add("indot", 65, "in");
        agencyLookup.add("collier", 66, null);
        agencyLookup.add("osceola", 67, null);
        agencyLookup.add("adot", 68, "az");
        agencyLookup.add("mndot", 69, "mn");
        agencyLookup.add("monroe", 7, null);
        agencyLookup.add("lafayette", 70, null);
        agencyLookup.add("kcmo", 71, null);
        agencyLookup.add("vbgov", 72, null);
        agencyLookup.add("washoe", 73, null);
        agencyLookup.add("erie", 74, null);
        agencyLookup.add("jackson-or", 75, null);
        agencyLookup.add("lfucg", 76, null);
        agencyLookup.add("santaana", 77, null);
        agencyLookup.add("scpdc", 78, null);
        agencyLookup.add("gcmpc", 79, null);
        agencyLookup.add("oakland", 8, null);
        agencyLookup.add("houston", 80, null);
        agencyLookup.add("spc", 81, null);
        agencyLookup.add("hartford", 82, null);
        agencyLookup.add("sjtpo", 83, null);
        agencyLookup.add("lee", 84, null);
        agencyLookup.add("scdot", 85, "sc");
        agencyLookup.add("grpc", 87, null);
        agencyLookup.add("brevard", 88, null);
        agencyLookup.add("bistate", 89, null);
        agencyLookup.add("scats", 9, null);
        agencyLookup.add("noaca", 90, null);
        agencyLookup.add("wats", 91, null);
        agencyLookup.add("vtrans", 93, "vt");
        agencyLookup.add("coquitlam", 94, null);
        agencyLookup.add("suffolk", 95, null);
        agencyLookup.add("mhd", 96, "ma");
        agencyLookup.add("txdot", 97, "tx");
        agencyLookup.add("las-cruces-mpo", 98, null);
        agencyLookup.add("grandrapids", 99, null);

    }
    
    /**
     * Returns the current counter value and then increments it. The lock is the instance, while
     * the counter is static.
     */
    private synchronized long uniqueID() {
        return UNIQUEID++;
    }

    /**
     * Zero-pads month and day but not the year, so toYMD(2015, 3, 7) gives "2015-03-07".
     * parseScrapedDataFile reads the first ten characters of a cache file name back as this date,
     * so the year must have four digits.
     */
    private String toYMD(int year, int month_jan_eq_1, int day) {
        StringBuilder sdate = new StringBuilder();
        sdate.append(year);
        sdate.append('-');
        if (month_jan_eq_1 < 10) sdate.append('0');
        sdate.append(month_jan_eq_1);
        sdate.append('-');
        if (day < 10) sdate.append('0');
        sdate.append(day);
        return sdate.toString();
    }
    
    /**
     * Requests the monthly volume spreadsheet with sdate set to the first day of the month. mkdir
     * creates only the last directory level, unlike cacheFile's mkdirs. The 10 is passed to
     * downloadFile as given.
     */
    public File getMonthlyVolumeExcel(int agency_id, String stationID, int year, int month) throws Exception {
        String url = "http://nhdot.ms2soft.com/tcds/file_download.aspx?agency_id=" + agency_id + 
                "&type=MonthlyVolume&local_id=" + stationID +"&sdate=" + toYMD(year, month, 1);
        File dir = saveToDir.getScratchData(stationID);
        dir.mkdir();
        return simpleWebPageLoader.downloadFile(url, dir, 10);
    }
    
    /**
     * Builds the 24-hour chart page URL for one day. year_month_date is {year, month with January
     * = 1, day}, and the page it names is parsed by parseScrapedDataFile.
     */
    public String tcds_vgcs_24hr(int agency_id, String stationID, int[] year_month_date) {
        StringBuilder result = new StringBuilder("http://txdot.ms2soft.com");
        result.append("/tcds/graph/tcds_vgcs_24hr.aspx");
        result.append("?i="+stationID);
        result.append("&sdate="+toYMD(year_month_date[0],year_month_date[1],year_month_date[2]));
        result.append("&a="+agency_id); 
        return result.toString();
    }

    
    /**
     * Requests the same chart page with t=c for one vehicle class. A vclass of zero or less leaves
     * out the class parameter.
     */
    public String tcds_class_24hr(int agency_id, String stationID, int[] year_month_date, int vclass) {
        StringBuilder result = new StringBuilder("http://txdot.ms2soft.com");
        result.append("/tcds/graph/tcds_vgcs_24hr.aspx?t=c");
        result.append("&a="+agency_id); 
        result.append("&i="+stationID);
        result.append("&sdate="+toYMD(year_month_date[0],year_month_date[1],year_month_date[2]));
        if (vclass > 0) {
            result.append("&class="+vclass);
        }
        return result.toString();        
    }
    
    /**
     * The startDate here is month/day/year without padding, unlike toYMD, so {2015, 3, 7} becomes
     * "3/7/2015".
     */
    private String CountTypeSelector(int agency_id, String stationID, int[] year_month_date) {
        StringBuilder result = new StringBuilder("http://txdot.ms2soft.com");
        result.append("/tcds/ajax/CountTypeSelector.aspx");
        result.append("?agencyId=");        result.append(agency_id);
        result.append("&localId=");         result.append(stationID);
        result.append("&startDate=");       
        result.append(year_month_date[1]);  result.append('/');
        result.append(year_month_date[2]);  result.append('/');   
        result.append(year_month_date[0]);
        return result.toString();
    }
    
    /**
     * Asks for the WIM per-vehicle rows of one count ID, starting at row 1. addWIMDay passes a
     * page size of 2000000 and reads only this one page.
     */
    private String tcdsPerVehicleRawData(long countID, int pageSize) {
        StringBuilder result = new StringBuilder("http://txdot.ms2soft.com");
        result.append("/tcds/ajax/tcdsPerVehicleRawData.aspx");
        result.append("?ct=wim&id="); result.append(countID);
        result.append("&first=1&psize="); result.append(pageSize);
        return result.toString();
    }
    
    /**
     * Downloads the count-type list for one day and parses it into a label-to-count-ID map. The
     * scratch file is deleted in finally, so it is removed even when parsing throws.
     */
    private ScrapedCountTypeSelector getSelector(int MS2_AgencyID, String stationID, int[] ymd) throws Exception {
        String countSelectorURL = CountTypeSelector(MS2_AgencyID, stationID, ymd);
        File saveToFilename = cacheFile(MS2_AgencyID, stationID, ymd[0], ymd[1], ymd[2]);
        simpleWebPageLoader.download(countSelectorURL, saveToFilename, 10);
        ScrapedCountTypeSelector selector = new ScrapedCountTypeSelector();
        try {
            CopyUtils.parseStrings(saveToFilename, selector);
        } finally {
            saveToFilename.delete();
        }
        return selector;
    }
    
    /**
     * rec is null when called from convertToRawFormat; the state-code label is then skipped. The
     * file date FD is stamped with the current time, not the data time.
     */
    protected static RawTrafficData createRawTrafficData(AgencyRec rec, String stationID) {
        RawTrafficData result = new RawTrafficData();
        if (rec != null) {
            result.header.S.SL.addOtherSystemStationLabel("statecode", rec.stateID);
        }
        if (stationID != null) {
            result.header.S.SI.set(stationID);
        }

        result.header.F.FV.producerVersion = "SOLVEDEX Web Crawler";
        result.header.F.FD = System.currentTimeMillis();
        return result;
    }
    
    /**
     * Sorts before reading the first and last tallies. The range then runs from the first tally's
     * time to the last tally's actual end, replacing any range set earlier.
     */
    protected static void setStartEnd(RawTrafficData result) {
        result.sortTallies();
        VehicleTallyRec f1 = result.getFirstTally();
        VehicleTallyRec f2 = result.getLastTally();
        if (f1 != null) result.header.S.SR.setStartTime(f1.getTime());
        if (f2 != null) result.header.S.SR.setEndTime(f2.getTimeActualEnd());
    }
    
    /**
     * Returns null for an unknown agency key. Vehicle and axle fields are declared on the header
     * before any row is added, because ScrapeWIMFile fills these fields on each VehicleRec. A ymd
     * day of 0 asks for the whole month. The day loop then overwrites ymd[2], so the caller's
     * array holds the last day of the month afterwards.
     */
    public RawTrafficData getWIM(String ID, String stationID, int[] ymd, GCFUriGetListener listener) throws Exception {
        
        AgencyRec rec = findAgency(ID);
        if (rec == null) return null;
        
        RawTrafficData result = createRawTrafficData(rec, stationID);
        result.header.VV.addField(VehicleFieldsEnum.speed);
        result.header.VV.addField(VehicleFieldsEnum.mass);
        result.header.VV.addField(VehicleFieldsEnum.vclass);
        result.header.VV.addField(VehicleFieldsEnum.naxles);
        result.header.VV.addField(VehicleFieldsEnum.qc);
        result.header.VA.addField(AxleFieldsEnum.amass);
        result.header.VA.addField(AxleFieldsEnum.aspace); 
        WKClassificationSystemName._fhwaschemef.set(result.header.T);
         
        if (ymd[2] == 0 /* whole month */) {
            
            // Calendar months are zero-based here, hence ymd[1] - 1. The station range starts at
            // midnight on the first day of the month.
            GregorianCalendar date = RawFmtUtils.newGregorianCalendar(ymd[0], ymd[1] - 1, 1, 0);  
            result.header.S.SR.setStartTime(date.getTimeInMillis());
            int daysInMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = 1; day <= daysInMonth; day++) {
                if (listener != null) {
                    // Progress is the share of days already done: day 16 of a 30-day month reports
                    // 15/30 = 0.5.
                    listener.onProgress(1, (double)(day-1) / (double) daysInMonth);
                }
                ymd[2] = day;
                // A day that has no WIM count, or whose download or parse fails, is skipped
                // silently, so the month result can have gaps.
                try {
                    addWIMDay(rec.MS2_AgencyID, stationID, ymd, result);
                } catch (Exception ignore) {}
            }
            // The end time is midnight on the first day of the next month; for example, February
            // 2015 ends at 2015-03-01 00:00.
            date.add(Calendar.MONTH, 1);
            result.header.S.SR.setEndTime(date.getTimeInMillis());

        } else {
            
            // Single-day mode lets exceptions from addWIMDay reach the caller. The range is
            // exactly one day, from midnight to the next midnight.
            GregorianCalendar date = RawFmtUtils.newGregorianCalendar(ymd[0], ymd[1] - 1, ymd[2], 0);                
            result.header.S.SR.setStartTime(date.getTimeInMillis());
            addWIMDay(rec.MS2_AgencyID, stationID, ymd, result);
            date.add(Calendar.DAY_OF_MONTH, 1);
            result.header.S.SR.setEndTime(date.getTimeInMillis());
        
        }
        return result;
    }

    
    /**
     * Returns false without downloading rows when the count-type list has no "WIM" option.
     * Otherwise it parses the per-vehicle table using midnight of that day as the date base, and
     * deletes the file in finally.
     */
    public boolean addWIMDay(int MS2_AgencyID, String stationID, int[] ymd, RawTrafficData result) throws Exception {
        ScrapedCountTypeSelector selector = getSelector(MS2_AgencyID, stationID, ymd);
        long wim = selector.getWIM();
        if (wim == -1) return false;
        final String wimurl = tcdsPerVehicleRawData(wim, 2000000);
        File saveToFilename = cacheFile(MS2_AgencyID, stationID, ymd[0], ymd[1], ymd[2]);
        try {
            simpleWebPageLoader.download(wimurl, saveToFilename, 300);
            GregorianCalendar today = RawFmtUtils.newGregorianCalendar(ymd[0], ymd[1] - 1, ymd[2], 0);
            ScrapeWIMFile(saveToFilename, result, today.getTimeInMillis());
            return true;
        } finally {
            saveToFilename.delete();
        }
    }

    public RawTrafficData getAADT(String ID, String stationID) {
        
        AgencyRec rec = findAgency(ID);
        if (rec == null) return null;
        
        return null;
    }
        
    /**
     * Returns null for an unknown agency, or when neither today's page nor the earlier date that
     * page points to has data. After the first page, the walk always counts back from YMD_Prev,
     * even when today's page had data.
     */
    public RawTrafficData getMostRecentData(String agencyID, String stationID) throws Exception {
        AgencyRec rec = findAgency(agencyID);
        if (rec == null) return null;
        
        
        GregorianCalendar today = RawFmtUtils.newGregorianCalendarTodayStart();
        // Converts the calendar's zero-based month into the January = 1 form used by every URL
        // builder.
        int[] ymd_JanEq1 = new int[] {today.get(GregorianCalendar.YEAR), today.get(GregorianCalendar.MONTH)+1, today.get(GregorianCalendar.DAY_OF_MONTH)};
        
        String url = tcds_vgcs_24hr(rec.MS2_AgencyID, stationID, ymd_JanEq1);
        File saveToFilename = cacheFile(rec.MS2_AgencyID, stationID, ymd_JanEq1[0], ymd_JanEq1[1], ymd_JanEq1[2]);

        simpleWebPageLoader.download(url, saveToFilename, 60);

        RawTrafficData result = createRawTrafficData(rec, stationID);
        ArrayList<ScrapedDataFile> scrapedFilesWithData = new ArrayList<ScrapedDataFile>();
        ScrapedDataFile dataFile = parseScrapedDataFile(saveToFilename);
        
        // hasData treats a page with two or fewer rows as empty. Such a page is replaced by the
        // page at its PrevCount date.
        if (!dataFile.hasData()) {
            if (dataFile.YMD_Prev == null) {
                return null;
            }
            ScrapedDataFile prev = getAtDate(rec.MS2_AgencyID, stationID, dataFile.YMD_Prev);
            if ((prev == null) || !prev.hasData()) {
                return null;
            }
            scrapedFilesWithData.add(prev);
        } else {
            scrapedFilesWithData.add(dataFile);
        }
        
        // Walks back up to 6 more days before YMD_Prev and stops at the first day with no data.
        // YMD_FromPrev needs YMD_Prev, so the walk is skipped when it is null.
        for (int i=1; i < 7 && dataFile.YMD_Prev != null; i++) {
            ScrapedDataFile prev = getAtDate(rec.MS2_AgencyID, stationID, dataFile.YMD_FromPrev(-i));
            if ((prev == null) || !prev.hasData()) break;
            scrapedFilesWithData.add(prev);
        }
        
        // The list runs from newest to oldest. Each page is merged as totals (class -1), and its
        // file is deleted only when deleteTempFiles is set.
        for (ScrapedDataFile df : scrapedFilesWithData) {
            df.include(-1,result);
            checkDeleteTempFiles(df.originalFile);
        }
        
        // Sorting is needed because the days were merged newest first.
        checkAndRemoveDirections(result);
        result.sortTallies();
        return result;
    }   

    /**
     * Downloads and parses the 24-hour page for one date. The scratch file is left on disk, and
     * getMostRecentData may delete it later.
     */
    private ScrapedDataFile getAtDate(int agencyID, String stationID, int[] year_month_date) throws Exception {
        String url = tcds_vgcs_24hr(agencyID, stationID, year_month_date );
        File saveToFilename = cacheFile(agencyID, stationID, year_month_date[0], year_month_date[1], year_month_date[2]);
        simpleWebPageLoader.download(url, saveToFilename, 10);
        return parseScrapedDataFile(saveToFilename);
    }

    
    /**
     * Tries the three lookups in a fixed order and returns the first match, or null when all three
     * miss.
     */
    public AgencyRec findAgency(String ID) {
        AgencyRec rec = agencyLookup.getFromState(ID);
        if (rec == null) rec = agencyLookup.getFromDNS(ID);
        if (rec == null) rec = agencyLookup.getFromAgencyID(ID);
        return rec;
    }
    
    /**
     * Uses the first source that gives data for the first day: WIM when the count-type list has a
     * WIM ID above 0, then the per-class pages, then the volume pages. Later days use the class
     * pages only when the class source won; after WIM or volume they use the volume pages. For
     * example, a start of 2015-02-28 with numberOfDays 3 also fetches 2015-03-01 and 2015-03-02,
     * because the calendar rolls the month.
     */
    public RawTrafficData getDay(String ID, String stationID, int year, int monthJanEq1, int day, int numberOfDays) throws Exception {
        
        AgencyRec rec = findAgency(ID);
        if (rec == null) return null;

        int[] ymd = new int[]{year, monthJanEq1, day};
        
        
        ScrapedCountTypeSelector selector = getSelector(rec.MS2_AgencyID, stationID, ymd);
        long wim = selector.getWIM();
        RawTrafficData result = null;
        if (wim > 0) {
            // Any exception from getWIM is swallowed, so a failed WIM fetch falls through to the
            // class and volume pages.
            try {
                result = getWIM(ID, stationID, ymd, null);
            } catch (Exception ignore) {
            }
        }

        boolean getClassOrVol = false;
        
        if (result == null) {
            result = getDayClassByDirection(rec.MS2_AgencyID, stationID, year, monthJanEq1, day);
            if (result != null) {
                getClassOrVol = true;
            }
        }
        
        if (result == null) {
            result = getDayVolumesByDirection(rec.MS2_AgencyID, stationID, year, monthJanEq1, day);
            // Reset after the volume attempt, so extra days are fetched as volumes even when this
            // attempt returned null.
            getClassOrVol = false;
        }
        
        if (numberOfDays > 1) {
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year, monthJanEq1 - 1, day, 0);
            gc.add(Calendar.DAY_OF_MONTH, 1);
            for (int i = 1; i < numberOfDays; i++) {
                RawTrafficData nextresult = null;
                if (getClassOrVol) {
                    nextresult = getDayClassByDirection(rec.MS2_AgencyID, stationID, gc.get(GregorianCalendar.YEAR), 
                            gc.get(GregorianCalendar.MONTH) + 1, gc.get(GregorianCalendar.DAY_OF_MONTH));
                } else {
                    nextresult = getDayVolumesByDirection(rec.MS2_AgencyID, stationID, gc.get(GregorianCalendar.YEAR), 
                            gc.get(GregorianCalendar.MONTH) + 1, gc.get(GregorianCalendar.DAY_OF_MONTH));
                }
                // When the first day gave nothing, the first later day with data becomes the
                // result. The tallies of each later day are appended to it.
                if (nextresult != null) {
                    if (result == null) {
                        result = nextresult;
                    } else {
                        result.addTallies(nextresult.tallies());
                    }
                }                
                gc.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        
        // Recomputes the station range from the merged tallies. This replaces the whole-day range
        // that getWIM set.
        if (result != null) {
            setStartEnd(result);
        }
        return result;
    }
    
    /**
     * Returns null when the page has two or fewer rows. The values are merged as totals per
     * channel, and the scratch file is not deleted here.
     */
    public RawTrafficData getDayVolumesByDirection(int MS2_AgencyID, String stationID, int year, int monthJanEq1, int day) throws Exception {
        final String url = tcds_vgcs_24hr(MS2_AgencyID, stationID, new int[]{year, monthJanEq1, day});
        final File textFile = cacheFile(MS2_AgencyID, stationID, year, monthJanEq1, day);
        simpleWebPageLoader.download(url, textFile, 10);
        ScrapedDataFile dataFile = parseScrapedDataFile(textFile);
        if (!dataFile.hasData()) return null;
        RawTrafficData result = createRawTrafficData(agencyLookup.getFromAgencyID(MS2_AgencyID), stationID);
        dataFile.include(-1, result);
        checkAndRemoveDirections(result);
        return result;
    }
    
    
    /**
     * Fetches one page per class 1 to 14, each into a new scratch file. The arrays are sized
     * MAX_CLASS + 1 so that the index equals the class number; index 0 stays null.
     */
    public RawTrafficData getDayClassByDirection(int MS2_AgencyID, String stationID, int year, int monthJanEq1, int day) throws Exception {
        
        final int MAX_CLASS = 14;
        final String[] urls = new String[MAX_CLASS + 1];
        final ScrapedDataFile[] dataFilesByClassID = new ScrapedDataFile[MAX_CLASS + 1];
        for (int vclass = 1; vclass <= MAX_CLASS; vclass++) {
            urls[vclass] = tcds_class_24hr(MS2_AgencyID, stationID, new int[] {year, monthJanEq1, day}, vclass);
        }
        
        boolean hadData = false;
        
        for (int vclass = 1; vclass <= MAX_CLASS; vclass++) {
            final File textFile = cacheFile(MS2_AgencyID, stationID, year, monthJanEq1, day);
            simpleWebPageLoader.download(urls[vclass], textFile, 10);
            ScrapedDataFile dataFile = parseScrapedDataFile(textFile);
            if (dataFile.hasData()) {
                dataFilesByClassID[vclass] = dataFile;
                hadData = true;
            }
        }
        
        // Returns null only when no class page had more than two rows.
        if (!hadData) return null;

        RawTrafficData result = createRawTrafficData(agencyLookup.getFromAgencyID(MS2_AgencyID), stationID);

        // On the first pass the class tally is switched on through setAll with class 1. Each later
        // pass raises HighestClassID to vclass whenever vclass is above getMaximumBin().
        for (int vclass = 1; vclass <= MAX_CLASS; vclass++) {
            if (!result.header.T.TC.isRecording()) {
                result.header.T.TC.setAll(null, vclass, 0);                
            } else if (vclass > result.header.T.TC.getMaximumBin()) {
                result.header.T.TC.HighestClassID = vclass;
            }
        }

        // The classification scheme follows HighestClassID: exactly 14 selects _fhwaschemef, 15 or
        // more selects _fhwaschemef15, and a lower value leaves T unchanged.
        if (result.header.T.TC.HighestClassID == 14) {
            WKClassificationSystemName._fhwaschemef.set(result.header.T);
        } else if (result.header.T.TC.HighestClassID >= 15) {
            WKClassificationSystemName._fhwaschemef15.set(result.header.T);
        }
        
        // Each class page adds its values into the same tallies, which are matched by channel and
        // start time. So totalMotorized ends as the sum over classes, and countsVehType holds the
        // per-class split.
        for (int vclass = 1; vclass <= MAX_CLASS; vclass++) {
             if (dataFilesByClassID[vclass] != null) {
                 dataFilesByClassID[vclass].include(vclass, result);
             }
        }
        
        checkAndRemoveDirections(result);
        setStartEnd(result);
        
        return result;
    }
    
    
    
    /**
     * Returns null for an unknown agency or when no day of the month had data. The time range set
     * by convertToRawFormat is then replaced by the whole calendar month.
     */
    public RawTrafficData getMonthByDirection(String ID, String stationID, int year, int month, GCFUriGetListener listener) throws Exception {


        AgencyRec rec = findAgency(ID);
        if (rec == null) return null;
        
        RawTrafficData result = null;
        
        List<File> files = getMonthByDirection(rec.MS2_AgencyID, stationID, year, month, listener);
        try {
        // Passing true makes convertToRawFormat delete no-data files whatever deleteTempFiles
        // says. The finally block then deletes all files when the flag is set.
        result = convertToRawFormat(files, true);
        } finally {
            if (deleteTempFiles) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        

        
        if (result == null) return null;
        
        // For year 2015 and month 2, the range becomes 2015-02-01 00:00 to 2015-03-01 00:00.
        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year, month - 1, 1, 0);
        long startTime = gc.getTimeInMillis();
        gc.add(Calendar.MONTH, 1);
        result.header.S.SR.set(startTime, gc.getTimeInMillis());
        
        return result;
    }
    
    /**
     * listener is called with no null check and must not be null. A false from onProgress throws
     * StopFetchingException, which leaves the caller before its try block, so files already
     * downloaded are not deleted by the caller.
     */
    public List<File> getMonthByDirection(int agency_id, String stationID, int year, int month, GCFUriGetListener listener) throws Exception {
        
        ArrayList<File> result = new ArrayList<File>();
        boolean continueFetching;
        continueFetching = listener.onProgress(1, 0);
        if (!continueFetching) throw new StopFetchingException();

        GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(year, month -1, 1, 0);
        double daysInMonth = gc.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        // Every day's file is added to the list whether or not the page has data.
        // convertToRawFormat sorts out the empty ones later.
        for (int day = 1; day <= daysInMonth; day++) {
            final String url = tcds_vgcs_24hr(agency_id, stationID, new int[]{year, month, day});
            File saveToFilename = cacheFile(agency_id, stationID, year, month, day);
            simpleWebPageLoader.download(url, saveToFilename, 10);
            result.add(saveToFilename);
            // Progress is reported after each download as (day - 1) / days, so day 1 reports 0.0.
            // A final call after the loop reports 1.
            continueFetching = listener.onProgress(1, (double)(day-1) / daysInMonth);
            if (!continueFetching) throw new StopFetchingException();
        }
        listener.onProgress(1, 1);
        return result;
    }
        
    /**
     * The date comes from the first ten characters of the file name split on '-', which matches
     * the names cacheFile writes. Any other name fails here.
     */
    private ScrapedDataFile parseScrapedDataFile(File textFile) throws Exception {
        final int[] ymd = RawFmtUtils.splitInt(textFile.getName().substring(0, 10), '-');
        final ScrapedDataFile data = new ScrapedDataFile(textFile, ymd);
        final ScrapeData seek = new ScrapeData();
        CopyUtils.parseStrings(textFile, seek);
        if (seek.foundDataLine != null) {
            // Single quotes are turned into double quotes so the JSON parser accepts the array.
            // Each row is [time text, total, other values...]; for example, ['1:00 AM', 120, 70,
            // 50] gives total 120 and otherValues {70, 50}.
            List dayData = JSONUtils.stringToJSONArr(seek.foundDataLine.replace('\'', '"')); 
            for (int i=0; i < dayData.size(); i++) {
                List hourItems = (List) dayData.get(i);
                String timeStr = hourItems.get(0).toString();
                Number total = (Number)hourItems.get(1);
                TimeAndValue tv = new TimeAndValue(timeStr, total.intValue());
                data.tvs.add(tv);
                // otherValues holds 8 entries, so a row with more than ten elements throws
                // ArrayIndexOutOfBoundsException.
                for (int c = 2; c < hourItems.size(); c++) {
                    Number otherValue = (Number)hourItems.get(c);
                    tv.otherValues[c-2] = otherValue.intValue();
                }
            }
        }
        
        // Each ChangeDate value arrives as month/day/year and is stored as {year, month, day}.
        // Dates the page does not report stay null.
        if (seek.changeDates.size() > 0) {
            for (Map.Entry<ChangeDate, String> cDa : seek.changeDates.entrySet()) {
                switch (cDa.getKey()) {
                    case FirstCount:
                        data.YMD_First = parseMDY(cDa.getValue());
                        break;
                    case PrevCount:
                        data.YMD_Prev = parseMDY(cDa.getValue());
                        break;
                    case NextCount:
                        data.YMD_Next = parseMDY(cDa.getValue());
                        break;
                    case LastCount:
                        data.YMD_Last = parseMDY(cDa.getValue());
                        break;                 
                }
            }
        }
        
        // Column specs are kept in page order. include later uses only those whose type is
        // "number".
        for (String colLine : seek.foundCols) {
            data.columns.add(new ColumnInfo(colLine));
        }
        
        if (seek.foundInfoLine != null) {
            data.titleLine = new TitleLine(seek.foundInfoLine);
        }
        
        return data;
        
    }

    /**
     * Reorders "3/7/2015" into {2015, 3, 7}. Input with fewer than three parts throws.
     */
    private int[] parseMDY(String value) {
        int[] mdy = RawFmtUtils.splitInt(value, '/');
        int[] result = new int[3];
        result[0] = mdy[2]; // Year
        result[1] = mdy[0]; // Month
        result[2] = mdy[1]; // Day
        return result;
    }

    /**
     * A directory is not removed itself; only its direct children are deleted, and deleting a
     * non-empty subdirectory among them fails.
     */
    private void checkDeleteTempFiles(File fd) {
        if (!deleteTempFiles) return;
        if (!fd.exists()) return;
        if (fd.isFile()) {
            fd.delete();
        } else {
            for (File f : fd.listFiles()) {
                f.delete();
            }
        }
    }
    
    /**
     * Names look like "2015-03-07.<counter>.html". The counter keeps repeated requests for one
     * date apart, and parseScrapedDataFile depends on the date prefix.
     */
    private File cacheFile(int agency_id, String stationID, int year, int month_jan_eq_1, int day) {
        String fileName = toYMD(year, month_jan_eq_1, day) + "." + uniqueID() + ".html";
        File d = saveToDir.getScratchData(stationID);
        d.mkdirs();
        return new File(d, fileName);
    }
    
    /**
     * Only regular files directly inside dir are read; subdirectories are skipped. Every name must
     * begin with a yyyy-MM-dd date, and files without data are deleted.
     */
    public RawTrafficData convertDirToRawFormat(File dir) throws Exception {
        final ArrayList<File> files = new ArrayList<File>();
        for (File f : dir.listFiles()) {
            if (f.isFile()) files.add(f);
        }
        return convertToRawFormat(files, true);
    }
    
    /**
     * A failure on any file is rethrown as an Exception whose message is
     * "parent-directory/file-name", with the original as its cause, which stops the whole
     * conversion. Returns null when no file added a tally.
     */
    private RawTrafficData convertToRawFormat(List<File> textFiles, boolean deleteFilesWithNoData) throws Exception {
               
        final RawTrafficData result = createRawTrafficData(null, null);
        
        for (File textFile : textFiles) {
            try {
            ScrapedDataFile dataFile = parseScrapedDataFile(textFile);
            if (dataFile.hasData()) {
                dataFile.include(-1, result);
            } else if (deleteFilesWithNoData) {
                    textFile.delete();
            }
            
            } catch (Exception ex) {
                throw new Exception(textFile.getParentFile().getName() + '/' + textFile.getName(), ex);
            }
            
        }
        
        if (result.numberOfTallies() == 0) return null;
        
        checkAndRemoveDirections(result);
        setStartEnd(result);
        return result;
    }
    
    /**
     * Channel 0 holds the combined "SUM" columns, and directional columns get other channel IDs.
     * When any directional channel tallied vehicles, channel 0 is removed; when only channel 0
     * did, the directional ones are removed; when none did, nothing changes. For example, {0: 500,
     * 1: 260, 2: 240} drops channel 0, and {0: 500, 1: 0, 2: 0} drops channels 1 and 2.
     */
    private void checkAndRemoveDirections(RawTrafficData result) throws Exception {
        // With one channel or none there is nothing to choose between.
        if (result.header.S.getNumberOfChannels() <= 1) return;
        ChannelData combinedChannel = result.header.S.getChannel(0);
        if (combinedChannel != null) {
            if (combinedChannel.getToDirID() != ChannelDirEnum.undefined.getCode()) {
                combinedChannel = null;
            }
        }
                
        // Keys are channel IDs and values are the motorized vehicle totals over all tallies of
        // that channel.
        Map<Integer, Integer> counts = result.getTalliedMotorizedVehsByChannel();  
        int countOfCombinedDirection = 0;
        int countOfNonCombinedDirection = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            if (e.getKey() == 0) {
                //Combined direction
                countOfCombinedDirection = e.getValue();
            } else {
                countOfNonCombinedDirection += e.getValue();
            }
        }
        
        if (countOfNonCombinedDirection > 0) {
            RemoveChannel rc = new RemoveChannel(0);
            rc.operate(result);            
        } else if (countOfCombinedDirection > 0) {
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                if (e.getKey() != 0) {
                    RemoveChannel rc = new RemoveChannel(e.getKey());
                    rc.operate(result);  
                }
            }
        }
        
    }
    
    /**
     * Collects every option on each line into countTypes, keyed by the option text, with its value
     * attribute parsed as a Long count ID. A label that appears twice keeps the later ID.
     */
    static class ScrapedCountTypeSelector implements CopyUtils.OnReadLine {
        public Map<String, Long> countTypes = new HashMap<String, Long>();
        //seek               "<option value='36295170'>WIM</option>" + "\n" +
        //                   "<option value='36296381'>VOLUME</option>" + "\n"
        public boolean receive(int lineNumber, String line) {
            int pos2 = 0;
            // receive returns true for every line, whether or not an option was found.
            int pos1 = line.indexOf("<option ", pos2);
            if (pos1 == -1) return true;
            
            // The offsets skip past the markers: 8 is the length of "<option ", 7 of "value='", 2
            // of "'>" and 9 of "</option>".
            pos2 = line.indexOf("</option>", pos1 + 8);
            if (pos2 == -1) return true;
            
            while (pos2 > -1) {                

                // The value text runs from after "value='" up to "'>", and the label runs from
                // there to "</option>". An option without a quoted value is skipped, but the
                // search still moves on to the next option.
                int v1 = line.indexOf("value='", pos1 + 8);
                if (v1 > -1) {
                    int v2 = line.indexOf("'>", v1+7);
                    if (v2 > -1) {
                        String value = line.substring(v1+7, v2);
                        String countID = line.substring(v2+2, pos2);
                        countTypes.put(countID, Long.parseLong(value));
                    }                    
                }
                pos1 = line.indexOf("<option ", pos2 + 9);
                if (pos1 == -1) return true;
                pos2 = line.indexOf("</option>", pos1 + 8);
                if (pos2 == -1) return true;
               
            }
            
            
            return true;
        }
        /**
         * Each getter matches its label exactly, case included, and returns -1 when the page had
         * no such option.
         */
        public long getWIM() {
            Long result = countTypes.get("WIM");
            return (result != null) ? result : -1;
        }
        public long getVOL() {
            Long result = countTypes.get("VOLUME");
            return (result != null) ? result : -1;
        }
        public long getCLS() {
            Long result = countTypes.get("CLASS");
            return (result != null) ? result : -1;
        }
        public long getSPD() {
            Long result = countTypes.get("SPEED");
            return (result != null) ? result : -1;
        }
    }
    
    /**
     * Holds one parsed chart page: its date from the file name, its rows, its column specs, its
     * optional title line, and up to four related count dates, each of which is null when the page
     * does not report it.
     */
    static class ScrapedDataFile {
        
        public final File originalFile;
        
        final int[] ymd; //< year, month, day
        ScrapedDataFile(File s, int[] ymd) {
            this.originalFile = s;
            this.ymd = ymd;
        }
        final ArrayList<TimeAndValue> tvs = new ArrayList<TimeAndValue>();
        TitleLine titleLine; 
        final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        
        int[] YMD_Prev;
        int[] YMD_Next;
        int[] YMD_First;
        int[] YMD_Last;
        
        /**
         * Builds a new list on each call. Values are later chosen by channel ID in
         * getChannelValue, not by a column's position in this list.
         */
        public List<ColumnInfo> getDataColumns() {
            ArrayList<ColumnInfo> result = new ArrayList<ColumnInfo>();
            for (ColumnInfo col : columns) {
                if (col.isDataColumn()) {
                    result.add(col);
                }
            }
            return result;
        }
        
        /**
         * YMD_Prev must not be null. The calendar handles month and year changes, so {2015, 3, 1}
         * with -1 gives {2015, 2, 28}.
         */
        int[] YMD_FromPrev(int daysFrom) {
            GregorianCalendar gc =  RawFmtUtils.newGregorianCalendar(YMD_Prev[0], YMD_Prev[1] - 1, YMD_Prev[2], 0);
            gc.add(Calendar.DAY_OF_MONTH, daysFrom);
            int[] result = new int[3];
            result[0] = gc.get(GregorianCalendar.YEAR);
            result[1] = gc.get(GregorianCalendar.MONTH) + 1;
            result[2] = gc.get(GregorianCalendar.DAY_OF_MONTH);
            return result;
        }
        
        /**
         * Needs at least three rows. include reads the first two rows to find the tally duration,
         * so it must not be called on a page with fewer than two.
         */
        public boolean hasData() {
            return tvs.size() > 2;
        }
        
        /**
         * First makes sure the motorized field exists and that every data column has a channel.
         * Then, only while the duration is still off, it sets the duration, adds each row's values
         * to the tallies and, when a title line was found, copies its labels.
         */
        public void include(int vclass /* -1 = no vclass */, RawTrafficData result) throws Exception {
            if (!result.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized)) {
                result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
            }
            for (ColumnInfo col : this.getDataColumns()) {
                col.setChannel(result.header.S);
            }
            
            if (result.header.T.TD == TallyDurationEnum.off) {
                // Only the minute fields are compared: rows at 1:00 AM and 2:00 AM differ by 0,
                // which means hourly, while rows at 1:00 and 1:15 give 15 minutes.
                int durationMins = tvs.get(1).minute - tvs.get(0).minute; 
                if (durationMins == 0) {
                    result.header.T.TD = TallyDurationEnum.hr;
                } else {
                    result.header.T.TD = TallyDurationEnum.fromMinutes(durationMins);
                }
            }
            List<ColumnInfo> dataCols = this.getDataColumns();
            // Every row uses the same dataCols list, so the column-to-channel mapping is fixed
            // before any value is stored.
            for (TimeAndValue tv : tvs) {
                tv.addMotorizedToTallies(ymd, dataCols, vclass, result);
            }
            
            if (titleLine != null) {
                result.header.S.SL.addStationLabel(StationLabelElementField.description, titleLine.description);
                result.header.S.SL.addStationLabel(StationLabelElementField.regionname, titleLine.regionname);
                result.header.S.SL.addStationLabel(StationLabelElementField.pathid, titleLine.pathid);
            }

            
        }
        
        @Override
        public String toString() {
            return ymd[0] +"-"+ ymd[1] +"-"+ ymd[2] + " " + originalFile.getName();
        }
        
    }
    
    /**
     * Parses one data.addColumn argument string: the text before the first comma, without quotes,
     * is the type, and the rest, trimmed and without quotes, is the name. For example, "'number',
     * 'Total'" gives type "number" and Name "Total".
     */
    private static class ColumnInfo {
        
        public String jscript_type;
        public String Name;
        /**
         * Stays -1 until setChannel runs, and for columns that are not "number" columns it stays
         * -1 for good.
         */
        private int channelID = -1;
        ColumnInfo(String line) {
            // A spec with no comma makes substring(0, -1) throw, which ends parsing of the page.
            int pos = line.indexOf(',');
            jscript_type = line.substring(0,pos).replace("'","");
            Name = line.substring(pos+1).trim().replace("'","");
        }
        public boolean isDataColumn() {
            return jscript_type.equalsIgnoreCase("number");
        }
        public ChannelDirEnum getDir() {
            try {
                // The lower-cased first letter of the name is looked up as a ChannelDirEnum
                // constant. An empty name or an unmatched letter gives undefined, and the column
                // is then treated as the combined column.
                return ChannelDirEnum.valueOf(Name.substring(0,1).toLowerCase());
            } catch (Exception ex) {
                return ChannelDirEnum.undefined;
            }
        }
        /**
         * A direction that already has a channel reuses the first channel whose to1 direction
         * matches. A new direction gets the ID one above the value at index 1 of
         * getMinMaxChannelID, and its from side is set to the opposite direction. The combined
         * column always maps to channel 0, which is created on first use.
         */
        public void setChannel(RawTrafficDataStation S) {
            if (!isDataColumn()) return;
            ChannelDirEnum dir = getDir();
            if (dir != ChannelDirEnum.undefined) {
                if (S.getToDirections().contains(dir)) {
                    for (ChannelData ch : S.getAllChannels()) {
                        if (ch.to1.getDir() == dir) {
                            channelID = ch.getChannelID();
                            break;
                        }
                    }       
                } else {
                    channelID = S.getMinMaxChannelID()[1] + 1;
                    ChannelData ch = S.addChannel(channelID, dir.getCode(), ChannelLaneData.undefined.getCode());        
                    ch.from.setDir(dir.getOppositeDir());
                }

            } else {  //< this is a 'SUM'
                channelID = 0;
                if (!S.hasChannel(0)) {
                    S.addChannel(channelID);
                }

            }
        }
        public int getChannelID() {
            return channelID;
        }
        @Override
        public String toString() {
            return Name + ": " + jscript_type + " - CH " + channelID;
        }
    }
    
    /**
     * Splits the chart's centered header text. Two parts give only report and date. Otherwise it
     * expects station, region/route/description, report and date, and fewer than four parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private static class TitleLine {

        
        public String regionname;
        public String pathid;
        public String description;
        
        public String dateStr;
        
        public String stationID;
        public String report;
        private String regionroutedesc;
        
        TitleLine(String line) {
            // Every " -" becomes a separator, so "A - B - C - D" splits into "A", " B", " C" and "
            // D", which are then trimmed. A name that itself contains " -" also splits there.
            line =line.replace(" -", "|");
            // station | region/route/description | report | date
            String[] station_regionroutedesc_report_date = RawFmtUtils.split(line, '|');
            if (station_regionroutedesc_report_date.length == 2) {
                report = station_regionroutedesc_report_date[0].trim();
                dateStr = station_regionroutedesc_report_date[1].trim();
                return;
            }
            
            stationID = station_regionroutedesc_report_date[0].trim();
            report = station_regionroutedesc_report_date[2].trim();
            dateStr = station_regionroutedesc_report_date[3].trim();
            regionroutedesc  = station_regionroutedesc_report_date[1].trim();
            // An empty middle part leaves regionname, pathid and description all null.
            if (regionroutedesc.length() == 0) return;
            
            try {
                // region, path and description are separated by runs of spaces
                int pos1 = regionroutedesc.indexOf("  ");
                int pos2 = regionroutedesc.indexOf("  ", pos1 + 3);
                regionname = regionroutedesc.substring(0, pos1).trim();
                pathid = regionroutedesc.substring(pos1+3, pos2).trim();
                description =  regionroutedesc.substring(pos2+3).trim();
            } catch (Exception ex) {
            }
            
            // When the split failed before regionname was set, the whole middle part is kept as
            // pathid.
            if (regionname == null) pathid = regionroutedesc;
            
        }
        
    }
    
    /**
     * Converts "h:mm[:ss] AM/PM" into a 24-hour hour: 12 AM becomes 0, 12 PM stays 12, 1 PM
     * becomes 13, and 11 AM stays 11. Text without a space makes substring(0, -1) throw.
     */
    static class Time_AMPM {
        public String AM_PM;
        public int hour;
        public int minute;
        public int second;
        
        public Time_AMPM(String time) {
            //12:00 AM
            int pos2 = time.indexOf(' ');
            int[] hms = RawFmtUtils.splitInt(time.substring(0, pos2), ':');
            hour = hms[0];
            minute = hms[1];
            second = (hms.length > 2) ? hms[2] : 0;
            AM_PM = time.substring(pos2+1);
            if (hour == 12) {
                if (AM_PM.equalsIgnoreCase("AM")) hour = 0;
            } else if (AM_PM.equalsIgnoreCase("PM") && hour < 12) {
                hour += 12;
            }
            
        }
    }
    
    /**
     * Holds one chart row: the total is the first number and at most 8 further numbers follow in
     * otherValues.
     */
    private static class TimeAndValue extends Time_AMPM {
       
        public final int total;
        public final int[] otherValues = new int[8]; 
        
        TimeAndValue(String time, int total) {
            super(time);
            this.total= total;
        }
                
        /**
         * Channel 0 reads the total, and channel n reads otherValues[n - 1], so channel 2 takes
         * the third number in the row. A channel above 8 throws.
         */
        private int getChannelValue(int ch) {
            if (ch == 0) {
                return total;
            } else {
                return otherValues[ch-1];
            }
        }
        
        /**
         * Builds the row's date at its hour with minutes dropped; the minute is added separately
         * by addMotorizedToTallies.
         */
        public GregorianCalendar getHour(int[] ymd) {
            return RawFmtUtils.newGregorianCalendar(ymd[0], ymd[1] - 1, ymd[2], hour);
        }
        
        /**
         * For each data column it reuses the tally that has the same channel and start time, or
         * else creates one, so calls for several class pages or days meet in one tally. The scan
         * walks all existing tallies for each column, so cost grows with the number of tallies.
         */
        private List<VehicleTallyRec> addMotorizedToTallies(int[] ymd, 
                List<ColumnInfo> columns,
                int vclass /* -1 = no vclass */,
                RawTrafficData result) throws Exception {
            List<VehicleTallyRec> tallies = new ArrayList<VehicleTallyRec>();
            final long time = getHour(ymd).getTimeInMillis();
            // For example, 1:15 PM gives the 13:00 hour plus 15 × 60000 ms, which is 13:15.
            final long timeTallyStart = time + (minute * 60000); //< assumes the minute is the count period minute
            for (ColumnInfo col : columns) {
                final VehicleTallyRec tally;
                
                VehicleTallyRec tally1 = null;
                for (VehicleTallyRec vt : result.tallies()) {
                    if ((vt.channelID == col.getChannelID()) && vt.getTimeActualStart() == timeTallyStart) {
                        tally1 = vt;
                        break;
                    }
                }
                if (tally1 == null) {
                    // A sub-hour duration creates the tally at the hour start with the sub-period
                    // index that this minute falls into. Hourly or longer durations use period 0.
                    if (result.header.T.TD.isSubHour()) {
                        int period = result.header.T.TD.getHourlySubPeriod(this.minute);
                        tally1 = result.header.T.create(col.getChannelID(),  period, time);
                    } else {
                        tally1 = result.header.T.create(col.getChannelID(),  0, time);
                    }
                    result.addTally(tally1);
                }
                
                tally = tally1;
                if (vclass < 0) {
                    // Totals overwrite the value, so including the same channel and time twice
                    // keeps the later value. Class values instead add up, and zero or negative
                    // class values are ignored.
                    tally.trafficmonitoring.totalMotorized = this.getChannelValue(col.getChannelID());
                } else {
                    int vclassValue = this.getChannelValue(col.getChannelID());
                    if (vclassValue > 0) {
                        tally.trafficmonitoring.totalMotorized += vclassValue;
                        tally.countsVehType.add(vclass, vclassValue);
                    }
                }
                
                // Widens the station range as rows arrive: the start moves back to the earliest
                // hour seen, and the end moves forward to the latest tally end.
                if (!result.header.S.SR.hasStartTime() || result.header.S.SR.getStartTime() > time) {
                    result.header.S.SR.setStartTime(time);
                }
                
                if (!result.header.S.SR.hasEndTime() || result.header.S.SR.getEndTime() < tally.getTimeActualEnd()) {
                    result.header.S.SR.setEndTime(tally.getTimeActualEnd());
                }
                tallies.add(tally);
            }
            return tallies;
        }

    }
    
    /**
     * The constant names are the id attribute texts that ScrapeData passes to valueOf. An id other
     * than these four throws IllegalArgumentException.
     */
    enum ChangeDate {
        FirstCount,
        PrevCount,
        NextCount,
        LastCount
    }
    
    
    /**
     * Turns each body row of the downloaded table into one VehicleRec. today is midnight of the
     * count day in milliseconds and supplies the date part of each vehicle time. A row that fails
     * to parse or convert, such as one with a non-numeric cell or an unknown direction letter, is
     * counted and skipped.
     */
    public void ScrapeWIMFile(File saveToFilename, RawTrafficData result, long today) throws Exception {
        int errors = 0;
        HTMLTableX table = GetTable.convertToHTMLTable(saveToFilename,false);
        for (int row = 0; row < table.numberOfBodyRows(); row++) {
            WIMRow rec = new WIMRow();
            try {
                rec.parse(table.getBodyRow(row));
                VehicleRec obs = rec.toVehicleRec(result.header, today);
                result.addObservation(obs);
            } catch (Exception ex) {
                // Rows that cannot be parsed are skipped
                errors++;
            }
        }
    }
    
    /**
     * Reads cells in a fixed order: time, error text, direction, lane, class, speed, gross weight,
     * axle count, then a weight cell and a spacing cell for each axle. The arrays hold 50 values,
     * so a row with 50 or more axles throws and ScrapeWIMFile skips it.
     */
    static class WIMRow {
        public String Time;
        public String Err;
        public String Dir;
        public int Ln;
        public int Class;
        public double Speed;
        public double GVW;
        public int Axles;
        public double[] Wgt= new double[50];
        public double[] Spc= new double[50];
        
        private void parse(HTMLTableX.HTMLTableXRow row) {
            int col = 0;
            Time = row.getCellValue(col++);
            Err = row.getCellValue(col++);
            Dir = row.getCellValue(col++);
            Ln = Integer.parseInt(row.getCellValue(col++));
            Class = Integer.parseInt(row.getCellValue(col++));
            Speed = Double.parseDouble(row.getCellValue(col++));
            GVW= Double.parseDouble(row.getCellValue(col++));
            Axles = Integer.parseInt(row.getCellValue(col++));
            // Empty weight or spacing cells leave the array entry at 0.
            for (  int a = 0; a < Axles; a++) {
                String wgt = row.getCellValue(col++);
                if (wgt.length() > 0) Wgt[a] = Double.parseDouble(wgt);
                String spc = row.getCellValue(col++);
                if (spc.length() > 0) Spc[a+1] = Double.parseDouble(spc);                
            }
           
        }
        
        
        
        public VehicleRec toVehicleRec(RawTrafficDataHeader header, long today) {
            // The lower-cased first letter of Dir must name a ChannelDirEnum constant. The channel
            // is looked up by opposite direction, direction and lane; when none exists, one is
            // added with the ID numberOfChannels + 1 and its from side set to the opposite
            // direction.
            ChannelDirEnum to1Dir = ChannelDirEnum.valueOf(Dir.substring(0,1).toLowerCase());
            ChannelLaneData toLane = ChannelLaneData.fromCode(Ln);
            ChannelData channel = header.S.getChannel(to1Dir.getOppositeDir(), to1Dir, toLane);
            if (channel == null) {
                channel = header.S.addChannel(header.S.getNumberOfChannels() + 1, to1Dir.getCode(), toLane.getCode());
                channel.from.setDir(to1Dir.getOppositeDir());
            }

            Time_AMPM t = new Time_AMPM(Time);
            // Only the clock fields are overwritten, so the vehicle time is the count day plus the
            // row's 24-hour time.
            GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(today);
            gc.set(GregorianCalendar.HOUR_OF_DAY, t.hour);
            gc.set(GregorianCalendar.MINUTE, t.minute);
            gc.set(GregorianCalendar.SECOND, t.second);
            VehicleRec result = header.VV.create(channel.getChannelID(), gc.getTimeInMillis());
            
            result.naxles = Axles;
            
            // Converts thousands of pounds to kilograms: a GVW of 80 gives 80000 / 2.20462, about
            // 36287 kg. Axle weights below use the same factor.
            result.massKg = GVW * 1000 / 2.20462;
            // Converts miles per hour to kilometres per hour: 55 gives about 88.5.
            result.speedKph = Speed * 1.60934;
            result.otherClassifications.vclassType[0] = Class;
            
            // Any text in the error cell marks the vehicle with qc = 1; an empty cell leaves qc
            // untouched.
            if (Err.length() > 0) {
                result.otherClassifications.qc = 1;
            }
            
            for (int a =0; a < Axles; a++) {
                AxleRec axl = result.addAxle();
                axl.amassKg = Wgt[a] * 1000 / 2.20462;
                // Converts feet to metres: a spacing of 14 gives about 4.27 m.
                axl.aspaceMeters = Spc[a] * .3048;
            }
            
            return result;
        }
                
    }
    
    
    /**
     * Scans every line for four markers: the data rows, the column specs, the change dates and the
     * centered title. A later match replaces foundDataLine or foundInfoLine, while column specs
     * and change dates build up across lines.
     */
    private static class ScrapeData implements CopyUtils.OnReadLine {
        
        private String seekData = "data.addRows([[";   
        private String seekInfo = "text-align:center;'>";   
        private String seekCols = "data.addColumn(";
        
        
        private String seekChangeDate = "\"ChangeDate(";
        
        String foundDataLine = null;
        String foundInfoLine = null;
        final List<String> foundCols = new ArrayList<String>();
        final HashMap<ChangeDate, String> changeDates = new HashMap<ChangeDate, String>();
        String firstCount;
        String prevCount;
        String nextCount;
        String lastCount;
        
        public boolean receive(int lineNumber, String line) {

            int pos1;
            int pos2;
            
            pos1 = line.indexOf(seekData);
            if (pos1 > -1) {
                pos2 = line.indexOf(");",pos1);
                // The start is two characters before the marker's end, which keeps the "[["
                // opening. So "data.addRows([['12:00 AM', 5]]);" yields "[['12:00 AM', 5]]". A
                // line without ");" after the marker throws.
                foundDataLine = line.substring(pos1+seekData.length()-2, pos2); 
            }
            
            pos1 = line.indexOf(seekCols);
            if (pos1 > -1) {                
                // The loop picks up several addColumn calls on one line, taking each argument text
                // up to its ");" and going on searching from there.
                while (pos1 > -1) {
                    pos2 = line.indexOf(");",pos1);
                    if (pos2 > -1) {
                        String colLine = line.substring(pos1+seekCols.length(), pos2); 
                        foundCols.add(colLine);
                        pos1 = line.indexOf(seekCols, pos2);
                    } else {
                        pos1 = -1;
                    }
                }
                
             
            }

            
            pos1 = line.indexOf(seekChangeDate);
            if (pos1 > -1) {
                pos2 = line.indexOf(',', pos1);
                // The date text runs up to the first comma after the marker, with the HTML
                // apostrophe entity removed. The id is taken from the first id=" on the line, even
                // when it comes before the marker.
                String date = line.substring(pos1+seekChangeDate.length(), pos2).replace("&#39;", "");
                int pos3 = line.indexOf("id=\"");
                int pos4 = line.indexOf('\"', pos3 + 4);
                String id = line.substring(pos3 + 4, pos4);
                changeDates.put(ChangeDate.valueOf(id), date);
            }

            
            
            pos1 = line.indexOf(seekInfo);
            if (pos1 > -1) {
                // The closing "</div>" is searched from the start of the line, so the title must
                // not come after another div end on the same line.
                pos2 = line.indexOf("</div>");
                foundInfoLine = line.substring(pos1+seekInfo.length(), pos2);
            }
            
            return true;
            
        }
    }
}
