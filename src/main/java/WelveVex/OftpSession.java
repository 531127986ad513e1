package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

/**
 * One OFTP session of an OftpServer, on the responder's side (ODETTE File Transfer Protocol 2,
 * RFC 5024, and its earlier levels 1, 2 and 4). Every command travels in a Stream Transmission
 * Buffer: a 4-byte header (version 1 in the high nibble of the first byte, the length of the whole
 * buffer in the last three bytes) and the exchange buffer, whose first byte names the command.
 *
 * The server starts with SSRM; the initiator's SSID is answered with the server's own (the lower
 * level, buffer size and credit of the two), after secure authentication (SECD, AUCH, AURP in both
 * directions) when both ask for it. The initiator speaks first: its files (SFID, DATA, EFID) are
 * written to the incoming directory, or to the stream given, and acknowledged with EERP or NERP
 * once the server holds the floor; its end to end responses are answered with RTR. When the
 * initiator changes direction (CD) the server sends the receipts it owes and the files queued for
 * the connection, then gives the floor back (CD), or ends the session (ESID) when neither side has
 * anything left. The session's events go to the server's notify methods.
 */
class OftpSession extends ServerConnection implements CertEntry
{
	// states of the session
	private static final int WAIT_SSID = 0;
	private static final int AUTH_WAIT_SECD = 1;
	private static final int AUTH_WAIT_AURP = 2;
	private static final int AUTH_WAIT_AUCH = 3;
	private static final int LISTENING = 4;
	private static final int RECEIVING = 5;
	private static final int SPEAKING = 6;
	private static final int WAIT_SFPA = 7;
	private static final int WAIT_CDT = 8;
	private static final int WAIT_EFPA = 9;
	private static final int WAIT_RTR = 10;
	private static final int CLOSED = 11;

	/** Directions of the transfer and trail events: from the partner, and to it. */
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;

	private static final byte[] SSRM = StringUtil.stringToLatin1Bytes("IODETTE FTP READY \r");

	private final OftpServer owner;
	private final String id;

	private String serverSFIDCode = "";
	private String serverSSIDCode = "";
	private String serverPassword = "";
	private String tempPath = "";
	private String incomingDirectory = "";
	private boolean signNerpCreator = true;
	private String receivedFileNameFormat = "%VirtualFileName%";
	private int defaultReceiptHashAlgorithm = 0;
	private int fileHashAlgorithm = 0;
	private String fileDescription = "";
	private int creditCount = 0;
	private int certificateType = 0;
	private String certificateStore = "";
	private int certificateStoreType = 99;
	private String certificatePassword = "";
	private String certificateSubject = "*";
	private CertificateHolder ownCertificate = null;
	private CertificateHolder partnerCertificate = null;
	private boolean cdAfterSendEndResponse = false;
	private boolean allowRetry = true;
	private boolean retry = false;
	private int outgoingErpReasonCode = 0;
	private String outgoingErpReasonText = "";
	private String sendingFileDateTime = "";
	private String partnerSFIDCode = "";
	private boolean overwrite = false;
	private int sendFormat = 0;
	private int sendRecordSize = 0;
	private byte[] memoryData = new byte[0];
	private OutputStream downloadStream = null;
	private InputStream uploadStream = null;

	/** The SSID the server sends, and the one the initiator sent. */
	private SsidRecord sentSsid = new SsidRecord();
	private SsidRecord receivedSsid = new SsidRecord();

	private int state = WAIT_SSID;
	private boolean started = false;
	/** The level agreed, as SsidRecord codes it (3 for OFTP 2). */
	private int version = 3;
	private int bufferSize = 4096;
	private int credit = 64;
	private boolean secureAuthentication = false;
	private byte[] challenge = null;
	private long lastReceived = System.currentTimeMillis();
	private byte[] pending = new byte[0];

	// the file being received
	private VirtualFileRecord receivedFile = new VirtualFileRecord();
	private String receivedFileName = "";
	private OutputStream receiveStream = null;
	private ByteArrayOutputStream receiveMemory = null;
	private long receivedUnits = 0;
	private long receivedRecords = 0;
	private int creditLeft = 0;
	private boolean hashing = false;

	// what the server sends when it holds the floor
	private final Vector endResponses = new Vector();
	private final Vector outgoing = new Vector();
	private Outgoing current = null;
	private boolean partnerIdle = false;
	private boolean cdSent = false;
	private boolean endRequested = false;
	private boolean turnRequested = false;

	/**
	 * A file queued for sending: its virtual file attributes and where its data comes from. done is
	 * set, and the waiting caller woken, when the transfer ends; error holds the reason it failed.
	 */
	private static class Outgoing
	{
		VirtualFileRecord record = new VirtualFileRecord();
		String localFile = "";
		byte[] data = null;
		InputStream stream = null;
		InputStream in = null;
		long units = 0;
		long records = 0;
		int recordLeft = 0;
		boolean done = false;
		int errorCode = 0;
		String errorText = "";
	}

	public OftpSession(OftpServer server, Socket socket, Object serverLock, String id)
	{
		super(server, socket, serverLock, id);
		this.owner = server;
		this.id = id;
		// The server's defaults: OFTP 2, a 4096-byte exchange buffer, a credit of 64 and restart
		// offered.
		sentSsid.setProtocolVersion(3);
		sentSsid.setBufferSize(4096);
		sentSsid.setCredit(64);
		sentSsid.setAckFlag("Y");
	}

	//--------------------------------------------------------------------------
	// settings the server copies into the session

	public String getServerSFIDCode()
	{
		return serverSFIDCode;
	}

	public void setServerSFIDCode(String value)
	{
		serverSFIDCode = value == null ? "" : value;
	}

	public String getServerSSIDCode()
	{
		return serverSSIDCode;
	}

	public void setServerSSIDCode(String value)
	{
		serverSSIDCode = value == null ? "" : value;
	}

	public String getServerPassword()
	{
		return serverPassword;
	}

	public void setServerPassword(String value)
	{
		serverPassword = value == null ? "" : value;
	}

	public String getTempPath()
	{
		return tempPath;
	}

	public void setTempPath(String value)
	{
		tempPath = value == null ? "" : value;
	}

	public void setSignNerpCreator(boolean value)
	{
		signNerpCreator = value;
	}

	public String getReceivedFileNameFormat()
	{
		return receivedFileNameFormat;
	}

	public void setReceivedFileNameFormat(String value)
	{
		receivedFileNameFormat = value == null || value.length() == 0 ? "%VirtualFileName%" : value;
	}

	/**
	 * The hash of an end to end response for a file that named no cipher suite: 0 SHA-1, 1
	 * SHA-256, 2 SHA-512.
	 */
	public void setDefaultReceiptHashAlgorithm(int value)
	{
		defaultReceiptHashAlgorithm = value;
	}

	/**
	 * The hash the files sent ask their receipts to use: 0 SHA-1, 1 SHA-256, 2 SHA-512.
	 */
	public int getFileHashAlgorithm()
	{
		return fileHashAlgorithm;
	}

	public void setFileHashAlgorithm(int value)
	{
		fileHashAlgorithm = value;
	}

