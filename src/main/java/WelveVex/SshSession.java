package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import com.jcraft.jsch.ChannelForwardedTCPIP;
import com.jcraft.jsch.ForwardedTCPIPDaemon;
import com.jcraft.jsch.JSchException;

/**
 * An SSH session whose channels the server opens: remote port forwarding. The subclass speaks in
 * SSH messages, and this class carries them on JSch: a global request (SSH_MSG_GLOBAL_REQUEST, 80)
 * for "tcpip-forward" or "cancel-tcpip-forward" becomes JSch's remote port forwarding, and
 * "keepalive@openssh.com" a keep-alive; the reply is SSH_MSG_REQUEST_SUCCESS (81, with the bound
 * port when port 0 was asked for) or SSH_MSG_REQUEST_FAILURE (82). A connection the server forwards
 * arrives as the channel open request the subclass reads in handleOpenRequest (channel type,
 * sender channel, window size, packet size, then the address and port connected and the
 * originator's address and port); the subclass answers with SSH_MSG_CHANNEL_OPEN_CONFIRMATION (91)
 * or SSH_MSG_CHANNEL_OPEN_FAILURE (92) through sendPacket.
 *
 * A thread of the session reads the forwarded channels and hands data (onData), end of data
 * (onChannelEof) and close (onChannelClose) to the subclass; when nothing arrives it calls onIdle,
 * which sends keep-alives and, with AutoReconnect, connects again after the connection was lost
 * and has the subclass forward its ports again (reestablishTunnels).
 */
public abstract class SshSession extends SshClientBase {
   private int maxChannels = 256;
   private int idleTimeout = 0;
   private int autoReconnect = 0;
   private int retryLimit = 0;
   private int retryDelay = 5;
   private int nextChannel = 0;
   private long lastActivity = System.currentTimeMillis();
   private long lastKeepAlive = System.currentTimeMillis();
   private volatile boolean stopping = false;
   private Thread service = null;
   /** The JSch channels of the forwarded connections, by channel. */
   private final Hashtable forwarded = new Hashtable();
   /** Forwarded connections by the JSch channel id, from their open request on. */
   private final Hashtable byPeer = new Hashtable();
   /** The connection whose open request the subclass is reading. */
   private Forwarded opening = null;

   /**
    * A connection the server forwarded: its JSch channel and the streams the data runs on.
    */
   private static final class Forwarded {
      ChannelForwardedTCPIP channel;
      InputStream in;
      OutputStream out;
      SshChannel owner;
      boolean eof;
   }

   SshSession(Object owner, Object context) {
      super(owner, context);
   }

   // ---- settings ------------------------------------------------------------------------------

   public void setMaxChannels(int value) {
      this.maxChannels = value;
   }

   /**
    * Seconds without traffic after which the connection is checked with a keep-alive, when no
    * keep-alive interval is set; 0 never checks.
    */
   public void setIdleTimeout(int value) {
      this.idleTimeout = value;
   }

   /**
    * Greater than 0 when a lost connection is made again.
    */
   public int getAutoReconnect() {
      return this.autoReconnect;
   }

   /**
    * How many times making the connection again is tried; 0 or less tries without end.
    */
   public int getRetryLimit() {
      return this.retryLimit;
   }

   /**
    * Seconds between two tries.
    */
   public int getRetryDelay() {
      return this.retryDelay;
   }

   /**
    * Gives the events to another object.
    */
   public void setHandler(Object handler) {
      this.setListener(handler);
   }

   @Override
   public void reset() {
      super.reset();
      this.autoReconnect = 0;
      this.retryLimit = 0;
      this.retryDelay = 5;
      this.nextChannel = 0;
   }

