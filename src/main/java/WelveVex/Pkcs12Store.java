package WelveVex;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A PKCS #12 (PFX) store read through the JDK's PKCS12 key store: its certificates, for each
 * certificate the local id of its private key ("" when it has none), and the private keys as PEM
 * "PRIVATE KEY" text by local id. The local id is the alias of the key entry in the store.
 */
class Pkcs12Store
{
	public Vector certificates = new Vector();
	public Vector certLocalIds = new Vector();
	public EncodedKeyHolder certificate = null;
	public KeyMaterial privateKey = new KeyMaterial();
	private Vector keyIds = new Vector();
	private Vector keyTexts = new Vector();

	/**
	 * Reads the store; the selected certificate is the first one with a private key, else the
	 * first certificate. A wrong password or a blob that is no PFX fails with error 271.
	 */
	public void load(byte[] data, String password)
	{
		KeyStore store;
		char[] pw = (password == null) ? new char[0] : password.toCharArray();
		try {
			store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(data), pw);
		}
		catch (Exception ex) {
			throw new SqlException(ex, 271, "Cannot open certificate store: Invalid format or the specified password is not correct.");
		}
		try {
			for (Enumeration aliases = store.aliases(); aliases.hasMoreElements();) {
				String alias = (String) aliases.nextElement();
				if (store.isKeyEntry(alias)) {
					Key key = store.getKey(alias, pw);
					if (key != null && key.getEncoded() != null) {
						keyIds.add(alias);
						keyTexts.add("-----BEGIN PRIVATE KEY-----\r\n"
							+ Base64.getMimeEncoder().encodeToString(key.getEncoded())
							+ "\r\n-----END PRIVATE KEY-----\r\n");
					}
					Certificate[] chain = store.getCertificateChain(alias);
					for (int i = 0; chain != null && i < chain.length; i++) {
						// Only the end certificate of a chain belongs to the key.
						addCertificate(chain[i].getEncoded(), (i == 0 && key != null) ? alias : "");
					}
				}
				else if (store.isCertificateEntry(alias)) {
					addCertificate(store.getCertificate(alias).getEncoded(), "");
				}
			}
		}
		catch (SqlException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new SqlException(ex, 271, "Cannot open certificate store: The specified password is not correct.");
		}
		int selected = certLocalIds.indexOf(keyIds.size() > 0 ? keyIds.get(0) : "");
		if (selected < 0) {
			selected = 0;
		}
		certificate = (certificates.size() == 0) ? null : new EncodedKeyHolder((Asn1Object) certificates.get(selected));
		ensurePrivateKey();
	}

	/**
	 * A certificate repeated in several entries is kept once; a local id found later fills in a
	 * missing one.
	 */
	private void addCertificate(byte[] encoded, String localId)
	{
		for (int i = 0; i < certificates.size(); i++) {
			if (java.util.Arrays.equals(((Asn1Object) certificates.get(i)).getEncoded(), encoded)) {
				if (((String) certLocalIds.get(i)).length() == 0) {
					certLocalIds.set(i, localId);
				}
				return;
			}
		}
		Asn1Object cert = new Asn1Object();
		cert.parse(encoded);
		certificates.add(cert);
		certLocalIds.add(localId);
	}

	/**
	 * The PEM text of the private key with the given local id, or "" when the store has none.
	 */
	public String getKeyByLocalId(String localId)
	{
		int i = keyIds.indexOf(localId);
		return (i < 0) ? "" : (String) keyTexts.get(i);
	}

	/**
	 * Loads the private key of the selected certificate into privateKey when it holds no key yet.
	 */
	public void ensurePrivateKey()
	{
		if (certificate == null || privateKey.hasKeyData()) {
			return;
		}
		for (int i = 0; i < certificates.size(); i++) {
			if (java.util.Arrays.equals(((Asn1Object) certificates.get(i)).getEncoded(), certificate.getEncoded())) {
				String text = getKeyByLocalId((String) certLocalIds.get(i));
				if (text.length() > 0) {
					CertificateValidator.readKey(privateKey, text);
				}
				return;
			}
		}
	}
}
