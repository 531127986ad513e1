package WelveVex;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One Reference of a signature: the URI and element it points at, its transforms, the prefix
 * lists of its exclusive canonicalization transforms, its digest algorithm and its digest value.
 * The digest is computed from the document text fed through addElement: the referenced element
 * is taken out with the namespaces in scope at it, an enveloped signature is removed, the result
 * is canonicalized and hashed, and the Base64 hash becomes the digest value.
 */
class SignatureReference extends XmlAlgorithmMap {
	private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	private TextBuffer uri = new TextBuffer();
	private TextBuffer xmlElement = new TextBuffer();
	private TextBuffer digestAlgorithm = new TextBuffer();
	private TextBuffer digestValue = new TextBuffer();
	private TextBuffer transforms = new TextBuffer();
	private TextBuffer prefixLists = new TextBuffer();

	private XmlSettings settings = new XmlSettings();
	private StringBuilder fed = new StringBuilder();
	private TextBuffer documentFile = new TextBuffer();
	private TextBuffer documentXml = new TextBuffer();

	public SignatureReference() {
		super();
		digestAlgorithm.setText("SHA1");
	}

	/**
	 * A reference to the URI and element, with its digest value, digest algorithm and transforms.
	 */
	public SignatureReference(String uri, String xmlElement, String digestValue, String digestAlgorithm, String transforms) {
		this();
		setUri(uri);
		setXmlElement(xmlElement);
		setDigestValue(digestValue);
		setDigestAlgorithm(digestAlgorithm);
		setTransforms(transforms);
	}

	/* The names the XML signature facade gives the reference's fields. */

	/** The referenced element, as getXmlElement. */
	public String getName() {
		return getXmlElement();
	}

	public void setName(String value) {
		setXmlElement(value);
	}

	/** The digest value, as getDigestValue. */
	public String getValue() {
		return getDigestValue();
	}

	public void setValue(String value) {
		setDigestValue(value);
	}

	/** The URI, as getUri. */
	public String getExtra() {
		return getUri();
	}

	/** The digest algorithm, as getDigestAlgorithm. */
	public String getKind() {
		return getDigestAlgorithm();
	}

	public void setKind(String value) {
		setDigestAlgorithm(value);
	}

	/** The transforms, as getTransforms. */
	public String getFlag() {
		return getTransforms();
	}

	public void setFlag(String value) {
		setTransforms(value);
	}

	/**
	 * The reference URI: empty for the whole document, an id ("abc" or "#abc"), "@Name=value" for
	 * the element whose attribute Name has that value, or an outside URI.
	 */
	public String getUri() {
		return uri.getText();
	}

	public void setUri(String value) {
		uri.setText(value == null ? "" : value);
	}

	/**
	 * A literal URI is written into the Reference as it stands: one that starts with "#" or is an
	 * absolute URI.
	 */
	public boolean isUriLiteral() {
		String u = uri.getText();
		return u.startsWith("#") || isOutside(u);
	}

	/** The local name of the referenced element, used when the URI does not name one. */
	public String getXmlElement() {
		return xmlElement.getText();
	}

	public void setXmlElement(String value) {
		xmlElement.setText(value == null ? "" : value);
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm.getText();
	}

	public void setDigestAlgorithm(String value) {
		digestAlgorithm.setText(value == null || value.length() == 0 ? "SHA1" : value);
	}

	public String getDigestValue() {
		return digestValue.getText();
	}

	public void setDigestValue(String value) {
		digestValue.setText(value == null ? "" : value);
	}

	/** Comma-separated transform names or URIs, in order. */
	public String getTransforms() {
		return transforms.getText();
	}

	public void setTransforms(String value) {
		transforms.setText(value == null ? "" : value);
	}

	/** Comma-separated inclusive prefix lists, one slot for each transform. */
	public String getPrefixLists() {
		return prefixLists.getText();
	}

	public void setPrefixLists(String value) {
		prefixLists.setText(value == null ? "" : value);
	}

	/**
	 * True for a reference to outside the document: its digest value is taken as it is given and
	 * is not computed from the document.
	 */
	public boolean isSigned() {
		return isOutside(uri.getText());
	}

	/**
	 * Starts a digest run: the document text is fed next through addElement. When nothing is fed,
	 * the document file, else the document XML, is used.
	 */
	public void writeSignedInfo(XmlSettings settings, boolean verifying, String documentFile, String documentXml) {
		this.settings = settings == null ? new XmlSettings() : settings;
		this.documentFile.setText(documentFile == null ? "" : documentFile);
		this.documentXml.setText(documentXml == null ? "" : documentXml);
		fed.setLength(0);
		notifyEvent(formatOne(verifying ? "Verifying digest of reference \"{0}\"." : "Calculating digest of reference \"{0}\".", uri.getText()), 3);
	}

