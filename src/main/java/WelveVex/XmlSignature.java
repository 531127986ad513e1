/*
 * Holds the parts of an XML digital signature and moves them between markup and fields in both
 * directions. init builds a full ds:Signature element from the fields and references and stores it
 * in signedInfo. verify reads signedInfo back through a DOM path reader, fills the fields and
 * references, maps algorithm URIs to short names, logs them and hands the reader to the validator.
 * resetParse and openElement restore the defaults and clear the references, which parseSignedInfo
 * only ever appends to.
 */
package WelveVex;

import java.util.Vector;

class XmlSignature extends XmlAlgorithmMap {

	/**
	 * Scratch buffer shared by localName and indexedPath; each call to either helper overwrites
	 * the buffer's content.
	 */
	private TextBuffer scratch2 = new TextBuffer();

	public TextBuffer signatureId = new TextBuffer();
	public TextBuffer canonicalizationMethod = new TextBuffer();
	public TextBuffer signatureMethod = new TextBuffer();
	public TextBuffer signatureValue = new TextBuffer();
	public TextBuffer signedInfo = new TextBuffer();
	public TextBuffer prefixList = new TextBuffer();
	/**
	 * SignatureReference entries, read by init and logReferences and appended to by
	 * parseSignedInfo.
	 */
	public Vector references = new Vector();
	public SignatureKeyInfo validator = new SignatureKeyInfo();

	
	public XmlSignature() {
		resetParse();
	}



	@Override
	public void resetParse() {
		openElement(false);
	}
	
	
	/**
	 * Restores the defaults: C14N canonicalization, the RSA-SHA1 signature method, and an empty
	 * id, value, signedInfo, prefix list and reference list; passing true leaves the validator's
	 * state untouched.
	 */
	public void openElement(boolean skipValidator) {
		signatureId.clear();
		canonicalizationMethod.setValue("C14N");
		signatureMethod.setValue("RSA-SHA1");
		signatureValue.clear();
		signedInfo.clear();
		references.clear();
		prefixList.clear();
		if (!skipValidator)
			validator.resetParse();
	}


	
	/**
	 * signedInfo must hold the whole signature element, such as the text init stores there,
	 * because every path read below starts at /Signature.
	 */
	public void verify(XmlProcessor processor, CertificateHolder certResolver) {
		XmlPathReader reader = new XmlPathReader(null, new Object());
		
		notifyEvent("Parsing signature element:", 3);
		notifyEvent(signedInfo.getValue(), 3);
		reader.setBuildDom(true);
		reader.feedString(signedInfo.getValue());
		
		// Values arrive as algorithm URIs; the map calls after parseSignedInfo turn them into
		// short names before they are logged and matched.
		copyAttributeValue(reader, "/Signature", "id", signatureId);
		copyAttributeValue(reader, "/Signature/SignedInfo/CanonicalizationMethod", "Algorithm", canonicalizationMethod);
		copyAttributeValue(reader, "/Signature/SignedInfo/CanonicalizationMethod/InclusiveNamespaces", "PrefixList", prefixList);
		copyAttributeValue(reader, "/Signature/SignedInfo/SignatureMethod", "Algorithm", signatureMethod);
		copyContent(reader, "/Signature/SignatureValue", signatureValue);
		
		// references is not cleared here, so each verify appends to whatever is already there
		// unless resetParse or openElement ran first.
		parseSignedInfo(reader);
		mapC14nUri(canonicalizationMethod.getValue(), canonicalizationMethod);
		mapSignatureUri(signatureMethod.getValue(), signatureMethod);
		notifyEvent("Finished parsing signature element:", 3);
		notifyEvent(appendAndFormat("SignatureId            =", signatureId.getValue()), 3);
		notifyEvent(appendAndFormat("CanonicalizationMethod =", canonicalizationMethod.getValue()), 3);
		notifyEvent(appendAndFormat("SignatureMethod        =", signatureMethod.getValue()), 3);
		notifyEvent(appendAndFormat("SignatureValue         =", signatureValue.getValue()), 3);
		logReferences();
		
		// Only the HMAC-SHA1 method passes false for the base64 flag; any other method name passes
		// true.
		boolean useBase64 = !matches(signatureMethod.getValue(), "HMAC-SHA1");
		validator.validate(processor, reader, signedInfo.getValue(), "/Signature", certResolver, useBase64);
	}

	
	
