package WelveVex;

/**
 * An SSH client that runs commands on a session channel, on SshComponent's JSch connection. The
 * connection is opened with setConnected (or connectTo, authenticate); execute runs a command on
 * the open channel, or, as ShellCommandChannel does, on an exec channel of its own. What arrives
 * on the channel is read by processEvents and passed to fireChannelData (the data) and
 * fireExtendedData (stderr); the process's exit status ends the command (exited). Connect,
 * disconnect and errors go to fireConnected, fireDisconnected and fireError.
 *
 * The server's host key is accepted when it is the one set with setHostKeyBytes; with none set, it
 * is accepted unless StrictHostKey is on. Both keys (setAuthKey, setKeyMaterial) are offered to the
 * server in public key authentication, the auth key first.
 */
abstract class SshCommandClient extends SshComponent {
   /** Whether the channel opened on connect starts a shell. */
   protected boolean requestShell = false;
   /** The command running, with its line ending. */
   protected String command = "";
   /** The session channel commands run on, or null. */
   protected CommandChannel channel = null;
   /** Text sent to a command's standard input before its end of data. */
   protected String stdinText = "";
   /** Whether the running command's process has exited. */
   protected boolean exited = false;

   private boolean manualChannel = false;
   private boolean blocking = false;
   private boolean busy = false;
   private boolean waiting = false;
   private boolean pty = false;
   private boolean strictHostKey = false;
   private byte[] hostKeyBytes = null;
   private int retryCount = 0;
   private String identityFile = "";
   private String lineEnding = "\n";
   private Object eventContext;
   private int exitStatus = 0;

   /**
    * A session channel of this connection.
    */
   final class CommandChannel extends SshChannel {
      CommandChannel(String type, String name) {
         super(SshCommandClient.this, type, name);
      }

      /** Ends the data sent to the command. */
      public void sendEof() {
         endChannel(this);
      }

      public void close() throws SqlException {
         closeChannel(this);
      }
   }

   SshCommandClient(Object context, Object session) {
      super(session);
      this.eventContext = context;
   }

   // ---- settings ------------------------------------------------------------------------------

   public void setContext(Object context) {
      this.eventContext = context;
   }

   public void setManualChannel(boolean value) {
      this.manualChannel = value;
   }

   /**
    * Whether processEvents waits for something to arrive.
    */
   public void setBlocking(boolean value) {
      this.blocking = value;
   }

   /** A pseudo terminal is asked for on the channels commands run on. */
   public void pty(boolean value) {
      this.pty = value;
   }

   public String getHost() {
      return this.sshHost;
   }

   public void setHost(String value) {
      this.changed("host");
      this.sshHost = value == null ? "" : value;
   }

   public int getPort() {
      return this.sshPort;
   }

   public void setPort(int value) {
      this.changed("port");
      this.sshPort = value;
   }

   public String getLoginName() {
      return this.sshUser;
   }

   public void setLoginName(String value) {
      this.changed("user");
      this.sshUser = value == null ? "" : value;
   }

   /**
    * The user the connection is signed in as; "" while not connected.
    */
   public String getUsername() {
      return this.isConnected() ? this.sshUser : "";
   }

   public int getAuthMethod() {
      return this.sshAuthMode;
   }

   public void setAuthMethod(int value) {
      this.changed("authentication");
      this.sshAuthMode = value;
   }

   public String getCompressionList() {
      return this.compression;
   }

   public void setCompressionList(String value) {
      this.changed("compression");
      this.compression = value == null ? "" : value;
   }

   public String getCipherList() {
      return this.ciphers;
   }

   public void setCipherList(String value) {
      this.changed("ciphers");
      this.setCiphers(value);
   }

   public String getMacList() {
      return this.macs;
   }

   public void setMacList(String value) {
      this.changed("MACs");
      this.setMacs(value);
   }

   public void setKeyExchangeList(String value) {
      this.changed("key exchange");
      this.kexAlgorithms = value == null ? "" : value;
   }

   /**
    * A private key file for public key authentication, used when no key material is set.
    */
   public String getIdentityFile() {
      return this.identityFile;
   }

