/*
 * Renders a world map page with Leaflet, whose boundaries and domain markers arrive as JSONP
 * responses from the name server. printJS puts the map library, the generated map script and the
 * link mode's head content into the page head. doWriteBody then creates the map container, calls
 * initMap, and adds script tags whose responses feed the OnLoad callbacks. The generated functions
 * share the global map, group_domains and group_suppliers variables. For that reason initMap has
 * to run before any callback, and fitSupplierDomainBounds has to run after the domain data
 * arrives.
 */
package solvedex.gcfuri.browser.pagewriters;

import solvedex.gcfuri.browser.GCStaticRepository;
import solvedex.gcfuri.protocol.DomainInfo;

import java.io.PrintWriter;
import java.util.List;

public class Writer_TopLevelDomainInfo_Map extends Writer_TopLevelDomainInfo {

	public Writer_TopLevelDomainInfo_Map(final List<DomainInfo> domains, final ResultWriterContext ctx) {
		super(domains, ctx);
	}

	/**
	 * Writes the stylesheet and script tags that load the map library from the static resource
	 * root, and flushes them before the rest of the head is written.
	 */
	protected static void printLoadLeaflet(final PrintWriter out) {
		out.println("  <link rel=\"stylesheet\" href=\""+GCStaticRepository.GCF_RESOURCES + "/css/leaflet.css\" />");
		out.println("  <script type=\"text/javascript\" src=\""+ GCStaticRepository.GCF_RESOURCES + "/js/leafletrender.js\"></script>");
		out.flush();
	}
	@Override
	protected void printJS(final PrintWriter out) throws Exception {
		// The library has to load before the generated script. Passing null as the click callback
		// leaves geo markers on this page without a click handler.
		printLoadLeaflet(out);
		printInitMapJS(out, null);
		super.getContext().getLinkMode().printHead(out);
	}

	@Override
	public void doWriteBody(final PrintWriter out) throws Exception {
		// The icon gets the gcfbrowsericon class, which printCSS pins 50px tall in the top left
		// corner.
		super.printHeadlineInformation(out, IconsEnum.gcfbrowser.asImg("gcfbrowsericon"), null, "SOLVEDEX Discovery (BETA)", null, null, 0);
		out.println("<div id=\"mapcanvas\"></div>");
		// The hidden input is exposed to page script as the global theLink, and printCSS moves it
		// above the top edge.
		out.println("<input type=\"hidden\" id=\"gcflink\" />");
		out.println("<script type=\"text/javascript\">");
		out.println("  theLink = document.getElementById(\"gcflink\");");
		// initMap must run here, before the name server scripts below, because their callbacks add
		// layers to the global map that it creates.
		out.println("  initMap(\"mapcanvas\");");
		out.println("</script>");
		// the name server answers with JSONP calls to the named callbacks
		out.println("<script type=\"text/javascript\" src=\"" + GCStaticRepository.GCF_NAMESERVER + "?a=countries&callback=OnLoadBoundaries\"></script>");
		out.println("<script type=\"text/javascript\" src=\"" + GCStaticRepository.GCF_NAMESERVER + "?a=lookup&callback=OnLoadDomains&uri=\"></script>");
		out.println("<script type=\"text/javascript\">");
		// These script tags are not async, so each response runs before this point is reached; by
		// then group_domains is set if any domain features came back.
		out.println("  fitSupplierDomainBounds();");
		out.println("</script>");
		out.flush();
	}

	@Override
	protected void printCSS(final PrintWriter out) throws Exception {
		out.println("    #gcflink {");
		out.println("      position: absolute;");
		out.println("      left: 0px;");
		out.println("      top: -20px;");
		out.println("    }");
		out.println("    .gcfbrowsericon {");
		out.println("      height: 50px;");
		out.println("      left: 5px;");
		out.println("      top: 5px;");
		out.println("      position: absolute;");
		out.println("    }");
	}



