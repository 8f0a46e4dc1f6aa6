/*
 * Parses a coverage response into CoverageCalendarData and renders it as a page. The page has a
 * headline with the narrative and location, then a calendar table, then images and documents
 * tables drawn by a Writer_ContentFiles built on the same context. The calendar prints a row for
 * each year that has count data, with links to the year and each month, then rows of day links and
 * survey links with one column per month. YearOfDays and MonthColData regroup a year into
 * per-month lists so those rows can be printed by index. printCoverageCalendarTable reads only
 * file.uri and clickableLink, so Writer_TitleBlockHelper can call it after setting just file.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.Parser_TIME;
import solvedex.traffic.formats.GeoType;

import java.io.PrintWriter;
import java.util.ArrayList;

public class Writer_TimeJSON extends ResultWriter {
   /**
    * Index 0 is January; the calendar header, the day labels and Writer_TitleBlockHelper all read
    * this array with 0-based months.
    */
   protected final static String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                                         "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

   private final Writer_ContentFiles contentFiles;
   
   public Writer_TimeJSON(ResultWriterContext context) {
      super(context);
      // The content-files writer shares this writer's context, so its CSS and tables fit on the
      // same page.
      contentFiles = new Writer_ContentFiles(super.getContext());
   }

   @Override
   public void printCSS(PrintWriter out) throws Exception {
      out.println("  .tb_coverage {");
      out.println("    margin-left: 100px;");
      out.println("  }");
      out.println("  .tb_coverage_annual td {");
      out.println("    text-align: center;");
      out.println("    font-size: 14px;");
      out.println("    font-weight: bold;");
      out.println("    background-color: #E8E8E8;");
      out.println("  }");
      out.flush();
      
      contentFiles.printCSS(out);
   }


   @Override
   public void doWriteBody(PrintWriter out) throws Exception {
      Parser_TIME parser = new Parser_TIME();
      // The cast throws ClassCastException if the parser returns another type; a null result
      // passes the cast and is caught by the check below.
      CoverageCalendarData coverageData = (CoverageCalendarData)parser.parse(file.response.getRawFile());
      if (coverageData == null) {
         // With nothing parsed, only a "No Data" headline is printed and the tables are skipped.
         super.printHeadlineInformation(out, "Error",  
                 IconsEnum.error.asImg(null),
                 "No Data",
                 null, 
                 null, 
                 0);
         return;
      }
      // The title combines a term for the object type with the station ID, and the narrative is
      // escaped before it is shown.
      super.printHeadlineInformation(out, "Data Coverage for " +
                                      super.getContext().term.getTerm(file.uri.object_type, true, null),
                                      IconsEnum.asImg(file.uri.object_type, null), 
                                      coverageData.getID(),
                                      escapeHtml(coverageData.getNarrative()), 
                                      coverageData.shape.getLngLat(), 
                                      12);
      // The calendar comes first, then the images table, then the documents table.
      printCoverageCalendarTable(coverageData, out); 
      contentFiles.printImagesTable(coverageData, out);
      contentFiles.printDocumentsTable(coverageData, out);
   }
   
   
   
   
   //////////////////
   ////  HELPERS ////
   //////////////////

   private static String escapeHtml(String text) {
      // Returns null for null; otherwise each of < > & " ' becomes its HTML entity, so "<b>" is
      // printed as "&lt;b&gt;".
      if (text == null) return null;
      StringBuilder sb = new StringBuilder(text.length());
      for (char c : text.toCharArray()) {
         switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   
   /**
    * A column of day and survey data for a single month.  It holds from 0 to 31 days,
    * and the month's complete file, if there is one.
    * 
    */
   class MonthColData {
      /**
       * Only days that have a day file are stored, in date order, so a list index is not a day of
       * the month: with files for the 3rd and 17th, index 0 is the 3rd and index 1 is the 17th.
       */
      public final ArrayList<CoverageCalendarData.DayData> days;
      public final ArrayList<CoverageCalendarData.SurveyData> surveys;
      /**
       * Holds the month's complete file, or null when there is none, which is what hasMonthFile
       * tests.
       */
      protected Object rawfile;
      
      public MonthColData() {
         days = new ArrayList<>();
         surveys = new ArrayList<>();
      }

      public void addDay(CoverageCalendarData.DayData dayFile) {
         days.add(dayFile);
      }
      
      /**
       * An out-of-range index gives null, so callers can loop up to the longest month and leave
       * shorter months blank.
       */
      public CoverageCalendarData.DayData getDay(int dayIndex) {
         if (dayIndex >= 0 && dayIndex < days.size()) {
            return days.get(dayIndex);
         }
         return null;
      }
      
      public boolean hasMonthFile() {return rawfile != null;}
      
      public CoverageCalendarData.SurveyData getSurvey(int surveyIndex) {
         if (surveyIndex >= 0 && surveyIndex < surveys.size()) {
            return surveys.get(surveyIndex);
         }
         return null;
      }

      public void addSurvey(CoverageCalendarData.SurveyData surveyFile) {
         surveys.add(surveyFile);
      }

   }
   
   /**
    * Arranges the days/months/surveys of a single year as 12 "columns", each with its own
    * number of days or surveys.  This class is a straight wrapper around the coverage data
    * of the given year.
    */
   class YearOfDays {
      private final CoverageCalendarData.YearData yearData;
      public final CoverageCalendarData cvg;
      public final MonthColData[] months;
      public YearOfDays(CoverageCalendarData c, int year) {
         months = new MonthColData[12];
         this.cvg = c;
         yearData = c.getYear(year);
         
         // Scan all day files of each month
         for (int month=0; month < 12;month++) {
            months[month] = new MonthColData();
            // All 31 day numbers are tested for every month; hasDayFile decides which of them
            // exist.
            for (int day=1; day <=31; day++) {
               if (yearData.months[month].hasDayFile(day)) {
                  months[month].addDay(yearData.months[month].getDayFile(day));
               }
            }
            for (CoverageCalendarData.SurveyData surveyFile : yearData.months[month].surveyfiles) {
               months[month].addSurvey(surveyFile);
            }
            // The complete month file is kept separately from the day and survey lists.
            months[month].rawfile = yearData.months[month].getCompleteFile();
         }
      }
      
      
      public int getYear() {return yearData.year;}
      public String getStationID() {return cvg.getID();}
      public GeoType getGeoType() {return cvg.getGeoType();}
      /**
       * Returns the length of the longest month's day list, which sets the number of day rows;
       * with 3 days in January and 5 in February the result is 5.
       */
      public int maxDays() {
         int result = 0;
         for (int m=0; m < months.length; m++) {
            if (months[m].days.size() > result)
            result = months[m].days.size(); 
         }
         return result;
      }
      
      public CoverageCalendarData.DayData getDay(int month, int index) {
         return months[month].getDay(index);
      }

      /** @return the largest number of surveys in any month */
      public int maxSurveys() {
         int result = 0;
         for (int m=0; m < months.length; m++) {
            if (months[m].surveys.size() > result)
            result = months[m].surveys.size(); 
         }
         return result;
      }
      public CoverageCalendarData.SurveyData getSurvey(int month, int index) {
         return months[month].getSurvey(index);
      }
   }   
   /**
    * Prints the annual summaries, monthly summaries, day summaries and surveys
    */
   protected void printCoverageCalendarTable(CoverageCalendarData coverageData, PrintWriter out) {
      String annualLink;
           
      out.println("<table class=\"tb_body tb_coverage\">");
      
      // The annual row spans 13 cells: the year-header column plus the 12 month columns.
      if (coverageData.hasAnnual()) {
         GCFCountsSelectedPeriodUri annualFile;
         annualFile = new GCFCountsSelectedPeriodUri(coverageData.getGeoType(), coverageData.getID());
         annualFile.copyDomainAndPortFrom(file.uri);
         annualLink = clickableLink.toLink(annualFile, "Annual Summaries");
         out.println("<tr class=\"tb_coverage_annual\"><td colspan=\"13\">" + annualLink + "</td></tr>");
      }
      // The month-name header row is printed once, just before the first year that has count data,
      // so a table with no such year has no header row.
      boolean hasPrintedMonthList = false;
      for (int year=coverageData.yearmin; year <= coverageData.yearmax; year++) {
         // A year without count data gets no rows at all, including its day and survey rows.
         if (!coverageData.hasCountData(year)) continue;
         
         if (!hasPrintedMonthList) {
            out.println("<tr><th></th>");
            for (int month=0; month < 12; month++) {
               out.print("<th>");out.print(months[month]);out.print("</th>");
            }
            hasPrintedMonthList = true;
         }

         
         // The left most (year) column
         out.println("<tr class=\"tr_coverage_year\"><th>");
         
         if (coverageData.hasYearFile(year)) {
            GCFCountsSelectedPeriodUri yearFile = new GCFCountsSelectedPeriodUri(coverageData.getGeoType(), coverageData.getID());
            yearFile.copyDomainAndPortFrom(file.uri);
            yearFile.setYear(year);
            // The year cell links to the year file when there is one; otherwise the year is
            // printed as plain text.
            annualLink = clickableLink.toLink(yearFile, Integer.toString(year));
            out.println(annualLink);
         } else {
            out.print(year);
         }
         out.print("</th>");


         // Iterate through all months and create our links
         int countMonthLinks = 0;
         String[] monthLinks = new String[12];
         for (int month=0; month < 12; month++) {
            if (coverageData.hasMonthFile(year, month)) {
               GCFCountsSelectedPeriodUri monthFile = 
                  new GCFCountsSelectedPeriodUri(coverageData.getGeoType(), coverageData.getID());
               monthFile.copyDomainAndPortFrom(file.uri);
               // setMonth takes a 1-based month, so the loop's 0-based index is shifted by one.
               monthFile.setMonth(year, month+1);
               monthLinks[month] = clickableLink.toLink(monthFile, "&#x2612;");
               countMonthLinks++;
            }
         }
         
         
         // Print the month links
         if (countMonthLinks == 0) {
            // Having an empty link is kinda ugly
            out.println("<td colspan=\"12\"></td>");
         } else {
            for (int month=0; month < 12; month++) {
               out.println("<td>");
               if (monthLinks[month] != null) {
                  out.println(monthLinks[month]);
               }
               out.print("</td>");
            } 
         }
         out.println("</tr>");
         
         YearOfDays data = new YearOfDays(coverageData, year);
         GCFCountsSelectedPeriodUri uri;

         // Row i holds the i-th recorded day of each month, so one row can mix different dates
         // across months.
         for (int index=0; index < data.maxDays(); index++) {
            out.println("<tr>");
            if (index == 0) out.println("<th>Days</th>");
            else out.println("<th></th>");
            for (int month=0; month < 12; month++) {
               out.println("<td>");
               CoverageCalendarData.DayData value = data.getDay(month, index);
               if (value != null) {
                  uri = new GCFCountsSelectedPeriodUri(data.getGeoType(), data.getStationID());
                  uri.copyDomainAndPortFrom(file.uri);
                  // The URI is first narrowed to the month and then given the day's date as a
                  // further time part.
                  uri.setMonth(data.getYear(), month+1);
                  uri.setTimePart(2, value.getDate());
                  // A day link is only printed when the day has a count file; a day with only
                  // content files leaves the cell empty.
                  if (value.hasCountData()) {
                     // The label uses the day file's 1-based month, so month 3 with date 14 prints
                     // as "Mar 14".
                     out.print(clickableLink.toLink(uri, months[value.dayfile().getMonth()-1] + " " + value.getDate()));
                  } 
               }
               out.print("</td>");
            }
            out.println("</tr>");
         }
         // Survey rows use the same by-index layout, and each cell links to that survey by ID on
         // the page's domain and port.
         for (int index=0; index < data.maxSurveys(); index++) {
            out.println("<tr>");
            if (index == 0) out.println("<th>Surveys</th>");
            else out.println("<th></th>");
            for (int month=0; month < 12; month++) {
               out.println("<td>");
               CoverageCalendarData.SurveyData value = data.getSurvey(month, index);
               if (value != null) {
                  GCFCountsSurveyUri uri2 = new GCFCountsSurveyUri(data.getGeoType(), value.surveyID);
                  uri2.copyDomainAndPortFrom(file.uri);
                  out.print(clickableLink.toLink(uri2, "&#x2612;"));
               }
               out.print("</td>");
            }
            out.println("</tr>");
         }
      }
      out.println("</table>");
   }
   


}
