/*
 * Builds the full HTML page for one GCF count file. doWriteBody parses only the raw file's header,
 * prints the station block, then printFileMetaData writes a metadata table whose rows link to
 * related stations or segments, and finally the numeric count report from GCFReportHelper is
 * embedded in the countreport div. Every table row goes through printRow, which prints values as
 * given, so callers escape text or pass ready-made links; whether links become anchors depends on
 * the context's link mode.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.browser.LinkModeEnum;
import solvedex.gcfuri.protocol.GCFCountsBaseUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.Parser_GCF;
import solvedex.traffic.formats.ClassifiedVehTypeDef;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

import java.io.File;
import java.io.PrintWriter;

public class Writer_GCF_Full extends Writer_GCF{
    public Writer_GCF_Full(ResultWriterContext context){
        super(context);
    }
    
    @Override
    protected void printCSS(PrintWriter out) throws Exception{
        out.println("  .tb_gcfmeta {");
        out.println("    margin-left: 100px;");
        out.println("  }");
        out.println("  .hod_motorized_date td, .hod_peds_date td, .dirto_motorized_time td, .dow_aadtdf_month td, .peds_time td, .dir_motorized_time td {");
        out.println("    text-align: right;");
        out.println("    border-right: thin silver solid;");
        out.println("    padding-right: 4px;");
        out.println("    padding-left: 4px;");
        out.println("  }");
        out.println("  #countreport {");
        out.println("    margin-top: 10px;");
        out.println("    margin-left: 100px;");
        out.println("  }");
        out.println("  #countreport table caption {");
        out.println("    margin-top: 10px;");
        out.println("    border: thin silver solid;");
        out.println("    background-color: #E0E0E0;");
        out.println("    font-weight: bold;");
        out.println("    font-size: 14px;");
        out.println("    white-space: nowrap;");
        out.println("  }");
        out.println("  .tr_series_stats td {");
        out.println("    font-size: 11px;");
        out.println("    border-top: thin silver solid;");
        out.println("    background-color: #E0E0E0;");
        out.println("    font-weight: bold;");
        out.println("  }");
        out.flush();
        
        // Adds the click-button support from Writer_GeoJSON_List after the count-report styles.
        Writer_GeoJSON_List.printClkBtn(out);
    }
    
    @Override
    public void doWriteBody(PrintWriter out)throws Exception{
        Parser_GCF parser=new Parser_GCF();
        // Turned off since only data.header is read below; the count figures come from
        // GCFReportHelper instead.
        parser.loadBody=false;
        
        RawTrafficData data=parser.parseRawTrafficData(file.response.getRawFile());
        GeoObjectNarrative narrative=new GeoObjectNarrative();
        String object_id=file.uri.object_id;
        
        if (file.uri instanceof GCFCountsSurveyUri){
            // for surveys, take the station id from the raw file name
            RawTrafficDataFilename fn=new RawTrafficDataFilename(file.response.getRawFile().getName());
            object_id=fn.getStationID();
        }
        
        GCFReportHelper helper=new GCFReportHelper(getReportDir(getContext().getCache()));
        // The cast means any uri that is not a GCFCountsBaseUri fails here with a
        // ClassCastException.
        GCFReportHelper.AllData inputData=helper.createNumericReportData((GCFCountsBaseUri)file.uri,file.response.getRawFile());
        long firstDate=0;
        // If inputData, its raw data or the first tally is missing, the exception is swallowed and
        // firstDate stays 0.
        try{firstDate=inputData.rawdata.getFirstTally().getTime();}catch(Exception e){}
        
        // The station block is centred on the header's point at zoom 14, with a narrative text
        // built from the same header.
        super.printGCFStationInformation(
                out,file.uri.object_type,object_id,narrative.toString(data.header),
                data.header.S.SG.point.toLngLat(),14,firstDate);

        printFileMetaData(data.header,out);
        
        
        // Checked again because a null report only showed up above as a swallowed exception.
        if (inputData!=null){
            out.println("<div id=\"countreport\">");
            inputData.encode(out);
            out.println("</div>");
            out.flush();
        }
    }
    
    private void printFileMetaData(RawTrafficDataHeader header, PrintWriter out){
        String route=header.S.SL.getStationLabel(StationLabelElementField.pathid);
        String region=header.S.SL.getStationLabel(StationLabelElementField.regionname);
        String city=header.S.SL.getStationLabel(StationLabelElementField.urbanareaname);
        String group=header.S.SL.getStationLabel(StationLabelElementField.groupname);
        String segment=header.S.SL.getStationLabel(StationLabelElementField.pathlrs);
        
        out.println("<table class=\"tb_body tb_gcfmeta\">");
        // Station pages link each label to the stations sharing it.
        if (file.uri.object_type==GeoType.station){
            printRow(out, GeoType.route, escapeHtml(route), toStationLink(GeoType.route,route), "Stations");
            printRow(out, GeoType.region, escapeHtml(region), toStationLink(GeoType.region,region), "Stations");
            printRow(out, GeoType.segment, escapeHtml(segment), toStationLink(GeoType.segment,segment), "Stations");
            printRow(out, GeoType.city, escapeHtml(city), toStationLink(GeoType.city,city), "Stations");
            printRow(out, GeoType.group, escapeHtml(group), toStationLink(GeoType.group,group), "Stations");
        }
        
        // Segment pages link to segments and have no segment row, since the page already shows one
        // segment.
        if (file.uri.object_type==GeoType.segment){
            printRow(out, GeoType.route, escapeHtml(route), toSegmentLink(GeoType.route,route), "Segments");
            printRow(out, GeoType.region, escapeHtml(region), toSegmentLink(GeoType.region,region), "Segments");
            printRow(out, GeoType.city, escapeHtml(city), toSegmentLink(GeoType.city,city), "Segments");
            printRow(out, GeoType.group, escapeHtml(group), toSegmentLink(GeoType.group,group), "Segments");
        }
        
        // A null icon and null link make printRow stretch the value across the last two cells.
        printRow(out,"Tally Period", null, escapeHtml(header.T.TD),null,null);
        
        if (header.T.TC.isRecording()){
            printRow(out, "Classification", null, toClassCheck(header.T.TC), null, null);
        }
        
        printRow(out,"Vehicles",null,header.VV.isRecording()?"Yes":" No",null,null);
        
        if (header.S.SR.hasStartTime()){
            printRow(out,"From",null,RawFmtUtils.ISO8601_DATEONLY_format(header.S.SR.getStartTime()),null,null);
        }
        
        // toClickReport already escapes, so its HTML is passed as the value unchanged.
        printRow(out,"File",null,toClickReport(file.response.getRawFile(),file.response.getRawFile().getName()),null,null);
        // The file length is a number, so it needs no escaping.
        printRow(out,"Size (Bytes)",null,file.response.getRawFile().length(),null,null);
        // The key link is only built when the header has a key (GK).
        printRow(out,"Has Key",null,(header.GK!=null)?toKeyCheck(header.GK.toString()):"No",null,null);
        out.println("</table>");
    }
    
    /**
     * In anchor link mode the absolute path becomes the href and label the text; otherwise only
     * the escaped file name is returned and label is unused.
     */
    private String toClickReport(File value, String label){
        if (getContext().getLinkMode()==LinkModeEnum.a){
            return "<a class=\"clk\" href=\"" + escapeHtml(value.getAbsolutePath()) + "\">"+ escapeHtml(label) + "</a>";
        }
        return escapeHtml(value.getName());
    }
    
    /**
     * Escapes the five HTML-special characters; null stays null so printRow can leave the cell
     * empty. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(Object value){
        if(value==null) return null;
        String s=String.valueOf(value);
        StringBuilder sb=new StringBuilder(s.length());
        for(int i=0;i<s.length();i++){
            char c=s.charAt(i);
            switch(c){
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Only in anchor mode is "Yes" turned into an external link to the key's HTML page from
     * GCStaticRepository; in other modes the key string is unused.
     */
    private String toKeyCheck(String GK){
        if (getContext().getLinkMode()==LinkModeEnum.a){
            return getContext().getLinkMode().toExternalLink(GCStaticRepository.getGK(GK, "html"), "Yes");
        }
        return "Yes";
    }
    
    /**
     * In anchor mode the class name becomes the text of an external link to the class's HTML page;
     * otherwise it is returned escaped.
     */
    private String toClassCheck(ClassifiedVehTypeDef TC){
        if (getContext().getLinkMode()==LinkModeEnum.a){
            return getContext().getLinkMode().toExternalLink(GCStaticRepository.getTC(TC.getID(), "html"), TC.getName());
        }
        return escapeHtml(TC.getName());
    }
    
    /**
     * Geo-typed rows take their label from the context's terminology, where true selects the
     * singular term as in Writer_GeoJSON.getTerm, and an icon image for the type.
     */
    private void printRow(PrintWriter out,GeoType geotype, Object value, GCFUri link, String linkLabel){
        printRow(out,super.getContext().term.getTerm(geotype,true,null),IconsEnum.asImg(geotype,"img_geoicon"),value,link,linkLabel);
    }
    
    /**
     * Writes one four-cell row: icon, name header, value, link. Example: name "Tally Period",
     * value x and no link gives <tr><td></td><th>Tally Period</th><td colspan="2">x</td></tr>.
     */
    private void printRow(PrintWriter out,String name, String icon, Object value, GCFUri link, String linkLabel){
        out.print("<tr><td>");
        if(icon != null) out.print(icon);
        out.print("</td><th>");
        if(name!=null) out.print(name);
        out.print("</th>");
        if(value!=null){
            // Without a link the value fills both last cells, so every row keeps four columns.
            if(link==null){
                out.print("<td colspan=\"2\">");
                out.print(value);
                out.print("</td>");
            }else{
                out.print("<td>");
                out.print(value);
                out.print("</td><td>");
                out.print(clickableLink.toLink(link,linkLabel));
                out.print("</td>");
            }
        }else{
            out.print("<td></td><td>");
            if(link!=null) out.print(clickableLink.toLink(link,linkLabel));
            out.print("</td>");
        }
        out.print("</tr>");
        out.flush();
    }
    
    /**
     * A null id yields a null link, leaving printRow's link cell empty; otherwise the index uri
     * copies domain and port from the current file's uri.
     */
    private GCFIndexRelatedUri toStationLink(GeoType type,String object_id){
        if(object_id==null) return null;
        GCFIndexRelatedUri result=new GCFIndexRelatedUri(type,object_id,GeoType.station);
        result.copyDomainAndPortFrom(file.uri);
        return result;
    }
    
    /**
     * Same as toStationLink, but the index lists related segments.
     */
    private GCFIndexRelatedUri toSegmentLink(GeoType type,String object_id){
        if(object_id==null) return null;
        GCFIndexRelatedUri result=new GCFIndexRelatedUri(type,object_id,GeoType.segment);
        result.copyDomainAndPortFrom(file.uri);
        return result;
    }
}
