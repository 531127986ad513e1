/*
 * Holds a resizable byte buffer whose meaningful content is the first length bytes, and supports
 * setting, appending, deleting, replacing and searching within that content. Appends grow the
 * array through ensureCapacity. The static helpers compare and search plain arrays, and the
 * instance searches apply them to the buffer limited to length. A charset, when set, encodes and
 * decodes the string forms. A builder made with a fixed size returns to that capacity on reset.
 */
package WelveVex;

class ByteBuilder {
    /**
     * Capacity can exceed length, and bytes past length are leftovers.
     */
    private byte[] buffer;
    private int offset;
    private int length;
    /**
     * Used by assign(String), appendString, decode and decodeRange; null until setCharset is
     * called.
     */
    private String charset;
    /**
     * -1 for growable builders; the int constructor records the capacity that reset restores.
     */
    private int fixedSize;

    ByteBuilder() {
        // Default starting capacity is 256 bytes.
        this.buffer = new byte[256];
        this.fixedSize = -1;
    }

    ByteBuilder(String text) {
        this(ByteStrings.getBytes(text));
    }

    ByteBuilder(byte[] data) {
        this(data, 0, data.length);
    }

    ByteBuilder(byte[] data, int start, int count) {
        this.buffer = new byte[256];
        this.fixedSize = -1;
        this.set(data, start, count);
    }

    ByteBuilder(int size) {
        this.buffer = new byte[size];
        this.fixedSize = size;
    }

    ByteBuilder setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /**
     * Only the length is cleared, not the bytes. A fixed-size builder that has grown gets a new
     * array of its fixed size, while a growable builder keeps its current capacity.
     */
    void reset() {
        this.length = 0;
        if (this.fixedSize != -1) {
            if (this.buffer.length != this.fixedSize) {
                this.buffer = new byte[this.fixedSize];
            }
        }
    }

    ByteBuilder set(byte[] data, int start, int count) {
        // Copies into the existing array only when it is strictly larger than count. Otherwise the
        // array is replaced by an exact copy of the range, so a capacity of 256 and a count of 256
        // leave a new 256-byte array.
        if (this.buffer.length > count) {
            System.arraycopy(data, start, this.buffer, 0, count);
        } else {
            this.buffer = ByteStrings.copyRange(data, start, count);
        }

        this.length = count;
        return this;
    }

    ByteBuilder set(byte[] data, int count) {
        return this.set(data, 0, count);
    }

    ByteBuilder set(byte[] data) {
        return this.set(data, data.length);
    }

    ByteBuilder assign(String text) {
        return this.set(ByteStrings.getBytesWithEncoding(text, this.charset));
    }

    // Replaces the content when empty, otherwise appends.
    ByteBuilder assign(byte[] data) {
        return this.length == 0 ? this.set(data) : this.appendBytes(data);
    }

    ByteBuilder assign(byte[] data, int start, int end) {
        return this.length == 0 ? this.set(data, start, end) : this.appendBytes(data, start, end);
    }

    ByteBuilder appendBuilder(ByteBuilder other) {
        this.appendBytes(other.toArray());
        return this;
    }

    ByteBuilder appendString(String text) throws SqlException2 {
        return this.appendBytes(ByteStrings.getBytesWithEncoding(text, this.charset));
    }

    ByteBuilder appendBytes(byte[] data) {
        return this.appendBytes(data, 0, data.length);
    }

    /**
     * end is exclusive, and null data is ignored.
     */
    ByteBuilder appendBytes(byte[] data, int start, int end) {
        if (data != null) {
            int count = end - start;
            this.ensureCapacity(count);
            System.arraycopy(data, start, this.buffer, this.length, count);
            this.length += count;
        }

        return this;
    }

    /**
     * Appends count bytes of data from start.
     */
    ByteBuilder appendRange(byte[] data, int start, int count) {
        return this.appendBytes(data, start, start + count);
    }

    ByteBuilder append(byte value) {
        return this.appendByte(value);
    }

    ByteBuilder assignOrAppend(byte[] data) {
        return this.assign(data);
    }

    ByteBuilder assignString(String text) {
        return this.assign(text);
    }

    ByteBuilder setBytes(byte[] data, int count) {
        return this.set(data, count);
    }

    void clear() {
        this.reset();
    }

    ByteBuilder removeRange(int start, int end) {
        return this.deleteRange(start, end);
    }

    ByteBuilder appendInt(int value) {
        return this.appendBytes(ByteStrings.intToBytes(value));
    }

    /**
     * Appends the value as exactly size bytes.
     */
    ByteBuilder appendInt(int value, int size) {
        return this.appendBytes(ByteStrings.intToBytesFixed(value, size));
    }

