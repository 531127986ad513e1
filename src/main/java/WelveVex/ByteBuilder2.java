/*
 * Growable byte buffer that keeps its bytes in buf and the used length in count. Every mutator
 * edits buf in place and returns this, so calls can be chained. All writes go through
 * ensureCapacity, which grows buf to a quarter beyond what is needed. reset either keeps the array
 * or, for a fixed-size builder, restores it to that size. Static helpers search, compare and match
 * byte arrays, and the instance search methods apply them to buf. The charset set by setCharset is
 * passed to CodecUtil when setString and appendString encode strings and when substring and decode
 * decode bytes.
 */
package WelveVex;

class ByteBuilder2 {
    /**
     * Backing array; only its first count bytes are content, the rest is spare capacity.
     */
    private byte[] buf;
    private int count;
    private String charset;
    /**
     * -1 for a growable builder; otherwise the array size that reset restores.
     */
    private int fixedSize;

    ByteBuilder2() {
        // Starts with 256 bytes of capacity and no content.
        this.buf = new byte[256];
        this.fixedSize = -1;
    }

    ByteBuilder2(String s) {
        this(CodecUtil.stringToBytes(s));
    }

    ByteBuilder2(byte[] b) {
        this(b, 0, b.length);
    }

    ByteBuilder2(byte[] b, int off, int len) {
        this.buf = new byte[256];
        this.fixedSize = -1;
        setContent(b, off, len);
    }

    /**
     * Fixed-size mode: appends may still replace the array with a larger one, but reset brings
     * back an array of exactly size bytes.
     */
    ByteBuilder2(int size) {
        this.buf = new byte[size];
        this.fixedSize = size;
    }

    ByteBuilder2 setCharset(String ch) {
        this.charset = ch;
        return this;
    }

    void reset() {
        this.count = 0;
        // Only a fixed-size builder whose array was replaced by growth gets a new array; a
        // growable builder keeps its enlarged array for reuse.
        if (this.fixedSize != -1 && this.buf.length != this.fixedSize) {
            this.buf = new byte[this.fixedSize];
        }
    }

    /**
     * The existing array is reused only when it is strictly longer than len. When len equals or
     * exceeds its length, the array from CodecUtil.copyRange becomes buf, so capacity then starts
     * equal to count.
     */
    ByteBuilder2 setContent(byte[] b, int off, int len) {
        if (this.buf.length > len) {
            System.arraycopy(b, off, this.buf, 0, len);
        } else {
            this.buf = CodecUtil.copyRange(b, off, len);
        }
        this.count = len;
        return this;
    }

    ByteBuilder2 setBytesUpTo(byte[] b, int len) {
        return setContent(b, 0, len);
    }

    ByteBuilder2 setBytes(byte[] b) {
        return setBytesUpTo(b, b.length);
    }

    ByteBuilder2 setString(String s) {
        return setBytes(CodecUtil.getBytesCharset(s, this.charset));
    }

    /**
     * When the builder is empty the bytes replace the content, which may adopt a right-sized
     * array; otherwise they are appended after count.
     */
    ByteBuilder2 setOrAppend(byte[] b) {
        return (this.count == 0) ? setBytes(b) : appendBytes(b);
    }

    ByteBuilder2 setOrAppendRange(byte[] b, int off, int len) {
        // appendRange takes an exclusive end index as its third argument, so off + len is passed
        // here; for off 4 and len 3 it copies b[4] to b[6].
        return (this.count == 0) ? setContent(b, off, len) : appendRange(b, off, off + len);
    }

    ByteBuilder2 appendBuffer(ByteBuilder2 bb) {
        appendBytes(bb.toByteArray());
        return this;
    }

    ByteBuilder2 appendString(String s) throws ErrorCodeException {
        return appendBytes(CodecUtil.getBytesCharset(s, this.charset));
    }

    ByteBuilder2 appendBytes(byte[] b) {
        return appendRange(b, 0, b.length);
    }

    /**
     * The third parameter is an exclusive end index: len - off bytes are copied, so off 2 and len
     * 7 copy 5 bytes starting at b[2]. A null array appends nothing.
     */
    ByteBuilder2 appendRange(byte[] b, int off, int len) {
        if (b != null) {
            len -= off;
            ensureCapacity(len);
            System.arraycopy(b, off, this.buf, this.count, len);
            this.count += len;
        }
        return this;
    }

    ByteBuilder2 appendInt(int i) {
        return appendBytes(CodecUtil.intToMinimalBytes(i));
    }

