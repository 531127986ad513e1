package WelveVex;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Mail client that forwards its properties and operations to a {@link MailSession}
 * and passes session events on to an optional {@link LogSink}.
 */
public class HtmlMailClient implements MetadataSourceList{
	/**
	 * These auth constants follow the order getAuthMethodName and setAuthMethodName use: 0 to 7
	 * map to USER_PASSWORD through XOAUTH2. Adding a method means extending all three places
	 * together.
	 */
	public static final int authUserPassword = 0x00000000;
	public static final int authCramMd5 = 0x00000001;
	public static final int authNtlm = 0x00000002;
	public static final int authApop = 0x00000003;
	public static final int authSaslPlain = 0x00000004;
	public static final int authSaslDigestMd5 = 0x00000005;
	public static final int authKerberos = 0x00000006;
	public static final int authXoauth2 = 0x00000007;

	/**
	 * These SSL constants match getSslModeName: 0 AUTOMATIC, 1 IMPLICIT, 2 EXPLICIT, 3 NONE. The
	 * constructor's default of 3 is sslNone.
	 */
	public static final int sslAutomatic = 0x00000000;
	public static final int sslImplicit = 0x00000001;
	public static final int sslExplicit = 0x00000002;
	public static final int sslNone = 0x00000003;

	/**
	 * These priority constants match getPriorityName: 0 UNSPECIFIED, 1 HIGH, 2 NORMAL, 3 LOW. HIGH
	 * comes before NORMAL here, so a larger number does not mean a higher priority.
	 */
	public static final int priorityUnspecified = 0x00000000;
	public static final int priorityHigh = 0x00000001;
	public static final int priorityNormal = 0x00000002;
	public static final int priorityLow = 0x00000003;

	/**
	 * These firewall constants cover 0 to 3 only. getProxyTypeName and setProxyTypeName also
	 * accept 10 (SOCKS4A), which has no named constant here.
	 */
	public static final int firewallNone = 0x00000000;
	public static final int firewallTunnel = 0x00000001;
	public static final int firewallSocks4 = 0x00000002;
	public static final int firewallSocks5 = 0x00000003;

	/**
	 * These importance constants match getImportanceName: 0 UNSPECIFIED, 1 NORMAL, 2 URGENT, 3
	 * NON_URGENT.
	 */
	public static final int importanceUnspecified = 0x00000000;
	public static final int importanceNormal = 0x00000001;
	public static final int importanceUrgent = 0x00000002;
	public static final int importanceNonUrgent = 0x00000003;

	
	/**
	 * All property and collection access goes through this session. It is assigned once in the
	 * constructor and used without null checks everywhere except dispose.
	 */
	private MailSession core = null;
	/**
	 * The listener may be null. Every forwarding method at the bottom checks for null and drops
	 * the event when no listener is set.
	 */
	private LogSink listener = null;

	
	/**
	 * This creates a client with no listener, so all session events are discarded until
	 * setListener is called.
	 */
	public HtmlMailClient() {
		this(null);
	}

	
	/**
	 * The parent defaults to null, which makes this object its own parent.
	 */
	public HtmlMailClient(LogSink listener) {
		this(listener, null);
	}

	
	public HtmlMailClient(LogSink listener, Object parent) {

		this.listener = listener;

		try {
			// Passing this as the owner lets the session call back into the listener-forwarding
			// methods at the bottom of this class. When no parent is given, this object also
			// stands in as the parent.
			core = new MailSession(this, parent != null ? parent : this);
			// The constructing flag stays true while the defaults below are applied and is cleared
			// only after all of them, including when one of the setters fails.
			core.constructing = true;

			// These defaults are the same values the setter docs name as defaults, so resetting a
			// property to its documented default means passing the value used here.
			core.setDebug(false);
			core.setAuthMethod(0);
			core.setUser("");
			core.setPassword("");
			
			core.setHostname("");
			// The default server name is the literal "3DES", as the setServerName doc states. Keep
			// the two in step if either changes.
			core.setServerName("3DES");
			core.setPriorityLabel("");

			// 0 is priorityUnspecified.
			core.setPriority (0);
			core.setHtmlBody(true);
			core.setDeliveryReceipt(false);
			core.setHeaderText("");
			core.setFrom("");
			core.setSubject("");

			core.setMultipart(true);
			// 0 is importanceUnspecified.
			core.setImportance(0);
			core.setSenderAddress("");
			core.setSenderDomain("");
			core.setSignature("");

			// 0 is the UNSPECIFIED sensitivity that getSensitivityName reports.
			core.setSensitivity (0);
			// The default text part is the literal "SHA256", matching the setTextPart doc.
			core.setTextPart("SHA256");
			// 3 is sslNone, so a new client does not use secure transport unless sslMode is
			// changed.
			core.setSslMode (3);
			core.setSslVersion("");
			// The default timeout is 60, as the setTimeout doc states.
			core.setTimeout (60);
		} catch (ApiException ex) {
		}

		// This runs after the try block even when a default setter threw an ApiException. The
		// client is then left with whatever defaults were applied before the failure, and the
		// constructor does not report it.
		core.constructing = false;
	}

	
	/**
	 * This replaces the listener for all later events. Passing null stops forwarding without any
	 * other effect.
	 */
	public void setListener(LogSink listener) {
		this.listener = listener;
	}

	/**
	 * Removes the specified attachment.
	 * @param index The zero based index of the attachment to be removed.
	 */
	public void removeAttachment(
			/* int */ int index) {
		// Indices are zero based. Only ApiException is translated anywhere in this class, and this
		// method catches nothing, so an out-of-range index surfaces as whatever the collection
		// throws.
		core.attachments().removeElementAt(index);
	}

	/**
	 * Clears the attachments collection.
	 */
	public void clearAttachments() {
		core.attachments().clear();
	}

	/**
	 * Adds an empty attachment.
	 */
	public void addAttachment() {	

		// This adds a blank entry that is then filled through the index-based setters. Its index
		// is getAttachmentCount() - 1 right after the call.
		core.attachments().add(new DownloadAttachment());
	}

	/**
	 * Adds the specified file attachment.
	 * @param file The name of the file to attach.
	 */
	public void addAttachment(String file) {	

		// The attachment is appended to the end, so indices of existing attachments do not change.
		core.attachments().add(new DownloadAttachment(file));
	}

	/**
	 * Adds the specified attachment.
	 * @param file The name of the file to attach.
	 * @param type The content type of the data.
	 */
	public void addAttachment(String file, String type) {	

		core.attachments().add(new DownloadAttachment(file, type));
	}

	/**
	 * Adds the specified attachment.
	 * @param name The name of the attachment.
	 * @param stream A stream containing the data for the attachment.
	 */
	public void addAttachment(String name, InputStream stream) {

		// The stream is handed over as given, with no copying or reading here. The caller must
		// keep it open until the message has been sent.
		core.attachments().add(new DownloadAttachment(name, stream));

	}

	/**
	 * Adds the specified attachment.
	 * @param name The name of the attachment.
	 * @param stream A stream containing the data for the attachment.
	 * @param type The content type of the data.
	 */
	public void addAttachment(String name, InputStream stream, String type) {

		core.attachments().add(new DownloadAttachment(name, stream, type));
	}

	/**
	 * The number of elements in the Attachments collection.
	 * @return The number of elements in the Attachments collection.
	 */
	public int getAttachmentCount() {
		// This count is the upper bound (exclusive) for every index parameter taking an attachment
		// index.
		return core.attachments().size();
	}

	/**
	 * The name of the attachment.
	 * @param index The zero based index of the attachment.
	 */
	public String getAttachmentName(
			/* int */ int index) {

		// The element is cast to DownloadAttachment. Anything else placed in the attachments
		// collection would fail here with a ClassCastException rather than an ApiException.
		DownloadAttachment elem = (DownloadAttachment)core.attachments().elementAt(index);
		return elem.getFileName();
	}

