/*
 * Charset encoder that maps each char through a two-level table to a one- or two-byte code,
 * writing codes above 255 as the high byte then the low byte. encodeLoop picks an array-based or a
 * buffer-based loop. Both loops stop at the first unmappable char or when the output lacks room,
 * and they leave the buffers just after the last fully encoded char. encodeChars encodes a whole
 * array and writes replacement bytes instead of stopping. buildTables fills lookup tables of this
 * layout from code-to-char strings.
 */
package WelveVex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

import sun.nio.cs.Surrogate;

class DoubleByteEncoder extends CharsetEncoder {
    final int MAX_SINGLE_BYTE = 255;
    /**
     * Indexed by pageIndex[high byte] plus the low byte; an entry equal to CharMapBuilder.unmapped
     * means the char has no code.
     */
    private final char[] encodeTable;
    private final char[] pageIndex;
    Surrogate.Parser surrogateParser;
    /**
     * Set from replacement() after the superclass constructor runs and updated by implReplaceWith;
     * encodeChars uses at most its first two bytes.
     */
    protected byte[] replacementBytes = replacement();

    protected DoubleByteEncoder(Charset cs, char[] encodeTable, char[] pageIndex) {
        super(cs, 2.0f, 2.0f);
        this.encodeTable = encodeTable;
        this.pageIndex = pageIndex;
    }

