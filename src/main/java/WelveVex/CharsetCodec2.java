/*
 * Implements a one-byte-per-character codec driven by lookup tables. The constructor stores the
 * given tables, calls the subclass hook reset, then builds byteTable and indexTable once through
 * CharMapBuilder. Encoding maps each char through a two-level index, and chars with no mapping
 * become byte 63. Decoding maps each signed byte through encodeTable at an offset of 128.
 */
package WelveVex;

public abstract class CharsetCodec2 {

    final char[] decodeTable;
    char[] encodeTable;
    char[] byteTable;
    char[] indexTable;
    final int bytesPerChar;
    /**
     * Written by decode in place of skipChar results.
     */
    private final char replacementChar = '\uFFFD';
    private volatile boolean initFlag;
    private volatile boolean tablesBuilt;
    /**
     * Written by encode for every char, or surrogate pair, that has no mapping.
     */
    private final byte replacementByte = (byte) 63;

    public CharsetCodec2(int nBytesPerChar, String ascii_based, char[] bytesToChars, char[] hiByteToChars) {
        bytesPerChar = nBytesPerChar;
        decodeTable = hiByteToChars;
        encodeTable = bytesToChars;
        initialize();
    }

    private void initialize() {
        reset();
        initFlag = tablesBuilt = false;
        markInitialized();
        buildTables();
    }

    protected abstract void reset();

    /**
     * Each char encodes to exactly one byte, so the bound equals the input length.
     */
    public int maxBytesLength(char[] chars, int s, int len) {
        return len;
    }

    public int encode(char[] from_char, int inpos, int inbytes, byte[] to_byte, int outpos) {
        int outstart = outpos;
        // Output is one byte per char, so the input window is capped at the remaining output space.
        int inpost = inpos + Math.min(inbytes, to_byte.length - outstart);
        while (inpos < inpost) {
            char ch = from_char[inpos++];
            int encoded = encodeChar(ch);
            if (encoded != CharMapBuilder.unmapped) {
                to_byte[outpos++] = (byte) encoded;
                continue;
            }
            // an unmappable surrogate pair becomes a single replacement byte
            if (Character.isHighSurrogate(ch) && inpos < inpost && Character.isLowSurrogate(from_char[inpos])) {
                // When the window was cut to fit the output, a pair takes two chars but writes one
                // byte. Widening the window by one keeps the output filled, and inbytes counts
                // down so the window stops growing once input runs out. With 3 bytes of space and
                // 5 chars "A, hi, lo, B, C", 4 chars give 3 bytes.
                if (inbytes > to_byte.length - outstart) {
                    inpost++;
                    inbytes--;
                }
                inpos++;
            }
            to_byte[outpos++] = replacementByte;
        }

        return outpos - outstart;
    }

    public int maxCharsLength(byte[] bytes, int s, int len) {
        return len;
    }

    public int decode(byte[] from_byte, int inpos, int inbytes, char[] to_char, int outpos) {
        // The count is cut to the space left in to_char, so the extra input bytes are ignored.
        if (inbytes > to_char.length - outpos)
            inbytes = to_char.length - outpos;
        int i;
        for (i = 0; i < inbytes; i++) {
            to_char[outpos + i] = decodeByte(from_byte[inpos++]);
            if (to_char[outpos + i] == CharMapBuilder.skipChar)
                to_char[outpos + i] = '\uFFFD';
        }

        // Chars are written starting at outpos, so the returned count is i.
        return i;
    }

    public int encodedLength(int s) {
        return s;
    }

    public int decodedLength(int s) {
        return s;
    }

    public int encodeChar(char ch) {
        // The high byte picks a block of 256 entries and the low byte an offset in it: for 0x0141,
        // indexTable[1] gives the base and byteTable[base + 0x41] gives the byte.
        char index = indexTable[ch >> 8];
        if (index == CharMapBuilder.unmapped)
            return CharMapBuilder.unmapped;
        return byteTable[index + (ch & 0xff)];
    }

    public char decodeByte(int b) {
        // A signed byte from -128 to 127 plus 128 gives 0 to 255 (-128 gives 0, 5 gives 133). It
        // wraps back into range only when the table is shorter.
        return encodeTable[b + 128 >= encodeTable.length ? (b + 128) - encodeTable.length : b + 128];
    }

    void markInitialized() {
        if (!initFlag)
            initFlag = true;
    }

    /**
     * Double-checked locking: the volatile flag lets the second check see tables built by another
     * thread, so CharMapBuilder runs at most once.
     */
    void buildTables() {
        if (!tablesBuilt) {
            synchronized (byteTable) {
                if (!tablesBuilt) {
                    CharMapBuilder.buildTable(encodeTable, decodeTable, byteTable, indexTable);
                    tablesBuilt = true;
                }
            }
        }
    }
}
