/*
 * Wraps a StoreHandle as a certificate and key store facade. Setters and loaders hand values to
 * the handle or to its current certificate object, getters read them back, and a SqlException
 * raised on the way is rethrown as a ConnectionClosedException. The wrapper passes itself to the
 * StoreHandle it creates, and the CertificateStoreListener callbacks it implements are forwarded
 * to an optional StreamListener3 that setListener can replace at any time. Two store-type
 * properties exist side by side, one on the certificate object and one on the handle itself, each
 * with numeric and name-based accessors that share the TYPE_* numbering. Most methods reach the
 * handle, so the constructor must complete first, and close disposes it.
 */
package WelveVex;

import java.io.UnsupportedEncodingException;

public class KeyStoreWrapper implements CertificateStoreListener {

	/**
	 * Store-type codes. getStoreTypeName, setStoreType and their Raw counterparts translate
	 * between these numbers and the same names without the TYPE_ prefix, e.g. 2 to "PFXFILE" and
	 * 99 to "AUTO"; codes 23 to 98 have no name.
	 */
	public static final int TYPE_USER = 0;
	public static final int TYPE_MACHINE = 1;
	public static final int TYPE_PFXFILE = 2;
	public static final int TYPE_PFXBLOB = 3;
	public static final int TYPE_JKSFILE = 4;
	public static final int TYPE_JKSBLOB = 5;
	public static final int TYPE_PEMKEY_FILE = 6;
	public static final int TYPE_PEMKEY_BLOB = 7;
	public static final int TYPE_PUBLIC_KEY_FILE = 8;
	public static final int TYPE_PUBLIC_KEY_BLOB = 9;
	public static final int TYPE_SSHPUBLIC_KEY_BLOB = 10;
	public static final int TYPE_P7BFILE = 11;
	public static final int TYPE_P7BBLOB = 12;
	public static final int TYPE_SSHPUBLIC_KEY_FILE = 13;
	public static final int TYPE_PPKFILE = 14;
	public static final int TYPE_PPKBLOB = 15;
	public static final int TYPE_XMLFILE = 16;
	public static final int TYPE_XMLBLOB = 17;
	public static final int TYPE_JWKFILE = 18;
	public static final int TYPE_JWKBLOB = 19;
	public static final int TYPE_SECURITY_KEY = 20;
	public static final int TYPE_BCFKSFILE = 21;
	public static final int TYPE_BCFKSBLOB = 22;
	public static final int TYPE_AUTO = 99;
	/**
	 * Assigned only in the constructor and used by most methods; close disposes it without
	 * clearing the field.
	 */
	private StoreHandle handle = null;
	/**
	 * May be null, in which case each forwarded notification is silently dropped.
	 */
	private StreamListener3 listener = null;

	/**
	 * Chains down to the three-argument constructor with no listener and no owner, so the wrapper
	 * itself becomes the owner.
	 */
	public KeyStoreWrapper() {
	  this((StreamListener3)null);
	}

	public KeyStoreWrapper(StreamListener3 listener) {
		this(listener, (Object)null);
	}

	/**
	 * The handle receives this wrapper and an owner, which defaults to the wrapper when null.
	 */
	public KeyStoreWrapper(StreamListener3 listener, Object owner) {
		this.listener = listener;

		// Apply the default settings while the handle is flagged as initializing
		try {
			handle = new StoreHandle(this, owner == null ? this : owner);
			handle.initializing = true;
			handle.setOption(false);
			// Default certificate data is the bytes of "MY" in the platform default charset; store
			// type 0 below is TYPE_USER.
			handle.setCertificateData("MY".getBytes());
			handle.setStorePassword("");
			handle.setStoreType(0);
			handle.setKeyPassword("PFX");
			handle.setFlag(true);
		} catch (SqlException ex) {
		}

		// A SqlException during the defaults is ignored and skips the remaining settings, but the
		// initializing flag is still cleared here.
		handle.initializing = false;
	}

	public void setListener(StreamListener3 listener) {
		this.listener = listener;
	}

