package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * An SSH client connection on SshComponent's JSch connection: the settings the SSH client
 * components set, connecting and disconnecting, and the packet helpers. Several names stand for
 * one setting, as the components built on it name them: the host is SshHost (Permissions), the
 * user SshUser (KnownHosts), the password SshPassword (Password), the authentication mode AuthMode
 * (Port), the compression list CompressionAlgorithms (Compression), the cipher list
 * EncryptionAlgorithms (Ciphers), and the connected state Connected (AllowAgent).
 *
 * Events go to the listener, the object the connection was created for when it is an
 * ArchiveListener: connected (onMessage), disconnected (onStatus with the host), errors (onError),
 * raised events (onEntry), log lines (writeField: level, text, type), the server's host key
 * (writeBlob: key, fingerprint, key type, host; the listener accepts it in the flag),
 * keyboard-interactive prompts (writeRecord: name, instruction, the prompts, which it answers in
 * place) and the server's banner (writeHeader). A host key is accepted when its fingerprint is
 * the one AcceptServerHostKey names ("*" accepts any), or when the listener accepts it.
 */
public class SshClientBase extends SshComponent {

   private ArchiveListener listener;
   private final Hashtable channels = new Hashtable();
   private boolean verbose = false;
   private int version = 0;
   private boolean enabled = false;
   private boolean optionEnabled = false;
   private String defaultDirectory = "";
   private String tunnelHost = "";
   private String passphrase = "";
   private String acceptServerHostKey = "";
   private OutputStream outputStream = null;
   private InputStream inputStream = null;
   private boolean canceled = false;

   public SshClientBase(Object owner, Object context) {
      super(context);
      this.listener = owner instanceof ArchiveListener ? (ArchiveListener) owner : null;
   }

   /**
    * The object events go to from now on, when it is an ArchiveListener; otherwise none.
    */
   protected void setListener(Object handler) {
      this.listener = handler instanceof ArchiveListener ? (ArchiveListener) handler : null;
   }

   // ---- settings ------------------------------------------------------------------------------

   public String getSshHost() {
      return this.sshHost;
   }

   public void setSshHost(String value) {
      this.changed("host");
      this.sshHost = value == null ? "" : value;
   }

   public String getPermissions() {
      return this.getSshHost();
   }

   public void setPermissions(String value) {
      this.setSshHost(value);
   }

   public String getSshUser() {
      return this.sshUser;
   }

   public void setSshUser(String value) {
      this.changed("user");
      this.sshUser = value == null ? "" : value;
   }

   public String getKnownHosts() {
      return this.getSshUser();
   }

   public void setKnownHosts(String value) {
      this.setSshUser(value);
   }

   public String getSshPassword() {
      return this.sshPassword;
   }

   public void setSshPassword(String value) {
      this.changed("password");
      this.sshPassword = value == null ? "" : value;
   }

   public String getPassword() {
      return this.getSshPassword();
   }

   public void setPassword(String value) {
      this.setSshPassword(value);
   }

   public int getAuthMode() {
      return this.sshAuthMode;
   }

   public void setAuthMode(int value) {
      this.changed("authentication");
      this.sshAuthMode = value;
   }

   public int getPort() {
      return this.getAuthMode();
   }

   public void setPort(int value) {
      this.setAuthMode(value);
   }

   public String getCompressionAlgorithms() {
      return this.compression;
   }

   public void setCompressionAlgorithms(String value) {
      this.changed("compression");
      this.compression = value == null ? "" : value;
   }

   public String getCompression() {
      return this.getCompressionAlgorithms();
   }

   public void setCompression(String value) {
      this.setCompressionAlgorithms(value);
   }

   public String getEncryptionAlgorithms() {
      return this.getCiphers();
   }

   public void setEncryptionAlgorithms(String value) {
      this.changed("ciphers");
      this.setCiphers(value);
   }

   public int getTimeout() {
      return this.timeout;
   }

   public void setTimeout(int value) {
      this.timeout = value;
   }

   /**
    * Seconds between keep-alive messages; 0 sends none.
    */
   public int getKeepAlive() {
      return this.keepAliveInterval;
   }

   public void setKeepAlive(int value) {
      this.keepAliveInterval = value;
   }

   public String getLocalHost() {
      return this.localHost;
   }

   public void setLocalHost(String value) {
      this.changed("local host");
      this.localHost = value == null ? "" : value;
   }

