package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCFBrowserCommand;
import solvedex.gcfuri.browser.GCFBrowserCommandUri;
import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriFileTypeEnum;
import solvedex.gcfuri.protocol.GCFUriSupportedData;
import solvedex.gcfuri.protocol.StationCoverageDataDecoder;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Prints the bar across the top of SOLVEDEX pages (titleblock).
 */
public class Writer_TitleBlockHelper {
   private final PrintWriter out;
   private ResultWriterContext context;
   private final ClickableLink clickableLink;
   
   
   protected Writer_TitleBlockHelper(PrintWriter out, ResultWriterContext ctx, ClickableLink clickableLink) {
      this.out = out;
      this.context = ctx;
      this.clickableLink = clickableLink;
   }

   /**
    * Builds the URL of the local traffic service for a domain; the port is left out when it is 80,
    * the HTTP default.
    */
   private String toGCTrafficLink(GCFDomain domain) {
      int PORT = this.context.getBrowserOptions().localService.port;
      StringBuilder result = new StringBuilder(  "http://");
      result.append(this.context.getBrowserOptions().localService.ipAddress);
      if (PORT != 80) {
         result.append(':'); 
         result.append(PORT);
      }
      result.append("/traffic/project.jsp?url="); 
      result.append(this.context.getBrowserOptions().localService.getLocalWebservice());
      result.append('/');
      result.append("countserver");
      result.append('/');
      result.append(domain.toString());
      return result.toString();
   }
   
   private void printTitleBlockTopLine(GCFUriFile file, boolean addLinkToGCTraffic) {
      // The breadcrumb table is only printed when there is a region or the domain is a supplier.
      if (context.hasRegion() || file.uri.domain.isSupplier()) {
         out.println("<table class=\"domain_breadcumbs\"><tr><td class=\"bcregion\">");
         
         // Definitely print regional breadcrumbs
         writeRegionBreadcrumbs(context.getRegion());
         
         // Possibly print the supplier
         if (file.uri.domain.isSupplier()) {
            writeSupplierBreadcrumbs(file.uri.domain);
         }
   
            
         out.println("</td><td class=\"bcsupplier\">");
         // The native and adapter icons only appear for supplier domains.
         if (file.uri.domain.isSupplier()) {
            if (context.serverIsNative()) {
               out.print(IconsEnum.isnative.asImg("img_smallicon"));
            } else {
               out.print(IconsEnum.adapter.asImg("img_smallicon"));
            }
            
            if (addLinkToGCTraffic) {
               // Add quick-link to SOLVEDEX Traffic
               String gctrafficTitle = "GC Traffic";
               String linkToGCTraffic = 
                     "<a target=\"_blank\" title=\"Open with SOLVEDEX Traffic\" href=\"" + 
                           toGCTrafficLink(file.uri.domain) + "\">" + gctrafficTitle + "</a>";
               out.print(" " + linkToGCTraffic);
               
            }
         }
         
         out.println("</td></tr></table>");
      }
   
   }
   private void printMainTitleLine() {
      // Nothing is printed when there is no domain supplier.
      if (context.getDomainSupplier() == null) return;
      
      // A line of text that has the supplier name and operator in it
      StringBuilder line = new StringBuilder();
      if (context.getDomainSupplier().getName() != null) 
         line.append(escapeHtml(context.getDomainSupplier().getName()));
      if (context.getDomainSupplier().operator != null) {
         // The separator is only added when a name was written first, so an operator on its own
         // has no leading dash.
         if (line.length() > 0) line.append(" - ");
         line.append(escapeHtml(String.valueOf(context.getDomainSupplier().operator)));
      }
      
      out.print("<table class=\"domain_title\"><tr><td>");
      if (context.flagUrl != null) {
         out.print("<img src=\"" + context.flagUrl + "\" />");
      }
      out.print("</td><td id=\"td_domain_title\">");
      if (line.length() > 0) out.println(line.toString());
      out.print("</td><td id=\"div_feedback\">");
      out.println("</td></tr></table>");
   }

