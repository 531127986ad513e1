/*
 * Runs a listening server that wraps each accepted socket in an OftpSession and passes session and
 * connection events on to the listener, when that listener is a ProtocolCallbacks. Server-wide
 * settings (SFID, SSID, password, temp path, NERP signing, received-file name format, receipt
 * hash) are kept in fields, and createConnection copies them into each new session.
 * handleAttribute serves a name-based configuration interface: an attribute with no value reads a
 * setting, one with a value writes it, and a bracket argument selects one session by its
 * connection id. Certificates go through addCertificate, which checks them against the list filled
 * by loadTrustedCerts, and are then stored in the slot that certificateType selects. Listening
 * cannot be switched on until a non-blank server SSID is set.
 */
package WelveVex;

import java.io.File;
import java.net.Socket;
import java.util.Vector;

public class OftpServer extends ConnectionServer implements EngineConfig
{
	/**
	 * Set by the facade while it applies its defaults.
	 */
	public boolean initializing = false;

	/**
	 * Stays null when the constructor's listener is not a ProtocolCallbacks; every notify method
	 * then does nothing.
	 */
	private ProtocolCallbacks callbacks = null;

	private String serverSFID = "";
	private String serverSSID = "";
	private String serverPassword = "";
	private String tempPath = "";
	/**
	 * The source that loadTrustedCerts passes to TrustListImporter.importTrustList; the
	 * TrustedCertsData attribute can change it.
	 */
	private String trustedCertsData = "http://www.odette.org/TSL/TSL_OFTP2.XML";
	private boolean friendlyLogFormat = true;
	private boolean deleteOnError = true;

	/**
	 * When true, a certificate that fails verification makes addCertificate throw 690; when false,
	 * the failure is only reported and the caller goes on.
	 */
	private boolean failOnUntrustedCert = true;
	private boolean signNerpCreator = true;
	private boolean fireEndResponseOnSend = true;
	private boolean disconnectAfterEndSession = true;
	private boolean allowRouting = true;
	private boolean simplifyTransferEvent = false;
	private boolean sendCDAfterEFPA = false;

	private String virtualFileDateFormat = "MM/dd/yyyy HH:mm:ss";
	/**
	 * Store type and subject passed to TrustListImporter.exportCertificate by sendEncryptedFile.
	 */
	private int exchangeCertStoreType = 8;
	private String exchangeCertSubject = "*";
	private String receivedFileNameFormat = "%VirtualFileName%";
	/**
	 * Kept in the range 0 to 2 by handleAttribute and copied into each new session.
	 */
	private int defaultReceiptHashAlgorithm = 0;

	private int secureAuthentication = 2;
	/**
	 * Chooses which slot setCertificate writes and getSelectedCertificate reads.
	 */
	private int certificateType = 0;
	private int recipientCertificateType = 0;
	private int followRedirects = 0;
	private CertificateHolder encryptionCertificate = null;
	private CertificateHolder tlsCertificate = null;
	private CertificateHolder transportCertificate = null;
	private CertificateHolder signatureCertificate = null;
	private CertificateHolder defaultCertificate = null;
	/**
	 * The trusted certificates that loadTrustedCerts fills; addCertificate and the
	 * CheckCertTrusted attribute verify against them.
	 */
	private Vector certificates = new Vector();
	/**
	 * The partner's certificate the sessions use when the partner delivered none: the challenge
	 * of secure authentication is enveloped for it.
	 */
	private CertificateHolder trustedCertificate = null;
	/**
	 * While set, the sessions refuse the files the partners send (SFNA, file direction refused).
	 */
	private boolean readOnly = false;

	public OftpServer(Object listener, Object config)
	{
		super(listener, config);
		if (listener instanceof ProtocolCallbacks)
			callbacks = (ProtocolCallbacks)listener;
		// Runs after the base constructor, leaving the server with line count 60 and port 3305.
		setDefaults();
	}

	@Override
	public void setDefaults()
	{
		setLineCount(60);
		setPort(3305);
	}

	/**
	 * This changes no state. It only returns the certificate slot selected by the current
	 * certificateType.
	 */
	public CertificateHolder getSelectedCertificate()
	{
		return getCertificateOfType(certificateType);
	}