	/**
	 * Writes the map script. initMap builds the map, the _add helpers style features from GeoJSON,
	 * and the OnLoad functions are the callbacks the name server responses call. A non-null
	 * onClickGeo is spliced in verbatim as the name of a function called with the clicked geo
	 * feature.
	 */
	protected static void printInitMapJS(final PrintWriter out, final String onClickGeo) {
		out.println("  <script type=\"text/javascript\">");
		out.println("    function initMap(mapID) {");
		// The initial view centres on latitude 10, longitude 0 at zoom 1, and the canvas takes the
		// full width and 80% of the viewport height.
		out.println("      var options = {zIndex:1, width: '100%', height : '80vh', latitude : 10, longitude : 0, zoom : 1, resourceFolder: \"./resources/\"};");
		out.println("      var mapCanvas = document.getElementById(mapID);");

		out.println("      var defLat = options.latitude;");
		out.println("      var defLng = options.longitude;");
		out.println("      var defZoom = options.zoom;");
		out.println("      mapCanvas.style.width = options.width;");
		out.println("      mapCanvas.style.height = options.height;");
		out.println("      mapCanvas.style.zIndex = options.zIndex;");

		// Three Esri basemaps are built, but only Streets is put on the map when it is created.
		out.println("      var esrigray = L.esri.basemapLayer('Gray');");
		out.println("      var esridarkgray = L.esri.basemapLayer('DarkGray');");
		out.println("      var esristreets = L.esri.basemapLayer('Streets');");
		out.println("      var baseLayers = {");
		out.println("        \"Gray\": esrigray,");
		out.println("        \"DarkGray\": esridarkgray,");
		out.println("        \"Streets\": esristreets");
		out.println("      };");
		out.println("      var map = new L.map(mapCanvas, {");
		out.println("        maxZoom: 20,");
		out.println("        minZoom: 1,");
		out.println("        inertiaMaxSpeed: 8000,");
		out.println("        inertiaThreshold: 15,");
		out.println("        layers: [esristreets],");
		out.println("        doubleClickZoom: false,");
		out.println("        bounceAtZoomLimits: false");
		out.println("      });");

		// The maximum bounds keep panning within the world extent, longitude -180 to 180.
		out.println("      var southWest = L.latLng(-89.98155760, -180);");
		out.println("      var northEast = L.latLng(89.99346179, 180);");
		out.println("      var bounds = L.latLngBounds(southWest, northEast);");
		out.println("      map.setMaxBounds(bounds);");

		out.println("      map.setView(L.latLng(defLat, defLng), defZoom);");
		out.println("      map.zoomControl.setPosition('topleft');");
		out.println("      map.invalidateSize(true);");

		// A dedicated labels pane with z-index 1000 keeps marker labels drawn above the markers
		// and boundary outlines.
		out.println("      map.createPane('labels');");
		out.println("      map.getPane('labels').style.zIndex = 1000;");

		// Publishing the map on window lets the top-level functions below, such as moveMap and the
		// OnLoad callbacks, reach it as map.
		out.println("      window.map = map;");
		out.println("    }");
		out.println();

		out.println("    var domainMarkerOptions = {");
		out.println("        radius: 12,");
		out.println("        weight: 2,");
		out.println("        color: \"green\",");
		out.println("        opacity: 1,");
		out.println("        fillColor: \"lightgreen\",");
		out.println("        fillOpacity: 0.9");
		out.println("    };");
		out.println();

		out.println("    var supplierMarkerOptions = {");
		out.println("        radius: 8,");
		out.println("        weight: 2,");
		out.println("        color: \"red\",");
		out.println("        opacity: 1,");
		out.println("        fillColor: \"red\",");
		out.println("        fillOpacity: 0.4");
		out.println("    };");
		out.println();

		out.println("    var geoMarkerOptions = {");
		out.println("        radius: 8,");
		out.println("        weight: 2,");
		out.println("        color: \"blue\",");
		out.println("        opacity: 1,");
		out.println("        fillColor: \"blue\",");
		out.println("        fillOpacity: 0.4");
		out.println("    };");
		out.println();

		out.println("    function _addDomainFeature(feature, latlng) {");
		out.println("      var layer = L.circleMarker(latlng, domainMarkerOptions);");
		out.println("      layer.bindLabel(feature.properties.name, {pane:\"labels\", className:\"marker-label\"});");
		out.println("      layer.on(\"click\", function() {");
		out.println("        clk(\"gcf://\" + this.feature.id + \"/index\");");
		out.println("      });");
		out.println("      return layer;");
		out.println("    }");
		out.println();

		out.println("    function _addSupplierFeature(feature, latlng) {");
		out.println("      var layer = L.circleMarker(latlng, supplierMarkerOptions);");
		out.println("      layer.bindLabel(feature.properties.name, {pane:\"labels\", className:\"marker-label\"});");
		out.println("      layer.on(\"click\", function() {");
		out.println("        clk(\"gcf://\" + this.feature.id + \"/index\");");
		out.println("      });");
		out.println("      return layer;");
		out.println("    }");
		out.println();

		out.println("    function _addGeoFeature(feature, latlng) {");
		out.println("      return L.circleMarker(latlng, geoMarkerOptions);");
		out.println("    };");
		// The label uses the first property present, in this order: the summary attribute (shown
		// as "id: attribute value [year]"), then the description, then the narrative. Without any
		// of them the label is just the feature id.
		out.println("    function _addGeoClick(feature, layer) {");
		out.println("      var lb = feature.id;");
		out.println("      if (feature.properties.csumm_attr) {");
		out.println("        lb = feature.id + \": \" + feature.properties.csumm_attr + \" \" + feature.properties.csumm_val + \" [\" + feature.properties.csumm_year + \"]\";");
		out.println("      } else if (feature.properties.description) {");
		out.println("        lb = feature.id + \": \" + feature.properties.description;");
		out.println("      } else if (feature.properties.narrative) {");
		out.println("        lb = feature.id + \": \" + feature.properties.narrative;");
		out.println("      }");
		out.println("      layer.bindLabel(lb, {pane:\"labels\", className:\"marker-label\"});");
		// The click handler is emitted only when a callback name is given, and this page passes
		// null.
		if (onClickGeo != null) {
			out.println("      layer.on(\"click\", function() {");
			out.println("        " + onClickGeo + "(this.feature);");
			out.println("      });");
		}
		out.println("    }");
		out.println();
		out.println("    function _addBoundaryFeatures(feature, layer) {");
		out.println("      layer.setStyle({\"weight\": 2, \"opacity\": 0.9, \"color\": \"darkorange\"});");
		out.println("    }");
		out.println();

		out.println("    function moveMap(lat, lng) {");
		// Jumps to a fixed street-level zoom of 16, then calls doPopupCloseExternalCaller if it is
		// truthy.
		out.println("      map.setView(new L.LatLng(lat, lng), 16);");
		out.println("      if (doPopupCloseExternalCaller) doPopupCloseExternalCaller();");
		out.println("    }");
		out.println();
		// These stay undefined until the matching callback receives at least one feature. Since
		// undefined == null is true in JavaScript, the null checks in fitSupplierDomainBounds
		// cover that state.
		out.println("    var group_domains;");
		out.println("    var group_suppliers;");
		out.println("    function OnLoadDomains(response) {");
		// An empty feature list leaves group_domains unset, so no layer is added and the later fit
		// ignores domains.
		out.println("      if (response.features.length == 0) return;");
		out.println("      group_domains = L.geoJSON(response, {");
		out.println("        pointToLayer: _addDomainFeature");
		out.println("      });");
		out.println("      group_domains.addTo(map);");
		out.println("    }");
		out.println();

		out.println("    function OnLoadSuppliers(response) {");
		out.println("      if (response.features.length == 0) return;");
		out.println("      group_suppliers = L.geoJSON(response, {");
		out.println("        pointToLayer: _addSupplierFeature");
		out.println("      });");
		out.println("      group_suppliers.addTo(map);");
		out.println("    }");
		out.println();

		out.println("    function OnLoadGeo(response) {");
		out.println("      if (response.features.length == 0) return;");
		out.println("      var group = L.geoJSON(response, {");
		out.println("        pointToLayer: _addGeoFeature,");
		out.println("        onEachFeature: _addGeoClick");
		out.println("      });");
		out.println("      group.addTo(map);");
		// Unlike domains and suppliers, geo results zoom the map to their own bounds as soon as
		// they load.
		out.println("      map.fitBounds(group.getBounds());");
		out.println("    }");
		out.println();

		out.println("    function OnLoadBoundaries(response) {");
		// Boundaries are only restyled in dark orange, have no empty-list check, and play no part
		// in bounds fitting.
		out.println("      L.geoJSON(response, {onEachFeature: _addBoundaryFeatures}).addTo(map);");
		out.println("    }");
		out.println();

		// zooms to whichever of the domain and supplier layers were loaded
		out.println("    function fitSupplierDomainBounds() {");
		// With neither layer loaded, the view stays at initMap's default. With both loaded, the
		// domain bounds are extended by the supplier bounds, so one fit covers every marker.
		out.println("      if ((group_domains == null) && (group_suppliers == null))");
		out.println("        return;");
		out.println("      if ((group_domains != null) && (group_suppliers == null)) {");

		out.println("        map.fitBounds(group_domains.getBounds());");
		out.println("        return;");

		out.println("      }");

		out.println("      if ((group_domains == null) && (group_suppliers != null)) {");
		out.println("        map.fitBounds(group_suppliers.getBounds());");
		out.println("        return;");
		out.println("      }");
		out.println("      var llBounds = group_domains.getBounds();");
		out.println("      llBounds.extend(group_suppliers.getBounds());");
		out.println("      map.fitBounds(llBounds);");
		out.println("    }");
		out.println();
		out.println("  </script>");
		out.flush();
	}

}
