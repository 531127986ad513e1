package WelveVex;

import java.io.IOException;

/**
 * Buffers outgoing data framed into packets with 4-byte headers, splitting
 * payloads that exceed the maximum packet length into several packets.
 */
final class MysqlPacketOutputStream extends OutputStream2 {

    private int size = 0;
    private byte[] buffer;
    private int chunkUsed = 0;
    private int headerPos = 0;
    private int chunkLimit;
    private final Channel source;
    /**
     * 16777215 is 0xFFFFFF, the largest length that fits in the 3-byte header.
     */
    private static int MAX_CHUNK = 16777215;

    /**
     * Constructor
     * @param bufferSize   the packet-size
     * @param source       the channel supplying packet sequence numbers
     */
    public MysqlPacketOutputStream(int bufferSize, Channel source) {
        chunkLimit = Math.min(bufferSize, MAX_CHUNK);
        size = 0;
        // The 4 extra bytes leave room for the first packet's header.
        buffer = new byte[bufferSize + 4];
        this.source = source;
    }

    public void startPacket(int sequenceId) throws IOException {
        // Doubles the buffer when there is less than one full chunk plus its header of free space,
        // so the next chunk can be copied in whole.
        if (buffer.length - size < chunkLimit + 4) {
            byte[] exbuf = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, exbuf, 0, size);
            buffer = exbuf;
        }
        // The length bytes are zeroed here and filled in later by writeHeaderLength as data
        // arrives.
        buffer[size] = 0;
        buffer[size + 1] = 0;
        buffer[size + 2] = 0;
        buffer[size + 3] = (byte) ((sequenceId) & 0xff);
        headerPos = size;
        chunkUsed = 0;
        size += 4;
    }

    private void writeHeaderLength(int chunkLen) {
        buffer[headerPos] = (byte) (0xff & chunkLen);
        buffer[headerPos+1] = (byte) (0xff & (chunkLen >>> 8));
        buffer[headerPos+2] = (byte) (0xff & (chunkLen >>> 16));
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        if (len == 0 || bytes == null) {
            return;
        }

        int dataPos = off;
        int dataRemain = len;
        while (dataRemain > 0) {
            int chunkRemain = chunkLimit - chunkUsed;
            if (dataRemain > chunkRemain) {
                // On the first overflow, the chunk limit is raised to the maximum and the buffer
                // is regrown, and the loop runs again without copying data yet.
                if (chunkLimit != MAX_CHUNK) { //packet might be too big
                    chunkLimit = MAX_CHUNK;
                    byte[] exbuf = new byte[size + chunkLimit + 4];
                    System.arraycopy(buffer, 0, exbuf, 0, size);
                    buffer = exbuf;
                } else {
                    // The current packet is filled to exactly MAX_CHUNK bytes. A new packet is
                    // then opened with the next sequence id, and the rest of the data flows into
                    // it.
                    System.arraycopy(bytes, dataPos, buffer, size, chunkRemain);
                    writeHeaderLength(MAX_CHUNK);
                    dataRemain -= chunkRemain;
                    dataPos += chunkRemain;
                    size += chunkRemain;
                    int partNum = source.nextSequenceId();
                    startPacket(partNum);
                }
            } else {
                System.arraycopy(bytes, dataPos, buffer, size, dataRemain);
                chunkUsed += dataRemain;
                // The header is rewritten after each write, so it always holds the running length
                // of the current packet.
                writeHeaderLength(chunkUsed);
                size += dataRemain;
                break;
            }
        }
    }

    @Override
    public int getSize() throws IOException {
        return size;
    }

    @Override
    public int size() throws IOException {
        return size;
    }

    /**
     * A copy of the framed packets written so far.
     */
    @Override
    public byte[] toByteArray() throws IOException {
        byte[] result = new byte[size];
        System.arraycopy(buffer, 0, result, 0, size);
        return result;
    }

    @Override
    public byte[] getBuffer() throws IOException {
        return buffer;
    }

    @Override
    public void reset() throws IOException {
        // Only the size is cleared. The buffer and header position are kept, so startPacket must
        // be called before the next write.
        size = 0;
    }
}
