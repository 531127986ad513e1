package WelveVex;

import java.util.Base64;

/**
 * The KeyInfo of an XML Encryption element (EncryptedData or EncryptedKey), as SignatureKeyInfo
 * is the KeyInfo of a signature. populate reads its parts from the parsed element:
 * firstValue KeyName, secondValue the RetrievalMethod URI, thirdValue the X509Certificate,
 * fourthValue and fifthValue the X509IssuerName and X509SerialNumber, sixthValue the
 * X509SubjectName, seventhValue the X509SKI, eighthValue the URI of a SecurityTokenReference
 * Reference and ninthValue its KeyIdentifier. setting is the useBase64 flag it was read with.
 */
class EncryptionProperties extends XmlAlgorithmMap {
	public TextBuffer firstValue = new TextBuffer();
	public TextBuffer secondValue = new TextBuffer();
	public TextBuffer thirdValue = new TextBuffer();
	public TextBuffer fourthValue = new TextBuffer();
	public TextBuffer fifthValue = new TextBuffer();
	public TextBuffer sixthValue = new TextBuffer();
	public TextBuffer seventhValue = new TextBuffer();
	public TextBuffer eighthValue = new TextBuffer();
	public TextBuffer ninthValue = new TextBuffer();
	public boolean setting;

	public EncryptionProperties() {
		super();
		clearKeyInfo();
	}

	@Override
	public void resetParse() {
		super.resetParse();
		clearKeyInfo();
	}

	private void clearKeyInfo() {
		firstValue.clear();
		secondValue.clear();
		thirdValue.clear();
		fourthValue.clear();
		fifthValue.clear();
		sixthValue.clear();
		seventhValue.clear();
		eighthValue.clear();
		ninthValue.clear();
		setting = false;
	}

	/**
	 * Reads the KeyInfo under path from the parsed reader (xml is the element's text). When
	 * useBase64 is set and certResolver is given, the X509Certificate found is loaded into it.
	 * processor, when given, is told what was found.
	 */
	public void populate(XmlProcessor processor, XmlParser reader, String xml, String path, CertificateHolder certResolver, boolean useBase64) {
		clearKeyInfo();
		setting = useBase64;
		String keyInfoPath = path + "/KeyInfo";
		if (!reader.hasPath(keyInfoPath)) {
			if (processor != null)
				processor.notifyInfo("The element has no KeyInfo element.");
			return;
		}
		copyContent(reader, keyInfoPath + "/KeyName", firstValue);
		copyAttributeValue(reader, keyInfoPath + "/RetrievalMethod", "URI", secondValue);
		copyContent(reader, keyInfoPath + "/X509Data/X509Certificate", thirdValue);
		copyContent(reader, keyInfoPath + "/X509Data/X509IssuerSerial/X509IssuerName", fourthValue);
		copyContent(reader, keyInfoPath + "/X509Data/X509IssuerSerial/X509SerialNumber", fifthValue);
		copyContent(reader, keyInfoPath + "/X509Data/X509SubjectName", sixthValue);
		copyContent(reader, keyInfoPath + "/X509Data/X509SKI", seventhValue);
		copyAttributeValue(reader, keyInfoPath + "/SecurityTokenReference/Reference", "URI", eighthValue);
		copyContent(reader, keyInfoPath + "/SecurityTokenReference/KeyIdentifier", ninthValue);
		if (processor != null)
			processor.notifyInfo(formatOne("KeyInfo read from {0}.", keyInfoPath));
		String cert = thirdValue.toString().replaceAll("\\s", "");
		if (!useBase64 || cert.length() == 0 || certResolver == null)
			return;
		try {
			certResolver.setEncoded(Base64.getMimeDecoder().decode(cert));
		} catch (RuntimeException e) {
			throw new ApiException(e, 611, "Failed to parse certificate: " + ApiException.getMessageText(e));
		}
	}
}