   /**
    * The settings AutoReconnect, MaxRetryCount, RetryInterval, MaxChannels and IdleTimeout.
    */
   @Override
   protected String handleAttribute(AttributeParser attribute) {
      if (attribute.matchesName("AutoReconnect")) {
         if (attribute.isValueless()) {
            return this.autoReconnect + "";
         }
         this.autoReconnect = attribute.getIntegerValue();
      } else if (attribute.matchesName("MaxRetryCount")) {
         if (attribute.isValueless()) {
            return this.retryLimit + "";
         }
         this.retryLimit = attribute.getIntegerValue();
      } else if (attribute.matchesName("RetryInterval")) {
         if (attribute.isValueless()) {
            return this.retryDelay + "";
         }
         this.retryDelay = attribute.getIntegerValue();
      } else if (attribute.matchesName("MaxChannels")) {
         if (attribute.isValueless()) {
            return this.maxChannels + "";
         }
         this.maxChannels = attribute.getIntegerValue();
      } else if (attribute.matchesName("IdleTimeout")) {
         if (attribute.isValueless()) {
            return this.idleTimeout + "";
         }
         this.idleTimeout = attribute.getIntegerValue();
      } else {
         return super.handleAttribute(attribute);
      }
      return "";
   }

   /**
    * Waits RetryInterval seconds, or until the session is disconnected.
    */
   protected void pause() {
      long until = System.currentTimeMillis() + this.retryDelay * 1000L;
      synchronized (this.lock) {
         while (!this.stopping && System.currentTimeMillis() < until) {
            PlatformUtils.waitOn(this.lock, (int) Math.max(1, until - System.currentTimeMillis()));
         }
      }
   }

   // ---- connecting ------------------------------------------------------------------------------

   @Override
   public void connect() {
      super.connect();
      this.stopping = false;
      this.startService();
   }

   @Override
   public void disconnectSession() {
      this.stopping = true;
      synchronized (this.lock) {
         PlatformUtils.notifyAllOn(this.lock);
         Vector open = new Vector(this.forwarded.values());
         for (int i = 0; i < open.size(); i++) {
            ((Forwarded) open.get(i)).channel.disconnect();
         }
         this.forwarded.clear();
         this.byPeer.clear();
      }
      super.disconnectSession();
   }

   private void startService() {
      if (this.service != null && this.service.isAlive()) {
         return;
      }
      this.service = new Thread(new Runnable() {
         public void run() {
            serve();
         }
      }, "SshSession " + this.sshHost);
      this.service.setDaemon(true);
      this.service.start();
   }

   /**
    * The session's thread: reads the forwarded channels, calls onIdle when nothing arrives, and
    * notices a lost connection.
    */
   private void serve() {
      while (!this.stopping) {
         boolean any = false;
         try {
            synchronized (this.lock) {
               if (!this.isConnected()) {
                  this.lost();
               } else {
                  any = this.pollForwarded();
                  if (any) {
                     this.lastActivity = System.currentTimeMillis();
                  } else {
                     this.onIdle((int) ((System.currentTimeMillis() - this.lastActivity) / 1000));
                  }
               }
            }
         } catch (RuntimeException ex) {
            this.onError(SqlException.getErrorCodeOf(ex), SqlException.getMessageText(ex));
         }
         if (!any && !this.stopping) {
            synchronized (this.lock) {
               PlatformUtils.waitOn(this.lock, 20);
            }
         }
      }
   }

   /**
    * The connection was lost: closed is reported, and with AutoReconnect it is made again.
    */
   private void lost() {
      this.forwarded.clear();
      this.byPeer.clear();
      this.onClose(1001, "The connection to the SSH server was lost.");
      if (this.autoReconnect > 0 && !this.stopping) {
         this.initTunnelState();
         this.reestablishTunnels();
      }
      if (!this.isConnected()) {
         this.stopping = true;
      }
   }

   /**
    * Makes the connection again when it is lost and AutoReconnect is on, trying up to
    * MaxRetryCount times RetryInterval seconds apart; the subclass then forwards its ports again.
    */
   protected void reestablishTunnels() {
      for (int attempt = 1; !this.isConnected() && this.autoReconnect > 0 && !this.stopping; attempt++) {
         try {
            this.log("Reconnecting to " + this.sshHost + ":" + this.sshPort + ", attempt " + attempt + ".");
            this.sshConnect();
            this.onStatus(0, "Reconnected to " + this.sshHost + ":" + this.sshPort + ".");
         } catch (ApiException ex) {
            this.onError(ex.getErrorCode(), ex.getMessage());
            if (this.retryLimit > 0 && attempt >= this.retryLimit) {
               break;
            }
            this.pause();
         }
      }
   }