   public void setIdentityFile(String value) {
      this.changed("identity file");
      this.identityFile = value == null ? "" : value;
   }

   public int getConnectTimeout() {
      return this.timeout;
   }

   public void setConnectTimeout(int value) {
      this.timeout = value;
   }

   /**
    * How many more times a failed connection attempt is tried.
    */
   public int getRetryCount() {
      return this.retryCount;
   }

   public void setRetryCount(int value) {
      this.retryCount = value;
   }

   public void setStrictHostKey(boolean value) {
      this.strictHostKey = value;
   }

   /**
    * The host key the server must have; null accepts any (unless StrictHostKey is on).
    */
   public void setHostKeyBytes(byte[] value) {
      this.hostKeyBytes = value;
   }

   /**
    * The length in bytes of the server's host key of the last connection.
    */
   public int getHostKeyLength() {
      return this.serverHostKey == null ? 0 : this.serverHostKey.length;
   }

   public void setKeyMaterial(CertificateHolder value) {
      this.primaryKey = value == null ? new CertificateHolder() : value;
   }

   public CertificateHolder getPrimaryKeyMaterial() {
      if (this.primaryKey == null) {
         this.primaryKey = new CertificateHolder();
      }
      return this.primaryKey;
   }

   public void setAuthKey(CertificateHolder value) {
      this.setAuthKeyMaterial(value == null ? new CertificateHolder() : value);
   }

   public CertificateHolder getSecondaryKeyMaterial() {
      if (this.sshKey == null) {
         this.sshKey = new CertificateHolder();
      }
      return this.sshKey;
   }

   public String getCharset() {
      return this.encoder.getEncoding();
   }

   public String getLineEnding() {
      return this.lineEnding;
   }

   // ---- connecting ------------------------------------------------------------------------------

   public void setConnected(boolean connect) {
      if (connect) {
         this.connectWithRetries();
      } else if (this.sshDisconnect()) {
         this.channel = null;
         this.fireDisconnected(0, "Disconnected.");
      }
   }

   private void connectWithRetries() {
      if (this.isConnected()) {
         return;
      }
      for (int attempt = 0;; attempt++) {
         try {
            this.sshConnect();
            break;
         } catch (ApiException ex) {
            if (attempt >= this.retryCount) {
               this.fireConnected(ex.getErrorCode(), ex.getMessage());
               throw ex;
            }
            this.sshLog(2, "Connection attempt " + (attempt + 1) + " failed: " + ex.getMessage(), "Info");
         }
      }
      this.exited = false;
      this.fireConnected(0, "Connected to " + this.sshHost + ":" + this.sshPort + ".");
      if (!this.manualChannel && this.requestShell) {
         this.openSession();
      }
   }

   /**
    * The auth key and the key material, then the identity file.
    */
   @Override
   protected CertificateHolder[] identities() {
      if (this.identityFile.length() == 0) {
         return super.identities();
      }
      return new CertificateHolder[] { this.sshKey, this.primaryKey, new CertificateHolder(6, this.identityFile, "", "*") };
   }

   /**
    * Connects to the host.
    */
   public void connectTo(String host) {
      this.setHost(host);
      this.setConnected(true);
   }

   /**
    * Connects and signs in, when not connected yet.
    */
   public void authenticate() {
      this.setConnected(true);
   }

   /**
    * Connects when needed and opens the session channel commands are written to, running a shell.
    * Without manual channels and with RequestShell, connecting opens it.
    */
   public void openSession() {
      if (!this.isConnected()) {
         this.setConnected(true);
      }
      if (this.channel == null) {
         CommandChannel ch = this.openChannel("session");
         this.exited = false;
         this.startChannel(ch, "shell", null);
         this.channel = ch;
      }
   }

   /**
    * Closes the session channel.
    */
   public void closeSession() {
      if (this.channel != null) {
         this.channel.close();
         this.channel = null;
      }
   }

