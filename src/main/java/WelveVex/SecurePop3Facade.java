package WelveVex;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The class to connect with Internet services using the secure socket layer (SSL) protocols.
 */
public class SecurePop3Facade implements SecurePop3Listener {
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;

	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_3 = 3;
	public static final int FLAG_4 = 4;
	public static final int FLAG_5 = 5;
	public static final int FLAG_6 = 6;
	public static final int FLAG_7 = 7;

	/**
	 * Created once in the constructor and never replaced. Every accessor below assumes it is
	 * non-null.
	 */
	private SecurePop3Client client = null;
	/**
	 * May be null. Every callback checks for null before forwarding, so events are dropped when no
	 * listener is set.
	 */
	private SecurePop3FacadeListener listener = null;

	/**
	 * The class constructor.
	 */
	public SecurePop3Facade() {
		this(null);
	}

	/**
	 * The class constructor.
	 *
	 * @param aListener the <code>SecurePop3FacadeListener</code>.
	 */
	public SecurePop3Facade(SecurePop3FacadeListener aListener) {
		this(aListener, null);
	}

	/**
	 * The class constructor.
	 *
	 * @param aListener     the <code>SecurePop3FacadeListener</code>.
	 * @param aOwnerControl the <code>Object</code>.
	 */
	public SecurePop3Facade(SecurePop3FacadeListener aListener, Object aOwnerControl) {
		super();
		this.listener = aListener;
		try {
			// The properties object gets this instance as its SecurePop3Listener, so its events route
			// through the forwarding methods at the end of this class.
			this.client = new SecurePop3Client(this,
					(aOwnerControl == null) ? this : aOwnerControl);
			// The flag stays true while the defaults below are applied and is cleared afterwards.
			// Keep the setters between these two assignments.
			this.client.initializing = true;
			// The defaults are applied in this order. If one setter throws, the remaining defaults
			// are skipped and the exception is swallowed.
			this.client.setActive(false);
			this.client.setAuthMechanism(0);
			this.client.setIncludeHeaders(false);
			this.client.setHostName("");
			this.client.setLimitLines(0);
			this.client.selectMessage(1);
			this.client.setPassword("");
			this.client.setDigestAlgorithm("SHA256");
			this.client.setSslStartMode(3);
			this.client.setMode(60);
			this.client.setUsername("");
		} catch (ApiException ex) {
			// Failures while applying the defaults are ignored.
		}

		// This runs outside the try, so the flag is cleared even when applying the defaults
		// failed. It would throw only if the properties constructor itself had failed.
		this.client.initializing = false;
	}

	/**
	 * Sets the listener.
	 *
	 * @param aListener the <code>SecurePop3FacadeListener</code>.
	 */
	public void setListener(SecurePop3FacadeListener aListener) {
		this.listener = aListener;
	}

	/**
	 * Gets authType.
	 *
	 * @return the <code>int</code>.
	 */
	public int getAuthType() {
		return this.client.getAuthMechanism();
	}

