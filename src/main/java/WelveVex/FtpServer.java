package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * An FTP server (RFC 959, with FEAT of RFC 2389, EPRT and EPSV of RFC 2428, SIZE, MDTM, MLST and
 * MLSD of RFC 3659 and AUTH TLS of RFC 4217) on the connection server. Users are added with
 * addUser (a home directory under which they see "/", and read and write access); an application
 * may answer the sign-in, and each file operation, in the events instead. The users' files are
 * those of the local file system under the root directory, listed with FtpFileUtils, or the
 * entries the application gives for a listing (queueTransfer), or the streams it sets for a
 * connection.
 *
 * Each client has its entry in getEntryMap (a StoreEntry: the user, the current directory,
 * the remote address). The events go to the listener, a ClassMemberVisitor:
 * addFlags ConnectionRequest(host, port, accept), addFlagEntry Connected(id, code, text),
 * addRawEntry Disconnected(id, code, text), addValueEntry Error(id, code, text, command),
 * addCountEntry PITrail(id, line, direction: 0 from the client, 1 to it), addPairEntry Log(id,
 * text), addName Logout(id), addNameRef Quit(id), addBoolEntry UserAuthRequest(id, user,
 * password, valid, code, text), addMemberEntry DirCreate, addMemberRef DirRemove, addMemberCall
 * FileDelete (id, path, exists, code, text), addNamedRef FileRename(id, from, to, exists, code,
 * text), addTimedEntry FileDownload(id, path, restart, exists, localFile, code, text),
 * addExtendedEntry FileUpload(id, path, restart, append, unique, exists, localFile, code, text),
 * addListEntry DirList(id, path, detailed, localDir, code, text), addListRef FileInfo(id, path,
 * isDirectory, localPath, code, text), addFullEntry DirChange(id, current, requested, exists,
 * localDir, newDir, code, text), addTypedEntry Command(id, command, parameters, reply),
 * addBlobEntry Transfer(id, path, direction, bytes, data), addSizedEntry EndTransfer(id, path,
 * direction, code, text), addDetailedEntry FileAttributes(id, path, mode, localFile, time, names,
 * values, accept), addBinaryEntry ClientCertificate(id, certificate, subject, issuer, status,
 * accept), addRefEntry DirListed(id, path, localDir, sizes, names, times, kinds). An out value
 * left at 0 (code) or as given lets the server go on; a code sets the reply the client gets.
 */
public class FtpServer extends ConnectionServer
{
	/**
	 * Set by the facade while it applies its defaults.
	 */
	public boolean initializing = false;

	private ClassMemberVisitor events = null;
	/** The users (FileSystemView), and their passwords by name. */
	private final Vector users = new Vector();
	private final Hashtable passwords = new Hashtable();
	/** The clients' entries (Session.Entry) by connection id. */
	private final Hashtable entries = new Hashtable();
	/** The directory entries the application gave for a connection's listing, six strings each. */
	private final Hashtable listings = new Hashtable();
	private String rootDirectory = "";
	private boolean readOnly = false;
	private String passiveAddress = "";

	public FtpServer(Object listener, Object context)
	{
		super(listener, context);
		if (listener instanceof ClassMemberVisitor)
			events = (ClassMemberVisitor) listener;
		setDefaults();
	}

	@Override
	public void setDefaults()
	{
		setLocalPort(21);
	}

	//--------------------------------------------------------------------------
	// settings

	/** Whether a TLS client must present a certificate. */
	public void setOptionFlag(boolean value)
	{
		setSslVerifyPeer(value);
	}

	/** The port the server listens on (21). */
	public int getFlags()
	{
		return getLocalPort();
	}

	public void setFlags(int value)
	{
		setLocalPort(value);
	}