	public String getFileDescription()
	{
		return fileDescription;
	}

	public void setFileDescription(String value)
	{
		fileDescription = value == null ? "" : value;
	}

	/**
	 * The number of DATA buffers the partner has received since its last credit; 0 before any.
	 */
	public int getCreditCount()
	{
		return creditCount;
	}

	public void setCreditCount(int value)
	{
		creditCount = value;
	}

	public int getCertificateType()
	{
		return certificateType;
	}

	public void setCertificateType(int value)
	{
		certificateType = value;
	}

	/**
	 * The certificate of the session (store, store type, password and subject) replaces the
	 * server's certificate of the session's certificate type.
	 */
	public void setCertificateStore(String value)
	{
		certificateStore = value == null ? "" : value;
		ownCertificate = null;
	}

	public void setCertificateStoreType(int value)
	{
		certificateStoreType = value;
		ownCertificate = null;
	}

	public void setCertificatePassword(String value)
	{
		certificatePassword = value == null ? "" : value;
		ownCertificate = null;
	}

	public void setCertificateSubject(String value)
	{
		certificateSubject = value == null ? "" : value;
		ownCertificate = null;
	}

	/**
	 * Whether the server gives the floor back (CD) right after it sent its end to end responses,
	 * before the files it has queued.
	 */
	public boolean getCdAfterSendEndResponse()
	{
		return cdAfterSendEndResponse;
	}

	public void setCdAfterSendEndResponse(boolean value)
	{
		cdAfterSendEndResponse = value;
	}

	/** Whether a refused file tells the partner it may try again later (SFNA retry flag). */
	public boolean isAllowRetry()
	{
		return allowRetry;
	}

	public void setAllowRetry(boolean value)
	{
		allowRetry = value;
	}

	/** Whether the partner allowed the last file the server sent and it refused to be sent again. */
	public boolean getRetry()
	{
		return retry;
	}

	public void setRetry(boolean value)
	{
		retry = value;
	}

	/**
	 * A non-zero reason makes the receipt of the file just received a negative one (NERP) with this
	 * reason; it is cleared once used.
	 */
	public int getOutgoingErpReasonCode()
	{
		return outgoingErpReasonCode;
	}

	public void setOutgoingErpReasonCode(int value)
	{
		outgoingErpReasonCode = value;
	}

	public String getOutgoingErpReasonText()
	{
		return outgoingErpReasonText;
	}

	public void setOutgoingErpReasonText(String value)
	{
		outgoingErpReasonText = value == null ? "" : value;
	}

	/** The SSID the server sends. */
	public SsidRecord getSentSsid()
	{
		return sentSsid;
	}

	/** The SSID the initiator sent. */
	public SsidRecord getReceivedSsid()
	{
		return receivedSsid;
	}

	/** The virtual file last received, or being received. */
	public VirtualFileRecord getReceivedFile()
	{
		return receivedFile;
	}

	/** Where the last file received was written. */
	public String getReceivedFileName()
	{
		return receivedFileName;
	}

	/**
	 * "SendingFileDateTime" gives the date and time the next file sent carries, and
	 * "SendingFileDateTime=value" sets it (empty for the current time); "ReceivedFileDateTime" gives
	 * that of the last file received, in the server's VirtualFileDateFormat.
	 */
	public String dateTimeProperty(String setting)
	{
		int eq = setting.indexOf('=');
		String name = eq < 0 ? setting : setting.substring(0, eq);
		if (name.equalsIgnoreCase("SendingFileDateTime"))
		{
			if (eq < 0)
				return sendingFileDateTime;
			sendingFileDateTime = VirtualFileRecord.normalizeDateTime(setting.substring(eq + 1).trim(), version);
			return "";
		}
		if (name.equalsIgnoreCase("ReceivedFileDateTime"))
		{
			if (receivedFile.getFileDate().length() == 0)
				return "";
			return receivedFile.getFormattedDate(owner.getVirtualFileDateFormat());
		}
		throw new SqlException(202, "Unknown date setting: \"" + name + "\".");
	}

	//--------------------------------------------------------------------------
	// the connection's entry (CertEntry)

	public boolean isFlagged()
	{
		return overwrite;
	}

	public void setFlagged(boolean value)
	{
		overwrite = value;
	}

	public boolean isOption()
	{
		return sentSsid.getAckFlag().equalsIgnoreCase("Y");
	}

	public void setOption(boolean value)
	{
		sentSsid.setAckFlag(value ? "Y" : "N");
	}

	public String getName()
	{
		return partnerSFIDCode;
	}

	public void setName(String value)
	{
		partnerSFIDCode = value == null ? "" : value;
	}

	public String getDesc()
	{
		return getRemoteHost();
	}

	public void writeTo(OutputStream stream)
	{
		downloadStream = stream;
	}

	public int getLength()
	{
		return sentSsid.getBufferSize();
	}

	public void setLength(int value)
	{
		if (value < 128 || value > 99999)
			throw new SqlException(202, "Invalid exchange buffer size: " + value + ".");
		sentSsid.setBufferSize(value);
	}

	public String getText()
	{
		return receivedSsid.getRemoteSsid();
	}

	public int getCount()
	{
		return sentSsid.getCredit();
	}

	public void setCount(int value)
	{
		if (value < 1 || value > 999)
			throw new SqlException(202, "Invalid credit: " + value + ".");
		sentSsid.setCredit(value);
	}

	public boolean isEnabled()
	{
		return isConnected();
	}

	public byte[] getBytes()
	{
		return memoryData;
	}

	public void setBytes(byte[] value)
	{
		memoryData = value == null ? new byte[0] : value;
	}

	public String getPath()
	{
		return incomingDirectory;
	}

	public void setPath(String value)
	{
		incomingDirectory = value == null ? "" : value;
	}

	public int getFlags()
	{
		return sendFormat;
	}

	public void setFlags(int value)
	{
		if (value < 0 || value > 3)
			throw new SqlException(202, "Invalid record format: " + value + ".");
		sendFormat = value;
	}

	public String getLabel()
	{
		return ssidUserData;
	}

	public void setLabel(String value)
	{
		ssidUserData = value == null ? "" : value;
	}

	private String ssidUserData = "";

	public String getAlgorithm()
	{
		return receivedFile.getCipherName();
	}

	public int getOrder()
	{
		switch (version)
		{
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 4;
			default:
				return 5;
		}
	}

	public String getTag()
	{
		return receivedFileNameFormat;
	}

	public void setTag(String value)
	{
		setReceivedFileNameFormat(value);
	}

	private boolean transfersAllowed = true;

	public boolean isActive()
	{
		return transfersAllowed;
	}

	@Override
	public void setActive(boolean value)
	{
		super.setActive(value);
		transfersAllowed = value;
	}

	public String getOwner()
	{
		return serverSFIDCode;
	}

	public void setOwner(String value)
	{
		setServerSFIDCode(value);
	}

	public int getSize()
	{
		return sendRecordSize;
	}

	public void setSize(int value)
	{
		if (value < 0 || value > 99999)
			throw new SqlException(202, "Invalid record size: " + value + ".");
		sendRecordSize = value;
	}

