package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The certificate-store engine behind KeyStoreWrapper and CertificateChainBuilder. It holds the
 * current certificate and its extensions, and the store settings: the store data (a store name
 * such as "MY" for the user and machine stores, a file path for the file types, the bytes for the
 * blob types), its type code (the KeyStoreWrapper.TYPE_* codes) and its password. The store itself
 * is read and written through java.security.KeyStore; the events go to the callback.
 */
public class StoreHandle {
	/**
	 * Set by the owner while it applies its defaults.
	 */
	public boolean initializing = false;

	private CertificateStoreListener callback;
	private Object owner;
	private CertificateInfo certificate = null;
	private Vector extensions = new Vector();
	private byte[] storeData = new byte[0];
	private String storePassword = "";
	private int storeType = 0;
	private String keyPassword = "";
	/**
	 * When true, setStoreValue replaces an entry that already has the alias.
	 */
	private boolean overwrite = true;
	/**
	 * When true, listCertificates reports only the entries that hold a private key.
	 */
	private boolean keyEntriesOnly = false;
	private String storeLocation = "";
	private Hashtable<String, String> settings = new Hashtable<String, String>();
	/**
	 * The store as last loaded; null until it is first needed and again after resetStore.
	 */
	private KeyStore keyStore = null;

	public StoreHandle(CertificateStoreListener callback, Object owner) {
		this.callback = callback;
		this.owner = owner;
	}

	public CertificateInfo getCertificate() {
		return certificate;
	}

	public void setCertificate(CertificateInfo certificate) {
		this.certificate = certificate;
	}

	public Vector getExtensions() {
		return extensions;
	}

	/**
	 * The charset strings are encoded and decoded with; set through setEntry("Charset", ...). Empty
	 * means the platform default.
	 */
	public String getCharset() {
		return getEntry("Charset", "");
	}

	public byte[] getCertificateData() {
		return storeData;
	}

	/**
	 * The store: its name, its file path or its bytes, as the store type says. A new store drops the
	 * one loaded before.
	 */
	public void setCertificateData(byte[] value) {
		storeData = value == null ? new byte[0] : value;
		keyStore = null;
	}

	/**
	 * Same as setCertificateData: the path is the store of a file store type.
	 */
	public void setStorePath(byte[] path) {
		setCertificateData(path);
	}

	public String getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(String password) {
		storePassword = password == null ? "" : password;
		keyStore = null;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int type) {
		storeType = type;
		keyStore = null;
	}

	/**
	 * The password the private key of an entry is written with (see setStoreValue).
	 */
	public void setKeyPassword(String password) {
		keyPassword = password == null ? "" : password;
	}

	public void setFlag(boolean flag) {
		overwrite = flag;
	}

	public void setOption(boolean option) {
		keyEntriesOnly = option;
	}

	public String getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(String value) {
		storeLocation = value == null ? "" : value;
	}

	public void setEntry(String key, String value) {
		if (value == null) {
			settings.remove(key);
		} else {
			settings.put(key, value);
		}
	}

