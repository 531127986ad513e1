package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An SSH session that runs several channels (SshClientChannel) at once: a shell, commands, SCP and SFTP.
 * The channels are kept by name in openChannels, and by their key in the channel lookup; a channel
 * number is free while no channel is kept under it. The SSH connection itself is SshComponent's (on
 * JSch); its settings are set with config: SSHHost, SSHPort, SSHUser, SSHPassword, SSHAuthMode,
 * SSHAcceptServerHostKey (the MD5 fingerprint of the host key that is accepted, "*" for any),
 * SSHEncryptionAlgorithms, SSHMacAlgorithms, SSHCompressionAlgorithms, SSHKeyExchangeAlgorithms,
 * Timeout, KeepAliveInterval and MaxChannels.
 *
 * What arrives on a channel is handed to the subclass: channel data to handleChannelPacket,
 * extended data to handleChannelInput, requests to handleChannelRequest, and a channel that closed
 * to releaseChannel. The connection's own events (connected, disconnected, errors, log lines) go to
 * notifyStatus, notifyError, sendCommand and notifyEvent.
 */
abstract class ChannelSessionBase extends SshComponent {
   /**
    * The channels of the session by name.
    */
   protected Hashtable openChannels = new Hashtable();
   /**
    * The channel number the search for a free number starts from.
    */
   protected int lastChannelId = 0;
   private Hashtable channelLookup = new Hashtable();
   private int maxChannels = 256;
   private String acceptedHostKey = "";

   ChannelSessionBase(Object parent, Object data) {
      super(data);
   }

   /**
    * The channels by key; a channel that closed is no longer in it.
    */
   public Hashtable getChannelLookup() {
      return this.channelLookup;
   }

   public int getMaxChannels() {
      return this.maxChannels;
   }

   public String getEncoding() {
      return this.encoder.getEncoding();
   }

   public boolean isOpen() {
      return this.isConnected();
   }

   public boolean isKeepAliveEnabled() {
      return this.keepAliveInterval > 0;
   }

   /**
    * The version text the server sent, or "" while not connected.
    */
   public String getServerVersion() {
      return this.getSession() == null ? "" : this.getSession().getServerVersion();
   }

   /**
    * Connects, authenticates and registers the channels. When throwErrors is false, a failure is
    * reported through sendCommand instead of thrown.
    */
   public void connect(boolean throwErrors) {
      synchronized (this.lock) {
         try {
            this.sshConnect();
         } catch (ApiException ex) {
            if (throwErrors) {
               throw ex;
            }
            this.sendCommand(ex.getErrorCode(), ex.getMessage());
            return;
         }
         this.registerChannels();
      }
      this.notifyStatus(0, "Connected to " + this.sshHost + ":" + this.sshPort + ".");
   }

   /**
    * Closes the channels and then the connection.
    */
   public void disconnect() {
      this.disconnectSession(true);
   }

   /**
    * Closes the connection at once, without waiting for the channels' operations.
    */
   public void forceDisconnect() {
      this.closeChannels();
      if (this.sshDisconnect()) {
         this.notifyError(0, "Disconnected.");
      }
   }

   /**
    * Closes the channels and the connection. A graceful disconnect first ends the data of the
    * channels that are still open.
    */
   public void disconnectSession(boolean graceful) {
      if (graceful) {
         Vector channels = new Vector(this.openChannels.values());
         for (int i = 0; i < channels.size(); i++) {
            SshChannel channel = (SshChannel) channels.get(i);
            if (channel.getRemoteChannel() != null && !channel.isEofSent()) {
               this.endChannel(channel);
            }
         }
      }
      this.forceDisconnect();
   }

   public void close() throws ApiException {
      this.disconnect();
   }

   /**
    * Closes the SSH channels of all the session's channels.
    */
   public void closeChannels() {
      Vector channels = new Vector(this.openChannels.values());
      for (int i = 0; i < channels.size(); i++) {
         this.closeChannel((SshChannel) channels.get(i));
      }
   }

   /**
    * Starts the channel tables afresh for a new connection; the subclass registers the channels
    * it keeps.
    */
   protected void registerChannels() {
      this.openChannels.clear();
      this.channelLookup.clear();
      this.lastChannelId = 0;
   }