    DoubleByteEncoder(Charset cs, float avg, float max, byte[] repl, char[] encodeTable, char[] pageIndex) {
        super(cs, avg, max, repl);
        this.encodeTable = encodeTable;
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean canEncode(char c) {
        return this.mapChar(c) != CharMapBuilder.unmapped;
    }

    Surrogate.Parser getSurrogateParser() {
        if (this.surrogateParser == null) {
            this.surrogateParser = new Surrogate.Parser();
        }
        return this.surrogateParser;
    }

    protected CoderResult encodeArray(CharBuffer cb, ByteBuffer bb) {
        char[] src = cb.array();
        int sp = cb.arrayOffset() + cb.position();
        int sl = cb.arrayOffset() + cb.limit();
        byte[] dst = bb.array();
        int dp = bb.arrayOffset() + bb.position();
        // sp, sl, dp and dl are absolute indexes into the backing arrays, so arrayOffset is added
        // here and subtracted again when the positions are written back.
        int dl = bb.arrayOffset() + bb.limit();
        try {
            while (sp < sl) {
                int a;
                char c = src[sp];
                int n = a = this.mapChar(c);
                if (n == CharMapBuilder.unmapped) {
                    if (CharMapBuilder.isSurrogate(c)) {
                        // An unmapped surrogate is parsed as a pair. A malformed sequence returns
                        // the parser's error result and a valid pair returns its unmappable
                        // result, so encoding stops either way.
                        if (this.getSurrogateParser().parse(c, src, sp, sl) < 0) {
                            return this.surrogateParser.error();
                        }
                        return this.surrogateParser.unmappableResult();
                    }
                    return CoderResult.unmappableForLength(1);
                }
                if (a > 255) {
                    // Room is checked before writing so the two bytes of a code stay together:
                    // with only one byte left, OVERFLOW is returned and sp still points at this
                    // char.
                    if (dl - dp < 2) {
                        return CoderResult.OVERFLOW;
                    }
                    dst[dp++] = (byte)(a >> 8);
                    dst[dp++] = (byte)a;
                } else {
                    if (dl - dp < 1) {
                        return CoderResult.OVERFLOW;
                    }
                    dst[dp++] = (byte)a;
                }
                ++sp;
            }
            return CoderResult.UNDERFLOW;
        }
        finally {
            // The finally block records progress on every exit, so after OVERFLOW or an unmappable
            // result the buffers point at the char that stopped the loop.
            cb.position(sp - cb.arrayOffset());
            bb.position(dp - bb.arrayOffset());
        }
    }

    protected CoderResult encodeBuffer(CharBuffer cb, ByteBuffer bb) {
        // mark counts only chars whose bytes were written. When the loop returns early, the char
        // just read by get() is not counted, so the finally block moves the position back to it.
        int mark = cb.position();
        try {
            while (cb.hasRemaining()) {
                char c = cb.get();
                int a = this.mapChar(c);
                if (a == CharMapBuilder.unmapped) {
                    if (CharMapBuilder.isSurrogate(c)) {
                        if (this.getSurrogateParser().parse(c, cb) < 0) {
                            return this.surrogateParser.error();
                        }
                        return this.surrogateParser.unmappableResult();
                    }
                    return CoderResult.unmappableForLength(1);
                }
                if (a > 255) {
                    if (bb.remaining() < 2) {
                        return CoderResult.OVERFLOW;
                    }
                    bb.put((byte)(a >> 8));
                    bb.put((byte)a);
                } else {
                    if (bb.remaining() < 1) {
                        return CoderResult.OVERFLOW;
                    }
                    bb.put((byte)a);
                }
                ++mark;
            }
            return CoderResult.UNDERFLOW;
        }
        finally {
            cb.position(mark);
        }
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer cb, ByteBuffer bb) {
        // The array loop runs only when both buffers expose backing arrays; otherwise the get/put
        // loop is used.
        if (cb.hasArray() && bb.hasArray()) {
            return this.encodeArray(cb, bb);
        }
        return this.encodeBuffer(cb, bb);
    }

    @Override
    protected void implReplaceWith(byte[] newReplacement) {
        this.replacementBytes = newReplacement;
    }

    /**
     * end arrives as a count and becomes an absolute index. dst must have room for up to two bytes
     * per char, starting at index 0.
     */
    public int encodeChars(char[] src, int off, int end, byte[] dst) {
        int dp = 0;
        end += off;
        int algn = dst.length;
        while (off < end) {
            char c = src[off++];
            int a = this.mapChar(c);
            if (a == CharMapBuilder.unmapped) {
                // An unmappable high surrogate followed by a low surrogate consumes both chars and
                // emits a single replacement.
                if (Character.isHighSurrogate(c) && off < end && Character.isLowSurrogate(src[off])) {
                    ++off;
                }
                dst[dp++] = this.replacementBytes[0];
                if (this.replacementBytes.length > 1) {
                    dst[dp++] = this.replacementBytes[1];
                }
                continue;
            }
            if (a > 255) {
                dst[dp++] = (byte)(a >> 8);
                dst[dp++] = (byte)a;
                continue;
            }
            dst[dp++] = (byte)a;
        }
        return dp;
    }

    public int mapChar(char c) {
        // Example: for c = 0x3042, the page offset pageIndex[0x30] is added to 0x42 to find the
        // entry.
        return this.encodeTable[this.pageIndex[c >> 8] + (c & 0xFF)];
    }

    // Builds the reverse (char -> code) lookup tables; pages are allocated 256 entries at a time.
    static void buildTables(String[] pg256, String pgnon, String skip, String map, int dbSingleMin, int dbSingleMax, char[] cTable, char[] dbTable) {
        // Pages are handed out from offset 256, so entries 0 to 255 of cTable are never written
        // here. Any char whose high byte still has a dbTable entry of 0 therefore lands in that
        // all-unmapped first page.
        CharMapBuilder.fill(cTable, CharMapBuilder.unmapped);
        int lastPgIdx = 256;
        char[][] pgTabTemp = new char[pg256.length][];
        char[] nonPgTabTemp = null;
        if (pgnon != null) {
            nonPgTabTemp = pgnon.toCharArray();
        }
        for (int i = 0; i < pg256.length; ++i) {
            if (pg256[i] == null) continue;
            pgTabTemp[i] = pg256[i].toCharArray();
        }
        // skip holds (code, char) pairs, and a pair clears an entry only if the table still holds
        // that exact char for that code. Codes below 0x100 go to the single-byte table when there
        // is one.
        if (skip != null) {
            int index = 0;
            while (index < skip.length()) {
                char d = skip.charAt(index++);
                char u = skip.charAt(index++);
                if (d < '\u0100' && nonPgTabTemp != null) {
                    if (nonPgTabTemp[d] != u) continue;
                    nonPgTabTemp[d] = CharMapBuilder.skipChar;
                    continue;
                }
                if (pgTabTemp[d >> 8][(d & 0xFF) - dbSingleMin] != u) continue;
                pgTabTemp[d >> 8][(d & 0xFF) - dbSingleMin] = CharMapBuilder.skipChar;
            }
        }
        if (nonPgTabTemp != null) {
            for (int d = 0; d < nonPgTabTemp.length; ++d) {
                if (nonPgTabTemp[d] == CharMapBuilder.skipChar) continue;
                int dbIdx = dbTable[nonPgTabTemp[d] >> 8];
                if (dbIdx == 0) {
                    dbIdx = lastPgIdx;
                    lastPgIdx += 256;
                    dbTable[nonPgTabTemp[d] >> 8] = (char)dbIdx;
                }
                cTable[dbIdx + (nonPgTabTemp[d] & 0xFF)] = (char)d;
            }
        }
        // Each pg256 string covers trail bytes dbSingleMin to dbSingleMax for lead byte d, so the
        // stored code is d << 8 | u. Double-byte entries are written after single-byte ones and
        // overwrite them for the same char.
        for (int d = 0; d < pgTabTemp.length; ++d) {
            if (pgTabTemp[d] == null) continue;
            for (int u = dbSingleMin; u <= dbSingleMax; ++u) {
                if (pgTabTemp[d][u - dbSingleMin] == CharMapBuilder.skipChar) continue;
                int dbIdx = dbTable[pgTabTemp[d][u - dbSingleMin] >> 8];
                if (dbIdx == 0) {
                    dbIdx = lastPgIdx;
                    lastPgIdx += 256;
                    dbTable[pgTabTemp[d][u - dbSingleMin] >> 8] = (char)dbIdx;
                }
                cTable[dbIdx + (pgTabTemp[d][u - dbSingleMin] & 0xFF)] = (char)(d << 8 | u);
            }
        }
        if (map != null) {
            // map holds pairs of code then char; they are written last, so they override both
            // tables for their chars.
            for (int d = 0; d < map.length(); d += 2) {
                char u = map.charAt(d);
                char du = map.charAt(d + 1);
                if (dbTable[du >> 8] == 0) {
                    dbTable[du >> 8] = (char)lastPgIdx;
                    lastPgIdx += 256;
                }
                cTable[dbTable[du >> 8] + (du & 0xFF)] = u;
            }
        }
    }
}