	/**
	 * Serializes the fields into signature markup and stores the result in signedInfo, replacing
	 * its previous value; short algorithm names are turned into URIs first.
	 */
	public void init() {
    	TextBuffer doc = new TextBuffer();
		TextBuffer id = new TextBuffer();
		TextBuffer c14nUri = new TextBuffer();
		TextBuffer sigUri = new TextBuffer();
		TextBuffer keyInfo = new TextBuffer();
		
		// The Id attribute is only written when signatureId is non-empty; otherwise {0} in the
		// opening tag receives an empty string.
		if (signatureId.length() > 0)
			id.setValue(formatOne("Id=\"{0}\"", signatureId.getValue()));
		
		toC14nUri(canonicalizationMethod.getValue(), c14nUri);
		toRsaSignatureUri(signatureMethod.getValue(), sigUri);
		// Passes true only when signatureValue is non-empty.
		validator.writeKeyInfo(keyInfo, signatureValue.length() > 0);
		
		
		doc.append(formatTwo("<ds:Signature {0}xmlns:ds=\"{1}\">", id.getValue(), "http://www.w3.org/2000/09/xmldsig#"));
		doc.append("<ds:SignedInfo>");
		doc.append(formatOne("<ds:CanonicalizationMethod Algorithm=\"{0}\"></ds:CanonicalizationMethod>", c14nUri.getValue()));
		doc.append(formatOne("<ds:SignatureMethod Algorithm=\"{0}\"></ds:SignatureMethod>", sigUri.getValue()));
		
		for (int i = 0; i < references.size(); i++) {
			SignatureReference current = (SignatureReference)references.get(i);
			StringList checkTransform = new StringList();
			StringList checkPrefix = new StringList();
			TextBuffer digestUri = new TextBuffer();

			// Transforms and prefix lists are comma-separated strings, as parseSignedInfo produces
			// them; the loop below replaces each transform name with its URI in place.
			tokenize(current.getTransforms(), ",", checkTransform);
			tokenizeAll(current.getPrefixLists(), ",", checkPrefix);
			
			for (int j = 0; j < checkTransform.size(); j++) {
				TextBuffer transformUri = new TextBuffer();
				toTransformUri(checkTransform.get(j), transformUri);
				checkTransform.set(j, transformUri.getValue());
			}
			toDigestUri(current.getDigestAlgorithm(), digestUri);
			
			// A non-literal URI gets a leading hash: uri "abc" gives URI="#abc", a literal one
			// gives URI="abc", and an empty one gives URI="".
			if (textLength(current.getUri()) > 0) {
				if (current.isUriLiteral())
					doc.append(formatOne("<ds:Reference URI=\"{0}\">", current.getUri()));
				else
					doc.append(formatOne("<ds:Reference URI=\"#{0}\">", current.getUri()));
			} else {
				doc.append("<ds:Reference URI=\"\">");
			}
			doc.append("<ds:Transforms>");
			// The enveloped-signature transform is always written first, and the loop skips any
			// listed copy of it, so it appears once.
			doc.append(formatOne("<ds:Transform Algorithm=\"{0}\"></ds:Transform>", "http://www.w3.org/2000/09/xmldsig#enveloped-signature"));
			for (int j = 0; j < checkTransform.size(); j++) {
				if (matches(checkTransform.get(j), "http://www.w3.org/2000/09/xmldsig#enveloped-signature")) {
					continue;
				}
				doc.append(formatOne("<ds:Transform Algorithm=\"{0}\">", checkTransform.get(j)));
				// Prefix lists are paired with transforms by index only when both lists have the
				// same size; a prefix that is blank after trimming writes no InclusiveNamespaces
				// element.
				if (checkTransform.size() == checkPrefix.size()) {
					TextBuffer prefix = new TextBuffer();
					prefix.setValue(checkPrefix.get(j));
					prefix.trim();
					if (prefix.length() > 0)
						doc.append(formatOne("<ec:InclusiveNamespaces xmlns:ec=\"http://www.w3.org/2001/10/xml-exc-c14n#\" PrefixList=\"{0}\"/>", checkPrefix.get(j)));
				}
				doc.append("</ds:Transform>");
			}
			doc.append("</ds:Transforms>");
			doc.append(formatOne("<ds:DigestMethod Algorithm=\"{0}\"></ds:DigestMethod>", digestUri.getValue()));
			doc.append(formatOne("<ds:DigestValue>{0}</ds:DigestValue>", current.getDigestValue()));
			doc.append("</ds:Reference>");
		}
		doc.append("</ds:SignedInfo>");
		doc.append(formatOne("<ds:SignatureValue>{0}</ds:SignatureValue>", signatureValue.getValue()));
		doc.append(keyInfo.getValue());
		doc.append("</ds:Signature>");
		// signedInfo now holds the whole ds:Signature element, not just its SignedInfo part.
		signedInfo.setValue(doc.getValue());
	}

	
	
	/**
	 * Logs the references and changes no state.
	 */
	public void logReferences() {
		notifyEvent(formatIndex("{0} references in the signature:", references.size()), 3);
		for (int i = 0; i < references.size(); i++) {
			SignatureReference current = (SignatureReference)references.get(i);
			notifyEvent(formatIndex("Reference {0}:", i), 3);
			notifyEvent(appendAndFormat("XMLElement      =", current.getXmlElement()), 3);
			notifyEvent(appendAndFormat("URI             =", current.getUri()), 3);
			notifyEvent(appendAndFormat("DigestAlgorithm =", current.getDigestAlgorithm()), 3);
			notifyEvent(appendAndFormat("DigestValue     =", current.getDigestValue()), 3);
			notifyEvent(appendAndFormat("Transforms      =", current.getTransforms()), 3);
		}		
	}
	
	
	
