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
	private Vector cookieEntries = new Vector();
	private Vector qualityOfServiceEntries = new Vector();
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
	public void setConnected(boolean value) {
		sender.setFlag(value);
	}

	public String getPassword() {
		return sender.getPassword();
	}

	public void setPassword(String value) {
		sender.setPassword(value);
	}

	/** The user of the HTTP authentication. */
	public String getUser() {
		return sender.getUser();
	}

	public void setUser(String value) {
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
	public String getUrl() {
		return sender.getUrl();
	}

	public void setUrl(String value) {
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
	public Vector getCookieEntries() {
		return this.cookieEntries;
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
	public String getDigestAlgorithm() {
		return sender.getDigestAlgorithm();
	}

	public void setDigestAlgorithm(String value) {
		sender.setDigestAlgorithm(value);
	}

	/** 0 sync, 1 async. */
	public int getResponseType() {
		return sender.getResponseType();
	}

	public void setResponseType(int value) {
		sender.setResponseType(value);
	}

	/** The RNIF version: 0 RNIF 1.1, 1 RNIF 2.0. */
	public int getRnifVersion() {
		return sender.getRnifVersion();
	}

	public void setRnifVersion(int value) {
		sender.setRnifVersion(value);
	}

	/** The secure transport flag of the delivery header. */
	public boolean isSecureTransportRequired() {
		return sender.isSecureTransportRequired();
	}

	public void setSecureTransportRequired(boolean value) {
		sender.setSecureTransportRequired(value);
	}

	// ---- the business message

	public Vector getAttachments() {
		return sender.getParts();
	}

	/** The service content: the business document. */
	public String getServiceContent() {
		return sender.getServiceContent();
	}

	public void setServiceContent(String value) {
		sender.setServiceContent(value);
	}

	/** The preamble XML. */
	public String getPreambleXml() {
		return sender.getPreambleXml();
	}

	public void setPreambleXml(String value) {
		sender.setPreambleXml(value);
	}

	/** The delivery header XML. */
	public String getDeliveryHeaderXml() {
		return sender.getDeliveryHeaderXml();
	}

	public void setDeliveryHeaderXml(String value) {
		sender.setDeliveryHeaderXml(value);
	}

	/** The service header XML. */
	public String getServiceHeaderXml() {
		return sender.getServiceHeaderXml();
	}

	public void setServiceHeaderXml(String value) {
		sender.setServiceHeaderXml(value);
	}

	/** Action code of the message. */
	public String getResponseActionCode() {
		return sender.getResponseActionCode();
	}

	public void setResponseActionCode(String value) {
		sender.setResponseActionCode(value);
	}

	/** Whether the message is an action message. */
	public boolean isAction() {
		return sender.isAction();
	}

	public void setAction(boolean value) {
		sender.setActionFlag(value);
	}

	/** The standard name of the action message. */
	public String getMessageStandard() {
		return sender.getMessageStandard();
	}

	public void setMessageStandard(String value) {
		sender.setMessageStandard(value);
	}

	/** Whether the message is a signal message. */
	public boolean isSignal() {
		return sender.isSignal();
	}

	public void setSignal(boolean value) {
		sender.setSignalFlag(value);
	}

	public String getSignalCode() {
		return sender.getSignalCode();
	}

	public void setSignalCode(String value) {
		sender.setSignalCode(value);
	}

	/** The version of the signal. */
	public String getSignalVersion() {
		return sender.getSignalVersion();
	}

	public void setSignalVersion(String value) {
		sender.setSignalVersion(value);
	}

	/** Whether the message answers another one. */
	public boolean isResponse() {
		return sender.isResponse();
	}

	public void setResponse(boolean value) {
		sender.setResponse(value);
	}

	/** The action code of the message answered. */
	public String getRequestActionCode() {
		return sender.getRequestActionCode();
	}

	public void setRequestActionCode(String value) {
		sender.setRequestActionCode(value);
	}

	public String getRequestMessageStandard() {
		return sender.getRequestMessageStandard();
	}

	public void setRequestMessageStandard(String value) {
		sender.setRequestMessageStandard(value);
	}

	public String getRequestStandardVersion() {
		return sender.getRequestStandardVersion();
	}

	public void setRequestStandardVersion(String value) {
		sender.setRequestStandardVersion(value);
	}

	/** The date and time of the message. */
	public String getDateTime() {
		return sender.getDateTime();
	}

	public void setDateTime(String value) {
		sender.setDateTime(value);
	}

	/** The receiver of the message. */
	public String getReceiverLocation() {
		return sender.getReceiverLocation();
	}

	public void setReceiverId(String value) {
		sender.setReceiverId(value);
	}

	/** The sender of the message. */
	public String getReceiverId() {
		return sender.getReceiverId();
	}

	public void setSenderId(String value) {
		sender.setSenderId(value);
	}

	public String getSenderLocation() {
		return sender.getSenderLocation();
	}

	public void setSenderLocation(String value) {
		sender.setSenderLocation(value);
	}

	/** The tracking id of the message. */
	public String getTrackingId() {
		return sender.getTrackingId();
	}

	public void setTrackingId(String value) {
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
	public String getFromRoleCode() {
		return sender.getFromRoleCode();
	}

	public void setFromRoleCode(String value) {
		sender.setFromRoleCode(value);
	}

	public String getFromServiceCode() {
		return sender.getFromServiceCode();
	}

	public void setFromServiceCode(String value) {
		sender.setFromServiceCode(value);
	}

	/** The role and service of the receiver. */
	public String getToRoleCode() {
		return sender.getToRoleCode();
	}

	public void setToRoleCode(String value) {
		sender.setToRoleCode(value);
	}

	public String getToServiceCode() {
		return sender.getToServiceCode();
	}

	public void setToServiceCode(String value) {
		sender.setToServiceCode(value);
	}

	/** The global usage code: 0 test, 1 production. */
	public int getUsageCode() {
		return sender.getUsageCode();
	}

	public void setUsageCode(int value) {
		sender.setUsageCode(value);
	}

	/** The partner who started the process: its id, whether it is known, its location and URI. */
	public String getInitiatingPartnerId() {
		return sender.getInitiatingPartnerId();
	}

	public void setInitiatingPartnerId(String value) {
		sender.setInitiatingPartnerId(value);
	}

	public boolean isKnownInitiatingPartner() {
		return sender.isKnownInitiatingPartner();
	}

	public void setKnownInitiatingPartner(boolean value) {
		sender.setKnownInitiatingPartner(value);
	}

	public String getLocationId() {
		return sender.getLocationId();
	}

	public void setLocationId(String value) {
		sender.setLocationId(value);
	}

	public String getUniformResourceLocator() {
		return sender.getUniformResourceLocator();
	}

	public void setUniformResourceLocator(String value) {
		sender.setUniformResourceLocator(value);
	}

	/** The payload binding id and the PIP: code, instance id and version. */
	public String getPayloadBindingId() {
		return sender.getPayloadBindingId();
	}

	public void setPayloadBindingId(String value) {
		sender.setPayloadBindingId(value);
	}

	public String getPipCode() {
		return sender.getPipCode();
	}

	public void setPipCode(String value) {
		sender.setPipCode(value);
	}

	public String getPipInstanceId() {
		return sender.getPipInstanceId();
	}

	public void setPipInstanceId(String value) {
		sender.setPipInstanceId(value);
	}

	public String getPipVersion() {
		return sender.getPipVersion();
	}

	public void setPipVersion(String value) {
		sender.setPipVersion(value);
	}

	/** Quality of service entries of the service header (NameValue: classification code and value). */
	public Vector getQualityOfServiceEntries() {
		return this.qualityOfServiceEntries;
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
	public void addHeader(String name, String value) {
		sender.addHeader(name, value);
	}

	/**
	 * Builds and posts the message. The cookies and the quality of service entries go to the sender
	 * first; afterwards the cookie list holds the cookies the server set too, and the server
	 * certificate is the one of the last handshake.
	 */
	public void execute() {
		Vector cookies = new Vector();
		for (int i = 0; i < this.cookieEntries.size(); i++) {
			ListEntry entry = (ListEntry) this.cookieEntries.elementAt(i);
			cookies.addElement(new Cookie(entry.getName(), entry.getValue()));
		}
		sender.setCookies(cookies);
		Vector qos = sender.getQualityOfServiceItems();
		qos.clear();
		for (int i = 0; i < this.qualityOfServiceEntries.size(); i++) {
			NameValue item = (NameValue) this.qualityOfServiceEntries.elementAt(i);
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
					this.cookieEntries.addElement(new ListEntry(cookie.getName(), cookie.getValue()));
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
		for (int i = 0; i < this.cookieEntries.size(); i++) {
			ListEntry entry = (ListEntry) this.cookieEntries.elementAt(i);
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/** Resets the message: its fields, attachments and quality of service entries. */
	public void reset() {
		sender.reset();
		this.qualityOfServiceEntries.clear();
	}

	public void interrupt() {
		sender.interrupt();
	}

	public void dispose() {
		sender.dispose();
	}
}