    ByteBuilder appendLong(long value) {
        // A long is written as 8 bytes.
        return this.appendBytes(ByteStrings.toBytes(value, 8));
    }

    ByteBuilder appendByte(byte value) {
        this.ensureCapacity(1);
        this.buffer[this.length++] = value;
        return this;
    }

    ByteBuilder deleteRange(int start, int end) {
        // Ranges that are out of bounds or empty are ignored. For example, length 10 and
        // deleteRange(2, 5) move bytes 5 to 9 down to 2 to 6, leaving length 7.
        if (0 <= start && start < end && end <= this.length) {
            System.arraycopy(this.buffer, end, this.buffer, start, this.length - end);
            this.length -= end - start;
            return this;
        } else {
            return this;
        }
    }

    ByteBuilder deleteFrom(int start) {
        return this.deleteRange(start, this.length);
    }

    /**
     * Replaces every match at or after from. A from outside [0, length) changes nothing.
     */
    ByteBuilder replaceFrom(byte[] target, byte[] replacement, int from) {
        if (0 <= from && from < this.length) {
            while(true) {
                int found = this.indexOf(target, from);
                if (found == -1) {
                    return this;
                }

                int tailStart = found + target.length;
                int newTailStart = found + replacement.length;
                // growth is negative for a shorter replacement. ensureCapacity then does nothing
                // and the tail moves left.
                int growth = newTailStart - tailStart;
                this.ensureCapacity(growth);
                // System.arraycopy copes with overlapping source and target, so the tail can shift
                // either way in place.
                System.arraycopy(this.buffer, tailStart, this.buffer, newTailStart, this.length - tailStart);
                System.arraycopy(replacement, 0, this.buffer, found, replacement.length);
                // The search resumes after the inserted bytes, so a replacement containing the
                // target is not matched again. For example, "aXbXc" with X replaced by YY gives
                // "aYYbXc" and then "aYYbYYc", with length 5 growing to 7.
                from = found + replacement.length;
                this.length += growth;
            }
        } else {
            return this;
        }
    }

    ByteBuilder replaceAll(byte[] target, byte[] replacement) {
        return this.replaceFrom(target, replacement, 0);
    }

    private void ensureCapacity(int extra) {
        int required = this.length + extra;
        if (this.buffer.length < required) {
            try {
                // Grows to the required size plus a quarter. For example, length 250 and 10 more
                // bytes require 260, which gives 325.
                byte[] grown = new byte[required + required / 4];
                System.arraycopy(this.buffer, 0, grown, 0, this.length);
                this.buffer = grown;
            } catch (OutOfMemoryError e) {
                // Running out of heap is reported as a SqlException2.
                throw new SqlException2("Java heap space out of memory.");
            }
        }

    }

    static boolean startsWith(byte[] source, byte[] prefix) {
        if (source.length < prefix.length) {
            return false;
        } else {
            for(int i = 0; i < prefix.length; ++i) {
                if (source[i] != prefix[i]) {
                    return false;
                }
            }

            return true;
        }
    }

    static boolean endsWith(byte[] source, byte[] suffix) {
        if (source.length < suffix.length) {
            return false;
        } else {
            // Compares from the last byte backwards.
            for(int i = 1; i <= suffix.length; ++i) {
                if (source[source.length - i] != suffix[suffix.length - i]) {
                    return false;
                }
            }

            return true;
        }
    }

    static int findFirst(byte[] source, byte[] pattern) {
        return indexOf(source, pattern);
    }

    static int findLast(byte[] source, byte[] pattern) {
        return lastIndexOf(source, pattern);
    }

    static int searchForward(byte[] source, byte[] pattern, int from, int end) {
        return indexOfRange(source, pattern, from, end);
    }

    boolean hasPrefix(byte[] prefix) {
        // Checks only the content, not the leftover bytes past length.
        return this.length >= prefix.length && regionMatches(this.buffer, 0, prefix, 0, prefix.length);
    }

    static int indexOf(byte[] source, byte[] pattern, int from) {
        return indexOfRange(source, pattern, from, source.length);
    }

    // Searches source[from, end) for pattern.
    static int indexOfRange(byte[] source, byte[] pattern, int from, int end) {
        // end becomes one past the last position where a match can start. For example, length 10
        // and a pattern of 3 give starts 0 to 7.
        end = end - pattern.length + 1;
        // An empty pattern, or a pattern longer than the range, yields -1.
        if (pattern.length != 0 && end >= 0) {
            byte first = pattern[0];
            int pos = from;
            while(pos < end) {
                if (source[pos] == first) {
                    boolean matches = true;
                    for(int i = 1; i < pattern.length; ++i) {
                        if (source[pos + i] != pattern[i]) {
                            matches = false;
                            break;
                        }
                    }

                    if (matches) {
                        return pos;
                    }
                }

                ++pos;
            }

            return -1;
        } else {
            return -1;
        }
    }

