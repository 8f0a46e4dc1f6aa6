/*
 * Renders GeoJSON features as an HTML table, with one group of rows per feature. Each group has a
 * header row with the feature ID and up to six action buttons, then optional rows for route,
 * region, city, segment and group, a description row and a count-summary row. For each feature,
 * createPossibleUris uses the supported-data flags to decide which protocol URIs exist, the
 * to*Link helpers build them on the current file's domain and port, and ListRecordLinks lays the
 * rendered buttons out in cells. Every row adds up to seven columns, so the groups line up. When
 * built with linkToMap, header cells call a page-level moveMap script and printCSS adds matching
 * styles.
 */
package solvedex.gcfuri.browser.pagewriters;

import com.vaultagemedia.io.json.GeoJSONFeature;

import solvedex.gcfuri.browser.FixIDFactory;
import solvedex.gcfuri.drivers.StationSplitterAndCaching;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GCFUriSupportedData;
import solvedex.traffic.formats.GeoType;

import java.io.PrintWriter;
import java.util.function.UnaryOperator;

public final class Writer_GeoJSON_List extends Writer_GeoJSON {

    UnaryOperator<String> fixID;
    private boolean useMap; // if true, then add onclick to the rows to move the map.

    public Writer_GeoJSON_List(ResultWriterContext context, boolean linkToMap) {
        super(context);
        this.useMap = linkToMap;
    }

    /**
     * Holds one candidate URI per link kind for a single feature; a field stays null when the
     * viewed object type doesn't support that kind, and both the button row and getNextUri rely on
     * that null.
     */
    static class PossibleUris {

        GCFCountsRecentUri recentDataLink = null;
        GCFIndexCoverageUri coverageLink = null;
        GCFCountsSelectedPeriodUri annualLink = null;
        GCFIndexRelatedUri stationsLink = null;
        GCFIndexRelatedUri routesLink = null;
        GCFIndexRelatedUri segmentsLink = null;

        /*
        Returns the first available link, in order of preference: coverage, annual,
        recent, stations, segments, routes.
         */
        public GCFUri getNextUri() {

            if (this.coverageLink != null) {
                return this.coverageLink;
            } else if (this.annualLink != null) {
                return this.annualLink;
            } else if (this.recentDataLink != null) {
                return this.recentDataLink;
            } else if (this.stationsLink != null) {

                return this.stationsLink;
            } else if (this.segmentsLink != null) {
                return segmentsLink;
            } else if (this.routesLink != null) {
                return this.routesLink;
            }
            
            return null;
        }
    }


    /**
     * Fills PossibleUris from the supported-object flags, with one independent check per link
     * kind, so any combination can result, including none. The ID is used as given, and
     * Writer_GeoJSON_Map passes a placeholder string here to build URI templates. Requires
     * this.file to be set, because every helper copies domain and port from file.uri.
     */
    public PossibleUris createPossibleUris(GCFUriSupportedData.SupportedObjectType sot, String ID) {

        PossibleUris result = new PossibleUris();

        if (sot.index_coverage) {
            result.coverageLink = toTimeLink(ID);
        }

        if (sot.counts.recent) {
            result.recentDataLink = toRecentLink(ID);
        }
        if (sot.counts.annual) {
            result.annualLink = toAnnualLink(ID);
        }
        if (sot.related.routes) {
            result.routesLink = toRoutesLink(ID);
        }
        if (sot.related.stations) {
            result.stationsLink = toStationsLink(ID);
        }
        if (sot.related.segments) {
            result.segmentsLink = toSegmentsLink(ID);
        }

        return result;
    }

