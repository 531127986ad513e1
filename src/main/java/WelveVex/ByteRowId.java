/*
 * Wraps a byte array as a JDBC RowId, returning that same array and rendering it through
 * bytesToLatin1.
 */
package WelveVex;

import java.sql.RowId;

class ByteRowId implements RowId {

    private byte[] bits;

    public ByteRowId(byte[] bits) {
        this.bits = bits;
    }

    @Override
    public byte[] getBytes() {
        return bits;
    }

    @Override
    public String toString() {
        return CodecUtil.bytesToLatin1(bits);
    }
}