	/** While set, the commands that change files are refused (550). */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean value)
	{
		readOnly = value;
	}

	/** When TLS starts: 0 automatic, 1 implicit, 2 explicit (AUTH TLS), 3 never. */
	public int getLayoutCode()
	{
		return getSslMode();
	}

	public void setLayoutCode(int value)
	{
		setSslMode(value);
	}

	/** The clients' entries by connection id. */
	public Hashtable getEntryMap()
	{
		return entries;
	}

	/** How many clients the server takes at the same time. */
	public int getCount()
	{
		return getMaxConnections();
	}

	public void setIndex(int value)
	{
		setMaxConnections(value);
	}

	/** The directory the users without a home of their own see as "/". */
	public String getStorePath()
	{
		return rootDirectory;
	}

	public void setStorePath(String value)
	{
		rootDirectory = value == null ? "" : value;
	}

	/** Whether a client is connected. */
	public boolean isOpen()
	{
		return !connections.isEmpty();
	}

	/** TCP keep-alive on the clients' connections. */
	public void setAutoSave(boolean value)
	{
		setKeepAlive(value);
	}

	/** The users that may sign in. */
	public Vector getEntryList()
	{
		return users;
	}

	/** Whether the server listens. */
	public boolean isStoreOpen()
	{
		return isListening();
	}

	public void setStoreOpen(boolean value)
	{
		setListening(value);
	}

	/**
	 * The address the passive replies (PASV) give the clients; empty for the server's address on
	 * the client's connection.
	 */
	public void setStoreUrl(String value)
	{
		passiveAddress = value == null ? "" : value;
	}

	//--------------------------------------------------------------------------
	// methods

	/**
	 * Adds a user: the name and password it signs in with, its home directory (empty for the
	 * root directory), a label, and its access (FileSystemView.ACCESS_READ, ACCESS_WRITE).
	 */
	public void addUser(String name, String password, String home, String label, int mode)
	{
		if (name == null || name.length() == 0)
			throw new ApiException(202, "A user name is required.");
		for (int i = 0; i < users.size(); i++)
		{
			if (((FileSystemView) users.elementAt(i)).getName().equals(name))
			{
				users.removeElementAt(i);
				break;
			}
		}
		users.addElement(new FileSystemView(name, "ftp", home, label, mode));
		passwords.put(name, password == null ? "" : password);
	}

	/**
	 * Adds an entry to the listing the server makes for the connection (during its DirList event):
	 * the file name, size, modification time (yyyyMMddHHmmss), whether it is a file, its
	 * permissions as three octal digits (644) and its other facts.
	 */
	public void queueTransfer(String connectionId, String fileName, long size, String modified, boolean isFile, int mode, String facts)
	{
		getConnection(connectionId);
		Vector list;
		synchronized (listings)
		{
			list = (Vector) listings.get(connectionId);
			if (list == null)
			{
				list = new Vector();
				listings.put(connectionId, list);
			}
		}
		list.addElement(fileName == null ? "" : fileName);
		list.addElement("" + size);
		list.addElement(modified == null ? "" : modified);
		list.addElement(isFile ? "true" : "false");
		list.addElement("" + mode);
		list.addElement(facts == null ? "" : facts);
	}

	/**
	 * Applies or reads a configuration setting ("Name=Value" or "Name").
	 */
	public String findEntry(String setting)
	{
		return config(setting);
	}

	/** Disconnects the client. */
	public void loadStore(String connectionId)
	{
		disconnect(connectionId);
	}

	/** Runs the server's timers: idle clients are disconnected. */
	public void refreshStore()
	{
		checkTimeouts(0);
	}

	/** Stops the client's transfer; the client gets 426. */
	public void setStoreFile(String connectionId)
	{
		((Session) getConnection(connectionId)).interrupted = true;
	}

	/** Restores the server's defaults. */
	public void saveStore()
	{
		restoreDefaults();
	}

	/** The client's next download (RETR) reads from this stream instead of a file. */
	public void loadStoreFromStream(String connectionId, InputStream stream)
	{
		((Session) getConnection(connectionId)).downloadStream = stream;
	}

	/** The client's next upload (STOR, APPE, STOU) is written to this stream instead of a file. */
	public void saveStoreToStream(String connectionId, OutputStream stream)
	{
		((Session) getConnection(connectionId)).uploadStream = stream;
	}

	/** Stops listening and disconnects every client. */
	public void closeStore()
	{
		shutdown();
	}

	@Override
	public void dispose()
	{
		setDisposing(true);
		super.dispose();
	}

	//--------------------------------------------------------------------------
	// the connection server's events

	@Override
	protected ServerConnection createConnection(Socket socket, String id)
	{
		Session session = new Session(this, socket, lock, id);
		session.setBufferPool(config);
		entries.put(id, session.entry);
		return session;
	}

	@Override
	protected void notifyConnecting(String host, int port, boolean[] accept)
	{
		if (events != null)
			events.addFlags(host, port, accept);
	}

	@Override
	protected void notifyClosed(String connectionId, int code, String text)
	{
		entries.remove(connectionId);
		listings.remove(connectionId);
		if (events != null)
			events.addRawEntry(connectionId, code, text);
	}

	@Override
	protected void notifyError(String connectionId, int code, String text)
	{
		ServerConnection c = (ServerConnection) connections.get(connectionId);
		String command = c instanceof Session ? ((Session) c).lastCommand : "";
		if (events != null)
			events.addValueEntry(connectionId, code, text, command);
	}

	@Override
	public void notifyDisconnect(String connectionId)
	{
		if (events != null)
			events.addNameRef(connectionId);
	}

	//--------------------------------------------------------------------------

	/**
	 * The server's TLS context: its certificate and key.
	 */
	SSLContext sslContext() throws GeneralSecurityException, IOException
	{
		CertificateInfo cert = getCertificate();
		KeyStore store = ServerConnection.keyStoreOf(cert, getSslCertStorePassword());
		if (store == null)
			throw new ApiException(282, "A valid certificate is required for TLS.");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, getSslCertStorePassword().toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * One client of the server: its control connection, which reads a command a line and answers
	 * it, and the data connection of a transfer.
	 */
	class Session extends ServerConnection
	{
		final String id;
		final Socket control;
		final Entry entry;
		private byte[] partial = new byte[0];
		private boolean started = false;

		String user = "";
		boolean loggedIn = false;
		FileSystemView view = null;
		String cwd = "/";
		char type = 'A';
		long restart = 0;
		String renameFrom = "";
		String lastCommand = "";
		boolean secured = false;
		boolean protectData = false;
		ServerSocket passive = null;
		String activeHost = "";
		int activePort = 0;
		InputStream downloadStream = null;
		OutputStream uploadStream = null;
		volatile boolean interrupted = false;

		Session(FtpServer server, Socket socket, Object serverLock, String id)
		{
			super(server, socket, serverLock, id);
			this.id = id;
			this.control = socket;
			this.entry = new Entry();
		}

		/**
		 * The server's line count is the timeout of the data connections, in seconds (0: 60).
		 */
		@Override
		public void setLineCount(int value)
		{
			super.setLineCount(value);
			setTimeout(value > 0 ? value : 60);
		}

		@Override
		void onIdle(int ticks)
		{
			if (!started)
				start();
			super.onIdle(ticks);
		}

		private void start()
		{
			started = true;
			if (events != null)
				events.addFlagEntry(id, 0, "Connected.");
			reply(220, "FTP server ready.");
		}

		@Override
		public void onDataIn(byte[] buffer, boolean urgent)
		{
			if (!started)
				start();
			byte[] all = new byte[partial.length + buffer.length];
			System.arraycopy(partial, 0, all, 0, partial.length);
			System.arraycopy(buffer, 0, all, partial.length, buffer.length);
			int from = 0;
			for (int i = 0; i < all.length && isConnected(); i++)
			{
				if (all[i] != '\n')
					continue;
				int end = i > from && all[i - 1] == '\r' ? i - 1 : i;
				String line = encoder.decode(StringUtil.copySlice(all, from, end - from));
				from = i + 1;
				try
				{
					command(line);
				}
				catch (RuntimeException e)
				{
					reply(451, "Requested action aborted: " + SqlException.getMessageText(e));
					onError(e instanceof SqlException ? ((SqlException) e).getErrorCode() : -1, SqlException.getMessageText(e));
				}
			}
			partial = StringUtil.copySlice(all, from, all.length - from);
		}

		/**
		 * Sends a reply; a text of several lines goes as a multi-line reply.
		 */
		void reply(int code, String text)
		{
			if (!isConnected())
				return;
			String[] lines = text.split("\r\n");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lines.length; i++)
				sb.append(code).append(i < lines.length - 1 ? "-" : " ").append(lines[i]).append("\r\n");
			if (events != null)
				events.addCountEntry(id, sb.toString().trim(), 1);
			sendBytes(encoder.encode(sb.toString()));
		}

		private void command(String line)
		{
			if (events != null)
				events.addCountEntry(id, line.toUpperCase().startsWith("PASS ") ? "PASS ********" : line, 0);
			int sp = line.indexOf(' ');
			String cmd = (sp < 0 ? line : line.substring(0, sp)).trim().toUpperCase();
			String arg = sp < 0 ? "" : line.substring(sp + 1);
			lastCommand = cmd;
			String[] answer = { "" };
			if (events != null)
				events.addTypedEntry(id, cmd, arg, answer);
			if (answer[0] != null && answer[0].length() > 3 && Character.isDigit(answer[0].charAt(0)))
			{
				// The application answered the command itself: "nnn text".
				reply(Integer.parseInt(answer[0].substring(0, 3)), answer[0].substring(4));
				return;
			}
			if (cmd.equals("USER"))
			{
				user = arg.trim();
				loggedIn = false;
				reply(331, "User name okay, need password.");
				return;
			}
			if (cmd.equals("PASS"))
			{
				signIn(arg);
				return;
			}
			if (cmd.equals("QUIT"))
			{
				notifyDisconnect(id);
				reply(221, "Goodbye.");
				closePassive();
				disconnect();
				return;
			}
			if (cmd.equals("AUTH"))
			{
				startTls(arg.trim());
				return;
			}
			if (cmd.equals("PBSZ"))
			{
				reply(secured ? 200 : 503, secured ? "PBSZ=0" : "Use AUTH first.");
				return;
			}
			if (cmd.equals("PROT"))
			{
				String level = arg.trim().toUpperCase();
				if (!secured)
					reply(503, "Use AUTH first.");
				else if (level.equals("P") || level.equals("C"))
				{
					protectData = level.equals("P");
					reply(200, "Protection level set to " + level + ".");
				}
				else
					reply(504, "Protection level not supported.");
				return;
			}
			if (cmd.equals("FEAT"))
			{
				reply(211, "Features:\r\n SIZE\r\n MDTM\r\n MFMT\r\n MLST type*;size*;modify*;\r\n REST STREAM\r\n EPRT\r\n EPSV\r\n UTF8\r\n"
					+ (getSslMode() != 3 ? " AUTH TLS\r\n PBSZ\r\n PROT\r\n" : "") + "End");
				return;
			}
			if (cmd.equals("SYST"))
			{
				reply(215, "UNIX Type: L8");
				return;
			}
			if (cmd.equals("NOOP"))
			{
				reply(200, "OK.");
				return;
			}
			if (cmd.equals("OPTS"))
			{
				reply(arg.trim().equalsIgnoreCase("UTF8 ON") ? 200 : 501, arg.trim().equalsIgnoreCase("UTF8 ON") ? "UTF8 mode on." : "Option not supported.");
				return;
			}
			if (!loggedIn)
			{
				reply(530, "Not logged in.");
				return;
			}
			if (cmd.equals("REIN"))
			{
				loggedIn = false;
				user = "";
				view = null;
				cwd = "/";
				if (events != null)
					events.addName(id);
				reply(220, "Service ready for new user.");
			}
			else if (cmd.equals("PWD") || cmd.equals("XPWD"))
				reply(257, "\"" + cwd + "\" is the current directory.");
			else if (cmd.equals("CWD") || cmd.equals("XCWD"))
				changeDirectory(arg);
			else if (cmd.equals("CDUP") || cmd.equals("XCUP"))
				changeDirectory("..");
			else if (cmd.equals("TYPE"))
			{
				String t = arg.trim().toUpperCase();
				if (t.startsWith("A") || t.startsWith("I") || t.startsWith("L"))
				{
					type = t.charAt(0) == 'A' ? 'A' : 'I';
					reply(200, "Type set to " + type + ".");
				}
				else
					reply(504, "Type not supported.");
			}
			else if (cmd.equals("MODE"))
				reply(arg.trim().equalsIgnoreCase("S") ? 200 : 504, arg.trim().equalsIgnoreCase("S") ? "Mode set to S." : "Only stream mode is supported.");
			else if (cmd.equals("STRU"))
				reply(arg.trim().equalsIgnoreCase("F") ? 200 : 504, arg.trim().equalsIgnoreCase("F") ? "Structure set to F." : "Only file structure is supported.");
			else if (cmd.equals("PASV") || cmd.equals("EPSV"))
				enterPassive(cmd.equals("EPSV"));
			else if (cmd.equals("PORT") || cmd.equals("EPRT"))
				setActiveAddress(arg.trim(), cmd.equals("EPRT"));
			else if (cmd.equals("REST"))
			{
				try
				{
					restart = Long.parseLong(arg.trim());
					reply(350, "Restarting at " + restart + ".");
				}
				catch (NumberFormatException e)
				{
					reply(501, "Invalid restart position.");
				}
			}
			else if (cmd.equals("LIST") || cmd.equals("NLST") || cmd.equals("MLSD"))
				list(cmd, listArgument(arg));
			else if (cmd.equals("MLST") || cmd.equals("SIZE") || cmd.equals("MDTM"))
				fileInfo(cmd, arg);
			else if (cmd.equals("RETR"))
				download(arg);
			else if (cmd.equals("STOR") || cmd.equals("APPE") || cmd.equals("STOU"))
				upload(cmd, arg);
			else if (cmd.equals("DELE") || cmd.equals("MKD") || cmd.equals("XMKD") || cmd.equals("RMD") || cmd.equals("XRMD"))
				changeFile(cmd, arg);
			else if (cmd.equals("RNFR"))
			{
				String local = toLocal(arg);
				if (local == null || !new File(local).exists())
					reply(550, "File not found.");
				else
				{
					renameFrom = arg;
					reply(350, "Ready for RNTO.");
				}
			}
			else if (cmd.equals("RNTO"))
				rename(arg);
			else if (cmd.equals("MFMT"))
				modifyTime(arg);
			else if (cmd.equals("ABOR"))
			{
				closePassive();
				reply(226, "No transfer to abort.");
			}
			else
				reply(502, "Command not implemented.");
		}

		//----------------------------------------------------------------------
		// signing in and TLS

		private void signIn(String password)
		{
			if (user.length() == 0)
			{
				reply(503, "Login with USER first.");
				return;
			}
			FileSystemView found = null;
			for (int i = 0; i < users.size(); i++)
			{
				FileSystemView v = (FileSystemView) users.elementAt(i);
				if (v.getName().equals(user))
					found = v;
			}
			boolean valid = found != null && password.equals(passwords.get(user));
			int[] code = { valid ? 0 : 530 };
			String[] text = { valid ? "" : "Login incorrect." };
			if (events != null)
				events.addBoolEntry(id, user, password, valid, code, text);
			if (code[0] != 0)
			{
				reply(code[0], text[0] == null || text[0].length() == 0 ? "Login incorrect." : text[0]);
				return;
			}
			// A user the application accepted without an account reads and writes the root.
			view = found != null ? found : new FileSystemView(user, "ftp", "", "", FileSystemView.ACCESS_READ | FileSystemView.ACCESS_WRITE);
			loggedIn = true;
			cwd = "/";
			reply(230, "User " + user + " logged in.");
		}

		private void startTls(String mechanism)
		{
			if (getSslMode() == 3 || !(mechanism.equalsIgnoreCase("TLS") || mechanism.equalsIgnoreCase("SSL")))
			{
				reply(504, "Security mechanism not supported.");
				return;
			}
			if (secured)
			{
				reply(503, "TLS is already active.");
				return;
			}
			reply(234, "Proceed with negotiation.");
			try
			{
				startSsl();
			}
			catch (IOException e)
			{
				onError(273, "TLS negotiation failed: " + e.getMessage());
				disconnect();
				return;
			}
			secured = true;
			if (events != null)
				events.addPairEntry(id, "TLS negotiated.");
			X509Certificate peer = getSslServerCert();
			if (peer != null && events != null)
			{
				boolean[] accept = { true };
				try
				{
					events.addBinaryEntry(id, peer.getEncoded(), peer.getSubjectX500Principal().getName(), peer.getIssuerX500Principal().getName(), "", accept);
				}
				catch (GeneralSecurityException e)
				{
					accept[0] = false;
				}
				if (!accept[0])
					disconnect();
			}
		}

		//----------------------------------------------------------------------
		// paths

		/** The user's root on the local file system. */
		private String home()
		{
			String h = view != null && view.getPath().length() > 0 ? view.getPath() : rootDirectory;
			return h.length() > 0 ? h : new File(".").getAbsolutePath();
		}

		/** The virtual path the argument names, from the current directory, without . and .. */
		private String toVirtual(String arg)
		{
			String a = arg.trim().replace('\\', '/');
			if (a.length() == 0)
				return cwd;
			String p = a.startsWith("/") ? FtpFileUtils.normalizePath("/", a.substring(1)) : FtpFileUtils.normalizePath(cwd, a);
			// A ".." above the root stays at the root.
			while (p.startsWith("/..") || p.startsWith(".."))
				p = p.startsWith("/..") ? p.substring(3) : p.substring(2);
			if (!p.startsWith("/"))
				p = "/" + p;
			if (p.length() > 1 && p.endsWith("/"))
				p = p.substring(0, p.length() - 1);
			return p;
		}

		/** The local path of the argument, or null when it would leave the user's root. */
		private String toLocal(String arg)
		{
			String root = new File(home()).getAbsolutePath();
			String local = FtpFileUtils.resolveRequestPath(root, "/", toVirtual(arg));
			try
			{
				String canonicalRoot = new File(root).getCanonicalPath();
				String canonical = new File(local).getCanonicalPath();
				if (!canonical.equals(canonicalRoot) && !canonical.startsWith(canonicalRoot + File.separator))
					return null;
			}
			catch (IOException e)
			{
				return null;
			}
			return local;
		}

		private boolean mayWrite()
		{
			return !readOnly && view != null && view.isFlagged();
		}

		private boolean mayRead()
		{
			return view != null && (view.getFlag() & FileSystemView.ACCESS_READ) != 0;
		}

		private void changeDirectory(String arg)
		{
			String target = toVirtual(arg);
			String local = toLocal(arg);
			boolean exists = local != null && new File(local).isDirectory();
			String[] localDir = { local == null ? "" : local };
			String[] newDir = { target };
			int[] code = { exists ? 0 : 550 };
			String[] text = { exists ? "" : "Directory not found." };
			if (events != null)
				events.addFullEntry(id, cwd, target, exists, localDir, newDir, code, text);
			if (code[0] != 0)
			{
				reply(code[0], text[0]);
				return;
			}
			cwd = newDir[0];
			reply(250, "Directory changed to " + cwd + ".");
		}

		/** LIST may carry ls options ("-la"); they are dropped. */
		private String listArgument(String arg)
		{
			String a = arg.trim();
			while (a.startsWith("-"))
			{
				int sp = a.indexOf(' ');
				a = sp < 0 ? "" : a.substring(sp + 1).trim();
			}
			return a;
		}

		//----------------------------------------------------------------------
		// listings and file facts

		private void list(String cmd, String arg)
		{
			if (!mayRead())
			{
				reply(550, "Permission denied.");
				return;
			}
			String virtual = toVirtual(arg);
			String local = toLocal(arg);
			boolean exists = local != null && new File(local).exists();
			String[] localDir = { local == null ? "" : local };
			int[] code = { 0 };
			String[] text = { "" };
			listings.remove(id);
			if (events != null)
				events.addListEntry(id, virtual, !cmd.equals("NLST"), localDir, code, text);
			if (code[0] != 0)
			{
				reply(code[0], text[0]);
				return;
			}
			Vector given = (Vector) listings.remove(id);
			String listing;
			if (given != null && given.size() > 0)
				listing = FtpFileUtils.formatDirectoryEntries(cmd, virtual, "\r\n", view, given, -1, entry);
			else
			{
				// Options of ls, or a pattern, may follow the path: the pattern stays with it.
				String[] out = { "" };
				int[] error = { 0 };
				String[] message = { "" };
				FtpFileUtils.listLocalDirectory(localDir[0], virtual, cmd, "\r\n", out, view, -1, error, message);
				if (error[0] != 0)
				{
					reply(550, message[0]);
					return;
				}
				listing = out[0];
				listed(virtual, localDir[0]);
			}
			if (!listing.endsWith("\r\n") && listing.length() > 0)
				listing += "\r\n";
			byte[] data = encoder.encode(listing);
			transfer(virtual, new java.io.ByteArrayInputStream(data), null, false, false);
		}

		/** Tells which local entries a listing showed. */
		private void listed(String virtual, String localDir)
		{
			if (events == null)
				return;
			File[] files = new File(localDir).listFiles();
			if (files == null)
				return;
			int[] sizes = new int[files.length];
			String[] names = new String[files.length];
			String[] times = new String[files.length];
			String[] kinds = new String[files.length];
			for (int i = 0; i < files.length; i++)
			{
				sizes[i] = (int) Math.min(Integer.MAX_VALUE, files[i].length());
				names[i] = files[i].getName();
				times[i] = new DateTimeUtil(files[i].lastModified()).formatGmt("yyyyMMddHHmmss");
				kinds[i] = files[i].isDirectory() ? "dir" : "file";
			}
			events.addRefEntry(id, virtual, localDir, sizes, names, times, kinds);
		}

		private void fileInfo(String cmd, String arg)
		{
			String virtual = toVirtual(arg);
			String local = toLocal(arg);
			File f = local == null ? null : new File(local);
			boolean exists = f != null && f.exists();
			String[] localPath = { local == null ? "" : local };
			int[] code = { exists && mayRead() ? 0 : 550 };
			String[] text = { exists ? (mayRead() ? "" : "Permission denied.") : "File not found." };
			if (events != null)
				events.addListRef(id, virtual, exists && f.isDirectory(), localPath, code, text);
			if (code[0] != 0)
			{
				reply(code[0], text[0]);
				return;
			}
			f = new File(localPath[0]);
			if (cmd.equals("SIZE"))
			{
				if (f.isFile())
					reply(213, "" + f.length());
				else
					reply(550, "Not a plain file.");
			}
			else if (cmd.equals("MDTM"))
				reply(213, new DateTimeUtil(f.lastModified()).formatGmt("yyyyMMddHHmmss"));
			else
			{
				String[] out = { "" };
				int[] error = { 0 };
				String[] message = { "" };
				FtpFileUtils.listLocalDirectory(localPath[0], virtual, "MLST", "\r\n", out, view, -1, error, message);
				if (error[0] != 0)
					reply(550, message[0]);
				else
					sendBytes(encoder.encode(out[0] + "\r\n"));
			}
		}

		//----------------------------------------------------------------------
		// changing files

		private void changeFile(String cmd, String arg)
		{
			String virtual = toVirtual(arg);
			String local = toLocal(arg);
			File f = local == null ? null : new File(local);
			boolean exists = f != null && f.exists();
			boolean makeDir = cmd.endsWith("MKD");
			int[] code = { 0 };
			String[] text = { "" };
			if (!mayWrite())
			{
				code[0] = 550;
				text[0] = "Permission denied.";
			}
			else if (f == null || makeDir == exists)
			{
				code[0] = 550;
				text[0] = makeDir ? "Already exists." : "Not found.";
			}
			if (events != null)
			{
				if (makeDir)
					events.addMemberEntry(id, virtual, exists, code, text);
				else if (cmd.equals("DELE"))
					events.addMemberCall(id, virtual, exists, code, text);
				else
					events.addMemberRef(id, virtual, exists, code, text);
			}
			if (code[0] != 0)
			{
				reply(code[0], text[0]);
				return;
			}
			boolean done = makeDir ? f.mkdir() : cmd.equals("DELE") ? f.isFile() && f.delete() : f.isDirectory() && f.delete();
			if (!done)
				reply(550, "Cannot " + (makeDir ? "create" : "remove") + " \"" + virtual + "\".");
			else if (makeDir)
				reply(257, "\"" + virtual + "\" created.");
			else
				reply(250, "\"" + virtual + "\" removed.");
		}

		private void rename(String arg)
		{
			if (renameFrom.length() == 0)
			{
				reply(503, "Use RNFR first.");
				return;
			}
			String from = toVirtual(renameFrom);
			String to = toVirtual(arg);
			String localFrom = toLocal(renameFrom);
			String localTo = toLocal(arg);
			renameFrom = "";
			boolean exists = localTo != null && new File(localTo).exists();
			int[] code = { mayWrite() && localFrom != null && localTo != null ? 0 : 550 };
			String[] text = { code[0] == 0 ? "" : "Permission denied." };
			if (events != null)
				events.addNamedRef(id, from, to, exists, code, text);
			if (code[0] != 0)
			{
				reply(code[0], text[0]);
				return;
			}
			if (new File(localFrom).renameTo(new File(localTo)))
				reply(250, "Renamed.");
			else
				reply(550, "Cannot rename \"" + from + "\".");
		}

		/** MFMT time path: sets the modification time of a file. */
		private void modifyTime(String arg)
		{
			String a = arg.trim();
			int sp = a.indexOf(' ');
			if (sp < 0)
			{
				reply(501, "Syntax: MFMT time path.");
				return;
			}
			String time = a.substring(0, sp);
			String path = a.substring(sp + 1);
			String local = toLocal(path);
			boolean[] accept = { mayWrite() && local != null };
			if (events != null)
				events.addDetailedEntry(id, toVirtual(path), 0, local == null ? "" : local, time, new String[] { "modify" }, new String[] { time }, accept);
			if (!accept[0])
			{
				reply(550, "Permission denied.");
				return;
			}
			String[] message = { "" };
			if (FtpFileUtils.setModifiedTime(local, time, message))
				reply(213, "Modify=" + time + "; " + toVirtual(path));
			else
				reply(550, message[0]);
		}

		//----------------------------------------------------------------------
		// transfers

		private void download(String arg)
		{
			String virtual = toVirtual(arg);
			String local = toLocal(arg);
			boolean exists = local != null && new File(local).isFile();
			String[] localFile = { local == null ? "" : local };
			int[] code = { mayRead() ? (exists || downloadStream != null ? 0 : 550) : 550 };
			String[] text = { code[0] == 0 ? "" : mayRead() ? "File not found." : "Permission denied." };
			long offset = restart;
			restart = 0;
			if (events != null)
				events.addTimedEntry(id, virtual, offset, exists, localFile, code, text);
			if (code[0] != 0)
			{
				reply(code[0], text[0]);
				return;
			}
			InputStream in = downloadStream;
			downloadStream = null;
			try
			{
				if (in == null)
					in = new FileInputStream(localFile[0]);
				long skipped = 0;
				while (skipped < offset)
				{
					long n = in.skip(offset - skipped);
					if (n <= 0)
						break;
					skipped += n;
				}
			}
			catch (IOException e)
			{
				reply(550, "Cannot open \"" + virtual + "\": " + e.getMessage());
				return;
			}
			transfer(virtual, in, null, type == 'A', false);
		}

		private void upload(String cmd, String arg)
		{
			boolean unique = cmd.equals("STOU");
			boolean append = cmd.equals("APPE");
			String path = unique && arg.trim().length() == 0 ? "ftp.file" : arg;
			String local = toLocal(path);
			String virtual = toVirtual(path);
			if (unique && local != null)
			{
				String[] ext = { "" };
				String[] counter = { "" };
				local = FtpFileUtils.createUniqueFile(local, ext, counter).getAbsolutePath();
				virtual = toVirtual(new File(local).getName());
			}
			boolean exists = local != null && new File(local).exists();
			String[] localFile = { local == null ? "" : local };
			int[] code = { mayWrite() && local != null ? 0 : 550 };
			String[] text = { code[0] == 0 ? "" : "Permission denied." };
			long offset = restart;
			restart = 0;
			if (events != null)
				events.addExtendedEntry(id, virtual, offset, append, unique, exists, localFile, code, text);
			if (code[0] != 0)
			{
				reply(code[0], text[0]);
				return;
			}
			OutputStream out = uploadStream;
			uploadStream = null;
			try
			{
				if (out == null)
				{
					if (offset > 0)
					{
						java.io.RandomAccessFile raf = new java.io.RandomAccessFile(localFile[0], "rw");
						raf.setLength(offset);
						raf.close();
					}
					out = new FileOutputStream(localFile[0], append || offset > 0);
				}
			}
			catch (IOException e)
			{
				reply(550, "Cannot create \"" + virtual + "\": " + e.getMessage());
				return;
			}
			transfer(virtual, null, out, type == 'A', unique);
		}

		/**
		 * Sends the stream in on the data connection, or, when in is null, receives into out: 150,
		 * the data, then 226 (or 426 when it broke or was interrupted).
		 */
		private void transfer(String virtual, InputStream in, OutputStream out, boolean ascii, boolean unique)
		{
			int direction = in != null ? 1 : 0;
			java.io.Closeable local = direction == 1 ? in : out;
			Socket data = openData();
			if (data == null)
			{
				close(local);
				return;
			}
			interrupted = false;
			long total = 0;
			int code = 0;
			String text = "";
			try
			{
				if (direction == 1)
					out = data.getOutputStream();
				else
					in = data.getInputStream();
				byte[] buffer = new byte[16384];
				int n;
				boolean lastCr = false;
				boolean pendingCr = false;
				while ((n = in.read(buffer)) > 0)
				{
					if (interrupted)
						throw new IOException("The transfer was interrupted.");
					byte[] chunk = StringUtil.copySlice(buffer, 0, n);
					if (ascii && direction == 1)
					{
						// Text goes out with CRLF line ends.
						ByteArrayOutputStream conv = new ByteArrayOutputStream(n + 64);
						for (int i = 0; i < n; i++)
						{
							if (chunk[i] == '\n' && !lastCr)
								conv.write('\r');
							conv.write(chunk[i]);
							lastCr = chunk[i] == '\r';
						}
						chunk = conv.toByteArray();
					}
					else if (ascii)
					{
						// Text comes in with CRLF line ends; the file keeps LF.
						ByteArrayOutputStream conv = new ByteArrayOutputStream(n + 1);
						if (pendingCr && chunk[0] != '\n')
							conv.write('\r');
						pendingCr = false;
						for (int i = 0; i < n; i++)
						{
							if (chunk[i] == '\r')
							{
								if (i + 1 < n && chunk[i + 1] == '\n')
									continue;
								if (i + 1 == n)
								{
									pendingCr = true;
									continue;
								}
							}
							conv.write(chunk[i]);
						}
						chunk = conv.toByteArray();
					}
					out.write(chunk);
					total += n;
					if (events != null)
						events.addBlobEntry(id, virtual, direction, total, chunk);
				}
				if (pendingCr)
					out.write('\r');
				out.flush();
			}
			catch (IOException e)
			{
				code = 426;
				text = e.getMessage();
			}
			finally
			{
				close(local);
				close(data);
			}
			if (events != null)
				events.addSizedEntry(id, virtual, direction, code, text);
			if (code != 0)
				reply(426, "Connection closed; transfer aborted: " + text);
			else if (unique)
				reply(226, "Transfer complete (unique file name: " + virtual + ").");
			else
				reply(226, "Transfer complete.");
		}

		//----------------------------------------------------------------------
		// the data connection

		private void enterPassive(boolean extended)
		{
			closePassive();
			try
			{
				passive = new ServerSocket();
				passive.bind(new InetSocketAddress(control.getLocalAddress(), 0));
			}
			catch (IOException e)
			{
				reply(425, "Cannot open a passive connection: " + e.getMessage());
				return;
			}
			activeHost = "";
			int port = passive.getLocalPort();
			if (extended)
			{
				reply(229, "Entering Extended Passive Mode (|||" + port + "|).");
				return;
			}
			String host = passiveAddress.length() > 0 ? passiveAddress : control.getLocalAddress().getHostAddress();
			try
			{
				host = InetAddress.getByName(host).getHostAddress();
			}
			catch (IOException e)
			{
				// the address is given as it is
			}
			reply(227, "Entering Passive Mode (" + host.replace('.', ',') + "," + (port >> 8) + "," + (port & 0xff) + ").");
		}

		private void setActiveAddress(String arg, boolean extended)
		{
			closePassive();
			try
			{
				if (extended)
				{
					// |protocol|address|port|
					String[] parts = arg.substring(1).split(java.util.regex.Pattern.quote(arg.substring(0, 1)));
					activeHost = parts[1];
					activePort = Integer.parseInt(parts[2]);
				}
				else
				{
					String[] parts = arg.split(",");
					activeHost = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
					activePort = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
				}
			}
			catch (RuntimeException e)
			{
				activeHost = "";
				reply(501, "Invalid address.");
				return;
			}
			reply(200, (extended ? "EPRT" : "PORT") + " command successful.");
		}

		/**
		 * Opens the data connection (it answers 150 first); null after a 425 reply.
		 */
		private Socket openData()
		{
			if (passive == null && activeHost.length() == 0)
			{
				reply(425, "Use PORT or PASV first.");
				return null;
			}
			reply(150, "Opening " + (type == 'A' ? "ASCII" : "BINARY") + " mode data connection.");
			Socket s = null;
			try
			{
				int timeout = (getTimeout() > 0 ? getTimeout() : 60) * 1000;
				if (passive != null)
				{
					passive.setSoTimeout(timeout);
					s = passive.accept();
					closePassive();
				}
				else
				{
					s = new Socket();
					s.connect(new InetSocketAddress(activeHost, activePort), timeout);
					activeHost = "";
				}
				if (protectData)
				{
					SSLSocket ssl = (SSLSocket) sslContext().getSocketFactory().createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), true);
					ssl.setUseClientMode(false);
					ssl.startHandshake();
					s = ssl;
				}
				return s;
			}
			catch (IOException | GeneralSecurityException | RuntimeException e)
			{
				close(s);
				closePassive();
				reply(425, "Cannot open data connection: " + e.getMessage());
				return null;
			}
		}

		private void closePassive()
		{
			if (passive != null)
			{
				try
				{
					passive.close();
				}
				catch (IOException e)
				{
				}
				passive = null;
			}
		}

		private void close(java.io.Closeable c)
		{
			if (c != null)
			{
				try
				{
					c.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		/**
		 * The client as the server's entry map shows it: the user (getName), the transfer type (0
		 * ASCII, 1 image), the warnings met (getComment), the current directory (getPath), data of
		 * the application (getBytes), the remote host (getAlias), whether the user signed in
		 * (isValid), the last command (getSubject), the local address (getIssuer), the remote port
		 * (getKeySize), the idle timeout (getVersion) and "FTPS" or "FTP" (getFormat).
		 */
		class Entry extends StoreEntry
		{
			Entry()
			{
				super(id, 0, "", "/", null, "", false, "", "", 0, 0, "FTP");
			}

			@Override
			public String getName()
			{
				return user;
			}

			@Override
			public int getType()
			{
				return type == 'A' ? 0 : 1;
			}

			@Override
			public String getPath()
			{
				return cwd;
			}

			@Override
			public String getAlias()
			{
				return getRemoteHost();
			}

			@Override
			public boolean isValid()
			{
				return loggedIn;
			}

			@Override
			public String getSubject()
			{
				return lastCommand;
			}

			@Override
			public String getIssuer()
			{
				return control.getLocalAddress().getHostAddress();
			}

			@Override
			public int getKeySize()
			{
				return getRemotePort();
			}

			@Override
			public int getVersion()
			{
				return getIdleTimeout();
			}

			@Override
			public String getFormat()
			{
				return secured ? "FTPS" : "FTP";
			}

			/**
			 * A warning about the client's request (an entry of a listing that was left out): it is
			 * noted and goes to the error event.
			 */
			@Override
			public void reply(int code, String text)
			{
				super.reply(code, text);
				if (events != null)
					events.addValueEntry(id, code, text, lastCommand);
			}
		}
	}
}