   /**
    * The key material offered in public key authentication after the SSH certificate.
    */
   public CertificateHolder getKeyMaterial() {
      if (this.primaryKey == null) {
         this.primaryKey = new CertificateHolder();
      }
      return this.primaryKey;
   }

   public void setKeyMaterial(CertificateHolder value) {
      this.primaryKey = value;
   }

   public CertificateInfo getCertificate() {
      if (!(this.primaryKey instanceof CertificateInfo)) {
         this.primaryKey = new CertificateInfo();
      }
      return (CertificateInfo) this.primaryKey;
   }

   public void setCertificate(CertificateInfo value) {
      this.primaryKey = value;
   }

   /**
    * The key of public key authentication.
    */
   public CertificateHolder getAltKeyMaterial() {
      if (this.sshKey == null) {
         this.sshKey = new CertificateHolder();
      }
      return this.sshKey;
   }

   public void setSshCertificate(CertificateInfo value) {
      this.sshKey = value;
   }

   public CertificateInfo getSshCertificate() {
      if (!(this.sshKey instanceof CertificateInfo)) {
         this.sshKey = new CertificateInfo();
      }
      return (CertificateInfo) this.sshKey;
   }

   /**
    * The passphrase of a key file that has no store password of its own.
    */
   public String getPassphrase() {
      return this.passphrase;
   }

   public void setPassphrase(String value) {
      this.passphrase = value == null ? "" : value;
   }

   /**
    * A second host name of the connection: the one host keys are looked up under.
    */
   public String getTunnelHost() {
      return this.tunnelHost;
   }

   public void setTunnelHost(String value) {
      this.tunnelHost = value == null ? "" : value;
   }

   /** Verbose logging is log level 3; otherwise it is 1. */
   public void setVerbose(boolean value) {
      this.verbose = value;
      this.setLogLevel(value ? 3 : 1);
   }

   public int getVersion() {
      return this.version;
   }

   public void setVersion(int value) {
      this.version = value;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean value) {
      this.enabled = value;
   }

   /**
    * An option of the component, read back with the OptionEnabled setting.
    */
   public void setOptionEnabled(boolean value) {
      this.optionEnabled = value;
   }

   @Override
   public void setEncoding(String value) {
      super.setEncoding(StringUtil.isNullOrEmpty(value) ? "utf-8" : value);
   }

   public String getEncoding() {
      return this.encoder.getEncoding();
   }

   /**
    * The remote directory the component starts in.
    */
   public String getDefaultDirectory() {
      return this.defaultDirectory;
   }

   public void setDefaultDirectory(String value) {
      this.defaultDirectory = value == null ? "" : value;
   }

   /**
    * Where received data is written; null for none.
    */
   public void setOutputStream(OutputStream value) {
      this.outputStream = value;
   }

   /**
    * Where data to send is read from; null for none.
    */
   public void setInputStream(InputStream value) {
      this.inputStream = value;
   }

   /**
    * The channels of the connection, by name.
    */
   public Hashtable getChannels() {
      return this.channels;
   }

   // ---- connecting ------------------------------------------------------------------------------

   public boolean isAllowAgent() {
      return this.isConnected();
   }

   public void setAllowAgent(boolean value) {
      this.setConnected(value);
   }

   public void setConnected(boolean value) {
      if (value) {
         this.connect();
      } else {
         this.disconnectSession();
      }
   }

   /**
    * Connects and signs in with the settings; errors are reported and thrown.
    */
   public void connect() {
      if (this.isConnected()) {
         return;
      }
      this.canceled = false;
      try {
         this.sshConnect();
      } catch (ApiException ex) {
         this.onError(ex.getErrorCode(), ex.getMessage());
         throw ex;
      }
      this.onStatus(0, "Connected to " + this.sshHost + ":" + this.sshPort + ".");
   }

   public void connectSession() {
      this.connect();
   }

   /**
    * Connects to the host and port and signs in.
    */
   public void logon(String host, int port) {
      this.setSshHost(host);
      this.setSshPort(port);
      this.connect();
   }

   public void connectTo(String host, int port) {
      this.logon(host, port);
   }

   /**
    * Connects again with the settings as they are now.
    */
   public void reconnect() {
      this.disconnectSession();
      this.connect();
   }

   public void disconnectSession() {
      boolean was = this.sshDisconnect();
      this.channels.clear();
      if (was) {
         this.onClose(0, "Disconnected.");
      }
   }

   /**
    * Stops what is running on the connection: the connection is closed.
    */
   public void cancel() {
      this.canceled = true;
      this.disconnectSession();
   }

