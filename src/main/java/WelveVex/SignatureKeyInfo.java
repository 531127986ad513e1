package WelveVex;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The KeyInfo of a signature. validate reads it from a parsed signature: the KeyInfo XML, the key
 * name and the X509 certificates; the first certificate becomes the signer certificate. writeKeyInfo
 * builds the KeyInfo element of a signature being made from the key name and the certificate or
 * key value set for it.
 */
class SignatureKeyInfo extends XmlAlgorithmMap {
	private static final Pattern CERTIFICATE = Pattern.compile(
			"<(?:[\\w.-]+:)?(?:X509Certificate|Certificate)(?:\\s[^>]*)?>([^<]*)</(?:[\\w.-]+:)?(?:X509Certificate|Certificate)>");

	/** The KeyInfo element as found in the signature, or as given to be written as it stands. */
	public TextBuffer keyInfoXml = new TextBuffer();
	public TextBuffer keyName = new TextBuffer();
	/** The certificate(s) to write into X509Data, as XML holding their Base64 text. */
	public TextBuffer x509Data = new TextBuffer();
	/** A KeyValue element to write into KeyInfo, or XML holding a certificate's Base64 text. */
	public TextBuffer keyValue = new TextBuffer();
	/** The Base64 text of each X509Certificate found by validate. */
	public StringList signerCerts = new StringList();
	/** True when validate found a certificate and loaded it as the signer certificate. */
	public boolean certVerified;

	public SignatureKeyInfo() {
		super();
		clearKeyInfo();
	}

	@Override
	public void resetParse() {
		super.resetParse();
		clearKeyInfo();
	}

	private void clearKeyInfo() {
		keyInfoXml.clear();
		keyName.clear();
		x509Data.clear();
		keyValue.clear();
		signerCerts.clear();
		certVerified = false;
	}

	/**
	 * Reads the KeyInfo of the signature at path from the parsed reader and its text
	 * signatureXml. The first X509 certificate is loaded into certResolver. An HMAC signature
	 * (useBase64 false) carries no key, and its KeyInfo is only kept as text.
	 */
	public void validate(XmlProcessor processor, XmlPathReader reader, String signatureXml, String path, CertificateHolder certResolver, boolean useBase64) {
		signerCerts.clear();
		certVerified = false;
		keyInfoXml.setText(elementText(signatureXml, "KeyInfo"));
		String keyInfoPath = path + "/KeyInfo";
		if (!reader.hasPath(keyInfoPath)) {
			processor.notifyInfo("The signature has no KeyInfo element.");
			return;
		}
		reader.readNodeText(keyInfoPath + "/KeyName", keyName);
		Matcher m = CERTIFICATE.matcher(keyInfoXml.getText());
		while (m.find()) {
			String text = m.group(1).replaceAll("\\s", "");
			if (text.length() > 0)
				signerCerts.add(text);
		}
		processor.notifyInfo(formatIndex("{0} certificates in KeyInfo.", signerCerts.size()));
		if (!useBase64 || signerCerts.size() == 0 || certResolver == null)
			return;
		try {
			certResolver.setEncoded(Base64.getMimeDecoder().decode(signerCerts.get(0)));
			certVerified = certResolver.getX509Certificate() != null;
		} catch (RuntimeException e) {
			throw new ApiException(e, 611, "Failed to parse certificate: " + ApiException.getMessageText(e));
		}
	}

	/**
	 * Appends the KeyInfo element to out; nothing is written while the signature has no value.
	 * Text set in keyInfoXml is written as it stands.
	 */
	public void writeKeyInfo(TextBuffer out, boolean hasSignatureValue) {
		if (!hasSignatureValue)
			return;
		if (keyInfoXml.length() > 0) {
			out.append(keyInfoXml.getText());
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (keyName.length() > 0)
			sb.append("<ds:KeyName>").append(escape(keyName.getText())).append("</ds:KeyName>");
		StringBuilder certs = new StringBuilder();
		appendCertificates(x509Data.getText(), certs);
		boolean valueHasCertificate = appendCertificates(keyValue.getText(), certs);
		if (certs.length() > 0)
			sb.append("<ds:X509Data>").append(certs).append("</ds:X509Data>");
		if (keyValue.length() > 0 && !valueHasCertificate)
			sb.append(keyValue.getText());
		if (sb.length() == 0)
			return;
		out.append("<ds:KeyInfo>");
		out.append(sb.toString());
		out.append("</ds:KeyInfo>");
	}

	// adds an X509Certificate element for each certificate text in xml; true when it had any
	private boolean appendCertificates(String xml, StringBuilder out) {
		boolean found = false;
		Matcher m = CERTIFICATE.matcher(xml == null ? "" : xml);
		while (m.find()) {
			String text = m.group(1).replaceAll("\\s", "");
			if (text.length() == 0)
				continue;
			out.append("<ds:X509Certificate>").append(text).append("</ds:X509Certificate>");
			found = true;
		}
		return found;
	}

	// the first element of that local name in xml, start tag to end tag, or "" when there is none
	private static String elementText(String xml, String localName) {
		if (xml == null)
			return "";
		Matcher start = Pattern.compile("<([\\w.-]+:)?" + localName + "[\\s>/]").matcher(xml);
		if (!start.find())
			return "";
		String prefix = start.group(1) == null ? "" : start.group(1);
		int end = xml.indexOf("</" + prefix + localName + ">", start.start());
		if (end < 0) {
			int close = xml.indexOf("/>", start.start());
			return close < 0 ? "" : xml.substring(start.start(), close + 2);
		}
		return xml.substring(start.start(), end + ("</" + prefix + localName + ">").length());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
