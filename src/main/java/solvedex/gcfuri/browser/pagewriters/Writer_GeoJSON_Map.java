/*
 * Renders a GeoJSON result as a two-column page: on the left the Writer_GeoJSON_List table, in map
 * mode so its headers can pan the map, and on the right a Leaflet map. printCSS and printJS pull
 * in the list's styles, the Leaflet loader and the popup helper, and doWriteGEO emits the clickGEO
 * handler that map initialisation is told to call. That handler is built from link URIs made with
 * a placeholder ID, which is spliced into JavaScript string expressions; it either navigates
 * directly or opens an iframe popup with the annual summary. writePointsWithoutHeader drives the
 * same writer to produce a standalone HTML file from a feature collection.
 */
package solvedex.gcfuri.browser.pagewriters;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.gcfuri.browser.LinkModeEnum;
import solvedex.gcfuri.browserimpl.GCFUriFile;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GCFUriSupportedData;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.traffic.formats.GeoType;

import java.io.File;
import java.io.PrintWriter;

public class Writer_GeoJSON_Map extends Writer_GeoJSON {

    /**
     * Shared by printCSS, printJS and doWriteGEO, so the popup's styles, script and open action
     * all come from one helper.
     */
    private final PopupGCFHelper popup;

    public Writer_GeoJSON_Map(ResultWriterContext context) {

        super(context);

        this.popup = new PopupGCFHelper();
    }

    @Override
    protected void printCSS(PrintWriter out) throws Exception {

        out.println("  #tb_mapresult {");
        out.println("    width: 100%;");
        out.println("    height: 90%;");
        out.println("  }");

        out.println("  #td_mapcanvas {");
        out.println("    width: 100%;");
        out.println("    height: 100%;");
        out.println("  }");

        out.println("  #tb_mapresult td {");
        out.println("    vertical-align: top;");
        out.println("  }");

        out.println("  #mapcanvas {");
        out.println("    border: thin silver solid;");
        out.println("    position: relative;");
        out.println("  }");

        this.popup.printCSS(out);

        Writer_GeoJSON_List list = new Writer_GeoJSON_List(super.getContext(), true);
        list.file = this.file;  // hack
        list.printCSS(out);
    }

    @Override
    protected void printJS(PrintWriter out) throws Exception {

        Writer_TopLevelDomainInfo_Map.printLoadLeaflet(out);
        // The handler name passed here must match the clickGEO function written in doWriteGEO.
        Writer_TopLevelDomainInfo_Map.printInitMapJS(out, "clickGEO");

        this.popup.printJS(out, true);
    }

    /**
     * Turns a URI built with the placeholder ID into a JavaScript string expression by breaking
     * the literal at every occurrence of the placeholder; for example, a URI string /a/MOO/b with
     * ID feature.id becomes "/a/" + feature.id + "/b".
     */
    private String toJavascriptUriString(GCFUri nextUri, String ID) {

        String uri = nextUri.toString();

        uri = uri.replace("MOO", "\" + " + ID + " + \"");

        return "\"" + uri + "\"";
    }

    private String toJavascriptPopup(GCFUri nextUri, String ID) {

        // the placeholder ID becomes the javascript expression, closing the string literal
        String uri = nextUri.toURIPathString();

        // For a path such as x/MOO the result is x/" + feature.id, which the caller appends after
        // its own opening quote.
        uri = uri.replace("MOO", "\" + " + ID);

        return uri;
    }