    /**
     * Emits the rules for the clkbtn class that doWriteGEO puts on every action link, drawing them
     * as small bordered buttons in the system ButtonFace and ButtonText colours that turn green
     * with white text on hover.
     */
    protected static void printClkBtn(PrintWriter out) {
        out.println("  .clkbtn {");
        out.println("    padding: 1px 4px 1px 4px;");
        out.println("    background-color: ButtonFace;");
        out.println("    color: ButtonText;");
        out.println("    border: thin gray solid;");
        out.println("    white-space: nowrap;");
        out.println("    border-radius: 2px;");
        out.println("  }");
        out.println("  .clkbtn:link {");
        out.println("    text-decoration: none;");
        out.println("    color: black;");
        out.println("  }");
        out.println("  .clkbtn:visited {");
        out.println("    text-decoration: none;");
        out.println("    color: black;");
        out.println("  }");
        out.println("  .clkbtn:hover {");
        out.println("    background-color: #3e8e41;");
        out.println("    color: white;");
        out.println("  }");
    }

    @Override
    protected void printCSS(PrintWriter out) throws Exception {
        printClkBtn(out);
        out.println("  .tb_geolist {");
        out.println("    height: 90%;");
        out.println("    overflow-y: scroll;");
        out.println("    display: block;");
        out.println("  }");
        out.println("  .tb_geolist th {");
        out.println("    white-space: nowrap;");
        out.println("    text-align: left;");
        // Header cells carry an onclick handler only in map mode, so only then do they get a
        // pointer cursor and a border.
        if (this.useMap) {
            out.println("    cursor: pointer;");
            out.println("    border: thin gray solid;");
        }
        out.println("  }");
        out.flush();
    }

    @Override
    protected void doWriteGEO(Iterable<GeoJSONFeature> stations, FeatureSorter sorter,
            GCFUriSupportedData supportedData, GCFUriGetGeoResponse response,
            PrintWriter out) throws Exception {

        // Link availability is looked up once for the viewed object type and applies to every
        // feature in the loop.
        GCFUriSupportedData.SupportedObjectType sot = supportedData.getSupportedObjectType(this.getViewedObjectType());

        TerminologyHelper term = super.getContext().term;

        // The order of this array sets the order of the optional detail rows beneath each header
        // row.
        final GeoType[] geoobjRows = new GeoType[]{
            GeoType.route, GeoType.region, GeoType.city, GeoType.segment, GeoType.group
        };

        out.println("<table class=\"tb_body tb_geolist\">");

        // Default cap used when there are no browser options; otherwise the configured limit
        // replaces it entirely.
        int max_table_rows = 100000;
        if (super.getContext().getBrowserOptions()
                != null) {
            max_table_rows = super.getContext().getBrowserOptions().max_table_rows;
        }

        // Starts true and flips before each feature, so the first feature is unshaded, the second
        // shaded, and so on; all rows of one feature share the same tr_open and so the same
        // shading.
        boolean isShaded = true;

        int count = 0;

        for (GeoJSONFeature feature : stations) {

            // Checked before counting, so a limit of 3 renders features one to three and stops on
            // the fourth, and a limit of 0 yields an empty table.
            if (count == max_table_rows) {
                break;
            }

            count++;

            isShaded = !isShaded;

            // The same ID string feeds the link URIs and the header text.
            String ID = sorter.getID_kludge(feature);

            PossibleUris links = createPossibleUris(sot, ID);

            String css = "clkbtn";

            ListRecordLinks clickLinks = new ListRecordLinks();

            // ListRecordLinks counts how many of these six results are non-null to choose between
            // one spanning cell and six separate cells.
            clickLinks.recent = clickableLink.toLink(links.recentDataLink, "recent", null,
                    css);
            clickLinks.data_coverage = clickableLink.toLink(links.coverageLink, "data coverage",
                    null, css);
            clickLinks.stations = clickableLink.toLink(links.stationsLink, "stations",
                    null, css);
            clickLinks.segments = clickableLink.toLink(links.segmentsLink, "segments",
                    null, css);
            clickLinks.routes = clickableLink.toLink(links.routesLink, "routes", null,
                    css);
            clickLinks.annual_summary = clickableLink.toLink(links.annualLink, "annual summary",
                    null, css);

            // Detail rows put an icon cell and a label cell before this span, so 1 + 1 + 5 matches
            // the seven columns of the header row.
            int blank_colspan = 5;

            String tr_open = isShaded ? "<tr class=\"tr_shaded\">" : "<tr>";

            out.print(tr_open);

            // ID...with link to move to that location
            double[] lnglat = feature.getCenter().toLngLat();
            if (this.useMap) {
                // lnglat[1] is passed before lnglat[0], so moveMap receives the pair in reverse of
                // the array's order; the ID is escaped because it is written as HTML text.
                out.print("<th onclick=\"moveMap(" + lnglat[1] + ", " + lnglat[0] + ");\">"
                        + escapeHtml(ID) + "</th>");
            } else {
                out.print("<th>" + escapeHtml(ID) + "</th>");
            }

            out.print(clickLinks.toString());
            out.println("</tr>");

            for (GeoType geoobj : geoobjRows) {

                String linkStr = null;

                switch (geoobj) {
                    case route:
                        linkStr = this.getRoute(feature, supportedData, response);
                        break;
                    case region:
                        linkStr = getRegion(feature, supportedData, response);
                        break;
                    case city:
                        linkStr = getCity(feature, supportedData, response);
                        break;
                    case segment:
                        linkStr = getSegment(feature, supportedData, response);
                        break;
                    case group:
                        linkStr = getGroup(feature, supportedData, response);
                        break;
                }

                // Each getter returns null when the feature has no value for that kind, and then
                // the row is skipped.
                if (linkStr != null) {

                    out.print(tr_open);
                    out.print("<td>");
                    out.print(IconsEnum.asImg(geoobj, "img_geoicon_right"));
                    out.print("</td><td>");
                    // The label text comes from the context's terminology helper rather than the
                    // enum name.
                    out.print(term.getTerm(geoobj, true, null) + "</td>");

                    out.print("<td colspan=\"" + blank_colspan + "\">" + linkStr + "</td>");
                    out.println("</tr>");
                }

            }

            // description spans the entire row
            String desc = this.getDescription(feature, response);
            if (desc != null) {
                out.print(tr_open);

                // blank_colspan + 2 is 7, so the description spans the full table width.
                out.println("<td colspan=\"" + (blank_colspan + 2) + "\">" + escapeHtml(desc) + "</td></tr>");
            }

            // The boolean result is not needed here; the helper writes its row or nothing.
            addCountSummaryTR(feature, blank_colspan, tr_open, out);
        }

        out.println("</table>");
    }

