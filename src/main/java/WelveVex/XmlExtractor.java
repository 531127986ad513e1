package WelveVex;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Flattens an XML document for XML_EXTRACT: the text of the nodes an XPath selects, in document
 * order, joined by a separator.
 */
class XmlExtractor {

    /**
     * @param xml the XML document
     * @param args the XPath, then the optional separator (a comma by default)
     * @return the text of the selected nodes, separated; null for a null document
     */
    public String extract(String xml, String[] args) throws DatabaseException {
        if (xml == null) {
            return null;
        }
        String path = args[0];
        String separator = (args.length > 1 && args[1] != null) ? args[1] : ",";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, doc, XPathConstants.NODESET);
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (i > 0) {
                    result.append(separator);
                }
                result.append(nodes.item(i).getTextContent());
            }
            return result.toString();
        } catch (Exception e) {
            throw new DatabaseException("FLATTENXML", e.getMessage(), e);
        }
    }
}