	/**
	 * clearStoreData passes null while setEmptyStoreData passes a fresh CertificateInfo; both
	 * replace whatever certificate the handle held.
	 */
	public void clearStoreData() {
		try {
			handle.setCertificate((CertificateInfo)null);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEmptyStoreData() {
		try {
			handle.setCertificate(new CertificateInfo());
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This and each loader below build a new CertificateInfo from their arguments and hand it to
	 * the handle, replacing the current certificate. Byte arrays are cloned first, so later
	 * changes to the caller's array do not reach the stored copy.
	 */
	public void setStoreString(String data) {
		try {
			handle.setCertificate(new CertificateInfo(data));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setStoreBytes(byte[] store) {
		try {
			handle.setCertificate(new CertificateInfo(store != null ? store.clone() : null));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void loadStoreTyped(int storeType, String storeLocation, String storeName, String storePassword) {
		try {
			handle.setCertificate(new CertificateInfo(storeType, storeLocation, storeName, storePassword));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void loadStoreWithAlias(int storeType, String storeLocation, String storeName, String storePassword, String alias) {
		try {
			handle.setCertificate(new CertificateInfo(storeType, storeLocation, storeName, storePassword, alias));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void loadStoreBytes(int storeType, String storeLocation, String storeName, byte[] store) {
		try {
			handle.setCertificate(new CertificateInfo(storeType, storeLocation, storeName, store != null ? store.clone() : null));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Same four-value shape as loadStoreBytes but with the byte array second. The CertificateInfo
	 * overload is chosen by argument types in this order, so a different constructor is selected.
	 */
	public void loadStoreBytesAlias(int storeType, byte[] store, String storeLocation, String storeName) {
		try {
			handle.setCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, storeLocation, storeName));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void loadStoreBytesFull(int storeType, byte[] store, String storeLocation, String storeName, String storePassword) {
		try {
			handle.setCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, storeLocation, storeName, storePassword));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Both the store bytes and keyStore are cloned; either may be null and is then passed on as
	 * null.
	 */
	public void loadStoreBytesKeyed(int storeType, byte[] store, String storeLocation, byte[] keyStore) {
		try {
			handle.setCertificate(new CertificateInfo(storeType, store != null ? store.clone() : null, storeLocation, keyStore != null ? keyStore.clone() : null));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Certificate getters read the object handle.getCertificate() returns at call time, so they
	 * reflect the last loader or clear call.
	 */
	public String getSubjectName() {
		return handle.getCertificate().getSubjectName();
	}

	/**
	 * Returns the certificate's array with no clone made here, whereas setRawData clones its
	 * argument.
	 */
	public byte[] getRawData() {
		return handle.getCertificate().getRaw();
	}

	public void setRawData(byte[] rawData) {
		try {
			handle.getCertificate().setRaw(rawData != null ? rawData.clone() : null);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Stores the part of buffer chosen by start and length, as produced by TextCodec.copyRange, as
	 * the certificate's raw data.
	 */
	public void setRawDataRange(byte[] buffer, int start, int length) {
		try {
			handle.getCertificate().setRaw(TextCodec.copyRange(buffer, start, length));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Encodes value with the platform default charset, unlike setCertificateDataFromString, which
	 * uses the handle's charset. A null value throws NullPointerException, which is not wrapped.
	 */
	public void setDataString(String value) {
		try {
			handle.getCertificate().setRaw(value.getBytes());
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getIssuerName() {
		return handle.getCertificate().getIssuerName();
	}

	public String getSerialNumber() {
		return handle.getCertificate().getSerialNumber();
	}

	public void setAlias(String value) {
		try {
			handle.getCertificate().setAlias(value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getKeyFormat() {
		return handle.getCertificate().getKeyFormat();
	}

	public String getCertificateInfo() {
		return handle.getCertificate().getDetails();
	}

	public String getThumbprint() {
		return handle.getCertificate().getThumbprint();
	}

	public void setPassword(String password) {
		try {
			handle.getCertificate().setPassword(password);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getHashAlgorithm() {
		return handle.getCertificate().getHashAlgorithm();
	}

	public boolean hasPrivateKey() {
		return handle.getCertificate().hasPrivateKey();
	}

	public String getKeyUsage() {
		return handle.getCertificate().getUsageText();
	}

	public String getPublicKeyInfo() {
		return handle.getCertificate().getPublicKeyInfo();
	}

	public String getStoreName() {
		return handle.getCertificate().getStoreName();
	}

	public void setDescription(String description) {
		try {
			handle.getCertificate().setDescription(description);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getFlags() {
		return handle.getCertificate().getFlags();
	}

	public String getSignatureAlgorithm() {
		return handle.getCertificate().getSignature();
	}

	public String getValidity() {
		return handle.getCertificate().getValidity();
	}

	public byte[] getExtraData() {
		return handle.getCertificate().getExtraData();
	}

	public void setExtraData(byte[] extraData) {
		try {
			handle.getCertificate().setExtraData(extraData != null ? extraData.clone() : null);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setExtraDataRange(byte[] buffer, int start, int length) {
		try {
			handle.getCertificate().setExtraData(TextCodec.copyRange(buffer, start, length));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Same platform-default encoding as setDataString, applied to the extra data instead.
	 */
	public void setExtraString(String value) {
		try {
			handle.getCertificate().setExtraData(value.getBytes());
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreValueAlt() {
		return handle.getCertificate().getStoreValue();
	}

	public void setSubjectAlias(String alias) {
		try {
			handle.getCertificate().setSubjectAlias(alias);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Numeric type of the certificate object, as opposed to getStoreTypeCodeRaw, which reads the
	 * handle's own type.
	 */
	public int getStoreTypeCode() {
		return handle.getCertificate().getStoreType();
	}

	/**
	 * Maps the certificate's store type to its name, e.g. 4 gives "JKSFILE". An unknown code such
	 * as 50 raises a SqlException that is rethrown as ConnectionClosedException, so callers never
	 * receive null.
	 */
	public String getStoreTypeName() {
		try {
			int typeCode = this.getStoreTypeCode();
			switch(typeCode) {
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			case 18:
				return "JWKFILE";
			case 19:
				return "JWKBLOB";
			case 20:
				return "SECURITY_KEY";
			case 21:
				return "BCFKSFILE";
			case 22:
				return "BCFKSBLOB";
			case 99:
				return "AUTO";
			default:
				throw new SqlException("The Enum value '" + typeCode + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setStoreTypeCode(int type) {
		try {
			handle.getCertificate().setStoreType(type);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Inverse of getStoreTypeName, matched with equalsIgnoreCase, so "pfxfile" sets code 2. A null
	 * or unrecognised name raises a SqlException, rethrown as ConnectionClosedException, and this
	 * call leaves the certificate's type unchanged.
	 */
	public void setStoreType(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else {
				if (value.equalsIgnoreCase("USER")) {
					setStoreTypeCode(0);
				} else if (value.equalsIgnoreCase("MACHINE")) {
					setStoreTypeCode(1);
				} else if (value.equalsIgnoreCase("PFXFILE")) {
					setStoreTypeCode(2);
				} else if (value.equalsIgnoreCase("PFXBLOB")) {
					setStoreTypeCode(3);
				} else if (value.equalsIgnoreCase("JKSFILE")) {
					setStoreTypeCode(4);
				} else if (value.equalsIgnoreCase("JKSBLOB")) {
					setStoreTypeCode(5);
				} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
					setStoreTypeCode(6);
				} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
					setStoreTypeCode(7);
				} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
					setStoreTypeCode(8);
				} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
					setStoreTypeCode(9);
				} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
					setStoreTypeCode(10);
				} else if (value.equalsIgnoreCase("P7BFILE")) {
					setStoreTypeCode(11);
				} else if (value.equalsIgnoreCase("P7BBLOB")) {
					setStoreTypeCode(12);
				} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
					setStoreTypeCode(13);
				} else if (value.equalsIgnoreCase("PPKFILE")) {
					setStoreTypeCode(14);
				} else if (value.equalsIgnoreCase("PPKBLOB")) {
					setStoreTypeCode(15);
				} else if (value.equalsIgnoreCase("XMLFILE")) {
					setStoreTypeCode(16);
				} else if (value.equalsIgnoreCase("XMLBLOB")) {
					setStoreTypeCode(17);
				} else if (value.equalsIgnoreCase("JWKFILE")) {
					setStoreTypeCode(18);
				} else if (value.equalsIgnoreCase("JWKBLOB")) {
					setStoreTypeCode(19);
				} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
					setStoreTypeCode(20);
				} else if (value.equalsIgnoreCase("BCFKSFILE")) {
					setStoreTypeCode(21);
				} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
					setStoreTypeCode(22);
				} else {
					// AUTO is the last accepted name; any other value reaching this branch is
					// rejected before setStoreTypeCode runs.
					if (!value.equalsIgnoreCase("AUTO")) throw new SqlException("The Enum string value '" + value + "' is invalid.");
					setStoreTypeCode(99);
				}

			}
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getOwner() {
		return handle.getCertificate().getOwner();
	}

	public void setOwner(String owner) {
		try {
			handle.getCertificate().setOwner(owner);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getIssuer() {
		return handle.getCertificate().getIssuer();
	}

	public String getAlgorithm() {
		return handle.getCertificate().getAlgorithm();
	}

	/**
	 * The key identifier bytes are rendered as text by TextCodec.toHex.
	 */
	public String getKeyId() {
		return TextCodec.toHex(handle.getCertificate().getKeyId());
	}

	public String getFingerprint() {
		return handle.getCertificate().getFingerprint();
	}

	public String getCrlDistribution() {
		return handle.getCertificate().getCrlDistribution();
	}

	public void setCrlDistribution(String distribution) {
		try {
			handle.getCertificate().setCrlDistribution(distribution);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getVersion() {
		return handle.getCertificate().getVersion();
	}

	public void setVersion(int version) {
		try {
			handle.getCertificate().setVersion(version);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getExpiry() {
		return handle.getCertificate().getExpiry();
	}

	/**
	 * Extensions live in a list held by the handle and are addressed by position; removeExtension,
	 * getExtensionOid, getExtensionValue and isExtensionCritical all take that same index.
	 */
	public void removeExtension(int index) {
		handle.getExtensions().removeElementAt(index);
	}

	public void clearExtensions() {
		handle.getExtensions().clear();
	}

	/**
	 * Each extension is stored as a BinaryPart built from the OID, a clone of the value and the
	 * critical flag. getExtensionOid reads it back through getName, getExtensionValue through
	 * getData and isExtensionCritical through isCompressed.
	 */
	public void addExtension(String oid, byte[] value, boolean critical) {
		handle.getExtensions().add(new BinaryPart(oid, value != null ? value.clone() : null, critical));
	}

	public int getExtensionCount() {
		return handle.getExtensions().size();
	}

	public boolean isExtensionCritical(int index) {
		return ((BinaryPart)handle.getExtensions().elementAt(index)).isCompressed();
	}

	public String getExtensionOid(int index) {
		return ((BinaryPart)handle.getExtensions().elementAt(index)).getName();
	}

	public byte[] getExtensionValue(int index) {
		return ((BinaryPart)handle.getExtensions().elementAt(index)).getData();
	}

	/**
	 * Decodes the extension bytes with the handle's charset. An unknown charset name raises
	 * UnsupportedEncodingException, which is rethrown as ConnectionClosedException with a message
	 * naming that charset.
	 */
	public String getExtensionValueAsString(int index) {
		String charset = handle.getCharset();
		try {
			byte[] value = ((BinaryPart)handle.getExtensions().elementAt(index)).getData();
			// An empty charset means the platform default
			return !"".equals(charset) ? new String(value, charset) : new String(value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		} catch (UnsupportedEncodingException ex) {
			throw new ConnectionClosedException(new SqlException("Cannot get CertExtensions_Value as String using charset '" + charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 * The next members read and write the handle's own certificate data, kept apart from the
	 * certificate object above; the constructor sets it to the bytes of "MY".
	 */
	public byte[] getCertificateData() {
		return handle.getCertificateData();
	}

	public void setCertificateData(byte[] value) {
		try {
			handle.setCertificateData(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setCertificateDataRange(byte[] buffer, int start, int length) {
		try {
			handle.setCertificateData(TextCodec.copyRange(buffer, start, length));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Encodes value with the handle's charset through TextCodec.getBytesCharset before storing it.
	 */
	public void setCertificateDataFromString(String value) {
		try {
			handle.setCertificateData(TextCodec.getBytesCharset(value, handle.getCharset()));
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStorePassword() {
		return handle.getStorePassword();
	}

	public void setStorePassword(String password) {
		try {
			handle.setStorePassword(password);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Raw variants act on the store type held by the handle itself, which the constructor sets to
	 * 0 (TYPE_USER), not on the certificate object's type. The name mapping is the same as in
	 * getStoreTypeName.
	 */
	public int getStoreTypeCodeRaw() {
		return handle.getStoreType();
	}

	public String getStoreTypeNameRaw() {
		try {
			int typeCode = this.getStoreTypeCodeRaw();
			switch(typeCode) {
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			case 18:
				return "JWKFILE";
			case 19:
				return "JWKBLOB";
			case 20:
				return "SECURITY_KEY";
			case 21:
				return "BCFKSFILE";
			case 22:
				return "BCFKSBLOB";
			case 99:
				return "AUTO";
			default:
				throw new SqlException("The Enum value '" + typeCode + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setStoreTypeCodeRaw(int type) {
		try {
			handle.setStoreType(type);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Name-to-code counterpart of getStoreTypeNameRaw, with the same case-insensitive matching and
	 * the same errors for null or unknown names.
	 */
	public void setStoreTypeFromName(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else {
				if (value.equalsIgnoreCase("USER")) {
					setStoreTypeCodeRaw(0);
				} else if (value.equalsIgnoreCase("MACHINE")) {
					setStoreTypeCodeRaw(1);
				} else if (value.equalsIgnoreCase("PFXFILE")) {
					setStoreTypeCodeRaw(2);
				} else if (value.equalsIgnoreCase("PFXBLOB")) {
					setStoreTypeCodeRaw(3);
				} else if (value.equalsIgnoreCase("JKSFILE")) {
					setStoreTypeCodeRaw(4);
				} else if (value.equalsIgnoreCase("JKSBLOB")) {
					setStoreTypeCodeRaw(5);
				} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
					setStoreTypeCodeRaw(6);
				} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
					setStoreTypeCodeRaw(7);
				} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
					setStoreTypeCodeRaw(8);
				} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
					setStoreTypeCodeRaw(9);
				} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
					setStoreTypeCodeRaw(10);
				} else if (value.equalsIgnoreCase("P7BFILE")) {
					setStoreTypeCodeRaw(11);
				} else if (value.equalsIgnoreCase("P7BBLOB")) {
					setStoreTypeCodeRaw(12);
				} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
					setStoreTypeCodeRaw(13);
				} else if (value.equalsIgnoreCase("PPKFILE")) {
					setStoreTypeCodeRaw(14);
				} else if (value.equalsIgnoreCase("PPKBLOB")) {
					setStoreTypeCodeRaw(15);
				} else if (value.equalsIgnoreCase("XMLFILE")) {
					setStoreTypeCodeRaw(16);
				} else if (value.equalsIgnoreCase("XMLBLOB")) {
					setStoreTypeCodeRaw(17);
				} else if (value.equalsIgnoreCase("JWKFILE")) {
					setStoreTypeCodeRaw(18);
				} else if (value.equalsIgnoreCase("JWKBLOB")) {
					setStoreTypeCodeRaw(19);
				} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
					setStoreTypeCodeRaw(20);
				} else if (value.equalsIgnoreCase("BCFKSFILE")) {
					setStoreTypeCodeRaw(21);
				} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
					setStoreTypeCodeRaw(22);
				} else {
					if (!value.equalsIgnoreCase("AUTO")) throw new SqlException("The Enum string value '" + value + "' is invalid.");
					setStoreTypeCodeRaw(99);
				}

			}
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public byte[] getKeyData() {
		return handle.getKeyData();
	}

	public String getKeyAlias() {
		return handle.getKeyAlias();
	}

	/**
	 * Replaces the key password that the constructor set on the handle.
	 */
	public void setPrivateKeyPassword(String password) {
		try {
			handle.setKeyPassword(password);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public boolean isKeyArchived() {
		return handle.isKeyArchived();
	}

	/**
	 * The constructor sets this flag to true.
	 */
	public void setFlag(boolean flag) {
		try {
			handle.setFlag(flag);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * From here up to close, each method passes its arguments straight to the handle method of the
	 * same name and only converts SqlException into ConnectionClosedException.
	 */
	public String decodeString(String value) {
		try {
			return handle.decodeString(value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setNamedInt(String name, int value) {
		try {
			handle.setNamedInt(name, value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setStoreSetting(String value) {
		try {
			handle.setStoreSetting(value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void resetStore() {
		try {
			handle.resetStore();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setStoreSettingAlt(String value) {
		try {
			handle.setStoreSettingAlt(value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEntry(String key, String value) {
		try {
			handle.setEntry(key, value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * defaultValue reaches the handle unchanged, and the handle decides what is returned when key
	 * is absent.
	 */
	public String getEntry(String key, String defaultValue) {
		try {
			return handle.getEntry(key, defaultValue);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEntryTriple(String key, String field, String value) {
		try {
			handle.setEntryTriple(key, field, value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setBytesWithString(byte[] source, String value) {
		try {
			handle.setBytesWithString(source, value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setNamedIntAlt(String name, int value) {
		try {
			handle.setNamedIntAlt(name, value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreDescription() {
		try {
			return handle.getStoreDescription();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreLocation() {
		try {
			return handle.getStoreLocation();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreInfo() {
		try {
			return handle.getStoreInfo();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreExtra() {
		try {
			return handle.getStoreExtra();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setStoreLocation(String value) {
		try {
			handle.setStoreLocation(value);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreValue(String key) {
		try {
			return handle.getStoreValue(key);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void commitStore() {
		try {
			handle.commitStore();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setStoreValue(String key) {
		try {
			handle.setStoreValue(key);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreRaw() {
		try {
			return handle.getStoreRaw();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getStoreValueFromBytes(byte[] value, int offset) {
		try {
			return handle.getStoreValueFromBytes(value, offset);
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Disposes the handle when present; a SqlException from dispose is rethrown as
	 * ConnectionClosedException, as elsewhere.
	 */
	public void close() {
		try {
			if (handle != null) handle.dispose();
		} catch (SqlException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * CertificateStoreListener callback, forwarded unchanged to writeBlobHeader when a listener is
	 * set and ignored otherwise.
	 */
	@Override
	public void onCertificateChain(byte[] contents1, String path, String alias, String store, int type, int count) {
		if (listener != null) listener.writeBlobHeader(contents1, path, alias, store, type, count);
	}

	/**
	 * Forwarded unchanged to writeBlobFlags; dropped when no listener is set.
	 */
	@Override
	public void onCertificate(byte[] contents1, String path, String alias, String store, boolean empty) {
		if (listener != null) listener.writeBlobFlags(contents1, path, alias, store, empty);
	}

	/**
	 * Forwards code and message to writeLabel when a listener is set.
	 */
	public void notifyCode(int code, String message) {
		if (listener != null) listener.writeLabel(code, message);
	}

	/**
	 * Forwards all four values to writeFieldDef in the same order.
	 */
	public void notifyPair(String name, int value, String message, int flag) {
		if (listener != null) listener.writeFieldDef(name, value, message, flag);
	}

	/**
	 * The error code, message and operation pass to writeNamedLabel in the same order.
	 */
	@Override
	public void onEvent(int errorCode, String errorMessage, String operation) {
		if (listener != null) listener.writeNamedLabel(errorCode, errorMessage, operation);
	}

	/**
	 * Forwards text to writeText; with no listener the text is discarded.
	 */
	public void notifyText(String text) {
		if (listener != null) listener.writeText(text);
	}
}