    ByteBuilder2 appendIntPair(int flagI, int i) {
        return appendBytes(CodecUtil.intToBytes(flagI, i));
    }

    /**
     * Always appends the eight bytes asked of longToBytesLen.
     */
    ByteBuilder2 appendLong(long l) {
        return appendBytes(CodecUtil.longToBytesLen(l, 8));
    }

    ByteBuilder2 appendByte(byte b) {
        ensureCapacity(1);
        this.buf[this.count++] = b;
        return this;
    }

    /**
     * Deletes buf[begin, end) by shifting the tail left; empty or out-of-bounds ranges are
     * ignored. E.g. count 10, begin 2, end 5: bytes 5..9 move to 2..6 and count becomes 7.
     */
    ByteBuilder2 removeRange(int begin, int end) {
        if (0 <= begin && begin < end && end <= this.count) {
            System.arraycopy(this.buf, end, this.buf, begin, this.count - end);
            this.count -= end - begin;
        }
        return this;
    }

    ByteBuilder2 removeFrom(int begin) {
        return removeRange(begin, this.count);
    }

    /**
     * Replaces each occurrence of what at or after indexFrom. The tail is shifted first, right
     * after growing when replace is longer, left when it is shorter, and then replace is copied
     * into the gap. The search resumes after the inserted bytes, so a replacement containing what
     * is not matched again. E.g. count 10, a 2-byte what found at 3, a 4-byte replace: difference
     * 2, bytes 5..9 move to 7..11, count becomes 12.
     */
    ByteBuilder2 replaceFrom(byte[] what, byte[] replace, int indexFrom) {
        if (0 <= indexFrom && indexFrom < this.count) {
            int index;
            while ((index = indexOfIn(what, indexFrom)) != -1) {
                int what_endPos = index + what.length;
                int rep_endPos = index + replace.length;
                int difference = rep_endPos - what_endPos;
                ensureCapacity(difference);
                System.arraycopy(this.buf, what_endPos, this.buf, rep_endPos, this.count - what_endPos);
                System.arraycopy(replace, 0, this.buf, index, replace.length);
                indexFrom = index + replace.length;
                this.count += difference;
            }
        }
        return this;
    }

    ByteBuilder2 replaceAll(byte[] what, byte[] replace) {
        return replaceFrom(what, replace, 0);
    }

    /**
     * Guarantees room for addcount more bytes after count; a zero or negative addcount changes
     * nothing. Growth allocates 125% of the requirement and copies only the used bytes: count 300
     * plus 10 needs 310 and allocates 387. Allocation failure surfaces as ErrorCodeException.
     */
    private void ensureCapacity(int addcount) {
        int cap_needed = this.count + addcount;
        if (this.buf.length < cap_needed) {
            try {
                int newcount = cap_needed + cap_needed / 4;
                byte[] nb = new byte[newcount];
                System.arraycopy(this.buf, 0, nb, 0, this.count);
                this.buf = nb;
            } catch (OutOfMemoryError e) {
                throw new ErrorCodeException("Java heap space out of memory.");
            }
        }
    }

    static boolean startsWith(byte[] ba, byte[] pattern) {
        if (ba.length < pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (ba[i] != pattern[i]) return false;
        }
        return true;
    }

    static boolean endsWith(byte[] ba, byte[] pattern) {
        if (ba.length < pattern.length) return false;
        // i counts back from the end, so i = 1 compares the last bytes of both arrays.
        for (int i = 1; i <= pattern.length; i++) {
            if (ba[ba.length - i] != pattern[pattern.length - i]) return false;
        }
        return true;
    }

    static int indexOfFrom(byte[] ba, byte[] what, int indexFrom) {
        int indexEnd = ba.length;
        return indexOfRange(ba, what, indexFrom, indexEnd);
    }

    /**
     * Candidate starts run from indexFrom up to indexEnd - what.length, so a match must end by the
     * exclusive indexEnd; indexEnd 10 and a 3-byte pattern allow starts up to 7. An empty pattern
     * returns -1. Each start whose first byte matches is then checked byte by byte.
     */
    static int indexOfRange(byte[] ba, byte[] what, int indexFrom, int indexEnd) {
        int length = indexEnd - what.length + 1;
        if (what.length == 0 || length < 0) return -1;
        byte first = what[0];
        int i = indexFrom;
        while (i < length) {
            if (ba[i] == first) {
                int j = 1;
                while (j < what.length && ba[i + j] == what[j]) j++;
                if (j >= what.length) return i;
            }
            i++;
        }
        return -1;
    }

