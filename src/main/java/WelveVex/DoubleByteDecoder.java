package WelveVex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Decodes a charset where each byte either maps alone through singleByte or, when it maps to
 * CharMapBuilder.skipChar, leads a two-byte pair looked up in tables[lead][trail - minTrail].
 */
class DoubleByteDecoder extends CharsetDecoder {

    final char[][] tables;
    final char[] singleByte;
    final int minTrail;
    final int maxTrail;

    /**
     * Called when a lead byte is found at the end of the input without its trail byte.
     *
     * @param b2 Lead byte
     */
    protected CoderResult handleLeadOnly(int b2) {
        // Returning UNDERFLOW leaves the lone lead byte unconsumed, so the caller can supply more
        // input and the pair is decoded on the next call.
        return CoderResult.UNDERFLOW;
    }

    /**
     * Reports a lead-trail pair that could not be decoded.
     *
     * @param b1 Lead byte
     * @param b2 Trail byte
     */
    protected CoderResult handlePair(int b1, int b2) {

        // A valid lead byte followed by an unmapped byte is reported as an unmappable pair.
        if (tables[b1] != CharMapBuilder.TABLE && tables[b2] == CharMapBuilder.TABLE
                && mapSingle(b2) == CharMapBuilder.skipChar)
            return CoderResult.unmappableForLength(2);

        // Only the lead byte is reported as malformed, so decoding resumes at the second byte,
        // which may be a valid character on its own.
        return CoderResult.malformedForLength(1);

    }

    DoubleByteDecoder(Charset js, float average, float max, char[][] tables,
                      char[] singleByte, int minTrail, int maxTrail) {

        super(js, average, max);
        this.tables = tables;
        this.singleByte = singleByte;
        this.minTrail = minTrail;
        this.maxTrail = maxTrail;

    }

    DoubleByteDecoder(Charset js, char[][] tables, char[] singleByte, int minTrail, int maxTrail) {

        // Average 0.5 and maximum 1.0 chars per byte: a pair yields one char and a single byte
        // yields one.
        this(js, 0.5f, 1.0f, tables, singleByte, minTrail, maxTrail);
    }

    protected CoderResult decodeArray(ByteBuffer bb, CharBuffer cb) {

        byte[] ba = bb.array();
        int bi = bb.arrayOffset() + bb.position();
        // len and clen are absolute array indexes, not counts, so they are compared directly
        // against bi and ci.
        int len = bb.arrayOffset() + bb.limit();
        char[] ca = cb.array();
        int ci = cb.arrayOffset() + cb.position();
        int clen = cb.arrayOffset() + cb.limit();

        try {

            int length = 1;

            while (bi < len && ci < clen) {

                int b1 = ba[bi] & 0xff;
                char c = singleByte[b1];
                length = 1;

                if (c == CharMapBuilder.skipChar) {

                    // A lead byte at the very end of the input is left unread for a later call
                    // rather than reported as an error.
                    if (len - bi < 2)
                        return handleLeadOnly(b1);

                    int b2 = ba[bi + 1] & 0xff;

                    // Trail bytes outside minTrail..maxTrail keep c as skipChar, so they fall
                    // through to handlePair instead of indexing past the row.
                    if (b2 >= minTrail && b2 <= maxTrail)
                        c = tables[b1][b2 - minTrail];

                    if (c == CharMapBuilder.skipChar)
                        return handlePair(b1, b2);

                    length++;

                }

                ca[ci++] = c;
                bi += length;

            }

            // Input is used up, so more input is needed; otherwise the loop stopped because the
            // output is full.
            if (bi >= len)
                return CoderResult.UNDERFLOW;

            return CoderResult.OVERFLOW;

        } finally {

            // The finally block writes the consumed positions back on every exit, including error
            // returns, so the unread lead byte stays in the buffer.
            bb.position(bi - bb.arrayOffset());
            cb.position(ci - cb.arrayOffset());

        }

    }

    protected CoderResult decodeBuffer(ByteBuffer bb, CharBuffer cb) {

        // ipos tracks only fully decoded characters; bb.get() moves the real position ahead, and
        // the finally block rewinds it to ipos.
        int ipos = bb.position();

        try {

            while (bb.hasRemaining() && cb.hasRemaining()) {

                int length = 1;
                int b1 = bb.get() & 0xff;
                char c = singleByte[b1];

                if (c == CharMapBuilder.skipChar) {

                    // The lead byte has already been read here, so one remaining byte means a
                    // complete pair is available.
                    if (bb.remaining() < 1)
                        return handleLeadOnly(b1);

                    int b2 = bb.get() & 0xff;

                    if (b2 >= minTrail && b2 <= maxTrail)
                        c = tables[b1][b2 - minTrail];

                    if (c == CharMapBuilder.skipChar)
                        return handlePair(b1, b2);

                    length++;

                }

                cb.put(c);
                ipos += length;

            }

            // Reached only when the output is full, since the loop exits otherwise only on an
            // empty input.
            if (bb.hasRemaining())
                return CoderResult.OVERFLOW;

            return CoderResult.UNDERFLOW;

        } finally {

            bb.position(ipos);

        }

    }

    @Override
    public CoderResult decodeLoop(ByteBuffer bb, CharBuffer cb) {

        if (bb.hasArray() && cb.hasArray())
            return decodeArray(bb, cb);

        else
            return decodeBuffer(bb, cb);

    }

    /**
     * Decodes len bytes of sa starting at sp into da, putting the replacement character
     * in place of undecodable input, and returns the number of chars written.
     */
    public int decodeWithReplacement(byte[] sa, int sp, int len, char[] da) {
        int dp = 0;
        int slen = sp + len;
        // Only the first char of the replacement string is used, so each undecodable unit becomes
        // exactly one char.
        char repl = replacement().charAt(0);

        while (sp < slen) {
            int b1 = sa[sp++] & 0xff;
            char c = singleByte[b1];
            if (c == CharMapBuilder.skipChar) {
                // Not a single byte: try to decode it as a double-byte pair.
                if (sp < slen) {
                    int b2 = sa[sp++] & 0xFF;
                    if (b2 >= minTrail && b2 <= maxTrail &&
                        (c = tables[b1][b2 - minTrail]) != CharMapBuilder.skipChar) {
                        // tables[][] is already a char
                    } else if (tables[b1] == CharMapBuilder.TABLE ||
                               tables[b2] != CharMapBuilder.TABLE ||
                               (mapSingle(b2) != CharMapBuilder.skipChar)) {
                        // Not an unmappable pair: decode the second byte on its own
                        sp-- ;
                    }
                }
                // A lone lead byte at the end, or an unmappable pair, both become one replacement
                // char.
                if (c == CharMapBuilder.skipChar)
                    c = repl;
            }
            // da must hold at least len chars, since every input byte can produce one char.
            da[dp++] = c;
        }
        return dp;
    }

    @Override
    public void implReset() {
        super.implReset();
    }

    @Override
    public CoderResult implFlush(CharBuffer out) {
        return super.implFlush(out);
    }

    public char mapSingle(int b1) {
        return singleByte[b1];
    }

    public char mapDouble(int b1, int b2) {
        // Out-of-range bytes map to skipChar instead of throwing.
        return (b1 < 0 || b1 >= tables.length ||
                b2 < minTrail || b2 > maxTrail) ?
               CharMapBuilder.skipChar : tables[b1][b2 - minTrail];
    }

}