   /**
    * Called when a service round finds nothing to do, with the seconds since data last moved:
    * sends a keep-alive when the keep-alive interval (or, without one, the idle timeout) has
    * passed.
    */
   void onIdle(int idleTime) throws SqlException {
      int interval = this.keepAliveInterval > 0 ? this.keepAliveInterval : this.idleTimeout;
      if (interval > 0 && idleTime >= interval && System.currentTimeMillis() - this.lastKeepAlive >= interval * 1000L) {
         this.lastKeepAlive = System.currentTimeMillis();
         try {
            this.getSession().sendKeepAliveMsg();
         } catch (Exception ex) {
            this.log("Keep-alive failed: " + SqlException.getMessageText(ex));
         }
      }
   }

   protected abstract void initTunnelState();

   protected abstract void onTunnelStatus(String hostname, int port, int failCount, int failsLeft, int maxRetries,
         int duration, int status, int tunnelPort, boolean[] cancel);

   // ---- channels ------------------------------------------------------------------------------

   /**
    * A new channel of the type, kept by its number; with MaxChannels channels open it is error
    * 1020.
    */
   protected SshChannel getChannel(String type) {
      if (this.getChannels().size() >= this.maxChannels) {
         throw new SqlException(1020, "No channels available.");
      }
      String key = "" + (++this.nextChannel);
      SshChannel channel = this.newChannel(this, key, type);
      channel.initialize(this.nextChannel, this.getWindowSize(), this.getMaxPacketSize());
      this.getChannels().put(key, channel);
      if (this.opening != null) {
         this.opening.owner = channel;
         this.forwarded.put(channel, this.opening);
      }
      return channel;
   }

   protected abstract SshChannel newChannel(SshConfigurable connection, String channelKey, String type);

   /**
    * Closes the channel and forgets it.
    */
   protected void removeChannel(SshChannel channel) {
      if (channel == null) {
         return;
      }
      this.getChannels().remove(channel.getChannelName());
      Forwarded f = (Forwarded) this.forwarded.remove(channel);
      if (f != null) {
         this.byPeer.remove(Integer.valueOf(f.channel.getId()));
         f.channel.disconnect();
      }
      channel.setFinished(true);
   }

   /**
    * The channel with the name, or null.
    */
   protected SshChannel resolveChannel(String name) {
      return name == null ? null : (SshChannel) this.getChannels().get(name);
   }

   /**
    * Sends data on a forwarded channel.
    */
   public void sendChannelData(SshChannel channel, byte[] data, int offset, int length) {
      Forwarded f = (Forwarded) this.forwarded.get(channel);
      if (f == null || f.out == null) {
         throw new SqlException(1040, "The channel " + channel.getChannelName() + " is not open.");
      }
      try {
         f.out.write(data, offset, length);
         f.out.flush();
         this.lastActivity = System.currentTimeMillis();
      } catch (IOException ex) {
         throw new SqlException(ex, 1001, "Cannot send on the channel: " + SqlException.getMessageText(ex));
      }
   }

   /**
    * Ends the data sent on a forwarded channel.
    */
   public void endChannelData(SshChannel channel) {
      Forwarded f = (Forwarded) this.forwarded.get(channel);
      if (f != null && f.out != null) {
         try {
            f.out.close();
         } catch (IOException ex) {
            this.log("End of data on channel " + channel.getChannelName() + ": " + ex.getMessage());
         }
         f.out = null;
      }
      channel.setEofSent(true);
   }