    @Override
    protected void doWriteGEO(Iterable<GeoJSONFeature> stations, FeatureSorter sorter,
            GCFUriSupportedData supportedData, GCFUriGetGeoResponse response,
            PrintWriter out) throws Exception {

        String my_popup = "popup_gcf";

        out.println("<table id=\"tb_mapresult\">");
        out.println("<tr><td>"); // list

        // Built in map mode, and given this writer's file because its link builders read file.uri.
        Writer_GeoJSON_List list = new Writer_GeoJSON_List(super.getContext(), true);
        list.file = this.file;  // hack
        // stations is iterated here and again by printFeatures below, so the Iterable must support
        // more than one pass.
        list.doWriteGEO(stations, sorter, supportedData, response, out);

        out.println("</td><td id=\"td_mapcanvas\"><div id=\"mapcanvas\"></div></td></tr></table>");

        out.println("  <input type=\"hidden\" id=\"gcflink\" />");
        out.println("  <script type=\"text/javascript\">");

        GCFUriSupportedData.SupportedObjectType sot = supportedData.getSupportedObjectType(this.getViewedObjectType());

        // Passing the placeholder as the ID yields URI templates that toJavascriptUriString and
        // toJavascriptPopup turn into per-feature expressions.
        Writer_GeoJSON_List.PossibleUris possibleUri = list.createPossibleUris(sot, "MOO");

        GCFUri nextUri = possibleUri.getNextUri();
        out.println("    function clickGEO(feature) {");

        // When no link kind is supported, clickGEO is emitted with an empty body and map clicks do
        // nothing.
        if (nextUri != null) {

            out.println("      var clk_uri = " + toJavascriptUriString(nextUri, "feature.id") + ";");

            // The popup is used only in explore link mode and only when an annual link exists; its
            // More button then goes to the same URI that a direct click would.
            if (possibleUri.annualLink != null
                    && super.getContext().getLinkMode() == LinkModeEnum.explore) {

                out.println("      var clk_uri_gcf = \"/popup/"
                        + possibleUri.annualLink.domain.toString() + "/"
                        + toJavascriptPopup(possibleUri.annualLink, "feature.id") + ";");

                // Clearing the iframe src before setting the new one drops the previous feature's
                // page.
                out.println("      document.getElementById('popup_gcfurl').src = \"\";");
                out.println("      document.getElementById('popup_geoid').innerHTML = \"Fetching Annual Summaries...\";");
                out.println("      document.getElementById('popup_gcfurl').src = clk_uri_gcf;");

                // textContent inserts the feature ID as plain text rather than markup.
                out.println("      document.getElementById('popup_geoid').textContent = feature.id;");

                out.println("      document.getElementById('popup_more').onclick = function() {");
                out.println("        clk(clk_uri);}");

                out.println("      " + this.popup.toPopupAction(my_popup));
            } else {
                out.println("      clk(clk_uri);");
            }
        }

        out.println("    }");

        // Resets the iframe and the label so that a reopened popup doesn't show the previous
        // feature.
        out.println("    function clickClosePopup(id) {");
        out.println("      document.getElementById('popup_gcfurl').src = \"\";");
        out.println("      document.getElementById('popup_geoid').innerHTML = \"\";");
        out.println("      doPopupClose(id);");
        out.println("    }");

        out.println("    theLink = document.getElementById(\"gcflink\");");
        out.println("    initMap(\"mapcanvas\");");

        // The features are written straight into the script as a JSON literal and then handed to
        // OnLoadGeo.
        out.print("    var allgeo = ");
        GeoJSONPrinter.printFeatures(new PrintWriter(out), stations,
                GeoJSONPrinter.NullIslandBehavior.explode);
        out.println();
        out.println("    OnLoadGeo(allgeo);");

        out.println("  </script>");

        // The element IDs below are the ones the script above refers to, and my_popup names the
        // popup that toPopupAction opens.
        out.println("  <div class=\"popup\">");
        out.println("  <div id=\"" + my_popup + "\" class=\"popuptext\">");
        out.println("    <div style=\"display: inline-block; padding-left: 5px; font-size: 12px; font-weight: bold;\" id=\"popup_geoid\"></div>");
        out.println("    <div style=\"margin: 0px 5px 2px 5px; padding: 2px 4px 2px 4px; border: thin gray solid; display: inline-block; float: right;\" onclick=\"clickClosePopup('" + my_popup + "')\" title=\"Close\">X</div>");
        out.println("    <iframe id=\"popup_gcfurl\"></iframe>");
        out.println("    <button id=\"popup_more\" style=\"float: right; margin-right: 10px;\">More...</button>");
        out.println("  </div>");
        out.println("  </div>");

        out.flush();
    }

    /**
     * Sets up a station all-of-type URI, a context in link mode a, and a file whose response reads
     * the features from a sibling file (out.html gets out.html.geojson), then calls write with
     * headline information turned off. Because the link mode is not explore, clicks navigate
     * directly instead of opening the popup.
     */
    public static void writePointsWithoutHeader(File htmlFile, GeoJSONFeatureCollection stations) throws Exception {

        /*
         * Renders an ad-hoc set of points into a static HTML file, with the
         * features written alongside it as a .geojson file.
         */
        GCFIndexAllOfTypeUri uri = new solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri(GeoType.station);

        ResultWriterContext context = new ResultWriterContext(null, LinkModeEnum.a);

        Writer_GeoJSON_Map writer = new Writer_GeoJSON_Map(context);
        writer.doPrintHeadlineInformation = false;

        GCFUriFile file = new solvedex.gcfuri.browserimpl.GCFUriFile(uri, htmlFile);

        file.response = new GCFUriGetGeoResponse(uri);

        File featureFile = new File(htmlFile.getAbsolutePath() + ".geojson");

        GeoJSONPrinter.printFeatures(featureFile, stations);

        file.response.setRawFile(featureFile, false, null);

        writer.write(file);

    }

}
