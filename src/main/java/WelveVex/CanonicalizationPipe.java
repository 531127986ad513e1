package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Canonicalizes XML text fed to it (C14N 1.0/1.1, exclusive C14N, with or without comments) on
 * the canonicalizers of the JDK's XML digital signature API. When an element name is set, only the
 * first element with that local name is canonicalized, with the namespaces in scope at that
 * element rendered on it.
 */
class CanonicalizationPipe extends XmlAlgorithmMap {
    private static final String EXC_C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";

    private XmlSettings settings = new XmlSettings();
    private TextBuffer method = new TextBuffer();
    private TextBuffer elementName = new TextBuffer();
    private TextBuffer inclusivePrefixes = new TextBuffer();
    /** The document the element comes from, as a file or as text, for its in-scope namespaces. */
    private TextBuffer contextFile = new TextBuffer();
    private TextBuffer contextXml = new TextBuffer();
    private boolean exclusive;
    private boolean withComments;
    private boolean keepUnusedNamespaces;
    private StringBuilder input = new StringBuilder();
    /**
     * The XML processors (NamespaceScope) the text goes through before it is canonicalized; the
     * canonicalization is the step after them. This pipe adds none of its own.
     */
    protected Vector processors = new Vector();
    /** The text of the last step of the run, the canonical form. */
    protected TextBuffer output = new TextBuffer();

    public CanonicalizationPipe() {
        super();
    }

    public void setSettings(XmlSettings settings) {
        this.settings = settings;
    }

    /**
     * Sets the method (a URI or a name such as "EXC_C14N"), the element to canonicalize, whether
     * the exclusive form and comments are used, the inclusive prefix list of the exclusive form,
     * and whether namespaces the element doesn't use are kept.
     */
    public void configure(String method, String elementName, boolean exclusive, boolean withComments, String prefixes, boolean keepUnusedNamespaces) {
        setMethod(method);
        this.elementName.setText(elementName);
        this.exclusive = exclusive || this.exclusive;
        this.withComments = withComments || this.withComments;
        this.inclusivePrefixes.setText(prefixes);
        this.keepUnusedNamespaces = keepUnusedNamespaces;
    }

    /**
     * Sets the method and the element to canonicalize, the document it stands in (a file, else
     * the XML text) and the inclusive prefix list.
     */
    public void configure(String method, String elementName, String documentFile, String documentXml, String prefixes) {
        setMethod(method);
        this.elementName.setText(elementName);
        contextFile.setText(documentFile);
        contextXml.setText(documentXml);
        this.inclusivePrefixes.setText(prefixes);
    }

    public void addTransform(String method, String elementName, boolean includeComments, boolean exclusive, String prefixes) {
        setMethod(method);
        this.elementName.setText(elementName);
        this.withComments = includeComments || this.withComments;
        this.exclusive = exclusive || this.exclusive;
        this.inclusivePrefixes.setText(prefixes);
    }

    private void setMethod(String value) {
        // A name is turned into its URI; the method URI itself says whether the form is
        // exclusive and keeps comments.
        TextBuffer uri = new TextBuffer();
        uri.assign(value == null ? "" : value);
        toC14nUri(uri.getText(), uri);
        method.setText(uri.getText());
        exclusive = uri.getText().startsWith(EXC_C14N);
        withComments = uri.getText().endsWith("#WithComments");
    }