   /**
    * Forwards the local port to the port of the host through the SSH connection.
    */
   public void forwardPort(String host, int port) {
      if (!this.isConnected()) {
         throw new ApiException(1001, "The SSH connection is not open.");
      }
      try {
         this.getSession().setPortForwardingL(port, host, port);
      } catch (com.jcraft.jsch.JSchException ex) {
         throw new ApiException(ex, 1098, "Cannot forward port " + port + ": " + SqlException.getMessageText(ex));
      }
   }

   public void reset() {
      this.setConnected(false);
      this.requestShell = false;
      this.command = "";
      this.stdinText = "";
      this.exited = false;
      this.busy = false;
      this.hostKeyBytes = null;
      this.strictHostKey = false;
      this.retryCount = 0;
      this.identityFile = "";
      this.lineEnding = "\n";
      this.primaryKey = null;
      this.sshKey = null;
   }

   public void clearOptions() {
      this.reset();
   }

   public void close() {
      this.setConnected(false);
      this.dispose();
   }

   // ---- commands ------------------------------------------------------------------------------

   /**
    * Writes the command, with the line ending, to the open session channel.
    */
   public void execute(String command) throws SqlException {
      if (command == null || command.length() == 0) {
         return;
      }
      this.checkReady();
      try {
         if (this.channel == null) {
            this.openSession();
         }
         this.command = command.endsWith(this.lineEnding) ? command : command + this.lineEnding;
         this.sendStdin(this.command);
      } finally {
         this.finishOperation();
      }
   }

   /**
    * Sends bytes on the session channel.
    */
   public void write(byte[] data) {
      if (this.channel == null) {
         throw new ApiException(1001, "No SSH channel is open.");
      }
      this.writeChannel(this.channel, data, 0, data.length);
   }

   /**
    * Sends text, in the connection's encoding, on the session channel.
    */
   protected void sendStdin(String text) {
      this.write(StringUtil.getBytesCharset(text, this.getCharset()));
   }

   /**
    * Opens a channel of the type; it runs once a request names what runs on it.
    */
   protected CommandChannel openChannel(String type) {
      if (!this.isConnected()) {
         throw new ApiException(1001, "The SSH connection is not open.");
      }
      CommandChannel ch = new CommandChannel(type, type + "-" + System.identityHashCode(this));
      this.openChannel(ch, null);
      if (this.pty) {
         this.requestChannelPty(ch, "vt100", 80, 24, 0, 0, null);
      }
      return ch;
   }

   /**
    * Sends a channel request: "exec" runs the command, "shell" a shell, "subsystem" the named
    * subsystem.
    */
   protected void sendChannelRequest(CommandChannel ch, String type, String arg) {
      this.exited = false;
      this.startChannel(ch, type, arg);
   }

   /**
    * Waits until the channel the request was sent on runs, or has ended.
    */
   protected void awaitReply() {
      if (this.channel == null) {
         return;
      }
      com.jcraft.jsch.Channel remote = this.channel.getRemoteChannel();
      long until = System.currentTimeMillis() + Math.max(1, this.timeout) * 1000L;
      while (remote != null && !remote.isConnected() && !remote.isClosed()) {
         if (System.currentTimeMillis() > until) {
            throw new SqlException(301, "Timeout waiting for the server to start the command.");
         }
         this.processEvents();
      }
   }

   /**
    * Marks an operation as running; one that is running already is error 301.
    */
   protected void checkReady() {
      if (this.busy) {
         throw new SqlException(301, "Operation in progress.");
      }
      this.busy = true;
      this.waiting = this.blocking;
   }

   /**
    * The caller no longer waits for the operation: what still arrives is handed on by
    * processEvents.
    */
   protected void endBlocking() {
      this.waiting = false;
   }

   protected void finishOperation() {
      this.busy = false;
      this.waiting = false;
   }

   /**
    * Reports the error and throws it.
    */
   protected void reportException(SqlException ex) {
      this.fireError(ex.getErrorCode(), ex.getMessage());
      throw ex;
   }

   /**
    * Reads what arrived on the channels and hands it on; while an operation is waited for, waits
    * up to a tenth of a second for something to arrive.
    */
   @Override
   public void processEvents() {
      boolean was = this.isConnected();
      if (was) {
         this.pollChannels(this.waiting || this.blocking ? 100 : 0);
      }
      if (was && !this.isConnected()) {
         this.sshDisconnect();
         this.channel = null;
         this.fireDisconnected(1001, "The server closed the connection.");
      }
   }