   private boolean pollForwarded() {
      boolean any = false;
      Vector open = new Vector(this.forwarded.keySet());
      for (int i = 0; i < open.size(); i++) {
         SshChannel channel = (SshChannel) open.get(i);
         Forwarded f = (Forwarded) this.forwarded.get(channel);
         try {
            int n = f.in.available();
            if (n > 0) {
               byte[] data = new byte[Math.min(n, 65536)];
               int read = f.in.read(data);
               if (read > 0) {
                  any = true;
                  PacketBuffer packet = new PacketBuffer();
                  packet.writeLengthPrefixedBytes(read == data.length ? data : StringUtil.copySlice(data, 0, read));
                  packet.resetPosition();
                  this.onData(channel, packet);
               }
            } else if (!f.eof && (f.channel.isEOF() || f.channel.isClosed())) {
               any = true;
               f.eof = true;
               this.onChannelEof(channel);
            } else if (f.channel.isClosed()) {
               any = true;
               this.forwarded.remove(channel);
               this.byPeer.remove(Integer.valueOf(f.channel.getId()));
               this.getChannels().remove(channel.getChannelName());
               channel.setFinished(true);
               this.onChannelClose(channel);
            }
         } catch (IOException ex) {
            this.removeChannel(channel);
            this.onChannelClose(channel);
         }
      }
      return any;
   }

   /**
    * A connection the server forwarded: the subclass reads its open request and answers it.
    */
   void accept(ChannelForwardedTCPIP channel, InputStream in, OutputStream out) {
      synchronized (this.lock) {
         Forwarded f = new Forwarded();
         f.channel = channel;
         f.in = in;
         f.out = out;
         this.byPeer.put(Integer.valueOf(channel.getId()), f);
         this.opening = f;
         try {
            PacketBuffer packet = new PacketBuffer();
            packet.writeLengthPrefixedString("forwarded-tcpip");
            packet.writeInt(channel.getId());
            packet.writeInt(this.getWindowSize());
            packet.writeInt(this.getMaxPacketSize());
            packet.writeLengthPrefixedString(this.boundAddress(channel.getRemotePort()));
            packet.writeInt(channel.getRemotePort());
            packet.writeLengthPrefixedString("");
            packet.writeInt(0);
            packet.resetPosition();
            this.handleOpenRequest(packet);
         } catch (RuntimeException ex) {
            this.byPeer.remove(Integer.valueOf(channel.getId()));
            channel.disconnect();
            this.onError(SqlException.getErrorCodeOf(ex), SqlException.getMessageText(ex));
         } finally {
            this.opening = null;
         }
         this.lastActivity = System.currentTimeMillis();
         PlatformUtils.notifyAllOn(this.lock);
      }
   }

   private String boundAddress(int port) {
      try {
         String[] forwards = this.getSession().getPortForwardingR();
         for (int i = 0; i < forwards.length; i++) {
            String[] parts = forwards[i].split(":");
            if (parts.length > 1 && parts[0].equals(String.valueOf(port))) {
               return parts[1];
            }
         }
      } catch (JSchException ex) {
         // the address is only reported; the port finds the forwarding
      }
      return "";
   }

   protected abstract void handleOpenRequest(PacketBuffer packet);

   // ---- SSH messages --------------------------------------------------------------------------

   /**
    * A new message of the type, to be written on.
    */
   protected PacketBuffer newPacket(byte type) {
      PacketBuffer packet = new PacketBuffer();
      packet.writeByte(type);
      return packet;
   }

   /**
    * The message type of a reply; the reply is read on from after it.
    */
   protected int readResponseType(PacketBuffer response) {
      response.resetPosition();
      return response.readByte() & 0xFF;
   }

   /**
    * Sends a global request and returns the reply: expected[0] is the success type and
    * expected[1] the failure type.
    */
   protected PacketBuffer sendRequest(PacketBuffer request, byte[] expected) {
      if (!this.isConnected()) {
         throw new SqlException(1001, "The SSH connection is not open.");
      }
      request.resetPosition();
      int type = request.readByte() & 0xFF;
      if (type != 80) {
         throw new SqlException(1040, "Only global requests are sent and answered: message type " + type + ".");
      }
      String name = request.readLengthPrefixedString();
      request.readBoolean();
      PacketBuffer reply = new PacketBuffer();
      try {
         if (name.equals("tcpip-forward") || name.equals("cancel-tcpip-forward")) {
            String address = request.readLengthPrefixedString();
            int port = request.readInt4();
            if (name.equals("cancel-tcpip-forward")) {
               this.getSession().delPortForwardingR(address, port);
               reply.writeByte(expected[0]);
            } else {
               String[] before = this.getSession().getPortForwardingR();
               this.getSession().setPortForwardingR(address, port, ForwardDaemon.class.getName(), new Object[] { this });
               reply.writeByte(expected[0]);
               if (port == 0) {
                  reply.writeInt(this.allocatedPort(before));
               }
            }
         } else if (name.equals("keepalive@openssh.com")) {
            this.getSession().sendKeepAliveMsg();
            reply.writeByte(expected[0]);
         } else {
            this.log("Global request \"" + name + "\" is not supported.");
            reply.writeByte(expected[1]);
         }
      } catch (Exception ex) {
         this.log("Global request \"" + name + "\" failed: " + SqlException.getMessageText(ex));
         reply = new PacketBuffer();
         reply.writeByte(expected[1]);
      }
      reply.resetPosition();
      return reply;
   }