    /** Feeds the content of the XML file fileName and canonicalizes it. */
    public void appendText(String fileName) throws ApiException {
        try {
            matchElement(new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8"), true);
        } catch (java.io.IOException e) {
            throw new ApiException(e, 303, "Could not parse XML file: " + ApiException.getMessageText(e));
        }
    }

    /** Feeds XML text; the last chunk (last true) canonicalizes all that was fed. */
    public void matchElement(String xml, boolean last) throws ApiException {
        if (xml != null)
            input.append(xml);
        if (last) {
            int step = isUnescapedAllowed() - 1;
            output.clear();
            onMessage(step, canonicalize(input.toString()));
            input.setLength(0);
            onState(step);
            resetState();
        }
    }

    /** The canonical form of the text fed last. */
    public String beginStartTag() {
        return output.getText();
    }

    /** The number of steps of the pipe: its processors, then the canonicalization. */
    protected int isUnescapedAllowed() {
        return processors.size() + 1;
    }

    /**
     * A step passes on its text: the last step's text is the output, any other's is added to the
     * input of the processor after it.
     */
    public void onMessage(int step, String text) {
        if (step == isUnescapedAllowed() - 1) {
            output.append(text);
        } else {
            NamespaceScope next = (NamespaceScope) processors.get(step + 1);
            next.setInputText(next.getInputText() + text);
        }
    }

    /** A step of the run has finished. */
    public void onState(int step) {
        logDetail(formatNumber("Step {0} of the pipe has finished.", step));
    }

    /** Called when a run has finished: logs the output at the detail level. */
    protected void resetState() {
        logDetail("Output of the pipe:");
        logDetail(output.getText());
    }

    /** The listener the pipe logs to; null when there is none. */
    protected StreamState getLogger() {
        return getListener();
    }

    protected void log(String message) {
        notifyEvent(message, 2);
    }

    protected void logDetail(String message) {
        notifyEvent(message, 3);
    }

    protected String formatText(String pattern, String value) {
        return formatOne(pattern, value);
    }

    protected String formatNumber(String pattern, int value) {
        return formatIndex(pattern, value);
    }

    private String canonicalize(String xml) throws ApiException {
        try {
            String text = xml;
            if (elementName.length() > 0)
                text = extractElement(xml);
            String uri = method.length() > 0 ? method.getText() : "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
            if (exclusive && keepUnusedNamespaces)
                uri = withComments ? "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" : "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
            else if (exclusive && !uri.startsWith(EXC_C14N))
                uri = withComments ? EXC_C14N + "WithComments" : EXC_C14N;
            else if (withComments && !uri.endsWith("WithComments"))
                uri = uri + (uri.endsWith("#") ? "WithComments" : "#WithComments");
            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            C14NMethodParameterSpec spec = null;
            if (uri.startsWith(EXC_C14N)) {
                List<String> prefixes = new ArrayList<String>();
                StringList list = new StringList();
                tokenize(inclusivePrefixes.getText(), " ,", list);
                for (int i = 0; i < list.size(); i++)
                    prefixes.add(list.get(i));
                spec = new ExcC14NParameterSpec(prefixes);
            }
            notifyEvent(formatOne("Canonicalizing with {0}.", uri), 3);
            CanonicalizationMethod c14n = factory.newCanonicalizationMethod(uri, spec);
            Data data = c14n.transform(new OctetStreamData(new ByteArrayInputStream(StringUtil.stringToUtf8Bytes(text))), null);
            InputStream in = ((OctetStreamData) data).getOctetStream();
            return new String(in.readAllBytes(), "UTF-8");
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e, 607, "Failed to canonicalize XML: " + ApiException.getMessageText(e));
        }
    }

    /**
     * Returns the first element named elementName, as text, with the namespace declarations in
     * scope there (from the fed text, else from the document set through configure) put on it.
     */
    private String extractElement(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element element = findElement(doc.getDocumentElement(), elementName.getText());
        if (element == null)
            return xml;
        Element scope = element;
        if (element == doc.getDocumentElement()) {
            // The fed text is the element itself: its ancestors are in the document set through
            // configure, if any.
            String context = contextFile.length() > 0
                    ? new String(Files.readAllBytes(new File(contextFile.getText()).toPath()), "UTF-8")
                    : contextXml.getText();
            if (textLength(context) > 0) {
                Document contextDoc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(context)));
                Element found = findElement(contextDoc.getDocumentElement(), elementName.getText());
                if (found != null)
                    scope = found;
            }
        }
        return withScope(element, scope);
    }

    /**
     * The element as text, with the namespace declarations of scope's ancestors put on it
     * (SignatureReference writes its referenced element this way).
     */
    static String withScope(Element element, Element scope) throws Exception {
        for (Node n = scope.getParentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
                    continue;
                // the nearest declaration of a prefix wins
                if (!element.hasAttributeNS("http://www.w3.org/2000/xmlns/", a.getLocalName()))
                    element.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }

    static Element findElement(Element e, String name) {
        String local = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
        if (local.equals(name) || e.getNodeName().equals(name))
            return e;
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element found = findElement((Element) children.item(i), name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
