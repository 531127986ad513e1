/*
 * Exchanges AS3 messages over FTP on top of As2Connection, sending all transport work to an
 * FtpClient engine that the constructor creates in passive mode and resetConnection rebuilds.
 * sendRequestFile downloads a remote file into a temp file and loads it as the incoming request,
 * starting the config first if it is not yet initialized. sendMdn writes the MDN to a temp file
 * and uploads it, which needs an already open connection. The engine reports back through the
 * callback overrides here, each relayed to the optional ProtocolListener. Many other public
 * methods are one-line calls into the engine.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class As3Connection extends As2Connection
implements ByteSink3, ResultListener6
{
	/**
	 * Package-visible and replaced wholesale by resetConnection; a reference taken before a reset
	 * still points at the old client.
	 */
	FtpClient engine = null;
	private boolean closing = false;
	/**
	 * Set by sendRequestFile only when it had to start and load the config itself, reported by
	 * hasGeneratedKeys, and cleared by disconnect.
	 */
	private boolean generated = false;

	/**
	 * Stays null unless the constructor's listener argument is a ProtocolListener, in which case
	 * every forwarding callback does nothing.
	 */
	private ProtocolListener listener = null;

	public As3Connection(Object listener, Object keyValues)
	{
		// The parent is built with a NullSignatureListener; the caller's object is kept only in
		// this class's listener field.
		super(new NullSignatureListener(), keyValues);
		if (listener instanceof ProtocolListener) {
			this.listener = (ProtocolListener)listener;
		}
		// The engine gets this object as its callback target, so its events arrive at the
		// overrides further down.
		this.engine = new FtpClient(this, keyValues);
		// A failure setting passive mode or transfer type 2 is swallowed, and the engine keeps its
		// prior value.
		try {
			this.engine.setPassiveMode(true);
			this.engine.setTransferType(2);
		} catch (SqlException e) {
		}
		// Replaces the header-name fields inherited from As2Connection with the AS3 names.
		this.headerFrom = "AS3-From";
		this.headerTo = "AS3-To";
		this.headerVersion = "AS3-Version";
	}

	@Override
	protected boolean hasGeneratedKeys()
	{
		return this.generated;
	}

	@Override
	public void setSubjectLine(String value)
	{
		// Sets the engine's account; getAccountName reads the same value back.
		this.engine.setAccount(value);
	}

	@Override
	public String getAccountName()
	{
		return this.engine.getAccount();
	}

	public void setRemoteName(String value)
	{
		this.remoteName = value;
	}

	public void sendRequestFile(String path) throws SqlException
	{
		// A null path fails with NullPointerException at the equals call, an empty one with code
		// 1001.
		if (path.equals("")) {
			throw new SqlException(1001, "You must set the request filename first.");
		} else {
			// The path argument names the remote file to fetch; the variable is then reused for
			// the local temp path.
			this.engine.setRemoteFile(path);
			// Only this branch sets generated, so hasGeneratedKeys stays false when the config was
			// already initialized.
			if (!this.config.isInitialized()) {
				this.config.start();
				this.config.load();
				this.generated = true;
			}

			path = this.config.createTempName(".as3");
			this.engine.setLocalFile(path);
			// download copies the remote file into the temp file named just above, which is then
			// opened as requestStream.
			this.engine.download();

			try {
				this.outputFilePath = this.engine.getLocalFile();
				this.requestStream = new FileInputStream(this.engine.getLocalFile());
				// loadRequest reads from requestStream, so the stream must be opened first;
				// pendingRequests is cleared only after a load that did not throw.
				this.loadRequest();
				this.pendingRequests.clear();
			} catch (IOException e) {
				throw new SqlException(305, "Could not read file.");
			} finally {
				// Closes and nulls requestStream on every path; a close failure throws code 304,
				// which replaces any exception from the try block, including 305.
				try {
					if (this.requestStream != null) {
						this.requestStream.close();
						this.requestStream = null;
					}
				} catch (Exception e) {
					throw new SqlException(304, "Request file stream failed to close.");
				}

			}

		}
	}

	@Override
	public void disconnect() throws SqlException
	{
		// The parent disconnect runs first; if it throws, generated stays set.
		super.disconnect();
		this.generated = false;
	}

	public void sendMdn(String path) throws SqlException
	{
		// An empty path fails with code 903 before any file is written.
		if (path.equals("")) {
			throw new SqlException(903, "You must specify a remote file.");
		} else {
			// With keep set, the config is not started here even when it is uninitialized.
			if (!this.config.isKeep() && !this.config.isInitialized()) {
				this.config.start();
				this.config.load();
			}

			this.prepareFiles();
			FileOutputStream out = null;

			String tempPath;
			// The temp file holds the MDN content in platform encoding, then separator, then the
			// raw MDN data, in that order.
			try {
				tempPath = this.config.createTempName(".as3-mdn");
				out = new FileOutputStream(tempPath);
				byte[] data = TextCodec.stringToPlatformBytes(this.mdn.getContent());
				out.write(data, 0, data.length);
				out.write(separator, 0, separator.length);
				data = this.mdn.getData();
				out.write(data, 0, data.length);
			} catch (IOException e) {
				throw new SqlException(304, "Could not write file.");
			} finally {
				// A close failure is ignored here, whereas sendRequestFile turns one into code
				// 304.
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}

			}

			// A null or empty MDN-To fails with code 1002; otherwise the engine must already be
			// connected, else code 0 is thrown.
			if (this.getMdnTo() != null && !this.getMdnTo().equals("")) {
				if (!this.engine.isConnected()) {
					throw new SqlException(0, "You must connect before.");
				}

				this.engine.setLocalFile(tempPath);
				this.engine.setRemoteFile(path);
				this.engine.upload();
				// With keep set, the temp file stays on disk after the upload.
				if (!this.config.isKeep()) {
					(new File(tempPath)).delete();
				}

			} else {
				throw new SqlException(1002, "A response was not requested or MDNTo was not specified.");
			}
		}
	}

	public String getSubject()
	{
		return this.getSubjectValue();
	}

	public String getSender()
	{
		return this.getSenderValue();
	}

	public void setSender(String value)
	{
		this.setSenderValue(value);
	}

	@Override
	public void onServerMessage(String type, int code, String text)
	{
		if (this.listener != null) {
			this.listener.onStatus(type, code, text);
		}

	}

	@Override
	public void onStatus(int kind, String path)
	{
		if (this.listener != null) {
			this.listener.onError(kind, path);
		}

	}

	public String getFrom()
	{
		return this.getFromValue();
	}

	public String getTo()
	{
		return this.getToValue();
	}

	public void sendCustomCommand(String value) throws SqlException
	{
		this.engine.sendCustomCommand(value);
	}

	public long getRemoteFileSize(String path) throws SqlException
	{
		this.engine.setRemoteFile(path);
		return this.engine.getFileSize();
	}

	public String getModifiedTime(String path) throws SqlException
	{
		this.engine.setRemoteFile(path);
		return this.engine.getModifiedTime();
	}

	public String getResponse()
	{
		return this.engine.getResponse();
	}

	public String getCurrentDirectory()
	{
		return this.engine.getCurrentDirectory();
	}

	public void changeDirectory(String value) throws SqlException
	{
		this.engine.changeDirectory(value);
	}

	/**
	 * Builds a fresh engine from baseSettings after the parent reset; this method copies nothing
	 * from the old engine, so passive mode and transfer type 2 are set again, and values set
	 * through the engine setters here, such as user name, password or URL, are not carried over.
	 */
	@Override
	public void resetConnection()
	{
		super.resetConnection();
		this.engine = new FtpClient(this, this.baseSettings);

		try {
			this.engine.setPassiveMode(true);
			this.engine.setTransferType(2);
		} catch (SqlException e) {
		}

		this.headerFrom = "AS3-From";
		this.headerTo = "AS3-To";
		this.headerVersion = "AS3-Version";
	}

	public void flushOutput() throws SqlException
	{
		// Calls the engine's abort unless closing is true.
		if (!this.closing) {
			this.engine.abort();
		}

	}

	/**
	 * Deletes the remote file at path through the engine.
	 */
	public void setSignatureCertificate(String path) throws SqlException
	{
		this.engine.deleteFile(path);
	}

	/**
	 * This and the other path-taking methods overwrite the engine's remote-file setting before
	 * running their command.
	 */
	public void listNamesOf(String path) throws SqlException
	{
		this.engine.setRemoteFile(path);
		this.engine.listNames();
	}

	public void listFilesOf(String path) throws SqlException
	{
		this.engine.setRemoteFile(path);
		this.engine.listFiles();
	}

	public void open() throws SqlException
	{
		this.engine.openConnection();
	}

	/**
	 * Delivers the events the FTP engine has waiting.
	 */
	public void doEvents() throws SqlException
	{
		this.engine.doEvents();
	}

	public void quit() throws SqlException
	{
		this.engine.quit();
	}

	/**
	 * Names handled here return the current value when the request has no value, and otherwise
	 * apply it and return an empty string; for example Timeout with value 30 calls
	 * setTimeoutSeconds(30) and returns "". SignatureType and EncryptionType only read: a supplied
	 * value is ignored and "" comes back. The four log and require names go to As2Connection, and
	 * any other name goes to the engine.
	 */
	@Override
	protected String handleProperty(PropertyRequest attr) throws SqlException
	{
		if (attr.matchesName("SignatureType")) {
			if (attr.isValueless()) {
				return this.getSignatureType();
			}
		} else if (attr.matchesName("EncryptionType")) {
			if (attr.isValueless()) {
				return this.getEncryptionType();
			}
		} else if (attr.matchesName("UseIPv6")) {
			if (attr.isValueless()) {
				return String.valueOf(this.engine.getUseIPv6());
			}

			this.engine.setUseIPv6(attr.getBooleanValue());
		} else if (attr.matchesName("LogFilename")) {
			if (attr.isValueless()) {
				return this.getLogFilename();
			}

			this.setLogFilename(attr.getValue());
		} else if (attr.matchesName("Timeout")) {
			if (attr.isValueless()) {
				return String.valueOf(this.engine.getTimeout());
			}

			this.engine.setTimeoutSeconds(attr.getIntegerValue());
		} else if (attr.matchesName("MaskSensitive")) {
			if (attr.isValueless()) {
				return String.valueOf(this.engine.isSecureLogin());
			}

			this.engine.setSecureLogin(attr.getBooleanValue());
		} else if (attr.matchesName("LogOptions")) {
			return super.handleProperty(attr);
		} else if (attr.matchesName("LogDebug")) {
			return super.handleProperty(attr);
		} else if (attr.matchesName("RequireEncrypt")) {
			return super.handleProperty(attr);
		} else if (attr.matchesName("RequireSign")) {
			return super.handleProperty(attr);
		} else {
			return this.engine.handleProperty(attr);
		}

		return "";
	}

	@Override
	public void clearSession() throws SqlException
	{
		this.engine.reset();
	}

	@Override
	void closeConnection() throws SqlException
	{
		this.engine.closeConnection2();
	}

	public boolean isConnected()
	{
		return this.engine.isConnected();
	}

	public void setConnection(boolean value) throws SqlException
	{
		this.engine.setConnection(value);
	}

	public String getSignatureKey()
	{
		// Returns the engine's user name, as set by setUserName.
		return this.engine.getUserName();
	}

	public void setUserName(String value)
	{
		this.engine.setUserName(value);
	}

	public String getPassword()
	{
		return this.engine.getPassword();
	}

	public void setPassword(String value)
	{
		this.engine.setPassword(value);
	}

	public String getSignatureAlgorithm()
	{
		// Returns the engine's remote host.
		return this.engine.getRemoteHost();
	}

	public void setUrl(String value) throws SqlException
	{
		this.engine.setUrl(value);
	}

	public int getEncryptionAlgorithm()
	{
		// Returns the engine's transfer type, which the constructor and resetConnection set to 2.
		return this.engine.getTransferType();
	}

	public void setDataMode(int value) throws SqlException
	{
		this.engine.setTransferType(value);
	}

	@Override
	public int getTimeout()
	{
		return this.engine.getTimeout();
	}

	@Override
	public void setBlockSize(int value)
	{
		// Sets the engine's timeout in seconds, the same value getTimeout and the Timeout property
		// read.
		this.engine.setTimeoutSeconds(value);
	}

	@Override
	public void onResultStart(String first, String second, boolean flag, long value, String detail)
	{
		if (this.listener != null) {
			// Relayed as the listener's onConnect.
			this.listener.onConnect(first, second, flag, value, detail);
		}

	}

	@Override
	public void onEof(int code)
	{
		if (this.listener != null) {
			// Relayed as the listener's onCode.
			this.listener.onCode(code);
		}

	}

	@Override
	public void onBinary(String name, byte[] data)
	{
		if (this.listener != null) {
			this.listener.onBinary(name, data);
		}

	}

	@Override
	public void onErrorPacket(int code, String message)
	{
		if (this.listener != null) {
			// Relayed as the listener's onWarning.
			this.listener.onWarning(code, message);
		}

	}

	@Override
	public void onOkPacket(int code)
	{
		if (this.listener != null) {
			// Relayed as the listener's onClose.
			this.listener.onClose(code);
		}

	}

	@Override
	public void onRowData(int index, long offset, int length, byte[] data)
	{
		if (this.listener != null) {
			this.listener.onData(index, offset, length, data);
		}

	}

	@Override
	public void writeHeader(String message)
	{
		if (this.listener != null) {
			this.listener.writeHeader(message);
		}

	}

	@Override
	public void writeEntry(byte[] data, String first, String second, String third, boolean[] flags)
	{
		if (this.listener != null) {
			this.listener.writeEntry(data, first, second, third, flags);
		}

	}

	@Override
	public void setFirewallSettings(FirewallSettings value) throws SqlException
	{
		if (this.engine != null) {
			this.engine.setFirewall(value);
		}

	}

	@Override
	public FirewallSettings getMessageDigest()
	{
		// Returns the engine's firewall settings, as set by setFirewallSettings.
		return this.engine.getFirewall();
	}

	public void setPassiveMode(boolean value) throws SqlException
	{
		if (this.engine != null) {
			this.engine.setPassiveMode(value);
		}

	}

	public boolean isCompressed()
	{
		// Returns the engine's passive mode, true after construction.
		return this.engine.getPassiveMode();
	}

	@Override
	public void setCertificateInfo(CertificateHolder value) throws SqlException
	{
		this.engine.setCertificate(value);
	}

	@Override
	public CertificateHolder getTransmitOptions()
	{
		// Returns the engine's certificate, as set by setCertificateInfo.
		return this.engine.getCertificate();
	}

	@Override
	public void setEncryptionCertificate(CertificateHolder value) throws SqlException
	{
		// Sets the engine's secondary certificate, which getMessageHeader reads back.
		this.engine.setSecondaryCertificate(value);
	}

	public CertificateHolder getMessageHeader()
	{
		return this.engine.getSecondaryCertificate();
	}

	/**
	 * The certificate the FTP server presented (read only).
	 */
	public CertificateHolder getEncryptionKey()
	{
		return this.engine.getServerKey();
	}

	public int getResponseCount()
	{
		// getResponseCount and setRetryCount read and write the engine's SSL start mode.
		return this.engine.getSslStartMode();
	}

	public void setRetryCount(int value) throws SqlException
	{
		this.engine.setSslStartMode(value);
	}
}
