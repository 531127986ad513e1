package WelveVex;

import java.io.InputStream;

/**
 * Mail component facade that forwards its properties and operations to the engine
 * and relays the engine's events to the callback.
 */
public class MailClient implements SmtpEventListener { 
	/*
	 * Constants
	 */

	/**
	 * Perform user/password authentication.
	 */
	public static final int            AUTH_USER_PASSWORD = 0;
 
	/**
	 * Perform CRAM-MD5 authentication.
	 */
	public static final int            AUTH_CRAM_MD5 = 1;
 
	/**
	 * Perform NTLM authentication.
	 */
	public static final int            AUTH_NTLM = 2;
 
	/**
	 * Perform Authenticated POP (APOP) authentication.
	 */
	public static final int            AUTH_APOP = 3;
 
	/**
	 * Perform SASL PLAIN authentication.
	 */
	public static final int            AUTH_SASL_PLAIN = 4;
 
	/**
	 * Perform SASL DIGEST_MD5 authentication.
	 */
	public static final int            AUTH_SASL_DIGEST_MD5 = 5;
 
	/**
	 * Perform Kerberos authentication.
	 */
	public static final int            AUTH_KERBEROS = 6;
 
	/**
	 * Perform XOAuth2 authentication.
	 */
	public static final int            AUTH_XOAUTH2 = 7;

	/**
	* No specific priority has been set.
	*/
	public static final int            PRIORITY_UNSPECIFIED = 0;

	/**
	 * High priority.
	 */
	public static final int            PRIORITY_HIGH = 1;

	/**
	 * Normal priority.
	 */
	public static final int            PRIORITY_NORMAL = 2;

	/**
	 * Low priority.
	 */
	public static final int            PRIORITY_LOW = 3;

	/**
	 * No proxy is used.
	 */
	public static final int            PROXY_NONE = 0;

	/**
	 * Tunnel proxy.
	 */
	public static final int            PROXY_TUNNEL = 1;

	/**
	 * SOCKS4 proxy.
	 */
	public static final int            PROXY_SOCKS4 = 2;

	/**
	 * SOCKS5 proxy.
	 */
	public static final int            PROXY_SOCKS5 = 3;

	/**
	* No importance has been set.
	*/
	public static final int            IMPORTANCE_UNSPECIFIED = 0;

	/**
	 * Normal importance.
	 */
	public static final int            IMPORTANCE_NORMAL = 1;

	/**
	 * Urgent importance.
	 */
	public static final int            IMPORTANCE_URGENT = 2;

	/**
	 * Non-urgent importance.
	 */
	public static final int            IMPORTANCE_NON_URGENT = 3;

	/**
	* No sensitivity has been set.
	*/
	public static final int            SENSITIVITY_UNSPECIFIED = 0;

	/**
	 * A personal matter.
	 */
	public static final int            SENSITIVITY_PERSONAL = 1;

	/**
	 * A private matter.
	 */
	public static final int            SENSITIVITY_PRIVATE = 2;

	/**
	 * A company confidential matter.
	 */
	public static final int            SENSITIVITY_COMPANY_CONFIDENTIAL = 3;

	/*
	 * Fields
	 */

	/**
	 * Operation engine for this class.
	 */
	private SmtpEngine engine = null;

	/**
	 * Receiver of the events forwarded from the engine.
	 */
	private ProtocolLogger callback = null;

	/*
	 * Construction and initialization
	 */

	/**
	 * Constructs a default class instance using empty callback value.
	 */
	public MailClient() {
		this(null);
	}

	/**
	 * Constructs a new instance of this class. 
	 * @param callback the initial callback value.
	 */
	public MailClient(ProtocolLogger callback) {
		this(callback, null);
	}

	/**
	 * Constructs a new instance of this class. 
	 * @param callback the initial callback value.
	 * @param clientData the outer owner instance. 
	 */
	public MailClient(ProtocolLogger callback, Object clientData) {
		// A null callback is allowed; every event handler below then drops its event instead of
		// forwarding it.
		this.callback = callback;

		try {
			// The engine reports events back to this instance. When no owner is given, this
			// instance is also passed as the owner, so the engine never receives a null owner.
			engine = new SmtpEngine(this, clientData == null ? this : clientData);

			// The flag applyingDefaults is raised before the initial assignments below and lowered after them.
			// Keep new initial assignments between the two lines.
			engine.applyingDefaults = true;
			// The initial values are applied one by one in this order. If any call throws an
			// ApiException, the remaining calls are skipped and the exception is swallowed, so the
			// instance can be built with only part of its defaults.
			engine.setUseSsl(false);
			engine.setAuthMechanism(0);
			engine.setUser("");
			engine.setPassword("");
			engine.setHeloName("");
			// Unlike the empty strings around it, this initial value is a fixed algorithm name.
			engine.setEncryptionAlgorithm("3DES");
			engine.setDescription("");
			engine.setPriority(0);
			engine.setAutoClose(true);
			engine.setTrace(false);
			engine.setGreeting("");
			engine.setMessageId("");
			engine.setImportance(0);
			engine.setReplyTo("");
			engine.setSender("");
			engine.setSubject("");
			engine.setFrom("");
			engine.setSensitivity(0);
			// This is the second fixed algorithm-name default; the other string defaults are
			// empty.
			engine.setSigningAlgorithm("SHA256");
			engine.setSslStartMode(3);
			engine.setSecurityToken("");
			engine.setTimeout(60);
		} catch (ApiException ignore) {}

		// This runs whether or not the assignments above completed, because the catch block only
		// swallows the exception.
		engine.applyingDefaults = false;
	}

	/*
	 * Getter and setter properties
	 */

	/**
	 * Sets the callback instance.
	 * @param callback new callback instance to assign.
	 */
	public void setCallback(ProtocolLogger callback) {
		// This can be called at any time, including with null. Later events go to the new
		// callback; events already forwarded are unaffected.
		this.callback = callback;
	}

	/**
	 * Indicates whether the component is active.
	 * @return boolean
	 */
	public boolean isActive() { 
		return engine.isConnected();
	}