	/**
	 * Codes 0 and 1 both map to the default certificate, and any unknown code gives null; for
	 * example, 5 returns null.
	 */
	public CertificateHolder getCertificateOfType(int certificateType)
	{
		switch (certificateType)
		{
			case 0:
				return defaultCertificate;
			case 1:
				return defaultCertificate;
			case 2:
				return encryptionCertificate;
			case 3:
				return signatureCertificate;
			case 4:
				return transportCertificate;
			case 10:
				return tlsCertificate;
			default:
				return null;
		}
	}

	/**
	 * Verification runs first, so when it throws no slot changes. With type 0 the same key fills
	 * the default, encryption, signature and transport slots and the TLS slot is cleared:
	 * afterwards code 2 returns the key and code 10 returns null. An unknown type still verifies
	 * the key but stores it nowhere.
	 */
	public void setCertificate(CertificateHolder key) throws SqlException
	{
		addCertificate(key);
		switch (certificateType)
		{
			case 0:
				encryptionCertificate = 
					signatureCertificate =
					transportCertificate =
					defaultCertificate = key;
				tlsCertificate = null;
				break;
			case 1:
				defaultCertificate = key;
				break;
			case 2:
				encryptionCertificate = key;
				break;
			case 3:
				signatureCertificate = key;
				break;
			case 4:
				transportCertificate = key;
				break;
			case 10:
				tlsCertificate = key;
				break;
		}
	}

	public String getServerSFID()
	{
		return serverSFID;
	}

	public void setServerSFID(String value)
	{
		serverSFID = value;
	}

	public String getServerSSID()
	{
		return serverSSID;
	}

	public void setServerSSID(String value)
	{
		serverSSID = value;
	}

	public String getServerPassword()
	{
		return serverPassword;
	}

	public void setServerPassword(String value)
	{
		serverPassword = value;
	}

	public boolean isActive()
	{
		// getStatus gives 3 only while not listening, so this is true exactly while the server
		// listens.
		return getStatus() != 3;
	}

	public Vector getCertificates()
	{
		return certificates;
	}

	public void setTransferMode(boolean value)
	{
		// true becomes status 1 and so starts listening, which throws 672 if the server SSID is
		// blank.
		setStatus(value ? 1 : 3);
	}

	public int getCertificateType()
	{
		return certificateType;
	}

	public String getVirtualFileDateFormat()
	{
		return virtualFileDateFormat;
	}

	public void setCertificateType(int value)
	{
		certificateType = value;
	}

	public int getRecipientCertificateType()
	{
		return recipientCertificateType;
	}

	public void setRecipientCertificateType(int value)
	{
		recipientCertificateType = value;
	}

	public boolean isSignNerpCreator()
	{
		return signNerpCreator;
	}

	public boolean isFireEndResponseOnSend()
	{
		return fireEndResponseOnSend;
	}

	public boolean isDisconnectAfterEndSession()
	{
		return disconnectAfterEndSession;
	}

	public boolean isAllowRouting()
	{
		return allowRouting;
	}

	public boolean isSimplifyTransferEvent()
	{
		return simplifyTransferEvent;
	}

	public boolean isSendCDAfterEFPA()
	{
		return sendCDAfterEFPA;
	}

	public void setSignNerpCreator(boolean value)
	{
		signNerpCreator = value;
		// Besides storing the flag for future sessions, pushes it to each session already open in
		// connections.
		Valued2 connectionId = PlatformUtils.mapKeyIterator(connections);
		while (connectionId.isPresent())
		{
			((OftpSession)getConnection((String)connectionId.getValue())).setSignNerpCreator(value);
		}
	}

	public boolean isFriendlyLogFormat()
	{
		return friendlyLogFormat;
	}

	public boolean isDeleteOnError()
	{
		return deleteOnError;
	}

	public void configureConnection(String connectionId, String serverSFIDCode, String serverSSIDCode, String serverPassword)
	{
		// Expects a session under connectionId; of these per-session helpers, only disconnect
		// checks for a missing one.
		OftpSession session = (OftpSession)getConnection(connectionId);
		session.configure(serverSFIDCode, serverSSIDCode, serverPassword);
	}

	public void disconnect(String connectionId)
	{
		OftpSession session = (OftpSession)getConnection(connectionId);
		if (session != null)
			session.disconnect();
	}