	public void readFrom(InputStream stream)
	{
		uploadStream = stream;
	}

	public int getPriority()
	{
		return getRemotePort();
	}

	public String getComment()
	{
		return fileDescription;
	}

	public void setComment(String value)
	{
		setFileDescription(value);
	}

	public int getWeight()
	{
		return getTimeout();
	}

	public void setWeight(int value)
	{
		setTimeout(value);
	}

	public int getRank()
	{
		return sentSsid.getProtocolCode();
	}

	public void setRank(int value)
	{
		sentSsid.setProtocolVersion(value);
	}

	/**
	 * The server's line count is the session's timeout: how many seconds the server waits for an
	 * answer of the partner.
	 */
	@Override
	public void setLineCount(int value)
	{
		super.setLineCount(value);
		if (value > 0)
			setTimeout(value);
	}

	//--------------------------------------------------------------------------
	// what the server's application asks of the session

	/**
	 * Sends a file to the partner when the server next holds the floor: the local file (or, when
	 * empty, the stream given with readFrom, or the data given with setBytes) under the virtual
	 * file name, to the destination (the partner's SFID, or its SSID code, when empty). Called on
	 * another thread, it returns once the file was sent or refused.
	 */
	public void configure(String destination, String localFile, String virtualFileName)
	{
		setFileTransferInfo(virtualFileName, "", "", destination, "", sendFormat, localFile, fileDescription, "N");
	}

	/**
	 * Sends a file with all its virtual file attributes: name, date and time (empty for the
	 * sending date), user data, destination and originator (empty for the defaults), record format
	 * (0 U, 1 T, 2 F, 3 V), local file, description, and "Y" to ask for a signed receipt. See
	 * configure.
	 */
	public void setFileTransferInfo(String virtualFileName, String virtualFileDate, String userData, String destination,
		String originator, int format, String localFile, String description, String signedReceipt)
	{
		if (state == CLOSED || !isConnected())
			throw new SqlException(1117, "The connection is not open.");
		if (virtualFileName == null || virtualFileName.trim().length() == 0)
			throw new SqlException(202, "A virtual file name is required.");
		Outgoing o = new Outgoing();
		VirtualFileRecord r = o.record;
		r.setVirtualFileName(virtualFileName.trim());
		String date = virtualFileDate == null || virtualFileDate.length() == 0 ? sendingFileDateTime : virtualFileDate;
		if (date.length() == 0)
			r.setDateTime(new DateTimeUtil(), version);
		else
			r.setDateTime(VirtualFileRecord.normalizeDateTime(date, version), version);
		if (userData != null && userData.length() > 0)
			r.setUserData(userData);
		r.setDestination(destination == null || destination.length() == 0
			? (partnerSFIDCode.length() > 0 ? partnerSFIDCode : receivedSsid.getRemoteSsid()) : destination);
		r.setOriginator(originator == null || originator.length() == 0
			? (serverSFIDCode.length() > 0 ? serverSFIDCode : serverSSIDCode) : originator);
		r.setFileFormat(format);
		r.setMaxRecordSize(format == 2 || format == 3 ? sendRecordSize : 0);
		r.setDescription(description == null ? "" : description);
		r.setSignedFlag("Y".equalsIgnoreCase(signedReceipt) ? "Y" : "N");
		r.setCipherSuite(hashSuite(fileHashAlgorithm));
		o.localFile = localFile == null ? "" : localFile;
		if (o.localFile.length() == 0)
		{
			if (uploadStream != null)
			{
				o.stream = uploadStream;
				uploadStream = null;
			}
			else
				o.data = memoryData;
		}
		else if (!new File(o.localFile).isFile())
			throw new SqlException(303, "Could not find file '" + o.localFile + "'.");
		long size = o.data != null ? o.data.length : o.localFile.length() > 0 ? new File(o.localFile).length() : 0;
		r.setFileSize((int) ((size + 1023) / 1024));
		r.setOriginalFileSize((int) ((size + 1023) / 1024));
		synchronized (outgoing)
		{
			outgoing.addElement(o);
		}
		// The session's own thread (an event handler) cannot wait for itself: the file goes when
		// the handler returns.
		if (Thread.currentThread() == ownerThread)
			return;
		long limit = getTimeout() > 0 ? getTimeout() * 1000L : 0;
		long idleSince = lastReceived;
		synchronized (o)
		{
			while (!o.done && isConnected())
			{
				try
				{
					o.wait(200);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					break;
				}
				// Waiting ends when nothing at all came from the partner for the timeout.
				if (limit > 0 && lastReceived == idleSince && System.currentTimeMillis() - idleSince > limit)
					break;
				idleSince = lastReceived;
			}
		}
		if (!o.done)
		{
			synchronized (outgoing)
			{
				outgoing.removeElement(o);
			}
			throw new SqlException(301, "The file \"" + virtualFileName + "\" was not sent: " + (isConnected() ? "timeout." : "the connection closed."));
		}
		if (o.errorCode != 0)
			throw new SqlException(o.errorCode, o.errorText);
	}

	/**
	 * Ends the session (ESID, normal end) as soon as the server holds the floor.
	 */
	public void endSession()
	{
		endRequested = true;
	}

	/**
	 * Gives the floor back to the partner (CD) after the file being sent, keeping the rest of the
	 * queue for the server's next turn.
	 */
	public void changeDirection()
	{
		turnRequested = true;
	}

	/**
	 * Stops the session at once: the transfer in progress fails and the partner is told the site
	 * closed down (ESID 05).
	 */
	public void interrupt()
	{
		if (state != CLOSED && isConnected())
			abort(5, "");
	}

	//--------------------------------------------------------------------------
	// the connection's events

	@Override
	void onIdle(int ticks)
	{
		if (!started)
			start();
		super.onIdle(ticks);
		if (state == CLOSED || !isConnected())
			return;
		// A speaker that waits for an answer gives up after the timeout.
		boolean waiting = state == WAIT_SSID || state == AUTH_WAIT_AURP || state == AUTH_WAIT_AUCH || state == AUTH_WAIT_SECD
			|| state == WAIT_SFPA || state == WAIT_CDT || state == WAIT_EFPA || state == WAIT_RTR || state == RECEIVING;
		if (waiting && getTimeout() > 0 && System.currentTimeMillis() - lastReceived > getTimeout() * 1000L)
			abort(9, "");
	}

	private void start()
	{
		started = true;
		owner.notifyLine(id, 0, "Connected.");
		sendCommand(SSRM);
	}

