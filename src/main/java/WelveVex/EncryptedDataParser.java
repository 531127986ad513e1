package WelveVex;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Base64;
import java.util.Vector;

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
 * Finds the EncryptedData and EncryptedKey elements of the source's XML document and, once they
 * are read, decrypts every EncryptedData in place: the key is the given symmetric key, else the
 * EncryptedKey inside it or meant for it, unwrapped with the private key of the certificate.
 */
class EncryptedDataParser extends XmlAlgorithmMap {
    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

    private Object context;
    private XmlElementSource source;

    public EncryptedDataParser() {
        super();
    }

    public void setContext(Object context) {
        this.context = context;
    }

    /** The processor whose XML document is read and changed; its listener gets the progress. */
    public void setSource(XmlElementSource source) {
        this.source = source;
        setListener(source.getListener());
    }

    private String sourceXml() {
        return source instanceof XmlCipherBase ? ((XmlCipherBase) source).getXmlText() : source.getPendingText();
    }

    private Document parseDocument(String xml) throws ApiException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new ApiException(e, 303, "Could not parse XML: " + ApiException.getMessageText(e));
        }
    }

    /**
     * Adds the text of each EncryptedData element (outermost ones) to dataElements and of each
     * EncryptedKey element to keyElements, in document order, each with the namespaces in scope
     * declared on it so that it reads on its own.
     */
    public void collectNamespaces(StringList dataElements, StringList keyElements) throws ApiException {
        Document doc = parseDocument(sourceXml());
        NodeList data = doc.getElementsByTagNameNS(CipherValueReader.XENC, "EncryptedData");
        for (int i = 0; i < data.getLength(); i++) {
            Element e = (Element) data.item(i);
            if (!insideEncryptedData(e))
                dataElements.add(standalone(e));
        }
        NodeList keys = doc.getElementsByTagNameNS(CipherValueReader.XENC, "EncryptedKey");
        for (int i = 0; i < keys.getLength(); i++)
            keyElements.add(standalone((Element) keys.item(i)));
        notifyInfo(formatTwo("Found {0} EncryptedData and {1} EncryptedKey elements.", "" + dataElements.size(), "" + keyElements.size()));
    }

    private static boolean insideEncryptedData(Element e) {
        for (Node n = e.getParentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            if ("EncryptedData".equals(n.getLocalName()) && CipherValueReader.XENC.equals(n.getNamespaceURI()))
                return true;
        }
        return false;
    }

    private static void declareScope(Element target, Node from) {
        for (Node n = from; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (XMLNS.equals(a.getNamespaceURI()) && !target.hasAttributeNS(XMLNS, a.getLocalName()))
                    target.setAttributeNS(XMLNS, a.getName(), a.getValue());
            }
        }
    }

    private static String serialize(Node node) throws ApiException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new ApiException(e, 607, "Failed to write XML: " + ApiException.getMessageText(e));
        }
    }

    private static String standalone(Element e) throws ApiException {
        Element copy = (Element) e.cloneNode(true);
        declareScope(copy, e.getParentNode());
        return serialize(copy);
    }

    /**
     * Decrypts each EncryptedData of the source document with its key and puts the plain text in
     * its place: an element for Type Element (and no Type), its content for Type Content, the
     * decoded text otherwise. The changed document becomes the source's XML text.
     */
    public void decryptAll(XmlDecryptor decryptor, Vector<Object> data, Vector<Object> keys, ByteBuffer2 keyStore, CertificateInfo certificate) throws ApiException {
        Document doc = parseDocument(sourceXml());
        NodeList found = doc.getElementsByTagNameNS(CipherValueReader.XENC, "EncryptedData");
        Vector<Element> targets = new Vector<Element>();
        for (int i = 0; i < found.getLength(); i++) {
            if (!insideEncryptedData((Element) found.item(i)))
                targets.add((Element) found.item(i));
        }
        for (int i = 0; i < data.size() && i < targets.size(); i++) {
            CipherValueReader encrypted = (CipherValueReader) data.get(i);
            recordRange(100 * i / data.size(), 0);
            if (encrypted.getCipherReference().length() > 0)
                throw new ApiException(612, formatOne("CipherReference \"{0}\" is not supported.", encrypted.getCipherReference()));
            byte[] key = keyFor(decryptor, encrypted, keys, keyStore, certificate);
            String algorithm = encrypted.getAlgorithm().length() > 0 ? encrypted.getAlgorithm() : "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
            XmlEncryptor cipher = new XmlEncryptor(true);
            ByteBuffer2 keyBytes = new ByteBuffer2();
            keyBytes.setBytes(key);
            cipher.init(null, keyBytes, cipher.algorithmOf(algorithm));
            cipher.update(encrypted.getCipherValue());
            cipher.finish();
            replace(targets.get(i), encrypted.getType(), cipher.getText());
        }
        recordRange(100, 0);
        String text = serialize(doc);
        String original = sourceXml();
        if (original.trim().startsWith("<?xml"))
            text = original.substring(0, original.indexOf("?>") + 2) + text;
        ((XmlCipherBase) source).setXmlText(text);
    }

    private void replace(Element target, String type, String plain) throws ApiException {
        Node parent = target.getParentNode();
        Document doc = target.getOwnerDocument();
        if (matches(type, "http://www.w3.org/2001/04/xmlenc#Element") || matches(type, "http://www.w3.org/2001/04/xmlenc#Content") || type.length() == 0) {
            // The plain text is read inside a wrapper that declares the namespaces in scope at
            // the EncryptedData element.
            Element wrapper = parent.getNodeType() == Node.ELEMENT_NODE
                    ? parseDocument(scopeWrapper((Element) parent, plain)).getDocumentElement()
                    : parseDocument("<w>" + plain + "</w>").getDocumentElement();
            Node next = target.getNextSibling();
            // removed first, so that a decrypted document element can take its place
            parent.removeChild(target);
            for (Node n = wrapper.getFirstChild(); n != null; n = n.getNextSibling())
                parent.insertBefore(doc.importNode(n, true), next);
        } else {
            parent.insertBefore(doc.createTextNode(plain), target);
            parent.removeChild(target);
        }
    }

    private static String scopeWrapper(Element scope, String plain) throws ApiException {
        Element w = scope.getOwnerDocument().createElementNS(null, "w");
        declareScope(w, scope);
        String open = serialize(w);
        // an empty element serializes as "<w .../>": open it around the plain text
        open = open.endsWith("/>") ? open.substring(0, open.length() - 2) + ">" : open.substring(0, open.lastIndexOf("</w>"));
        return open + plain + "</w>";
    }

    /** The symmetric key of one EncryptedData. */
    private byte[] keyFor(XmlDecryptor decryptor, CipherValueReader encrypted, Vector<Object> keys, ByteBuffer2 keyStore, CertificateInfo certificate) throws ApiException {
        if (keyStore != null && keyStore.length() > 0)
            return keyStore.getBytes();
        CipherValueReader key = encrypted.getNestedKey();
        String keyName = decryptor.init();
        for (int i = 0; key == null && i < keys.size(); i++) {
            CipherValueReader candidate = (CipherValueReader) keys.get(i);
            if (candidate.isKeyFor(encrypted) || (keyName.length() > 0 && keyName.equals(candidate.getCarriedKeyName())))
                key = candidate;
        }
        if (key == null && keys.size() == 1)
            key = (CipherValueReader) keys.get(0);
        if (key == null)
            throw new ApiException(610, "No key found to decrypt the EncryptedData element.");
        if (certificate == null)
            throw new ApiException(610, "A certificate with a private key is required to decrypt the EncryptedKey element.");
        return unwrapKey(decryptor, key, certificate);
    }

    private byte[] unwrapKey(XmlDecryptor decryptor, CipherValueReader key, CertificateInfo certificate) throws ApiException {
        String method = key.getAlgorithm();
        RsaCryptoProcessor rsa = new RsaCryptoProcessor(null, context);
        rsa.setRecipientCertificate(certificate);
        if (matches(method, "http://www.w3.org/2001/04/xmlenc#rsa-1_5")) {
            rsa.setUseOaep(false);
        } else if (isRsaOaep(method)) {
            rsa.setUseOaep(true);
            TextBuffer name = new TextBuffer();
            // the digest and MGF of the element win over the ones set on the decryptor
            if (key.getDigestMethod().length() > 0)
                mapDigestUri(key.getDigestMethod(), name);
            else
                name.assign(decryptor.resetState());
            rsa.setHashAlgorithm(digestIndexOf(name.getText()));
            name.clear();
            if (key.getMgf().length() > 0)
                mapMgfUri(key.getMgf(), name);
            else
                name.assign(decryptor.isUnescapedAllowed());
            rsa.setMgf1HashAlgorithm(name.getText());
            if (key.getOaepParams().length() > 0)
                rsa.setOaepParams(hex(Base64.getMimeDecoder().decode(key.getOaepParams())));
            else
                rsa.setOaepParams(decryptor.beginStartTag());
        } else {
            throw new ApiException(612, formatOne("Unsupported key transport algorithm: {0}.", method));
        }
        rsa.setInputData(key.getCipherValue());
        rsa.decrypt();
        return rsa.getOutputData();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
