/*
 * Mutable state record whose public fields hold credentials, buffers, counters, streams, metadata
 * strings and flags that other code reads and writes directly. Two FIFO queues, pending IDs and
 * pending packet buffers, are managed by methods. Appends and removals synchronize on the
 * instance, while peeks, counts and hasPendingId do not. closeStreams flushes the output, closes
 * both streams only when autoFlush is set, and always clears the references.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class ProtocolState {
    public int requestType = 0;
    public int responseType = 0;
    public String user = "";
    public String password = "";
    public byte[] payload = null;
    public int payloadOffset = 0;
    public long startTime = 0;
    public long endTime = 0;
    public long bytesIn = 0;
    public long bytesOut = 0;
    public int readTimeout = 0;
    public int retryCount = 0;
    public byte[] buffer = null;
    public boolean autoFlush = true;
    public boolean useCompression = false;
    public boolean keepAlive = false;
    public boolean checkCrc = true;
    public boolean verbose = false;
    public boolean secure = false;
    public boolean connected = false;
    public boolean closed = false;
    public boolean debug = false;
    public int maxRetries = 3;
    public int flags = 0;
    public int bufferSize = 8;
    public int state = 0;
    public int mode = 0;
    public int count = 0;
    public long totalBytes = 0;
    public long totalRows = 0;
    public String host = "";
    public String database = "";
    public String charset = "";
    public String serverVersion = "";
    public String catalog = "";
    public String schema = "";
    public OutputStream out = null;
    public InputStream inputStream = null;
    public byte[] headerBuffer = null;
    public byte[] readBuffer = null;
    public byte[] writeBuffer = null;
    public DateTimeUtil transformer = null;
    public ArchiveEntry parent = null;
    public Vector rows = new Vector();
    public SqlException lastError = null;

    private Vector pendingIds = new Vector();
    private Vector pendingPackets = new Vector();

    public boolean hasPendingId(int id) {
        // The int is boxed to Integer, so contains matches by value.
        return this.pendingIds.contains(id);
    }

    public void enqueuePacket(PacketBuffer p) {
        synchronized (this) {
            this.pendingPackets.addElement(p);
        }
    }

    public PacketBuffer peekPacket() {
        // The head is element 0; peeking an empty queue throws from Vector.elementAt, so check
        // packetCount first.
        return (PacketBuffer) this.pendingPackets.elementAt(0);
    }

    public void dequeuePacket() {
        synchronized (this) {
            this.pendingPackets.removeElementAt(0);
        }
    }

    public int packetCount() {
        return this.pendingPackets.size();
    }

    public void addPendingId(int id) {
        synchronized (this) {
            this.pendingIds.addElement(id);
        }
    }

    public int peekPendingId() {
        // Elements are Integers boxed by addPendingId; an empty queue throws, so check
        // pendingIdCount first.
        return ((Integer) this.pendingIds.elementAt(0)).intValue();
    }

    public void removePendingId() {
        synchronized (this) {
            this.pendingIds.removeElementAt(0);
        }
    }

    public int pendingIdCount() {
        return this.pendingIds.size();
    }

    public void closeStreams() {
        if (this.out != null) {
            try {
                // Flush and close failures are ignored, so cleanup always reaches the null
                // assignments.
                this.out.flush();
            } catch (IOException e) {
            }
            // With autoFlush false, the streams stay open and only these references are cleared.
            if (this.autoFlush) {
                try {
                    this.out.close();
                } catch (IOException e2) {
                }
            }
            this.out = null;
        }
        if (this.inputStream != null) {
            if (this.autoFlush) {
                try {
                    this.inputStream.close();
                } catch (IOException e3) {
                }
            }
            this.inputStream = null;
        }
    }
}
