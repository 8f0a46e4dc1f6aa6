package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationID;
import solvedex.traffic.formats.WKTimelessFileID;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverageCalendarData {

    /* Summary */

    public final CoverageCalendarShape shape = new CoverageCalendarShape();

    /**
     * Station identity; the recent, annual and month file names are all derived from its value.
     */
    private final StationID ID = new StationID();

    /** The location */    
    public String displayID, route, region, city, segment, group, iconUrl;
    
    public String getID() { return ID.getValue(); }
    
    /** Get the full narrative create for this implementation */
    public String getNarrative() { return narrativePlain; }
    /** Get the full narrative create for this implementation */
    public String getNarrativeMarkedUp() { return narrativeMarkedup!=null?narrativeMarkedup:narrativePlain; }
    /**
     * The marked-up narrative is optional; getNarrativeMarkedUp falls back to the plain text when
     * it is null.
     */
    private String narrativePlain, narrativeMarkedup;
    public void setNarrative(String plainValue, String markedupValue) {
        this.narrativePlain=plainValue;
        this.narrativeMarkedup=markedupValue;
    }
    
    public GeoType getGeoType() { return ID.geoType; }
    
    public CoverageCalendarData(String geotype, String ID) {
        this.ID.set(ID);
        // A null geotype leaves the ID's default geo type; an unknown name makes GeoType.valueOf
        // throw.
        if (geotype!=null) this.ID.geoType=GeoType.valueOf(geotype);
        // Created last so the annual element sees a parent whose ID is already set.
        this.annual=new AnnualData(this);
    }
    
    /** The earliest year for which observations have been observed */
    public int yearmin=Integer.MAX_VALUE;
    
    /** The latest year for which observations have been observed */
    public int yearmax=Integer.MIN_VALUE;
    
    public final AnnualData annual;
    public void setHasAnnual() { this.annual.setAnnualHistoryFile(); }    
    public boolean hasAnnual() { return this.annual.hasData(); }

    public RawTrafficDataFilename recentfile;
    
    /**
     * Recent day and recent packet share one field, so the later call replaces the earlier.
     */
    public void setHasRecentDay() {
        recentfile=RawTrafficDataFilename.createTimeless(ID.getValue(), WKTimelessFileID.recentday);
    }    
    public void setHasRecentPacket() {
        recentfile=RawTrafficDataFilename.createTimeless(ID.getValue(), WKTimelessFileID.recentpacket);
    }    
    public boolean hasRecent() { return recentfile!=null; }

    public int getYearMin() { return yearmin; }
    public int getYearMax() { return yearmax; }
    
    /**
     * Relies on yearmax starting at Integer.MIN_VALUE: false until getOrCreate has added a year
     * greater than zero.
     */
    public boolean hasData() { return yearmax > 0; }
    
    @Override
    public String toString() { return ID+" "+yearmin+" "+yearmax; }
    
    private final Map<Integer,YearData> yeardata=new HashMap<Integer,YearData>();
    
    public Collection<YearData> getYears() { return yeardata.values(); }
    
    public YearData  getYear(int year) { return yeardata.get(year); }
    
    /**
     * The only place years are added, so yearmin and yearmax stay the bounds of the years in the
     * map; a later year such as 2019 after 2021 only lowers yearmin.
     */
    public YearData getOrCreate(int year) {
        YearData result=yeardata.get(year);
        if (result==null) {
            result=new YearData(this,year);
            yeardata.put(year, result);
            
            if (year < yearmin) yearmin=year;
            if (year > yearmax) yearmax=year;            
        } 
        return result;
    }
    
    public boolean hasData(int year) {
        YearData yearData = getYear(year);
        if (yearData==null) return false;
        return yearData.hasData();
    }

    public boolean hasCountData(int year) {
        YearData yearData = getYear(year);
        if (yearData==null) return false;
        return yearData.hasCountData();
    }
    
    public boolean hasYearFile(int year) {
        YearData yearData = getYear(year);
        if (yearData==null) return false;
        return yearData.hasYearFile();
    }    
    
    public boolean hasMonthFile(int year, int month) {
        YearData yearData = getYear(year);
        if (yearData==null) return false;
        // Month is 0-based (0 = January) as in Calendar.MONTH; a value outside 0..11 throws.
        return yearData.months[month].hasMonthFile();
    }

    public int getDaysWithCountData(int year, int month) {
        YearData yearData = yeardata.get(year);
        if (yearData==null) return 0;
        return yearData.months[month].getDaysWithCountData();
    }   
    
    /**
     * Trims the time to the start of the day, so any timestamp within one day maps to the same
     * DayData and file name, and a later call replaces the day's count file.
     */
    public DayData setDayHasRawData(long date) {
        GregorianCalendar cal = RawFmtUtils.trimDay(date);

        RawTrafficDataFilename fileName=new RawTrafficDataFilename();
        fileName.setStationID(ID);
        fileName.setStartDate(cal);
        
        // Calendar.MONTH is 0-based and indexes months directly; DAY_OF_MONTH is 1-based as
        // getOrCreate expects.
        MonthData month = getOrCreate(cal.get(Calendar.YEAR)).months[cal.get(Calendar.MONTH)];
        DayData day = month.getOrCreate(cal.get(Calendar.DAY_OF_MONTH));
        day.setCountFile(fileName);
        return day;
    }
    
    public DayData getOrCreateDay(long date) {
        GregorianCalendar cal = RawFmtUtils.trimDay(date);
        MonthData month = getOrCreate(cal.get(Calendar.YEAR)).months[cal.get(Calendar.MONTH)];
        DayData day = month.getOrCreate(cal.get(Calendar.DAY_OF_MONTH));
        return day;
    }    
    
    public String getMonthDataFile(int year, int month) {
        YearData yearData = yeardata.get(year);
        if (yearData==null) return null;
        // Returns null both when the year is unknown and when the month has no month file.
        return yearData.months[month].monthfile()!=null?yearData.months[month].monthfile().toString():null;        
    }    
    
    /**
     * Collects information about the file that is accessible to the user. This
     * could be
     * <UL>
     * <LI>counts and other data stored by the system
     * <LI>a file available for download for online viewing (e.g. on youtube or
     * google docs)
     * <LI>html instructions which can be printed for methods that are not
     * digital (e.g. manual counts)
     * </UL>
     * The abstract type is superclass of this information.
     */
    public abstract static class PeriodDataElement {
        
        /** At any time, one implementation should be defined by this field */
        protected RawTrafficDataFilename rawfile=null;
        
        /** Debug note */
        public String note;

        /**
         * Content files which account for this data element. This is empty
         * if this data element is purely served by rawfile.
         */
        private final List<ContentFile> contentFiles=new ArrayList<ContentFile>();
        
        /**
         * Sets the back-reference before adding so every listed file knows its period.
         */
        protected void addContentFile(ContentFile f) { 
            f.period=this;
            contentFiles.add(f); 
        }
        
        public ContentFile addContentFile(String url, String name, long length, String mime, String title) {
            ContentFile result;
            result=new ContentFile(name);
            result.length=length;
            result.title=title;
            result.url=url;
            result.mime=mime;
            addContentFile(result);
            return result;
        }
             
        /** The numbers as recorded in the system */
        public final RawTrafficDataFilename getCompleteFile() {
            return rawfile;
        }
        
        /**
         * Sets a data file for this element
         */
        public abstract void setCountFile(RawTrafficDataFilename file);        

        /** True if any data type is available to the user */
        public abstract boolean hasData();

        /** True if quantative information is available in the server */
        public abstract boolean hasCountData();

        public final boolean hasContentFiles() { return contentFiles.size() > 0; }
        
        public Iterable<ContentFile> contentFiles() { return contentFiles; }
        
        public abstract int getYear();
        
    }

    /**
     * The annual history file collects data for the full period of data
     * available for this counter.
     */
    public static class AnnualData extends PeriodDataElement {
        
        private CoverageCalendarData parent;

        public AnnualData(CoverageCalendarData parent) {
            this.parent=parent;
        }
        
        /**
         * Annual data spans all years, so 0 stands for no particular year.
         */
        public int getYear() { return 0; }

        /** Assume filename is derived from id of parent */
        public void setAnnualHistoryFile() { setAnnualHistoryFile(parent.ID.getValue()); }
        
        public void setAnnualHistoryFile(String objID) {
            this.setCountFile(RawTrafficDataFilename.createTimeless(objID, WKTimelessFileID.annualhistory));
        }

        /** Tests if data file is present */
        @Override
        public boolean hasData() { return hasCountData() || hasContentFiles(); }

        /** Tests if data file is present */
        @Override
        public boolean hasCountData() { return rawfile!=null; }

        @Override
        public String toString() { return rawfile!=null?rawfile.toString():""; }

        @Override
        public void setCountFile(RawTrafficDataFilename file) {
            rawfile=file;
        }
        
    }
    
    /**
     * Data of a year identified by a four-digit year
     */
    public static class YearData extends PeriodDataElement {

        @Override
        public int getYear() { return year; }
        
        private CoverageCalendarData parent;

        public final int year;
        
        public final MonthData[] months;
        
        private YearData(CoverageCalendarData parent, int year) {
            this.parent=parent;
            this.year=year;
            
            // Fixed 12 slots, each sized to the real day count of that month, e.g. 29 for February
            // of a leap year.
            months=new MonthData[12];
            for(int m=0;m<12;m++) {                
                int daysInMonth = RawFmtUtils.daysInMonth(year,m);
                months[m]=new MonthData(this,m,daysInMonth);
            }
        }
        
        @Override
        public String toString() { return year+": "+(rawfile!=null?rawfile.toString():""); }        
        
        /** Tests if any data file is present */
        @Override
        public boolean hasCountData() {
            if (hasYearFile())
                return true;

            for(int m=0;m<12;m++)
                if (months[m].hasCountData()) return true;
            return false;
        }

        /** Tests if any data type is present */
        @Override
        public boolean hasData() {
            // Content files are checked first because they need no walk over the months.
            if (hasContentFiles()) return true;
            if (hasYearFile()) return true;
            for(int m=0;m<12;m++) if (months[m].hasData()) return true;
            return false;
        }
        
        public boolean hasYearFile() { return rawfile!=null; }

        @Override
        public void setCountFile(RawTrafficDataFilename file) {
            rawfile=file;
        }

    }

    /**
     * Data of a month identified by year/month
     */
    public static class MonthData extends PeriodDataElement {
        
        private final YearData parent;
        
        public final int month;
        
        /**
         * Data for the days in a month
         * [day_in_month-1]
         */
        public final DayData[] daydata;
        
        public final int year() {
            return parent.year;
        }
        
        public int getYear() { return parent.getYear(); }
                
        public MonthData(YearData parent,int m, int daysInMonth) {
            this.parent=parent;
            this.month=m;
            daydata=new DayData[daysInMonth];
        }        

        /** Tests if monthdata file is present */
        public boolean hasMonthFile() {
            return rawfile!=null;
        }        
        
        /**
         * @return the month file
         */
        public RawTrafficDataFilename monthfile() { return rawfile; }

        /**
         * @param dayStart 1-based
         * @param fileID
         */
        public void setMonthFile(int dayStart, long fileID) {
            // startDateTime holds a 1-based month, so the 0-based month is shifted by one, e.g.
            // month 0 gives 1.
            rawfile=new RawTrafficDataFilename();
            rawfile.setStationID(parent.parent.ID);
            rawfile.startDateTime[0]=parent.year;
            rawfile.startDateTime[1]=month+1;
            rawfile.startDateTime[2]=dayStart;
            rawfile.fileID=fileID; 
        }
        
        /**
         * Specified a day-file to represent a particular day of month
         * @param fileName
         * @return the daydata
         */
        public DayData setDayFile(RawTrafficDataFilename fileName) {
            if (fileName==null) return null;
            
            // Index 2 is the day of month; values below 1 are rejected, but values past the
            // month's length throw in getOrCreate.
            int date = fileName.startDateTime[2];
            
            if (date < 1) return null;
            
            DayData result = getOrCreate(date);
            result.rawfile=fileName;
            return result;
        }
        
        /**
         * @param day 1-based
         * @return the day data, created if absent
         */
        public DayData getOrCreate(int day) {
            // day is 1-based; 0 or a value beyond the month length throws rather than returning
            // null.
            DayData result=daydata[day-1];
            if (result == null) {
                    result=new DayData(this,day);
                    daydata[day-1]=result;
            }
            return result;
        }
   
        /** Tests if day data file is present */
        public boolean hasDayFile(int date) {
            return getDayFile(date)!=null;
        }

        /**
         * Gets day file if one is available for the specified date
         * @param date 1-based
         */
        public DayData getDayFile(int date) {
            // Unlike getOrCreate, out-of-range dates give null instead of throwing.
            if (date < 1 || date > daydata.length)
                return null;
            
            return daydata[date-1];
        }
        
        public final List<SurveyData> surveyfiles=new ArrayList<SurveyData>();
        public SurveyData addSurveyFile(RawTrafficDataFilename f, String surveyID) {
            SurveyData result=new SurveyData(this,f,surveyID);
            surveyfiles.add(result);
            return result;
        }
        public List<String> getSurveyFilenames() {
            // Returns null, not an empty list, when there are no survey files.
            if (surveyfiles.size()==0) return null;
            ArrayList<String> result=new ArrayList<String>();
            for(SurveyData f:surveyfiles) result.add(f.toString());
            return result;
        }

        /** Tests if any data type is available */
        @Override
        public boolean hasData() {
            return hasCountData() || getDaysWithContentFiles() > 0 || hasContentFiles();
        }

        /** Tests if count data is available */
        @Override
        public boolean hasCountData() {
            // Any survey file counts as count data because SurveyData always reports count data.
            return hasMonthFile() || getDaysWithCountData() > 0 || surveyfiles.size() > 0;
        }
        
        /** Returns the number of days in the month for which count data are available */
        public int getDaysWithCountData() {
            int result=0;
            for(int i=0;i<daydata.length;i++) {
                if (daydata[i] != null && daydata[i].hasCountData())
                    result++;
            }
            return result;
        }

        /** Returns the number of days in the month for which content files are presented */
        public int getDaysWithContentFiles() {
            int result=0;
            for(int i=0;i<daydata.length;i++) {
                if (daydata[i] != null && daydata[i].hasContentFiles())
                    result++;
            }
            return result;
        }
        
        @Override
        public String toString() { return year()+"-"+month+" "+hasData(); }
                
        @Override
        public void setCountFile(RawTrafficDataFilename file) {
            rawfile=file;
        }
        
    }


    /**
     * Data of a day identified by year/month/day
     */
    public static class DayData extends PeriodDataElement {
        
        @Override
        public int getYear() { return parent.getYear(); }
        
        private final int date; 

        public int getDate() { return date; }
        
        private final MonthData parent;
        
        private DayData(MonthData parent,int date) {
            this.date=date;
            this.parent=parent;
        }
        
        public long fileid() { return rawfile!=null?rawfile.fileID:0; }        

        @Override
        public boolean hasData() { return hasCountData() || hasContentFiles(); }

        @Override
        public boolean hasCountData() { return rawfile!=null; }
        
        public RawTrafficDataFilename dayfile() { return rawfile; }
        
        @Override
        public void setCountFile(RawTrafficDataFilename file) {
            rawfile=file;
        }
        
        public Object extendedData;
    }
    

    /**
     * Survey file
     */
    public static class SurveyData extends PeriodDataElement {
        
        @Override
        public int getYear() { return parent.getYear(); }
        
        public final String surveyID;

        public String projectID;        
        
        private final MonthData parent;

        private SurveyData(MonthData parent, RawTrafficDataFilename rfn, String surveyID) {
            this.parent=parent;
            this.rawfile=rfn;
            // Falls back to the file id as text when no survey ID is given, so surveyID is never
            // null if rfn is not null.
            this.surveyID=surveyID!=null?surveyID:Long.toString(rfn.fileID);
        }

        @Override
        public boolean hasData() { return true; }

        @Override
        public boolean hasCountData() { return true; }
        
        @Override
        public String toString() { return rawfile.toString(); }

        /**
         * Deliberately ignores the call; the raw file is fixed at construction.
         */
        @Override
        public void setCountFile(RawTrafficDataFilename file) {
            // cannot assign to survey data
        }
    }
}
