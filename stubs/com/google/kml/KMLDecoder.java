// Small replacement for outside code that no registry serves: written from its callers
// (SingleIntersectionKMLFile, MultiIntersectionKMLFile): reads the Placemarks of a KML file.
package com.google.kml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads every Placemark, in document order, with its name, ExtendedData (Data/value and
 * SimpleData) and first Point or LineString. KML coordinates are "lon,lat[,alt]" tuples
 * separated by white space.
 */
public class KMLDecoder {

	public static List<Placemark> readPlacemarks(File kmlFile) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(kmlFile);

		List<Placemark> result = new ArrayList<>();
		NodeList placemarks = doc.getElementsByTagNameNS("*", "Placemark");
		for (int i = 0; i < placemarks.getLength(); i++)
			result.add(toPlacemark((Element) placemarks.item(i)));
		return result;
	}

	private static Placemark toPlacemark(Element e) {
		Placemark result = new Placemark();
		Element name = first(e, "name");
		if (name != null)
			result.name = name.getTextContent().trim();

		NodeList data = e.getElementsByTagNameNS("*", "Data");
		for (int i = 0; i < data.getLength(); i++) {
			Element d = (Element) data.item(i);
			Element value = first(d, "value");
			result.extendedData.items.put(d.getAttribute("name"), value == null ? null : value.getTextContent().trim());
		}
		NodeList simple = e.getElementsByTagNameNS("*", "SimpleData");
		for (int i = 0; i < simple.getLength(); i++) {
			Element d = (Element) simple.item(i);
			result.extendedData.items.put(d.getAttribute("name"), d.getTextContent().trim());
		}

		Element point = first(e, "Point");
		Element line = first(e, "LineString");
		if (point != null) {
			List<double[]> c = coordinates(point);
			if (!c.isEmpty()) {
				double[] p = c.get(0);
				result.object = new Point(new Coordinate(p[1], p[0], p[2]));
			}
		} else if (line != null) {
			List<double[]> c = coordinates(line);
			double[] lat = new double[c.size()];
			double[] lon = new double[c.size()];
			for (int i = 0; i < lat.length; i++) {
				lon[i] = c.get(i)[0];
				lat[i] = c.get(i)[1];
			}
			result.object = new LineString(lat, lon);
		}
		return result;
	}

	private static Element first(Element parent, String localName) {
		NodeList list = parent.getElementsByTagNameNS("*", localName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/** {lon, lat, alt} tuples; a missing altitude is 0. */
	private static List<double[]> coordinates(Element geometry) {
		List<double[]> result = new ArrayList<>();
		Element c = first(geometry, "coordinates");
		if (c == null)
			return result;
		for (String tuple : c.getTextContent().trim().split("\\s+")) {
			if (tuple.isEmpty())
				continue;
			String[] parts = tuple.split(",");
			double alt = parts.length > 2 ? Double.parseDouble(parts[2]) : 0;
			result.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), alt });
		}
		return result;
	}
}