    private String notNull(String value) {
        // Lets ListRecordLinks render an absent link as an empty cell instead of the text null.
        return (value != null) ? value : "";
    }

    /**
     * Replaces the five HTML-special characters with entities, so A<B & "C" becomes A&lt;B &amp;
     * &quot;C&quot;; null is returned as null so callers can still test for absence.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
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
     * Writes one row with the year and attribute in the label column and the value spanning the
     * remaining five columns, but only when the summary built from the feature has a nonzero year
     * and a non-null attribute; returns whether a row was written.
     */
    private boolean addCountSummaryTR(GeoJSONFeature feature, final int blank_colspan,
            final String tr_open, PrintWriter out) {

        StationSplitterAndCaching.csumm csumm = new StationSplitterAndCaching.csumm(feature);

        if (csumm.year != 0 && csumm.attr != null) {
            out.print(tr_open);
            out.println("<td></td><td>" + csumm.year + " " + escapeHtml(String.valueOf(csumm.attr)) + "</td><td colspan=\""
                    + blank_colspan + "\">"
                    + escapeHtml(String.valueOf(csumm.value)) + "</td></tr>");

            return true;
        }

        return false;
    }

    /**
     * A description field named by the response wins outright, even when that property is missing
     * or empty. Otherwise notes, narrative and description are tried in turn, moving on when a
     * value is null or empty; an empty final value is still returned and still prints a row.
     */
    private String getDescription(GeoJSONFeature feature, GCFUriGetGeoResponse response) {

        String tryField = response.getDescriptionField();

        if (tryField != null) {
            return feature.properties.getString(tryField);
        }

        String result = feature.properties.getString("notes");
        if (result == null || result.length() == 0) {
            result = feature.properties.getString("narrative");
        }

        if (result == null || result.length() == 0) {
            result = feature.properties.getString("description");
        }

        return result;
    }