	/**
	 * Gets authType as string name.
	 *
	 * @return the <code>String</code>.
	 */
	public String getAuthTypeName() {
		try {
			int intVal = this.getAuthType();
			switch (intVal) {
			case 0:
				return "USER_PASSWORD";
			case 1:
				return "CRAMMD5";
			case 2:
				return "NTLM";
			case 3:
				return "APOP";
			case 4:
				return "SASLPLAIN";
			case 5:
				return "SASLDIGEST_MD5";
			case 6:
				return "KERBEROS";
			case 7:
				return "XOAUTH2";
			default:
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			// An ApiException is always rethrown wrapped in ConnectionClosedException, the single
			// failure type these wrappers expose.
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Sets authType.
	 *
	 * @param aAuthType the <code>int</code>.
	 */
	public void setAuthType(int aAuthType) {
		try {
			this.client.setAuthMechanism(aAuthType);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Sets authType via string name.
	 *
	 * @param aAuthTypeName the <code>String</code>.
	 */
	public void setAuthTypeName(String aAuthTypeName) {
		try {
			if (null == aAuthTypeName) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aAuthTypeName.equalsIgnoreCase("USER_PASSWORD")) {
				this.setAuthType(0);
			} else if (aAuthTypeName.equalsIgnoreCase("CRAMMD5")) {
				this.setAuthType(1);
			} else if (aAuthTypeName.equalsIgnoreCase("NTLM")) {
				this.setAuthType(2);
			} else if (aAuthTypeName.equalsIgnoreCase("APOP")) {
				this.setAuthType(3);
			} else if (aAuthTypeName.equalsIgnoreCase("SASLPLAIN")) {
				this.setAuthType(4);
			} else if (aAuthTypeName.equalsIgnoreCase("SASLDIGEST_MD5")) {
				this.setAuthType(5);
			} else if (aAuthTypeName.equalsIgnoreCase("KERBEROS")) {
				this.setAuthType(6);
			} else if (aAuthTypeName.equalsIgnoreCase("XOAUTH2")) {
				this.setAuthType(7);
			} else {
				throw new ApiException("The Enum string value '" + aAuthTypeName + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Removes the public key.
	 */
	public void clearKey() {
		try {
			this.client.setPublicKey((CertificateInfo) null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Releases all resources allocated for the public key and initializes a new
	 * public key to its default value.
	 */
	public void resetKey() {
		try {
			CertificateInfo value = new CertificateInfo();
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as text.
	 *
	 * @param aText the <code>String</code>.
	 */
	public void setKeyText(String aText) {
		try {
			CertificateInfo value = new CertificateInfo(aText);
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content.
	 *
	 * @param aBytes the <code>byte[]</code>.
	 */
	public void setKeyBytes(byte[] aBytes) {
		try {
			CertificateInfo value = new CertificateInfo(
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setKeyTyped(int aKind, String aLocation, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject);
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setKeyTypedEx(int aKind, String aLocation, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject, aSerial);
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as in-memory content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 */
	public void setKeyTypedBytes(int aKind, String aPassword, String aSubject, byte[] aBytes) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aPassword, aSubject,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setKeyBytesTyped(int aKind, byte[] aBytes, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject);
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setKeyBytesTypedEx(int aKind, byte[] aBytes, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject, aSerial);
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aBytes2   the <code>byte[]</code>.
	 */
	public void setKeyBytesPair(int aKind, byte[] aBytes, String aPassword, byte[] aBytes2) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, (aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, (aBytes2 != null) ? aBytes2.clone() : ((byte[]) null));
			this.client.setPublicKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets the subject of the signing certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertName() {
		return this.client.getSigningId().getName();
	}

	/**
	 * Gets the signing certificate DER blob when it was set as raw DER bytes or
	 * Base64 - encoded.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getSigningCertBytes() {
		return this.client.getSigningId().getBytes();
	}

	/**
	 * Sets the signing certificate/public key as raw bytes in DER format, or as
	 * Base64-encoded cert or public key.
	 *
	 * @param aCert the <code>byte[]</code>.
	 */
	public void setSigningCertBytes(byte[] aCert) {
		try {
			this.client.getSigningId().setBytes((aCert != null) ? aCert.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing certificate/public key as raw DER bytes or as Base64-encoded
	 * cert or public key.
	 *
	 * @param aCert   the <code>byte[]</code>.
	 * @param aIndex  the <code>int</code>.
	 * @param aLength the <code>int</code>.
	 */
	public void setSigningCertBytesRange(byte[] aCert, int aIndex, int aLength) {
		try {
			this.client.getSigningId().setBytes(StringUtil.copySlice(aCert, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing certificate/public key, or Base64-encoded cert, or public
	 * key.
	 *
	 * @param aCert the <code>String</code>.
	 */
	public void setSigningCertText(String aCert) {
		try {
			this.client.getSigningId().setBytes(aCert.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the full path to a file of the signing certificate/public key.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertLocation() {
		return this.client.getSigningId().getLocation();
	}

	/**
	 * Gets the password used to secure/protect the signing certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertPassword() {
		return this.client.getSigningId().getPassword();
	}

	/**
	 * Sets the path to a file with the signing certificate/public key.
	 *
	 * @param aLocation the <code>String</code>.
	 */
	public void setSigningCertLocation(String aLocation) {
		try {
			this.client.getSigningId().setLocation(aLocation);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the serial number of a certificate or a public key as a hexadecimal
	 * string.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertSerial() {
		return this.client.getSigningId().getSerial();
	}

	/**
	 * Gets the thumbprint of the signing certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertThumbprint() {
		return this.client.getSigningId().getThumbprint();
	}

	/**
	 * Gets the authority who has issued a certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertIssuer() {
		return this.client.getSigningId().getIssuer();
	}

	/**
	 * Sets the thumbprint of the signing certificate/public key.
	 *
	 * @param aThumbprint the <code>String</code>.
	 */
	public void setSigningCertThumbprint(String aThumbprint) {
		try {
			this.client.getSigningId().setThumbprint(aThumbprint);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the subject of a certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertSubject() {
		return this.client.getSigningId().getSubject();
	}

	/**
	 * Indicates whether the certificate private key can be exported to a file.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isSigningCertExportable() {
		return this.client.getSigningId().isExportable();
	}

	/**
	 * Gets the name of the key storage provider.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertProvider() {
		return this.client.getSigningId().getProvider();
	}

	/**
	 * Gets the name of the key container.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertContainer() {
		return this.client.getSigningId().getContainer();
	}

	/**
	 * Gets the signature hash algorithm.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertAlgorithm() {
		return this.client.getSigningId().getAlgorithm();
	}

	/**
	 * Sets the name of the key storage provider.
	 *
	 * @param aProvider the <code>String</code>.
	 */
	public void setSigningCertProvider(String aProvider) {
		try {
			this.client.getSigningId().setProvider(aProvider);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate flags (the key usage bits).
	 *
	 * @return the <code>int</code>.
	 */
	public int getSigningCertFlags() {
		return this.client.getSigningId().getFlags();
	}

	/**
	 * Gets the extension assigned to the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertExtension() {
		return this.client.getSigningId().getExtension();
	}

	/**
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertUrl() {
		return this.client.getSigningId().getUrl();
	}

	/**
	 * Returns X.509/PGP/SSH certificate or public key as the raw DER bytes, or as a
	 * Base64-encoded string.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getSigningCertEncoded() {
		return this.client.getSigningId().getEncoded();
	}

	/**
	 *
	 * @param aBytes the <code>byte[]</code>.
	 */
	public void setSigningCertEncoded(byte[] aBytes) {
		try {
			this.client.getSigningId().setEncoded((aBytes != null) ? aBytes.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aBytes  the <code>byte[]</code>.
	 * @param aIndex  the <code>int</code>.
	 * @param aLength the <code>int</code>.
	 */
	public void setSigningCertEncodedRange(byte[] aBytes, int aIndex, int aLength) {
		// Slice semantics match setSigningCertBytesRange.
		try {
			this.client.getSigningId().setEncoded(StringUtil.copySlice(aBytes, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>String</code>.
	 */
	public void setSigningCertEncodedText(String aEncoded) {
		// Uses the default charset, and null is not accepted.
		try {
			this.client.getSigningId().setEncoded(aEncoded.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the format of a certificate/key.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertFormat() {
		return this.client.getSigningId().getFormat();
	}

	/**
	 * Sets the format of a certificate/key.
	 *
	 * @param aFormat the <code>String</code>.
	 */
	public void setSigningCertFormat(String aFormat) {
		try {
			this.client.getSigningId().setFormat(aFormat);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the storage type where a certificate and key are located.
	 *
	 * @return the <code>int</code>.
	 */
	public int getSigningCertKind() {
		return this.client.getSigningId().getKind();
	}

	/**
	 * Gets the storage type where a certificate and key are located.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertKindName() {
		try {
			int intVal = this.getSigningCertKind();
			switch (intVal) {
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
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the storage type where a certificate and key are located.
	 *
	 * @param aKind the <code>int</code>.
	 */
	public void setSigningCertKind(int aKind) {
		try {
			this.client.getSigningId().setKind(aKind);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the storage type where a certificate and key are located via string name.
	 *
	 * @param aKindName the <code>String</code>.
	 */
	public void setSigningCertKindName(String aKindName) {
		try {
			if (null == aKindName) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aKindName.equalsIgnoreCase("USER")) {
				this.setSigningCertKind(0);
			} else if (aKindName.equalsIgnoreCase("MACHINE")) {
				this.setSigningCertKind(1);
			} else if (aKindName.equalsIgnoreCase("PFXFILE")) {
				this.setSigningCertKind(2);
			} else if (aKindName.equalsIgnoreCase("PFXBLOB")) {
				this.setSigningCertKind(3);
			} else if (aKindName.equalsIgnoreCase("JKSFILE")) {
				this.setSigningCertKind(4);
			} else if (aKindName.equalsIgnoreCase("JKSBLOB")) {
				this.setSigningCertKind(5);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setSigningCertKind(6);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setSigningCertKind(7);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setSigningCertKind(8);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setSigningCertKind(9);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setSigningCertKind(10);
			} else if (aKindName.equalsIgnoreCase("P7BFILE")) {
				this.setSigningCertKind(11);
			} else if (aKindName.equalsIgnoreCase("P7BBLOB")) {
				this.setSigningCertKind(12);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setSigningCertKind(13);
			} else if (aKindName.equalsIgnoreCase("PPKFILE")) {
				this.setSigningCertKind(14);
			} else if (aKindName.equalsIgnoreCase("PPKBLOB")) {
				this.setSigningCertKind(15);
			} else if (aKindName.equalsIgnoreCase("XMLFILE")) {
				this.setSigningCertKind(16);
			} else if (aKindName.equalsIgnoreCase("XMLBLOB")) {
				this.setSigningCertKind(17);
			} else if (aKindName.equalsIgnoreCase("JWKFILE")) {
				this.setSigningCertKind(18);
			} else if (aKindName.equalsIgnoreCase("JWKBLOB")) {
				this.setSigningCertKind(19);
			} else if (aKindName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setSigningCertKind(20);
			} else if (aKindName.equalsIgnoreCase("BCFKSFILE")) {
				this.setSigningCertKind(21);
			} else if (aKindName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setSigningCertKind(22);
			} else if (aKindName.equalsIgnoreCase("AUTO")) {
				this.setSigningCertKind(99);
			} else {
				throw new ApiException("The Enum string value '" + aKindName + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets the caption of a certificate/key.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertCaption() {
		return this.client.getSigningId().getCaption();
	}

	/**
	 * Sets the caption of a certificate/key.
	 *
	 * @param aCaption the <code>String</code>.
	 */
	public void setSigningCertCaption(String aCaption) {
		try {
			this.client.getSigningId().setCaption(aCaption);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the label of a certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertLabel() {
		return this.client.getSigningId().getLabel();
	}

	/**
	 * The common name of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertCommonName() {
		return this.client.getSigningId().getCommonName();
	}

	/**
	 * The organization of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertOrganization() {
		return this.client.getSigningId().getOrganization();
	}

	/**
	 * The country code of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertCountry() {
		return this.client.getSigningId().getCountry();
	}

	/**
	 * The region name of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertRegion() {
		return this.client.getSigningId().getRegion();
	}

	/**
	 * Sets the label of a certificate/key.
	 *
	 * @param aLabel the <code>String</code>.
	 */
	public void setSigningCertLabel(String aLabel) {
		try {
			this.client.getSigningId().setLabel(aLabel);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the version of the certificate.
	 *
	 * @return the <code>int</code>.
	 */
	public int getSigningCertVersion() {
		return this.client.getSigningId().getVersion();
	}

	/**
	 * Sets the version of the certificate.
	 *
	 * @param aVersion the <code>int</code>.
	 */
	public void setSigningCertVersion(int aVersion) {
		try {
			this.client.getSigningId().setVersion(aVersion);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the comment of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSigningCertComment() {
		return this.client.getSigningId().getComment();
	}

	/**
	 * Sets the URL to connect to.
	 *
	 * @param aEndpoint the <code>String</code>.
	 */
	public void setEndpoint(String aEndpoint) {
		try {
			this.client.setCustomCommand(aEndpoint);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets a value indicating whether the connection is open.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isOpen() {
		return this.client.isConnected();
	}

	/**
	 * Enables debug option.
	 *
	 * @param aDebug the <code>boolean</code>.
	 */
	public void setDebug(boolean aDebug) {
		try {
			this.client.setConnected(aDebug);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Removes the proxy settings.
	 */
	public void clearProxy() {
		try {
			this.client.setFirewall((FirewallSettings) null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Releases all resources allocated for the proxy settings and initializes a new
	 * setting to its default value.
	 */
	public void resetProxy() {
		try {
			FirewallSettings value = new FirewallSettings();
			this.client.setFirewall(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets a value indicating whether the proxy is enabled.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isProxyEnabled() {
		return this.client.getFirewall().isAutoDetect();
	}

	/**
	 * Sets a value indicating whether the proxy is enabled.
	 *
	 * @param aAutoDetect the <code>boolean</code>.
	 */
	public void setProxyEnabled(boolean aAutoDetect) {
		try {
			this.client.getFirewall().setAutoDetect(aAutoDetect);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the firewall type.
	 * Possible values are: 0, 1, 2, 3, 10
	 *
	 * @return the <code>int</code>.
	 */
	public int getProxyType() {
		return this.client.getFirewall().getType();
	}

	/**
	 * Gets the firewall type.
	 * Possible values are: 0, 1, 2, 3, 10
	 *
	 * @return the <code>String</code>.
	 */
	public String getProxyTypeName() {
		try {
			int intVal = this.getProxyType();
			switch (intVal) {
			case 0:
				return "NONE";
			case 1:
				return "TUNNEL";
			case 2:
				return "SOCKS4";
			case 3:
				return "SOCKS5";
			case 10:
				return "SOCKS4A";
			default:
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the firewall type.
	 * Possible values are: 0, 1, 2, 3, 10
	 *
	 * @param aType the <code>int</code>.
	 */
	public void setProxyType(int aType) {
		try {
			this.client.getFirewall().setType(aType);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the firewall type.
	 * Possible values are: 0, 1, 2, 3, 10
	 *
	 * @param aType the <code>String</code>.
	 */
	public void setProxyTypeName(String aType) {
		try {
			if (null == aType) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aType.equalsIgnoreCase("NONE")) {
				this.setProxyType(0);
			} else if (aType.equalsIgnoreCase("TUNNEL")) {
				this.setProxyType(1);
			} else if (aType.equalsIgnoreCase("SOCKS4")) {
				this.setProxyType(2);
			} else if (aType.equalsIgnoreCase("SOCKS5")) {
				this.setProxyType(3);
			} else if (aType.equalsIgnoreCase("SOCKS4A")) {
				this.setProxyType(10);
			} else {
				throw new ApiException("The Enum string value '" + aType + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets firewall host address.
	 *
	 * @return the <code>String</code>.
	 */
	public String getProxyServer() {
		return this.client.getFirewall().getHost();
	}

	/**
	 * Sets firewall host address.
	 *
	 * @param aHost the <code>String</code>.
	 */
	public void setProxyServer(String aHost) {
		try {
			this.client.getFirewall().setHost(aHost);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets credentials for firewall.
	 *
	 * @return the <code>String</code>.
	 */
	public String getProxyUser() {
		return this.client.getFirewall().getPassword();
	}

	/**
	 * Sets credentials for firewall.
	 *
	 * @param aPassword the <code>String</code>.
	 */
	public void setProxyUser(String aPassword) {
		try {
			this.client.getFirewall().setPassword(aPassword);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets firewall port.
	 *
	 * @return the <code>int</code>.
	 */
	public int getProxyPort() {
		return this.client.getFirewall().getPort();
	}

	/**
	 * Sets firewall port.
	 *
	 * @param aPort the <code>int</code>.
	 */
	public void setProxyPort(int aPort) {
		try {
			this.client.getFirewall().setPort(aPort);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets credentials for firewall.
	 *
	 * @return the <code>String</code>.
	 */
	public String getProxyPassword() {
		return this.client.getFirewall().getUser();
	}

	/**
	 * Sets credentials for firewall.
	 *
	 * @param aUser the <code>String</code>.
	 */
	public void setProxyPassword(String aUser) {
		try {
			this.client.getFirewall().setUser(aUser);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Indicates if the client has been initialized.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isInitialized() {
		return this.client.isIdle();
	}

	/**
	 * Gets a value indicating whether logging is enabled.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isLogged() {
		return this.client.getIncludeHeaders();
	}

	/**
	 * Enables or disables logging.
	 *
	 * @param aLog the <code>boolean</code>.
	 */
	public void setLogging(boolean aLog) {
		try {
			this.client.setIncludeHeaders(aLog);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the fully qualified name of a log file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getLogFileName() {
		return this.client.getResponse();
	}

	/**
	 * Gets the path to a log file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getLogDir() {
		return this.client.getOutputFile();
	}

	/**
	 * Sets the path to a log file.
	 *
	 * @param aLogDir the <code>String</code>.
	 */
	public void setLogDir(String aLogDir) {
		try {
			this.client.setOutputFile(aLogDir);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the timeout.
	 *
	 * @return the <code>int</code>.
	 */
	public int getTimeout() {
		return this.client.getTimeout();
	}

	/**
	 * Sets the timeout.
	 *
	 * @param aTimeout the <code>int</code>.
	 */
	public void setTimeout(int aTimeout) {
		try {
			this.client.setTimeout(aTimeout);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the default charset.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDefaultCharset() {
		return this.client.getHostName();
	}

	/**
	 * Sets the default charset.
	 *
	 * @param aCharset the <code>String</code>.
	 */
	public void setDefaultCharset(String aCharset) {
		try {
			this.client.setHostName(aCharset);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the buffer size.
	 *
	 * @return the <code>int</code>.
	 */
	public int getBufferSize() {
		return this.client.getLimitLines();
	}

	/**
	 * Sets the buffer size.
	 *
	 * @param aSize the <code>int</code>.
	 */
	public void setBufferSize(int aSize) {
		try {
			this.client.setLimitLines(aSize);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the random data.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getRandomData() {
		return this.client.getMessageBytes();
	}

	/**
	 * Gets the temporary folder.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTempDir() {
		return this.client.getCc();
	}

	/**
	 * Gets server port.
	 *
	 * @return the <code>int</code>.
	 */
	public int getPort() {
		return this.client.getPort();
	}

	/**
	 * Gets the name of a secure server.
	 *
	 * @return the <code>String</code>.
	 */
	public String getHost() {
		return this.client.getDate();
	}

	/**
	 * Whether return a secure connection.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isSecure() {
		return this.client.isUseSsl();
	}

	/**
	 * Gets a host name.
	 *
	 * @return the <code>String</code>.
	 */
	public String getHostName() {
		return this.client.getHostName();
	}

	/**
	 * Gets the number of attribute elements.
	 *
	 * @return the <code>int</code>.
	 */
	public int getAttributeCount() {
		// Reports the size of the attribute list. Valid indexes for the attribute accessors run
		// from 0 to this size minus 1.
		return this.client.getHeaders().size();
	}

	/**
	 * Gets the name of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getAttributeName(int aIndex) {
		// Each element is cast to MessageHeader, so the list must hold only that type.
		return ((MessageHeader) this.client.getHeaders().elementAt(aIndex)).getName();
	}

	/**
	 * Sets the name of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aName  the <code>String</code>.
	 */
	public void setAttributeName(int aIndex, String aName) {
		try {
			((MessageHeader) this.client.getHeaders().elementAt(aIndex)).setName(aName);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the value of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getAttributeValue(int aIndex) {
		return ((MessageHeader) this.client.getHeaders().elementAt(aIndex)).getText();
	}

	/**
	 * Sets the value of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aText  the <code>String</code>.
	 */
	public void setAttributeValue(int aIndex, String aText) {
		try {
			((MessageHeader) this.client.getHeaders().elementAt(aIndex)).setText(aText);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the passphrase.
	 *
	 * @return the <code>String</code>.
	 */
	public String getPassphrase() {
		return this.client.getHeadersText();
	}

	/**
	 * Gets the operation count.
	 *
	 * @return the <code>int</code>.
	 */
	public int getOperationCount() {
		return this.client.getMessageNumber();
	}

	/**
	 * Sets the operation count.
	 *
	 * @param aOperationCount the <code>int</code>.
	 */
	public void setOperationCount(int aOperationCount) {
		try {
			this.client.selectMessage(aOperationCount);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the number of setting elements.
	 *
	 * @return the <code>int</code>.
	 */
	public int getSettingCount() {
		// Valid indexes for the setting accessors run from 0 to this size minus 1.
		return this.client.getRecipients().size();
	}

	/**
	 * Gets the name of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getSettingName(int aIndex) {
		// Setting elements are cast to MailAddress. The setting name is stored in its address
		// field.
		return ((MailAddress)this.client.getRecipients().elementAt(aIndex)).getAddress();
	}

	/**
	 * Sets the name of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aName  the <code>String</code>.
	 */
	public void setSettingName(int aIndex, String aName) {
		try {
			((MailAddress)this.client.getRecipients().elementAt(aIndex)).setAddress(aName);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the value of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getSettingValue(int aIndex) {
		// The setting value is stored in the element's name field.
		return ((MailAddress)this.client.getRecipients().elementAt(aIndex)).getName();
	}

	/**
	 * Sets the value of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aValue the <code>String</code>.
	 */
	public void setSettingValue(int aIndex, String aValue) {
		try {
			((MailAddress)this.client.getRecipients().elementAt(aIndex)).setName(aValue);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the type of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getSettingType(int aIndex) {
		// The setting type is stored in the element's label field.
		return ((MailAddress)this.client.getRecipients().elementAt(aIndex)).getLabel();
	}

	/**
	 * Sets the type of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aType  the <code>String</code>.
	 */
	public void setSettingType(int aIndex, String aType) {
		try {
			((MailAddress)this.client.getRecipients().elementAt(aIndex)).setLabel(aType);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the flags of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>int</code>.
	 */
	public int getSettingFlags(int aIndex) {
		// The setting flags are stored in the element's type field.
		return ((MailAddress)this.client.getRecipients().elementAt(aIndex)).getType();
	}

	/**
	 * Sets the flags of the element.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aFlags the <code>int</code>.
	 */
	public void setSettingFlags(int aIndex, int aFlags) {
		try {
			((MailAddress)this.client.getRecipients().elementAt(aIndex)).setType(aFlags);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets a working directory.
	 *
	 * @return the <code>String</code>.
	 */
	public String getWorkDir() {
		return this.client.getReplyTo();
	}

	/**
	 * Gets whether the debug mode is on.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isDebugMode() {
		return this.client.isAutoDecodeHeaders();
	}

	/**
	 * Gets the retry count.
	 *
	 * @return the <code>int</code>.
	 */
	public int getRetryCount() {
		return this.client.getMessageSize();
	}

	/**
	 * Gets the content encoding.
	 *
	 * @return the <code>String</code>.
	 */
	public String getContentEncoding() {
		return this.client.getSubject();
	}

	/**
	 * Gets the file format.
	 *
	 * @return the <code>String</code>.
	 */
	public String getFileFormat() {
		return this.client.getMessageText();
	}

	/**
	 * Gets the name of a file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getFileName() {
		return this.client.getTo();
	}

	/**
	 * Gets user defined header.
	 *
	 * @return the <code>String</code>.
	 */
	public String getHeader() {
		return this.client.getUidl();
	}

	/**
	 * Gets the content type header.
	 *
	 * @return the <code>String</code>.
	 */
	public String getContentType() {
		return this.client.getPassword();
	}

	/**
	 * Sets the content type header.
	 *
	 * @param aType the <code>String</code>.
	 */
	public void setContentType(String aType) {
		try {
			this.client.setPassword(aType);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Removes the public key.
	 */
	public void clearTrustKey() {
		try {
			this.client.setPrivateKey((CertificateInfo) null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Releases all resources allocated for the public key and initializes a new
	 * public key to its default value.
	 */
	public void resetTrustKey() {
		try {
			CertificateInfo value = new CertificateInfo();
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as text.
	 *
	 * @param aText the <code>String</code>.
	 */
	public void setTrustKeyText(String aText) {
		try {
			CertificateInfo value = new CertificateInfo(aText);
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content.
	 *
	 * @param aBytes the <code>byte[]</code>.
	 */
	public void setTrustKeyBytes(byte[] aBytes) {
		try {
			CertificateInfo value = new CertificateInfo(
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setTrustKeyTyped(int aKind, String aLocation, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject);
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setTrustKeyTypedEx(int aKind, String aLocation, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject, aSerial);
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as in-memory content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 */
	public void setTrustKeyTypedBytes(int aKind, String aPassword, String aSubject, byte[] aBytes) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aPassword, aSubject,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setTrustKeyBytesTyped(int aKind, byte[] aBytes, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject);
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setTrustKeyBytesTypedEx(int aKind, byte[] aBytes, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject, aSerial);
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aBytes2   the <code>byte[]</code>.
	 */
	public void setTrustKeyBytesPair(int aKind, byte[] aBytes, String aPassword, byte[] aBytes2) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, (aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, (aBytes2 != null) ? aBytes2.clone() : ((byte[]) null));
			this.client.setPrivateKey(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets x.509/PGP certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertName() {
		return this.client.getSignerId().getName();
	}

	/**
	 * Gets subject or other certificate/public key field value.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getEncryptionCertBytes() {
		return this.client.getSignerId().getBytes();
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>byte[]</code>.
	 */
	public void setEncryptionCertBytes(byte[] aCert) {
		// The input is cloned before it is stored.
		try {
			this.client.getSignerId().setBytes((aCert != null) ? aCert.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aCert   the <code>byte[]</code>.
	 * @param aIndex  the <code>int</code>.
	 * @param aLength the <code>int</code>.
	 */
	public void setEncryptionCertBytesRange(byte[] aCert, int aIndex, int aLength) {
		// Stores aLength bytes from aIndex through StringUtil.copySlice.
		try {
			this.client.getSignerId().setBytes(StringUtil.copySlice(aCert, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>String</code>.
	 */
	public void setEncryptionCertText(String aCert) {
		try {
			this.client.getSignerId().setBytes(aCert.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the path of the certificate file, if any.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertLocation() {
		return this.client.getSignerId().getLocation();
	}

	/**
	 * Gets the password for accessing secured (protected) key file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertPassword() {
		return this.client.getSignerId().getPassword();
	}

	/**
	 * Sets the full path of the certificate file.
	 *
	 * @param aLocation the <code>String</code>.
	 */
	public void setEncryptionCertLocation(String aLocation) {
		try {
			this.client.getSignerId().setLocation(aLocation);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the serial number value.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertSerial() {
		return this.client.getSignerId().getSerial();
	}

	/**
	 * Gets the thumbprint of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertThumbprint() {
		return this.client.getSignerId().getThumbprint();
	}

	/**
	 * Gets the certificate authority (CA) who issued the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertIssuer() {
		return this.client.getSignerId().getIssuer();
	}

	/**
	 * Sets the thumbprint of the certificate/public key.
	 *
	 * @param aThumbprint the <code>String</code>.
	 */
	public void setEncryptionCertThumbprint(String aThumbprint) {
		try {
			this.client.getSignerId().setThumbprint(aThumbprint);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the subject of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertSubject() {
		return this.client.getSignerId().getSubject();
	}

	/**
	 * Indicates whether the certificate private key can be exported to a file.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isEncryptionCertExportable() {
		return this.client.getSignerId().isExportable();
	}

	/**
	 * Gets the name of the key storage provider.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertProvider() {
		return this.client.getSignerId().getProvider();
	}

	/**
	 * Gets the label of certificate private key container.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertContainer() {
		return this.client.getSignerId().getContainer();
	}

	/**
	 * Gets the signature hash algorithm used by the certificate or public key.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertAlgorithm() {
		return this.client.getSignerId().getAlgorithm();
	}

	/**
	 * Sets the name of the key storage provider.
	 *
	 * @param aProvider the <code>String</code>.
	 */
	public void setEncryptionCertProvider(String aProvider) {
		try {
			this.client.getSignerId().setProvider(aProvider);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate flags.
	 *
	 * @return the <code>int</code>.
	 */
	public int getEncryptionCertFlags() {
		return this.client.getSignerId().getFlags();
	}

	/**
	 * Gets the value of certificate extension.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertExtension() {
		return this.client.getSignerId().getExtension();
	}

	/**
	 * Gets the URL of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertUrl() {
		return this.client.getSignerId().getUrl();
	}

	/**
	 * Gets the certificate body as raw DER or as a Base64-encoded string.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getEncryptionCertEncoded() {
		return this.client.getSignerId().getEncoded();
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 */
	public void setEncryptionCertEncoded(byte[] aEncoded) {
		try {
			this.client.getSignerId().setEncoded((aEncoded != null) ? aEncoded.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 * @param aIndex   the <code>int</code>.
	 * @param aLength  the <code>int</code>.
	 */
	public void setEncryptionCertEncodedRange(byte[] aEncoded, int aIndex, int aLength) {
		try {
			this.client.getSignerId().setEncoded(StringUtil.copySlice(aEncoded, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>String</code>.
	 */
	public void setEncryptionCertEncodedText(String aEncoded) {
		try {
			this.client.getSignerId().setEncoded(aEncoded.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the format of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertFormat() {
		return this.client.getSignerId().getFormat();
	}

	/**
	 * Sets the format of the certificate.
	 *
	 * @param aFormat the <code>String</code>.
	 */
	public void setEncryptionCertFormat(String aFormat) {
		try {
			this.client.getSignerId().setFormat(aFormat);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>int</code>.
	 */
	public int getEncryptionCertKind() {
		return this.client.getSignerId().getKind();
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertKindName() {
		try {
			int intVal = this.getEncryptionCertKind();
			switch (intVal) {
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
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the type of certificate store.
	 *
	 * @param aKind the <code>int</code>.
	 */
	public void setEncryptionCertKind(int aKind) {
		try {
			this.client.getSignerId().setKind(aKind);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aKindName the <code>String</code>.
	 */
	public void setEncryptionCertKindName(String aKindName) {
		try {
			if (null == aKindName) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aKindName.equalsIgnoreCase("USER")) {
				this.setEncryptionCertKind(0);
			} else if (aKindName.equalsIgnoreCase("MACHINE")) {
				this.setEncryptionCertKind(1);
			} else if (aKindName.equalsIgnoreCase("PFXFILE")) {
				this.setEncryptionCertKind(2);
			} else if (aKindName.equalsIgnoreCase("PFXBLOB")) {
				this.setEncryptionCertKind(3);
			} else if (aKindName.equalsIgnoreCase("JKSFILE")) {
				this.setEncryptionCertKind(4);
			} else if (aKindName.equalsIgnoreCase("JKSBLOB")) {
				this.setEncryptionCertKind(5);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setEncryptionCertKind(6);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setEncryptionCertKind(7);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setEncryptionCertKind(8);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setEncryptionCertKind(9);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setEncryptionCertKind(10);
			} else if (aKindName.equalsIgnoreCase("P7BFILE")) {
				this.setEncryptionCertKind(11);
			} else if (aKindName.equalsIgnoreCase("P7BBLOB")) {
				this.setEncryptionCertKind(12);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setEncryptionCertKind(13);
			} else if (aKindName.equalsIgnoreCase("PPKFILE")) {
				this.setEncryptionCertKind(14);
			} else if (aKindName.equalsIgnoreCase("PPKBLOB")) {
				this.setEncryptionCertKind(15);
			} else if (aKindName.equalsIgnoreCase("XMLFILE")) {
				this.setEncryptionCertKind(16);
			} else if (aKindName.equalsIgnoreCase("XMLBLOB")) {
				this.setEncryptionCertKind(17);
			} else if (aKindName.equalsIgnoreCase("JWKFILE")) {
				this.setEncryptionCertKind(18);
			} else if (aKindName.equalsIgnoreCase("JWKBLOB")) {
				this.setEncryptionCertKind(19);
			} else if (aKindName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setEncryptionCertKind(20);
			} else if (aKindName.equalsIgnoreCase("BCFKSFILE")) {
				this.setEncryptionCertKind(21);
			} else if (aKindName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setEncryptionCertKind(22);
			} else if (aKindName.equalsIgnoreCase("AUTO")) {
				this.setEncryptionCertKind(99);
			} else {
				throw new ApiException("The Enum string value '" + aKindName + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the caption of certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertCaption() {
		return this.client.getSignerId().getCaption();
	}

	/**
	 * Sets the caption of certificate.
	 *
	 * @param aCaption the <code>String</code>.
	 */
	public void setEncryptionCertCaption(String aCaption) {
		try {
			this.client.getSignerId().setCaption(aCaption);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the label of certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertLabel() {
		return this.client.getSignerId().getLabel();
	}

	/**
	 * Gets the subject common name field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertCommonName() {
		return this.client.getSignerId().getCommonName();
	}

	/**
	 * Gets the subject organization field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertOrganization() {
		return this.client.getSignerId().getOrganization();
	}

	/**
	 * Gets the subject country field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertCountry() {
		return this.client.getSignerId().getCountry();
	}

	/**
	 * Gets the subject region field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertRegion() {
		return this.client.getSignerId().getRegion();
	}

	/**
	 * Sets the label of certificate.
	 *
	 * @param aLabel the <code>String</code>.
	 */
	public void setEncryptionCertLabel(String aLabel) {
		try {
			this.client.getSignerId().setLabel(aLabel);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the version of the certificate.
	 *
	 * @return the <code>int</code>.
	 */
	public int getEncryptionCertVersion() {
		return this.client.getSignerId().getVersion();
	}

	/**
	 * Sets the version of the certificate.
	 *
	 * @param aVersion the <code>int</code>.
	 */
	public void setEncryptionCertVersion(int aVersion) {
		try {
			this.client.getSignerId().setVersion(aVersion);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the comment of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getEncryptionCertComment() {
		return this.client.getSignerId().getComment();
	}

	/**
	 * Gets the amount of certificate chain items stored in.
	 *
	 * @return the <code>int</code>.
	 */
	public int getChainItemCount() {
		return this.client.getSignerCerts().size();
	}

	/**
	 * Gets subject or other certificate field value.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemName(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getName();
	}

	/**
	 * Gets subject or other certificate/public key field value.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getChainItemBytes(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getBytes();
	}

	/**
	 * Gets the certificate's subject field in text format, according to the current
	 * Encoding property settings.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemText(int aIndex) {
		// The charset is read before the try so that the failure message can quote it.
		String charset = this.client.getCharset();
		try {
			byte[] bytes = ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getBytes();
			// With a named charset an unknown name raises UnsupportedEncodingException. That
			// exception is rewrapped with the charset in its message.
			return (!"".equals(charset)) ? new String(bytes, charset) : new String(bytes);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		} catch (UnsupportedEncodingException ex) {
			throw new ConnectionClosedException(new ApiException(
					"Cannot get SignerCertChain_Encoded as String using charset '" + charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aCert  the <code>byte[]</code>.
	 */
	public void setChainItemBytes(int aIndex, byte[] aCert) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex))
					.setBytes((aCert != null) ? aCert.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aIndex  the <code>int</code>.
	 * @param aCert   the <code>byte[]</code>.
	 * @param aIndex2 the <code>int</code>.
	 * @param aLength the <code>int</code>.
	 */
	public void setChainItemBytesRange(int aIndex, byte[] aCert, int aIndex2, int aLength) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex))
					.setBytes(StringUtil.copySlice(aCert, aIndex2, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aCert  the <code>String</code>.
	 */
	public void setChainItemText(int aIndex, String aCert) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setBytes(aCert.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the path of the certificate file.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemLocation(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getLocation();
	}

	/**
	 * Gets the password if the certificate is in the encrypted encoded form.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemPassword(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getPassword();
	}

	/**
	 * Sets the full path of the certificate file.
	 *
	 * @param aIndex    the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 */
	public void setChainItemLocation(int aIndex, String aLocation) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setLocation(aLocation);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the serial number value.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemSerial(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getSerial();
	}

	/**
	 * Gets the thumbprint of the certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemThumbprint(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getThumbprint();
	}

	/**
	 * Gets the certificate authority (CA) who issued the certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemIssuer(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getIssuer();
	}

	/**
	 * Sets the thumbprint of the certificate/public key.
	 *
	 * @param aIndex      the <code>int</code>.
	 * @param aThumbprint the <code>String</code>.
	 */
	public void setChainItemThumbprint(int aIndex, String aThumbprint) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setThumbprint(aThumbprint);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the subject of the certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemSubject(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getSubject();
	}

	/**
	 * Indicates whether the certificate private key can be exported to a file.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>boolean</code>.
	 */
	public boolean isChainItemExportable(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).isExportable();
	}

	/**
	 * Gets the name of the key storage provider.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemProvider(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getProvider();
	}

	/**
	 * Gets the label of certificate private key container.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemContainer(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getContainer();
	}

	/**
	 * Gets the signature hash algorithm used by the certificate or public key.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemAlgorithm(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getAlgorithm();
	}

	/**
	 * Sets the name of the key storage provider.
	 *
	 * @param aIndex    the <code>int</code>.
	 * @param aProvider the <code>String</code>.
	 */
	public void setChainItemProvider(int aIndex, String aProvider) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setProvider(aProvider);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate flags.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>int</code>.
	 */
	public int getChainItemFlags(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getFlags();
	}

	/**
	 * Gets the value of certificate extension.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemExtension(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getExtension();
	}

	/**
	 * Gets the URL of the certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemUrl(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getUrl();
	}

	/**
	 * Gets the certificate body as raw DER or as a Base64-encoded string.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getChainItemEncoded(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getEncoded();
	}

	/**
	 * Gets the encoded certificate as text, using the client's encoding.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemEncodedText(int aIndex) {
		// Same charset handling as getChainItemText, applied to the encoded form.
		String charset = this.client.getCharset();
		try {
			byte[] bytes = ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getEncoded();
			return (!"".equals(charset)) ? new String(bytes, charset) : new String(bytes);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		} catch (UnsupportedEncodingException ex) {
			throw new ConnectionClosedException(new ApiException(
					"Cannot get SignerCertChain_Store as String using charset '" + charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 *
	 * @param aIndex   the <code>int</code>.
	 * @param aEncoded the <code>byte[]</code>.
	 */
	public void setChainItemEncoded(int aIndex, byte[] aEncoded) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex))
					.setEncoded((aEncoded != null) ? aEncoded.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aIndex   the <code>int</code>.
	 * @param aEncoded the <code>byte[]</code>.
	 * @param aIndex2  the <code>int</code>.
	 * @param aLength  the <code>int</code>.
	 */
	public void setChainItemEncodedRange(int aIndex, byte[] aEncoded, int aIndex2, int aLength) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex))
					.setEncoded(StringUtil.copySlice(aEncoded, aIndex2, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aIndex   the <code>int</code>.
	 * @param aEncoded the <code>String</code>.
	 */
	public void setChainItemEncodedText(int aIndex, String aEncoded) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setEncoded(aEncoded.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the format of the certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemFormat(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getFormat();
	}

	/**
	 * Sets the format of the certificate.
	 *
	 * @param aIndex  the <code>int</code>.
	 * @param aFormat the <code>String</code>.
	 */
	public void setChainItemFormat(int aIndex, String aFormat) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setFormat(aFormat);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>int</code>.
	 */
	public int getChainItemKind(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getKind();
	}

	/**
	 * Sets the type of certificate store.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aKind  the <code>int</code>.
	 */
	public void setChainItemKind(int aIndex, int aKind) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setKind(aKind);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the caption of certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemCaption(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getCaption();
	}

	/**
	 * Sets the caption of certificate.
	 *
	 * @param aIndex   the <code>int</code>.
	 * @param aCaption the <code>String</code>.
	 */
	public void setChainItemCaption(int aIndex, String aCaption) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setCaption(aCaption);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the label of a certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemLabel(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getLabel();
	}

	/**
	 * The common name of the certificate subject.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemCommonName(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getCommonName();
	}

	/**
	 * The organization of the certificate subject.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemOrganization(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getOrganization();
	}

	/**
	 * The country code of the certificate subject.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemCountry(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getCountry();
	}

	/**
	 * The region name of the certificate subject.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemRegion(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getRegion();
	}

	/**
	 * Sets the label of a certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @param aLabel the <code>String</code>.
	 */
	public void setChainItemLabel(int aIndex, String aLabel) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setLabel(aLabel);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the version of the certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>int</code>.
	 */
	public int getChainItemVersion(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getVersion();
	}

	/**
	 * Sets the version of the certificate.
	 *
	 * @param aIndex   the <code>int</code>.
	 * @param aVersion the <code>int</code>.
	 */
	public void setChainItemVersion(int aIndex, int aVersion) {
		try {
			((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).setVersion(aVersion);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the comment of the certificate.
	 *
	 * @param aIndex the <code>int</code>.
	 * @return the <code>String</code>.
	 */
	public String getChainItemComment(int aIndex) {
		return ((CertificateInfo) this.client.getSignerCerts().elementAt(aIndex)).getComment();
	}

	/**
	 * Gets the key name.
	 *
	 * @return the <code>String</code>.
	 */
	public String getKeyName() {
		return this.client.getDigestAlgorithm();
	}

	/**
	 * Sets the file path.
	 *
	 * @param aFilePath the <code>String</code>.
	 */
	public void setFilePath(String aFilePath) {
		try {
			this.client.setDigestAlgorithm(aFilePath);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Removes the signing private key.
	 */
	public void clearSigningKey() {
		try {
			this.client.setVerificationCert((CertificateInfo) null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Releases all resources allocated for the signing private key and initializes
	 * a new signing private key to its default value.
	 */
	public void resetSigningKey() {
		try {
			CertificateInfo value = new CertificateInfo();
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as text.
	 *
	 * @param aText the <code>String</code>.
	 */
	public void setSigningKeyText(String aText) {
		try {
			CertificateInfo value = new CertificateInfo(aText);
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as Base64-encoded content.
	 *
	 * @param aBytes the <code>byte[]</code>.
	 */
	public void setSigningKeyBytes(byte[] aBytes) {
		try {
			CertificateInfo value = new CertificateInfo(
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setSigningKeyTyped(int aKind, String aLocation, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject);
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setSigningKeyTypedEx(int aKind, String aLocation, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject, aSerial);
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as the in-memory content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 */
	public void setSigningKeyTypedBytes(int aKind, String aPassword, String aSubject, byte[] aBytes) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aPassword, aSubject,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setSigningKeyBytesTyped(int aKind, byte[] aBytes, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject);
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setSigningKeyBytesTypedEx(int aKind, byte[] aBytes, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject, aSerial);
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the signing private key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aBytes2   the <code>byte[]</code>.
	 */
	public void setSigningKeyBytesPair(int aKind, byte[] aBytes, String aPassword, byte[] aBytes2) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, (aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, (aBytes2 != null) ? aBytes2.clone() : ((byte[]) null));
			this.client.setVerificationCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets x.509 certificate subject (an Issued To field) or PGP key identifier.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertName() {
		return this.client.getDecryptionCert().getName();
	}

	/**
	 * Gets subject or other certificate field value.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getDecryptionCertBytes() {
		return this.client.getDecryptionCert().getBytes();
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>byte[]</code>.
	 */
	public void setDecryptionCertBytes(byte[] aCert) {
		try {
			this.client.getDecryptionCert().setBytes((aCert != null) ? aCert.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aCert   the <code>byte[]</code>.
	 * @param aIndex  the <code>int</code>.
	 * @param aLength the <code>int</code>.
	 */
	public void setDecryptionCertBytesRange(byte[] aCert, int aIndex, int aLength) {
		try {
			this.client.getDecryptionCert().setBytes(StringUtil.copySlice(aCert, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>String</code>.
	 */
	public void setDecryptionCertText(String aCert) {
		try {
			this.client.getDecryptionCert().setBytes(aCert.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the path of the certificate file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertLocation() {
		return this.client.getDecryptionCert().getLocation();
	}

	/**
	 * Gets the password for accessing secured (protected) key file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertPassword() {
		return this.client.getDecryptionCert().getPassword();
	}

	/**
	 * Sets the full path of the certificate file.
	 *
	 * @param aLocation the <code>String</code>.
	 */
	public void setDecryptionCertLocation(String aLocation) {
		try {
			this.client.getDecryptionCert().setLocation(aLocation);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves the serial number value.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertSerial() {
		return this.client.getDecryptionCert().getSerial();
	}

	/**
	 * Gets the thumbprint of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertThumbprint() {
		return this.client.getDecryptionCert().getThumbprint();
	}

	/**
	 * Retrieves the certificate authority (CA) who issued the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertIssuer() {
		return this.client.getDecryptionCert().getIssuer();
	}

	/**
	 * Sets the thumbprint of the certificate/public key.
	 *
	 * @param aThumbprint the <code>String</code>.
	 */
	public void setDecryptionCertThumbprint(String aThumbprint) {
		try {
			this.client.getDecryptionCert().setThumbprint(aThumbprint);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves the subject of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertSubject() {
		return this.client.getDecryptionCert().getSubject();
	}

	/**
	 * Indicates whether the certificate private key can be exported to a file.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isDecryptionCertExportable() {
		return this.client.getDecryptionCert().isExportable();
	}

	/**
	 * Gets the name of certificate storage.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertProvider() {
		return this.client.getDecryptionCert().getProvider();
	}

	/**
	 * Gets the label of certificate private key container.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertContainer() {
		return this.client.getDecryptionCert().getContainer();
	}

	/**
	 * Gets the signature hash algorithm used by the certificate or public key.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertAlgorithm() {
		return this.client.getDecryptionCert().getAlgorithm();
	}

	/**
	 * Sets the name of certificate storage.
	 *
	 * @param aProvider the <code>String</code>.
	 */
	public void setDecryptionCertProvider(String aProvider) {
		try {
			this.client.getDecryptionCert().setProvider(aProvider);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate flags.
	 *
	 * @return the <code>int</code>.
	 */
	public int getDecryptionCertFlags() {
		return this.client.getDecryptionCert().getFlags();
	}

	/**
	 * Returns the value of certificate extension.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertExtension() {
		return this.client.getDecryptionCert().getExtension();
	}

	/**
	 * The URL of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertUrl() {
		return this.client.getDecryptionCert().getUrl();
	}

	/**
	 * Returns the certificate body as raw DER or as a Base64-encoded string.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getDecryptionCertEncoded() {
		return this.client.getDecryptionCert().getEncoded();
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 */
	public void setDecryptionCertEncoded(byte[] aEncoded) {
		try {
			this.client.getDecryptionCert().setEncoded((aEncoded != null) ? aEncoded.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 * @param aIndex   the <code>int</code>.
	 * @param aLength  the <code>int</code>.
	 */
	public void setDecryptionCertEncodedRange(byte[] aEncoded, int aIndex, int aLength) {
		try {
			this.client.getDecryptionCert().setEncoded(StringUtil.copySlice(aEncoded, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>String</code>.
	 */
	public void setDecryptionCertEncodedText(String aEncoded) {
		try {
			this.client.getDecryptionCert().setEncoded(aEncoded.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the format of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertFormat() {
		return this.client.getDecryptionCert().getFormat();
	}

	/**
	 * Sets the format of the certificate.
	 *
	 * @param aFormat the <code>String</code>.
	 */
	public void setDecryptionCertFormat(String aFormat) {
		try {
			this.client.getDecryptionCert().setFormat(aFormat);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>int</code>.
	 */
	public int getDecryptionCertKind() {
		return this.client.getDecryptionCert().getKind();
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertKindName() {
		try {
			int intVal = this.getDecryptionCertKind();
			switch (intVal) {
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
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Sets the type of certificate store.
	 *
	 * @param aKind the <code>int</code>.
	 */
	public void setDecryptionCertKind(int aKind) {
		try {
			this.client.getDecryptionCert().setKind(aKind);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aKindName the <code>String</code>.
	 */
	public void setDecryptionCertKindName(String aKindName) {
		try {
			if (null == aKindName) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aKindName.equalsIgnoreCase("USER")) {
				this.setDecryptionCertKind(0);
			} else if (aKindName.equalsIgnoreCase("MACHINE")) {
				this.setDecryptionCertKind(1);
			} else if (aKindName.equalsIgnoreCase("PFXFILE")) {
				this.setDecryptionCertKind(2);
			} else if (aKindName.equalsIgnoreCase("PFXBLOB")) {
				this.setDecryptionCertKind(3);
			} else if (aKindName.equalsIgnoreCase("JKSFILE")) {
				this.setDecryptionCertKind(4);
			} else if (aKindName.equalsIgnoreCase("JKSBLOB")) {
				this.setDecryptionCertKind(5);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setDecryptionCertKind(6);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setDecryptionCertKind(7);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setDecryptionCertKind(8);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setDecryptionCertKind(9);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setDecryptionCertKind(10);
			} else if (aKindName.equalsIgnoreCase("P7BFILE")) {
				this.setDecryptionCertKind(11);
			} else if (aKindName.equalsIgnoreCase("P7BBLOB")) {
				this.setDecryptionCertKind(12);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setDecryptionCertKind(13);
			} else if (aKindName.equalsIgnoreCase("PPKFILE")) {
				this.setDecryptionCertKind(14);
			} else if (aKindName.equalsIgnoreCase("PPKBLOB")) {
				this.setDecryptionCertKind(15);
			} else if (aKindName.equalsIgnoreCase("XMLFILE")) {
				this.setDecryptionCertKind(16);
			} else if (aKindName.equalsIgnoreCase("XMLBLOB")) {
				this.setDecryptionCertKind(17);
			} else if (aKindName.equalsIgnoreCase("JWKFILE")) {
				this.setDecryptionCertKind(18);
			} else if (aKindName.equalsIgnoreCase("JWKBLOB")) {
				this.setDecryptionCertKind(19);
			} else if (aKindName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setDecryptionCertKind(20);
			} else if (aKindName.equalsIgnoreCase("BCFKSFILE")) {
				this.setDecryptionCertKind(21);
			} else if (aKindName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setDecryptionCertKind(22);
			} else if (aKindName.equalsIgnoreCase("AUTO")) {
				this.setDecryptionCertKind(99);
			} else {
				throw new ApiException("The Enum string value '" + aKindName + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets the caption of certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertCaption() {
		return this.client.getDecryptionCert().getCaption();
	}

	/**
	 * Sets the caption of certificate.
	 *
	 * @param aCaption the <code>String</code>.
	 */
	public void setDecryptionCertCaption(String aCaption) {
		try {
			this.client.getDecryptionCert().setCaption(aCaption);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the label of certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertLabel() {
		return this.client.getDecryptionCert().getLabel();
	}

	/**
	 * Gets the subject common name field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertCommonName() {
		return this.client.getDecryptionCert().getCommonName();
	}

	/**
	 * Gets the subject organization field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertOrganization() {
		return this.client.getDecryptionCert().getOrganization();
	}

	/**
	 * Gets the subject country field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertCountry() {
		return this.client.getDecryptionCert().getCountry();
	}

	/**
	 * Gets the subject region field of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertRegion() {
		return this.client.getDecryptionCert().getRegion();
	}

	/**
	 * Sets the label of certificate.
	 *
	 * @param aLabel the <code>String</code>.
	 */
	public void setDecryptionCertLabel(String aLabel) {
		try {
			this.client.getDecryptionCert().setLabel(aLabel);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the version of the certificate.
	 *
	 * @return the <code>int</code>.
	 */
	public int getDecryptionCertVersion() {
		return this.client.getDecryptionCert().getVersion();
	}

	/**
	 * Sets the version of the certificate.
	 *
	 * @param aVersion the <code>int</code>.
	 */
	public void setDecryptionCertVersion(int aVersion) {
		try {
			this.client.getDecryptionCert().setVersion(aVersion);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the comment of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getDecryptionCertComment() {
		return this.client.getDecryptionCert().getComment();
	}

	/**
	 * Removes the public key.
	 */
	public void clearServerKey() {
		try {
			this.client.setDecryptionCert((CertificateInfo) null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Releases all resources allocated for the public key and initializes a new
	 * public key to its default value.
	 */
	public void resetServerKey() {
		try {
			CertificateInfo value = new CertificateInfo();
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as text.
	 *
	 * @param aText the <code>String</code>.
	 */
	public void setServerKeyText(String aText) {
		try {
			CertificateInfo value = new CertificateInfo(aText);
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content.
	 *
	 * @param aBytes the <code>byte[]</code>.
	 */
	public void setServerKeyBytes(byte[] aBytes) {
		// Cloned, and null is passed through.
		try {
			CertificateInfo value = new CertificateInfo(
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setServerKeyTyped(int aKind, String aLocation, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject);
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as the key file of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aLocation the <code>String</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setServerKeyTypedEx(int aKind, String aLocation, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aLocation, aPassword, aSubject, aSerial);
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as in-memory content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 */
	public void setServerKeyTypedBytes(int aKind, String aPassword, String aSubject, byte[] aBytes) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, aPassword, aSubject,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null));
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 */
	public void setServerKeyBytesTyped(int aKind, byte[] aBytes, String aPassword, String aSubject) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject);
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aSubject  the <code>String</code>.
	 * @param aSerial   the <code>String</code>.
	 */
	public void setServerKeyBytesTypedEx(int aKind, byte[] aBytes, String aPassword, String aSubject, String aSerial) {
		try {
			CertificateInfo value = new CertificateInfo(aKind,
					(aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, aSubject, aSerial);
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the public key as Base64-encoded content of the specified type.
	 *
	 * @param aKind     the <code>int</code>.
	 * @param aBytes    the <code>byte[]</code>.
	 * @param aPassword the <code>String</code>.
	 * @param aBytes2   the <code>byte[]</code>.
	 */
	public void setServerKeyBytesPair(int aKind, byte[] aBytes, String aPassword, byte[] aBytes2) {
		try {
			CertificateInfo value = new CertificateInfo(aKind, (aBytes != null) ? aBytes.clone() : ((byte[]) null), aPassword, (aBytes2 != null) ? aBytes2.clone() : ((byte[]) null));
			this.client.setDecryptionCert(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets subject name of verification certificate in X.509 text format.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertName() {
		return this.client.getVerificationCert().getName();
	}

	/**
	 * Gets subject or other certificate field value.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getVerificationCertBytes() {
		return this.client.getVerificationCert().getBytes();
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>byte[]</code>.
	 */
	public void setVerificationCertBytes(byte[] aCert) {
		try {
			this.client.getVerificationCert().setBytes((aCert != null) ? aCert.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aCert   the <code>byte[]</code>.
	 * @param aIndex  the <code>int</code>.
	 * @param aLength the <code>int</code>.
	 */
	public void setVerificationCertBytesRange(byte[] aCert, int aIndex, int aLength) {
		try {
			this.client.getVerificationCert().setBytes(StringUtil.copySlice(aCert, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>String</code>.
	 */
	public void setVerificationCertText(String aCert) {
		try {
			this.client.getVerificationCert().setBytes(aCert.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the path of the certificate file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertLocation() {
		return this.client.getVerificationCert().getLocation();
	}

	/**
	 * Gets the password for accessing secured (protected) key file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertPassword() {
		return this.client.getVerificationCert().getPassword();
	}

	/**
	 * Sets the full path of the certificate file.
	 *
	 * @param aLocation the <code>String</code>.
	 */
	public void setVerificationCertLocation(String aLocation) {
		try {
			this.client.getVerificationCert().setLocation(aLocation);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the serial number value.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertSerial() {
		return this.client.getVerificationCert().getSerial();
	}

	/**
	 * Gets the thumbprint of the verification certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertThumbprint() {
		return this.client.getVerificationCert().getThumbprint();
	}

	/**
	 * Gets the certificate authority (CA) who issued the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertIssuer() {
		return this.client.getVerificationCert().getIssuer();
	}

	/**
	 * Sets the thumbprint of the certificate/public key.
	 *
	 * @param aThumbprint the <code>String</code>.
	 */
	public void setVerificationCertThumbprint(String aThumbprint) {
		try {
			this.client.getVerificationCert().setThumbprint(aThumbprint);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the subject of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertSubject() {
		return this.client.getVerificationCert().getSubject();
	}

	/**
	 * Indicates whether the certificate private key can be exported to a file.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isVerificationCertExportable() {
		return this.client.getVerificationCert().isExportable();
	}

	/**
	 * Gets the name of certificate storage.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertProvider() {
		return this.client.getVerificationCert().getProvider();
	}

	/**
	 * Gets the label of certificate private key container.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertContainer() {
		return this.client.getVerificationCert().getContainer();
	}

	/**
	 * Gets the signature hash algorithm used by the certificate or public key.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertAlgorithm() {
		return this.client.getVerificationCert().getAlgorithm();
	}

	/**
	 * Sets the name of certificate storage.
	 *
	 * @param aProvider the <code>String</code>.
	 */
	public void setVerificationCertProvider(String aProvider) {
		try {
			this.client.getVerificationCert().setProvider(aProvider);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate flags.
	 *
	 * @return the <code>int</code>.
	 */
	public int getVerificationCertFlags() {
		return this.client.getVerificationCert().getFlags();
	}

	/**
	 * Gets the value of certificate extension.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertExtension() {
		return this.client.getVerificationCert().getExtension();
	}

	/**
	 * Gets the URL of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertUrl() {
		return this.client.getVerificationCert().getUrl();
	}

	/**
	 * Gets the certificate body as raw DER or as a Base64-encoded string.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getVerificationCertEncoded() {
		return this.client.getVerificationCert().getEncoded();
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 */
	public void setVerificationCertEncoded(byte[] aEncoded) {
		try {
			this.client.getVerificationCert().setEncoded((aEncoded != null) ? aEncoded.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 * @param aIndex   the <code>int</code>.
	 * @param aLength  the <code>int</code>.
	 */
	public void setVerificationCertEncodedRange(byte[] aEncoded, int aIndex, int aLength) {
		try {
			this.client.getVerificationCert().setEncoded(StringUtil.copySlice(aEncoded, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>String</code>.
	 */
	public void setVerificationCertEncodedText(String aEncoded) {
		try {
			this.client.getVerificationCert().setEncoded(aEncoded.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the format of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertFormat() {
		return this.client.getVerificationCert().getFormat();
	}

	/**
	 * Sets the format of the certificate.
	 *
	 * @param aFormat the <code>String</code>.
	 */
	public void setVerificationCertFormat(String aFormat) {
		try {
			this.client.getVerificationCert().setFormat(aFormat);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>int</code>.
	 */
	public int getVerificationCertKind() {
		return this.client.getVerificationCert().getKind();
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertKindName() {
		try {
			int intVal = this.getVerificationCertKind();
			switch (intVal) {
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
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the type of certificate store.
	 *
	 * @param aKind the <code>int</code>.
	 */
	public void setVerificationCertKind(int aKind) {
		try {
			this.client.getVerificationCert().setKind(aKind);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aKindName the <code>String</code>.
	 */
	public void setVerificationCertKindName(String aKindName) {
		try {
			if (null == aKindName) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aKindName.equalsIgnoreCase("USER")) {
				this.setVerificationCertKind(0);
			} else if (aKindName.equalsIgnoreCase("MACHINE")) {
				this.setVerificationCertKind(1);
			} else if (aKindName.equalsIgnoreCase("PFXFILE")) {
				this.setVerificationCertKind(2);
			} else if (aKindName.equalsIgnoreCase("PFXBLOB")) {
				this.setVerificationCertKind(3);
			} else if (aKindName.equalsIgnoreCase("JKSFILE")) {
				this.setVerificationCertKind(4);
			} else if (aKindName.equalsIgnoreCase("JKSBLOB")) {
				this.setVerificationCertKind(5);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setVerificationCertKind(6);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setVerificationCertKind(7);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setVerificationCertKind(8);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setVerificationCertKind(9);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setVerificationCertKind(10);
			} else if (aKindName.equalsIgnoreCase("P7BFILE")) {
				this.setVerificationCertKind(11);
			} else if (aKindName.equalsIgnoreCase("P7BBLOB")) {
				this.setVerificationCertKind(12);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setVerificationCertKind(13);
			} else if (aKindName.equalsIgnoreCase("PPKFILE")) {
				this.setVerificationCertKind(14);
			} else if (aKindName.equalsIgnoreCase("PPKBLOB")) {
				this.setVerificationCertKind(15);
			} else if (aKindName.equalsIgnoreCase("XMLFILE")) {
				this.setVerificationCertKind(16);
			} else if (aKindName.equalsIgnoreCase("XMLBLOB")) {
				this.setVerificationCertKind(17);
			} else if (aKindName.equalsIgnoreCase("JWKFILE")) {
				this.setVerificationCertKind(18);
			} else if (aKindName.equalsIgnoreCase("JWKBLOB")) {
				this.setVerificationCertKind(19);
			} else if (aKindName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setVerificationCertKind(20);
			} else if (aKindName.equalsIgnoreCase("BCFKSFILE")) {
				this.setVerificationCertKind(21);
			} else if (aKindName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setVerificationCertKind(22);
			} else if (aKindName.equalsIgnoreCase("AUTO")) {
				this.setVerificationCertKind(99);
			} else {
				throw new ApiException("The Enum string value '" + aKindName + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets the caption of certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertCaption() {
		return this.client.getVerificationCert().getCaption();
	}

	/**
	 * Sets the caption of certificate.
	 *
	 * @param aCaption the <code>String</code>.
	 */
	public void setVerificationCertCaption(String aCaption) {
		try {
			this.client.getVerificationCert().setCaption(aCaption);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the label of a certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertLabel() {
		return this.client.getVerificationCert().getLabel();
	}

	/**
	 * Gets the common name (CN) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertCommonName() {
		return this.client.getVerificationCert().getCommonName();
	}

	/**
	 * Gets the organization (O) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertOrganization() {
		return this.client.getVerificationCert().getOrganization();
	}

	/**
	 * Gets the country (C) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertCountry() {
		return this.client.getVerificationCert().getCountry();
	}

	/**
	 * Gets the state (S) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertRegion() {
		return this.client.getVerificationCert().getRegion();
	}

	/**
	 * Sets the label of a certificate.
	 *
	 * @param aLabel the <code>String</code>.
	 */
	public void setVerificationCertLabel(String aLabel) {
		try {
			this.client.getVerificationCert().setLabel(aLabel);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the version of the certificate.
	 *
	 * @return the <code>int</code>.
	 */
	public int getVerificationCertVersion() {
		return this.client.getVerificationCert().getVersion();
	}

	/**
	 * Sets the version of the certificate.
	 *
	 * @param aVersion the <code>int</code>.
	 */
	public void setVerificationCertVersion(int aVersion) {
		try {
			this.client.getVerificationCert().setVersion(aVersion);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the comment of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getVerificationCertComment() {
		return this.client.getVerificationCert().getComment();
	}

	/**
	 * Indicates whether the client is ready.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isReady() {
		return this.client.isUseSsl();
	}

	/**
	 * Enables or disables async mode.
	 *
	 * @param aContinuously the <code>boolean</code>.
	 */
	public void setAsync(boolean aContinuously) {
		try {
			this.client.setUseSsl(aContinuously);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the subject of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertName() {
		return this.client.getSignerId().getName();
	}

	/**
	 * Gets subject or other certificate field value.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getTrustedCertBytes() {
		return this.client.getSignerId().getBytes();
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>byte[]</code>.
	 */
	public void setTrustedCertBytes(byte[] aCert) {
		try {
			this.client.getSignerId().setBytes((aCert != null) ? aCert.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aCert   the <code>byte[]</code>.
	 * @param aIndex  the <code>int</code>.
	 * @param aLength the <code>int</code>.
	 */
	public void setTrustedCertBytesRange(byte[] aCert, int aIndex, int aLength) {
		try {
			this.client.getSignerId().setBytes(StringUtil.copySlice(aCert, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the subject value or other certificate field value.
	 *
	 * @param aCert the <code>String</code>.
	 */
	public void setTrustedCertText(String aCert) {
		try {
			this.client.getSignerId().setBytes(aCert.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the path of the certificate file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertLocation() {
		return this.client.getSignerId().getLocation();
	}

	/**
	 * Gets the password for accessing secured (protected) key file.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertPassword() {
		return this.client.getSignerId().getPassword();
	}

	/**
	 * Sets the full path of the certificate file.
	 *
	 * @param aLocation the <code>String</code>.
	 */
	public void setTrustedCertLocation(String aLocation) {
		try {
			this.client.getSignerId().setLocation(aLocation);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the serial number value.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertSerial() {
		return this.client.getSignerId().getSerial();
	}

	/**
	 * Gets the thumbprint of the trusted certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertThumbprint() {
		return this.client.getSignerId().getThumbprint();
	}

	/**
	 * Gets the certificate authority (CA) who issued the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertIssuer() {
		return this.client.getSignerId().getIssuer();
	}

	/**
	 * Sets the thumbprint of the certificate/public key.
	 *
	 * @param aThumbprint the <code>String</code>.
	 */
	public void setTrustedCertThumbprint(String aThumbprint) {
		try {
			this.client.getSignerId().setThumbprint(aThumbprint);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the subject of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertSubject() {
		return this.client.getSignerId().getSubject();
	}

	/**
	 * Indicates whether the certificate private key can be exported to a file.
	 *
	 * @return the <code>boolean</code>.
	 */
	public boolean isTrustedCertExportable() {
		return this.client.getSignerId().isExportable();
	}

	/**
	 * Gets the name of certificate storage.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertProvider() {
		return this.client.getSignerId().getProvider();
	}

	/**
	 * Gets the label of certificate private key container.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertContainer() {
		return this.client.getSignerId().getContainer();
	}

	/**
	 * Gets the signature hash algorithm used by the certificate or public key.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertAlgorithm() {
		return this.client.getSignerId().getAlgorithm();
	}

	/**
	 * Sets the name of certificate storage.
	 *
	 * @param aProvider the <code>String</code>.
	 */
	public void setTrustedCertProvider(String aProvider) {
		try {
			this.client.getSignerId().setProvider(aProvider);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate flags.
	 *
	 * @return the <code>int</code>.
	 */
	public int getTrustedCertFlags() {
		return this.client.getSignerId().getFlags();
	}

	/**
	 * Gets the value of certificate extension.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertExtension() {
		return this.client.getSignerId().getExtension();
	}

	/**
	 * Gets the URL of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertUrl() {
		return this.client.getSignerId().getUrl();
	}

	/**
	 * Gets the certificate body as raw DER or as a Base64-encoded string.
	 *
	 * @return the <code>byte[]</code>.
	 */
	public byte[] getTrustedCertEncoded() {
		return this.client.getSignerId().getEncoded();
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 */
	public void setTrustedCertEncoded(byte[] aEncoded) {
		try {
			this.client.getSignerId().setEncoded((aEncoded != null) ? aEncoded.clone() : ((byte[]) null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>byte[]</code>.
	 * @param aIndex   the <code>int</code>.
	 * @param aLength  the <code>int</code>.
	 */
	public void setTrustedCertEncodedRange(byte[] aEncoded, int aIndex, int aLength) {
		try {
			this.client.getSignerId().setEncoded(StringUtil.copySlice(aEncoded, aIndex, aLength));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aEncoded the <code>String</code>.
	 */
	public void setTrustedCertEncodedText(String aEncoded) {
		try {
			this.client.getSignerId().setEncoded(aEncoded.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the format of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertFormat() {
		return this.client.getSignerId().getFormat();
	}

	/**
	 * Sets the format of the certificate.
	 *
	 * @param aFormat the <code>String</code>.
	 */
	public void setTrustedCertFormat(String aFormat) {
		try {
			this.client.getSignerId().setFormat(aFormat);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>int</code>.
	 */
	public int getTrustedCertKind() {
		return this.client.getSignerId().getKind();
	}

	/**
	 * Gets the type of certificate store.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertKindName() {
		try {
			int intVal = this.getTrustedCertKind();
			switch (intVal) {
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
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the type of certificate store.
	 *
	 * @param aKind the <code>int</code>.
	 */
	public void setTrustedCertKind(int aKind) {
		try {
			this.client.getSignerId().setKind(aKind);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 *
	 * @param aKindName the <code>String</code>.
	 */
	public void setTrustedCertKindName(String aKindName) {
		try {
			if (null == aKindName) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aKindName.equalsIgnoreCase("USER")) {
				this.setTrustedCertKind(0);
			} else if (aKindName.equalsIgnoreCase("MACHINE")) {
				this.setTrustedCertKind(1);
			} else if (aKindName.equalsIgnoreCase("PFXFILE")) {
				this.setTrustedCertKind(2);
			} else if (aKindName.equalsIgnoreCase("PFXBLOB")) {
				this.setTrustedCertKind(3);
			} else if (aKindName.equalsIgnoreCase("JKSFILE")) {
				this.setTrustedCertKind(4);
			} else if (aKindName.equalsIgnoreCase("JKSBLOB")) {
				this.setTrustedCertKind(5);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setTrustedCertKind(6);
			} else if (aKindName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setTrustedCertKind(7);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setTrustedCertKind(8);
			} else if (aKindName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setTrustedCertKind(9);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setTrustedCertKind(10);
			} else if (aKindName.equalsIgnoreCase("P7BFILE")) {
				this.setTrustedCertKind(11);
			} else if (aKindName.equalsIgnoreCase("P7BBLOB")) {
				this.setTrustedCertKind(12);
			} else if (aKindName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setTrustedCertKind(13);
			} else if (aKindName.equalsIgnoreCase("PPKFILE")) {
				this.setTrustedCertKind(14);
			} else if (aKindName.equalsIgnoreCase("PPKBLOB")) {
				this.setTrustedCertKind(15);
			} else if (aKindName.equalsIgnoreCase("XMLFILE")) {
				this.setTrustedCertKind(16);
			} else if (aKindName.equalsIgnoreCase("XMLBLOB")) {
				this.setTrustedCertKind(17);
			} else if (aKindName.equalsIgnoreCase("JWKFILE")) {
				this.setTrustedCertKind(18);
			} else if (aKindName.equalsIgnoreCase("JWKBLOB")) {
				this.setTrustedCertKind(19);
			} else if (aKindName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setTrustedCertKind(20);
			} else if (aKindName.equalsIgnoreCase("BCFKSFILE")) {
				this.setTrustedCertKind(21);
			} else if (aKindName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setTrustedCertKind(22);
			} else if (aKindName.equalsIgnoreCase("AUTO")) {
				this.setTrustedCertKind(99);
			} else {
				throw new ApiException("The Enum string value '" + aKindName + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets the caption of certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertCaption() {
		return this.client.getSignerId().getCaption();
	}

	/**
	 * Sets the caption of certificate.
	 *
	 * @param aCaption the <code>String</code>.
	 */
	public void setTrustedCertCaption(String aCaption) {
		try {
			this.client.getSignerId().setCaption(aCaption);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the label of a certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertLabel() {
		return this.client.getSignerId().getLabel();
	}

	/**
	 * Gets the common name (CN) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertCommonName() {
		return this.client.getSignerId().getCommonName();
	}

	/**
	 * Gets the organization (O) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertOrganization() {
		return this.client.getSignerId().getOrganization();
	}

	/**
	 * Gets the country (C) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertCountry() {
		return this.client.getSignerId().getCountry();
	}

	/**
	 * Gets the state (S) of the certificate subject (an Issued To field).
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertRegion() {
		return this.client.getSignerId().getRegion();
	}

	/**
	 * Sets the label of a certificate.
	 *
	 * @param aLabel the <code>String</code>.
	 */
	public void setTrustedCertLabel(String aLabel) {
		try {
			this.client.getSignerId().setLabel(aLabel);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the version of the certificate.
	 *
	 * @return the <code>int</code>.
	 */
	public int getTrustedCertVersion() {
		return this.client.getSignerId().getVersion();
	}

	/**
	 * Sets the version of the certificate.
	 *
	 * @param aVersion the <code>int</code>.
	 */
	public void setTrustedCertVersion(int aVersion) {
		try {
			this.client.getSignerId().setVersion(aVersion);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the comment of the certificate.
	 *
	 * @return the <code>String</code>.
	 */
	public String getTrustedCertComment() {
		return this.client.getSignerId().getComment();
	}

	/**
	 * Gets the security mode of the connection.
	 *
	 * @return the <code>int</code>.
	 */
	public int getSecurityMode() {
		return this.client.getSslStartMode();
	}

	/**
	 * Gets the security mode of the connection as string name.
	 *
	 * @return the <code>String</code>.
	 */
	public String getSecurityModeName() {
		try {
			int intVal = this.getSecurityMode();
			switch (intVal) {
			case 0:
				return "AUTOMATIC";
			case 1:
				return "IMPLICIT";
			case 2:
				return "EXPLICIT";
			case 3:
				return "NONE";
			default:
				throw new ApiException("The Enum value '" + intVal + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the security mode of the connection.
	 *
	 * @param aSecurityMode the <code>int</code>.
	 */
	public void setSecurityMode(int aSecurityMode) {
		try {
			this.client.setSslStartMode(aSecurityMode);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the security mode of the connection via string name.
	 *
	 * @param aSecurityModeName the <code>String</code>.
	 */
	public void setSecurityModeName(String aSecurityModeName) {
		try {
			if (null == aSecurityModeName) {
				throw new ApiException("The Enum string value can't be null.");
			} else if (aSecurityModeName.equalsIgnoreCase("AUTOMATIC")) {
				this.setSecurityMode(0);
			} else if (aSecurityModeName.equalsIgnoreCase("IMPLICIT")) {
				this.setSecurityMode(1);
			} else if (aSecurityModeName.equalsIgnoreCase("EXPLICIT")) {
				this.setSecurityMode(2);
			} else if (aSecurityModeName.equalsIgnoreCase("NONE")) {
				this.setSecurityMode(3);
			} else {
				throw new ApiException("The Enum string value '" + aSecurityModeName + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

	}

	/**
	 * Gets operation mode.
	 *
	 * @return the <code>int</code>.
	 */
	public int getMode() {
		return this.client.getMode();
	}

	/**
	 * Sets operation mode.
	 *
	 * @param aMode the <code>int</code>.
	 */
	public void setMode(int aMode) {
		try {
			this.client.setMode(aMode);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the total number of bytes transferred.
	 *
	 * @return the <code>long</code>.
	 */
	public long getByteCount() {
		return this.client.getMailboxSize();
	}

	/**
	 * Gets the status message.
	 *
	 * @return the <code>String</code>.
	 */
	public String getStatus() {
		return this.client.getUsername();
	}

	/**
	 * Sets session name.
	 *
	 * @param aSessionName the <code>String</code>.
	 */
	public void setSessionName(String aSessionName) {
		try {
			this.client.setUsername(aSessionName);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Looks up a string value.
	 *
	 * @param aBuffer the <code>String</code>.
	 * @return the <code>String</code>.
	 */
	public String lookupString(String aBuffer) {
		String returnValue = "";
		try {
			returnValue = this.client.config(aBuffer);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

		return returnValue;
	}

	/**
	 * Initializes the client.
	 */
	public void initialize() {
		try {
			this.client.login();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Starts the operation.
	 */
	public void start() {
		try {
			this.client.decrypt();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Stops the operation.
	 */
	public void stop() {
		try {
			this.client.sign();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Opens the connection.
	 */
	public void open() {
		try {
			this.client.deleteMessage();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Disconnects from the connection.
	 */
	public void disconnect() {
		try {
			this.client.disconnect();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Finishes the operation.
	 */
	public void finish() {
		try {
			this.client.doEvents();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Flushes a buffer.
	 */
	public void flush() {
		try {
			this.client.interrupt();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Begins the operation.
	 */
	public void begin() {
		try {
			this.client.listMessages();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Ends the operation.
	 */
	public void end() {
		try {
			this.client.listUniqueIds();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves a value.
	 *
	 * @param aValue the <code>String</code>.
	 * @return the <code>String</code>.
	 */
	public String lookupValue(String aValue) {
		String returnValue = "";
		try {
			returnValue = this.client.decodeHeader(aValue);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}

		return returnValue;
	}

	/**
	 * Cancels an operation.
	 */
	public void abort() {
		try {
			this.client.reset();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Commits a transaction.
	 */
	public void commit() {
		try {
			this.client.retrieveMessage();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Undoes a transaction.
	 */
	public void rollback() {
		try {
			this.client.retrieveHeaders();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the output stream.
	 *
	 * @param aStream the <code>java.io.OutputStream</code>.
	 */
	public void setOutputStream(OutputStream aStream) {
		try {
			this.client.setOutputStream(aStream);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Resets the class to its initial state.
	 */
	public void reset() {
		try {
			this.client.encrypt();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Closes the internal resources and frees the memory.
	 */
	public void close() {
		try {
			if (null != this.client)
				this.client.dispose();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Every callback below forwards to the listener unchanged and does nothing when the listener
	 * is null.
	 */
	@Override
	public void writeNamedInt(String XmlTag, int AttributeTag, String Value) {
		if (this.listener != null) {
			this.listener.writeNamedInt(XmlTag, AttributeTag, Value);
		}
	}

	@Override
	public void writeEnd(int ItemCount) {
		if (this.listener != null) {
			this.listener.writeEnd(ItemCount);
		}
	}

	@Override
	public void writeTaggedString(int Tag, String Value) {
		if (this.listener != null) {
			this.listener.writeTaggedString(Tag, Value);
		}
	}

	@Override
	public void writeNamedString(String XmlTag, String Value) {
		if (this.listener != null) {
			this.listener.writeNamedString(XmlTag, Value);
		}
	}

	@Override
	public void writeTypedInt(int AttributeTag, String XmlTag, int Value) {
		if (this.listener != null) {
			this.listener.writeTypedInt(AttributeTag, XmlTag, Value);
		}
	}

	@Override
	public void writeTypedString(int AttributeTag, String Value) {
		if (this.listener != null) {
			this.listener.writeTypedString(AttributeTag, Value);
		}
	}

	/**
	 * Accept is passed through as the same array, so whatever the listener writes into it is seen
	 * by the caller that raised the event. With no listener it is left untouched.
	 */
	@Override
	public void onCertificate(byte[] SubjectBytes, String Issuer, String SerialNumber, String Thumbprint,
			boolean[] Accept) {
		if (this.listener != null) {
			this.listener.onCertificate(SubjectBytes, Issuer, SerialNumber, Thumbprint, Accept);
		}
	}

	@Override
	public void onNotify(String Text) {
		if (this.listener != null) {
			this.listener.onNotify(Text);
		}
	}

	@Override
	public void writeTag(int tag) {
		if (this.listener != null) {
			this.listener.writeTag(tag);
		}

	}

	@Override
	public void writeBinaryValue(int bytes, long bits, int ValueType, byte[] ValueBuffer, boolean isBigEndian) {
		if (this.listener != null) {
			this.listener.writeBinaryValue(bytes, bits, ValueType, ValueBuffer, isBigEndian);
		}

	}
}
