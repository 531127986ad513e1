/*
 * Turns a range of encoded bytes into decoded bytes by looking each byte up in a 128-entry table,
 * collecting four accepted 6-bit values and packing them into up to three output bytes. The group
 * being filled lives in instance fields, so a group cut off at the end of one decode call is
 * completed by the next call on the same object, and one instance should serve one stream at a
 * time. Bytes whose table entry is negative are skipped silently, and padding entries shorten the
 * output of the group they end.
 */
package WelveVex;

class Base64Decoder {

    /**
     * Indexed by the input byte value; decode accepts an entry only when it is 0 or more, so -1
     * marks bytes to skip, 0 to 63 are 6-bit data values and 99 is the padding marker.
     */
    private static final byte[] DECODE_TABLE = new byte[128];
    /**
     * Assigned in the second static block, after the array has been created, so it holds 128;
     * decode uses it as the upper bound for table lookups.
     */
    private static final int DECODE_TABLE_LENGTH;
    /**
     * Holds up to four accepted table values of the group in progress; it is kept between decode
     * calls rather than reset.
     */
    private byte[] quad;
    /**
     * Count of filled slots in quad; 4 means a full group ready to emit, and it returns to 0 after
     * each group is written.
     */
    private int quadLength;

    static {
        // Entries are assigned one after another from index 0 upward; any index this block does
        // not reach keeps the default byte value 0, which decode accepts as a data value.
        int index = 0;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = 62;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = 63;
        Base64Decoder.DECODE_TABLE[index++] = 52;
        Base64Decoder.DECODE_TABLE[index++] = 53;
        Base64Decoder.DECODE_TABLE[index++] = 54;
        Base64Decoder.DECODE_TABLE[index++] = 55;
        Base64Decoder.DECODE_TABLE[index++] = 56;
        Base64Decoder.DECODE_TABLE[index++] = 57;
        Base64Decoder.DECODE_TABLE[index++] = 58;
        Base64Decoder.DECODE_TABLE[index++] = 59;
        Base64Decoder.DECODE_TABLE[index++] = 60;
        Base64Decoder.DECODE_TABLE[index++] = 61;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        // 99 marks the '=' padding character
        Base64Decoder.DECODE_TABLE[index++] = 99;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = 0;
        Base64Decoder.DECODE_TABLE[index++] = 1;
        Base64Decoder.DECODE_TABLE[index++] = 2;
        Base64Decoder.DECODE_TABLE[index++] = 3;
        Base64Decoder.DECODE_TABLE[index++] = 4;
        Base64Decoder.DECODE_TABLE[index++] = 5;
        Base64Decoder.DECODE_TABLE[index++] = 6;
        Base64Decoder.DECODE_TABLE[index++] = 7;
        Base64Decoder.DECODE_TABLE[index++] = 8;
        Base64Decoder.DECODE_TABLE[index++] = 9;
        Base64Decoder.DECODE_TABLE[index++] = 10;
        Base64Decoder.DECODE_TABLE[index++] = 11;
        Base64Decoder.DECODE_TABLE[index++] = 12;
        Base64Decoder.DECODE_TABLE[index++] = 13;
        Base64Decoder.DECODE_TABLE[index++] = 14;
        Base64Decoder.DECODE_TABLE[index++] = 15;
        Base64Decoder.DECODE_TABLE[index++] = 16;
        Base64Decoder.DECODE_TABLE[index++] = 17;
        Base64Decoder.DECODE_TABLE[index++] = 18;
        Base64Decoder.DECODE_TABLE[index++] = 19;
        Base64Decoder.DECODE_TABLE[index++] = 20;
        Base64Decoder.DECODE_TABLE[index++] = 21;
        Base64Decoder.DECODE_TABLE[index++] = 22;
        Base64Decoder.DECODE_TABLE[index++] = 23;
        Base64Decoder.DECODE_TABLE[index++] = 24;
        Base64Decoder.DECODE_TABLE[index++] = 25;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = -1;
        Base64Decoder.DECODE_TABLE[index++] = 26;
        Base64Decoder.DECODE_TABLE[index++] = 27;
        Base64Decoder.DECODE_TABLE[index++] = 28;
        Base64Decoder.DECODE_TABLE[index++] = 29;
        Base64Decoder.DECODE_TABLE[index++] = 30;
        Base64Decoder.DECODE_TABLE[index++] = 31;
        Base64Decoder.DECODE_TABLE[index++] = 32;
        Base64Decoder.DECODE_TABLE[index++] = 33;
        Base64Decoder.DECODE_TABLE[index++] = 34;
        Base64Decoder.DECODE_TABLE[index++] = 35;
        Base64Decoder.DECODE_TABLE[index++] = 36;
        Base64Decoder.DECODE_TABLE[index++] = 37;
        Base64Decoder.DECODE_TABLE[index++] = 38;
        Base64Decoder.DECODE_TABLE[index++] = 39;
        Base64Decoder.DECODE_TABLE[index++] = 40;
        Base64Decoder.DECODE_TABLE[index++] = 41;
        Base64Decoder.DECODE_TABLE[index++] = 42;
        Base64Decoder.DECODE_TABLE[index++] = 43;
        Base64Decoder.DECODE_TABLE[index++] = 44;
        Base64Decoder.DECODE_TABLE[index++] = 45;
        Base64Decoder.DECODE_TABLE[index++] = 46;
        Base64Decoder.DECODE_TABLE[index++] = 47;
        Base64Decoder.DECODE_TABLE[index++] = 48;
        Base64Decoder.DECODE_TABLE[index++] = 49;
        Base64Decoder.DECODE_TABLE[index++] = 50;
        Base64Decoder.DECODE_TABLE[index++] = 51;
    }