    /**
     * Reads the route from the field named by the response, or else from the property named after
     * GeoType.route. When routes support related stations, the value becomes a link to that
     * route's stations, with the ID passed through FixIDFactory for the URI and the raw value as
     * link text; otherwise the escaped text is returned, or null when there is no value.
     */
    private String getRoute(GeoJSONFeature feature, GCFUriSupportedData supportedData,
            GCFUriGetGeoResponse response) {

        String result = null;

        String tryField = response.getRouteField();
        if (tryField != null) {
            result = feature.properties.getString(tryField);
        } else {
            result = feature.properties.getString(GeoType.route.name());
        }

        if (result != null && supportedData.routes.related.stations) {

            GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.route, 
                    FixIDFactory.create().apply(result),
                    GeoType.station);
            uri.copyDomainAndPortFrom(super.file.uri);

            return clickableLink.toLink(uri, result);
        }

        return escapeHtml(result);
    }

    /**
     * Same lookup and link rule as getRoute, using the response's region field and the regions
     * flag.
     */
    private String getRegion(GeoJSONFeature feature, GCFUriSupportedData supportedData,
            GCFUriGetGeoResponse response) {

        String result = null;

        String tryField = response.getRegionField();
        if (tryField != null) {
            result = feature.properties.getString(tryField);
        } else {
            result = feature.properties.getString(GeoType.region.name());      
        }

        if (result != null && supportedData.regions.related.stations) {

            GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.region, 
                    FixIDFactory.create().apply(result),
                    GeoType.station);
            uri.copyDomainAndPortFrom(super.file.uri);

            return clickableLink.toLink(uri, result);
        }

        return escapeHtml(result);
    }

    /**
     * Same lookup and link rule as getRoute, using the response's city field and the cities flag.
     */
    private String getCity(GeoJSONFeature feature, GCFUriSupportedData supportedData,
            GCFUriGetGeoResponse response) {

        String result = null;

        String tryField = response.getCityField();
        if (tryField != null) {
            result = feature.properties.getString(tryField);
        } else {
            result = feature.properties.getString(GeoType.city.name());    
        }

        if (result != null && supportedData.cities.related.stations) {

            GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.city,
                    FixIDFactory.create().apply(result),
                    GeoType.station);
            uri.copyDomainAndPortFrom(super.file.uri);

            return clickableLink.toLink(uri, result);
        }

        return escapeHtml(result);
    }

    /**
     * Same lookup and link rule as getRoute, using the response's segment ID field and the
     * segments flag.
     */
    private String getSegment(GeoJSONFeature feature, GCFUriSupportedData supportedData,
            GCFUriGetGeoResponse response) {

        String result = null;

        String tryField = response.getSegmentIDField();
        if (tryField != null) {
            result = feature.properties.getString(tryField);
        } else {
            result = feature.properties.getString(GeoType.segment.name());
        }

        if (result != null && supportedData.segments.related.stations) {

            GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.segment, 
                    FixIDFactory.create().apply(result),
                    GeoType.station);
            uri.copyDomainAndPortFrom(super.file.uri);

            return clickableLink.toLink(uri, result);
        }

        return escapeHtml(result);
    }

    /**
     * Unlike the other getters, the group has no field name from the response and is always read
     * from the property named after GeoType.group.
     */
    private String getGroup(GeoJSONFeature feature, GCFUriSupportedData supportedData,
            GCFUriGetGeoResponse response) {

        String result = feature.properties.getString(GeoType.group.name());

        if (result != null && supportedData.groups.related.stations) {

            GCFIndexRelatedUri uri = new GCFIndexRelatedUri(GeoType.group, 
                    FixIDFactory.create().apply(result),
                    GeoType.station);
            uri.copyDomainAndPortFrom(super.file.uri);

            return clickableLink.toLink(uri, result);
        }

        return escapeHtml(result);
    }

    /**
     * The recent, coverage and annual builders pass the ID unchanged, while the three
     * related-object builders below pass it through FixIDFactory first; each copies domain and
     * port from the current file's URI.
     */
    private GCFCountsRecentUri toRecentLink(String featureID) {

        GCFCountsRecentUri result = new GCFCountsRecentUri(this.getViewedObjectType(), featureID);
        result.copyDomainAndPortFrom(super.file.uri);
        return result;
    }

    private GCFIndexCoverageUri toTimeLink(String featureID) {

        GCFIndexCoverageUri result = new GCFIndexCoverageUri(this.getViewedObjectType(), featureID);
        result.copyDomainAndPortFrom(super.file.uri);
        return result;
    }

    private GCFCountsSelectedPeriodUri toAnnualLink(String featureID) {

        GCFCountsSelectedPeriodUri result = new GCFCountsSelectedPeriodUri(this.getViewedObjectType(),
                featureID);
        result.copyDomainAndPortFrom(super.file.uri);
        return result;
    }

    /**
     * Builds a link to the stations related to the feature, keyed by the viewed object type.
     */
    private GCFIndexRelatedUri toStationsLink(String featureID) {

        GCFIndexRelatedUri result = new GCFIndexRelatedUri(this.getViewedObjectType(), 
                FixIDFactory.create().apply(featureID),
                GeoType.station);
        result.copyDomainAndPortFrom(super.file.uri);
        return result;
    }

    private GCFIndexRelatedUri toSegmentsLink(String featureID) {

        GCFIndexRelatedUri result = new GCFIndexRelatedUri(this.getViewedObjectType(),
                    FixIDFactory.create().apply(featureID),
                GeoType.segment);
        result.copyDomainAndPortFrom(super.file.uri);
        return result;
    }

    private GCFIndexRelatedUri toRoutesLink(String featureID) {

        GCFIndexRelatedUri result = new GCFIndexRelatedUri(this.getViewedObjectType(),
                    FixIDFactory.create().apply(featureID),
                GeoType.route);
        result.copyDomainAndPortFrom(super.file.uri);
        return result;
    }

    /**
     * Holds the rendered HTML of each action button for one header row, null when a link is
     * absent; it is an inner class because toString uses the enclosing writer's notNull.
     */
    class ListRecordLinks {

        public String recent;
        public String data_coverage;
        public String stations;
        public String segments;
        public String routes;
        public String annual_summary;

        private int getCountLinks() {

            int result = 0;
            if (this.recent != null) {
                result++;
            }
            if (this.data_coverage != null) {
                result++;
            }
            if (this.stations != null) {
                result++;
            }
            if (this.segments != null) {
                result++;
            }
            if (this.routes != null) {
                result++;
            }
            if (this.annual_summary != null) {
                result++;
            }

            return result;
        }

        /**
         * Only reached when exactly one field is non-null, so the order of the checks doesn't
         * change the output.
         */
        private String getFirstLink() {

            if (this.recent != null) {
                return this.recent;
            }
            if (this.data_coverage != null) {
                return this.data_coverage;
            }
            if (this.stations != null) {
                return this.stations;
            }
            if (this.segments != null) {
                return this.segments;
            }
            if (this.routes != null) {
                return this.routes;
            }
            if (this.annual_summary != null) {
                return this.annual_summary;
            }

            return null;
        }

        // Zero or one link spans all columns; otherwise one cell per link.
        @Override
        public String toString() {

            int countRecords = getCountLinks();

            if (countRecords == 0) {
                return "<td colspan=\"6\"></td>";
            }
            if (countRecords == 1) {
                return "<td colspan=\"6\">" + this.getFirstLink() + "</td>";
            }

            // With two or more links, all six cells are emitted in fixed order and left empty
            // where a link is missing, so each link kind keeps its own column; for example, recent
            // plus stations gives six cells, four of them empty.
            StringBuilder result = new StringBuilder();

            result.append("<td>" + notNull(this.recent) + "</td>");
            result.append("<td>" + notNull(this.data_coverage) + "</td>");
            result.append("<td>" + notNull(this.stations) + "</td>");
            result.append("<td>" + notNull(this.segments) + "</td>");
            result.append("<td>" + notNull(this.routes) + "</td>");
            result.append("<td>" + notNull(this.annual_summary) + "</td>");

            return result.toString();
        }
    }
}