	public void sendEncryptedFile(String connectionId, String fileName, String certificate, int optionLevel)
	{
		boolean temporary = false;
		try
		{
			// The value returned replaces the certificate argument and is then treated as a file
			// path; the finally block deletes that file whether configureConnection succeeds or
			// throws.
			certificate = TrustListImporter.exportCertificate(certificate, exchangeCertStoreType, exchangeCertSubject, tempPath, lock);
			// Set only after the export returns, so a failed export never makes the finally block
			// delete a file named by the caller's argument.
			temporary = true;
			configureConnection(connectionId, fileName, certificate, OdetteHelper.certificateCommandName(optionLevel));
		}
		finally
		{
			if (temporary)
				(new File(certificate)).delete();
		}
	}

	public void endSession(String connectionId)
	{
		OftpSession session = (OftpSession)getConnection(connectionId);
		session.endSession();
	}

	public void setFileTransferInfo(String connectionId, String userField, String sfidCode, String ssidCode, String saidCode, String restartMarker, int format, String fileName, String userData, String compression)
	{
		OftpSession session = (OftpSession)getConnection(connectionId);
		session.setFileTransferInfo(userField, sfidCode, ssidCode, saidCode, restartMarker, format, fileName, userData, compression);
	}

	public void loadTrustedCerts() throws SqlException
	{
		String local = trustedCertsData;
		// followRedirects and the server encoding go along with the trust-list source.
		TrustListImporter.importTrustList(local, certificates, getEncoding(), followRedirects);
	}

	public void addCertificate(CertificateHolder cert) throws SqlException
	{
		try
		{
			TrustListImporter.verifyCertificate(cert, certificates);
		}
		catch (Exception e)
		{
			// The error is either raised as 690 or passed to reportError, in which case the method
			// returns normally and the caller goes on storing the certificate.
			String m = SqlException.getMessageText(e);
			if (failOnUntrustedCert)
				throw new SqlException(690, m);
			reportError(690, m);
		}
	}

	@Override
	public void setListening(boolean value)
	{
		// The SSID is trimmed, so one made only of spaces is refused; turning listening off is
		// always allowed.
		if (value && getServerSSID().trim().length() == 0)
			throw new SqlException(672, "ServerSSID must be set before Listening is set to true.");
		super.setListening(value);
	}