   /**
    * The port of the forwarding that the list before the request did not have.
    */
   private int allocatedPort(String[] before) throws JSchException {
      String[] after = this.getSession().getPortForwardingR();
      java.util.List known = java.util.Arrays.asList(before);
      for (int i = 0; i < after.length; i++) {
         if (!known.contains(after[i])) {
            return Integer.parseInt(after[i].split(":")[0]);
         }
      }
      return 0;
   }

   /**
    * Sends a message on a forwarded channel: SSH_MSG_CHANNEL_OPEN_CONFIRMATION (91) accepts the
    * connection the server forwarded, SSH_MSG_CHANNEL_OPEN_FAILURE (92) refuses it.
    */
   protected void sendPacket(PacketBuffer packet) {
      packet.resetPosition();
      int type = packet.readByte() & 0xFF;
      int peer = packet.readInt4();
      Forwarded f = (Forwarded) this.byPeer.get(Integer.valueOf(peer));
      if (f == null) {
         throw new SqlException(1040, "No forwarded channel " + peer + " is being opened.");
      }
      if (type == 91) {
         if (f.owner != null) {
            this.onChannelReady(f.owner);
         }
      } else if (type == 92) {
         this.byPeer.remove(Integer.valueOf(peer));
         f.channel.disconnect();
      } else {
         throw new SqlException(1040, "Message type " + type + " is not sent on a forwarded channel.");
      }
   }

   /**
    * A channel request on a forwarded channel: it is logged, and refused unless the handler
    * accepts it.
    */
   protected void onRequest(SshChannel channel, String requestType, PacketBuffer packet, boolean[] wantReply) {
      this.log("Channel request \"" + requestType + "\" on channel " + (channel == null ? "" : channel.getChannelName()) + ".");
   }

   /**
    * The reply to a global request.
    */
   protected void onReply(SshChannel channel, String requestType, PacketBuffer packet) {
      this.log("Reply " + (packet.getLength() > 0 ? packet.readByteAt(0) & 0xFF : 0) + " to the request \"" + requestType + "\".");
   }

   protected abstract void onOpen(SshChannel channel);

   protected abstract void onChannelClose(SshChannel channel);

   protected abstract void onChannelReady(SshChannel channel);

   protected abstract void onChannelEof(SshChannel channel);

   protected abstract void onData(SshChannel channel, PacketBuffer packet);

   /**
    * Takes the connections JSch's remote port forwarding hands over and gives them to the session
    * named in its argument.
    */
   public static final class ForwardDaemon implements ForwardedTCPIPDaemon {
      private ChannelForwardedTCPIP channel;
      private InputStream in;
      private OutputStream out;
      private SshSession session;

      public ForwardDaemon() {
      }

      public void setChannel(ChannelForwardedTCPIP channel, InputStream in, OutputStream out) {
         this.channel = channel;
         this.in = in;
         this.out = out;
      }

      public void setArg(Object[] arg) {
         this.session = arg != null && arg.length > 0 && arg[0] instanceof SshSession ? (SshSession) arg[0] : null;
      }

      public void run() {
         if (this.session == null) {
            this.channel.disconnect();
            return;
         }
         this.session.accept(this.channel, this.in, this.out);
      }
   }
}