    static int indexOf(byte[] ba, byte[] what) {
        return indexOfRange(ba, what, 0, ba.length);
    }

    int indexOfIn(byte[] what, int indexFrom) {
        return indexOfRange(this.buf, what, indexFrom, this.count);
    }

    int indexOfInRange(byte[] what, int indexFrom, int indexEnd) {
        return indexOfRange(this.buf, what, indexFrom, indexEnd);
    }

    int indexOfInAll(byte[] what) {
        return indexOfRange(this.buf, what, 0, this.count);
    }

    /**
     * Backward search where indexFrom is the last byte a match may cover, so the first candidate
     * start is indexFrom - (what.length - 1); indexFrom 9 and a 3-byte pattern start at 7. Starts
     * decrease while they stay above the exclusive indexEnd, so -1 lets the scan reach index 0.
     */
    static int lastIndexOfRange(byte[] ba, byte[] what, int indexFrom, int indexEnd) {
        int indexStart = indexFrom - (what.length - 1);
        if (indexStart < 0) return -1;
        byte first = what[0];
        int i = indexStart;
        while (indexEnd < i) {
            if (ba[i] == first) {
                int j = 1;
                while (j < what.length && ba[i + j] == what[j]) j++;
                if (j >= what.length) return i;
            }
            i--;
        }
        return -1;
    }

    static int lastIndexOf(byte[] ba, byte[] what) {
        return lastIndexOfRange(ba, what, ba.length - 1, -1);
    }

    int lastIndexOfIn(byte[] what, int indexFrom) {
        return lastIndexOfRange(this.buf, what, indexFrom, -1);
    }

    int lastIndexOfInAll(byte[] what) {
        return lastIndexOfRange(this.buf, what, this.count - 1, -1);
    }

    byte byteAt(int index) {
        return this.buf[index];
    }

    /**
     * Returns a new array holding exactly the count content bytes.
     */
    byte[] toByteArray() {
        byte[] newbuf = new byte[this.count];
        System.arraycopy(this.buf, 0, newbuf, 0, this.count);
        return newbuf;
    }

    /**
     * end is exclusive; the result has end - begin bytes.
     */
    byte[] copyRange(int begin, int end) {
        byte[] newbuf = new byte[end - begin];
        System.arraycopy(this.buf, begin, newbuf, 0, end - begin);
        return newbuf;
    }

    byte[] copyFrom(int begin) {
        return copyRange(begin, this.count);
    }

    int length() { return this.count; }

    /**
     * Returns the backing array itself, not a copy; only its first length() bytes are content, and
     * a later growth may replace it.
     */
    byte[] rawBuffer() { return this.buf; }

    static boolean contentEquals(byte[] b1, byte[] b2) {
        // A null on either side gives false, even when both are null.
        if (b1 == null || b2 == null || b1.length != b2.length) return false;
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i])
                return false;
        }
        return true;
    }

    /**
     * Negative offsets are treated as 0; returns false when either region would run past the end
     * of its array.
     */
    static boolean regionMatches(byte[] b1, int offset1, byte[] b2, int offset2, int len) {
        if (b1 == null || b2 == null) return false;
        if (offset1 < 0) offset1 = 0;
        if (offset2 < 0) offset2 = 0;
        if (b1.length - offset1 < len || b2.length - offset2 < len) return false;
        for (int i = 0; i < len; i++) {
            if (b1[offset1 + i] != b2[offset2 + i])
                return false;
        }
        return true;
    }

    /**
     * Returns the index of the first entry equal in length and content to source, or -1.
     */
    static int indexOfAny(byte[] source, byte[][] matches) {
        for (int mi = 0; mi < matches.length; mi++) {
            if (contentEquals(source, matches[mi]))
                return mi;
        }
        return -1;
    }

    @Override
    public String toString() {
        // Converts the content without the builder's charset, unlike decode.
        return CodecUtil.bytesToStringRange(this.buf, 0, this.count);
    }

    public String substring(int start, int end) {
        // end is exclusive and is turned into a length of end - start for the charset-aware
        // decoder.
        return CodecUtil.decodeRangeCharset(this.buf, start, end - start, this.charset);
    }

    public String decode() throws ErrorCodeException {
        return CodecUtil.decodeRangeCharset(this.buf, 0, this.count, this.charset);
    }
}