	@Override
	public void onDataIn(byte[] buffer, boolean urgent)
	{
		if (!started)
			start();
		lastReceived = System.currentTimeMillis();
		byte[] all = new byte[pending.length + buffer.length];
		System.arraycopy(pending, 0, all, 0, pending.length);
		System.arraycopy(buffer, 0, all, pending.length, buffer.length);
		int offset = 0;
		while (state != CLOSED && all.length - offset >= 4)
		{
			if ((all[offset] & 0xf0) != 0x10)
			{
				abort(2, "Invalid stream transmission header.");
				return;
			}
			int length = ((all[offset + 1] & 0xff) << 16) | ((all[offset + 2] & 0xff) << 8) | (all[offset + 3] & 0xff);
			if (length < 5)
			{
				abort(2, "Invalid stream transmission buffer length.");
				return;
			}
			if (all.length - offset < length)
				break;
			byte[] command = StringUtil.copySlice(all, offset + 4, length - 4);
			offset += length;
			try
			{
				onCommand(command);
			}
			catch (Exception e)
			{
				// A reason of the protocol (1 to 12) ends the session with that reason, any other
				// failure as invalid data.
				int reason = e instanceof SqlException ? ((SqlException) e).getErrorCode() : 0;
				abort(reason >= 1 && reason <= 12 ? reason : 6, SqlException.getMessageText(e));
			}
		}
		pending = StringUtil.copySlice(all, offset, all.length - offset);
	}

	/**
	 * One exchange buffer from the partner, handled as the state allows.
	 */
	private void onCommand(byte[] c)
	{
		int cmd = c[0] & 0xff;
		owner.notifyDataEvent(id, DIRECTION_IN, c, cmd, OdetteHelper.commandDescription(cmd));
		if (cmd == 'F')
		{
			onEndSession(c);
			return;
		}
		switch (state)
		{
			case WAIT_SSID:
				expect(cmd, 'X');
				onStartSession(c);
				break;
			case AUTH_WAIT_SECD:
				expect(cmd, 'J');
				sendChallenge();
				break;
			case AUTH_WAIT_AURP:
				expect(cmd, 'S');
				checkChallengeResponse(c);
				break;
			case AUTH_WAIT_AUCH:
				expect(cmd, 'A');
				answerChallenge(c);
				break;
			case LISTENING:
				if (cmd == 'H')
					onStartFile(c);
				else if (cmd == 'E' || cmd == 'N')
					onEndResponse(c, cmd == 'N');
				else if (cmd == 'R')
					takeFloor();
				else
					abort(1, "");
				break;
			case RECEIVING:
				if (cmd == 'D')
					onData(c);
				else if (cmd == 'T')
					onEndFile(c);
				else
					abort(2, "");
				break;
			case WAIT_SFPA:
				if (cmd == '2')
					onStartFileAccepted(c);
				else if (cmd == '3')
					onStartFileRefused(c);
				else
					abort(2, "");
				break;
			case WAIT_CDT:
				expect(cmd, 'C');
				creditLeft = credit;
				sendData();
				break;
			case WAIT_EFPA:
				if (cmd == '4')
					onEndFileAnswer(c, true);
				else if (cmd == '5')
					onEndFileAnswer(c, false);
				else
					abort(2, "");
				break;
			case WAIT_RTR:
				expect(cmd, 'P');
				state = SPEAKING;
				serveFloor();
				break;
			default:
				abort(2, "");
		}
	}

	private void expect(int cmd, int wanted)
	{
		if (cmd != wanted)
			throw new SqlException(2, "Unexpected command " + OdetteHelper.commandDescription(cmd) + ", " + OdetteHelper.commandDescription(wanted) + " was expected.");
	}

	//--------------------------------------------------------------------------
	// starting the session

	private void onStartSession(byte[] c)
	{
		try
		{
			receivedSsid.readFrom(c, 0);
		}
		catch (RuntimeException e)
		{
			abort(6, "");
			return;
		}
		int level = receivedSsid.getProtocolCode();
		version = Math.min(level, sentSsid.getProtocolCode());
		boolean partnerAuth = level == 3 && receivedSsid.isKeepAliveEnabled();
		boolean[] accept = { true };
		int[] errorCode = { 0 };
		String[] errorText = { "" };
		int[] size = { Math.min(receivedSsid.getBufferSize(), sentSsid.getBufferSize()) };
		owner.notifyFileEvent(id, receivedSsid.getRemoteSsid(), receivedSsid.getRemotePassword(), getOrder(), size, accept, errorCode, errorText);
		if (!accept[0])
		{
			abort(errorCode[0] == 0 ? 3 : errorCode[0], errorText[0]);
			return;
		}
		int mode = receivedSsid.getSendReceiveModeCode();
		// A partner that only sends meets a server that only receives, and the other way round.
		sentSsid.setSendReceiveMode(mode == 1 ? 2 : mode == 2 ? 1 : 0);
		sentSsid.setRemoteSsid(serverSSIDCode);
		sentSsid.setRemotePassword(serverPassword);
		sentSsid.setBufferSize(Math.max(128, Math.min(size[0], sentSsid.getBufferSize())));
		sentSsid.setCredit(Math.min(receivedSsid.getCredit(), sentSsid.getCredit()));
		sentSsid.setProtocolVersion(version);
		// The server's SecureAuthentication: 0 never, 1 always, 2 when the partner asks for it.
		// Both sides ask for it, or neither.
		int mode2 = owner.getExchangeBufferSizeCount();
		boolean serverAuth = version == 3 && (mode2 == 1 || mode2 == 2 && partnerAuth);
		sentSsid.setKeepAlive(serverAuth);
		if (partnerAuth != serverAuth)
		{
			abort(12, "");
			return;
		}
		bufferSize = sentSsid.getBufferSize();
		credit = sentSsid.getCredit();
		secureAuthentication = partnerAuth && serverAuth;
		OftpCommandBuilder w = new OftpCommandBuilder(true);
		sentSsid.writeTo(w);
		byte[] ssid = w.toByteArray();
		// The user data field sits at offset 52, eight characters.
		byte[] user = StringUtil.stringToLatin1Bytes((ssidUserData + "        ").substring(0, 8));
		System.arraycopy(user, 0, ssid, 52, 8);
		sendCommand(ssid);
		state = secureAuthentication ? AUTH_WAIT_SECD : LISTENING;
	}

	//--------------------------------------------------------------------------
	// secure authentication: a 20-byte random challenge, enveloped (CMS) for the other side's
	// certificate, comes back decrypted

	private void sendChallenge()
	{
		CertificateHolder partner = getPartnerCertificate();
		if (partner == null || partner.getEncoded() == null)
		{
			abort(12, "No certificate of the partner to authenticate it with.");
			return;
		}
		challenge = new byte[20];
		new SecureRandom().nextBytes(challenge);
		SmimeMessage smime = newCms();
		smime.addEncryptionCert(partner.getEncoded());
		smime.setInputBytes(challenge);
		smime.encrypt();
		byte[] enveloped = smime.getResultBytes();
		OftpCommandBuilder w = new OftpCommandBuilder(false);
		w.writeString("A");
		w.writePaddedNumber(enveloped.length, 5, "Challenge Length");
		w.writeBytes(enveloped);
		sendCommand(w.toByteArray());
		state = AUTH_WAIT_AURP;
	}

	private void checkChallengeResponse(byte[] c)
	{
		byte[] response = StringUtil.copySlice(c, 1, c.length - 1);
		if (challenge == null || !Arrays.equals(response, challenge))
		{
			abort(11, "");
			return;
		}
		challenge = null;
		sendCommand(new byte[] { 'J' });
		state = AUTH_WAIT_AUCH;
	}

