package WelveVex;

import java.util.Vector;

/**
 * The engine under SecureMailClient: the RosettaNet (RNIF) sender, RnifClient, under the names the
 * facade calls. The facade is the RNIF component (its enums are the RNIF encryption types
 * NO_ENCRYPTION, ENCRYPT_SERVICE_CONTENT and ENCRYPT_PAYLOAD_CONTAINER, the global usage code
 * TEST or PRODUCTION, the response type SYNC or ASYNC and RNIF version 1 or 2, the encrypting
 * algorithm 3DES and the signature algorithm sha-256), but its property names tell nothing of the
 * RNIF fields: those keep their places, in the order of the facade (the RNIF names in alphabetical
 * order, each matched by its type), and are handed on to the RnifClient member that holds the
 * same field. Members that RnifClient holds under the facade's own name (Password, Charset,
 * UserAgent, LocalHost, LocalPort) are its HTTP settings. The cookie list and the quality of
 * service list are kept as the facade fills them (ListEntry and NameValue entries) and handed to
 * the sender on execute. Events of the sender go to the owner when it is a ClientEventSink:
 * Connected (onLog), Disconnected (onError), Error (onProgress), Redirect (onFlags), SetCookie
 * (onMessage), SSLServerAuthentication (onData), SSLStatus (onText) and Transfer (onBinary).
 */
class RnifClientEngine {
	/** True while the owner applies its defaults. */
	public boolean initializing = false;

	private ClientEventSink sink = null;
	private final Sender sender;
	private String encryptingAlgorithm = "";
	private Vector entries = new Vector();
	private Vector nameValues = new Vector();
	private FirewallSettings firewall = new FirewallSettings();
	private HttpProxy httpProxy = new HttpProxy();
	private CertificateInfo clientCertificate = null;
	private CertificateInfo altCertificate = null;
	private CertificateInfo serverCertificate = null;

	RnifClientEngine(Object owner, Object context) {
		if (owner instanceof ClientEventSink) {
			this.sink = (ClientEventSink) owner;
		}
		this.sender = new Sender(context);
	}

	/** The RNIF sender with its events handed to the sink. */
	private final class Sender extends RnifClient {
		Sender(Object context) {
			super(null, context);
		}

		@Override
		public void notifyText(int code, String text) {
			if (sink != null)
				sink.onLog(code, text);
		}

		@Override
		public void notifyCodeText(int code, String text) {
			if (sink != null)
				sink.onError(code, text);
		}

		@Override
		public void notifyCode(int code, String text) {
			if (sink != null)
				sink.onProgress(code, text);
		}

		@Override
		public void notifyFlags(String location, boolean[] accept) {
			if (sink != null)
				sink.onFlags(location, accept);
		}

		@Override
		public void notifyResource(String name, String value, String expires, String domain, String path, boolean secure) {
			if (sink != null)
				sink.onMessage(name, value, expires, domain, path, secure);
		}

		@Override
		public void notifyData(int direction, long count, byte[] data) {
			super.notifyData(direction, count, data);
			if (sink != null)
				sink.onBinary(direction, this.counters[direction].total(), this.counters[direction].percent(), data);
		}

		@Override
		public void notifyMessage(String text) {
			if (sink != null)
				sink.onText(text);
		}

