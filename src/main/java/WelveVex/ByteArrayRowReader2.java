/*
 * Reads bytes for a BinaryReader from an in-memory array, with null data treated as an empty
 * array. Position holds the index of the last byte consumed, so it starts at -1 and the next byte
 * is at position+1. Reads and skips move it forward without bounds checks, so reading past the end
 * throws from the array access. Example: with length 10 and position 3, readIntByte returns 6
 * remaining bytes.
 */
package WelveVex;

import java.io.IOException;

public class ByteArrayRowReader2 extends BinaryReader{
    
    private static byte[] EMPTY_BYTES = new byte[0];
    
    private byte[] data;
    
    private int position;

    private int length;
    
    private int markPosition = -1;
    
    public ByteArrayRowReader2(byte[] data){
        this.position = -1;
        if(data!=null){
            this.data = data;
            this.length = data.length;
        }else{
            this.data = EMPTY_BYTES;
            this.length = 0;
        }
    }
    
    @Override
    public void reset() throws IOException {
        // Saves the current position; mark later returns to it.
        markPosition = position;
    }

    @Override
    public void mark() throws IOException {
        // Restores the position saved by reset and clears it, so a second call without a new reset
        // leaves the position alone.
        if(markPosition>-1){
            position = markPosition;
        }
        markPosition = -1;
    }

    @Override
    public void skipBytes(int n) throws IOException {
        // Moves the position forward past n bytes.
        position += n;
    }

    @Override
    public int readIntByte() throws IOException {
        return this.length - (position + 1);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return (position + 1) < this.length;
    }

    @Override
    public void markLimit(int limit) throws IOException {
        // Advances the position like skipBytes.
        position += limit;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return 0xff & data[++position];
    }

    @Override
    public int readBytes(byte[] b, int offset, int length) throws IOException {
        // Copies starting at the first unread byte and returns the requested length, with no short
        // reads.
        System.arraycopy(data, position + 1, b, offset, length);
        position = position + length;
        return length;
    }

    /**
     * A length written in 7-bit groups, lowest group first; a set high bit means another byte
     * follows.
     */
    public int readLength() throws IOException {
        // Example: bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300. The shift limit stops
        // the loop after at most five bytes, even if the fifth byte's high bit is set.
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = readUnsignedByte();
            value |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && shift < 35);
        return value;
    }

    /**
     * The payload length of a MySQL packet header: 3 bytes, little-endian.
     */
    public int readPacketLength() throws IOException {
        int low = readUnsignedByte();
        int middle = readUnsignedByte();
        // Example: bytes 0x01 0x02 0x03 give 1 + 512 + 196608 = 197121.
        return low | (middle << 8) | (readUnsignedByte() << 16);
    }
}