   public void close() {
      this.disconnectSession();
   }

   @Override
   public void dispose() {
      this.disconnectSession();
      super.dispose();
   }

   /**
    * Disconnects and sets every setting back to its default.
    */
   public void reset() {
      this.disconnectSession();
      this.sshHost = "";
      this.sshPort = 22;
      this.sshUser = "";
      this.sshPassword = "";
      this.sshAuthMode = AUTH_PASSWORD;
      this.sshKey = null;
      this.primaryKey = null;
      this.ciphers = "";
      this.macs = "";
      this.compression = "none";
      this.kexAlgorithms = "";
      this.timeout = 60;
      this.firewall = new FirewallSettings();
      this.keepAliveInterval = 0;
      this.localHost = "";
      this.acceptServerHostKey = "";
      this.defaultDirectory = "";
      this.tunnelHost = "";
      this.passphrase = "";
      this.outputStream = null;
      this.inputStream = null;
   }

   public void resetSession() {
      this.reset();
   }

   /**
    * Reads what arrived on the channels and hands it on, and notices a connection the server
    * closed.
    */
   @Override
   public void processEvents() {
      boolean was = this.isConnected();
      if (was) {
         this.pollChannels(0);
      }
      if (was && !this.isConnected()) {
         this.disconnectSession();
      }
   }

   /**
    * Sends what the input stream holds on the channel opened last, then hands on all that has
    * arrived.
    */
   public void flush() {
      if (this.inputStream != null && this.lastChannel() != null) {
         try {
            byte[] buffer = new byte[32768];
            int n;
            while (!this.canceled && (n = this.inputStream.read(buffer)) > 0) {
               this.writeChannel(this.lastChannel(), buffer, 0, n);
            }
         } catch (java.io.IOException ex) {
            this.onError(303, "Cannot read the data to send: " + SqlException.getMessageText(ex));
         }
      }
      while (this.isConnected() && this.pollChannels(0)) {
         if (this.canceled) {
            break;
         }
      }
   }

   /**
    * Raises an event of the connection: the name and code go to the listener.
    */
   public void raiseEvent(String name, int code) {
      this.onEvent(name, code, "", "");
   }

   // ---- channels by name ------------------------------------------------------------------------

   /**
    * Sends data on the channel with the name.
    */
   public void sendData(String channelName, byte[] data) {
      SshChannel channel = (SshChannel) this.channels.get(channelName);
      if (channel == null) {
         throw new ApiException(1040, "No channel is named \"" + channelName + "\".");
      }
      this.writeChannel(channel, data, 0, data.length);
   }

   /**
    * Sends the text, in the connection's encoding, on the channel opened last.
    */
   public void sendText(String text) {
      SshChannel last = this.lastChannel();
      if (last == null) {
         throw new ApiException(1040, "No channel is open.");
      }
      byte[] data = StringUtil.getBytesCharset(text, this.getEncoding());
      this.writeChannel(last, data, 0, data.length);
   }

   private SshChannel lastChannel() {
      SshChannel last = null;
      java.util.Enumeration e = this.channels.elements();
      while (e.hasMoreElements()) {
         SshChannel channel = (SshChannel) e.nextElement();
         if (last == null || channel.getChannelNumber() > last.getChannelNumber()) {
            last = channel;
         }
      }
      return last;
   }

   // ---- settings by name, and the packet helpers ----------------------------------------------

   /**
    * Answers a setting: "Name=Value" sets it, "Name" reads it.
    */
   public String resolvePath(String setting) {
      return this.config(setting);
   }

   public String query(String setting) {
      return this.config(setting);
   }

   public byte[] queryBytes(String hex) {
      return this.resolveBytes(hex);
   }

   public String encode(byte[] packet) {
      return this.encodeBytes(packet);
   }

   public String encodeText(byte[] payload, String field) {
      return this.encodeBytesWith(payload, field);
   }

   public byte[] decodeText(byte[] payload, String field) {
      return this.decodeBytesWith(payload, field);
   }

   public byte[] transform(byte[] payload, String type, String value) {
      return this.encodeWith(payload, type, value);
   }

