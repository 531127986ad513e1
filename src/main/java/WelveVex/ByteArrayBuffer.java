/*
 * Implements the OutputStream2 operations over an in-memory ByteArrayOutputStream, so written
 * bytes accumulate and can be counted, copied out or discarded, and adds static helpers that store
 * integers into an existing byte array.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayBuffer extends OutputStream2
{
    private ByteArrayOutputStream buffer;
    
    public ByteArrayBuffer() {
        this.buffer = new ByteArrayOutputStream();
    }
    
    public ByteArrayBuffer(final int size) {
        this.buffer = new ByteArrayOutputStream(size);
    }
    
    @Override
    public void write(final byte[] bytes, final int offset, final int length) throws IOException {
        try {
            this.buffer.write(bytes, offset, length);
        }
        catch (Exception e) {
            // Failures from the backing stream are passed to the inherited handleException instead
            // of propagating from here.
            this.handleException(e);
        }
    }
    
    @Override
    public int size() throws IOException {
        return this.buffer.size();
    }
    
    @Override
    public byte[] toByteArray() throws IOException {
        // Returns a new array holding everything written since the last reset.
        return this.buffer.toByteArray();
    }
    
    @Override
    public void reset() throws IOException {
        // Discards the contents but keeps the same stream, so later writes start again from size
        // zero.
        this.buffer.reset();
    }
    
    /**
     * Puts the low 16 bits of value big-endian (network order) at offset of bytes.
     */
    public static void putShort(final byte[] bytes, final int offset, final int value) {
        // For example value 0x12345 stores 0x23 then 0x45; bits above the low 16 are dropped.
        bytes[offset] = (byte) (value >>> 8);
        bytes[offset + 1] = (byte) value;
    }
    
    /**
     * Puts value big-endian (network order) at offset of bytes.
     */
    public static void putInt(final byte[] bytes, final int offset, final int value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }
    
    /**
     * Puts value little-endian at offset of bytes.
     */
    public static void putIntLittleEndian(final byte[] bytes, final int offset, final int value) {
        // For example 0x01020304 becomes the bytes 04 03 02 01, lowest byte first.
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >>> 8);
        bytes[offset + 2] = (byte) (value >>> 16);
        bytes[offset + 3] = (byte) (value >>> 24);
    }
}