	private void answerChallenge(byte[] c)
	{
		int length = Integer.parseInt(StringUtil.bytesToLatin1StringRange(c, 1, 5).trim());
		CertificateHolder own = getCertificate(certificateType);
		if (own == null || !own.hasPrivateKey())
		{
			abort(12, "No certificate with a private key to answer the challenge with.");
			return;
		}
		SmimeMessage smime = newCms();
		smime.setSigningId(toCertificateInfo(own));
		smime.setInputBytes(StringUtil.copySlice(c, 6, length));
		smime.decrypt();
		byte[] plain = smime.getResultBytes();
		byte[] response = new byte[1 + plain.length];
		response[0] = 'S';
		System.arraycopy(plain, 0, response, 1, plain.length);
		sendCommand(response);
		state = LISTENING;
	}

	private SmimeMessage newCms()
	{
		SmimeMessage smime = new SmimeMessage(null, this);
		smime.config("IncludeHeaders=false");
		smime.config("IncludeInternalHeaders=false");
		smime.setUseTransferEncoding(false);
		return smime;
	}

	//--------------------------------------------------------------------------
	// receiving a file

	private void onStartFile(byte[] c)
	{
		partnerIdle = false;
		VirtualFileRecord r = new VirtualFileRecord();
		try
		{
			r.parseHeader(c, 0, version);
		}
		catch (RuntimeException e)
		{
			refuseFile(r, 1, "Invalid start file command.");
			return;
		}
		receivedFile = r;
		if (!transfersAllowed || owner.isReadOnly())
		{
			refuseFile(r, 14, "");
			return;
		}
		String own = serverSFIDCode.length() > 0 ? serverSFIDCode : serverSSIDCode;
		if (own.length() > 0 && !r.getDestination().equalsIgnoreCase(own) && !owner.isAllowRouting())
		{
			refuseFile(r, 2, "");
			return;
		}
		// Files the server cannot open are refused with the reason the protocol has for them.
		if (version == 3)
		{
			int security = r.getSecurityLevel();
			if (security == 1 || security == 3)
			{
				refuseFile(r, 16, "");
				return;
			}
			if (security == 2)
			{
				refuseFile(r, 19, "");
				return;
			}
			if (r.getCompressionAlgorithm() != 0)
			{
				refuseFile(r, 18, "");
				return;
			}
		}
		boolean toStream = downloadStream != null;
		String directory = incomingDirectory.length() > 0 ? incomingDirectory : tempPath;
		String local = "";
		// Without a directory (the connection's, else the server's TempPath) nor a stream, the file
		// is received in memory (getBytes).
		if (!toStream && directory.length() > 0)
			local = PathUtils2.resolvePath(directory, r.resolveTemplate(receivedFileNameFormat));
		boolean[] over = { overwrite };
		String[] localFile = { local };
		boolean[] accept = { true };
		int[] errorCode = { 0 };
		String[] errorText = { "" };
		owner.notifyFileListEvent(id, r.getVirtualFileName(), r.getFileDate() + r.getFileTime(), r.getDestination(), r.getOriginator(),
			over, localFile, accept, errorCode, errorText);
		if (!accept[0])
		{
			refuseFile(r, errorCode[0] == 0 ? 99 : errorCode[0], errorText[0]);
			return;
		}
		String[] target = { localFile[0] };
		owner.notifyTransferEvent(id, r.getVirtualFileName(), r.getFileDate() + r.getFileTime(), r.getDestination(), r.getOriginator(),
			r.getUserData(), r.getDescription() == null ? "" : r.getDescription(), r.getMaxRecordSize(), formatLetter(r.getFileFormatIndex()),
			target, receivedSsid.getRemoteSsid(), DIRECTION_IN);
		receivedFileName = target[0] == null ? "" : target[0];
		receiveMemory = null;
		try
		{
			if (toStream)
				receiveStream = downloadStream;
			else if (receivedFileName.length() == 0)
			{
				receiveMemory = new ByteArrayOutputStream();
				receiveStream = receiveMemory;
			}
			else
			{
				File f = new File(receivedFileName);
				if (f.exists() && !over[0])
				{
					refuseFile(r, 13, "");
					return;
				}
				receiveStream = new FileOutputStream(f);
			}
		}
		catch (IOException e)
		{
			refuseFile(r, 12, e.getMessage());
			return;
		}
		hashing = version == 3 && (r.getCipherSuite() != 0 || "Y".equalsIgnoreCase(r.getSignedFlag()));
		if (hashing)
		{
			if (r.getCipherSuite() == 0)
				r.setCipherSuite(hashSuite(defaultReceiptHashAlgorithm));
			r.initCipher();
		}
		receivedUnits = 0;
		receivedRecords = 0;
		creditLeft = credit;
		creditCount = 0;
		OftpCommandBuilder w = new OftpCommandBuilder(false);
		w.writeString("2");
		w.writePaddedNumber(0, version == 3 ? 17 : 9, "Answer Count");
		sendCommand(w.toByteArray());
		state = RECEIVING;
	}

	private void refuseFile(VirtualFileRecord r, int reason, String text)
	{
		OftpCommandBuilder w = new OftpCommandBuilder(true);
		w.writeString("3");
		w.writePaddedNumber(reason, 2, "Answer Reason");
		w.writeString(allowRetry && reason != 1 && reason != 2 && reason != 3 ? "Y" : "N");
		if (version == 3)
		{
			byte[] t = StringUtil.stringToUtf8Bytes(text == null || text.length() == 0 ? OdetteHelper.extendedFileErrorMessage(reason) : text);
			w.writePaddedNumber(t.length, 3, "Answer Reason Text Length");
			w.writeBytes(t);
		}
		sendCommand(w.toByteArray());
		owner.notifyMessageEvent(id, DIRECTION_IN, "", r.getVirtualFileName(), r.getFileDate() + r.getFileTime(), r.getDestination(),
			r.getOriginator(), reason, OdetteHelper.extendedFileErrorMessage(reason), 0L, "", new boolean[] { false });
		state = LISTENING;
	}