	public String getEntry(String key, String defaultValue) {
		String value = settings.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * A setting that belongs to another: it is kept under "key.field".
	 */
	public void setEntryTriple(String key, String field, String value) {
		setEntry(key + "." + field, value);
	}

	public void setNamedInt(String name, int value) {
		setEntry(name, String.valueOf(value));
	}

	/**
	 * Same as setNamedInt.
	 */
	public void setNamedIntAlt(String name, int value) {
		setNamedInt(name, value);
	}

	/**
	 * A setting given as "name=value".
	 */
	public void setStoreSetting(String value) {
		if (value == null) {
			return;
		}
		int index = value.indexOf('=');
		if (index < 0) {
			throw new SqlException("Invalid setting '" + value + "'; the form is name=value.");
		}
		setEntry(value.substring(0, index).trim(), value.substring(index + 1).trim());
	}

	/**
	 * Same as setStoreSetting.
	 */
	public void setStoreSettingAlt(String value) {
		setStoreSetting(value);
	}

	/**
	 * Base64 text decoded to a string in the handle's charset.
	 */
	public String decodeString(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] data = Base64.getMimeDecoder().decode(value);
			String charset = getCharset();
			return charset.length() == 0 ? new String(data) : new String(data, charset);
		} catch (Exception ex) {
			throw new SqlException(ex, "Cannot decode the value: " + ex.getMessage());
		}
	}

	/**
	 * Sets the setting named value to the bytes, read in the handle's charset.
	 */
	public void setBytesWithString(byte[] source, String value) {
		try {
			String charset = getCharset();
			setEntry(value, source == null ? null : (charset.length() == 0 ? new String(source) : new String(source, charset)));
		} catch (Exception ex) {
			throw new SqlException(ex, "Cannot set '" + value + "': " + ex.getMessage());
		}
	}

	/**
	 * The encoded private key of the current certificate, or null when it has none.
	 */
	public byte[] getKeyData() {
		return certificate == null ? null : certificate.getPrivateKeyBytes();
	}

	public String getKeyAlias() {
		return certificate == null ? "" : certificate.getAlias();
	}

	/**
	 * Whether the current certificate was read from its store together with its private key.
	 */
	public boolean isKeyArchived() {
		return certificate != null && certificate.hasPrivateKey();
	}

	/**
	 * The store type's name and the store, such as "PKCS12: /path/store.pfx".
	 */
	public String getStoreDescription() {
		return keyStoreType() + ": " + storeName();
	}

	/**
	 * The number of entries in the store.
	 */
	public String getStoreInfo() {
		try {
			return String.valueOf(loadStore().size());
		} catch (SqlException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SqlException(ex, 271, "Cannot read the certificate store: " + ex.getMessage());
		}
	}

	/**
	 * The aliases of the store's entries, one a line.
	 */
	public String getStoreExtra() {
		try {
			StringBuilder sb = new StringBuilder();
			for (Enumeration<String> e = loadStore().aliases(); e.hasMoreElements();) {
				if (sb.length() > 0) {
					sb.append("\r\n");
				}
				sb.append(e.nextElement());
			}
			return sb.toString();
		} catch (SqlException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SqlException(ex, 271, "Cannot read the certificate store: " + ex.getMessage());
		}
	}

	/**
	 * The store data as Latin-1 text.
	 */
	public String getStoreRaw() {
		return StringUtil.bytesToLatin1String(storeData);
	}

	/**
	 * The certificate stored under the alias, PEM encoded, or null when there is none.
	 */
	public String getStoreValue(String alias) {
		try {
			Certificate c = loadStore().getCertificate(alias);
			if (c == null) {
				return null;
			}
			return "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(c.getEncoded()) + "\r\n-----END CERTIFICATE-----\r\n";
		} catch (SqlException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SqlException(ex, 271, "Cannot read the certificate store: " + ex.getMessage());
		}
	}

	/**
	 * Same as getStoreValue, with the alias given as Latin-1 bytes from offset on.
	 */
	public String getStoreValueFromBytes(byte[] value, int offset) {
		return getStoreValue(StringUtil.bytesToLatin1StringRange(value, offset, value.length - offset));
	}

	/**
	 * Puts the current certificate into the loaded store under the alias: with its private key and
	 * chain, protected by the key password, when it has a key. commitStore writes the store.
	 */
	public void setStoreValue(String alias) {
		if (certificate == null) {
			throw new SqlException(272, "No certificate is selected.");
		}
		try {
			KeyStore ks = loadStore();
			if (ks.containsAlias(alias) && !overwrite) {
				throw new SqlException(274, "The alias '" + alias + "' is already in the store.");
			}
			X509Certificate x509 = certificate.getX509Certificate();
			if (certificate.hasPrivateKey()) {
				CertificateInfo[] chain = certificate.getChain();
				Certificate[] certs;
				if (chain == null || chain.length == 0) {
					certs = new Certificate[] { x509 };
				} else {
					certs = new Certificate[chain.length];
					for (int i = 0; i < chain.length; i++) {
						certs[i] = chain[i].getX509Certificate();
					}
				}
				ks.setKeyEntry(alias, certificate.getPrivateKey(), keyPassword.toCharArray(), certs);
			} else {
				ks.setCertificateEntry(alias, x509);
			}
		} catch (SqlException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SqlException(ex, 275, "Cannot add the certificate to the store: " + ex.getMessage());
		}
	}

	/**
	 * Writes the loaded store back: to its file for the file types, into the store data for the
	 * blob types, and to the system store for the user and machine stores.
	 */
	public void commitStore() {
		try {
			KeyStore ks = loadStore();
			char[] password = storePassword.toCharArray();
			if (storeType == 0 || storeType == 1) {
				ks.store(null, null);
			} else if (isFileType()) {
				OutputStream out = new FileOutputStream(storeName());
				try {
					ks.store(out, password);
				} finally {
					out.close();
				}
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ks.store(out, password);
				storeData = out.toByteArray();
			}
		} catch (SqlException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SqlException(ex, 276, "Cannot save the certificate store: " + ex.getMessage());
		}
	}

	/**
	 * Drops the loaded store, so that it is read again when next needed; changes not committed are
	 * lost.
	 */
	public void resetStore() {
		keyStore = null;
	}

	/**
	 * Reports each certificate of the store to the callback through onCertificate.
	 */
	public void listCertificates() {
		try {
			KeyStore ks = loadStore();
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				Certificate c = ks.getCertificate(alias);
				if (!(c instanceof X509Certificate)) {
					continue;
				}
				boolean hasKey = ks.isKeyEntry(alias);
				if (keyEntriesOnly && !hasKey) {
					continue;
				}
				X509Certificate x509 = (X509Certificate) c;
				visit(x509.getEncoded(), x509.getSubjectDN().getName(), x509.getIssuerDN().getName(), x509.getSerialNumber().toString(), hasKey);
			}
		} catch (SqlException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SqlException(ex, 271, "Cannot read the certificate store: " + ex.getMessage());
		}
	}

	/**
	 * One certificate listed from a store (see CertificateStore.connect).
	 */
	public void visit(byte[] encoded, String subject, String issuer, String serial, boolean hasPrivateKey) {
		if (callback != null) {
			callback.onCertificate(encoded, subject, issuer, serial, hasPrivateKey);
		}
	}

	/**
	 * Checks the chain of the current certificate, the certificate first. Each certificate is
	 * reported through onCertificateChain with its status bits: 0x1 when it is outside its validity
	 * period, 0x20 when its issuer is not in the chain or does not verify its signature (a
	 * self-signed certificate that verifies itself has no issuer to find). The detail is the
	 * certificate's position in the chain.
	 */
	public void verifyChain() {
		if (certificate == null) {
			throw new SqlException(272, "No certificate is selected.");
		}
		CertificateInfo[] infos = certificate.getChain();
		X509Certificate[] chain;
		if (infos == null || infos.length == 0) {
			chain = new X509Certificate[] { certificate.getX509Certificate() };
		} else {
			chain = new X509Certificate[infos.length];
			for (int i = 0; i < infos.length; i++) {
				chain[i] = infos[i].getX509Certificate();
			}
		}
		for (int i = 0; i < chain.length; i++) {
			X509Certificate x509 = chain[i];
			int status = 0;
			try {
				x509.checkValidity();
			} catch (Exception ex) {
				status |= 0x1;
			}
			X509Certificate issuer = null;
			if (i + 1 < chain.length && chain[i + 1].getSubjectX500Principal().equals(x509.getIssuerX500Principal())) {
				issuer = chain[i + 1];
			} else if (x509.getSubjectX500Principal().equals(x509.getIssuerX500Principal())) {
				issuer = x509;
			}
			if (issuer == null || !verifies(x509, issuer)) {
				status |= 0x20;
			}
			try {
				if (callback != null) {
					callback.onCertificateChain(x509.getEncoded(), x509.getSubjectDN().getName(), x509.getIssuerDN().getName(),
							x509.getSerialNumber().toString(), status, i);
				}
			} catch (SqlException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new SqlException(ex, 271, "Cannot encode the certificate: " + ex.getMessage());
			}
		}
	}

	/**
	 * Drops the certificate, the extensions, the settings and the loaded store.
	 */
	public void dispose() {
		certificate = null;
		extensions.clear();
		settings.clear();
		keyStore = null;
		storeData = new byte[0];
	}

	private static boolean verifies(X509Certificate x509, X509Certificate issuer) {
		try {
			x509.verify(issuer.getPublicKey());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private String storeName() {
		return StringUtil.bytesToLatin1String(storeData);
	}

	/**
	 * Whether the store data names a file: the even codes up to 8, the file codes after them, and
	 * AUTO when the data is the path of an existing file.
	 */
	private boolean isFileType() {
		switch (storeType) {
		case 2: case 4: case 6: case 8: case 11: case 13: case 14: case 16: case 18: case 21:
			return true;
		case 99:
			return new File(storeName()).isFile();
		default:
			return false;
		}
	}

	private String keyStoreType() {
		switch (storeType) {
		case 0:
			return "Windows-" + storeName();
		case 1:
			return "Windows-" + storeName() + "-LOCALMACHINE";
		case 2: case 3:
			return "PKCS12";
		case 4: case 5:
			return "JKS";
		case 21: case 22:
			return "BCFKS";
		case 6: case 7: case 8: case 9: case 11: case 12:
			return "X.509";
		case 99:
			return "AUTO";
		default:
			throw new SqlException(270, "Unsupported certificate store type: " + storeType + ".");
		}
	}

	/**
	 * Reads the store once and keeps it until the store settings change or resetStore. Certificate
	 * files (PEM, DER, PKCS #7) are read into an in-memory store, one entry per certificate.
	 */
	private KeyStore loadStore() throws Exception {
		if (keyStore != null) {
			return keyStore;
		}
		String type = keyStoreType();
		KeyStore ks;
		if (storeType == 0 || storeType == 1) {
			ks = KeyStore.getInstance(type);
			ks.load(null, null);
		} else {
			byte[] data = isFileType() ? Files.readAllBytes(new File(storeName()).toPath()) : storeData;
			if (type.equals("X.509")) {
				ks = readCertificates(data);
			} else if (type.equals("AUTO")) {
				ks = null;
				for (String candidate : new String[] { "PKCS12", "JKS" }) {
					try {
						ks = KeyStore.getInstance(candidate);
						ks.load(new ByteArrayInputStream(data), loadPassword(candidate));
						break;
					} catch (Exception ex) {
						ks = null;
					}
				}
				if (ks == null) {
					ks = readCertificates(data);
				}
			} else {
				ks = KeyStore.getInstance(type);
				ks.load(data.length == 0 ? null : new ByteArrayInputStream(data), loadPassword(type));
			}
		}
		keyStore = ks;
		return ks;
	}

	/**
	 * A JKS store read without a password is read without its integrity check, as the Java trust
	 * store (cacerts) is.
	 */
	private char[] loadPassword(String type) {
		if (storePassword.length() == 0 && type.equals("JKS")) {
			return null;
		}
		return storePassword.toCharArray();
	}

	private static KeyStore readCertificates(byte[] data) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		byte[] der = data;
		String text = new String(data, StandardCharsets.ISO_8859_1).trim();
		if (!text.startsWith("-----BEGIN") && text.length() > 0 && text.matches("[A-Za-z0-9+/=\\s]+")) {
			der = Base64.getMimeDecoder().decode(text);
		}
		int index = 0;
		for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der))) {
			ks.setCertificateEntry("cert" + index++, c);
		}
		return ks;
	}
}