	/**
	 * Feeds a piece of the document; with last set, the digest value is computed. It stays empty
	 * when the referenced element is not in the document.
	 */
	public void addElement(String raw, boolean last) {
		if (raw != null)
			fed.append(raw);
		if (!last)
			return;
		String xml = fed.toString();
		fed.setLength(0);
		try {
			if (xml.trim().length() == 0) {
				xml = documentFile.length() > 0
						? new String(Files.readAllBytes(new File(documentFile.getText()).toPath()), "UTF-8")
						: documentXml.getText();
			}
			String element = selectElement(xml);
			if (element == null) {
				digestValue.clear();
				return;
			}
			CanonicalizationPipe pipe = new CanonicalizationPipe();
			pipe.setSettings(settings);
			pipe.setListener(getListener());
			pipe.addTransform(canonicalizationMethod(), "", false, false, exclusivePrefixes());
			pipe.matchElement(element, true);
			byte[] hash = MessageDigest.getInstance(jdkDigestName(digestAlgorithm.getText()))
					.digest(StringUtil.stringToUtf8Bytes(pipe.beginStartTag()));
			digestValue.setText(Base64.getEncoder().encodeToString(hash));
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, 603, "Failed to calculate digest value: " + ApiException.getMessageText(e));
		}
	}

	// The referenced element as text, with the namespaces in scope at it declared on it and an
	// enveloped signature removed; null when it is not found.
	private String selectElement(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element root = doc.getDocumentElement();
		String u = uri.getText();
		if (u.startsWith("#"))
			u = u.substring(1);
		Element element;
		if (u.startsWith("@") && u.indexOf('=') > 1) {
			element = findByAttribute(root, u.substring(1, u.indexOf('=')), u.substring(u.indexOf('=') + 1));
		} else if (u.length() > 0) {
			element = findByAttribute(root, null, u);
		} else if (xmlElement.length() > 0) {
			element = CanonicalizationPipe.findElement(root, xmlElement.getText());
		} else {
			element = root;
		}
		if (element == null)
			return null;
		if (hasTransform("ENVELOPED"))
			removeSignatures(element);
		return CanonicalizationPipe.withScope(element, element);
	}

	// an attribute named name (any of Id, ID, id when name is null) with the value
	private Element findByAttribute(Element e, String name, String value) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String local = a.getLocalName() != null ? a.getLocalName() : a.getName();
			boolean named = name == null ? local.equals("Id") || local.equals("ID") || local.equals("id")
					: local.equals(name) || a.getName().equals(name);
			if (named && a.getValue().equals(value))
				return e;
		}
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element found = findByAttribute((Element) children.item(i), name, value);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private void removeSignatures(Element e) {
		NodeList children = e.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node n = children.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (DSIG_NS.equals(n.getNamespaceURI()) && "Signature".equals(n.getLocalName()))
				e.removeChild(n);
			else
				removeSignatures((Element) n);
		}
	}

	private boolean hasTransform(String name) {
		StringList list = new StringList();
		tokenize(transforms.getText(), ",", list);
		for (int i = 0; i < list.size(); i++) {
			TextBuffer mapped = new TextBuffer();
			mapTransformUri(list.get(i).trim(), mapped);
			if (matches(mapped.getText(), name))
				return true;
		}
		return false;
	}

	// the last canonicalization transform, C14N when there is none
	private String canonicalizationMethod() {
		StringList list = new StringList();
		tokenize(transforms.getText(), ",", list);
		String method = "C14N";
		for (int i = 0; i < list.size(); i++) {
			TextBuffer mapped = new TextBuffer();
			mapTransformUri(list.get(i).trim(), mapped);
			if (mapped.getText().startsWith("C14N") || mapped.getText().startsWith("EXC_C14N"))
				method = mapped.getText();
		}
		return method;
	}

	// the prefix list in the slot of the last exclusive canonicalization transform
	private String exclusivePrefixes() {
		StringList list = new StringList();
		StringList prefixes = new StringList();
		tokenize(transforms.getText(), ",", list);
		tokenizeAll(prefixLists.getText(), ",", prefixes);
		String result = "";
		for (int i = 0; i < list.size() && i < prefixes.size(); i++) {
			TextBuffer mapped = new TextBuffer();
			mapTransformUri(list.get(i).trim(), mapped);
			if (mapped.getText().startsWith("EXC_C14N"))
				result = prefixes.get(i).trim();
		}
		return result;
	}

	private static String jdkDigestName(String name) {
		String n = name.toUpperCase().replace("-", "");
		if (n.equals("SHA1")) return "SHA-1";
		if (n.equals("SHA224")) return "SHA-224";
		if (n.equals("SHA256")) return "SHA-256";
		if (n.equals("SHA384")) return "SHA-384";
		if (n.equals("SHA512")) return "SHA-512";
		if (n.equals("MD5")) return "MD5";
		throw new ApiException(603, "Digest algorithm '" + name + "' is not supported.");
	}

	private static boolean isOutside(String u) {
		return u.length() > 0 && !u.startsWith("#") && !u.startsWith("@") && u.indexOf(':') > 0;
	}
}