   private static String escapeHtml(String text) {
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
    * Prints the title block.
    * 
    * @param file                     Source file, this defines the domain info
    * @param screenName               Name of the screen, printed above the title
    * @param objectIcon               (optional) Icon printed before bodyLine1
    * @param bodyLine1                A line that appears immediately below, is normally a big text font
    * @param considerTitleAsStationID If true, bodyLine1 is used as the ID for a coverage link
    * @param bodyLine2                A line which follows bodyLine1, is normally left blank
    * @param lnglat                   A point that will be translated into a Google Map image
    * @param zoom                     Zoom value used in map image
    * @param addDownload              If true, adds download links
    * @param addCoverageCalendar      If true, adds the coverage calendar when it is in the cache
    * @param addFirstDate             If greater than 0, the date whose month file gets a link
    */
   public void printTitleBlock(GCFUriFile file, String screenName, String objectIcon, String bodyLine1, boolean considerTitleAsStationID,
                               String bodyLine2, double[] lnglat, int zoom, boolean addDownload, boolean addCoverageCalendar,
                               long addFirstDate) {
      GCFBrowserCommandUri linkfeedback = new GCFBrowserCommandUri(GCFBrowserCommand.feedback);
      out.println("<div id=\"div_footer\">SOLVEDEX Discovery (BETA) - please help us " + 
                                          clickableLink.toLink(linkfeedback,"improve") + " this product!" +
                                     "</div>");

      if (file.uri != null) {
         // This is false here, so the GC Traffic quick link is never printed from this method.
         boolean addLinkToGCTraffic = false;
         printTitleBlockTopLine(file, addLinkToGCTraffic);
         printMainTitleLine();
      }
      
      out.println("<table id=\"tb_header\"><tr>");
      
      // A failure while building the geo links is handled in the page, so the rest of the title
      // block is still printed.
      try {
         if (file.uri != null) {
            GCFUriSupportedData supData = context.getSupportedData();
            if (supData != null) {
               GeoLinks ln = new GeoLinks(file.uri, supData, clickableLink, context.term);
               if (ln.hasAnyData()) {
                  out.println("<td id=\"td_geolinks\">");
                  try {
                     printGeoLinks(ln);
                  } finally {
                     out.println("</td>");
                  }
               }
            }
         }

      } catch (Exception ex) {
         context.handleException(ex, out);
      }
      
      /////////////////////////
      ////  PRINT CENTER   ////
      /////////////////////////
      out.println("<td id=\"td_titleblock\">");
      // A non-breaking space keeps the empty screen-name div at its usual height.
      if (screenName==null) screenName = "&nbsp;";
      out.println("<div class=\"screenname\">" + screenName + "</div>");
      out.print("<div class=\"stationid\">");
      if (objectIcon != null) out.print(objectIcon + " ");
      if (bodyLine1 != null) out.print(bodyLine1);
      out.println("</div>");
      if (bodyLine2 != null) out.println("<b>" + bodyLine2 + "</b>");
      ArrayList<String> links = new ArrayList<String>();
      
      try {
         // The Coverage link only appears when the object type supports index coverage, with
         // bodyLine1 taken as the object ID.
         if (considerTitleAsStationID && context.getSupportedData().getSupportedObjectType(file.uri.object_type).index_coverage) {
            GCFIndexCoverageUri link = new GCFIndexCoverageUri(file.uri.object_type, bodyLine1);
            link.copyDomainAndPortFrom(file.uri);
            links.add(clickableLink.toLink(link, "Coverage"));
         }
         if (addDownload && file.success()) {
            if (file.uri.getFileType() == GCFUriFileTypeEnum.gcf) {
               // SOLVEDEX native, a raw file, we'll download as-is
               String dlTitle = IconsEnum.gcf.asImg("img_smallicon gcfbutton");
               String dl1 = context.getLinkMode().toRawDataLink(file.uri, dlTitle, null, true);
               String dl2 = context.getLinkMode().toRawDataLink(file.uri, IconsEnum.link.asImg("img_smallicon gcfbutton"), null, false);
               // Download links are only added in pairs; if either link is null, neither is shown.
               if (dl1 != null && dl2 != null) {
                  links.add(dl1);
                  links.add(dl2);
               }

               // The month link only appears for recent URIs with a positive first date.
               if (file.uri instanceof GCFCountsRecentUri && addFirstDate > 0) {
                  // Link to the monthly data file
                  GCFCountsSelectedPeriodUri monthUri = new GCFCountsSelectedPeriodUri(file.uri.object_type, file.uri.object_id);
                  monthUri.domain.copyFrom(file.uri.domain);
                  int year = RawFmtUtils.getYear(addFirstDate);
                  int month = RawFmtUtils.getMonth(addFirstDate);
                  // RawFmtUtils.getMonth is zero-based here: it is one higher for setMonth and is
                  // used as-is to index the month names.
                  monthUri.setMonth(year, month+1);
                  String label = Writer_TimeJSON.months[month] + ", " + year;
                  String dl3 = context.getLinkMode().toLink(monthUri, label, "clkbtn");
                  links.add(dl3);
               }
            } else {
               //
               // Non-SOLVEDEX native, gonna convert to GEOJSON before downloading
               //
               String dl1 = context.getLinkMode().toRawDataLink(file.uri, IconsEnum.download.asImg("img_smallicon"), null, true);
               String dl2 = context.getLinkMode().toRawDataLink(file.uri, IconsEnum.link.asImg("img_smallicon"), null, false);
               if (dl1 != null && dl2 != null) {
                  links.add("GeoJSON " + dl1);
                  links.add(dl2);
               }
            }
         }
         if (links.size() != 0) {
            out.print(" ... ");
            for (String ln : links) {
               out.print("&nbsp;");
               out.print(ln);
            }
            out.println();
         }
      } catch (Exception ex) {
         context.handleException(ex, out);
      }
      out.println("</td>");

      
      out.print("<td style=\"text-align: right\">");
      // A longitude of exactly 0 is taken to mean no location, so no map is shown.
      if (lnglat != null && lnglat[0] != 0) {
         // The arguments are swapped because lnglat holds longitude first, and the map URL takes
         // latitude first.
         out.print("<img border=\"1\" class=\"img_insetmap\" src=\"" +
                      GCStaticRepository.toGoogleMapUrl(lnglat[1], lnglat[0], zoom, 220, 110) + "\" />"  );
      }

      out.println("</td></tr>");

      
      CoverageCalendarData coverageData = null;
      if (addCoverageCalendar && file.uri instanceof GCFCountsBaseUri) {
         GCFCountsBaseUri uri  = (GCFCountsBaseUri)file.uri;
         File geojson = context.getCache().getCoverageFile(new GCFIndexCoverageUri(uri.object_type, uri.object_id));
         // The calendar only comes from a coverage file already in the cache; none is fetched
         // here.
         if (geojson.exists()) {
            // For coverage, Add another row below 
            StationCoverageDataDecoder decoder = new StationCoverageDataDecoder();
            try {
               coverageData = decoder.parseStationCoverage(geojson);
               out.println("<tr><th></th><td>");
               Writer_TimeJSON timeWriter = new Writer_TimeJSON(this.context);
               // The file is set on the writer because printCoverageCalendarTable uses file.uri
               // for the domain and port of each link.
               timeWriter.file = file;
               timeWriter.printCoverageCalendarTable(coverageData, out);
               out.println("</td></tr>");
            } catch (Exception ex) {
               context.handleException(ex, out);
            }
         }
      }
      
      out.println("</table>");
      
   }

   /**
    * Prints a vertical list with one link or term for each GeoType
    */
   private void printGeoLinks(GeoLinks ln) {
      out.println("<table class=\"tb_links\"><caption>View All</caption>");
      // There is one row for every GeoType; types with no link show their plural term as plain
      // text.
      for (GeoType type : GeoType.values()) {
         String link; 
         link = ln.getGeoType(type);
         out.print("<tr>" +
                     "<td>" + IconsEnum.asImg(type, "img_geoicon") + "</td>" +  
                     "<td>" + (link != null ? link : ln.term.getTerm(type, false, type.getPluralTerm())) + "</td>" +
                   "</tr>"
         );
      }
      out.println("</table>");
   }
   /**
    * Suppliers can have multiple levels associated with them, and it's strange to include these within the
    * domain breadcrumbs.
    * @param domain the supplier domain, nothing is printed if null
   */
   private void writeSupplierBreadcrumbs(GCFDomain domain) {
      // The bottom level of the domain is used as the link text, as a single breadcrumb after the
      // region.
      if (domain == null) return;
      GCFUri currentDomainLink = new GCFDomainInfoUri(domain);
      out.print(" > ");
      out.print(clickableLink.toLink(currentDomainLink, currentDomainLink.domain.getBottomLevel().toString()));
   }
   
   private void writeRegionBreadcrumbs(GCFDomain domain) {
      StringBuilder line = new StringBuilder();
      
      // The very first link, to the world, has no domain
      GCFUri noDomainLink = new GCFDomainInfoUri();
      line.append(clickableLink.toLink(noDomainLink, "world"));
      
      // If the domain was not given, only the world link is printed
      if (domain == null) {
         out.print(line.toString());
         return;
      }

      // The domain starts off empty, and the levels are added one at a time
      GCFUri currentDomainLink = new GCFDomainInfoUri();
      
      // Each level is added onto the same URI before its link is made, so each link is the domain
      // prefix up to that level.
      for (int index=0; index < domain.numberOfLevels(); index++) {
         currentDomainLink.domain.pushLevel(domain.getLevel(index));
         line.append(" > ");
         line.append(clickableLink.toLink(currentDomainLink, domain.getLevel(index)));
      }
      out.print(line.toString());
   }
   
}
