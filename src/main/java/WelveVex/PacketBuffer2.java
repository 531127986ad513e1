package WelveVex;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The bytes a ConnectionWrapper receives, cut into whole MySQL packets (each with its 4-byte
 * header), and the cancel token of the query that is waiting for them.
 */
class PacketBuffer2 {
    private byte[] partial = new byte[0]; // The start of a packet that has not fully arrived.
    private final LinkedList<byte[]> packets = new LinkedList<byte[]>();
    private CancelToken packetHandler;
    private int pendingCount; // The seconds one waitWhileFull call waits at most.

    // Appends received bytes and splits off every packet that is now complete.
    public synchronized void appendBytes(byte[] data, int offset, int length) {
        byte[] all = Arrays.copyOf(partial, partial.length + length);
        System.arraycopy(data, offset, all, partial.length, length);
        int pos = 0;
        while (all.length - pos >= 4) {
            int size = (all[pos] & 0xff) | ((all[pos + 1] & 0xff) << 8) | ((all[pos + 2] & 0xff) << 16);
            if (all.length - pos < 4 + size)
                break;
            packets.add(Arrays.copyOfRange(all, pos, pos + 4 + size));
            pos += 4 + size;
        }
        partial = Arrays.copyOfRange(all, pos, all.length);
        notifyAll();
    }

    public synchronized boolean hasPackets() {
        return !packets.isEmpty();
    }

    // Moves every complete packet into the queue.
    public synchronized void drainTo(ByteQueue queue) {
        while (!packets.isEmpty())
            queue.addChunk(packets.removeFirst());
    }

    // Drops a packet that was not taken yet.
    public synchronized void releaseBytes(byte[] data) {
        packets.remove(data);
    }

    public synchronized void reset() {
        packets.clear();
        partial = new byte[0];
    }

    public synchronized void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    // Waits until more bytes arrive, at most pendingCount seconds (one second when unset).
    public synchronized void waitWhileFull() {
        try {
            wait(1000L * (pendingCount > 0 ? pendingCount : 1));
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    // Keeps the cancel token of the running query, so a timeout cancel is seen by the reader.
    public synchronized void register(CancelToken token) {
        this.packetHandler = token;
    }

    public synchronized CancelToken getPacketHandler() {
        return packetHandler;
    }
}