	private void onData(byte[] c)
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream(c.length);
		int i = 1;
		while (i < c.length)
		{
			int header = c[i++] & 0xff;
			int count = header & 0x3f;
			if ((header & 0x40) != 0)
			{
				// compressed: one octet, repeated count times
				if (i >= c.length)
					throw new SqlException(6, "Truncated compressed subrecord.");
				for (int k = 0; k < count; k++)
					data.write(c[i]);
				i++;
			}
			else
			{
				if (i + count > c.length)
					throw new SqlException(6, "Truncated subrecord.");
				data.write(c, i, count);
				i += count;
			}
			if ((header & 0x80) != 0)
				receivedRecords++;
		}
		byte[] bytes = data.toByteArray();
		try
		{
			receiveStream.write(bytes);
		}
		catch (IOException e)
		{
			failReceive(12, "Cannot write the received data: " + e.getMessage());
			return;
		}
		if (hashing)
			receivedFile.updateCipher(bytes);
		receivedUnits += bytes.length;
		creditCount++;
		owner.notifyBinaryEvent(id, DIRECTION_IN, receivedFileName, receivedFile.getVirtualFileName(),
			receivedFile.getFileDate() + receivedFile.getFileTime(), receivedFile.getDestination(), receivedFile.getOriginator(),
			receivedUnits, owner.isSimplifyTransferEvent() ? new byte[0] : bytes);
		if (--creditLeft == 0)
		{
			sendCommand(StringUtil.stringToLatin1Bytes("C  "));
			creditLeft = credit;
			creditCount = 0;
		}
	}

	private void onEndFile(byte[] c)
	{
		long records;
		long units;
		try
		{
			if (version == 3)
			{
				records = Long.parseLong(StringUtil.bytesToLatin1StringRange(c, 1, 17).trim());
				units = Long.parseLong(StringUtil.bytesToLatin1StringRange(c, 18, 17).trim());
			}
			else
			{
				records = Long.parseLong(StringUtil.bytesToLatin1StringRange(c, 1, 9).trim());
				units = Long.parseLong(StringUtil.bytesToLatin1StringRange(c, 10, 12).trim());
			}
		}
		catch (RuntimeException e)
		{
			failReceive(6, "Invalid end file command.");
			return;
		}
		closeReceiveStream();
		int format = receivedFile.getFileFormatIndex();
		if (units != receivedUnits)
		{
			failReceive(11, "");
			return;
		}
		if ((format == 2 || format == 3) && records != receivedRecords)
		{
			failReceive(10, "");
			return;
		}
		if (receiveMemory != null)
			memoryData = receiveMemory.toByteArray();
		receiveMemory = null;
		if (hashing)
			receivedFile.finishCipher();
		boolean cd = owner.isSendCDAfterEFPA() && hasSomethingToSend();
		sendCommand(new byte[] { '4', (byte) (cd ? 'Y' : 'N') });
		state = LISTENING;
		String hash = hashing ? TextCodec.toHex(receivedFile.getData()) : "";
		boolean[] sendReceipt = { true };
		owner.notifyMessageEvent(id, DIRECTION_IN, receivedFileName, receivedFile.getVirtualFileName(),
			receivedFile.getFileDate() + receivedFile.getFileTime(), receivedFile.getDestination(), receivedFile.getOriginator(),
			0, "", receivedUnits, hash, sendReceipt);
		if (receivedFile.isKnownFormat() && receivedFile.getFormatIndex() == 2)
			onCertificateDelivered();
		if (sendReceipt[0])
			queueEndResponse(receivedFile);
	}

	/**
	 * A certificate the partner delivered (ODETTE_CERTIFICATE_DELIVER) becomes its certificate in
	 * this session.
	 */
	private void onCertificateDelivered()
	{
		if (downloadStream != null)
			return;
		byte[] data = receivedFileName.length() > 0 ? readFile(receivedFileName) : memoryData;
		if (data == null || data.length == 0)
			return;
		try
		{
			CertificateHolder cert = new CertificateHolder(data);
			owner.addCertificate(cert);
			partnerCertificate = cert;
			owner.notifyStatusEvent(id, Base64.getEncoder().encodeToString(cert.getEncoded()), receivedFile.getFormatIndex());
		}
		catch (Exception e)
		{
			reportError(e);
		}
	}

	private static byte[] readFile(String path)
	{
		try (InputStream in = new FileInputStream(path))
		{
			return in.readAllBytes();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private void failReceive(int reason, String text)
	{
		closeReceiveStream();
		if (owner.isDeleteOnError() && receivedFileName.length() > 0 && downloadStream == null)
			new File(receivedFileName).delete();
		OftpCommandBuilder w = new OftpCommandBuilder(true);
		w.writeString("5");
		w.writePaddedNumber(reason, 2, "Answer Reason");
		String t = text == null || text.length() == 0 ? OdetteHelper.extendedFileErrorMessage(reason) : text;
		if (version == 3)
		{
			byte[] b = StringUtil.stringToUtf8Bytes(t);
			w.writePaddedNumber(b.length, 3, "Answer Reason Text Length");
			w.writeBytes(b);
		}
		sendCommand(w.toByteArray());
		state = LISTENING;
		owner.notifyMessageEvent(id, DIRECTION_IN, receivedFileName, receivedFile.getVirtualFileName(),
			receivedFile.getFileDate() + receivedFile.getFileTime(), receivedFile.getDestination(), receivedFile.getOriginator(),
			reason, t, receivedUnits, "", new boolean[] { false });
	}

	private void closeReceiveStream()
	{
		if (receiveStream != null && receiveStream != downloadStream)
		{
			try
			{
				receiveStream.close();
			}
			catch (IOException e)
			{
			}
		}
		receiveStream = null;
	}

	/**
	 * Keeps the receipt of a file for when the server holds the floor: an EERP with the hash of the
	 * file, or an NERP when a reason was set for it.
	 */
	private void queueEndResponse(VirtualFileRecord r)
	{
		VirtualFileHeader h = new VirtualFileHeader();
		h.copyFrom(r);
		if (outgoingErpReasonCode != 0)
		{
			h.setReasonCode(outgoingErpReasonCode);
			h.setReasonText(outgoingErpReasonText.length() > 0 ? outgoingErpReasonText : OdetteHelper.reasonMessage(outgoingErpReasonCode));
			h.setCreator(serverSFIDCode.length() > 0 ? serverSFIDCode : serverSSIDCode);
			outgoingErpReasonCode = 0;
			outgoingErpReasonText = "";
		}
		synchronized (endResponses)
		{
			endResponses.addElement(new Object[] { h, Boolean.valueOf("Y".equalsIgnoreCase(r.getSignedFlag())) });
		}
	}

	//--------------------------------------------------------------------------
	// end to end responses for the files the server sent

	private void onEndResponse(byte[] c, boolean negative)
	{
		partnerIdle = false;
		VirtualFileHeader h = new VirtualFileHeader();
		try
		{
			if (negative)
				h.parseReason(c, 0, version);
			else
				h.parseHeader(c, 0, version);
		}
		catch (RuntimeException e)
		{
			abort(6, "");
			return;
		}
		owner.notifyListEvent(h.getVirtualFileName(), negative ? h.getReasonCode() : 0,
			new String[] { h.formatDateTime("yyyyMMddHHmmssSSSS"), h.getCreator(), TextCodec.toHex(h.getUserData()) },
			h.getDestination(), h.getOriginator(), negative ? h.getReasonText() : "", id);
		sendCommand(new byte[] { 'P' });
	}

	//--------------------------------------------------------------------------
	// holding the floor

	private boolean hasSomethingToSend()
	{
		return !endResponses.isEmpty() || !outgoing.isEmpty();
	}

	/**
	 * The partner changed direction: the server is the speaker.
	 */
	private void takeFloor()
	{
		state = SPEAKING;
		serveFloor();
	}

	/**
	 * What the speaker does next: its receipts, then its files; with nothing to send it tells the
	 * application (which may queue a file), then ends the session when the partner had nothing
	 * either, else gives the floor back.
	 */
	private void serveFloor()
	{
		if (endRequested)
		{
			endSessionNow(0, "");
			return;
		}
		Object[] response = null;
		synchronized (endResponses)
		{
			if (!endResponses.isEmpty())
			{
				response = (Object[]) endResponses.elementAt(0);
				endResponses.removeElementAt(0);
			}
		}
		if (response != null)
		{
			sendEndResponse((VirtualFileHeader) response[0], ((Boolean) response[1]).booleanValue());
			if (endResponses.isEmpty() && cdAfterSendEndResponse)
				turnRequested = true;
			return;
		}
		if (turnRequested)
		{
			turnRequested = false;
			giveFloor();
			return;
		}
		if (outgoing.isEmpty())
			owner.notifyDisconnect(id);
		Outgoing next = null;
		synchronized (outgoing)
		{
			if (!outgoing.isEmpty())
				next = (Outgoing) outgoing.elementAt(0);
		}
		if (next != null)
		{
			startSending(next);
			return;
		}
		if (cdSent && partnerIdle)
			endSessionNow(0, "");
		else
			giveFloor();
	}

	private void giveFloor()
	{
		sendCommand(new byte[] { 'R' });
		cdSent = true;
		partnerIdle = true;
		state = LISTENING;
	}

	private void sendEndResponse(VirtualFileHeader h, boolean signed)
	{
		OftpCommandBuilder w = new OftpCommandBuilder(true);
		boolean negative = h.getReasonCode() != 0;
		CertificateHolder cert = signed || (negative && signNerpCreator) ? getCertificate(3) : null;
		CertificateInfo signer = cert != null && cert.hasPrivateKey() ? toCertificateInfo(cert) : null;
		if (negative)
			h.writeReason(w, version, signer, this, false);
		else
			h.writeHeader(w, version, signer, this, false);
		sendCommand(w.toByteArray());
		state = WAIT_RTR;
	}

	private void startSending(Outgoing o)
	{
		current = o;
		OftpCommandBuilder w = new OftpCommandBuilder(true);
		o.record.writeHeader(w, version);
		sendCommand(w.toByteArray());
		state = WAIT_SFPA;
	}

	private void onStartFileAccepted(byte[] c)
	{
		Outgoing o = current;
		long restart = Long.parseLong(StringUtil.bytesToLatin1StringRange(c, 1, c.length - 1).trim());
		VirtualFileRecord r = o.record;
		String[] local = { o.localFile };
		owner.notifyTransferEvent(id, r.getVirtualFileName(), r.getFileDate() + r.getFileTime(), r.getDestination(), r.getOriginator(),
			r.getUserData(), r.getDescription(), r.getMaxRecordSize(), formatLetter(r.getFileFormatIndex()), local,
			receivedSsid.getRemoteSsid(), DIRECTION_OUT);
		try
		{
			if (o.stream != null)
				o.in = o.stream;
			else if (o.data != null)
				o.in = new java.io.ByteArrayInputStream(o.data);
			else
				o.in = new FileInputStream(local[0] == null || local[0].length() == 0 ? o.localFile : local[0]);
			long skipped = 0;
			while (skipped < restart)
			{
				long n = o.in.skip(restart - skipped);
				if (n <= 0)
					break;
				skipped += n;
			}
			o.units = skipped;
		}
		catch (IOException e)
		{
			finishSending(o, 12, "Cannot read the file to send: " + e.getMessage());
			// Nothing was sent: the file ends with an empty EFID the partner will refuse or accept.
			sendEndFile(o);
			return;
		}
		creditLeft = credit;
		sendData();
	}

	private void onStartFileRefused(byte[] c)
	{
		Outgoing o = current;
		int reason = Integer.parseInt(StringUtil.bytesToLatin1StringRange(c, 1, 2).trim());
		retry = c.length > 3 && c[3] == 'Y';
		String text = version == 3 && c.length > 7 ? StringUtil.bytesToUtf8String(c, 7, Integer.parseInt(StringUtil.bytesToLatin1StringRange(c, 4, 3).trim())) : "";
		finishSending(o, 300 + reason, "The partner refused the file: " + (text.length() > 0 ? text : OdetteHelper.describeReason("" + reason)));
		state = SPEAKING;
		serveFloor();
	}

	/**
	 * Sends DATA buffers until the credit is used (then waits for CDT) or the file ends (then
	 * EFID). Each buffer holds subrecords of up to 63 octets; in the record formats (F, V) the
	 * last subrecord of each record of the maximum record size carries the end of record flag.
	 */
	private void sendData()
	{
		Outgoing o = current;
		int format = o.record.getFileFormatIndex();
		int recordSize = (format == 2 || format == 3) && o.record.getMaxRecordSize() > 0 ? o.record.getMaxRecordSize() : 0;
		byte[] chunk = new byte[63];
		while (creditLeft > 0)
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
			buffer.write('D');
			ByteArrayOutputStream plain = new ByteArrayOutputStream(bufferSize);
			boolean end = false;
			try
			{
				while (buffer.size() + 1 < bufferSize)
				{
					if (recordSize > 0 && o.recordLeft == 0)
						o.recordLeft = recordSize;
					int max = Math.min(63, bufferSize - buffer.size() - 1);
					if (recordSize > 0)
						max = Math.min(max, o.recordLeft);
					int n = readFully(o.in, chunk, max);
					if (n <= 0)
					{
						end = true;
						break;
					}
					int header = n;
					if (recordSize > 0)
					{
						o.recordLeft -= n;
						// A record ends when it is full, or with the file.
						if (o.recordLeft == 0 || n < max)
						{
							header |= 0x80;
							o.records++;
							o.recordLeft = 0;
						}
					}
					buffer.write(header);
					buffer.write(chunk, 0, n);
					plain.write(chunk, 0, n);
					if (n < max)
					{
						end = true;
						break;
					}
				}
			}
			catch (IOException e)
			{
				finishSending(o, 12, "Cannot read the file to send: " + e.getMessage());
				sendEndFile(o);
				return;
			}
			if (buffer.size() > 1)
			{
				byte[] data = plain.toByteArray();
				o.units += data.length;
				sendCommand(buffer.toByteArray());
				creditLeft--;
				owner.notifyBinaryEvent(id, DIRECTION_OUT, o.localFile, o.record.getVirtualFileName(),
					o.record.getFileDate() + o.record.getFileTime(), o.record.getDestination(), o.record.getOriginator(),
					o.units, owner.isSimplifyTransferEvent() ? new byte[0] : data);
			}
			if (end)
			{
				sendEndFile(o);
				return;
			}
		}
		state = WAIT_CDT;
	}

	private static int readFully(InputStream in, byte[] b, int max) throws IOException
	{
		int total = 0;
		while (total < max)
		{
			int n = in.read(b, total, max - total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}

	private void sendEndFile(Outgoing o)
	{
		closeSendStream(o);
		OftpCommandBuilder w = new OftpCommandBuilder(false);
		w.writeString("T");
		if (version == 3)
		{
			w.writePaddedNumber(o.records, 17, "Record Count");
			w.writePaddedNumber(o.units, 17, "Unit Count");
		}
		else
		{
			w.writePaddedNumber(o.records, 9, "Record Count");
			w.writePaddedNumber(o.units, 12, "Unit Count");
		}
		sendCommand(w.toByteArray());
		state = WAIT_EFPA;
	}

	private void closeSendStream(Outgoing o)
	{
		if (o.in != null && o.in != uploadStream && o.stream == null)
		{
			try
			{
				o.in.close();
			}
			catch (IOException e)
			{
			}
		}
		o.in = null;
	}

	private void onEndFileAnswer(byte[] c, boolean positive)
	{
		Outgoing o = current;
		if (positive)
		{
			if (!o.done)
				finishSending(o, 0, "");
			state = SPEAKING;
			// EFPACD 'Y': the partner asks for the floor.
			if (c.length > 1 && c[1] == 'Y')
				giveFloor();
			else
				serveFloor();
		}
		else
		{
			int reason = Integer.parseInt(StringUtil.bytesToLatin1StringRange(c, 1, 2).trim());
			String text = version == 3 && c.length > 6 ? StringUtil.bytesToUtf8String(c, 6, Integer.parseInt(StringUtil.bytesToLatin1StringRange(c, 3, 3).trim())) : "";
			if (!o.done)
				finishSending(o, 300 + reason, "The partner refused the file: " + (text.length() > 0 ? text : OdetteHelper.describeReason("" + reason)));
			state = SPEAKING;
			serveFloor();
		}
	}

	private void finishSending(Outgoing o, int errorCode, String errorText)
	{
		synchronized (outgoing)
		{
			outgoing.removeElement(o);
		}
		VirtualFileRecord r = o.record;
		owner.notifyMessageEvent(id, DIRECTION_OUT, o.localFile, r.getVirtualFileName(), r.getFileDate() + r.getFileTime(),
			r.getDestination(), r.getOriginator(), errorCode, errorText, o.units, "", new boolean[] { false });
		synchronized (o)
		{
			o.errorCode = errorCode;
			o.errorText = errorText;
			o.done = true;
			o.notifyAll();
		}
	}

	//--------------------------------------------------------------------------
	// ending the session

	private void onEndSession(byte[] c)
	{
		int reason = 0;
		String text = "";
		try
		{
			reason = Integer.parseInt(StringUtil.bytesToLatin1StringRange(c, 1, 2).trim());
			if (version == 3 && c.length > 6)
				text = StringUtil.bytesToUtf8String(c, 6, Integer.parseInt(StringUtil.bytesToLatin1StringRange(c, 3, 3).trim()));
		}
		catch (RuntimeException e)
		{
			reason = 99;
		}
		close(reason == 0 ? 0 : 1200 + reason, reason == 0 ? "The partner ended the session." : OdetteHelper.abortMessage(reason, text));
	}

	private void endSessionNow(int reason, String text)
	{
		sendEndSession(reason, text);
		if (owner.isDisconnectAfterEndSession())
			close(0, "The session ended.");
		else
			state = CLOSED;
	}

	/**
	 * Ends the session with a reason (ESID) and closes the connection.
	 */
	private void abort(int reason, String text)
	{
		String message = OdetteHelper.abortMessage(reason, text);
		if (state != CLOSED && isConnected())
		{
			try
			{
				sendEndSession(reason, text);
			}
			catch (RuntimeException e)
			{
				// closing anyway
			}
		}
		close(1200 + reason, message);
	}

	private void sendEndSession(int reason, String text)
	{
		OftpCommandBuilder w = new OftpCommandBuilder(true);
		w.writeString("F");
		w.writePaddedNumber(reason, 2, "Reason");
		if (version == 3)
		{
			byte[] t = StringUtil.stringToUtf8Bytes(reason == 0 ? "" : OdetteHelper.abortMessage(reason, text));
			w.writePaddedNumber(t.length, 3, "Reason Text Length");
			w.writeBytes(t);
		}
		w.writeBytes(Constants.RECORD_TERMINATOR);
		sendCommand(w.toByteArray());
	}

	private void close(int code, String text)
	{
		int was = state;
		state = CLOSED;
		if (was == RECEIVING)
		{
			closeReceiveStream();
			if (owner.isDeleteOnError() && receivedFileName.length() > 0 && downloadStream == null)
				new File(receivedFileName).delete();
		}
		if (current != null && !current.done)
		{
			closeSendStream(current);
			finishSending(current, code == 0 ? 1201 : code, text);
		}
		Vector left;
		synchronized (outgoing)
		{
			left = new Vector(outgoing);
		}
		for (int i = 0; i < left.size(); i++)
			finishSending((Outgoing) left.elementAt(i), 301, "The session ended before the file was sent.");
		if (code != 0)
			onError(code, text);
		boolean open = isConnected();
		shutdown(true, false);
		if (open)
			onDisconnect(code, text);
	}

	//--------------------------------------------------------------------------
	// helpers

	/**
	 * Writes one exchange buffer in a stream transmission buffer, and tells the trail.
	 */
	private void sendCommand(byte[] command)
	{
		int length = command.length + 4;
		byte[] stb = new byte[length];
		stb[0] = 0x10;
		stb[1] = (byte) (length >> 16);
		stb[2] = (byte) (length >> 8);
		stb[3] = (byte) length;
		System.arraycopy(command, 0, stb, 4, command.length);
		sendBytes(stb);
		int cmd = command[0] & 0xff;
		owner.notifyDataEvent(id, DIRECTION_OUT, command, cmd, OdetteHelper.commandDescription(cmd));
	}

	/**
	 * The certificate of the type: the session's own when its certificate type is that one, else
	 * the server's.
	 */
	private CertificateHolder getCertificate(int type)
	{
		if (certificateStore.length() > 0 && (type == certificateType || certificateType == 0))
		{
			if (ownCertificate == null)
				ownCertificate = new CertificateHolder(certificateStoreType, certificateStore, certificatePassword, certificateSubject);
			return ownCertificate;
		}
		CertificateHolder cert = owner.getCertificateOfType(type);
		return cert != null ? cert : owner.getCertificateOfType(0);
	}

	/**
	 * The partner's certificate: the one it delivered in this session, else the server's.
	 */
	private CertificateHolder getPartnerCertificate()
	{
		return partnerCertificate != null ? partnerCertificate : owner.getTrustedCertificate();
	}

	private static CertificateInfo toCertificateInfo(CertificateHolder cert)
	{
		if (cert instanceof CertificateInfo)
			return (CertificateInfo) cert;
		if (cert.getStorePath().length() > 0)
			return new CertificateInfo(cert.getStoreType(), cert.getStorePath(), cert.getStorePassword(), cert.getSubject());
		return new CertificateInfo(cert.getEncoded());
	}

	/**
	 * The cipher suite whose hash is the algorithm (0 SHA-1, 1 SHA-256, 2 SHA-512): the AES one.
	 */
	private static int hashSuite(int algorithm)
	{
		switch (algorithm)
		{
			case 1:
				return 4;
			case 2:
				return 6;
			default:
				return 2;
		}
	}

	private static String formatLetter(int index)
	{
		switch (index)
		{
			case 1:
				return "T";
			case 2:
				return "F";
			case 3:
				return "V";
			default:
				return "U";
		}
	}
}