   /**
    * The settings: AcceptServerHostKey, KeyExchangeAlgorithms, MacAlgorithms and ServerBanner; other
    * names go to the settings of the SSH connection and those every component shares.
    */
   @Override
   protected String handleProperty(PropertyRequest request) {
      if (request.matchesName("AcceptServerHostKey") || request.matchesName("SSHAcceptServerHostKey")) {
         if (request.isValueless()) {
            return this.acceptServerHostKey;
         }
         this.acceptServerHostKey = request.getValue();
      } else if (request.matchesName("KeyExchangeAlgorithms")) {
         if (request.isValueless()) {
            return this.kexAlgorithms;
         }
         this.kexAlgorithms = request.getValue();
      } else if (request.matchesName("MacAlgorithms")) {
         if (request.isValueless()) {
            return this.macs;
         }
         this.setMacs(request.getValue());
      } else if (request.matchesName("ServerBanner") && request.isValueless()) {
         return this.getServerBanner();
      } else {
         return super.handleProperty(request);
      }
      return "";
   }

   // ---- what arrives, and the events ------------------------------------------------------------

   @Override
   protected CertificateHolder[] identities() {
      if (this.passphrase.length() > 0) {
         if (this.sshKey != null && StringUtil.isNullOrEmpty(this.sshKey.getStorePassword())) {
            this.sshKey.setStorePassword(this.passphrase);
         }
      }
      return super.identities();
   }

   @Override
   protected boolean verifyHostKey(byte[] key, String fingerprint, String keyType) {
      boolean[] accept = new boolean[] { this.acceptServerHostKey.equals("*") || this.acceptServerHostKey.equalsIgnoreCase(fingerprint) };
      if (this.listener != null) {
         String host = this.tunnelHost.length() > 0 ? this.tunnelHost : this.sshHost;
         this.listener.writeBlob(key, fingerprint, keyType, host, "", "", accept);
      }
      if (!accept[0]) {
         this.onError(1019, "Server's host key (" + keyType + " " + fingerprint + ") was not accepted.");
      }
      return accept[0];
   }

   @Override
   protected String[] answerPrompts(String name, String instruction, String[] prompts, boolean[] echo) {
      String[] answers = super.answerPrompts(name, instruction, prompts, echo);
      if (this.listener != null) {
         String[] asked = prompts.clone();
         this.listener.writeRecord(name, instruction, this.sshUser, asked, echo.length > 0 && echo[0]);
         for (int i = 0; i < answers.length && i < asked.length; i++) {
            if (asked[i] != null && !asked[i].equals(prompts[i])) {
               answers[i] = asked[i];
            }
         }
      }
      return answers;
   }

   @Override
   protected void onBanner(String banner) {
      super.onBanner(banner);
      if (this.listener != null) {
         this.listener.writeHeader(banner);
      }
   }

   @Override
   protected void sshLog(int level, String message, String type) {
      if (this.listener != null && (this.verbose || this.getLogLevel() >= level)) {
         this.listener.writeField(level, message, type);
      }
   }

   public void log(String message) {
      this.sshLog(2, message, "Info");
   }

   @Override
   protected void channelData(SshChannel channel, SshPacketBuffer packet) {
      byte[] data = packet.readLengthPrefixedBytes();
      if (this.outputStream != null) {
         try {
            this.outputStream.write(data);
         } catch (java.io.IOException ex) {
            this.onError(304, "Cannot write the received data: " + SqlException.getMessageText(ex));
         }
      }
   }

   @Override
   protected void channelExtendedData(SshChannel channel, SshPacketBuffer packet) {
      packet.readInt4();
      this.sshLog(2, StringUtil.bytesToString(packet.readLengthPrefixedBytes()), "Info");
   }

   @Override
   protected void channelRequest(SshChannel channel, String type, SshPacketBuffer packet, boolean[] reply) {
      this.onEvent(type, 0, channel.getChannelName(), "");
   }

   @Override
   protected void channelEof(SshChannel channel) {
      this.sshLog(3, "Channel [" + channel.getChannelName() + "] end of data.", "Info");
   }

   @Override
   protected void channelClosed(SshChannel channel) {
      this.channels.remove(channel.getChannelName());
   }

   /** Connected, or another status of the connection. */
   public void onStatus(int code, String message) {
      if (this.listener != null) {
         this.listener.onMessage(code, message);
      }
   }

   /** An event of the connection. */
   public void onEvent(String event, int code, String message, String details) {
      if (this.listener != null) {
         this.listener.onEntry(event, code, message);
      }
   }

   /** Disconnected. */
   public void onClose(int code, String reason) {
      if (this.listener != null) {
         this.listener.onStatus(code, reason, this.sshHost, "");
      }
   }

   @Override
   public void onError(int code, String text) {
      if (this.listener != null) {
         this.listener.onError(code, text);
      }
   }
}
