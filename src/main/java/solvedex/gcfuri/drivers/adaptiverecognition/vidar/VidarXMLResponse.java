package solvedex.gcfuri.drivers.adaptiverecognition.vidar;

import solvedex.gcfuri.drivers.AbstractHttpResponseData;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML answer of a Vidar module. Values sit in the "value" attribute of their elements
 * (&lt;ID value="12"/&gt;). Subclasses read the nodes of the document in accept.
 */
public abstract class VidarXMLResponse extends AbstractHttpResponseData {

    protected abstract void accept(NodeList doc);

    @Override
    public void acceptResult(InputStream inputStream) throws Exception {
        // a DOCTYPE is read, but no DTD or external entity that it names is fetched
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(inputStream);
        accept(doc.getChildNodes());
    }

    @Override
    public void acceptError(InputStream inputStream) throws Exception {
        // the failure is kept in e; an error body carries nothing more to read
    }

    /**
     * The first element with the given name, searched depth first through the nodes and their
     * children; null when there is none.
     */
    protected static Node getNamedNode(NodeList nodes, String name) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);
            if (item.getNodeName().equals(name)) return item;
            Node found = getNamedNode(item.getChildNodes(), name);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The "value" attribute of the element, or null when it has none.
     */
    public static String getValueAttribute(Node node) {
        if (node.getAttributes() == null) return null;
        Node value = node.getAttributes().getNamedItem("value");
        return (value != null) ? value.getNodeValue() : null;
    }
}