	/**
	 * Sets whether the component is active.
	 * @param active new value to set.
	 */
	public void setActive(boolean active) { 
		// The engine's ApiException is rethrown as ConnectionClosedException. That type needs no
		// throws clause, so every public method here signals engine failures through the same
		// unchecked exception.
		try {
			engine.setSessionOpen(active);
		} catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the authentication scheme which will be used for login.
	* @return Current value of the property.
	*/
	public int getAuthType() {
		return engine.getAuthMechanism();
	}

	/** 
	* This property specifies the authentication scheme which will be used for login.
	* @return Current value of the property.
	*/
	public String getAuthTypeName() {
		try {
			// The reverse of setAuthTypeName. The returned names are the ones that setter accepts,
			// for example AUTH_CRAM_MD5 (1) gives "CRAMMD5", not the constant's own spelling.
			int value = getAuthType();
			switch(value) {
				case AUTH_USER_PASSWORD:
					return "USER_PASSWORD";
				case AUTH_CRAM_MD5:
					return "CRAMMD5";
				case AUTH_NTLM:
					return "NTLM";
				case AUTH_APOP:
					return "APOP";
				case AUTH_SASL_PLAIN:
					return "SASLPLAIN";
				case AUTH_SASL_DIGEST_MD5:
					return "SASLDIGEST_MD5";
				case AUTH_KERBEROS:
					return "KERBEROS";
				case AUTH_XOAUTH2:
					return "XOAUTH2";
				default:
					// This ApiException is thrown only to be wrapped by the catch below, so an
					// unknown code reaches the caller as ConnectionClosedException.
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the authentication scheme which will be used for login.
	* @param authType new value to set.
	*/
	public void setAuthType(int authType) {
		try {
			engine.setAuthMechanism(authType);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the authentication scheme which will be used for login.
	* @param authType new value to set.
	*/
	public void setAuthTypeName(String authType) {
		try {
			// Null is rejected explicitly here, so it surfaces as a wrapped
			// ConnectionClosedException rather than a NullPointerException from equalsIgnoreCase.
			if(authType == null)
				throw new ApiException("The Enum string value can't be null.");
			// The comparison ignores case, so "ntlm" and "NTLM" both select AUTH_NTLM (2). A name
			// that is not in this list is rejected, not ignored.
			if(authType.equalsIgnoreCase("USER_PASSWORD"))
				setAuthType(AUTH_USER_PASSWORD);
			else if(authType.equalsIgnoreCase("CRAMMD5"))
				setAuthType(AUTH_CRAM_MD5);
			else if(authType.equalsIgnoreCase("NTLM"))
				setAuthType(AUTH_NTLM);
			else if(authType.equalsIgnoreCase("APOP"))
				setAuthType(AUTH_APOP);
			else if(authType.equalsIgnoreCase("SASLPLAIN"))
				setAuthType(AUTH_SASL_PLAIN);
			else if(authType.equalsIgnoreCase("SASLDIGEST_MD5"))
				setAuthType(AUTH_SASL_DIGEST_MD5);
			else if(authType.equalsIgnoreCase("KERBEROS"))
				setAuthType(AUTH_KERBEROS);
			else if(authType.equalsIgnoreCase("XOAUTH2"))
				setAuthType(AUTH_XOAUTH2);
			else
				throw new ApiException("The Enum string value '" + authType + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the name of the user to login with.
	* @return Current value of the property.
	*/
	public String getUserName() {
		return engine.getUser();
	}

	/** 
	* This property specifies the name of the user to login with.
	* @param userName new value to set.
	*/
	public void setUserName(String userName) {
		try {
			engine.setUser(userName);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the user's password in the login process.
	* @return Current value of the property.
	*/
	public String getPassword() {
		return engine.getPassword();
	}

	/** 
	* This property specifies the user's password in the login process.
	* @param password new value to set.
	*/
	public void setPassword(String password) {
		try {
			engine.setPassword(password);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Clears this certificate setting. 
	*/
	public void clearCertificate() {
		try {
			// Passing null clears the certificate setting; resetCertificate instead installs a
			// fresh default CertificateInfo. Keep the two distinct.
			engine.setCertificate(null);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Resets this certificate setting to its default values.
	*/
	public void resetCertificate() {
		try {
			engine.setCertificate(new CertificateInfo());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from a file.
	* @param certPath path to the certificate.
	*/
	public void loadCertificateFile(String certPath) {
		try {
			engine.setCertificate(new CertificateInfo(certPath));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from a byte array.
	* @param certData certificate content.
	*/
	public void loadCertificateBytes(byte[] certData) {
		try {
			engine.setCertificate(
				new CertificateInfo(certData == null ? null : certData.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from a store.
	* @param storeType type of the store.
	* @param storePath path of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	*/
	public void loadCertificateStore(int storeType, String storePath, String certSubject, String certPassword) {
		try {
			engine.setCertificate(new CertificateInfo(storeType, storePath, certSubject, certPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from a store.
	* @param storeType type of the store.
	* @param storePath path of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param crlPassword additional password.
	*/
	public void loadCertificateStoreWithPassword(int storeType, String storePath, String certSubject, String certPassword, String crlPassword) {
		try {
			engine.setCertificate(new CertificateInfo(storeType, storePath, certSubject, certPassword, crlPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from store data.
	* @param storeType type of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param certStore storage data as a byte array.
	*/
	public void loadCertificateStoreBlob(int storeType, String certSubject, String certPassword, byte[] certStore) {
		try {
			engine.setCertificate(new CertificateInfo(storeType, certSubject, certPassword,
				certStore == null ? null : certStore.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from store data.
	* @param storeType type of the store.
	* @param certStore storage data as a byte array.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	*/
	public void loadCertificateBlobStore(int storeType, byte[] certStore, String certSubject, String certPassword) {
		try {
			engine.setCertificate(new CertificateInfo(storeType, 
				certStore == null ? null : certStore.clone(), certSubject, certPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from store data.
	* @param storeType type of the store.
	* @param certStore storage data as a byte array.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param crlPassword additional password.
	*/
	public void loadCertificateBlobStoreWithPassword(int storeType, byte[] certStore, String certSubject, String certPassword, String crlPassword) {
		try {
			engine.setCertificate(new CertificateInfo(storeType, 
				certStore == null ? null : certStore.clone(), certSubject, certPassword, crlPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the certificate from binary content.
	* @param storeType type of the store.
	* @param certData binary content of the certificate.
	* @param privKeyPath string argument.
	* @param privKeyData binary argument.
	*/
	public void loadCertificateBlobPair(int storeType, byte[] certData, String privKeyPath, byte[] privKeyData) {
		try {
			engine.setCertificate(new CertificateInfo(storeType, 
				certData == null ? null : certData.clone(), privKeyPath, 
				privKeyData == null ? null : privKeyData.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateSubject() {
		return engine.getCertificate().getSubject();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public byte[] getCertificateData() {
		return engine.getCertificate().getEncoded();
	}

	/** 
	* Sets the certificate field value.
	* @param certData new value to set.
	*/
	public void setCertificateData(byte[] certData) {
		try {
			// The array is cloned before it is handed on, so the caller may reuse its array
			// afterwards.
			engine.getCertificate().setEncoded(certData == null ? null : certData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the certificate field value.
	* @param certData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setCertificateDataSlice(byte[] certData, int index, int count) {
		try {
			// Only the count bytes starting at index are passed on. For example, index 2 and count
			// 3 on a 10-byte array pass bytes 2, 3 and 4.
			engine.getCertificate().setEncoded(StringUtil.subArray(certData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the certificate field value.
	* @param certData new value to set. 
	*/
	public void setCertificateText(String certData) {
		try {
			// getBytes() uses the platform default charset, so the stored bytes can differ between
			// machines for non-ASCII text. A null argument throws NullPointerException, which is
			// not wrapped because only ApiException is caught.
			engine.getCertificate().setEncoded(certData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateIssuer() {
		return engine.getCertificate().getIssuer();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateThumbprint() {
		return engine.getCertificate().getThumbprint();
	}

	/** 
	* Sets the certificate field value.
	* @param alias new value to set.
	*/
	public void setCertificateAlias(String alias) {
		try {
			engine.getCertificate().setAlias(alias);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateKeyId() {
		return engine.getCertificate().getId();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificatePassword() {
		return engine.getCertificate().getPassword();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateName() {
		return engine.getCertificate().getCertificateName();
	}

	/** 
	* Sets the certificate field value.
	* @param subject new value to set.
	*/
	public void setCertificateSubject(String subject) {
		try {
			engine.getCertificate().setSubject(subject);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateAlgorithm() {
		return engine.getCertificate().getAlgorithm();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public boolean isCertificateEnabled() {
		return engine.getCertificate().isEnabled();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateUsage() {
		return engine.getCertificate().getUsage();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateProvider() {
		return engine.getCertificate().getProvider();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateFormat() {
		return engine.getCertificate().getFormat();
	}

	/** 
	* Sets the certificate field value.
	* @param format new value to set.
	*/
	public void setCertificateFormat(String format) {
		try {
			engine.getCertificate().setFormat(format);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public int getCertificateVersion() {
		return engine.getCertificate().getVersion();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateStatus() {
		return engine.getCertificate().getStatus();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateAuthority() {
		return engine.getCertificate().getAuthority();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public byte[] getCertificateRawData() {
		return engine.getCertificate().getRaw();
	}

	/** 
	* Sets the certificate field value.
	* @param rawData new value to set.
	*/
	public void setCertificateRawData(byte[] rawData) {
		try {
			engine.getCertificate().setRaw(rawData == null ? null : rawData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the certificate field value.
	* @param rawData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setCertificateRawDataSlice(byte[] rawData, int index, int count) {
		try {
			engine.getCertificate().setRaw(StringUtil.subArray(rawData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the certificate field value.
	* @param rawData new value to set. 
	*/
	public void setCertificateRawText(String rawData) {
		try {
			// This uses the platform default charset, and null is not wrapped, as with
			// setCertificateText.
			engine.getCertificate().setRaw(rawData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateNote() {
		return engine.getCertificate().getNote();
	}

	/** 
	* Sets the certificate field value.
	* @param note new value to set.
	*/
	public void setCertificateNote(String note) {
		try {
			engine.getCertificate().setNote(note);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate store type.
	* @return Current value of the property.
	*/
	public int getCertificateStoreType() {
		return engine.getCertificate().getStoreType();
	}

	/** 
	* Gets the certificate store type.
	* @return Current value of the property.
	*/
	public String getCertificateStoreTypeName() {
		try {
			int value = getCertificateStoreType();
			// Store type codes run from 0 to 22, and then 99 for AUTO. Codes 23 to 98 are rejected
			// as invalid.
			switch(value) {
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
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the certificate store type.
	* @param storeType new value to set.
	*/
	public void setCertificateStoreType(int storeType) {
		try {
			engine.getCertificate().setStoreType(storeType);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the certificate store type.
	* @param storeType new value to set.
	*/
	public void setCertificateStoreTypeName(String storeType) {
		try {
			// Matching is case-insensitive and must stay in step with the names in
			// getCertificateStoreTypeName so that names round-trip.
			if(storeType == null)
				throw new ApiException("The Enum string value can't be null.");
			if(storeType.equalsIgnoreCase("USER"))
				setCertificateStoreType(0);
			else if(storeType.equalsIgnoreCase("MACHINE"))
				setCertificateStoreType(1);
			else if(storeType.equalsIgnoreCase("PFXFILE"))
				setCertificateStoreType(2);
			else if(storeType.equalsIgnoreCase("PFXBLOB"))
				setCertificateStoreType(3);
			else if(storeType.equalsIgnoreCase("JKSFILE"))
				setCertificateStoreType(4);
			else if(storeType.equalsIgnoreCase("JKSBLOB"))
				setCertificateStoreType(5);
			else if(storeType.equalsIgnoreCase("PEMKEY_FILE"))
				setCertificateStoreType(6);
			else if(storeType.equalsIgnoreCase("PEMKEY_BLOB"))
				setCertificateStoreType(7);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setCertificateStoreType(8);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setCertificateStoreType(9);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setCertificateStoreType(10);
			else if(storeType.equalsIgnoreCase("P7BFILE"))
				setCertificateStoreType(11);
			else if(storeType.equalsIgnoreCase("P7BBLOB"))
				setCertificateStoreType(12);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setCertificateStoreType(13);
			else if(storeType.equalsIgnoreCase("PPKFILE"))
				setCertificateStoreType(14);
			else if(storeType.equalsIgnoreCase("PPKBLOB"))
				setCertificateStoreType(15);
			else if(storeType.equalsIgnoreCase("XMLFILE"))
				setCertificateStoreType(16);
			else if(storeType.equalsIgnoreCase("XMLBLOB"))
				setCertificateStoreType(17);
			else if(storeType.equalsIgnoreCase("JWKFILE"))
				setCertificateStoreType(18);
			else if(storeType.equalsIgnoreCase("JWKBLOB"))
				setCertificateStoreType(19);
			else if(storeType.equalsIgnoreCase("SECURITY_KEY"))
				setCertificateStoreType(20);
			else if(storeType.equalsIgnoreCase("BCFKSFILE"))
				setCertificateStoreType(21);
			else if(storeType.equalsIgnoreCase("BCFKSBLOB"))
				setCertificateStoreType(22);
			else if(storeType.equalsIgnoreCase("AUTO"))
				setCertificateStoreType(99);
			else
				throw new ApiException("The Enum string value '" + storeType + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateOwner() {
		return engine.getCertificate().getOwner();
	}

	/** 
	* Sets the certificate field value.
	* @param owner new value to set.
	*/
	public void setCertificateOwner(String owner) {
		try {
			engine.getCertificate().setOwner(owner);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificatePath() {
		return engine.getCertificate().getPath();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateIssuerName() {
		return engine.getCertificate().getIssuerName();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateNotBefore() {
		return engine.getCertificate().getNotBefore();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateNotAfter() {
		return engine.getCertificate().getNotAfter();
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateSerialNumber() {
		return engine.getCertificate().getSerialNumber();
	}

	/** 
	* Sets the certificate field value.
	* @param serialNumber new value to set.
	*/
	public void setCertificateSerialNumber(String serialNumber) {
		try {
			engine.getCertificate().setSerial(serialNumber);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public int getCertificateLength() {
		return engine.getCertificate().getLength();
	}

	/** 
	* Sets the certificate field value.
	* @param length new value to set.
	*/
	public void setCertificateLength(int length) {
		try {
			engine.getCertificate().setLength(length);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the certificate field value.
	* @return Current value of the property.
	*/
	public String getCertificateFingerprint() {
		return engine.getCertificate().getFingerprint();
	}

	/** 
	* This property specifies the key store.
	* @param keyStore new value to set.
	*/
	public void setKeyStorePath(String keyStore) {
		try {
			engine.setKeyStorePath(keyStore);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property signals that the key store has been opened.
	* @return Current value of the property.
	*/
	public boolean isKeyStoreOpen() {
		return engine.isKeyStoreOpen();
	}

	/** 
	* This property signals that the key store has been opened.
	* @param keyStoreOpen new value to set.
	*/
	public void setKeyStoreOpen(boolean keyStoreOpen) {
		try {
			engine.setKeyStoreOpen(keyStoreOpen);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the local host.
	* @return Current value of the property.
	*/
	public String getLocalHost() {
		return engine.getHeloName();
	}

	/** 
	* This property specifies the local host.
	* @param localHost new value to set.
	*/
	public void setLocalHost(String localHost) {
		try {
			engine.setHeloName(localHost);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Location of the remote host.
	* @return Current value of the property.
	*/
	public String getRemoteHost() {
		return engine.getEncryptionAlgorithm();
	}

	/** 
	* Location of the remote host.
	* @param remoteHost new value to set.
	*/
	public void setRemoteHost(String remoteHost) {
		try {
			engine.setEncryptionAlgorithm(remoteHost);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Clears this proxy setting. 
	*/
	public void clearProxy() {
		try {
			// Null clears the proxy setting; resetProxy installs a fresh default FirewallSettings.
			engine.setFirewall(null);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Resets this proxy setting to its default values.
	*/
	public void resetProxy() {
		try {
			engine.setFirewall(new FirewallSettings());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the proxy settings parameter.
	* @return Current value of the property.
	*/
	public boolean isProxyEnabled() {
		return engine.getFirewall().isEnabled();
	}

	/** 
	* Sets the proxy settings parameter.
	* @param enabled new value to set.
	*/
	public void setProxyEnabled(boolean enabled) {
		try {
			engine.getFirewall().setEnabled(enabled);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the proxy settings parameter.
	* @return Current value of the property.
	*/
	public int getProxyType() {
		return engine.getFirewall().getType();
	}

	/** 
	* Gets the proxy settings parameter.
	* @return Current value of the property.
	*/
	public String getProxyTypeName() {
		try {
			int value = getProxyType();
			// Proxy codes are 0 to 3 plus 10 for SOCKS4A. The class constants PROXY_* only cover 0
			// to 3.
			switch(value) {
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
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the proxy settings parameter.
	* @param proxyType new value to set.
	*/
	public void setProxyType(int proxyType) {
		try {
			engine.getFirewall().setType(proxyType);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the proxy settings parameter.
	* @param proxyType new value to set.
	*/
	public void setProxyTypeName(String proxyType) {
		try {
			if(proxyType == null)
				throw new ApiException("The Enum string value can't be null.");
			// The names round-trip with getProxyTypeName, including the non-contiguous code 10 for
			// "SOCKS4A".
			if(proxyType.equalsIgnoreCase("NONE"))
				setProxyType(0);
			else if(proxyType.equalsIgnoreCase("TUNNEL"))
				setProxyType(1);
			else if(proxyType.equalsIgnoreCase("SOCKS4"))
				setProxyType(2);
			else if(proxyType.equalsIgnoreCase("SOCKS5"))
				setProxyType(3);
			else if(proxyType.equalsIgnoreCase("SOCKS4A"))
				setProxyType(10);
			else
				throw new ApiException("The Enum string value '" + proxyType + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the proxy settings parameter.
	* @return Current value of the property.
	*/
	public String getProxyHost() {
		return engine.getFirewall().getHost();
	}

	/** 
	* Sets the proxy settings parameter.
	* @param host new value to set.
	*/
	public void setProxyHost(String host) {
		try {
			engine.getFirewall().setHost(host);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the proxy settings parameter.
	* @return Current value of the property.
	*/
	public String getProxyUser() {
		return engine.getFirewall().getUser();
	}

	/** 
	* Sets the proxy settings parameter.
	* @param user new value to set.
	*/
	public void setProxyUser(String user) {
		try {
			engine.getFirewall().setUser(user);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the proxy settings parameter.
	* @return Current value of the property.
	*/
	public int getProxyPort() {
		return engine.getFirewall().getPort();
	}

	/** 
	* Sets the proxy settings parameter.
	* @param port new value to set.
	*/
	public void setProxyPort(int port) {
		try {
			engine.getFirewall().setPort(port);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the proxy settings parameter.
	* @return Current value of the property.
	*/
	public String getProxyPassword() {
		return engine.getFirewall().getPassword();
	}

	/** 
	* Sets the proxy settings parameter.
	* @param password new value to set.
	*/
	public void setProxyPassword(String password) {
		try {
			engine.getFirewall().setPassword(password);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies a description.
	* @return Current value of the property.
	*/
	public String getDescription() {
		return engine.getDescription();
	}

	/** 
	* This property specifies a description.
	* @param description new value to set.
	*/
	public void setDescription(String description) {
		try {
			engine.setDescription(description);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property indicates whether the connection is secured.
	* @return Current value of the property.
	*/
	public boolean isSecureConnection() {
		return engine.isUseSsl();
	}

	/** 
	* This property specifies the priority for the message.
	* @return Current value of the property.
	*/
	public int getPriority() {
		return engine.getPriority();
	}

	/** 
	* This property specifies the priority for the message.
	* @return Current value of the property.
	*/
	public String getPriorityName() {
		try {
			int value = getPriority();
			// The cases use the PRIORITY_* constants; setPriorityName uses the same numbers as
			// literals, so both must change together.
			switch(value) {
				case PRIORITY_UNSPECIFIED:
					return "UNSPECIFIED";
				case PRIORITY_HIGH:
					return "HIGH";
				case PRIORITY_NORMAL:
					return "NORMAL";
				case PRIORITY_LOW:
					return "LOW";
				default:
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the priority for the message.
	* @param priority new value to set.
	*/
	public void setPriority(int priority) {
		try {
			engine.setPriority(priority);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the priority for the message.
	* @param priority new value to set.
	*/
	public void setPriorityName(String priority) {
		try {
			if(priority == null)
				throw new ApiException("The Enum string value can't be null.");
			// The literals 0 to 3 here match PRIORITY_UNSPECIFIED to PRIORITY_LOW.
			if(priority.equalsIgnoreCase("UNSPECIFIED"))
				setPriority(0);
			else if(priority.equalsIgnoreCase("HIGH"))
				setPriority(1);
			else if(priority.equalsIgnoreCase("NORMAL"))
				setPriority(2);
			else if(priority.equalsIgnoreCase("LOW"))
				setPriority(3);
			else
				throw new ApiException("The Enum string value '" + priority + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This controls whether the connection is closed automatically after an operation.
	* @return Current value of the property.
	*/
	public boolean isAutoClose() {
		return engine.isAutoClose();
	}

	/** 
	* This controls whether the connection is closed automatically after an operation.
	* @param autoClose new value to set.
	*/
	public void setAutoClose(boolean autoClose) {
		try {
			engine.setAutoClose(autoClose);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This controls whether connection tracing is enabled.
	* @return Current value of the property.
	*/
	public boolean isTraceEnabled() {
		return engine.isTrace();
	}

	/** 
	* This controls whether connection tracing is enabled.
	* @param traceEnabled new value to set.
	*/
	public void setTraceEnabled(boolean traceEnabled) {
		try {
			engine.setTrace(traceEnabled);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* The locale to use.
	* @return Current value of the property.
	*/
	public String getLocale() {
		return engine.getLocale();
	}

	/** 
	* This property specifies the encoding which is used for processing of the information.
	* @return Current value of the property.
	*/
	public String getEncodingName() {
		return engine.getCharset();
	}

	/** 
	* This property specifies the encoding which is used for processing of the information.
	* @param encodingName new value to set.
	*/
	public void setEncodingName(String encodingName) {
		try {
			engine.setCharset(encodingName);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the timeout.
	* @return Current value of the property.
	*/
	public int getTimeoutSeconds() {
		return engine.getTimeout();
	}

	/** 
	* This property specifies the timeout.
	* @param timeoutSeconds new value to set.
	*/
	public void setTimeoutSeconds(int timeoutSeconds) {
		try {
			engine.setTimeout(timeoutSeconds);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the greeting text.
	* @return Current value of the property.
	*/
	public String getGreeting() {
		return engine.getGreeting();
	}

	/** 
	* This property specifies the greeting text.
	* @param greeting new value to set.
	*/
	public void setGreeting(String greeting) {
		try {
			engine.setGreeting(greeting);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property holds the data buffer.
	* @return Current value of the property.
	*/
	public byte[] getBuffer() {
		return engine.getPlainTextBytes();
	}

	/** 
	* This property holds the data buffer.
	* @param buffer new value to set.
	*/
	public void setBuffer(byte[] buffer) {
		try {
			// The array is cloned so that later edits by the caller do not alter the engine's
			// buffer. A null buffer is passed on as null.
			engine.setPlainTextBytes(buffer != null ? buffer.clone() : null);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property holds the data buffer.
	* @param buffer new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setBufferSlice(byte[] buffer, int index, int count) {
		try {
			engine.setPlainTextBytes(StringUtil.subArray(buffer, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property holds the data buffer; the text is converted with the engine's encoding.
	* @param buffer new value to set. 
	*/
	public void setBufferText(String buffer) {
		try {
			// Unlike the certificate text setters, the text is converted with the engine's own
			// encoding, not the platform default.
			engine.setPlainTextBytes(StringUtil.getBytesCharset(buffer, engine.getCharset()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property holds the encoded text.
	* @return Current value of the property.
	*/
	public String getEncodedText() {
		return engine.getMessageText();
	}

	/** 
	* This property provides the text of the message.
	* @param body new value to set.
	*/
	public void setBody(String body) {
		try {
			engine.setPlainText(body);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* The number of message headers. 
	* @return Current value of the property.
	*/
	public int getHeaderCount() {
		// Headers are addressed by position; valid indexes run from 0 to getHeaderCount() - 1.
		return engine.getHeaders().size();
	}

	/** 
	* The name of a message header.
	* @param index index of the header.
	* @return Current value of the property.
	*/
	public String getHeaderName(int index) {
		// An out-of-range index is not caught here, so its exception reaches the caller unwrapped.
		return ((MessageHeader)engine.getHeaders().elementAt(index)).getHeaderName();
	}

	/** 
	* The name of a message header.
	* @param index index of the header
	* @param headerName new value to set.
	*/
	public void setHeaderName(int index, String headerName) {
		// Only ApiException from the header setter is wrapped; an out-of-range index fails without
		// being wrapped.
		try {
			((MessageHeader)engine.getHeaders().elementAt(index)).setHeaderName(headerName);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* The value of a message header.
	* @param index index of the header.
	* @return Current value of the property.
	*/
	public String getHeaderValue(int index) {
		return ((MessageHeader)engine.getHeaders().elementAt(index)).getHeaderText();
	}

	/** 
	* The value of a message header.
	* @param index index of the header
	* @param headerValue new value to set.
	*/
	public void setHeaderValue(int index, String headerValue) {
		try {
			((MessageHeader)engine.getHeaders().elementAt(index)).setHeaderText(headerValue);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the server address.
	* @return Current value of the property.
	*/
	public String getServerAddress() {
		return engine.getRemoteAddress();
	}

	/** 
	* This property represents the session id.
	* @return Current value of the property.
	*/
	public String getSessionId() {
		return engine.getSessionId();
	}

	/** 
	* This property represents the session id.
	* @param sessionId new value to set.
	*/
	public void setSessionId(String sessionId) {
		try {
			engine.setSessionId(sessionId);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Removes the recipient from list based on specified index.
	* @param index the position of the element to remove. 
	*/
	public void removeRecipient(int index) {
		// This method has no try block, so any failure, such as an invalid index, reaches the
		// caller as is. Later recipients shift down by one position.
		engine.getRecipients().removeElementAt(index);
	}

	/** 
	* Removes all recipients from the list.
	*/
	public void clearRecipients() {
		engine.getRecipients().clear();
	}

	/** 
	* Adds an empty message recipient.
	*/
	public void addRecipient() {
		// Adds a recipient with no address. It can be filled in later through setRecipientAddress
		// using index getRecipientCount() - 1.
		engine.getRecipients().add(new MailAddress());
	}

	/** 
	* Adds a message recipient.
	* @param address mail address to add.
	*/
	public void addRecipientAddress(String address) {
		engine.getRecipients().add(new MailAddress(address));
	}

	/** 
	* Adds a message recipient.
	* @param address mail address to add.
	* @param status recipient status.
	*/
	public void addRecipientWithType(String address, int status) {
		engine.getRecipients().add(new MailAddress(address, status));
	}

	/** 
	* The number of message recipients. 
	* @return Current value of the property.
	*/
	public int getRecipientCount() {
		return engine.getRecipients().size();
	}

	/** 
	* Identifies a message recipient.
	* @param index index of the recipient.
	* @return Current value of the property.
	*/
	public String getRecipientAddress(int index) {
		// Recipients are addressed by position, from 0 to getRecipientCount() - 1. An invalid
		// index is not wrapped.
		return ((MailAddress)engine.getRecipients().elementAt(index)).getAddress();
	}

	/** 
	* Identifies a message recipient.
	* @param index index of the recipient.
	* @param recipientAddress new value to set.
	*/
	public void setRecipientAddress(int index, String recipientAddress) {
		try {
			((MailAddress)engine.getRecipients().elementAt(index)).setAddress(recipientAddress);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Identifies a message recipient.
	* @param index index of the recipient.
	* @return Current value of the property.
	*/
	public String getRecipientName(int index) {
		return ((MailAddress)engine.getRecipients().elementAt(index)).getName();
	}

	/** 
	* Identifies a message recipient.
	* @param index index of the recipient.
	* @param recipientName new value to set.
	*/
	public void setRecipientName(int index, String recipientName) {
		try {
			((MailAddress)engine.getRecipients().elementAt(index)).setName(recipientName);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Identifies a message recipient.
	* @param index index of the recipient.
	* @return Current value of the property.
	*/
	public String getRecipientType(int index) {
		return ((MailAddress)engine.getRecipients().elementAt(index)).getLabel();
	}

	/** 
	* Identifies a message recipient.
	* @param index index of the recipient.
	* @param recipientType new value to set.
	*/
	public void setRecipientType(int index, String recipientType) {
		try {
			((MailAddress)engine.getRecipients().elementAt(index)).setLabel(recipientType);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Holds a status for the message recipient.
	* @param index index of the recipient.
	* @return Current value of the property.
	*/
	public int getRecipientStatus(int index) {
		return ((MailAddress)engine.getRecipients().elementAt(index)).getType();
	}

	/** 
	* Holds a status for the message recipient.
	* @param index index of the recipient.
	* @param recipientStatus new value to set.
	*/
	public void setRecipientStatus(int index, int recipientStatus) {
		try {
			((MailAddress)engine.getRecipients().elementAt(index)).setType(recipientStatus);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the message-id for the message.
	* @return Current value of the property.
	*/
	public String getMessageId() {
		return engine.getMessageId();
	}

	/** 
	* This property specifies the message-id for the message.
	* @param messageId new value to set.
	*/
	public void setMessageId(String messageId) {
		try {
			engine.setMessageId(messageId);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property represents the version string.
	* @return Current value of the property.
	*/
	public String getVersionString() {
		return engine.getVersionString();
	}

	/** 
	* This property represents the version string.
	* @param versionString new value to set.
	*/
	public void setVersionString(String versionString) {
		try {
			engine.setVersionString(versionString);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the comment.
	* @return Current value of the property.
	*/
	public String getComment() {
		return engine.getComment();
	}

	/** 
	* This property specifies the comment.
	* @param comment new value to set.
	*/
	public void setComment(String comment) {
		try {
			engine.setComment(comment);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the importance of the message.
	* @return Current value of the property.
	*/
	public int getImportance() {
		return engine.getImportance();
	}

	/** 
	* This property specifies the importance of the message.
	* @return Current value of the property.
	*/
	public String getImportanceName() {
		try {
			int value = getImportance();
			// The cases use the IMPORTANCE_* constants; setImportanceName uses the same numbers as
			// literals.
			switch(value) {
				case IMPORTANCE_UNSPECIFIED:
					return "UNSPECIFIED";
				case IMPORTANCE_NORMAL:
					return "NORMAL";
				case IMPORTANCE_URGENT:
					return "URGENT";
				case IMPORTANCE_NON_URGENT:
					return "NON_URGENT";
				default:
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the importance of the message.
	* @param importance new value to set.
	*/
	public void setImportance(int importance) {
		try {
			engine.setImportance(importance);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the importance of the message.
	* @param importance new value to set.
	*/
	public void setImportanceName(String importance) {
		try {
			if(importance == null)
				throw new ApiException("The Enum string value can't be null.");
			// The literals 0 to 3 here match IMPORTANCE_UNSPECIFIED to IMPORTANCE_NON_URGENT.
			if(importance.equalsIgnoreCase("UNSPECIFIED"))
				setImportance(0);
			else if(importance.equalsIgnoreCase("NORMAL"))
				setImportance(1);
			else if(importance.equalsIgnoreCase("URGENT"))
				setImportance(2);
			else if(importance.equalsIgnoreCase("NON_URGENT"))
				setImportance(3);
			else
				throw new ApiException("The Enum string value '" + importance + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the reply address.
	* @return Current value of the property.
	*/
	public String getReplyAddress() {
		return engine.getReplyTo();
	}

	/** 
	* This property specifies the reply address.
	* @param replyAddress new value to set.
	*/
	public void setReplyAddress(String replyAddress) {
		try {
			engine.setReplyTo(replyAddress);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the sender.
	* @return Current value of the property.
	*/
	public String getSender() {
		return engine.getSender();
	}

	/** 
	* This property specifies the sender.
	* @param sender new value to set.
	*/
	public void setSender(String sender) {
		try {
			engine.setSender(sender);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property provides the subject line of the message.
	* @return Current value of the property.
	*/
	public String getSubjectLine() {
		return engine.getSubject();
	}

	/** 
	* This property provides the subject line of the message.
	* @param subjectLine new value to set.
	*/
	public void setSubjectLine(String subjectLine) {
		try {
			engine.setSubject(subjectLine);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property provides the from address of the message.
	* @return Current value of the property.
	*/
	public String getFromAddress() {
		return engine.getFrom();
	}

	/** 
	* This property provides the from address of the message.
	* @param fromAddress new value to set.
	*/
	public void setFromAddress(String fromAddress) {
		try {
			engine.setFrom(fromAddress);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the sensitivity of the message (options are 0 none, 1 personal,
	* 2 private, and 3 company confidential)
	* @return Current value of the property.
	*/
	public int getSensitivity() {
		return engine.getSensitivity();
	}

	/** 
	* This property specifies the sensitivity of the message (options are 0 none, 1 personal,
	* 2 private, and 3 company confidential)
	* @return Current value of the property.
	*/
	public String getSensitivityName() {
		try {
			int value = getSensitivity();
			// The cases use the SENSITIVITY_* constants; setSensitivityName uses the same numbers
			// as literals.
			switch(value) {
				case SENSITIVITY_UNSPECIFIED:
					return "UNSPECIFIED";
				case SENSITIVITY_PERSONAL:
					return "PERSONAL";
				case SENSITIVITY_PRIVATE:
					return "PRIVATE";
				case SENSITIVITY_COMPANY_CONFIDENTIAL:
					return "COMPANY_CONFIDENTIAL";
				default:
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the sensitivity of the message (options are 0 none, 1 personal,
	* 2 private, and 3 company confidential)
	* @param sensitivity new value to set.
	*/
	public void setSensitivity(int sensitivity) {
		try {
			engine.setSensitivity(sensitivity);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the sensitivity of the message (options are 0 none, 1 personal,
	* 2 private, and 3 company confidential)
	* @param sensitivity new value to set.
	*/
	public void setSensitivityName(String sensitivity) {
		try {
			if(sensitivity == null)
				throw new ApiException("The Enum string value can't be null.");
			// The literals 0 to 3 here match SENSITIVITY_UNSPECIFIED to
			// SENSITIVITY_COMPANY_CONFIDENTIAL.
			if(sensitivity.equalsIgnoreCase("UNSPECIFIED"))
				setSensitivity(0);
			else if(sensitivity.equalsIgnoreCase("PERSONAL"))
				setSensitivity(1);
			else if(sensitivity.equalsIgnoreCase("PRIVATE"))
				setSensitivity(2);
			else if(sensitivity.equalsIgnoreCase("COMPANY_CONFIDENTIAL"))
				setSensitivity(3);
			else
				throw new ApiException("The Enum string value '" + sensitivity + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the body text of the message.
	* @return Current value of the property.
	*/
	public String getBodyText() {
		return engine.getSigningAlgorithm();
	}

	/** 
	* This property specifies the body text of the message.
	* @param bodyText new value to set.
	*/
	public void setBodyText(String bodyText) {
		try {
			engine.setSigningAlgorithm(bodyText);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Clears this certificate setting. 
	*/
	public void clearBody() {
		try {
			// Null clears this setting, while resetBody installs a fresh default CertificateInfo.
			engine.setPrivateKey(null);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Resets this certificate setting to its default values.
	*/
	public void resetBody() {
		try {
			engine.setPrivateKey(new CertificateInfo());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from a file.
	* @param certPath path to certificate.
	*/
	public void setBodyString(String certPath) {
		try {
			engine.setPrivateKey(new CertificateInfo(certPath));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from binary content.
	* @param certData certificate content.
	*/
	public void setBodyBytes(byte[] certData) {
		try {
			// The bytes are cloned, so the caller's array can change afterwards without effect;
			// null stays null.
			engine.setPrivateKey(new CertificateInfo(
				certData == null ? null : certData.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from a store.
	* @param storeType type of the store.
	* @param certStore path of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	*/
	public void setBodyPart(int storeType, String certStore, String certSubject, String certPassword) {
		try {
			engine.setPrivateKey(new CertificateInfo(storeType, 
				certStore, certSubject, certPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from a store.
	* @param storeType type of the store.
	* @param certStore path of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param crlPassword additional password.
	*/
	public void setBodyPartWithExtra(int storeType, String certStore, String certSubject, String certPassword, String crlPassword) {
		try {
			engine.setPrivateKey(new CertificateInfo(storeType, 
				certStore, certSubject, certPassword, crlPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from store data.
	* @param storeType type of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param certBytes storage data as a byte array.
	*/
	public void setBodyPartBlob(int storeType, String certSubject, String certPassword, byte[] certBytes) {
		try {
			engine.setPrivateKey(new CertificateInfo(
				storeType, certSubject, certPassword, 
				certBytes == null ? null : certBytes.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from store data.
	* @param storeType type of the store.
	* @param certBytes storage data as a byte array.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	*/
	public void setBodyPartBlobStore(int storeType, byte[] certBytes, String certSubject, String certPassword) {
		try {
			engine.setPrivateKey(new CertificateInfo(
				storeType, certBytes == null ? null : certBytes.clone(), 
				certSubject, certPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from store data.
	* @param storeType type of the store.
	* @param certBytes storage data as a byte array.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param crlPassword additional password.
	*/
	public void setBodyPartBlobStoreWithExtra(int storeType, byte[] certBytes, String certSubject, String certPassword, String crlPassword) {
		try {
			engine.setPrivateKey(new CertificateInfo(
				storeType, certBytes == null ? null : certBytes.clone(), 
				certSubject, certPassword, crlPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Assigns the certificate from binary content.
	* @param storeType type of the store.
	* @param certBytes binary content of the certificate.
	* @param privKeyPath string argument.
	* @param privKeyData binary argument.
	*/
	public void setBodyPartBlobPair(int storeType, byte[] certBytes, String privKeyPath, byte[] privKeyData) {
		try {
			engine.setPrivateKey(new CertificateInfo(
				storeType, certBytes == null ? null : certBytes.clone(), 
				privKeyPath, 
				privKeyData == null ? null : privKeyData.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeySubject() {
		return engine.getPrivateKey().getSubject();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public byte[] getPrivateKeyData() {
		return engine.getPrivateKey().getEncoded();
	}

	/** 
	* Sets the Private Key field value.
	* @param certData new value to set.
	*/
	public void setPrivateKeyData(byte[] certData) {
		try {
			// The array is cloned before it is stored.
			engine.getPrivateKey().setEncoded(certData == null ? null : certData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Private Key field value.
	* @param certData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setPrivateKeyDataSlice(byte[] certData, int index, int count) {
		try {
			engine.getPrivateKey().setEncoded(StringUtil.subArray(certData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Private Key field value.
	* @param certData new value to set. 
	*/
	public void setPrivateKeyText(String certData) {
		try {
			// This uses the platform default charset; a null argument throws NullPointerException
			// without being wrapped.
			engine.getPrivateKey().setEncoded(certData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyIssuer() {
		return engine.getPrivateKey().getIssuer();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyThumbprint() {
		return engine.getPrivateKey().getThumbprint();
	}

	/** 
	* Sets the Private Key field value.
	* @param alias new value to set.
	*/
	public void setPrivateKeyAlias(String alias) {
		try {
			engine.getPrivateKey().setAlias(alias);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyKeyId() {
		return engine.getPrivateKey().getId();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyPassword() {
		return engine.getPrivateKey().getPassword();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyName() {
		return engine.getPrivateKey().getCertificateName();
	}

	/** 
	* Sets the Private Key field value.
	* @param name new value to set.
	*/
	public void setPrivateKeyName(String name) {
		try {
			engine.getPrivateKey().setSubject(name);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyAlgorithm() {
		return engine.getPrivateKey().getAlgorithm();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public boolean isPrivateKeyEnabled() {
		return engine.getPrivateKey().isEnabled();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyUsage() {
		return engine.getPrivateKey().getUsage();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyProvider() {
		return engine.getPrivateKey().getProvider();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyFormat() {
		return engine.getPrivateKey().getFormat();
	}

	/** 
	* Sets the Private Key field value.
	* @param format new value to set.
	*/
	public void setPrivateKeyFormat(String format) {
		try {
			engine.getPrivateKey().setFormat(format);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public int getPrivateKeyVersion() {
		return engine.getPrivateKey().getVersion();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyStatus() {
		return engine.getPrivateKey().getStatus();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyAuthority() {
		return engine.getPrivateKey().getAuthority();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public byte[] getPrivateKeyRawData() {
		return engine.getPrivateKey().getRaw();
	}

	/** 
	* Sets the Private Key field value.
	* @param rawData new value to set.
	*/
	public void setPrivateKeyRawData(byte[] rawData) {
		try {
			engine.getPrivateKey().setRaw(rawData == null ? null : rawData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Private Key field value.
	* @param rawData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setPrivateKeyRawDataSlice(byte[] rawData, int index, int count) {
		try {
			engine.getPrivateKey().setRaw(StringUtil.subArray(rawData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Private Key field value.
	* @param rawData new value to set. 
	*/
	public void setPrivateKeyRawText(String rawData) {
		try {
			engine.getPrivateKey().setRaw(rawData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyNote() {
		return engine.getPrivateKey().getNote();
	}

	/** 
	* Sets the Private Key field value.
	* @param note new value to set.
	*/
	public void setPrivateKeyNote(String note) {
		try {
			engine.getPrivateKey().setNote(note);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key store type.
	* @return Current value of the property.
	*/
	public int getPrivateKeyStoreType() {
		return engine.getPrivateKey().getStoreType();
	}

	/** 
	* Gets the Private Key store type.
	* @return Current value of the property.
	*/
	public String getPrivateKeyStoreTypeName() {
		try {
			int value = getPrivateKeyStoreType();
			// The store type codes and names are the same table as for the certificate: 0 to 22,
			// then 99.
			switch(value) {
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
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Private Key store type.
	* @param storeType new value to set.
	*/
	public void setPrivateKeyStoreType(int storeType) {
		try {
			engine.getPrivateKey().setStoreType(storeType);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Private Key store type.
	* @param storeType new value to set.
	*/
	public void setPrivateKeyStoreTypeName(String storeType) {
		try {
			if(storeType == null)
				throw new ApiException("The Enum string value can't be null.");
			// Matching is case-insensitive and must round-trip with getPrivateKeyStoreTypeName.
			if(storeType.equalsIgnoreCase("USER"))
				setPrivateKeyStoreType(0);
			else if(storeType.equalsIgnoreCase("MACHINE"))
				setPrivateKeyStoreType(1);
			else if(storeType.equalsIgnoreCase("PFXFILE"))
				setPrivateKeyStoreType(2);
			else if(storeType.equalsIgnoreCase("PFXBLOB"))
				setPrivateKeyStoreType(3);
			else if(storeType.equalsIgnoreCase("JKSFILE"))
				setPrivateKeyStoreType(4);
			else if(storeType.equalsIgnoreCase("JKSBLOB"))
				setPrivateKeyStoreType(5);
			else if(storeType.equalsIgnoreCase("PEMKEY_FILE"))
				setPrivateKeyStoreType(6);
			else if(storeType.equalsIgnoreCase("PEMKEY_BLOB"))
				setPrivateKeyStoreType(7);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setPrivateKeyStoreType(8);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setPrivateKeyStoreType(9);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setPrivateKeyStoreType(10);
			else if(storeType.equalsIgnoreCase("P7BFILE"))
				setPrivateKeyStoreType(11);
			else if(storeType.equalsIgnoreCase("P7BBLOB"))
				setPrivateKeyStoreType(12);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setPrivateKeyStoreType(13);
			else if(storeType.equalsIgnoreCase("PPKFILE"))
				setPrivateKeyStoreType(14);
			else if(storeType.equalsIgnoreCase("PPKBLOB"))
				setPrivateKeyStoreType(15);
			else if(storeType.equalsIgnoreCase("XMLFILE"))
				setPrivateKeyStoreType(16);
			else if(storeType.equalsIgnoreCase("XMLBLOB"))
				setPrivateKeyStoreType(17);
			else if(storeType.equalsIgnoreCase("JWKFILE"))
				setPrivateKeyStoreType(18);
			else if(storeType.equalsIgnoreCase("JWKBLOB"))
				setPrivateKeyStoreType(19);
			else if(storeType.equalsIgnoreCase("SECURITY_KEY"))
				setPrivateKeyStoreType(20);
			else if(storeType.equalsIgnoreCase("BCFKSFILE"))
				setPrivateKeyStoreType(21);
			else if(storeType.equalsIgnoreCase("BCFKSBLOB"))
				setPrivateKeyStoreType(22);
			else if(storeType.equalsIgnoreCase("AUTO"))
				setPrivateKeyStoreType(99);
			else
				throw new ApiException("The Enum string value '" + storeType + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyOwner() {
		return engine.getPrivateKey().getOwner();
	}

	/** 
	* Sets the Private Key field value.
	* @param owner new value to set.
	*/
	public void setPrivateKeyOwner(String owner) {
		try {
			engine.getPrivateKey().setOwner(owner);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyPath() {
		return engine.getPrivateKey().getPath();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyIssuerName() {
		return engine.getPrivateKey().getIssuerName();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyNotBefore() {
		return engine.getPrivateKey().getNotBefore();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyNotAfter() {
		return engine.getPrivateKey().getNotAfter();
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeySerialNumber() {
		return engine.getPrivateKey().getSerialNumber();
	}

	/** 
	* Sets the Private Key field value.
	* @param serialNumber new value to set.
	*/
	public void setPrivateKeySerialNumber(String serialNumber) {
		try {
			engine.getPrivateKey().setSerial(serialNumber);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public int getPrivateKeyLength() {
		return engine.getPrivateKey().getLength();
	}

	/** 
	* Sets the Private Key field value.
	* @param length new value to set.
	*/
	public void setPrivateKeyLength(int length) {
		try {
			engine.getPrivateKey().setLength(length);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Private Key field value.
	* @return Current value of the property.
	*/
	public String getPrivateKeyFingerprint() {
		return engine.getPrivateKey().getFingerprint();
	}

	/** 
	* Clears this key setting. 
	*/
	public void clearPrivateKey() {
		try {
			// Null clears this key setting; resetPrivateKey installs a fresh default
			// CertificateInfo.
			engine.setPublicKey(null);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Resets this key setting to its default values.
	*/
	public void resetPrivateKey() {
		try {
			engine.setPublicKey(new CertificateInfo());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from a file.
	* @param certPath path to the certificate.
	*/
	public void loadPublicKeyFile(String certPath) {
		try {
			engine.setPublicKey(new CertificateInfo(certPath));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from a byte array.
	* @param certData certificate content.
	*/
	public void loadPublicKeyBytes(byte[] certData) {
		try {
			engine.setPublicKey(new CertificateInfo(
				certData == null ? null : certData.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from a store.
	* @param storeType type of the store.
	* @param certStore path of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	*/
	public void loadPublicKeyStore(int storeType, String certStore, String certSubject, String certPassword) {
		try {
			engine.setPublicKey(new CertificateInfo(storeType, 
				certStore, certSubject, certPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from a store.
	* @param storeType type of the store.
	* @param certStore path of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param crlPassword additional password.
	*/
	public void loadPublicKeyStoreWithPassword(int storeType, String certStore, String certSubject, String certPassword, String crlPassword) {
		try {
			engine.setPublicKey(new CertificateInfo(storeType, 
				certStore, certSubject, certPassword, crlPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from store data.
	* @param storeType type of the store.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param certStore storage data as a byte array.
	*/
	public void loadPublicKeyStoreBlob(int storeType, String certSubject, String certPassword, byte[] certStore) {
		try {
			engine.setPublicKey(new CertificateInfo(
				storeType, certSubject, certPassword, 
				certStore == null ? null : certStore.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from store data.
	* @param storeType type of the store.
	* @param certStore storage data as a byte array.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	*/
	public void loadPublicKeyBlobStore(int storeType, byte[] certStore, String certSubject, String certPassword) {
		try {
			engine.setPublicKey(new CertificateInfo(
				storeType, certStore == null ? null : certStore.clone(), 
				certSubject, certPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from store data.
	* @param storeType type of the store.
	* @param certStore storage data as a byte array.
	* @param certSubject subject of the certificate.
	* @param certPassword password of the certificate.
	* @param crlPassword additional password.
	*/
	public void loadPublicKeyBlobStoreWithPassword(int storeType, byte[] certStore, String certSubject, String certPassword, String crlPassword) {
		try {
			engine.setPublicKey(new CertificateInfo(
				storeType, certStore == null ? null : certStore.clone(), 
				certSubject, certPassword, crlPassword));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads the key from binary content.
	* @param storeType type of the store.
	* @param certData binary content of the certificate.
	* @param privKeyPath string argument.
	* @param privKeyData binary argument.
	*/
	public void loadPublicKeyBlobPair(int storeType, byte[] certData, String privKeyPath, byte[] privKeyData) {
		try {
			engine.setPublicKey(new CertificateInfo(
				storeType, certData == null ? null : certData.clone(), 
				privKeyPath, 
				privKeyData == null ? null : privKeyData.clone()));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeySubject() {
		return engine.getPublicKey().getSubject();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public byte[] getPublicKeyData() {
		return engine.getPublicKey().getEncoded();
	}

	/** 
	* Sets the Public Key field value.
	* @param certData new value to set.
	*/
	public void setPublicKeyData(byte[] certData) {
		try {
			// The array is cloned before it is stored.
			engine.getPublicKey().setEncoded(certData == null ? null : certData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Public Key field value.
	* @param certData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setPublicKeyDataSlice(byte[] certData, int index, int count) {
		try {
			engine.getPublicKey().setEncoded(StringUtil.subArray(certData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Public Key field value.
	* @param certData new value to set. 
	*/
	public void setPublicKeyText(String certData) {
		try {
			// This uses the platform default charset; null is not wrapped.
			engine.getPublicKey().setEncoded(certData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyIssuer() {
		return engine.getPublicKey().getIssuer();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyThumbprint() {
		return engine.getPublicKey().getThumbprint();
	}

	/** 
	* Sets the Public Key field value.
	* @param alias new value to set.
	*/
	public void setPublicKeyAlias(String alias) {
		try {
			engine.getPublicKey().setAlias(alias);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyKeyId() {
		return engine.getPublicKey().getId();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyPassword() {
		return engine.getPublicKey().getPassword();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyName() {
		return engine.getPublicKey().getCertificateName();
	}

	/** 
	* Sets the Public Key field value.
	* @param subject new value to set.
	*/
	public void setPublicKeySubject(String subject) {
		try {
			engine.getPublicKey().setSubject(subject);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyAlgorithm() {
		return engine.getPublicKey().getAlgorithm();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public boolean isPublicKeyEnabled() {
		return engine.getPublicKey().isEnabled();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyUsage() {
		return engine.getPublicKey().getUsage();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyProvider() {
		return engine.getPublicKey().getProvider();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyFormat() {
		return engine.getPublicKey().getFormat();
	}

	/** 
	* Sets the Public Key field value.
	* @param format new value to set.
	*/
	public void setPublicKeyFormat(String format) {
		try {
			engine.getPublicKey().setFormat(format);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public int getPublicKeyVersion() {
		return engine.getPublicKey().getVersion();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyStatus() {
		return engine.getPublicKey().getStatus();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyAuthority() {
		return engine.getPublicKey().getAuthority();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public byte[] getPublicKeyRawData() {
		return engine.getPublicKey().getRaw();
	}

	/** 
	* Sets the Public Key field value.
	* @param rawData new value to set.
	*/
	public void setPublicKeyRawData(byte[] rawData) {
		try {
			engine.getPublicKey().setRaw(rawData == null ? null : rawData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Public Key field value.
	* @param rawData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setPublicKeyRawDataSlice(byte[] rawData, int index, int count) {
		try {
			engine.getPublicKey().setRaw(StringUtil.subArray(rawData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Public Key field value.
	* @param rawData new value to set. 
	*/
	public void setPublicKeyRawText(String rawData) {
		try {
			engine.getPublicKey().setRaw(rawData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyNote() {
		return engine.getPublicKey().getNote();
	}

	/** 
	* Sets the Public Key field value.
	* @param note new value to set.
	*/
	public void setPublicKeyNote(String note) {
		try {
			engine.getPublicKey().setNote(note);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key store type.
	* @return Current value of the property.
	*/
	public int getPublicKeyStoreType() {
		return engine.getPublicKey().getStoreType();
	}

	/** 
	* Gets the Public Key store type.
	* @return Current value of the property.
	*/
	public String getPublicKeyStoreTypeName() {
		try {
			int value = getPublicKeyStoreType();
			// This is the same store type table: 0 to 22, then 99 for AUTO.
			switch(value) {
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
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Public Key store type.
	* @param storeType new value to set.
	*/
	public void setPublicKeyStoreType(int storeType) {
		try {
			engine.getPublicKey().setStoreType(storeType);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Public Key store type.
	* @param storeType new value to set.
	*/
	public void setPublicKeyStoreTypeName(String storeType) {
		try {
			if(storeType == null)
				throw new ApiException("The Enum string value can't be null.");
			// Matching is case-insensitive and must round-trip with getPublicKeyStoreTypeName.
			if(storeType.equalsIgnoreCase("USER"))
				setPublicKeyStoreType(0);
			else if(storeType.equalsIgnoreCase("MACHINE"))
				setPublicKeyStoreType(1);
			else if(storeType.equalsIgnoreCase("PFXFILE"))
				setPublicKeyStoreType(2);
			else if(storeType.equalsIgnoreCase("PFXBLOB"))
				setPublicKeyStoreType(3);
			else if(storeType.equalsIgnoreCase("JKSFILE"))
				setPublicKeyStoreType(4);
			else if(storeType.equalsIgnoreCase("JKSBLOB"))
				setPublicKeyStoreType(5);
			else if(storeType.equalsIgnoreCase("PEMKEY_FILE"))
				setPublicKeyStoreType(6);
			else if(storeType.equalsIgnoreCase("PEMKEY_BLOB"))
				setPublicKeyStoreType(7);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setPublicKeyStoreType(8);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setPublicKeyStoreType(9);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setPublicKeyStoreType(10);
			else if(storeType.equalsIgnoreCase("P7BFILE"))
				setPublicKeyStoreType(11);
			else if(storeType.equalsIgnoreCase("P7BBLOB"))
				setPublicKeyStoreType(12);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setPublicKeyStoreType(13);
			else if(storeType.equalsIgnoreCase("PPKFILE"))
				setPublicKeyStoreType(14);
			else if(storeType.equalsIgnoreCase("PPKBLOB"))
				setPublicKeyStoreType(15);
			else if(storeType.equalsIgnoreCase("XMLFILE"))
				setPublicKeyStoreType(16);
			else if(storeType.equalsIgnoreCase("XMLBLOB"))
				setPublicKeyStoreType(17);
			else if(storeType.equalsIgnoreCase("JWKFILE"))
				setPublicKeyStoreType(18);
			else if(storeType.equalsIgnoreCase("JWKBLOB"))
				setPublicKeyStoreType(19);
			else if(storeType.equalsIgnoreCase("SECURITY_KEY"))
				setPublicKeyStoreType(20);
			else if(storeType.equalsIgnoreCase("BCFKSFILE"))
				setPublicKeyStoreType(21);
			else if(storeType.equalsIgnoreCase("BCFKSBLOB"))
				setPublicKeyStoreType(22);
			else if(storeType.equalsIgnoreCase("AUTO"))
				setPublicKeyStoreType(99);
			else
				throw new ApiException("The Enum string value '" + storeType + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyOwner() {
		return engine.getPublicKey().getOwner();
	}

	/** 
	* Sets the Public Key field value.
	* @param owner new value to set.
	*/
	public void setPublicKeyOwner(String owner) {
		try {
			engine.getPublicKey().setOwner(owner);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyPath() {
		return engine.getPublicKey().getPath();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyIssuerName() {
		return engine.getPublicKey().getIssuerName();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyNotBefore() {
		return engine.getPublicKey().getNotBefore();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyNotAfter() {
		return engine.getPublicKey().getNotAfter();
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeySerialNumber() {
		return engine.getPublicKey().getSerialNumber();
	}

	/** 
	* Sets the Public Key field value.
	* @param serialNumber new value to set.
	*/
	public void setPublicKeySerialNumber(String serialNumber) {
		try {
			engine.getPublicKey().setSerial(serialNumber);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public int getPublicKeyLength() {
		return engine.getPublicKey().getLength();
	}

	/** 
	* Sets the Public Key field value.
	* @param length new value to set.
	*/
	public void setPublicKeyLength(int length) {
		try {
			engine.getPublicKey().setLength(length);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Public Key field value.
	* @return Current value of the property.
	*/
	public String getPublicKeyFingerprint() {
		return engine.getPublicKey().getFingerprint();
	}

	/** 
	* This property controls whether key validation is enabled.
	* @return Current value of the property.
	*/
	public boolean isKeyValidationEnabled() {
		return engine.isKeyValidation();
	}

	/** 
	* This property controls whether key validation is enabled.
	* @param keyValidationEnabled new value to set.
	*/
	public void setKeyValidationEnabled(boolean keyValidationEnabled) {
		try {
			engine.setKeyValidation(keyValidationEnabled);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateSubject() {
		return engine.getRootCertificate().getSubject();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public byte[] getRootCertificateData() {
		return engine.getRootCertificate().getEncoded();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param certData new value to set.
	*/
	public void setRootCertificateData(byte[] certData) {
		try {
			// The array is cloned before it is stored.
			engine.getRootCertificate().setEncoded(certData == null ? null : certData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Root Certificate field value.
	* @param certData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setRootCertificateDataSlice(byte[] certData, int index, int count) {
		try {
			engine.getRootCertificate().setEncoded(StringUtil.subArray(certData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Root Certificate field value.
	* @param certData new value to set. 
	*/
	public void setRootCertificateText(String certData) {
		try {
			// This uses the platform default charset; null is not wrapped.
			engine.getRootCertificate().setEncoded(certData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateIssuer() {
		return engine.getRootCertificate().getIssuer();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateThumbprint() {
		return engine.getRootCertificate().getThumbprint();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param alias new value to set.
	*/
	public void setRootCertificateAlias(String alias) {
		try {
			engine.getRootCertificate().setAlias(alias);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateKeyId() {
		return engine.getRootCertificate().getId();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificatePassword() {
		return engine.getRootCertificate().getPassword();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateName() {
		return engine.getRootCertificate().getCertificateName();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param subject new value to set.
	*/
	public void setRootCertificateSubject(String subject) {
		try {
			engine.getRootCertificate().setSubject(subject);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateAlgorithm() {
		return engine.getRootCertificate().getAlgorithm();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public boolean isRootCertificateEnabled() {
		return engine.getRootCertificate().isEnabled();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateUsage() {
		return engine.getRootCertificate().getUsage();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateProvider() {
		return engine.getRootCertificate().getProvider();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateFormat() {
		return engine.getRootCertificate().getFormat();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param format new value to set.
	*/
	public void setRootCertificateFormat(String format) {
		try {
			engine.getRootCertificate().setFormat(format);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public int getRootCertificateVersion() {
		return engine.getRootCertificate().getVersion();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateStatus() {
		return engine.getRootCertificate().getStatus();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateAuthority() {
		return engine.getRootCertificate().getAuthority();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public byte[] getRootCertificateRawData() {
		return engine.getRootCertificate().getRaw();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param rawData new value to set.
	*/
	public void setRootCertificateRawData(byte[] rawData) {
		try {
			engine.getRootCertificate().setRaw(rawData == null ? null : rawData.clone());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Root Certificate field value.
	* @param rawData new value to set. 
	* @param index position of the first array element. 
	* @param count number of array elements.
	*/
	public void setRootCertificateRawDataSlice(byte[] rawData, int index, int count) {
		try {
			engine.getRootCertificate().setRaw(StringUtil.subArray(rawData, index, count));
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Root Certificate field value.
	* @param rawData new value to set. 
	*/
	public void setRootCertificateRawText(String rawData) {
		try {
			engine.getRootCertificate().setRaw(rawData.getBytes());
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateNote() {
		return engine.getRootCertificate().getNote();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param note new value to set.
	*/
	public void setRootCertificateNote(String note) {
		try {
			engine.getRootCertificate().setNote(note);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate store type.
	* @return Current value of the property.
	*/
	public int getRootCertificateStoreType() {
		return engine.getRootCertificate().getStoreType();
	}

	/** 
	* Gets the Root Certificate store type.
	* @return Current value of the property.
	*/
	public String getRootCertificateStoreTypeName() {
		try {
			int value = getRootCertificateStoreType();
			// This is the same store type table: 0 to 22, then 99 for AUTO.
			switch(value) {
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
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Root Certificate store type.
	* @param storeType new value to set.
	*/
	public void setRootCertificateStoreType(int storeType) {
		try {
			engine.getRootCertificate().setStoreType(storeType);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the Root Certificate store type.
	* @param storeType new value to set.
	*/
	public void setRootCertificateStoreTypeName(String storeType) {
		try {
			if(storeType == null)
				throw new ApiException("The Enum string value can't be null.");
			// Matching is case-insensitive and must round-trip with
			// getRootCertificateStoreTypeName.
			if(storeType.equalsIgnoreCase("USER"))
				setRootCertificateStoreType(0);
			else if(storeType.equalsIgnoreCase("MACHINE"))
				setRootCertificateStoreType(1);
			else if(storeType.equalsIgnoreCase("PFXFILE"))
				setRootCertificateStoreType(2);
			else if(storeType.equalsIgnoreCase("PFXBLOB"))
				setRootCertificateStoreType(3);
			else if(storeType.equalsIgnoreCase("JKSFILE"))
				setRootCertificateStoreType(4);
			else if(storeType.equalsIgnoreCase("JKSBLOB"))
				setRootCertificateStoreType(5);
			else if(storeType.equalsIgnoreCase("PEMKEY_FILE"))
				setRootCertificateStoreType(6);
			else if(storeType.equalsIgnoreCase("PEMKEY_BLOB"))
				setRootCertificateStoreType(7);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setRootCertificateStoreType(8);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setRootCertificateStoreType(9);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setRootCertificateStoreType(10);
			else if(storeType.equalsIgnoreCase("P7BFILE"))
				setRootCertificateStoreType(11);
			else if(storeType.equalsIgnoreCase("P7BBLOB"))
				setRootCertificateStoreType(12);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setRootCertificateStoreType(13);
			else if(storeType.equalsIgnoreCase("PPKFILE"))
				setRootCertificateStoreType(14);
			else if(storeType.equalsIgnoreCase("PPKBLOB"))
				setRootCertificateStoreType(15);
			else if(storeType.equalsIgnoreCase("XMLFILE"))
				setRootCertificateStoreType(16);
			else if(storeType.equalsIgnoreCase("XMLBLOB"))
				setRootCertificateStoreType(17);
			else if(storeType.equalsIgnoreCase("JWKFILE"))
				setRootCertificateStoreType(18);
			else if(storeType.equalsIgnoreCase("JWKBLOB"))
				setRootCertificateStoreType(19);
			else if(storeType.equalsIgnoreCase("SECURITY_KEY"))
				setRootCertificateStoreType(20);
			else if(storeType.equalsIgnoreCase("BCFKSFILE"))
				setRootCertificateStoreType(21);
			else if(storeType.equalsIgnoreCase("BCFKSBLOB"))
				setRootCertificateStoreType(22);
			else if(storeType.equalsIgnoreCase("AUTO"))
				setRootCertificateStoreType(99);
			else
				throw new ApiException("The Enum string value '" + storeType + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateOwner() {
		return engine.getRootCertificate().getOwner();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param owner new value to set.
	*/
	public void setRootCertificateOwner(String owner) {
		try {
			engine.getRootCertificate().setOwner(owner);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificatePath() {
		return engine.getRootCertificate().getPath();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateIssuerName() {
		return engine.getRootCertificate().getIssuerName();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateNotBefore() {
		return engine.getRootCertificate().getNotBefore();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateNotAfter() {
		return engine.getRootCertificate().getNotAfter();
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateSerialNumber() {
		return engine.getRootCertificate().getSerialNumber();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param serialNumber new value to set.
	*/
	public void setRootCertificateSerialNumber(String serialNumber) {
		try {
			engine.getRootCertificate().setSerial(serialNumber);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public int getRootCertificateLength() {
		return engine.getRootCertificate().getLength();
	}

	/** 
	* Sets the Root Certificate field value.
	* @param length new value to set.
	*/
	public void setRootCertificateLength(int length) {
		try {
			engine.getRootCertificate().setLength(length);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Gets the Root Certificate field value.
	* @return Current value of the property.
	*/
	public String getRootCertificateFingerprint() {
		return engine.getRootCertificate().getFingerprint();
	}

	/** 
	* This property specifies the security mode.
	* @return Current value of the property.
	*/
	public int getSecurityMode() {
		return engine.getSslStartMode();
	}

	/** 
	* This property specifies the security mode.
	* @return Current value of the property.
	*/
	public String getSecurityModeName() {
		try {
			int value = getSecurityMode();
			// Security mode codes are 0 to 3 and have no named constants in this class.
			// setSecurityModeName repeats the same numbers.
			switch(value) {
				case 0:
					return "AUTOMATIC";
				case 1:
					return "IMPLICIT";
				case 2:
					return "EXPLICIT";
				case 3:
					return "NONE";
				default:
					throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the security mode.
	* @param securityMode new value to set.
	*/
	public void setSecurityMode(int securityMode) {
		try {
			engine.setSslStartMode(securityMode);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the security mode.
	* @param securityMode new value to set.
	*/
	public void setSecurityModeName(String securityMode) {
		try {
			if(securityMode == null)
				throw new ApiException("The Enum string value can't be null.");
			// The literals must match the cases in getSecurityModeName.
			if(securityMode.equalsIgnoreCase("AUTOMATIC"))
				setSecurityMode(0);
			else if(securityMode.equalsIgnoreCase("IMPLICIT"))
				setSecurityMode(1);
			else if(securityMode.equalsIgnoreCase("EXPLICIT"))
				setSecurityMode(2);
			else if(securityMode.equalsIgnoreCase("NONE"))
				setSecurityMode(3);
			else
				throw new ApiException("The Enum string value '" + securityMode + "' is invalid.");
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the security token.
	* @return Current value of the property.
	*/
	public String getSecurityToken() {
		return engine.getSecurityToken();
	}

	/** 
	* This property specifies the security token.
	* @param securityToken new value to set.
	*/
	public void setSecurityToken(String securityToken) {
		try {
			engine.setSecurityToken(securityToken);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property specifies the buffer size.
	* @return Current value of the property.
	*/
	public int getBufferSize() {
		return engine.getTimeout();
	}

	/** 
	* This property specifies the buffer size.
	* @param bufferSize new value to set.
	*/
	public void setBufferSize(int bufferSize) {
		try {
			engine.setTimeout(bufferSize);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This property is the banner.
	* @return Current value of the property.
	*/
	public String getBanner() {
		return engine.getBanner();
	}

	/** 
	* This property is the banner.
	* @param banner new value to set.
	*/
	public void setBanner(String banner) {
		try {
			engine.setBanner(banner);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Writes the given bytes.
	* @param value bytes to write.
	*/
	public void writeBytes(byte[] value) {
		try {
			engine.sendBytes(value);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Transforms the given text.
	* @param text text to transform.
	* @return transformed text.
	*/
	public String transformText(String text) {
		try {
			return engine.toEncodedWord(text);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Connects to the remote host. 
	*/
	public void connect() {
		try {
			engine.startSession();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Disconnects from the remote host. 
	*/
	public void disconnect() {
		try {
			engine.endSession();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Logs in to the server. 
	*/
	public void login() {
		try {
			engine.startSession();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Logs out from the server. 
	*/
	public void logout() {
		try {
			engine.endSession();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sends a command to the server.
	* @param command command to send.
	*/
	public void sendCommand(String command) {
		try {
			engine.sendCommand(command);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Resets the component. 
	*/
	public void reset() {
		try {
			engine.resetSession();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Writes a line into the message buffer.
	* @param value the text to write.
	*/
	public void postLine(String value) {
		try {
			engine.appendLine(value);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sends a query and returns the result.
	* @param value the text to send.
	* @return query result.
	*/
	public String query(String value) {
		try {
			return engine.expand(value);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sends a no-operation request. 
	*/
	public void sendNoop() {
		try {
			engine.sendNoop();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sends the message.
	*/
	public void send() {
		try {
			engine.sendMail();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Receives a message.
	*/
	public void receive() {
		try {
			engine.readIncoming();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Fetches a message.
	*/
	public void fetch() {
		try {
			engine.queueMessage();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Expunges pending deletions.
	*/
	public void expunge() {
		try {
			engine.clearQueue();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Closes the connection. 
	*/
	public void close() {
		try {
			engine.closeSession();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Loads data from input stream.
	* @param inputStream input stream which contains data to load.
	*/
	public void loadFromStream(InputStream inputStream) {
		try {
			engine.readPlainText(inputStream);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Starts the operation.
	*/
	public void start() {
		try {
			engine.sendQueue();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Stops the operation.
	*/
	public void stop() {
		try {
			engine.cancelAction();
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* Sets the working directory.
	* @param value the directory.
	*/
	public void setWorkingDirectory(String value) {
		try {
			engine.setWorkingDirectory(value);
		}
		catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/** 
	* This method releases all resources associated with the class instance.
	*/
	public void dispose() {
		try {
			// The engine is checked for null before release, so dispose does nothing when no
			// engine is present.
			if (engine != null) {
				engine.dispose();
			}
		} catch(ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}


	/*
	 * SmtpEventListener implementation: events are forwarded to the callback if one is set.
	 */

	@Override
	public void sendEvent(String line, int isLastLine, String replyCode) {
		// Without a callback the event is dropped silently.
		if (callback != null) {
			callback.logEvent(line, isLastLine, replyCode);
		}
	}

	@Override
	public void sendAck(int ackBytes) {
		if (callback != null) {
			callback.logCode(ackBytes);
		}
	}

	@Override
	public void sendNamedCode(int pktType, String pktTag) {
		if (callback != null) {
			callback.logMessage(pktType, pktTag);
		}
	}

	@Override
	public void sendMessage(String message) {
		if (callback != null) {
			callback.logText(message);
		}
	}

	@Override
	public void sendCode(int pktType, String pktTag) {
		if (callback != null) {
			callback.logWarning(pktType, pktTag);
		}
	}

	@Override
	public void verifyCertificate(byte[] certEncoded, String serverHost, String trustType, String serverIP, boolean[] accept) {
		// The accept array is only passed through. When no callback is set, its contents are left
		// exactly as the engine supplied them, so the engine's own value decides the outcome.
		if (callback != null) {
			callback.logBytes(certEncoded, serverHost, trustType, serverIP, accept);
		}
	}

	@Override
	public void reportError(String errorText) {
		if (callback != null) {
			// Error text is forwarded only when a callback is set; otherwise it is not reported
			// anywhere from here.
			callback.logAlert(errorText);
		}
	}

	@Override
	public void sendStatus(int pktType) {
		if (callback != null) {
			callback.logLevel(pktType);
		}
	}

	@Override
	public void sendProgress(int pktType, long pktLen, int packetElapsed) {
		// All three values are passed through unchanged; pktLen is a long and is not narrowed.
		if (callback != null) {
			callback.logTimer(pktType, pktLen, packetElapsed);
		}
	}

}