   /**
    * Reads what arrived on the channels and hands it on.
    */
   public void reapChannels() throws ApiException {
      this.processIncoming(0);
   }

   /**
    * Hands on the events that are waiting: the channels are read and the operations that run on
    * their own go on.
    */
   public void processPendingEvents() {
      this.reapChannels();
   }

   /**
    * Reads the channels, waiting up to the given milliseconds for something to arrive.
    */
   public void processIncoming(int millis) throws ApiException {
      if (this.isConnected()) {
         this.pollChannels(millis);
      }
   }

   /**
    * Waits a moment for something to arrive on the channels and hands it on.
    */
   public void waitForEvent() throws ApiException {
      if (this.isConnected()) {
         this.pollChannels(100);
      } else {
         PlatformUtils.waitOn(this.lock, 10);
      }
   }

   /**
    * JSch keeps the SSH flow-control windows; this reads what the server has sent, so its replies
    * are seen while data is being sent.
    */
   public void adjustWindow(int bytes) throws ApiException {
      this.processIncoming(0);
   }

   public void log(String message) {
      this.writeLog(2, message, "Info");
   }

   public void logDebug(String message) {
      this.writeLog(3, message, "Debug");
   }

   /**
    * A log line, passed on when the log level is at least its level.
    */
   public void writeLog(int level, String message, String type) {
      if (this.getLogLevel() >= level) {
         this.notifyEvent("", level, message, type, "");
      }
   }

   @Override
   protected void sshLog(int level, String message, String type) {
      this.writeLog(level, message, type);
   }

   @Override
   protected boolean verifyHostKey(byte[] key, String fingerprint, String keyType) {
      boolean accepted = this.acceptedHostKey.equals("*") || this.acceptedHostKey.equalsIgnoreCase(fingerprint);
      if (!accepted) {
         this.sendCommand(1019, "Server's host key (" + keyType + " " + fingerprint + ") was not accepted. Set SSHAcceptServerHostKey.");
      }
      return accepted;
   }

   // ---- channel requests ----------------------------------------------------------------------

   /**
    * Asks for a pseudo terminal on a channel before its shell starts. With pixels, the columns and
    * rows are a width and height in pixels. The modes are encoded terminal modes as text.
    */
   public void requestPty(SshChannel channel, String terminalType, int columns, int rows, boolean pixels, String modes) {
      byte[] encoded = StringUtil.isNullOrEmpty(modes) ? null : StringUtil.stringToPlatformBytes(modes);
      if (pixels) {
         this.requestChannelPty(channel, terminalType, 0, 0, columns, rows, encoded);
      } else {
         this.requestChannelPty(channel, terminalType, columns, rows, 0, 0, encoded);
      }
   }

   /**
    * Tells the server the new size of a channel's terminal.
    */
   public void sendWindowChange(SshChannel channel, int columns, int rows, boolean pixels) {
      if (pixels) {
         this.requestChannelPty(channel, null, 0, 0, columns, rows, null);
      } else {
         this.requestChannelPty(channel, null, columns, rows, 0, 0, null);
      }
   }

   /**
    * Sends a channel request: "exec" (arg is the command), "shell" and "subsystem" (arg is its
    * name) start the channel; "signal" (arg is the signal name) signals its process.
    */
   public void sendChannelRequest(SshChannel channel, String type, String arg) throws ApiException {
      if (type.equalsIgnoreCase("signal")) {
         try {
            if (channel.getRemoteChannel() != null) {
               channel.getRemoteChannel().sendSignal(arg);
            }
         } catch (Exception ex) {
            throw new ApiException(ex, 1001, "Cannot send the signal: " + SqlException.getMessageText(ex));
         }
         return;
      }
      this.startChannel(channel, type, arg);
   }

   /**
    * Sends data on a channel.
    */
   public void sendData(SshChannel channel, byte[] data, int offset, int length) throws ApiException {
      this.writeChannel(channel, data, offset, length);
   }

   /**
    * Ends the data this side sends on a channel.
    */
   public void sendEof(SshChannel channel) {
      this.endChannel(channel);
   }

