package WelveVex;

import java.io.StringReader;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads one XML Encryption element, an EncryptedData or an EncryptedKey, into its parts: Id,
 * Type, EncryptionMethod (with the OAEP digest, MGF and parameters), KeyInfo (KeyName,
 * RetrievalMethod, an EncryptedKey inside it), the cipher value and, for a key, its ReferenceList
 * and CarriedKeyName.
 */
class CipherValueReader {
    static final String XENC = "http://www.w3.org/2001/04/xmlenc#";
    static final String XENC11 = "http://www.w3.org/2009/xmlenc11#";
    static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

    private boolean key;
    private String id = "";
    private String type = "";
    private String algorithm = "";
    private String digestMethod = "";
    private String mgf = "";
    private String oaepParams = "";
    private String keyName = "";
    private String retrievalUri = "";
    private String carriedKeyName = "";
    private String cipherReference = "";
    private byte[] cipherValue = new byte[0];
    private StringList dataReferences = new StringList();
    private CipherValueReader nestedKey;

    /**
     * Reads the element text xml; key true for an EncryptedKey, false for an EncryptedData.
     */
    public void matchElement(String xml, boolean key) throws ApiException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            read(root, key);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e, 609, "Invalid XML encryption element: " + ApiException.getMessageText(e));
        }
    }

    void read(Element root, boolean key) throws ApiException {
        this.key = key;
        String expected = key ? "EncryptedKey" : "EncryptedData";
        if (!expected.equals(root.getLocalName()))
            throw new ApiException(609, "Required element \"<" + expected + ">\" is missing.");
        id = root.getAttribute("Id");
        type = root.getAttribute("Type");
        Element method = child(root, XENC, "EncryptionMethod");
        if (method != null) {
            algorithm = method.getAttribute("Algorithm");
            Element digest = child(method, DSIG, "DigestMethod");
            if (digest != null)
                digestMethod = digest.getAttribute("Algorithm");
            Element mgfElement = child(method, XENC11, "MGF");
            if (mgfElement != null)
                mgf = mgfElement.getAttribute("Algorithm");
            Element params = child(method, XENC, "OAEPparams");
            if (params != null)
                oaepParams = params.getTextContent().trim();
        }
        Element keyInfo = child(root, DSIG, "KeyInfo");
        if (keyInfo != null) {
            Element name = child(keyInfo, DSIG, "KeyName");
            if (name != null)
                keyName = name.getTextContent().trim();
            Element retrieval = child(keyInfo, DSIG, "RetrievalMethod");
            if (retrieval != null)
                retrievalUri = retrieval.getAttribute("URI");
            Element inner = child(keyInfo, XENC, "EncryptedKey");
            if (inner != null) {
                nestedKey = new CipherValueReader();
                nestedKey.read(inner, true);
            }
        }
        Element cipherData = child(root, XENC, "CipherData");
        if (cipherData == null)
            throw new ApiException(609, "Required element \"<CipherData>\" is missing.");
        Element value = child(cipherData, XENC, "CipherValue");
        Element reference = child(cipherData, XENC, "CipherReference");
        if (value != null)
            cipherValue = Base64.getMimeDecoder().decode(value.getTextContent().trim());
        else if (reference != null)
            cipherReference = reference.getAttribute("URI");
        else
            throw new ApiException(609, "Required element \"<CipherValue>\" is missing.");
        Element list = child(root, XENC, "ReferenceList");
        if (list != null) {
            NodeList refs = list.getElementsByTagNameNS(XENC, "DataReference");
            for (int i = 0; i < refs.getLength(); i++)
                dataReferences.add(((Element) refs.item(i)).getAttribute("URI"));
        }
        Element carried = child(root, XENC, "CarriedKeyName");
        if (carried != null)
            carriedKeyName = carried.getTextContent().trim();
    }

    private static Element child(Element parent, String ns, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))
                return (Element) n;
        }
        return null;
    }

    public boolean isKey() { return key; }

    public String getId() { return id; }

    public String getType() { return type; }

    public String getAlgorithm() { return algorithm; }

    public String getDigestMethod() { return digestMethod; }

    public String getMgf() { return mgf; }

    public String getOaepParams() { return oaepParams; }

    public String getKeyName() { return keyName; }

    public String getRetrievalUri() { return retrievalUri; }

    public String getCarriedKeyName() { return carriedKeyName; }

    public String getCipherReference() { return cipherReference; }

    public byte[] getCipherValue() { return cipherValue; }

    public StringList getDataReferences() { return dataReferences; }

    public CipherValueReader getNestedKey() { return nestedKey; }

    /** Whether this key is meant for data: listed in its ReferenceList, or named by it. */
    public boolean isKeyFor(CipherValueReader data) {
        String dataId = data.getId();
        if (dataId.length() > 0) {
            for (int i = 0; i < dataReferences.size(); i++) {
                if (dataReferences.get(i).equals("#" + dataId))
                    return true;
            }
        }
        if (id.length() > 0 && data.getRetrievalUri().equals("#" + id))
            return true;
        return carriedKeyName.length() > 0 && carriedKeyName.equals(data.getKeyName());
    }
}
