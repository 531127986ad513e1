package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The local end of a forwarded connection: a TCP connection to the host and port the forwarding
 * points at, relayed to and from the SSH channel (the sink) the server opened for it. Data from
 * the channel is written to the socket (send); pump reads what the socket has and sends it on the
 * channel, at most MaxChannelTransferRate bytes a second when a rate is set, and ends the
 * channel's data when the socket's input ends. Deactivating it stops reading, writes what is
 * still pending and then closes the socket.
 */
class CallbackSession {
   private final DataWriter listener;
   private final Object lock;
   private final SshChannel sink;
   private final SshSession session;

   private Socket socket = null;
   private InputStream in = null;
   private OutputStream out = null;
   private int timeout = 60;
   private boolean blocking = true;
   private int windowSize = 65536;
   private int readBufferSize = 131072;
   private int writeBufferSize = 131072;
   private int bufferSize = 262144;
   private String localHost = "";
   private boolean active = false;
   private boolean readEnabled = false;
   private boolean inputEnded = false;
   private boolean closed = true;
   private boolean finished = false;
   private final ByteBuilder pending = new ByteBuilder();
   private long transferRate = 0;
   private long rateStart = 0;
   private long rateBytes = 0;
   private long lastActivity = System.currentTimeMillis();

   CallbackSession(Object listener, Object lock, SshChannel sink, SshSession session) {
      this.listener = listener instanceof DataWriter ? (DataWriter) listener : null;
      this.lock = lock;
      this.sink = sink;
      this.session = session;
   }

   public SshChannel getSink() {
      return this.sink;
   }

   public void setTimeout(int seconds) {
      this.timeout = seconds;
   }

   /**
    * Blocking writes data from the channel to the socket at once; otherwise it waits for pump,
    * unless more than the buffer size is pending.
    */
   public void setBlocking(boolean value) {
      this.blocking = value;
   }

   /**
    * The most bytes one pump reads from the socket.
    */
   public void setWindowSize(int value) {
      this.windowSize = Math.max(1, value);
   }

   public void setReadBufferSize(int value) {
      this.readBufferSize = value;
   }

   public void setWriteBufferSize(int value) {
      this.writeBufferSize = value;
   }

   public void setBufferSize(int value) {
      this.bufferSize = value;
   }

   public void setLocalHost(String value) {
      this.localHost = value == null ? "" : value;
   }

   public long getTransferRate() {
      return this.transferRate;
   }

   /**
    * Bytes a second sent on the channel; 0 for no limit.
    */
   public void setTransferRate(long value) {
      this.transferRate = value;
      this.rateStart = System.currentTimeMillis();
      this.rateBytes = 0;
   }

   public void setReadEnabled(boolean value) {
      this.readEnabled = value;
   }

   /**
    * Connects to the host and port the forwarded connection goes to.
    */
   public void connect(String host, int port) {
      try {
         Socket s = new Socket();
         if (this.localHost.length() > 0) {
            s.bind(new InetSocketAddress(InetAddress.getByName(this.localHost), 0));
         }
         s.setReceiveBufferSize(this.readBufferSize);
         s.setSendBufferSize(this.writeBufferSize);
         s.connect(new InetSocketAddress(host, port), this.timeout * 1000);
         s.setSoTimeout(1);
         this.socket = s;
         this.in = s.getInputStream();
         this.out = s.getOutputStream();
         this.closed = false;
         this.finished = false;
         this.inputEnded = false;
         this.lastActivity = System.currentTimeMillis();
      } catch (IOException ex) {
         throw new SqlException(ex, 1001, "Cannot connect to " + host + ":" + port + ": " + SqlException.getMessageText(ex));
      }
   }

   /**
    * Starts relaying, or stops reading the socket; a stopped session closes once what is pending
    * is written.
    */
   public void setActive(boolean value) {
      synchronized (this.lock) {
         this.active = value;
         if (!value) {
            this.flushPending();
            if (!this.closed) {
               try {
                  this.socket.shutdownOutput();
               } catch (IOException ex) {
                  this.close();
               }
            }
         }
      }
   }

   public boolean isRunning() {
      return this.active && !this.closed;
   }

   public boolean isClosed() {
      return this.closed;
   }

   /**
    * Whether the relay has ended: the socket is closed.
    */
   public boolean isFinished() {
      return this.finished;
   }

   public boolean hasPendingData() {
      return this.pending.size() > 0;
   }

   /**
    * Whether nothing has moved either way for the timeout.
    */
   public boolean isIdle() {
      return System.currentTimeMillis() - this.lastActivity >= this.timeout * 1000L;
   }

   /**
    * Data from the channel for the socket.
    */
   public void send(byte[] data) {
      synchronized (this.lock) {
         this.pending.appendBytes(data);
         this.lastActivity = System.currentTimeMillis();
         if (this.blocking || this.pending.size() > this.bufferSize) {
            this.flushPending();
         }
      }
   }

   /**
    * Writes what is pending to the socket and sends what the socket has on the channel.
    */
   public void pump() {
      synchronized (this.lock) {
         if (this.closed) {
            return;
         }
         this.flushPending();
         if (this.active && this.readEnabled && !this.inputEnded) {
            int limit = this.allowance();
            if (limit > 0) {
               byte[] buffer = new byte[limit];
               int n;
               try {
                  n = this.in.read(buffer, 0, limit);
               } catch (SocketTimeoutException ex) {
                  n = 0;
               } catch (IOException ex) {
                  throw new SqlException(ex, 1001, "Cannot read the forwarded connection: " + SqlException.getMessageText(ex));
               }
               if (n < 0) {
                  this.inputEnded = true;
                  this.session.endChannelData(this.sink);
               } else if (n > 0) {
                  this.session.sendChannelData(this.sink, buffer, 0, n);
                  this.rateBytes += n;
                  this.lastActivity = System.currentTimeMillis();
               }
            }
         }
         if ((!this.active || this.sink.isFinished()) && this.pending.size() == 0) {
            this.close();
         } else if (this.inputEnded && this.sink.isFinished()) {
            this.close();
         }
      }
   }

   /**
    * How many bytes may be read now: the window, cut to what the transfer rate still allows.
    */
   private int allowance() {
      if (this.transferRate <= 0) {
         return this.windowSize;
      }
      long elapsed = Math.max(1, System.currentTimeMillis() - this.rateStart);
      long allowed = this.transferRate * elapsed / 1000 - this.rateBytes;
      return (int) Math.max(0, Math.min(this.windowSize, allowed));
   }

   private void flushPending() {
      if (this.closed || this.pending.size() == 0) {
         return;
      }
      try {
         this.out.write(this.pending.toByteArray());
         this.out.flush();
         this.pending.clear();
      } catch (IOException ex) {
         if (this.listener != null) {
            this.listener.writeTaggedString(1001, "Cannot write the forwarded connection: " + SqlException.getMessageText(ex));
         }
         this.close();
      }
   }

   /**
    * Closes the socket; what is still pending is dropped.
    */
   public void close() {
      synchronized (this.lock) {
         this.pending.clear();
         if (this.socket != null) {
            try {
               this.socket.close();
            } catch (IOException ex) {
               // the socket is given up either way
            }
         }
         this.closed = true;
         this.finished = true;
         this.active = false;
      }
   }
}
