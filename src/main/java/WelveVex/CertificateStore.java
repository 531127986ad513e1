/*
 * Declares what a certificate and key store offers. It can add key entries, certificates and
 * columns, and connect through a StoreHandle. It looks entries up by alias, alone or with bytes or
 * text. It lists entries and indexes, stores and removes entries, and flushes. It also reads
 * chains, the certificate, keys, descriptions and display names.
 */
package WelveVex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

interface CertificateStore {
	public void setKeyEntry(String alias, Certificate certificate, PrivateKey privateKey, String password,
			Certificate[] certificateChain);

	public void addColumn(String alias, int begin, int arrayLength, int chunkSize, CertificateHolder indexes,
			InterchangeHeader headers, Vector property, String script, int position, String challenge, String clazz);

	/**
	 * connect is the only method here declared to throw a checked exception; the others must
	 * report failure through return values or unchecked exceptions.
	 */
	public void connect(StoreHandle connect) throws Exception;

	public boolean containsEntry(String alias);

	public void addCertificate(X509Certificate certificate);

	public InterchangeHeader lookup(String alias);

	public InterchangeHeader lookupBytes(String alias, byte[] innerOffset);

	public InterchangeHeader lookupText(String alias, String outerIndex);

	public Hashtable getEntries();

	public CertificateHolder[] getIndexes(String dataType);

	public void storeEntry(int crlRsa, byte[] privateKey, String password);

	public void removeEntry(String signature);

	public void flush();

	public Certificate[] getCertificateChain(String identificationType);

	public X509Certificate getCertificate();

	/**
	 * The private key is fetched with a password, while getPublicKey takes a key name and
	 * signature bytes.
	 */
	public PrivateKey getPrivateKey(String password);

	public String encodeValue(String key, byte[] publicKey);

	public PublicKey getPublicKey(String key, byte[] signature);

	public String getDescription(String alias);

	public int getCount();

	public String getDisplayName(String key);
}