    /**
     * Starts with an empty group; the same four-slot buffer is reused for the life of the object.
     */
    public Base64Decoder() {
        this.quad = new byte[4];
        this.quadLength = 0;
    }

    /**
     * Decodes src[offset] through src[offset + length - 1] and returns only the bytes completed
     * during this call; a zero length returns an empty array. A trailing partial group stays in
     * quad for the next call.
     */
    public byte[] decode(byte[] src, int offset, int length) {
        // Exclusive end of the input range.
        int i = length + offset;
        ByteBuilder buffer = new ByteBuilder();
        // j advances only inside the inner loop, one step per input byte, whether or not the byte
        // was accepted.
        for (int j = offset; j < i; ) {
            // Number of bytes to emit for this group: 3 by default, lowered by one for each
            // padding marker at the end of the group.
            int up = 3;
            while (this.quadLength < 4) {
                // Input ran out before the group was full: return what has been decoded so far and
                // leave quadLength as it is, so the group resumes on the next call.
                if (j >= i) {
                    return buffer.toByteArray();
                }
                // Bytes with a negative entry leave quadLength unchanged, so they can appear
                // anywhere without shifting group boundaries; padding entries (99) are stored just
                // like data values.
                if (src[j] < Base64Decoder.DECODE_TABLE_LENGTH && Base64Decoder.DECODE_TABLE[src[j]] >= 0) {
                    this.quad[this.quadLength++] = Base64Decoder.DECODE_TABLE[src[j]];
                }
                ++j;
            }
            if (this.quadLength < 4) {
                return buffer.toByteArray();
            }
            // Padding is checked only in the last two slots: 99 in slot 3 gives two bytes, and 99
            // in both slots 2 and 3 gives one.
            if (this.quad[3] == 99) {
                --up;
                if (this.quad[2] == 99) {
                    --up;
                }
            }
            switch (up) {
                case 3: {
                    // Worked example with quad {19, 22, 5, 46}: (19 << 2 | 22 >>> 4) = 76 | 1 =
                    // 77; the & 255 masks off bits shifted past eight.
                    buffer.appendByte((byte) ((this.quad[0] << 2 | this.quad[1] >>> 4) & 255));
                    // Same example: (22 << 4 | 5 >>> 2) = 352 | 1 = 353, and 353 & 255 = 97.
                    buffer.appendByte((byte) ((this.quad[1] << 4 | this.quad[2] >>> 2) & 255));
                    // Same example: (5 << 6 | 46) = 366, and 366 & 255 = 110, so the group yields
                    // the three bytes 77, 97, 110.
                    buffer.appendByte((byte) ((this.quad[2] << 6 | this.quad[3]) & 255));
                    break;
                }
                case 2: {
                    // With one padding marker, slot 2 still holds data, and its top four bits
                    // complete the second byte.
                    buffer.appendByte((byte) ((this.quad[0] << 2 | this.quad[1] >>> 4) & 255));
                    buffer.appendByte((byte) ((this.quad[1] << 4 | this.quad[2] >>> 2) & 255));
                    break;
                }
                case 1: {
                    // Only slots 0 and 1 carry data here; the padding values in slots 2 and 3 are
                    // never shifted into the output.
                    buffer.appendByte((byte) ((this.quad[0] << 2 | this.quad[1] >>> 4) & 255));
                    break;
                }
            }
            // Clearing the count starts a new group; old values in quad are overwritten before
            // they are read again.
            this.quadLength = 0;
        }
        // Reached when the range ends exactly at a group boundary.
        return buffer.toByteArray();
    }

    static {
        // Static blocks run in source order, so this runs after the table is filled; the array
        // itself already exists because its field initializer runs first.
        DECODE_TABLE_LENGTH = Base64Decoder.DECODE_TABLE.length;
    }
}