	/**
	 * The name of the attachment.
	 * @param index The zero based index of the attachment.
	 * @param value The new value.
	 */
	public void setAttachmentName(
			/* int */ int index,
			String value) {
		// setAttachmentName writes through setDescription, while getAttachmentName reads
		// getFileName. A value set here is not necessarily what the getter returns.
		try {
			DownloadAttachment elem = (DownloadAttachment)core.attachments().elementAt(index);
			elem.setDescription(value);
		} catch (ApiException ex) {
			// Every ApiException raised by the session or its elements is rethrown wrapped in
			// ConnectionClosedException, so callers need to handle only that unchecked type. This
			// applies even when the cause has nothing to do with a connection.
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The input stream for the content of the attachment.
	 * @param index The zero based index of the attachment.
	 */
	public InputStream getAttachmentStream(
			/* int */ int index) {

		// The stream object is returned as stored, so reading from it consumes the data the
		// attachment would send.
		DownloadAttachment elem = (DownloadAttachment)core.attachments().elementAt(index);
		return elem.getStream();
	}

	/**
	 * The input stream for the content of the attachment.
	 * @param index The zero based index of the attachment.
	 * @param value Stream for attachment data.
	 */
	public void setAttachmentStream(
			/* int */ int index,
			InputStream value) {
		try {
			DownloadAttachment elem = (DownloadAttachment)core.attachments().elementAt(index);
			elem.setStream(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The content type text of the attachment.
	 * @param index The zero based index of the attachment.
	 */
	public String getAttachmentText(
			/* int */ int index) {

		// getAttachmentText reads getText, while setAttachmentText writes setContentType. The pair
		// is not guaranteed to round-trip.
		DownloadAttachment elem = (DownloadAttachment)core.attachments().elementAt(index);
		return elem.getText();
	}

	/**
	 * The content type text of the attachment.
	 * @param index The zero based index of the attachment.
	 * @param value The new value.
	 */
	public void setAttachmentText(
			/* int */ int index,
			String value) {
		try {
			DownloadAttachment elem = (DownloadAttachment)core.attachments().elementAt(index);
			elem.setContentType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the authentication method of the mail server.
	 */
	public int getAuthMethod() {
		return core.getAuthMethod();
	}

	/**
	 * Gets the Enum string name for the {@link #getAuthMethod authMethod} property.
	 */
	public String getAuthMethodName() {
		// This maps the numeric auth method to its name using the same numbering as the authXxx
		// constants. An unknown value raises ApiException, which becomes
		// ConnectionClosedException.
		try {
			int value = getAuthMethod();
			switch (value) {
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
				// This is reached for any value outside 0 to 7, for example a value stored
				// directly through setAuthMethod. The getter above therefore accepts more than
				// this name lookup does.
				throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the authentication method of the mail server.
	 * @param value The default value is 0x00000000 (USER_PASSWORD).
	 */
	public void setAuthMethod(
			/* int */ int value) {
		try {
			// The integer is passed straight to the session. Any range check happens there, not
			// here.
			core.setAuthMethod(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setAuthMethod authMethod} property.
	 */
	public void setAuthMethodName(String value) {
		// Names are matched case-insensitively, so "ntlm" and "NTLM" both select 2. Leading or
		// trailing spaces are not trimmed and will fail.
		try {
			if (value != null) {			
			// The chain must stay in step with the switch in getAuthMethodName, or a name read
			// from one will not be accepted by the other.
			if (value.equalsIgnoreCase("USER_PASSWORD"))
				setAuthMethod(0);
			else if (value.equalsIgnoreCase("CRAMMD5"))
				setAuthMethod(1);
			else if (value.equalsIgnoreCase("NTLM"))
				setAuthMethod(2);
			else if (value.equalsIgnoreCase("APOP"))
				setAuthMethod(3);
			else if (value.equalsIgnoreCase("SASLPLAIN"))
				setAuthMethod(4);
			else if (value.equalsIgnoreCase("SASLDIGEST_MD5"))
				setAuthMethod(5);
			else if (value.equalsIgnoreCase("KERBEROS"))
				setAuthMethod(6);
			else if (value.equalsIgnoreCase("XOAUTH2"))
				setAuthMethod(7);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			// Both an unknown name and a null name end up here as ConnectionClosedException.
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the name or mail account of client.
	 */
	public String getUser() {
		return core.getUser();
	}

	/**
	 * Specifies the name or mail account of client.
	 * @param value The default value is "".
	 */
	public void setUser(
			String value) {
		try {
			core.setUser(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the password of client.
	 */
	public String getPassword() {
		return core.getPassword();
	}

	/**
	 * Specifies the password of client.
	 * @param value The default value is "".
	 */
	public void setPassword(
			String value) {
		try {
			core.setPassword(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Clears the certificate.
	 */
	public void clearCertificate() {
		try {
			// After this call, the certificate accessors below depend on what core.certificate()
			// returns when no certificate is set.
			core.setCertificate((CertificateInfo)null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Creates an empty certificate.
	 */
	public void createEmptyCertificate() {
		try {
			// This installs a blank certificate so that the individual certificate setters below
			// have an object to write into.
			core.setCertificate(new CertificateInfo());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads a certificate from a string.
	 * @param certAsBase64 Representation of the certificate.
	 */
	public void loadCertificate(
			String certAsBase64) {
		try {
			core.setCertificate(new CertificateInfo(certAsBase64));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads a certificate backed by a byte array.
	 * @param cert The certificate data.
	 */
	public void loadCertificate(
			byte[] cert) {
		try {
			// The array is cloned before the certificate is built, so later changes to the
			// caller's array do not reach the stored certificate. A null array is passed on as
			// null.
			core.setCertificate(new CertificateInfo(cert != null ? cert.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data from a slice of the given array.
	 * @param value The certificate data.
	 */
	public void setCertificateData(
			byte[] value, /* int */ int start, /* int */ int len) {
		try {
			// Only the part starting at start with length len is used. Argument checking is left
			// to StringUtil.copySlice.
			core.certificate().setData(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param subject Subject of the certificate to use.
	 */
	public void loadCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			String subject) {
		try {
			// These overloads differ only in how the certificate is located. Each one replaces the
			// whole certificate object instead of changing the current one.
			core.setCertificate(new CertificateInfo(storeType, storeName, password, subject));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param subject Subject of the certificate to use.
	 * @param alias An alias or other identifier for the certificate.
	 */
	public void loadCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			String subject,
			String alias) {
		try {
			core.setCertificate(new CertificateInfo(storeType, storeName, password, subject, alias));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param thumbprint The certificate's thumbprint.
	 */
	public void loadCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			byte[] thumbprint) {
		try {
			// The thumbprint is cloned for the same reason as the certificate data: later changes
			// by the caller must not affect the stored copy.
			core.setCertificate(new CertificateInfo(storeType, storeName, password, thumbprint != null ? thumbprint.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param storeName Name of certificate store.
	 */
	public void loadCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			String storeName) {
		try {
			// The raw data is cloned before use. storeType decides how the bytes and password are
			// interpreted, and that interpretation happens in CertificateInfo.
			core.setCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, storeName));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param storeName Name of certificate store.
	 * @param subject The subject name of the certificate.
	 */
	public void loadCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			String storeName,
			String subject) {
		try {
			core.setCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, storeName, subject));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param thumbprint The certificate's thumbprint.
	 */
	public void loadCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			byte[] thumbprint) {
		try {
			// Both arrays are cloned independently, and either may be null.
			core.setCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, thumbprint != null ? thumbprint.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The name or subject of the certificate.
	 */
	public String getCertificateSubject() {
		// The certificate getters read from core.certificate() without a null check. They rely on
		// the session providing a certificate object, even after clearCertificate.
		return core.certificate().getSubject();
	}

	/**
	 * The certificate data.
	 */
	public byte[] getCertificateData() {
		return core.certificate().getData();
	}

	/**
	 * The certificate data.
	 * @param value The certificate data.
	 */
	public void setCertificateData(
			byte[] value) {
		try {
			// The array is cloned so the stored data does not share storage with the caller's
			// array.
			core.certificate().setData(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate.
	 * @param value Certificate data in a raw binary format.
	 */
	public void setCertificateRawData(
			byte[] value) {
		try {
			core.certificate().setRaw(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate from a slice of the given array.
	 */
	public void setCertificateRawData(byte[] value, /* int */ int start, /* int */ int len) {
		try {
			// This is the slice variant of setCertificateRawData. A copy of the range is stored,
			// never the caller's array itself.
			core.certificate().setRaw(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data.
	 * @param value The certificate data.
	 */
	public void setCertificateData(
			String value) {
		try {
			// String.getBytes() uses the platform default charset, so the stored bytes can differ
			// between machines for non-ASCII text. A null value throws NullPointerException here,
			// and that exception is not wrapped.
			core.certificate().setData(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The issuer of the certificate.
	 */
	public String getCertificateIssuer() {
		return core.certificate().getIssuer();
	}

	/**
	 * The certificate serial number.
	 */
	public String getCertificateSerial() {
		return core.certificate().getSerial();
	}

	/**
	 * A friendly name for the certificate.
	 */
	public void setCertificateFriendlyName(String value) {
		try {
			core.certificate().setFriendlyName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * A hash of the certificate.
	 */
	public String getCertificateHash() {
		return core.certificate().getHash();
	}

	/**
	 * The algorithm of the certificate.
	 */
	public String getCertificateAlgorithm() {
		return core.certificate().getAlgorithm();
	}

	/**
	 * The location of the certificate.
	 */
	public String getCertificateLocation() {
		return core.certificate().getLocation();
	}

	/**
	 * The password associated with the certificate.
	 */
	public void setCertificatePassword(String value) {
		try {
			core.certificate().setPassword(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The certificate store.
	 */
	public String getCertificateStore() {
		return core.certificate().getStorePath();
	}

	/**
	 * Indicates whether the certificate is valid.
	 */
	public boolean isCertificateValid() {
		return core.certificate().isValid();
	}

	/**
	 * A fingerprint for the certificate.
	 */
	public String getCertificateFingerprint() {
		return core.certificate().getFingerprint();
	}

	/**
	 * Certificate Issuer Distinguished Name.
	 */
	public String getCertificateIssuerDn() {
		return core.certificate().getIssuerName();
	}

	/**
	 * Certificate Subject Distinguished Name.
	 */
	public String getCertificateSubjectDn() {
		return core.certificate().getSubjectDn();
	}

	/**
	 * Sets the alias for the certificate.
	 */
	public void setCertificateAlias(String value) {
		try {
			core.certificate().setAlias(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the version of the certificate.
	 */
	public int getCertificateVersion() {
		return core.certificate().getVersion();
	}

	/**
	 * The name of the certificate store.
	 */
	public String getCertificateStoreName() {
		return core.certificate().getStoreName();
	}

	/**
	 * The type of the certificate store.
	 */
	public String getCertificateStoreType() {
		return String.valueOf(core.certificate().getStoreType());
	}

	/**
	 * Returns raw data of the certificate.
	 */
	public byte[] getCertificateRawData() {
		return core.certificate().getRaw();
	}

	/**
	 * Sets raw data for the certificate.
	 * @param value Certificate data as text.
	 */
	public void setCertificateRawDataText(
			String value) {
		try {
			// This encodes with the platform default charset, like setCertificateData(String). A
			// null value fails before reaching the certificate.
			core.certificate().setRaw(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * External information associated with the certificate.
	 */
	public String getCertificateInfo() {
		return core.certificate().getInfo();
	}

	/**
	 * External information associated with the certificate.
	 * @param value Certificate info to set.
	 */
	public void setCertificateInfo(
			String value) {
		try {
			core.certificate().setInfo(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 */
	public int getCertificateStoreFormat() {
		return core.certificate().getStoreType();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getCertificateStoreFormat certificateStoreFormat} property.
	 */
	public String getCertificateStoreFormatName() {
		// Store format codes run 0 to 22 without gaps, then jump to 99 for AUTO. Values 23 to 98
		// are rejected.
		try {
			int value = getCertificateStoreFormat();
			switch (value) {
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
			// 99 is the only code outside the contiguous range, and
			// setCertificateStoreFormatByName maps "AUTO" back to it.
			case 99:
				return "AUTO";
			default:
				throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 * @param value The storage format of certificate.
	 */
	public void setCertificateStoreFormat(
			/* int */ int value) {
		try {
			core.certificate().setStoreType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setCertificateStoreFormat certificateStoreFormat} property.
	 */
	public void setCertificateStoreFormatByName(String value) {
		try {
			if (value != null) {			
			// The name order here mirrors the code order in getCertificateStoreFormatName. Each
			// name must map to the same code in both methods. The same table is repeated for the
			// encryption, signer and client certificates, so a change must be made in all eight
			// places.
			if (value.equalsIgnoreCase("USER"))
				setCertificateStoreFormat(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setCertificateStoreFormat(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setCertificateStoreFormat(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setCertificateStoreFormat(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setCertificateStoreFormat(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setCertificateStoreFormat(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setCertificateStoreFormat(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setCertificateStoreFormat(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setCertificateStoreFormat(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setCertificateStoreFormat(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setCertificateStoreFormat(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setCertificateStoreFormat(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setCertificateStoreFormat(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setCertificateStoreFormat(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setCertificateStoreFormat(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setCertificateStoreFormat(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setCertificateStoreFormat(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setCertificateStoreFormat(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setCertificateStoreFormat(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setCertificateStoreFormat(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setCertificateStoreFormat(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setCertificateStoreFormat(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setCertificateStoreFormat(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setCertificateStoreFormat(99);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves the certificate format name.
	 */
	public String getCertificateFormatName() {
		return core.certificate().getFormat();
	}

	/**
	 * Sets the certificate format name.
	 */
	public void setCertificateFormatName(String value) {
		try {
			core.certificate().setFormat(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public void setCertificateSigningKeyType(
			/* int */ int value) {
		try {
			core.certificate().setSigningKeyType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate public key algorithm.
	 */
	public String getCertificateKeyAlgorithm() {
		return core.certificate().getPublicKeyAlgorithm();
	}

	/**
	 * Gets the certificate private key's name.
	 */
	public String getCertificatePrivateKeyName() {
		return core.certificate().getKeyName();
	}

	/**
	 * Gets the certificate private key algorithm.
	 */
	public String getCertificatePrivateKeyAlgorithm() {
		return core.certificate().getPrivateKeyAlgorithm();
	}

	/**
	 * The vendor of the selected cryptographic service.
	 */
	public String getCertificateVendor() {
		return core.certificate().getProvider();
	}

	/**
	 * The signer of the certificate.
	 */
	public String getCertificateSigner() {
		return core.certificate().getSigner();
	}

	/**
	 * The signer of the certificate.
	 */
	public void setCertificateSigner(String value) {
		try {
			core.certificate().setSigner(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public int getCertificateSigningKeyType() {
		return core.certificate().getSigningKeyType();
	}

	/**
	 * The organization of the certificate's subject.
	 */
	public String getCertificateOrganization() {
		return core.certificate().getOrganization();
	}

	/**
	 * Passes a session option to the mail session.
	 */
	public void setSessionOption(
			String value) {
		try {
			core.setSessionOption(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Enables secure transport.
	 */
	public boolean isSecureMode() {
		return core.isSecureMode();
	}

	/**
	 * Enables secure transport.
	 */
	public void setSecureMode(
			boolean value) {
		try {
			core.setSecureMode(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The host name.
	 */
	public String getHostname() {
		return core.getHostname();
	}

	/**
	 * The host name.
	 * @param value The default value is "".
	 */
	public void setHostname(
			String value) {
		try {
			core.setHostname(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The name of the mail server.
	 */
	public String getServerName() {
		return core.getServerName();
	}

	/**
	 * The name of the mail server.
	 * @param value The default value is "3DES".
	 */
	public void setServerName(
			String value) {
		try {
			core.setServerName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Clears the Firewall.
	 */
	public void clearProxy() {
		try {
			// Passing null removes the firewall settings. The proxy accessors below call
			// core.firewall() without a null check and depend on the session for that case.
			core.setFirewall((FirewallSettings)null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Creates a default Firewall object.
	 */
	public void createDefaultProxy() {
		try {
			// This installs default firewall settings so the individual proxy setters have an
			// object to write into.
			core.setFirewall(new FirewallSettings());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Whether proxy auto-detection is enabled.
	 */
	public boolean isProxyEnabled() {
		// isProxyEnabled reports the auto-detect flag of the firewall settings, not whether a
		// proxy type is set.
		return core.firewall().isAutoDetect();
	}

	/**
	 * Whether proxy auto-detection is enabled.
	 */
	public void setProxyEnabled(
			boolean value) {
		try {
			core.firewall().setAutoDetect(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Determines the type of proxy.
	 */
	public int getProxyType() {
		return core.firewall().getType();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getProxyType proxyType} property.
	 */
	public String getProxyTypeName() {
		try {
			// Proxy type codes are 0 to 3 plus 10 (SOCKS4A). Codes 4 to 9 are rejected.
			int value = getProxyType();
			switch (value) {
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
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Determines the type of proxy.
	 */
	public void setProxyType(
			/* int */ int value) {
		try {
			core.firewall().setType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setProxyType proxyType} property.
	 */
	public void setProxyTypeName(String value) {
		try {
			if (value != null) {			
			// "SOCKS4A" maps to 10 rather than 4. Keep this in step with the switch in
			// getProxyTypeName.
			if (value.equalsIgnoreCase("NONE"))
				setProxyType(0);
			else if (value.equalsIgnoreCase("TUNNEL"))
				setProxyType(1);
			else if (value.equalsIgnoreCase("SOCKS4"))
				setProxyType(2);
			else if (value.equalsIgnoreCase("SOCKS5"))
				setProxyType(3);
			else if (value.equalsIgnoreCase("SOCKS4A"))
				setProxyType(10);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the host name or IP address of the firewall.
	 */
	public String getProxyServer() {
		return core.firewall().getHost();
	}

	/**
	 * Specifies the host name or IP address of the firewall.
	 */
	public void setProxyServer(
			String value) {
		try {
			core.firewall().setHost(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the user name for the firewall.
	 */
	public String getProxyUser() {
		return core.firewall().getUser();
	}

	/**
	 * Specifies the user name for the firewall.
	 */
	public void setProxyUser(
			String value) {
		try {
			core.firewall().setUser(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Determines the TCP port for the firewall.
	 */
	public int getProxyPort() {
		return core.firewall().getPort();
	}

	/**
	 * Determines the TCP port for the firewall.
	 */
	public void setProxyPort(
			/* int */ int value) {
		try {
			core.firewall().setPort(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the password for the firewall.
	 */
	public String getProxyPassword() {
		return core.firewall().getPassword();
	}

	/**
	 * Specifies the password for the firewall.
	 */
	public void setProxyPassword(
			String value) {
		try {
			core.firewall().setPassword(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Uses chunked transfer encoding for requests.
	 */
	public boolean isChunkedTransfer() {
		return core.isChunkedTransfer();
	}

	/**
	 * Removes the specified image.
	 * @param index The zero based index of the inline image to be removed.
	 */
	public void removeInlineImage(
			/* int */ int index) {
		// This uses the same zero-based indexing and untranslated out-of-range behavior as the
		// attachment methods.
		core.inlineImages().removeElementAt(index);
	}

	/**
	 * Clears the inline images collection.
	 */
	public void clearInlineImages() {
		core.inlineImages().clear();
	}

	/**
	 * Adds an empty inline image.
	 */
	public void addInlineImage() {	

		// This adds a blank image to be filled through the index-based setters. Its index is
		// getInlineImageCount() - 1.
		core.inlineImages().add(new BlobValue());
	}

	/**
	 * Adds the specified image to the message body.
	 * @param name The name of the image.
	 */
	public void addInlineImage(String name) {	

		core.inlineImages().add(new BlobValue(name));

	}

	/**
	 * The number of elements in the InlineImages collection.
	 * @return The number of elements in the InlineImages collection.
	 */
	public int getInlineImageCount() {
		return core.inlineImages().size();
	}

	/**
	 * The data of the inline image.
	 * @param index The zero based index of the inline image.
	 */
	public byte[] getInlineImageData(
			/* int */ int index) {

		// Elements are cast to BlobValue. A different element type fails with ClassCastException,
		// not ApiException.
		BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
		return elem.getData();
	}

	/**
	 * The data of the inline image as a string in the session charset.
	 * @param index The zero based index of the inline image.
	 */
	public String getInlineImageText(
			/* int */ int index) {

		// The charset is read once, before the element, so the error message below can name the
		// charset that was tried.
		String charset = core.getCharset();
		String ret;
		try {
			byte[] bytes;

			BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
			bytes = elem.getData();


			// With a charset value the bytes are decoded with that charset. Otherwise the platform
			// default is used.
			if (!"".equals(charset))
				ret = new String(bytes, charset);
			else
				ret = new String(bytes);
			return ret;
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		} catch (UnsupportedEncodingException uex) {
			// An unsupported charset name becomes an ApiException carrying the charset and the
			// original message, and is then wrapped like every other failure.
			throw new ConnectionClosedException(new ApiException("Cannot get Images_Data as String using charset '" + charset + "'. " + uex.getMessage()));
		}
	}

	/**
	 * The data of the inline image.
	 * @param index The zero based index of the inline image.
	 * @param value The image data.
	 */
	public void setInlineImageData(
			/* int */ int index,
			byte[] value) {
		try {
			BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
			// The image bytes are cloned before storing. A null value is stored as null.
			elem.setData(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The data of the inline image, taken from a slice of the given array.
	 * @param index The zero based index of the inline image.
	 * @param value The image data.
	 */
	public void setInlineImageData(
			/* int */ int index,
			byte[] value, /* int */ int start, /* int */ int len) {
		try {
			BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
			// Only the bytes from start for len are copied into the image.
			elem.setData(StringUtil.copySlice(value, start, len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The data of the inline image given as a string.
	 * @param index The zero based index of the inline image.
	 * @param value The image data.
	 */
	public void setInlineImageText(
			/* int */ int index,
			String value) {
		try {
			BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
			// The text is encoded with the session charset that getInlineImageText decodes with.
			elem.setData(StringUtil.getBytesCharset(value, core.getCharset()));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The name of the inline image.
	 * @param index The zero based index of the inline image.
	 */
	public String getInlineImageName(
			/* int */ int index) {

		BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
		return elem.getName();
	}

	/**
	 * The name of the inline image.
	 * @param index The zero based index of the inline image.
	 * @param value The image name.
	 */
	public void setInlineImageName(
			/* int */ int index,
			String value) {
		try {
			BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
			elem.setName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This sets the content id of the inline image at the zero-based index. Session failures are
	 * wrapped in ConnectionClosedException.
	 */
	public void setInlineImageContentId(
			/* int */ int index,
			String value) {
		try {
			BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
			elem.setContentId(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This returns the content id of the inline image at the index. Out-of-range indices are not
	 * translated.
	 */
	public String getInlineImageContentId(
			/* int */ int index) {

		BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
		return elem.getContentId();
	}

	/**
	 * This sets the type of the inline image at the zero-based index.
	 */
	public void setInlineImageType(
			/* int */ int index,
			String value) {
		try {
			BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
			elem.setType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This returns the type of the inline image at the index. Out-of-range indices are not
	 * translated.
	 */
	public String getInlineImageType(
			/* int */ int index) {

		BlobValue elem = (BlobValue)core.inlineImages().elementAt(index);
		return elem.getType();
	}

	/**
	 * The priority label of the message.
	 */
	public String getPriorityLabel() {
		return core.getPriorityLabel();
	}

	/**
	 * The character encoding of the message body.
	 */
	public String getEncoding() {
		return core.getEncoding();
	}

	/**
	 * The character encoding of the message body.
	 * @param value Specifies the character encoding of the message body.
	 */
	public void setEncoding(
			String value) {
		try {
			core.setEncoding(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The priority label of the message.
	 * @param value The default value is "".
	 */
	public void setPriorityLabel(
			String value) {
		try {
			core.setPriorityLabel(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the priority of the message.
	 */
	public int getPriority() {
		return core.getPriority();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getPriority priority} property.
	 */
	public String getPriorityName() {
		try {
			// The same numbering as the priorityXxx constants. Values outside 0 to 3 are rejected.
			int value = getPriority();
			switch (value) {
			case 0:
				return "UNSPECIFIED";
			case 1:
				return "HIGH";
			case 2:
				return "NORMAL";
			case 3:
				return "LOW";
			default:
				throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the priority of the message.
	 * @param value The default value is 0x00000000 (UNSPECIFIED).
	 */
	public void setPriority(
			/* int */ int value) {
		try {
			core.setPriority(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setPriority priority} property.
	 */
	public void setPriorityName(String value) {
		try {
			if (value != null) {			
			// These names must match getPriorityName. Matching ignores case but not surrounding
			// spaces.
			if (value.equalsIgnoreCase("UNSPECIFIED"))
				setPriority(0);
			else if (value.equalsIgnoreCase("HIGH"))
				setPriority(1);
			else if (value.equalsIgnoreCase("NORMAL"))
				setPriority(2);
			else if (value.equalsIgnoreCase("LOW"))
				setPriority(3);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns whether the message body is in html format.
	 */
	public boolean isHtmlBody() {
		return core.isHtmlBody();
	}

	/**
	 * Sets whether the message body is in html format.
	 * @param value The default value is true.
	 */
	public void setHtmlBody(
			boolean value) {
		try {
			core.setHtmlBody(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Whether to request a delivery receipt.
	 */
	public boolean isDeliveryReceipt() {
		return core.isDeliveryReceipt();
	}

	/**
	 * Whether to request a delivery receipt.
	 * @param value The default value is false.
	 */
	public void setDeliveryReceipt(
			boolean value) {
		try {
			core.setDeliveryReceipt(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The charset name of the message.
	 */
	public String getCharsetName() {
		return core.getCharsetName();
	}

	/**
	 * The body text of the message.
	 */
	public String getBodyText() {
		return core.getBodyText();
	}

	/**
	 * The body text of the message.
	 * @param value The Body.
	 */
	public void setBodyText(
			String value) {
		try {
			core.setBodyText(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The text encoding used for the body of the message.
	 */
	public int getBodyEncoding() {
		return core.getBodyEncoding();
	}

	/**
	 * The text encoding used for the body of the message.
	 * @param value The text encoding used for the body of the message.
	 */
	public void setBodyEncoding(
			/* int */ int value) {
		try {
			core.setBodyEncoding(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the header text.
	 */
	public String getHeaderText() {
		return core.getHeaderText();
	}

	/**
	 * Specifies the header text.
	 * @param value The default value is "".
	 */
	public void setHeaderText(
			String value) {
		try {
			core.setHeaderText(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the footer text.
	 */
	public String getFooterText() {
		return core.getFooterText();
	}

	/**
	 * Specifies the footer text.
	 * @param value Specifies the footer text for the message body.
	 */
	public void setFooterText(
			String value) {
		try {
			core.setFooterText(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the sender address.
	 */
	public String getFrom() {
		return core.getFrom();
	}

	/**
	 * Specifies the sender address.
	 * @param value The default value is "".
	 */
	public void setFrom(
			String value) {
		try {
			core.setFrom(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The Reply-To address of the message.
	 */
	public String getReplyTo() {
		return core.getReplyTo();
	}

	/**
	 * The Reply-To address of the message.
	 * @param value The address to send the Reply.
	 */
	public void setReplyTo(
			String value) {
		try {
			core.setReplyTo(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Adds a Recipient to the message.
	 */
	public void addRecipient() {	

		// This adds a blank recipient to be filled through the index-based setters. Its index is
		// getRecipientCount() - 1.
		core.recipients().add(new MailAddress());
	}

	/**
	 * Adds a Recipient to the message.
	 * @param address Specifies the recipient's address.
	 */
	public void addRecipient(String address) {	

		core.recipients().add(new MailAddress(address));
	}

	/**
	 * Adds a Recipient to the message.
	 * @param address Specifies the recipient's address.
	 * @param recipientType The type of recipient.
	 */
	public void addRecipient(String address,
			/* int */ int recipientType) {	

		// recipientType is passed through unchecked. Its meaning and allowed values are decided by
		// MailAddress.
		core.recipients().add(new MailAddress(address, recipientType));
	}

	/**
	 * Clear the Recipients list.
	 */
	public void clearRecipients() {
		core.recipients().clear();
	}

	/**
	 * Removes the specified Recipient.
	 * @param index The zero based index of the Recipient to be removed.
	 */
	public void removeRecipient(
			/* int */ int index) {
		core.recipients().removeElementAt(index);
	}

	/**
	 * The number of elements in the Recipients collection.
	 * @return The number of elements in the Recipients collection.
	 */
	public int getRecipientCount() {
		return core.recipients().size();
	}

	/**
	 * The recipient's address.
	 * @param index The zero based index of the recipient.
	 */
	public String getRecipientAddress(
			/* int */ int index) {

		// Elements are cast to MailAddress. An out-of-range index is not translated.
		MailAddress elem = (MailAddress)core.recipients().elementAt(index);
		return elem.getAddress();
	}

	/**
	 * The recipient's address.
	 * @param index The zero based index of the recipient.
	 */
	public void setRecipientAddress(
			/* int */ int index,
			String value) {
		try {
			MailAddress elem = (MailAddress)core.recipients().elementAt(index);
			elem.setAddress(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The Name of the addressee.
	 * @param index The zero based index of the recipient.
	 */
	public String getRecipientName(
			/* int */ int index) {

		MailAddress elem = (MailAddress)core.recipients().elementAt(index);
		return elem.getName();
	}

	/**
	 * The Name of the addressee.
	 * @param index The zero based index of the recipient.
	 */
	public void setRecipientName(
			/* int */ int index,
			String value) {
		try {
			MailAddress elem = (MailAddress)core.recipients().elementAt(index);
			elem.setName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The Label of the addressee.
	 * @param index The zero based index of the recipient.
	 */
	public String getRecipientGroup(
			/* int */ int index) {

		// The "group" accessors read and write the address label.
		MailAddress elem = (MailAddress)core.recipients().elementAt(index);
		return elem.getLabel();
	}

	/**
	 * The Label of the addressee.
	 * @param index The zero based index of the recipient.
	 */
	public void setRecipientGroup(
			/* int */ int index,
			String value) {
		try {
			MailAddress elem = (MailAddress)core.recipients().elementAt(index);
			elem.setLabel(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The type of recipient.
	 * @param index The zero based index of the recipient.
	 */
	public int getRecipientType(
			/* int */ int index) {

		MailAddress elem = (MailAddress)core.recipients().elementAt(index);
		return elem.getType();
	}

	/**
	 * The type of recipient.
	 * @param index The zero based index of the recipient.
	 * @param value The type of recipient.
	 */
	public void setRecipientType(
			/* int */ int index,
			/* int */ int value) {
		try {
			MailAddress elem = (MailAddress)core.recipients().elementAt(index);
			elem.setType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the subject (title) of the message.
	 */
	public String getSubject() {
		return core.getSubject();
	}

	/**
	 * Specifies the subject (title) of the message.
	 * @param value The default value is "".
	 */
	public void setSubject(
			String value) {
		try {
			core.setSubject(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the message id.
	 */
	public String getMessageId() {
		return core.getMessageId();
	}

	/**
	 * Specifies the message id.
	 */
	public void setMessageId(
			String value) {
		try {
			core.setMessageId(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies whether the message will be formatted in multipart format.
	 */
	public boolean isMultipart() {
		return core.isMultipart();
	}

	/**
	 * Specifies whether the message will be formatted in multipart format.
	 * @param value The default value is true.
	 */
	public void setMultipart(
			boolean value) {
		try {
			core.setMultipart(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The sender name of the message.
	 */
	public String getSenderName() {
		return core.getSenderName();
	}

	/**
	 * The sender name of the message.
	 */
	public void setSenderName(
			String value) {
		try {
			core.setSenderName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the importance of the message.
	 */
	public int getImportance() {
		return core.getImportance();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getImportance importance} property.
	 */
	public String getImportanceName() {
		try {
			// The same numbering as the importanceXxx constants. Values outside 0 to 3 are
			// rejected.
			int value = getImportance();
			switch (value) {
			case 0:
				return "UNSPECIFIED";
			case 1:
				return "NORMAL";
			case 2:
				return "URGENT";
			case 3:
				return "NON_URGENT";
			default:
				throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the importance of the message.
	 * @param value The default value is 0x00000000 (UNSPECIFIED).
	 */
	public void setImportance(
			/* int */ int value) {
		try {
			core.setImportance(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setImportance importance} property.
	 */
	public void setImportanceName(String value) {
		try {
			if (value != null) {			
			// These names must match getImportanceName. "NON_URGENT" keeps its underscore.
			if (value.equalsIgnoreCase("UNSPECIFIED"))
				setImportance(0);
			else if (value.equalsIgnoreCase("NORMAL"))
				setImportance(1);
			else if (value.equalsIgnoreCase("URGENT"))
				setImportance(2);
			else if (value.equalsIgnoreCase("NON_URGENT"))
				setImportance(3);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the sender address that appears in the message.
	 */
	public String getSenderAddress() {
		return core.getSenderAddress();
	}

	/**
	 * Specifies the sender address that appears in the message.
	 * @param value The default value is "".
	 */
	public void setSenderAddress(
			String value) {
		try {
			core.setSenderAddress(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The domain of the sender.
	 */
	public String getSenderDomain() {
		return core.getSenderDomain();
	}

	/**
	 * The domain of the sender.
	 * @param value The default value is "".
	 */
	public void setSenderDomain(
			String value) {
		try {
			core.setSenderDomain(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the signature.
	 */
	public String getSignature() {
		return core.getSignature();
	}

	/**
	 * Specifies the signature.
	 * @param value The default value is "".
	 */
	public void setSignature(
			String value) {
		try {
			core.setSignature(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the sensitivity of the message.
	 */
	public int getSensitivity() {
		return core.getSensitivity();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getSensitivity sensitivity} property.
	 */
	public String getSensitivityName() {
		try {
			// Sensitivity codes are 0 to 3. There are no named constants for them in this class,
			// so this switch and setSensitivityName are the only mapping.
			int value = getSensitivity();
			switch (value) {
			case 0:
				return "UNSPECIFIED";
			case 1:
				return "PERSONAL";
			case 2:
				return "PRIVATE";
			case 3:
				return "COMPANY_CONFIDENTIAL";
			default:
				throw new ApiException("The Enum value '" + value + "' is invalid.");
			}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the sensitivity of the message.
	 * @param value The default value is 0x00000000 (UNSPECIFIED).
	 */
	public void setSensitivity(
			/* int */ int value) {
		try {
			core.setSensitivity(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setSensitivity sensitivity} property.
	 */
	public void setSensitivityName(String value) {
		try {
			if (value != null) {			
			// These names must match getSensitivityName. Matching ignores case.
			if (value.equalsIgnoreCase("UNSPECIFIED"))
				setSensitivity(0);
			else if (value.equalsIgnoreCase("PERSONAL"))
				setSensitivity(1);
			else if (value.equalsIgnoreCase("PRIVATE"))
				setSensitivity(2);
			else if (value.equalsIgnoreCase("COMPANY_CONFIDENTIAL"))
				setSensitivity(3);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * An optional text part of the message.
	 */
	public String getTextPart() {
		return core.getTextPart();
	}

	/**
	 * An optional text part of the message.
	 * @param value The default value is "SHA256".
	 */
	public void setTextPart(
			String value) {
		try {
			core.setTextPart(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Clears the EncryptionCertificate.
	 */
	public void clearEncryptionCertificate() {
		try {
			// This clears the encryption certificate only. The other certificate slots are
			// independent and stay as they are.
			core.setEncryptionCertificate((CertificateInfo)null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Creates an empty certificate.
	 */
	public void createEncryptionCertificate() {
		try {
			// This installs a blank encryption certificate for the individual setters below to
			// fill.
			core.setEncryptionCertificate(new CertificateInfo());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads a certificate from a string.
	 * @param certAsBase64 Representation of the certificate.
	 */
	public void loadEncryptionCertificate(
			String certAsBase64) {
		try {
			core.setEncryptionCertificate(new CertificateInfo(certAsBase64));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads a certificate backed by a byte array.
	 * @param cert The certificate data.
	 */
	public void loadEncryptionCertificate(
			byte[] cert) {
		try {
			// The array is cloned before the certificate is built, so later changes by the caller
			// do not reach it.
			core.setEncryptionCertificate(new CertificateInfo(cert != null ? cert.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param subject Subject of the certificate to use.
	 */
	public void loadEncryptionCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			String subject) {
		try {
			// Each load call replaces the whole encryption certificate object.
			core.setEncryptionCertificate(new CertificateInfo(storeType, storeName, password, subject));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param subject Subject of the certificate to use.
	 * @param alias An alias or other identifier for the certificate.
	 */
	public void loadEncryptionCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			String subject,
			String alias) {
		try {
			core.setEncryptionCertificate(new CertificateInfo(storeType, storeName, password, subject, alias));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param thumbprint The certificate's thumbprint.
	 */
	public void loadEncryptionCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			byte[] thumbprint) {
		try {
			core.setEncryptionCertificate(new CertificateInfo(storeType, storeName, password, thumbprint != null ? thumbprint.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param storeName Name of certificate store.
	 */
	public void loadEncryptionCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			String storeName) {
		try {
			core.setEncryptionCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, storeName));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param storeName Name of certificate store.
	 * @param subject The subject name of the certificate.
	 */
	public void loadEncryptionCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			String storeName,
			String subject) {
		try {
			core.setEncryptionCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, storeName, subject));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param thumbprint The certificate's thumbprint.
	 */
	public void loadEncryptionCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			byte[] thumbprint) {
		try {
			// Both arrays are cloned independently, and either may be null.
			core.setEncryptionCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, thumbprint != null ? thumbprint.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The name or subject of the certificate.
	 */
	public String getEncryptionCertificateSubject() {
		// The encryption certificate getters read core.encryptionCertificate() without a null
		// check.
		return core.encryptionCertificate().getSubject();
	}

	/**
	 * The certificate data.
	 */
	public byte[] getEncryptionCertificateData() {
		return core.encryptionCertificate().getData();
	}

	/**
	 * The certificate data.
	 * @param value The certificate data.
	 */
	public void setEncryptionCertificateData(
			byte[] value) {
		try {
			// The array is cloned before storing.
			core.encryptionCertificate().setData(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data from a slice of the given array.
	 */
	public void setEncryptionCertificateData(byte[] value, /* int */ int start, /* int */ int len) {
		try {
			core.encryptionCertificate().setData(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data.
	 * @param value The certificate data.
	 */
	public void setEncryptionCertificateData(
			String value) {
		try {
			// This encodes with the platform default charset. A null value throws
			// NullPointerException, which is not wrapped.
			core.encryptionCertificate().setData(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The issuer of the certificate.
	 */
	public String getEncryptionCertificateIssuer() {
		return core.encryptionCertificate().getIssuer();
	}

	/**
	 * The certificate serial number.
	 */
	public String getEncryptionCertificateSerial() {
		return core.encryptionCertificate().getSerial();
	}

	/**
	 * A friendly name for the certificate.
	 */
	public void setEncryptionCertificateFriendlyName(String value) {
		try {
			core.encryptionCertificate().setFriendlyName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * A hash of the certificate.
	 */
	public String getEncryptionCertificateHash() {
		return core.encryptionCertificate().getHash();
	}

	/**
	 * The algorithm of the certificate.
	 */
	public String getEncryptionCertificateAlgorithm() {
		return core.encryptionCertificate().getAlgorithm();
	}

	/**
	 * The location of the certificate.
	 */
	public String getEncryptionCertificateLocation() {
		return core.encryptionCertificate().getLocation();
	}

	/**
	 * The password associated with the certificate.
	 */
	public void setEncryptionCertificatePassword(String value) {
		try {
			core.encryptionCertificate().setPassword(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The certificate store.
	 */
	public String getEncryptionCertificateStore() {
		return core.encryptionCertificate().getStorePath();
	}

	/**
	 * Indicates whether the certificate is valid.
	 */
	public boolean isEncryptionCertificateValid() {
		return core.encryptionCertificate().isValid();
	}

	/**
	 * A fingerprint for the certificate.
	 */
	public String getEncryptionCertificateFingerprint() {
		return core.encryptionCertificate().getFingerprint();
	}

	/**
	 * Certificate Issuer Distinguished Name.
	 */
	public String getEncryptionCertificateIssuerDn() {
		return core.encryptionCertificate().getIssuerName();
	}

	/**
	 * Certificate Subject Distinguished Name.
	 */
	public String getEncryptionCertificateSubjectDn() {
		return core.encryptionCertificate().getSubjectDn();
	}

	/**
	 * Sets the alias for the certificate.
	 */
	public void setEncryptionCertificateAlias(String value) {
		try {
			core.encryptionCertificate().setAlias(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the version of the certificate.
	 */
	public int getEncryptionCertificateVersion() {
		return core.encryptionCertificate().getVersion();
	}

	/**
	 * The name of the certificate store.
	 */
	public String getEncryptionCertificateStoreName() {
		return core.encryptionCertificate().getStoreName();
	}

	/**
	 * The type of the certificate store.
	 */
	public String getEncryptionCertificateStoreType() {
		return String.valueOf(core.encryptionCertificate().getStoreType());
	}

	/**
	 * Returns raw data of the certificate.
	 */
	public byte[] getEncryptionCertificateRawData() {
		return core.encryptionCertificate().getRaw();
	}

	/**
	 * Sets raw data for the certificate.
	 * @param value Certificate data in a raw binary format.
	 */
	public void setEncryptionCertificateRawData(
			byte[] value) {
		try {
			core.encryptionCertificate().setRaw(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate from a slice of the given array.
	 */
	public void setEncryptionCertificateRawData(byte[] value, /* int */ int start, /* int */ int len) {
		try {
			core.encryptionCertificate().setRaw(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate.
	 * @param value Certificate data as text.
	 */
	public void setEncryptionCertificateRawDataText(
			String value) {
		try {
			// This encodes with the platform default charset. A null value throws before reaching
			// the certificate.
			core.encryptionCertificate().setRaw(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * External information associated with the certificate.
	 */
	public String getEncryptionCertificateInfo() {
		return core.encryptionCertificate().getInfo();
	}

	/**
	 * External information associated with the certificate.
	 * @param value Certificate info to set.
	 */
	public void setEncryptionCertificateInfo(
			String value) {
		try {
			core.encryptionCertificate().setInfo(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 */
	public int getEncryptionCertificateStoreFormat() {
		return core.encryptionCertificate().getStoreType();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getEncryptionCertificateStoreFormat encryptionCertificateStoreFormat} property.
	 */
	public String getEncryptionCertificateStoreFormatName() {
		try {
			// This uses the same code table as getCertificateStoreFormatName: 0 to 22, then 99 for
			// AUTO.
			int value = getEncryptionCertificateStoreFormat();
			switch (value) {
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
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 * @param value The storage format of certificate.
	 */
	public void setEncryptionCertificateStoreFormat(
			/* int */ int value) {
		try {
			core.encryptionCertificate().setStoreType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setEncryptionCertificateStoreFormat encryptionCertificateStoreFormat} property.
	 */
	public void setEncryptionCertificateStoreFormatByName(String value) {
		try {
			if (value != null) {			
			// This must stay identical to the other three store-format name tables.
			if (value.equalsIgnoreCase("USER"))
				setEncryptionCertificateStoreFormat(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setEncryptionCertificateStoreFormat(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setEncryptionCertificateStoreFormat(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setEncryptionCertificateStoreFormat(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setEncryptionCertificateStoreFormat(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setEncryptionCertificateStoreFormat(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setEncryptionCertificateStoreFormat(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setEncryptionCertificateStoreFormat(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setEncryptionCertificateStoreFormat(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setEncryptionCertificateStoreFormat(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setEncryptionCertificateStoreFormat(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setEncryptionCertificateStoreFormat(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setEncryptionCertificateStoreFormat(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setEncryptionCertificateStoreFormat(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setEncryptionCertificateStoreFormat(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setEncryptionCertificateStoreFormat(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setEncryptionCertificateStoreFormat(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setEncryptionCertificateStoreFormat(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setEncryptionCertificateStoreFormat(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setEncryptionCertificateStoreFormat(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setEncryptionCertificateStoreFormat(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setEncryptionCertificateStoreFormat(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setEncryptionCertificateStoreFormat(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setEncryptionCertificateStoreFormat(99);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves the certificate format name.
	 */
	public String getEncryptionCertificateFormatName() {
		return core.encryptionCertificate().getFormat();
	}

	/**
	 * Sets the certificate format name.
	 */
	public void setEncryptionCertificateFormatName(String value) {
		try {
			core.encryptionCertificate().setFormat(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public void setEncryptionCertificateSigningKeyType(
			/* int */ int value) {
		try {
			core.encryptionCertificate().setSigningKeyType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate public key algorithm.
	 */
	public String getEncryptionCertificateKeyAlgorithm() {
		return core.encryptionCertificate().getPublicKeyAlgorithm();
	}

	/**
	 * Gets the certificate private key's name.
	 */
	public String getEncryptionCertificatePrivateKeyName() {
		return core.encryptionCertificate().getKeyName();
	}

	/**
	 * Gets the certificate private key algorithm.
	 */
	public String getEncryptionCertificatePrivateKeyAlgorithm() {
		return core.encryptionCertificate().getPrivateKeyAlgorithm();
	}

	/**
	 * The vendor of the selected cryptographic service.
	 */
	public String getEncryptionCertificateVendor() {
		return core.encryptionCertificate().getProvider();
	}

	/**
	 * The signer of the certificate.
	 */
	public String getEncryptionCertificateSigner() {
		return core.encryptionCertificate().getSigner();
	}

	/**
	 * The signer of the certificate.
	 */
	public void setEncryptionCertificateSigner(String value) {
		try {
			core.encryptionCertificate().setSigner(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public int getEncryptionCertificateSigningKeyType() {
		return core.encryptionCertificate().getSigningKeyType();
	}

	/**
	 * The organization of the certificate's subject.
	 */
	public String getEncryptionCertificateOrganization() {
		return core.encryptionCertificate().getOrganization();
	}

	/**
	 * Clears the SignerCertificate.
	 */
	public void clearSignerCertificate() {
		try {
			// This clears the signer certificate only. The other certificate slots are not
			// affected.
			core.setSignerCertificate((CertificateInfo)null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Creates an empty certificate.
	 */
	public void createSignerCertificate() {
		try {
			// This installs a blank signer certificate for the individual setters below to fill.
			core.setSignerCertificate(new CertificateInfo());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads a certificate from a string.
	 * @param certAsBase64 Representation of the certificate.
	 */
	public void loadSignerCertificate(
			String certAsBase64) {
		try {
			core.setSignerCertificate(new CertificateInfo(certAsBase64));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads a certificate backed by a byte array.
	 * @param cert The certificate data.
	 */
	public void loadSignerCertificate(
			byte[] cert) {
		try {
			// The array is cloned before use, and null is passed through.
			core.setSignerCertificate(new CertificateInfo(cert != null ? cert.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param subject Subject of the certificate to use.
	 */
	public void loadSignerCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			String subject) {
		try {
			// Each load call replaces the whole signer certificate object.
			core.setSignerCertificate(new CertificateInfo(storeType, storeName, password, subject));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param subject Subject of the certificate to use.
	 * @param alias An alias or other identifier for the certificate.
	 */
	public void loadSignerCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			String subject,
			String alias) {
		try {
			core.setSignerCertificate(new CertificateInfo(storeType, storeName, password, subject, alias));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from a store.
	 * @param storeType Type of store.
	 * @param storeName Name of the certificate store.
	 * @param password Password of the certificate store.
	 * @param thumbprint The certificate's thumbprint.
	 */
	public void loadSignerCertificate(
			/* int */ int storeType,
			String storeName,
			String password,
			byte[] thumbprint) {
		try {
			core.setSignerCertificate(new CertificateInfo(storeType, storeName, password, thumbprint != null ? thumbprint.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param storeName Name of certificate store.
	 */
	public void loadSignerCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			String storeName) {
		try {
			core.setSignerCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, storeName));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param storeName Name of certificate store.
	 * @param subject The subject name of the certificate.
	 */
	public void loadSignerCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			String storeName,
			String subject) {
		try {
			core.setSignerCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, storeName, subject));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Loads certificate from raw data.
	 * @param storeType Type of store.
	 * @param certificate_data Certificate Raw data.
	 * @param password Password of the certificate to use.
	 * @param thumbprint The certificate's thumbprint.
	 */
	public void loadSignerCertificate(
			/* int */ int storeType,
			byte[] certificate_data,
			String password,
			byte[] thumbprint) {
		try {
			// Both arrays are cloned independently, and either may be null.
			core.setSignerCertificate(new CertificateInfo(storeType, certificate_data != null ? certificate_data.clone() : null, password, thumbprint != null ? thumbprint.clone() : null));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The name or subject of the certificate.
	 */
	public String getSignerCertificateSubject() {
		// The signer certificate getters read core.signerCertificate() without a null check.
		return core.signerCertificate().getSubject();
	}

	/**
	 * The certificate data.
	 */
	public byte[] getSignerCertificateData() {
		return core.signerCertificate().getData();
	}

	/**
	 * The certificate data.
	 * @param value The certificate data.
	 */
	public void setSignerCertificateData(
			byte[] value) {
		try {
			// The array is cloned before storing.
			core.signerCertificate().setData(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data from a slice of the given array.
	 */
	public void setSignerCertificateData(byte[] value, /* int */ int start, /* int */ int len) {
		try {
			core.signerCertificate().setData(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data.
	 * @param value The certificate data.
	 */
	public void setSignerCertificateData(
			String value) {
		try {
			// This encodes with the platform default charset. A null value fails with
			// NullPointerException, which is not wrapped.
			core.signerCertificate().setData(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The issuer of the certificate.
	 */
	public String getSignerCertificateIssuer() {
		return core.signerCertificate().getIssuer();
	}

	/**
	 * The certificate serial number.
	 */
	public String getSignerCertificateSerial() {
		return core.signerCertificate().getSerial();
	}

	/**
	 * A friendly name for the certificate.
	 */
	public void setSignerCertificateFriendlyName(String value) {
		try {
			core.signerCertificate().setFriendlyName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * A hash of the certificate.
	 */
	public String getSignerCertificateHash() {
		return core.signerCertificate().getHash();
	}

	/**
	 * The algorithm of the certificate.
	 */
	public String getSignerCertificateAlgorithm() {
		return core.signerCertificate().getAlgorithm();
	}

	/**
	 * The location of the certificate.
	 */
	public String getSignerCertificateLocation() {
		return core.signerCertificate().getLocation();
	}

	/**
	 * The password associated with the certificate.
	 */
	public void setSignerCertificatePassword(String value) {
		try {
			core.signerCertificate().setPassword(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The certificate store.
	 */
	public String getSignerCertificateStore() {
		return core.signerCertificate().getStorePath();
	}

	/**
	 * Indicates whether the certificate is valid.
	 */
	public boolean isSignerCertificateValid() {
		return core.signerCertificate().isValid();
	}

	/**
	 * A fingerprint for the certificate.
	 */
	public String getSignerCertificateFingerprint() {
		return core.signerCertificate().getFingerprint();
	}

	/**
	 * Certificate Issuer Distinguished Name.
	 */
	public String getSignerCertificateIssuerDn() {
		return core.signerCertificate().getIssuerName();
	}

	/**
	 * Certificate Subject Distinguished Name.
	 */
	public String getSignerCertificateSubjectDn() {
		return core.signerCertificate().getSubjectDn();
	}

	/**
	 * Sets the alias for the certificate.
	 */
	public void setSignerCertificateAlias(String value) {
		try {
			core.signerCertificate().setAlias(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the version of the certificate.
	 */
	public int getSignerCertificateVersion() {
		return core.signerCertificate().getVersion();
	}

	/**
	 * The name of the certificate store.
	 */
	public String getSignerCertificateStoreName() {
		return core.signerCertificate().getStoreName();
	}

	/**
	 * The type of the certificate store.
	 */
	public String getSignerCertificateStoreType() {
		return String.valueOf(core.signerCertificate().getStoreType());
	}

	/**
	 * Returns raw data of the certificate.
	 */
	public byte[] getSignerCertificateRawData() {
		return core.signerCertificate().getRaw();
	}

	/**
	 * Sets raw data for the certificate.
	 * @param value Certificate data in a raw binary format.
	 */
	public void setSignerCertificateRawData(
			byte[] value) {
		try {
			core.signerCertificate().setRaw(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate from a slice of the given array.
	 */
	public void setSignerCertificateRawData(byte[] value, /* int */ int start, /* int */ int len) {
		try {
			core.signerCertificate().setRaw(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate.
	 */
	public void setSignerCertificateRawDataText(
			String value) {
		try {
			// This encodes with the platform default charset. A null value fails before the call.
			core.signerCertificate().setRaw(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * External information associated with the certificate.
	 */
	public String getSignerCertificateInfo() {
		return core.signerCertificate().getInfo();
	}

	/**
	 * External information associated with the certificate.
	 * @param value Certificate info to set.
	 */
	public void setSignerCertificateInfo(
			String value) {
		try {
			core.signerCertificate().setInfo(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 */
	public int getSignerCertificateStoreFormat() {
		return core.signerCertificate().getStoreType();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getSignerCertificateStoreFormat signerCertificateStoreFormat} property.
	 */
	public String getSignerCertificateStoreFormatName() {
		try {
			// This uses the same code table as the other store-format getters.
			int value = getSignerCertificateStoreFormat();
			switch (value) {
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
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 * @param value The storage format of certificate.
	 */
	public void setSignerCertificateStoreFormat(
			/* int */ int value) {
		try {
			core.signerCertificate().setStoreType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setSignerCertificateStoreFormat signerCertificateStoreFormat} property.
	 */
	public void setSignerCertificateStoreFormatByName(String value) {
		try {
			if (value != null) {			
			// This must stay identical to the other store-format name tables.
			if (value.equalsIgnoreCase("USER"))
				setSignerCertificateStoreFormat(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setSignerCertificateStoreFormat(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setSignerCertificateStoreFormat(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setSignerCertificateStoreFormat(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setSignerCertificateStoreFormat(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setSignerCertificateStoreFormat(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setSignerCertificateStoreFormat(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setSignerCertificateStoreFormat(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setSignerCertificateStoreFormat(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setSignerCertificateStoreFormat(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setSignerCertificateStoreFormat(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setSignerCertificateStoreFormat(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setSignerCertificateStoreFormat(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setSignerCertificateStoreFormat(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setSignerCertificateStoreFormat(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setSignerCertificateStoreFormat(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setSignerCertificateStoreFormat(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setSignerCertificateStoreFormat(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setSignerCertificateStoreFormat(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setSignerCertificateStoreFormat(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setSignerCertificateStoreFormat(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setSignerCertificateStoreFormat(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setSignerCertificateStoreFormat(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setSignerCertificateStoreFormat(99);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves the certificate format name.
	 */
	public String getSignerCertificateFormatName() {
		return core.signerCertificate().getFormat();
	}

	/**
	 * Sets the certificate format name.
	 */
	public void setSignerCertificateFormatName(String value) {
		try {
			core.signerCertificate().setFormat(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public void setSignerCertificateSigningKeyType(
			/* int */ int value) {
		try {
			core.signerCertificate().setSigningKeyType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate public key algorithm.
	 */
	public String getSignerCertificateKeyAlgorithm() {
		return core.signerCertificate().getPublicKeyAlgorithm();
	}

	/**
	 * Gets the certificate private key's name.
	 */
	public String getSignerCertificatePrivateKeyName() {
		return core.signerCertificate().getKeyName();
	}

	/**
	 * Gets the certificate private key algorithm.
	 */
	public String getSignerCertificatePrivateKeyAlgorithm() {
		return core.signerCertificate().getPrivateKeyAlgorithm();
	}

	/**
	 * The vendor of the selected cryptographic service.
	 */
	public String getSignerCertificateVendor() {
		return core.signerCertificate().getProvider();
	}

	/**
	 * The signer of the certificate.
	 */
	public String getSignerCertificateSigner() {
		return core.signerCertificate().getSigner();
	}

	/**
	 * The signer of the certificate.
	 */
	public void setSignerCertificateSigner(String value) {
		try {
			core.signerCertificate().setSigner(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public int getSignerCertificateSigningKeyType() {
		return core.signerCertificate().getSigningKeyType();
	}

	/**
	 * The organization of the certificate's subject.
	 */
	public String getSignerCertificateOrganization() {
		return core.signerCertificate().getOrganization();
	}

	/**
	 * Whether FIPS mode is enabled.
	 */
	public boolean isFipsModeEnabled() {
		return core.isFipsModeEnabled();
	}

	/**
	 * Whether FIPS mode is enabled.
	 */
	public void setFipsModeEnabled(
			boolean value) {
		try {
			core.setFipsModeEnabled(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The name or subject of the client certificate.
	 */
	public String getClientCertificateSubject() {
		// The client certificate has no clear, create or load methods in this class. It is reached
		// only through core.clientCertificate(), without a null check.
		return core.clientCertificate().getSubject();
	}

	/**
	 * The certificate data.
	 */
	public byte[] getClientCertificateData() {
		return core.clientCertificate().getData();
	}

	/**
	 * The certificate data.
	 * @param value The certificate data.
	 */
	public void setClientCertificateData(
			byte[] value) {
		try {
			// The array is cloned before storing.
			core.clientCertificate().setData(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data from a slice of the given array.
	 */
	public void setClientCertificateData(byte[] value, /* int */ int start, /* int */ int len) {
		try {
			core.clientCertificate().setData(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the certificate data.
	 * @param value The certificate data.
	 */
	public void setClientCertificateData(
			String value) {
		try {
			// This encodes with the platform default charset. A null value fails with
			// NullPointerException, which is not wrapped.
			core.clientCertificate().setData(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The issuer of the client certificate.
	 */
	public String getClientCertificateIssuer() {
		return core.clientCertificate().getIssuer();
	}

	/**
	 * The certificate serial number.
	 */
	public String getClientCertificateSerial() {
		return core.clientCertificate().getSerial();
	}

	/**
	 * A friendly name for the certificate.
	 */
	public void setClientCertificateFriendlyName(String value) {
		try {
			core.clientCertificate().setFriendlyName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * A hash of the client certificate.
	 */
	public String getClientCertificateHash() {
		return core.clientCertificate().getHash();
	}

	/**
	 * The algorithm of the client certificate.
	 */
	public String getClientCertificateAlgorithm() {
		return core.clientCertificate().getAlgorithm();
	}

	/**
	 * The location of the certificate.
	 */
	public String getClientCertificateLocation() {
		return core.clientCertificate().getLocation();
	}

	/**
	 * The password associated with the certificate.
	 */
	public void setClientCertificatePassword(String value) {
		try {
			core.clientCertificate().setPassword(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The certificate store.
	 */
	public String getClientCertificateStore() {
		return core.clientCertificate().getStorePath();
	}

	/**
	 * Indicates whether the certificate is valid.
	 */
	public boolean isClientCertificateValid() {
		return core.clientCertificate().isValid();
	}

	/**
	 * A fingerprint for the client certificate.
	 */
	public String getClientCertificateFingerprint() {
		return core.clientCertificate().getFingerprint();
	}

	/**
	 * Certificate Issuer Distinguished Name.
	 */
	public String getClientCertificateIssuerDn() {
		return core.clientCertificate().getIssuerName();
	}

	/**
	 * Certificate Subject Distinguished Name.
	 */
	public String getClientCertificateSubjectDn() {
		return core.clientCertificate().getSubjectDn();
	}

	/**
	 * Sets the alias for the certificate.
	 */
	public void setClientCertificateAlias(String value) {
		try {
			core.clientCertificate().setAlias(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the version of the client certificate.
	 */
	public int getClientCertificateVersion() {
		return core.clientCertificate().getVersion();
	}

	/**
	 * The name of the certificate store.
	 */
	public String getClientCertificateStoreName() {
		return core.clientCertificate().getStoreName();
	}

	/**
	 * The type of the certificate store.
	 */
	public String getClientCertificateStoreType() {
		return String.valueOf(core.clientCertificate().getStoreType());
	}

	/**
	 * Returns raw data of the certificate.
	 */
	public byte[] getClientCertificateRawData() {
		return core.clientCertificate().getRaw();
	}

	/**
	 * Sets raw data for the certificate.
	 * @param value Certificate data in a raw binary format.
	 */
	public void setClientCertificateRawData(
			byte[] value) {
		try {
			core.clientCertificate().setRaw(value != null ? value.clone() : null);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate from a slice of the given array.
	 */
	public void setClientCertificateRawData(byte[] value, /* int */ int start, /* int */ int len) {
		try {
			core.clientCertificate().setRaw(StringUtil.copySlice(value, start,len));
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets raw data for the certificate.
	 */
	public void setClientCertificateRawDataText(
			String value) {
		try {
			// This encodes with the platform default charset. A null value fails before the call.
			core.clientCertificate().setRaw(value.getBytes());
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * External information associated with the certificate.
	 */
	public String getClientCertificateInfo() {
		return core.clientCertificate().getInfo();
	}

	/**
	 * External information associated with the certificate.
	 * @param value Certificate info to set.
	 */
	public void setClientCertificateInfo(
			String value) {
		try {
			core.clientCertificate().setInfo(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 */
	public int getClientCertificateStoreFormat() {
		return core.clientCertificate().getStoreType();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getClientCertificateStoreFormat clientCertificateStoreFormat} property.
	 */
	public String getClientCertificateStoreFormatName() {
		try {
			// This uses the same code table as the other store-format getters.
			int value = getClientCertificateStoreFormat();
			switch (value) {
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
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The format of the certificate storage.
	 * @param value The storage format of certificate.
	 */
	public void setClientCertificateStoreFormat(
			/* int */ int value) {
		try {
			core.clientCertificate().setStoreType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setClientCertificateStoreFormat clientCertificateStoreFormat} property.
	 */
	public void setClientCertificateStoreFormatByName(String value) {
		try {
			if (value != null) {			
			// This must stay identical to the other store-format name tables.
			if (value.equalsIgnoreCase("USER"))
				setClientCertificateStoreFormat(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setClientCertificateStoreFormat(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setClientCertificateStoreFormat(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setClientCertificateStoreFormat(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setClientCertificateStoreFormat(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setClientCertificateStoreFormat(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setClientCertificateStoreFormat(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setClientCertificateStoreFormat(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setClientCertificateStoreFormat(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setClientCertificateStoreFormat(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setClientCertificateStoreFormat(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setClientCertificateStoreFormat(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setClientCertificateStoreFormat(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setClientCertificateStoreFormat(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setClientCertificateStoreFormat(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setClientCertificateStoreFormat(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setClientCertificateStoreFormat(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setClientCertificateStoreFormat(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setClientCertificateStoreFormat(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setClientCertificateStoreFormat(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setClientCertificateStoreFormat(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setClientCertificateStoreFormat(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setClientCertificateStoreFormat(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setClientCertificateStoreFormat(99);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves the certificate format name.
	 */
	public String getClientCertificateFormatName() {
		return core.clientCertificate().getFormat();
	}

	/**
	 * Sets the certificate format name.
	 */
	public void setClientCertificateFormatName(String value) {
		try {
			core.clientCertificate().setFormat(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public void setClientCertificateSigningKeyType(
			/* int */ int value) {
		try {
			core.clientCertificate().setSigningKeyType(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Gets the certificate public key algorithm.
	 */
	public String getClientCertificateKeyAlgorithm() {
		return core.clientCertificate().getPublicKeyAlgorithm();
	}

	/**
	 * Gets the certificate private key's name.
	 */
	public String getClientCertificatePrivateKeyName() {
		return core.clientCertificate().getKeyName();
	}

	/**
	 * Gets the certificate private key algorithm.
	 */
	public String getClientCertificatePrivateKeyAlgorithm() {
		return core.clientCertificate().getPrivateKeyAlgorithm();
	}

	/**
	 * The vendor of the selected cryptographic service.
	 */
	public String getClientCertificateVendor() {
		return core.clientCertificate().getProvider();
	}

	/**
	 * The signer of the certificate.
	 */
	public String getClientCertificateSigner() {
		return core.clientCertificate().getSigner();
	}

	/**
	 * The signer of the certificate.
	 */
	public void setClientCertificateSigner(String value) {
		try {
			core.clientCertificate().setSigner(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Preferred signing key type for certificate search.
	 */
	public int getClientCertificateSigningKeyType() {
		return core.clientCertificate().getSigningKeyType();
	}

	/**
	 * The organization of the certificate's subject.
	 */
	public String getClientCertificateOrganization() {
		return core.clientCertificate().getOrganization();
	}

	/**
	 * Specifies the secure transport mode.
	 */
	public int getSslMode() {
		return core.getSslMode();
	}

	/**
	 * Retrieves the Enum string name for the {@link #getSslMode sslMode} property.
	 */
	public String getSslModeName() {
		try {
			// The same numbering as the sslXxx constants. Values outside 0 to 3 are rejected.
			int value = getSslMode();
			switch (value) {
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
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the secure transport mode.
	 * @param value The default value is 0x00000003 (NONE).
	 */
	public void setSslMode(
			/* int */ int value) {
		try {
			core.setSslMode(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the Enum string name for the {@link #setSslMode sslMode} property.
	 */
	public void setSslModeName(String value) {
		try {
			if (value != null) {			
			// These names must match getSslModeName. "NONE" selects 3, the constructor default.
			if (value.equalsIgnoreCase("AUTOMATIC"))
				setSslMode(0);
			else if (value.equalsIgnoreCase("IMPLICIT"))
				setSslMode(1);
			else if (value.equalsIgnoreCase("EXPLICIT"))
				setSslMode(2);
			else if (value.equalsIgnoreCase("NONE"))
				setSslMode(3);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
			else
				throw new ApiException("The Enum string value can't be null.");
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the version (protocol) of SSL.
	 */
	public String getSslVersion() {
		return core.getSslVersion();
	}

	/**
	 * Specifies the version (protocol) of SSL.
	 * @param value The default value is "".
	 */
	public void setSslVersion(
			String value) {
		try {
			core.setSslVersion(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Determines the timeout period before failing.
	 */
	public int getTimeout() {
		return core.getTimeout();
	}

	/**
	 * Determines the timeout period before failing.
	 * @param value The default value is 60.
	 */
	public void setTimeout(
			/* int */ int value) {
		try {
			// The value is passed to the session unchanged. The constructor default is 60, and the
			// unit is decided by the session.
			core.setTimeout(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The local host name.
	 */
	public String getLocalHostName() {
		return core.getLocalHostName();
	}

	/**
	 * The local host name.
	 */
	public void setLocalHostName(
			String value) {
		try {
			core.setLocalHostName(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets the path of the log file.
	 */
	public void setLogFilePath(
			String value) {
		try {
			core.setLogFilePath(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Specifies the message content as bytes.
	 * @param value Content of the property.
	 */
	public void setBodyBytes(
			byte[] value) {
		try {
			// The array is passed as given, without the clone used by the certificate and image
			// setters. Later changes by the caller may therefore be visible to the session.
			core.setBodyBytes(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This returns the session's value for the named custom header. Session failures are wrapped
	 * in ConnectionClosedException.
	 */
	public String getCustomHeader(
			String header) {
		String ret;
		try {
			{
				ret = core.getCustomHeader(header);
				return ret;}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Resets the state of the control.
	 */
	public void resetState() {
		try {
			core.resetState();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Closes all connections.
	 */
	public void disconnect() {
		try {
			core.disconnect();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Connects to a server.
	 */
	public void connect() {
		try {
			core.connect();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sends a message.
	 */
	public void send() {
		try {
			core.send();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Signs out of the server.
	 */
	public void logout() {
		try {
			core.logout();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Sets a header line.
	 * @param line The header line.
	 */
	public void setHeaderLine(
			String line) {
		try {
			core.setHeaderLine(line);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This returns the session's header line for headerName. Session failures are wrapped like
	 * every other call.
	 */
	public String getHeaderLine(
			String headerName) {
		String ret;
		try {
			{
				ret = core.getHeaderLine(headerName);
				return ret;}
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Closes the current session.
	 */
	public void quit() {
		try {
			core.quit();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This forwards the abort request to the session. Failures are wrapped in
	 * ConnectionClosedException.
	 */
	public void abort() {
		try {
			core.abort();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Resets any properties and collections to their default value.
	 */
	public void resetSettings() {
		try {
			core.resetSettings();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The stream is handed to the session as given. The caller must keep it readable until it has
	 * been used.
	 */
	public void setBodyStream(
			InputStream value) {
		try {
			core.setBodyStream(value);
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Retrieves a message from the server.
	 */
	public void receive() {
		try {
			core.receive();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Deletes a message from the server.
	 */
	public void deleteMessage() {
		try {
			core.deleteMessage();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Releases the resources of this class.
	 */
	public void dispose() {
		try {
			// This is the only method that checks core for null, so calling it on a client whose
			// session was never created does nothing.
			if (core != null) core.dispose();
		} catch (ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	@Override
	public void logEvent(
			String message, /* int */ int logLevel, String tag) {
		// Events are dropped silently when no listener is set. The message, level and tag are
		// passed through unchanged.
		if (listener != null) listener.logEvent(message, logLevel, tag);
	}

	@Override
	public void logLevel(
			/* int */ int max) {
		// This passes the maximum level to the listener, if there is one.
		if (listener != null) listener.logLevel(max);
	}

	@Override
	public void logWarning(
			/* int */ int level, String message) {
		// The level and message are forwarded in the same order. Nothing is recorded without a
		// listener.
		if (listener != null) listener.logWarning(level, message);
	}

	@Override
	public void logMessage(
			/* int */ int level, String message) {
		// Warnings go to the listener unchanged, or are dropped when none is set.
		if (listener != null) listener.logMessage(level, message);
	}

	@Override
	public void writeEntry(
			byte[] buffer, String direction, String facility, String peer, boolean[] cancel) {
		// The cancel array is shared with the listener, so a listener can set its element to
		// signal back to the caller. With no listener it is left untouched.
		if (listener != null) listener.writeEntry(buffer, direction, facility, peer, cancel);
	}

	@Override
	public void writeHeader(
			String text) {
		// The text is forwarded only when a listener is set.
		if (listener != null) listener.writeHeader(text);
	}

	@Override
	public void logCode(
			/* int */ int value) {
		// The verbosity value goes only to the listener. This class keeps no copy of it.
		if (listener != null) listener.logCode(value);
	}

	@Override
	public void logMetric(
			/* int */ int counter, /* long */ long value, /* int */ int units) {
		// The counter, value and units are passed through unchanged. They are dropped when no
		// listener is set.
		if (listener != null) listener.logMetric(counter, value, units);
	}
}