   // ---- what arrives on the channels ------------------------------------------------------------

   @Override
   protected void channelData(SshChannel ch, SshPacketBuffer packet) {
      this.fireChannelData(packet.readLengthPrefixedBytes());
   }

   @Override
   protected void channelExtendedData(SshChannel ch, SshPacketBuffer packet) {
      packet.readInt4();
      this.fireExtendedData(packet.readLengthPrefixedBytes());
   }

   @Override
   protected void channelRequest(SshChannel ch, String type, SshPacketBuffer packet, boolean[] reply) {
      if (type.equals("exit-status")) {
         this.exitStatus = packet.readInt4();
         this.exited = true;
      } else if (type.equals("exit-signal")) {
         this.exited = true;
         this.fireError(1001, "The process was ended by signal " + packet.readLengthPrefixedString() + ".");
      }
   }

   @Override
   protected void channelEof(SshChannel ch) {
      this.sshLog(3, "End of the command's output.", "Info");
   }

   @Override
   protected void channelClosed(SshChannel ch) {
      this.exited = true;
      if (ch == this.channel) {
         this.channel = null;
      }
   }

   /**
    * Log lines go to the event context when it takes them (a CharSink2's field event: level,
    * message, type), up to the log level.
    */
   @Override
   protected void sshLog(int level, String message, String type) {
      if (this.getLogLevel() >= level && this.eventContext instanceof CharSink2) {
         ((CharSink2) this.eventContext).writeField(level, message, type);
      }
   }

   @Override
   protected boolean verifyHostKey(byte[] key, String fingerprint, String keyType) {
      if (this.hostKeyBytes != null && this.hostKeyBytes.length > 0) {
         if (java.util.Arrays.equals(this.hostKeyBytes, key)) {
            return true;
         }
         this.fireError(1019, "Server's host key (" + keyType + " " + fingerprint + ") does not match the host key set.");
         return false;
      }
      if (this.strictHostKey) {
         this.fireError(1019, "Server's host key (" + keyType + " " + fingerprint + ") was not accepted: no host key is set.");
         return false;
      }
      return true;
   }

   // ---- settings by name, and the packet helpers ----------------------------------------------

   @Override
   protected String handleProperty(PropertyRequest request) {
      return this.handleConfig(request);
   }

   /**
    * The settings: CommandEOL, ExitStatus and RequestShell; other names go to the settings of the
    * SSH connection and those every component shares.
    */
   protected String handleConfig(PropertyRequest request) {
      if (request.matchesName("CommandEOL")) {
         if (request.isValueless()) {
            return this.lineEnding;
         }
         this.lineEnding = request.getValue();
      } else if (request.matchesName("ExitStatus") && request.isValueless()) {
         return this.exitStatus + "";
      } else if (request.matchesName("RequestShell")) {
         if (request.isValueless()) {
            return this.requestShell + "";
         }
         this.requestShell = request.getBooleanValue();
      } else {
         return super.handleProperty(request);
      }
      return "";
   }

   /** Answers a setting: "Name=Value" sets it, "Name" reads it. */
   public String translateName(String setting) {
      return this.config(setting);
   }

   public byte[] decodeText(String hex) {
      return this.resolveBytes(hex);
   }

   public String bytesToText(byte[] packet) {
      return this.encodeBytes(packet);
   }

   public String toText(byte[] payload, String field) {
      return this.encodeBytesWith(payload, field);
   }

   public byte[] toBytes(byte[] payload, String field) {
      return this.decodeBytesWith(payload, field);
   }

   public byte[] process(byte[] payload, String type, String value) {
      return this.encodeWith(payload, type, value);
   }

   // ---- events --------------------------------------------------------------------------------

   public abstract void fireConnected(int code, String text);

   public abstract void fireDisconnected(int code, String text);

   public abstract void fireError(int code, String text);

   public abstract void fireChannelData(byte[] data);

   public abstract void fireExtendedData(byte[] data);
}