		@Override
		public void notifyServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
			if (sink != null)
				sink.onData(certificate, subject, issuer, status, accept);
		}
	}

	// ---- connection and HTTP settings

	/** Connected: false closes an open connection. */
	public void setStrictMode(boolean value) {
		sender.setFlag(value);
	}

	public String getPassword() {
		return sender.getPassword();
	}

	public void setPassword(String value) {
		sender.setPassword(value);
	}

	/** The user of the HTTP authentication. */
	public String getRequestId() {
		return sender.getUser();
	}

	public void setRequestId(String value) {
		sender.setUser(value);
	}

	public String getCharset() {
		return sender.getCharset();
	}

	public void setCharset(String value) {
		sender.setCharset(value);
	}

	/** The charset that attachment data is read as text with: the charset of the request. */
	public String getAttachmentDataCharset() {
		return sender.getCharset();
	}

	public String getUserAgent() {
		return sender.getUserAgent();
	}

	public void setUserAgent(String value) {
		sender.setUserAgent(value);
	}

	public String getLocalHost() {
		return sender.getLocalHost();
	}

	public void setLocalHost(String value) {
		sender.setLocalHost(value);
	}

	public String getLocalPort() {
		return sender.getLocalPort();
	}

	public void setLocalPort(String value) {
		sender.setLocalPort(value);
	}

	/** The timeout of the request, in seconds. */
	public int getConnectTimeout() {
		return sender.getTimeout();
	}

	public void setConnectTimeout(int value) {
		sender.setTimeout(value);
	}

	/** The URL the message is posted to. */
	public String getTraceFile() {
		return sender.getUrl();
	}

	public void setTraceFile(String value) {
		sender.setUrl(value);
	}

	/** The firewall; null until the owner sets one again after clearing it. */
	public FirewallSettings getProxySettings() {
		return this.firewall;
	}

	public void setProxySettings(FirewallSettings value) {
		this.firewall = value;
		sender.setFirewall(value);
	}

	/** The HTTP proxy: its host, port, user and password, and how TLS goes through it. */
	public HttpProxy getHttpProxy() {
		return this.httpProxy;
	}

	public void setHttpProxy(HttpProxy value) {
		this.httpProxy = value;
		sender.setProxy(value);
	}

	/** Cookies sent with the request (ListEntry name and value); the server's cookies are added. */
	public Vector getEntries() {
		return this.entries;
	}

	// ---- certificates

	/** The certificate (with its private key) that decrypts the reply. */
	public CertificateInfo getMessageCertificate() {
		return sender.getDecryptionCert();
	}

	public void setMessageCertificate(CertificateInfo value) {
		sender.setDecryptionCert(value);
	}

	/** The partner's certificate that the payload is encrypted for. */
	public CertificateInfo getPayloadCertificate() {
		return sender.getEncryptionCert();
	}

	public void setPayloadCertificate(CertificateInfo value) {
		sender.setEncryptionCert(value);
	}

	/** The certificate (with its private key) that signs the message. */
	public CertificateInfo getSigningCertificate() {
		return sender.getSignerCert();
	}

	public void setSigningCertificate(CertificateInfo value) {
		sender.setSignerCert(value);
	}

	/** The partner's certificate that the signature of the reply is checked with. */
	public CertificateInfo getPartnerCertificate() {
		return sender.getVerifyingCert();
	}

	public void setPartnerCertificate(CertificateInfo value) {
		sender.setVerifyingCert(value);
	}

	/** The TLS client certificate. */
	public CertificateInfo getClientCertificate() {
		return this.clientCertificate;
	}

	public void setClientCertificate(CertificateInfo value) {
		this.clientCertificate = value;
		sender.setKeyMaterial(value);
	}

	/** A server certificate accepted although the default trust refuses it. */
	public CertificateInfo getAltCertificate() {
		return this.altCertificate;
	}

	public void setAltCertificate(CertificateInfo value) {
		this.altCertificate = value;
		sender.setCertificate((CertificateHolder) value);
	}

	/** The certificate the server presented in the last TLS handshake. */
	public CertificateInfo getServerCertificate() {
		return this.serverCertificate;
	}

	// ---- security

	public String getEncryptionAlgorithm() {
		return this.encryptingAlgorithm;
	}

	public void setEncryptionAlgorithm(String value) {
		sender.d(value);
		this.encryptingAlgorithm = value;
	}

	/** 0 no encryption, 1 the service content, 2 the payload container. */
	public int getEncryptionMode() {
		return sender.getEncryptionType();
	}

	public void setEncryptionMode(int value) {
		sender.setEncryptionType(value);
	}

	/** The signature algorithm. */
	public String getSslPayloadCertAuth() {
		return sender.getDigestAlgorithm();
	}

	public void setSslPayloadCertAuth(String value) {
		sender.setDigestAlgorithm(value);
	}

	/** 0 sync, 1 async. */
	public int getSslPayloadCertEncryptionCode() {
		return sender.getResponseType();
	}

	public void setSslPayloadCertEncryption(int value) {
		sender.setResponseType(value);
	}

	/** The RNIF version: 0 RNIF 1.1, 1 RNIF 2.0. */
	public int getSslPayloadCertModeCode() {
		return sender.getRnifVersion();
	}

	public void setSslPayloadCertMode(int value) {
		sender.setRnifVersion(value);
	}

	/** The secure transport flag of the delivery header. */
	public boolean isSslPayloadCertSecure() {
		return sender.isSecureTransportRequired();
	}

	public void setSslPayloadCertSecure(boolean value) {
		sender.setSecureTransportRequired(value);
	}

	// ---- the business message

	public Vector getAttachments() {
		return sender.getParts();
	}

	/** The service content: the business document. */
	public String getSslPayloadCertHost() {
		return sender.getServiceContent();
	}

	public void setSslPayloadCertHost(String value) {
		sender.setServiceContent(value);
	}

	/** The preamble XML. */
	public String getDefaultCharset() {
		return sender.getPreambleXml();
	}

	public void setDefaultCharset(String value) {
		sender.setPreambleXml(value);
	}

	/** The delivery header XML. */
	public String getProfileName() {
		return sender.getDeliveryHeaderXml();
	}

	public void setProfileName(String value) {
		sender.setDeliveryHeaderXml(value);
	}

	/** The service header XML. */
	public String getSslPayloadCertPort() {
		return sender.getServiceHeaderXml();
	}

	public void setSslPayloadCertPort(String value) {
		sender.setServiceHeaderXml(value);
	}

	/** Action code of the message. */
	public String getKeyStore() {
		return sender.getResponseActionCode();
	}

	public void setKeyStore(String value) {
		sender.setResponseActionCode(value);
	}

	/** Whether the message is an action message. */
	public boolean isSslEnabled() {
		return sender.isAction();
	}

	public void setSslEnabled(boolean value) {
		sender.setActionFlag(value);
	}

	/** The standard name of the action message. */
	public String getServerName() {
		return sender.getMessageStandard();
	}

	public void setServerName(String value) {
		sender.setMessageStandard(value);
	}

	/** Whether the message is a signal message. */
	public boolean isSslPayloadCertPrivate() {
		return sender.isSignal();
	}

	public void setSslPayloadCertPrivate(boolean value) {
		sender.setSignalFlag(value);
	}

	public String getSslPayloadCertUser() {
		return sender.getSignalCode();
	}

	public void setSslPayloadCertUser(String value) {
		sender.setSignalCode(value);
	}

	/** The version of the signal. */
	public String getSslPayloadCertRealm() {
		return sender.getSignalVersion();
	}

	public void setSslPayloadCertRealm(String value) {
		sender.setSignalVersion(value);
	}

	/** Whether the message answers another one. */
	public boolean isSslPayloadCertEnabled() {
		return sender.isResponse();
	}

	public void setSslPayloadCertEnabled(boolean value) {
		sender.setResponse(value);
	}

	/** The action code of the message answered. */
	public String getTimeout() {
		return sender.getRequestActionCode();
	}

	public void setTimeout(String value) {
		sender.setRequestActionCode(value);
	}

	public String getFromAddress() {
		return sender.getRequestMessageStandard();
	}

	public void setFromAddress(String value) {
		sender.setRequestMessageStandard(value);
	}

	public String getToAddress() {
		return sender.getRequestStandardVersion();
	}

	public void setToAddress(String value) {
		sender.setRequestStandardVersion(value);
	}

	/** The date and time of the message. */
	public String getCcAddress() {
		return sender.getDateTime();
	}

	public void setCcAddress(String value) {
		sender.setDateTime(value);
	}

	/** The receiver of the message. */
	public String getBccAddress() {
		return sender.getReceiverLocation();
	}

	public void setBccAddress(String value) {
		sender.setReceiverId(value);
	}

	/** The sender of the message. */
	public String getSmtpHost() {
		return sender.getReceiverId();
	}

	public void setSmtpHost(String value) {
		sender.setSenderId(value);
	}

	public String getSmtpUser() {
		return sender.getSenderLocation();
	}

	public void setSmtpUser(String value) {
		sender.setSenderLocation(value);
	}

	/** The tracking id of the message. */
	public String getSmtpPassword() {
		return sender.getTrackingId();
	}

	public void setSmtpPassword(String value) {
		sender.setTrackingId(value);
	}

	/** The instance id of the response message. */
	public String getResponseId() {
		return sender.getResponseInstanceId();
	}

	public void setResponseId(String value) {
		sender.setResponseInstanceId(value);
	}

	/** The role and service of the sender. */
	public String getTimeoutUnit() {
		return sender.getFromRoleCode();
	}

	public void setTimeoutUnit(String value) {
		sender.setFromRoleCode(value);
	}

	public String getLogDirectory() {
		return sender.getFromServiceCode();
	}

	public void setLogDirectory(String value) {
		sender.setFromServiceCode(value);
	}

	/** The role and service of the receiver. */
	public String getOutputDirectory() {
		return sender.getToRoleCode();
	}

	public void setOutputDirectory(String value) {
		sender.setToRoleCode(value);
	}

	public String getTempDirectory() {
		return sender.getToServiceCode();
	}

	public void setTempDirectory(String value) {
		sender.setToServiceCode(value);
	}

	/** The global usage code: 0 test, 1 production. */
	public int getRuntimeMode() {
		return sender.getUsageCode();
	}

	public void setRuntimeMode(int value) {
		sender.setUsageCode(value);
	}

	/** The partner who started the process: its id, whether it is known, its location and URI. */
	public String getAuthMechanism() {
		return sender.getInitiatingPartnerId();
	}

	public void setAuthMechanism(String value) {
		sender.setInitiatingPartnerId(value);
	}

	public boolean isAuthRequired() {
		return sender.isKnownInitiatingPartner();
	}

	public void setAuthRequired(boolean value) {
		sender.setKnownInitiatingPartner(value);
	}

	public String getAuthRealm() {
		return sender.getLocationId();
	}

	public void setAuthRealm(String value) {
		sender.setLocationId(value);
	}

	public String getPop3Host() {
		return sender.getUniformResourceLocator();
	}

	public void setPop3Host(String value) {
		sender.setUniformResourceLocator(value);
	}

	/** The payload binding id and the PIP: code, instance id and version. */
	public String getPop3User() {
		return sender.getPayloadBindingId();
	}

	public void setPop3User(String value) {
		sender.setPayloadBindingId(value);
	}

	public String getPop3Password() {
		return sender.getPipCode();
	}

	public void setPop3Password(String value) {
		sender.setPipCode(value);
	}

	public String getImapHost() {
		return sender.getPipInstanceId();
	}

	public void setImapHost(String value) {
		sender.setPipInstanceId(value);
	}

	public String getImapUser() {
		return sender.getPipVersion();
	}

	public void setImapUser(String value) {
		sender.setPipVersion(value);
	}

	/** Quality of service entries of the service header (NameValue: classification code and value). */
	public Vector getNameValues() {
		return this.nameValues;
	}

	// ---- the reply

	public byte[] getResponseData() {
		return sender.aJ();
	}

	public String getResponseText() {
		return sender.aI();
	}

	// ---- methods

	public String config(String value) {
		return sender.config(value);
	}

	/** Adds a header to the request, or replaces the value of one added before. */
	public void submit(String name, String value) {
		sender.addHeader(name, value);
	}

	/**
	 * Builds and posts the message. The cookies and the quality of service entries go to the sender
	 * first; afterwards the cookie list holds the cookies the server set too, and the server
	 * certificate is the one of the last handshake.
	 */
	public void execute() {
		Vector cookies = new Vector();
		for (int i = 0; i < this.entries.size(); i++) {
			ListEntry entry = (ListEntry) this.entries.elementAt(i);
			cookies.addElement(new Cookie(entry.getName(), entry.getValue()));
		}
		sender.setCookies(cookies);
		Vector qos = sender.getQualityOfServiceItems();
		qos.clear();
		for (int i = 0; i < this.nameValues.size(); i++) {
			NameValue item = (NameValue) this.nameValues.elementAt(i);
			qos.addElement(new QualityOfServiceItem(item.getName(), item.getValue()));
		}
		if (this.httpProxy != null) {
			sender.setProxySsl(this.httpProxy.getMode());
		}
		try {
			sender.send();
		} finally {
			for (int i = 0; i < sender.getCookies().size(); i++) {
				Cookie cookie = (Cookie) sender.getCookies().elementAt(i);
				ListEntry entry = findEntry(cookie.getName());
				if (entry == null) {
					this.entries.addElement(new ListEntry(cookie.getName(), cookie.getValue()));
				} else {
					entry.setValue(cookie.getValue());
				}
			}
			CertificateHolder presented = sender.getTrustMaterial();
			if (presented.getEncoded() != null && presented.getEncoded().length > 0) {
				this.serverCertificate = new CertificateInfo(presented);
			}
		}
	}

	private ListEntry findEntry(String name) {
		for (int i = 0; i < this.entries.size(); i++) {
			ListEntry entry = (ListEntry) this.entries.elementAt(i);
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/** Resets the message: its fields, attachments and quality of service entries. */
	public void reset() {
		sender.reset();
		this.nameValues.clear();
	}

	public void interrupt() {
		sender.interrupt();
	}

	public void dispose() {
		sender.dispose();
	}
}