	/**
	 * Builds one SignatureReference for each Reference child of SignedInfo. Children with any other
	 * local name are skipped.
	 */
	private void parseSignedInfo(XmlPathReader reader) {
		String resolvePath = "/Signature/SignedInfo";
		if (!reader.hasPath(resolvePath)) {
			return;
		}
		
		// count is taken from getNodeIndex right after SignedInfo is selected, and it bounds the
		// child index i.
		reader.selectPathStrict(resolvePath);
		int count = reader.getNodeIndex();
		
		for (int i = 0; i < count; i++) {
			// Reselected on each pass so localName reads the children of SignedInfo, whatever
			// transform path the previous pass selected.
			reader.selectPathStrict(resolvePath);
			if (!matches(localName(reader, i), "Reference")) {
				continue;
			}
			
			SignatureReference reference = new SignatureReference();
			TextBuffer path = new TextBuffer();
			TextBuffer uri = new TextBuffer();
			TextBuffer digestMethod = new TextBuffer();
			TextBuffer digestValue = new TextBuffer();
			TextBuffer transforms = new TextBuffer();
			TextBuffer prefixList = new TextBuffer();
			TextBuffer transformAlgo = new TextBuffer();
			TextBuffer transformPrefix = new TextBuffer();
			
			// Paths are 1-based: i = 0 gives /Signature/SignedInfo/[1].
			path.setValue(indexedPath(resolvePath, "/", i));
			copyAttributeValue(reader, path.getValue(), "URI", uri);
			copyAttributeValue(reader, appendAndFormat(path.getValue(), "/DigestMethod"), "Algorithm", digestMethod);
			copyContent(reader, appendAndFormat(path.getValue(), "/DigestValue"), digestValue);
			mapDigestUri(digestMethod.getValue(), digestMethod);
			String transformListPath = appendAndFormat(path.getValue(), "/Transforms");
			if (reader.hasPath(transformListPath)) {
				reader.selectPathStrict(transformListPath);
				int transformNodeCount = reader.getNodeIndex();
				for (int j = 0; j < transformNodeCount; j++) {
					reader.selectPathStrict(appendAndFormat(path.getValue(), "/Transforms"));
					if (!matches(localName(reader, j), "Transform"))
						continue;
					
					TextBuffer transformPath = new TextBuffer();
					transformPath.setValue(indexedPath(path.getValue(), "/Transforms/", j));
					
					reader.selectPathStrict(transformPath.getValue());
					copyAttributeValue(reader, transformPath.getValue(), "Algorithm", transformAlgo);
					mapTransformUri(transformAlgo.getValue(), transformAlgo);
					
					// A comma goes into both transforms and prefixList for the same j, and an
					// empty PrefixList still adds an entry, so the two lists stay index-aligned
					// for the size check in init.
					if (j > 0) {
						transforms.append(",");
						prefixList.append(",");
					}
					transforms.append(transformAlgo.getValue());
					
					transformPath.append("/InclusiveNamespaces");
					// Cleared for each transform, so every transform's PrefixList read starts from
					// an empty buffer.
					transformPrefix.clear();
					copyAttributeValue(reader, transformPath.getValue(), "PrefixList", transformPrefix);
					prefixList.append(transformPrefix.getValue());
				}
			}
			
			reference.setUri(uri.getValue());
			reference.setDigestAlgorithm(digestMethod.getValue());
			reference.setDigestValue(digestValue.getValue());
			reference.setTransforms(transforms.getValue());
			reference.setPrefixLists(prefixList.getValue());
			references.add(reference);
			
		}
	}

	

	// Name of the child at the given index, without its namespace prefix.
	private String localName(XmlPathReader reader, int index) {
		// Drops the text up to and including the first colon of the node's getPrefix value, so
		// "ds:Reference" gives "Reference"; a value with no colon is returned whole.
		XmlElement node = (XmlElement)(reader.getChildren().get(index));
		
		scratch2.setValue(node.getPrefix());
		int posColon = scratch2.indexOf(":");
		if (posColon >= 0) {
			scratch2.deleteHead(posColon + 1);
		}
		return scratch2.getValue();
	}



	/**
	 * Appends cat and the 1-based index in brackets: original "/a", cat "/" and index 2 give
	 * "/a/[3]".
	 */
	private String indexedPath(String original, String cat, int index) {
		scratch2.setValue(original);
		scratch2.append(cat);
		scratch2.append("[");
		scratch2.append(index + 1);
		scratch2.append("]");
		return scratch2.getValue();
	}
}
