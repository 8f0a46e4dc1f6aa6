// Small replacement for outside code that no registry serves: written from its caller
// (OSMLoader): reads an OSM XML file (node, way, relation elements) with SAX.
package org.osm;

import java.io.File;
import java.util.function.Predicate;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Hands each node, way and relation to the callback once its element ends (with its tags, nd
 * references or members); a callback returning false stops the read.
 */
public class OSMFileDecoder {

	public void parse(File f, Predicate<OSMRecord> callback) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		SAXParser parser = factory.newSAXParser();
		try {
			parser.parse(f, new Handler(callback));
		} catch (Stop stop) {
			// the callback asked to stop
		}
	}

	private static class Stop extends SAXException {
		private static final long serialVersionUID = 1L;
	}

	private static class Handler extends DefaultHandler {
		private final Predicate<OSMRecord> callback;
		private OSMRecord current;

		Handler(Predicate<OSMRecord> callback) {
			this.callback = callback;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes a) {
			switch (qName) {
			case "node": {
				OSMNode n = new OSMNode();
				n.ID = Long.parseLong(a.getValue("id"));
				n.lat = Double.parseDouble(a.getValue("lat"));
				n.lon = Double.parseDouble(a.getValue("lon"));
				current = n;
				break;
			}
			case "way":
				current = new OSMWay();
				current.ID = Long.parseLong(a.getValue("id"));
				break;
			case "relation":
				current = new OSMRelation();
				current.ID = Long.parseLong(a.getValue("id"));
				break;
			case "tag":
				if (current != null)
					current.tags.put(a.getValue("k"), a.getValue("v"));
				break;
			case "nd":
				if (current instanceof OSMWay)
					((OSMWay) current).addRef(Long.parseLong(a.getValue("ref")));
				break;
			case "member":
				if (current instanceof OSMRelation)
					((OSMRelation) current).addMember(new OSMRelation.OSMRelationMember(
							a.getValue("type"), Long.parseLong(a.getValue("ref")), a.getValue("role")));
				break;
			default:
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (current != null && (qName.equals("node") || qName.equals("way") || qName.equals("relation"))) {
				OSMRecord done = current;
				current = null;
				if (!callback.test(done))
					throw new Stop();
			}
		}
	}
}
