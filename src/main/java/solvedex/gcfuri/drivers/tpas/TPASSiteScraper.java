/*
 * Turns saved TPAS HTML pages into RawTrafficData. One path reads an hourly page, which has one
 * day of rows at a fixed interval with volume and average speed for two channels. The other reads
 * a month page of daily volumes. Each path streams the file line by line through a selector that
 * records the site location, the page date and the data-table lines. Those lines become an
 * HTMLTableX, each body row becomes a row object, and a header is built. Then every row adds one
 * tally per channel that has a volume.
 */
package solvedex.gcfuri.drivers.tpas;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.crawler.utils.GetTable;
import solvedex.crawler.utils.HTMLTableX;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TPASSiteScraper 
{
    /**
     * Returns null when the page has no data table; the interval length comes from the first two
     * parsed rows.
     */
    public RawTrafficData convertDailyRealTime(File html) throws Exception
    {
        ScrapedHourlyTableSelector selector = new ScrapedHourlyTableSelector();
        CopyUtils.parseStrings(html, selector);
        HTMLTableX table = GetTable.convertToHTMLTable(selector.lines,false);
        if (table == null) return null;
        
        ArrayList<HourlyRowData> hourlyrows = new ArrayList<>();
        for (int row = 0; row < table.numberOfBodyRows(); row++)
        {
            HourlyRowData rowData = parseHourlyRow(table.getBodyRow(row).values);
            // Short summary rows come back as null and are left out of the list.
            if (rowData != null) hourlyrows.add(rowData);
        }       
        // compute start times and the last hour with data
        int lastHour = 0, lastMin = 0; TallyDurationEnum td = computeTD(hourlyrows);
        for (HourlyRowData rd : hourlyrows)
        {
            // td must be known before start times exist; computeTD reads end times only, so it can
            // run first.
            rd.computeStartTime(td); // from TD
            if (rd.hasData()) { lastHour = rd.start_hour; lastMin = rd.start_min; }
        }
        
        // put in data
        RawTrafficData result = new RawTrafficData();
        result.header.S.SL.addStationLabel(StationLabelElementField.description, selector.locationDesc);
        // getStartTime gives 0 when no date line was found, which places every tally relative to
        // the epoch.
        result.header.S.SR.setStartTime(selector.getStartTime());
        // With a 15-minute interval and the last data row starting at 22:45, the end is midnight
        // plus 22 h 45 min plus 15 min.
        result.header.S.SR.setEndTime(selector.getStartTime() + lastHour*RawFmtUtils.MSEC_IN_HOUR + lastMin*60000 + td.minutes*60000);
        result.header.T.TD = td;
        result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
        result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.speeda);
        // Channels 1 and 2 match the two groups of volume and speed columns in each row.
        result.header.S.addChannel(1);
        result.header.S.addChannel(2);
        
        for (HourlyRowData rd : hourlyrows)
            rd.addTallies(result);
        return result;
    }
    
    /**
     * With two or fewer rows the duration is off; otherwise it is the gap between the first two
     * end times, so 00:15 and 00:30 give 15 minutes.
     */
    private TallyDurationEnum computeTD(List<HourlyRowData> rows) throws Exception
    {
        if (rows.size() <= 2) return TallyDurationEnum.off;
        int intervalMin = rows.get(1).getEndMinsInDay() - rows.get(0).getEndMinsInDay();
        return TallyDurationEnum.fromMinutes(intervalMin);
    }
    
    /**
     * Builds daily counts from a month page; returns null if no data table was found. Unlike the
     * hourly path, it sets no start or end time.
     */
    public RawTrafficData convertMonth(File saveHTMLTo) throws Exception
    {
        ScrapedDailyTableSelector selector = new ScrapedDailyTableSelector();
        CopyUtils.parseStrings(saveHTMLTo, selector);
        HTMLTableX table = GetTable.convertToHTMLTable(selector.lines,false);
        if (table == null) return null;
        
        ArrayList<DailyRowData> dailyrows = new ArrayList<>();
        for (int row=0;row<table.numberOfBodyRows();row++)
        {
            DailyRowData rowData = parseDailyRow(table.getBodyRow(row).values);
            if (rowData != null) dailyrows.add(rowData);
        }      
        
        // put data in
        RawTrafficData result = new RawTrafficData();
        result.header.S.SL.addStationLabel(StationLabelElementField.description, selector.locationDesc);
        // One row per day, so each tally covers a day and takes its date from its own row, not
        // from the header.
        result.header.T.TD = TallyDurationEnum.day;
        result.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
        result.header.S.addChannel(1);
        result.header.S.addChannel(2);
        for (DailyRowData rd : dailyrows)
            rd.addTallies(result);
        return result;
    } 

    // ========================================== //
    // ===== Row per Hour: All day at start  ==== //
    // ========================================== //

    class HourlyRowData
    {        
        // computed
        public int start_hour, start_min, periodOfHour;
        
        //  real :: HH/MM
        public int end_hour, end_min;
        /**
         * Channel 1 fields come from cells 1 to 3 and channel 2 fields from cells 4 to 6; each
         * stays null when its cell is missing or not an integer.
         */
        public Integer currentVol_1,historicalVol_1,avgSpeedMPH_1;
        public Integer currentVol_2,historicalVol_2,avgSpeedMPH_2;
        
        /**
         * Derives the start hour and minute from the end time through a period object sized to
         * td's minutes, then gets the sub-period within the hour from the start minute.
         */
        public void computeStartTime(TallyDurationEnum td)
        {
            RawFmtUtils.HourMinPeriodOfDay period = RawFmtUtils.createHourMin(td.minutes);            
            period.setEnd(end_hour, end_min);
            start_hour = period.hour;
            start_min = period.minute;
            periodOfHour = td.getHourlySubPeriod(start_min);
        }
        
        public int getStartMinsInDay() {return start_hour*60 + start_min;}
        public int getEndMinsInDay() {return end_hour*60 + end_min;}
        
        public void addTallies(RawTrafficData result) throws Exception
        {
            int startMins = getStartMinsInDay();
            // The start minute becomes milliseconds past the page date: 22:45 is 1365 minutes, or
            // 81,900,000 ms, which fits in an int for any minute of a day.
            long startHour = result.header.S.SR.getStartTime() + startMins*60000;
            VehicleTallyRec rec1 = null, rec2 = null;
            // A channel gets a tally only when its volume is present; a speed without a volume is
            // dropped.
            if (currentVol_1 != null)
            {
                rec1 = result.header.T.create(1, periodOfHour, startHour);
                rec1.trafficmonitoring.totalMotorized = currentVol_1;
                if (avgSpeedMPH_1 != null)
                    rec1.trafficmonitoring.speed.averageKph = avgSpeedMPH_1*1.60934;
                result.addTally(rec1);
            }
            if (currentVol_2 != null)
            {
                rec2 = result.header.T.create(2, periodOfHour, startHour);
                rec2.trafficmonitoring.totalMotorized = currentVol_2;
                if (avgSpeedMPH_2 != null)
                    rec2.trafficmonitoring.speed.averageKph = avgSpeedMPH_2*1.60934;
                result.addTally(rec2);
            }           
        }
        
        public boolean hasData()
        {
            return (currentVol_1 != null) || (currentVol_2 != null);
        }
    } 
    
    private HourlyRowData parseHourlyRow(String[] vals)
    {
        // The first cell must read "HH:MM": "07:45" gives hour 7 and minute 45; a malformed time
        // throws out of convertDailyRealTime.
        if (vals.length < 2) return null; // <- skip summary
        HourlyRowData result = new HourlyRowData();
        result.end_hour = Integer.parseInt(vals[0].substring(0,2));
        result.end_min = Integer.parseInt(vals[0].substring(3));
        // Each cell is parsed on its own, and a blank, non-numeric or missing cell is caught and
        // leaves that field null.
        try {result.currentVol_1 = Integer.parseInt(vals[1]);} catch (Exception e) {}
        try {result.historicalVol_1 = Integer.parseInt(vals[2]);} catch (Exception e) {}
        try {result.avgSpeedMPH_1 = Integer.parseInt(vals[3]);} catch (Exception e) {}
        
        try {result.currentVol_2 = Integer.parseInt(vals[4]);} catch (Exception e) {}
        try {result.historicalVol_2 = Integer.parseInt(vals[5]);} catch (Exception e) {}
        try {result.avgSpeedMPH_2 = Integer.parseInt(vals[6]);} catch (Exception e) {}
        
        return result;
    }
    
    public DailyRowData parseDailyRow(String[] vals)
    {
        DailyRowData result = new DailyRowData();
        // There is no length check here; the date cell "03/14/2019" splits into month 3, day 14
        // and year 2019.
        result.start_month_day_year = RawFmtUtils.splitInt(vals[0], '/');
                
        try {result.currentVol_1 = Integer.parseInt(vals[1]);} catch (Exception e) {}
        try {result.currentVol_2 = Integer.parseInt(vals[2]);} catch (Exception e) {}
        return result;
    }
    
    // ========================================== //
    // ===== Row per Day: All month at start ==== //
    // ========================================== //
    
    class DailyRowData
    {
        public boolean hasData()
        {
            return (currentVol_1 != null) || (currentVol_2 != null);
        }
        
        //  real :: MM/DD/YYYY
        public int[] start_month_day_year;
        public Integer currentVol_1,currentVol_2;
        
        public void addTallies(RawTrafficData result) throws Exception
        {            
            // The calendar takes a zero-based month, so month 3 is passed as 2; the tally starts
            // at hour 0 of that day.
            long startHour = RawFmtUtils.newGregorianCalendar(start_month_day_year[2], start_month_day_year[0]-1, start_month_day_year[1], 0).getTimeInMillis();                        
            VehicleTallyRec rec1 = null, rec2 = null;
            if (currentVol_1 != null)
            {
                // Sub-period 0 is used because a daily tally has no division within the hour.
                rec1 = result.header.T.create(1, 0, startHour);
                rec1.trafficmonitoring.totalMotorized = currentVol_1;                
                result.addTally(rec1);
            }
            if (currentVol_2 != null)
            {
                rec2 = result.header.T.create(2, 0, startHour);
                rec2.trafficmonitoring.totalMotorized = currentVol_2;                
                result.addTally(rec2);
            }           
        }
    } 

    // ================================= //
    // ==== HTML Hourly Scraper  ======= //
    // ================================= //
    
    // create lines of text from Hourly and Daily page
    abstract class ScrapedTPASTableSelector implements CopyUtils.OnReadLine
    {        
        /**
         * Trimmed, non-blank lines from the table's opening tag through its closing tag, ready for
         * GetTable.
         */
        public final ArrayList<String> lines = new ArrayList<>();
        private boolean tableOn = false;
        public String locationDesc;
        
        /**
         * Runs in this order: location check, table start, line collection, table end. Returning
         * false at the table end stops reading, so lines after the table never reach receiveOther.
         */
        @Override
        public boolean receive(int lineNumber, String line)
        {
            // desc: <span id="_ctl0_pageTitle_lblSiteLocation" class="PageSubtitle">Site Location: ...</span>
            if (line.contains("_ctl0_pageTitle_lblSiteLocation"))
            {
                int beginIndex = line.indexOf("\">"), endIndex = line.indexOf("</span>");
                // Takes the text between the first '">' and "</span>", then strips the
                // 15-character "Site Location: " prefix if present.
                locationDesc = line.substring(beginIndex+2,endIndex);
                if (locationDesc.startsWith("Site Location: "))
                    locationDesc = locationDesc.substring(15);
            }

            
            // <table cellspacing="2" rules="all" border="1" id="_ctl0_mainContent_gridForData" class="PageData" ...>
            if (line.contains("\"_ctl0_mainContent_gridForData\""))
                tableOn = true;
            
            if (tableOn)
            {
                // Inside the table the trimmed line is also what later reaches receiveOther.
                line = line.trim();
                if (line.length() > 0) lines.add(line);
            }
                        
            if (tableOn && line.contains("</table>"))
            {
                tableOn = false;
                return false; // no more needed
            }
            
            receiveOther(lineNumber, line);
                        
            return true;
        }
        
        public abstract long getStartTime();
        
        protected abstract void receiveOther(int lineNumber, String line);
    }
    
    class ScrapedHourlyTableSelector extends ScrapedTPASTableSelector
    {
        /**
         * Month, day and year from the page's date span, in that order.
         */
        private int[] m_d_y;
        
        @Override
        public long getStartTime()
        {
            // 0 when no date line was seen.
            if (m_d_y == null) return 0;
            return RawFmtUtils.newGregorianCalendar(m_d_y[2], m_d_y[0]-1, m_d_y[1], 0).getTimeInMillis();
        }
        
        @Override
        public void receiveOther(int lineNumber, String line)
        {
            if (line.contains("_ctl0_pageTitle_lblSiteID2"))
            {
                int beginIndex = line.indexOf("\">"), endIndex = line.indexOf("</span>");
                String startTime = line.substring(beginIndex+2,endIndex).trim();
                // remove time: 
                int posS = startTime.lastIndexOf(' ');
                // Keeps the text after the last space, so a span ending in " 3/14/2019" yields
                // "3/14/2019".
                startTime = startTime.substring(posS+1);
                m_d_y = RawFmtUtils.splitInt(startTime, '/');
            }
        }
    }
    
    public class ScrapedDailyTableSelector extends ScrapedTPASTableSelector
    {
        private int year;
        
        @Override
        public long getStartTime()
        {
            if (year == 0) return 0;
            // January 1 of the year at hour 0, with the month given zero-based.
            return RawFmtUtils.newGregorianCalendar(year, 0, 1, 0).getTimeInMillis();
        }
        
        @Override
        protected void receiveOther(int lineNumber, String line)
        {
            
        }
    }
}