    static int indexOf(byte[] source, byte[] pattern) {
        return indexOfRange(source, pattern, 0, source.length);
    }

    int indexOf(byte[] pattern, int from) {
        return indexOfRange(this.buffer, pattern, from, this.length);
    }

    int indexOfRange(byte[] pattern, int from, int end) {
        return indexOfRange(this.buffer, pattern, from, end);
    }

    int indexOf(byte[] pattern) {
        return indexOfRange(this.buffer, pattern, 0, this.length);
    }

    /**
     * from is the last index a match may cover, and stop is an exclusive lower bound, where -1
     * searches down to index 0. For example, from 9 with a 3-byte pattern starts at 7 and moves
     * down.
     */
    static int lastIndexOfRange(byte[] source, byte[] pattern, int from, int stop) {
        from = from - (pattern.length - 1);
        if (from < 0) {
            return -1;
        } else {
            byte first = pattern[0];
            int pos = from;
            while(pos > stop) {
                if (source[pos] == first) {
                    boolean matches = true;
                    for(int i = 1; i < pattern.length; ++i) {
                        if (source[pos + i] != pattern[i]) {
                            matches = false;
                            break;
                        }
                    }

                    if (matches) {
                        return pos;
                    }
                }

                --pos;
            }

            return -1;
        }
    }

    static int lastIndexOf(byte[] source, byte[] pattern) {
        return lastIndexOfRange(source, pattern, source.length - 1, -1);
    }

    int lastIndexOf(byte[] pattern, int from) {
        return lastIndexOfRange(this.buffer, pattern, from, -1);
    }

    int lastIndexOf(byte[] pattern) {
        return lastIndexOfRange(this.buffer, pattern, this.length - 1, -1);
    }

    byte byteAt(int index) {
        return this.buffer[index];
    }

    /**
     * A new array holding exactly the content.
     */
    byte[] toArray() {
        byte[] result = new byte[this.length];
        System.arraycopy(this.buffer, 0, result, 0, this.length);
        return result;
    }

    byte[] toByteArray() {
        return this.toArray();
    }

    byte[] copyRange(int start, int end) {
        byte[] result = new byte[end - start];
        System.arraycopy(this.buffer, start, result, 0, end - start);
        return result;
    }

    byte[] copyFrom(int start) {
        return this.copyRange(start, this.length);
    }

    int getLength() {
        return this.length;
    }

    int size() {
        return this.length;
    }

    int length() {
        return this.length;
    }

    byte[] getBytes() {
        return this.toArray();
    }

    byte[] rawBuffer() {
        return this.getBuffer();
    }

    /**
     * The backing array itself, possibly longer than length. A later growth replaces it, so a held
     * reference can go stale.
     */
    byte[] getBuffer() {
        return this.buffer;
    }

    static boolean contentEquals(byte[] first, byte[] second) {
        // A null on either side gives false, even when both are null.
        if (first != null && second != null) {
            if (first.length != second.length) {
                return false;
            } else {
                for(int i = 0; i < first.length; ++i) {
                    if (first[i] != second[i]) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    static boolean equalsBytes(byte[] first, byte[] second) {
        return contentEquals(first, second);
    }

    static boolean regionMatches(byte[] first, int firstStart, byte[] second, int secondStart, int count) {
        if (first != null && second != null) {
            // Negative starts are treated as 0. The result is false if either range runs past its
            // array.
            if (firstStart < 0) {
                firstStart = 0;
            }

            if (secondStart < 0) {
                secondStart = 0;
            }

            if (first.length - firstStart >= count && second.length - secondStart >= count) {
                for(int i = 0; i < count; ++i) {
                    if (first[firstStart + i] != second[secondStart + i]) {
                        return false;
                    }
                }

                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Index of the first candidate equal in content to value, or -1 if there is none.
     */
    static int indexOfArray(byte[] value, byte[][] candidates) {
        for(int i = 0; i < candidates.length; ++i) {
            if (contentEquals(value, candidates[i])) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public String toString() {
        // Decoded without the charset, unlike decode and decodeRange.
        return ByteStrings.newString(this.buffer, 0, this.length);
    }

    public String decodeRange(int start, int end) {
        return ByteStrings.newStringWithCharset(this.buffer, start, end - start, this.charset);
    }

    public String decode() throws SqlException2 {
        return ByteStrings.newStringWithCharset(this.buffer, 0, this.length, this.charset);
    }
}