   // ---- what arrives on the channels ------------------------------------------------------------

   @Override
   protected void channelData(SshChannel channel, SshPacketBuffer packet) {
      this.handleChannelPacket(channel, packet);
   }

   @Override
   protected void channelExtendedData(SshChannel channel, SshPacketBuffer packet) {
      this.handleChannelInput(channel, packet);
   }

   @Override
   protected void channelRequest(SshChannel channel, String type, SshPacketBuffer packet, boolean[] reply) {
      this.handleChannelRequest(channel, type, packet, reply);
   }

   @Override
   protected void channelEof(SshChannel channel) {
      this.writeLog(3, "Channel [" + channel.getChannelName() + "] end of data.", "Info");
   }

   @Override
   protected void channelClosed(SshChannel channel) {
      this.writeLog(2, "Channel [" + channel.getChannelName() + "] closed.", "Info");
      this.channelLookup.remove(channel.getChannelKey());
      this.releaseChannel(channel);
   }

   protected abstract void releaseChannel(SshChannel channel);

   protected abstract void handleChannelPacket(SshChannel channel, SshPacketBuffer packet);

   protected abstract void handleChannelInput(SshChannel channel, SshPacketBuffer packet);

   protected abstract void handleChannelRequest(SshChannel channel, String requestType, SshPacketBuffer packet, boolean[] flags);

   /** Connected: a status code and text. */
   public abstract void notifyStatus(int code, String text);

   /** Disconnected: a status code and text. */
   public abstract void notifyError(int code, String text);

   /** An error of the connection. */
   public abstract void sendCommand(int code, String message);

   /** A log line: the level is the code, the type the detail. */
   public abstract void notifyEvent(String requestId, int code, String message, String detail, String context);

   // ---- settings ------------------------------------------------------------------------------

   @Override
   protected String handleProperty(PropertyRequest m) {
      if (m.matchesName("SSHHost")) {
         if (m.isValueless()) {
            return this.sshHost;
         }
         this.sshHost = m.getValue();
      } else if (m.matchesName("SSHPort")) {
         if (m.isValueless()) {
            return this.sshPort + "";
         }
         this.sshPort = m.getIntegerValue();
      } else if (m.matchesName("SSHUser")) {
         if (m.isValueless()) {
            return this.sshUser;
         }
         this.sshUser = m.getValue();
      } else if (m.matchesName("SSHPassword")) {
         if (m.isValueless()) {
            return this.sshPassword;
         }
         this.sshPassword = m.getValue();
      } else if (m.matchesName("SSHAuthMode")) {
         if (m.isValueless()) {
            return this.sshAuthMode + "";
         }
         this.sshAuthMode = m.getIntegerValue();
      } else if (m.matchesName("SSHAcceptServerHostKey")) {
         if (m.isValueless()) {
            return this.acceptedHostKey;
         }
         this.acceptedHostKey = m.getValue();
      } else if (m.matchesName("SSHEncryptionAlgorithms")) {
         if (m.isValueless()) {
            return this.ciphers;
         }
         this.ciphers = m.getValue();
      } else if (m.matchesName("SSHMacAlgorithms")) {
         if (m.isValueless()) {
            return this.macs;
         }
         this.macs = m.getValue();
      } else if (m.matchesName("SSHCompressionAlgorithms")) {
         if (m.isValueless()) {
            return this.compression;
         }
         this.compression = m.getValue();
      } else if (m.matchesName("SSHKeyExchangeAlgorithms")) {
         if (m.isValueless()) {
            return this.kexAlgorithms;
         }
         this.kexAlgorithms = m.getValue();
      } else if (m.matchesName("Timeout")) {
         if (m.isValueless()) {
            return this.timeout + "";
         }
         this.timeout = m.getIntegerValue();
      } else if (m.matchesName("MaxChannels")) {
         if (m.isValueless()) {
            return this.maxChannels + "";
         }
         this.maxChannels = m.getIntegerValue();
      } else if (m.matchesName("ServerBanner") && m.isValueless()) {
         return this.getServerBanner();
      } else {
         return super.handleProperty(m);
      }
      return "";
   }
}