	/**
	 * A valueless attribute returns the current setting; one with a value writes it and returns
	 * "". A branch guarded by isValueless or !isValueless matches only that form. Otherwise the
	 * chain moves on, so reading CertificateStore, for example, ends in the base class handler.
	 * Unknown names also go to the base class.
	 */
	@Override
	protected String handleAttribute(AttributeParser attribute) throws SqlException
	{
		if (attribute.matchesName("TempPath"))
		{
			// With no bracket argument the server-wide path is set and pushed to the open
			// sessions; with one, only that session changes, and no check is made that it exists.
			if (TextCodec.isNullOrEmpty(attribute.getBracketContent()))
			{
				if (attribute.isValueless())
					return tempPath;
				tempPath = attribute.getRawValue();
				propagateTempPath();
			}
			else
			{
				OftpSession t = (OftpSession)getConnection(attribute.getBracketContent());
				if (attribute.isValueless())
					return t.getTempPath();
				t.setTempPath(attribute.getRawValue());
			}
		}
		else if (attribute.matchesName("TrustedCertsData"))
		{
			if (attribute.isValueless())
				return trustedCertsData;
			trustedCertsData = attribute.getRawValue();
		}
		else if (attribute.matchesName("FriendlyLogFormat"))
		{
			if (attribute.isValueless())
				return friendlyLogFormat ? "True" : "False";
			friendlyLogFormat = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("DeleteOnError"))
		{
			if (attribute.isValueless())
				return deleteOnError ? "True" : "False";
			deleteOnError = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("FollowRedirects"))
		{
			if (attribute.isValueless())
				return "" + followRedirects;
			followRedirects = attribute.getIntegerValue();
		}
		else if (attribute.matchesName("CertificateType"))
		{
			// With a bracket argument naming no open session, nothing changes and "" is returned.
			if (attribute.getBracketContent().length() > 0)
			{
				OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
				if (oc != null)
				{
					if (attribute.isValueless())
						return "" + oc.getCertificateType();
					oc.setCertificateType(attribute.getIntegerValue());
				}
			}
			else
			{
				if (attribute.isValueless())
					return "" + getCertificateType();
				setCertificateType(attribute.getIntegerValue());
			}
		}
		else if (attribute.matchesName("CertificateStore") && !attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
				oc.setCertificateStore(attribute.getValue());
		}
		else if (attribute.matchesName("CertificateStoreType") && !attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
				oc.setCertificateStoreType(attribute.getIntegerValue());
		}
		else if (attribute.matchesName("CertificatePassword") && !attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
				oc.setCertificatePassword(attribute.getValue());
		}
		else if (attribute.matchesName("CertificateSubject") && !attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
				oc.setCertificateSubject(attribute.getValue());
		}
		else if (attribute.matchesName("RecipientCertificateType"))
		{
			if (attribute.isValueless())
				return "" + getRecipientCertificateType();
			setRecipientCertificateType(attribute.getIntegerValue());
		}
		else if (attribute.matchesName("FailOnUntrustedCert"))
		{
			if (attribute.isValueless())
				return failOnUntrustedCert ? "True" : "False";
			failOnUntrustedCert = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("AllowRouting"))
		{
			if (attribute.isValueless())
				return allowRouting ? "True" : "False";
			allowRouting = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("SimplifyTransferEvent"))
		{
			if (attribute.isValueless())
				return simplifyTransferEvent ? "True" : "False";
			simplifyTransferEvent = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("VirtualFileDateFormat"))
		{
			if (attribute.isValueless())
				return virtualFileDateFormat;
			virtualFileDateFormat = attribute.getValue();
		}
		else if (attribute.matchesName("ReceivedFileDescription") && attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			// A missing session reads as "".
			return oc == null ? "" : oc.getReceivedFile().getDescription();
		}
		else if (attribute.matchesName("ReceivedFileEncryptionAlg") && attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			// A missing session reads as "0" rather than "".
			return oc == null ? "0" : "" + oc.getReceivedFile().getCipherSuite();
		}
		else if (attribute.matchesName("SignNERPCreator"))
		{
			if (attribute.isValueless())
				return isSignNerpCreator() ? "True" : "False";
			setSignNerpCreator(attribute.getBooleanValue());
		}
		else if (attribute.matchesName("FireEndResponseOnSend"))
		{
			if (attribute.isValueless())
				return fireEndResponseOnSend ? "True" : "False";
			fireEndResponseOnSend = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("DisconnectAfterEndSession"))
		{
			if (attribute.isValueless())
				return disconnectAfterEndSession ? "True" : "False";
			disconnectAfterEndSession = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("ExchangeBufferSize"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return "" + oc.getSentSsid().getBufferSize();
				oc.getSentSsid().setBufferSize(attribute.getIntegerValue());
			}
		}
		else if (attribute.matchesName("CreditCount"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return "" + oc.getCreditCount();
				oc.setCreditCount(attribute.getIntegerValue());
			}
		}
		else if (attribute.matchesName("ConnectionType"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
				{
					return "" + oc.getSentSsid().getProtocolCode();
				}
				oc.getSentSsid().setProtocolVersion(attribute.getIntegerValue());
			}
		}
		else if (attribute.matchesName("ReceivedConnectionType"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
				{
					return "" + oc.getReceivedSsid().getProtocolCode();
				}
				oc.getReceivedSsid().setProtocolVersion(attribute.getIntegerValue());
			}
		}
		else if (attribute.matchesName("FileDescription"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return oc.getFileDescription();
				oc.setFileDescription(attribute.getValue());
			}
		}
		else if (attribute.matchesName("ServerSFIDCode"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return oc.getServerSFIDCode();
				oc.setServerSFIDCode(attribute.getValue());
			}
		}
		else if (attribute.matchesName("ServerSSIDCode"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return oc.getServerSSIDCode();
				oc.setServerSSIDCode(attribute.getValue());
			}
		}
		else if (attribute.matchesName("ServerPassword"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return oc.getServerPassword();
				oc.setServerPassword(attribute.getValue());
			}
		}
		else if (attribute.matchesName("SendingFileDateTime"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return oc.dateTimeProperty("SendingFileDateTime");
				// dateTimeProperty takes "Name" to read and "Name=value" to write.
				oc.dateTimeProperty("SendingFileDateTime=" + attribute.getValue());
			}
		}
		else if (attribute.matchesName("ReceivedFileDateTime") && attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
				return oc.dateTimeProperty("ReceivedFileDateTime");
		}
		else if (attribute.matchesName("CheckCertTrusted") && !attribute.isValueless())
		{
			try
			{
				// Never throws: returns "" when the certificate given in the value verifies
				// against the trusted list, and the error text otherwise.
				TrustListImporter.verifyCertificate(new CertificateHolder(8, attribute.getValue(), "", "*"), certificates);
				return "";
			}
			catch (Exception e)
			{
				return SqlException.getMessageText(e);
			}
		}
		else if (attribute.matchesName("CDAfterSendEndResponse"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return "" + oc.getCdAfterSendEndResponse();
				oc.setCdAfterSendEndResponse(attribute.getBooleanValue());
			}
		}
		else if (attribute.matchesName("ChangeDirection") && attribute.isValueless())
		{
			// Reading ChangeDirection disconnects the session named in the bracket.
			disconnect(attribute.getBracketContent());
		}
		else if (attribute.matchesName("AllowRetry"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return "" + oc.isAllowRetry();
				oc.setAllowRetry(attribute.getBooleanValue());
			}
		}
		else if (attribute.matchesName("Retry"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (oc != null)
			{
				if (attribute.isValueless())
					return "" + oc.getRetry();
				oc.setRetry(attribute.getBooleanValue());
			}
		}
		else if (attribute.matchesName("ExchangeCertStoreType"))
		{
			if (attribute.isValueless())
				return "" + exchangeCertStoreType;
			exchangeCertStoreType = attribute.getIntegerValue();
		}
		else if (attribute.matchesName("ExchangeCertSubject"))
		{
			if (attribute.isValueless())
				return exchangeCertSubject;
			exchangeCertSubject = attribute.getValue();
		}
		else if (attribute.matchesName("ReceivedFileNameFormat"))
		{
			if (TextCodec.isNullOrEmpty(attribute.getBracketContent()))
			{
				if (attribute.isValueless())
					return receivedFileNameFormat;
				receivedFileNameFormat = attribute.getValue();
			}
			else
			{
				OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
				if (oc != null)
				{
					if (attribute.isValueless())
						return "" + oc.getReceivedFileNameFormat();
					oc.setReceivedFileNameFormat(attribute.getValue());
				}
			}
		}
		else if (attribute.matchesName("ReceivedFileName") && attribute.isValueless())
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			return oc == null ? "" : oc.getReceivedFileName();
		}
		else if (attribute.matchesName("SendCDAfterEFPA"))
		{
			if (attribute.isValueless())
				return "" + sendCDAfterEFPA;
			sendCDAfterEFPA = attribute.getBooleanValue();
		}
		else if (attribute.matchesName("OutgoingERPReasonCode"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			// The read gives "" for a missing session, and a write for a missing session is
			// ignored.
			if (attribute.isValueless())
				return oc == null ? "" : "" + oc.getOutgoingErpReasonCode();
			if (oc != null)
				oc.setOutgoingErpReasonCode(attribute.getIntegerValue());
		}
		else if (attribute.matchesName("OutgoingERPReasonText"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (attribute.isValueless())
				return oc == null ? "" : oc.getOutgoingErpReasonText();
			if (oc != null)
				oc.setOutgoingErpReasonText(attribute.getValue());
		}
		else if (attribute.matchesName("SecureAuthentication"))
		{
			if (attribute.isValueless())
				return "" + secureAuthentication;
			secureAuthentication = attribute.getIntegerValue();
		}
		else if (attribute.matchesName("DefaultReceiptHashAlgorithm"))
		{
			if (attribute.isValueless())
				return "" + defaultReceiptHashAlgorithm;
			int i = attribute.getIntegerValue();
			// The check runs before the assignment, so for example 3 throws 682 and the old value
			// stays.
			if (i < 0 || i > 2)
				throw new SqlException(682, "Invalid receipt hash algorithm value. Valid values are 0 (SHA1), 1 (SHA256) and 2 (SHA512).");
			defaultReceiptHashAlgorithm = i;
		}
		else if (attribute.matchesName("FileHashAlgorithm"))
		{
			OftpSession oc = (OftpSession)getConnection(attribute.getBracketContent());
			if (attribute.isValueless())
				return oc == null ? "" : "" + oc.getFileHashAlgorithm();
			// The range is checked before the session lookup is used, so an out-of-range value
			// throws even when no session matches.
			int i = attribute.getIntegerValue();
			if (i < 0 || i > 2)
				throw new SqlException(682, "Invalid file hash algorithm value. Valid values are 0 (SHA1), 1 (SHA256) and 2 (SHA512).");
			if (oc != null)
				oc.setFileHashAlgorithm(i);
		}
		else
		{
			return super.handleAttribute(attribute);
		}
		return "";
	}

	public int getExchangeBufferSizeCount()
	{
		return secureAuthentication;
	}

	@Override
	protected ServerConnection createConnection(Socket socket, String id)
	{
		// Copies seven server-wide settings into the new session; settings not listed here are not
		// copied at this point.
		OftpSession session = new OftpSession(this, socket, lock, id);
		session.setServerSFIDCode(serverSFID);
		session.setServerSSIDCode(serverSSID);
		session.setServerPassword(serverPassword);
		session.setTempPath(tempPath);
		session.setSignNerpCreator(signNerpCreator);
		session.setReceivedFileNameFormat(receivedFileNameFormat);
		session.setDefaultReceiptHashAlgorithm(defaultReceiptHashAlgorithm);
		return session;
	}

	private void propagateTempPath()
	{
		// Holding lock keeps the set of connections fixed while the loop walks it.
		synchronized (lock)
		{
			// Any exception during the walk ends it quietly, so sessions not yet reached keep
			// their old path and the caller sees no error.
			Valued2 e = PlatformUtils.mapKeyIterator(getConnections());
			try
			{
				while (e.isPresent())
				{
					String key = (String)e.getValue();
					((OftpSession)PlatformUtils.mapGet(getConnections(), key)).setTempPath(tempPath);
				}
			}
			catch (Exception ee)
			{
			}
		}
	}

	public void notifyFileEvent(
		String connectionId,
		String virtualFileName,
		String description,
		int encryption,
		int[] formats,
		boolean[] encoding,
		int[] types,
		String[] data)
	{
		// Each notify method forwards its arguments unchanged to one ProtocolCallbacks handler,
		// and only when callbacks is set.
		if (callbacks != null)
		{
			callbacks.handleColumnDefinitions(connectionId, virtualFileName, description, encryption, formats, encoding, types, data);
		}
	}

	public void notifyFileListEvent(
		String connectionId,
		String connectionType,
		String originalFileName,
		String destinationFileName,
		String usCtrlIdentifier,
		boolean[] columnsCompressed,
		String[] columnDelimiters,
		boolean[] columnTypes,
		int[] lengths,
		String[] rowValues)
	{
		if (callbacks != null)
		{
			callbacks.handleRowMetadata(connectionId, connectionType, originalFileName, destinationFileName, usCtrlIdentifier, columnsCompressed, columnDelimiters, columnTypes, lengths, rowValues);
		}
	}

	@Override
	protected void notifyConnecting(String address, int port, boolean[] cancel)
	{
		if (callbacks != null)
		{
			callbacks.handleFlags(address, port, cancel);
		}
	}

	@Override
	protected void notifyLine(String address, int port, String text)
	{
		if (callbacks != null)
		{
			callbacks.handleWarning(address, port, text);
		}
	}

	@Override
	protected void notifyClosed(String address, int port, String text)
	{
		if (callbacks != null)
		{
			callbacks.handleNotice(address, port, text);
		}
	}

	@Override
	protected void notifyError(String address, int port, String text)
	{
		if (callbacks != null)
		{
			callbacks.handleInfo(address, port, text);
		}
	}

	public void notifyMessageEvent(
		String connectionId,
		int connectionMode,
		String protocol,
		String hostIdentification,
		String hostPort,
		String clientIdentification,
		String virtualFileName,
		int diagnosticCode,
		String origin,
		long postZone,
		String date,
		boolean[] positions)
	{
		if (callbacks != null)
		{
			callbacks.handleTableInfo(connectionId, connectionMode, protocol, hostIdentification, hostPort, clientIdentification, virtualFileName, diagnosticCode, origin, postZone, date, positions);
		}
	}

	public void notifyDataEvent(String connectionId, int connectionMode, byte[] buffer, int bufferOffset, String encoding)
	{
		if (callbacks != null)
		{
			callbacks.handleBinaryData(connectionId, connectionMode, buffer, bufferOffset, encoding);
		}
	}

	@Override
	public void notifyDisconnect(String connectionId)
	{
		if (callbacks != null)
		{
			callbacks.handleMessage(connectionId);
		}
	}

	public void notifyListEvent(String name, int offset, String[] values, String uCtrlSeq, String key, String data, String connectionId)
	{
		if (callbacks != null)
		{
			callbacks.handleEnumValues(name, offset, values, uCtrlSeq, key, data, connectionId);
		}
	}

	public void notifyBinaryEvent(
		String text,
		int diagnosticCode,
		String name,
		String value,
		String length,
		String offset,
		String log,
		long size,
		byte[] encoding)
	{
		if (callbacks != null)
		{
			callbacks.handleBlob(text, diagnosticCode, name, value, length, offset, log, size, encoding);
		}
	}

	public void notifyStatusEvent(String connectionId, String certificateBase64, int retryCount)
	{
		if (callbacks != null)
		{
			callbacks.handleStatus(connectionId, certificateBase64, retryCount);
		}
	}

	public void notifyTransferEvent(
		String connectionId,
		String protocol,
		String virtualFileName,
		String recordCount,
		String serverSFIDCode,
		String usCtrlIdentifier,
		String originalFileName,
		int creditCount,
		String clientSSIDCode,
		String[] processCount,
		String localSAIDCode,
		int transferType)
	{
		// Nothing is delivered while pendingEvent is set.
		if (pendingEvent == null && callbacks != null)
		{
			callbacks.handleIndexInfo(connectionId, protocol, virtualFileName, recordCount, serverSFIDCode, usCtrlIdentifier, creditCount, clientSSIDCode, processCount, localSAIDCode, transferType);
		}
	}


	/**
	 * The server's state as a code: 1 while it listens, 3 while it does not.
	 */
	public int getStatus()
	{
		return isListening() ? 1 : 3;
	}

	/**
	 * 3 stops listening; any other code starts it (which needs the ServerSSID).
	 */
	public void setStatus(int value)
	{
		setListening(value != 3);
	}

	/**
	 * Whether the connections speak TLS from their start (implicit TLS), or plain TCP.
	 */
	public void setEncryptionEnabled(boolean value)
	{
		setSslMode(value ? 1 : 3);
	}

	/**
	 * Whether the TLS connections must present a client certificate.
	 */
	public boolean isSecure()
	{
		return getSslVerifyPeer();
	}

	public void setSecure(boolean value)
	{
		setSslVerifyPeer(value);
	}

	public int getCertCount()
	{
		// Counts the entries in connections, that is, the open sessions.
		return connections.size();
	}

	/**
	 * The open sessions by connection id; each is a CertEntry.
	 */
	public java.util.Hashtable getEntryMap()
	{
		// Hands out the server's own table rather than a copy, so changes made through it affect
		// the server.
		return connections;
	}

	public CertificateHolder getTrustedCertificate()
	{
		return trustedCertificate;
	}

	/**
	 * The certificate is checked against the trusted certificates first, as setCertificate does.
	 */
	public void setTrustedCertificate(CertificateHolder value) throws SqlException
	{
		addCertificate(value);
		// Stored even when verification failed, provided failOnUntrustedCert is false.
		trustedCertificate = value;
	}

	/**
	 * Whether the server listens.
	 */
	public boolean isOpen()
	{
		return isListening();
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean value)
	{
		readOnly = value;
	}

	public String getLocation()
	{
		return getLocalHost();
	}

	public void setLocation(String value)
	{
		setLocalHost(value);
	}

	public void setDepth(int value)
	{
		// Maps directly to the base class's connection limit.
		setMaxConnections(value);
	}

	/**
	 * Stops listening and closes every session.
	 */
	public void closeStore() throws SqlException
	{
		shutdown();
	}

	/**
	 * Writes what every session still buffers.
	 */
	public void flushStore() throws SqlException
	{
		ChannelIterator e = PlatformUtils.mapKeyIterator(connections);
		while (e.isPresent())
		{
			Object id = e.getValue();
			// Each id is checked again, so a session that left the table after the walk began is
			// skipped.
			if (connections.containsKey(id))
				flushOutput((String)id);
		}
	}

	/**
	 * Restores the server's defaults.
	 */
	public void reloadStore() throws SqlException
	{
		restoreDefaults();
	}

	/**
	 * Stops the session at once (ESID, local site close down).
	 */
	public void removeEntry(String connectionId) throws SqlException
	{
		((OftpSession)getConnection(connectionId)).interrupt();
	}

	/**
	 * Applies or reads a configuration setting ("Name=Value" or "Name").
	 */
	public String resolvePath(String setting) throws SqlException
	{
		return config(setting);
	}

	/**
	 * The session gives the floor back to the partner (CD) after the file it sends.
	 */
	public void selectAlias(Object connectionId) throws SqlException
	{
		((OftpSession)getConnection(connectionId)).changeDirection();
	}
}
