/*
 * Base for OpenPGP packets and subpackets. It holds a raw body, a read cursor and a small state
 * machine. In state 1 (set by setTag or resetBody) the next getBody rebuilds the body from fields
 * through writeContent. In state 2 (set by appendBody) parseIfReady rewinds the cursor and runs
 * parseContent; either path returns to state 0. Subclasses implement both hooks with the read
 * helpers, which bounds-check through ensureAvailable and advance position, and with the static
 * write helpers that append to a TextBuffer. Static methods also encode and decode header lengths.
 */
package WelveVex;

import java.util.Vector;

class PgpPacket extends ResultBase {

    /**
     * Read cursor into body; parsing starts from resetPosition.
     */
    protected int position;
    /**
     * Reused by describe, so each call rebuilds its text.
     */
    protected TextBuffer output;
    private TextBuffer body;
    /**
     * 0 idle, 1 body must be rebuilt from fields, 2 body holds bytes waiting to be parsed.
     */
    private int state;
    private int tag;
    private boolean critical;
    private boolean isSubpacket;
    private boolean ready;

    public PgpPacket() {
        output = new TextBuffer();
        body = new TextBuffer();
        ready = true;
        tag = 0;
        body.clear();
        state = 0;
        position = 0;
        isSubpacket = false;
        critical = false;
    }

    /**
     * Sets state 1, so the next getBody serializes through writeContent.
     */
    public void setTag(int i) {
        tag = i;
        state = 1;
    }

    public void setSubpacketType(int i, boolean flag) {
        critical = flag;
        isSubpacket = true;
        setTag(i);
    }

    /**
     * Only state 1 rebuilds; otherwise the stored bytes come back as they are.
     */
    public byte[] getBody() {
        if (isBodyStarted()) {
            body.clear();
            writeContent(body);
            clearState();
        }
        return body.getBytes();
    }

    public int getBodyLength() {
        // Called first so the length reflects a pending rebuild.
        getBody();
        return body.length();
    }

    public void appendBody(byte bytes[], int length) {
        // Sets state 2 so that a later parseIfReady parses these bytes.
        body.setBytes(bytes, length);
        markReadPending();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean flag) {
        ready = flag;
    }

    public int getTag() {
        return tag;
    }

    public boolean isSubpacket() {
        return isSubpacket;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isIndeterminate() {
        return false;
    }

    public void reset() {
        body.clear();
        clearState();
        resetPosition();
    }

    protected void parseContent() throws ApiException {
    }

    protected void writeContent(TextBuffer textbuffer) throws ApiException {
    }

    protected void parseIfReady() {
        // State is cleared after parsing, so repeated calls do not parse again.
        if (isReadPending()) {
            resetPosition();
            parseContent();
            clearState();
        }
    }

    protected void resetBody() {
        body.clear();
        state = 1;
    }

    protected void markReadPending() {
        state = 2;
    }

    protected void clearState() {
        state = 0;
    }

    protected boolean isBodyStarted() {
        return state == 1;
    }

    protected boolean isReadPending() {
        return state == 2;
    }

    protected int getPosition() {
        return position;
    }

    protected void resetPosition() {
        position = 0;
    }

    protected boolean hasRemaining() {
        return position < body.length();
    }

    /**
     * Reads a 4-byte value of seconds and returns milliseconds: 1 gives 1000.
     */
    protected long readTimestamp() throws ApiException {
        ensureAvailable(4);
        long l = PgpUtil.digestBytes(body.getBytes(), position, 4);
        position += 4;
        l *= 1000L;
        return l;
    }

    protected static void writeTimestamp(TextBuffer textbuffer, long l)
            throws ApiException {
        // Sub-second parts are dropped: 1500 ms is written as 1.
        long l1 = l / 1000L;
        writeUnsigned(textbuffer, (int) l1, 4);
    }

    protected int readUnsigned(int i) throws ApiException {
        if (i < 1 || i > 4) {
            throw new ApiException(105, PgpUtil.getErrorMessage(105));
        }
        ensureAvailable(i);
        // A single byte is masked with 255 to avoid sign extension, so 0xFF reads as 255.
        int j = i != 1 ? PgpUtil.digestBytes(body.getBytes(), position, i) : body.getBytes()[position] & 255;
        position += i;
        return j;
    }

    protected static void writeUnsigned(TextBuffer textbuffer, int i, int j)
            throws ApiException {
        // Widths outside 1 to 4 fail with 106; width 1 keeps only the low 8 bits, so 300 is
        // written as 44.
        if (j < 1 || j > 4) {
            throw new ApiException(106, PgpUtil.getErrorMessage(106));
        }
        if (j == 1) {
            textbuffer.appendByte((byte) (i & 255));
        } else {
            PgpUtil.appendBigEndian(textbuffer, i, j);
        }
    }

    protected void readPrefixedBytes(TextBuffer textbuffer) throws ApiException {
        // One length byte, then that many bytes; each part is bounds-checked before it is read.
        ensureAvailable(1);
        int i = readUnsigned(1);
        ensureAvailable(i);
        textbuffer.append(body.bytesFrom(position), i);
        position += i;
    }

    protected static void writeBytesWithLength(TextBuffer textbuffer, byte abyte0[]) {
        if (abyte0 == null || abyte0.length == 0) {
            throw new ApiException(106, PgpUtil.getErrorMessage(106));
        }
        // The length goes through writeUnsigned with width 1, which keeps only its low 8 bits.
        int i = abyte0.length;
        writeUnsigned(textbuffer, i, 1);
        textbuffer.append(abyte0, i);
    }

    protected void readMpi(TextBuffer textbuffer) throws ApiException {
        readMpiStrip(textbuffer, true);
    }

    protected void readMpiStrip(TextBuffer textbuffer, boolean flag) throws ApiException {
        ensureAvailable(2);
        // The 2-byte bit count is rounded up to bytes: 9 bits give 2 bytes, 0 gives 0. When flag
        // is set, leading zero bytes are stripped.
        int j = (readUnsigned(2) + 7) / 8;
        ensureAvailable(j);
        TextBuffer textbuffer1 = new TextBuffer();
        textbuffer1.setBytes(body.bytesFrom(position), j);
        for (; flag && textbuffer1.length() > 0 && textbuffer1.getBytes()[0] == 0; textbuffer1.removeLeading(1)) {
        }
        textbuffer.append(textbuffer1.getBytes(), textbuffer1.length());
        position += j;
    }

    protected static void writeBitLength(TextBuffer textbuffer, byte abyte0[], int i)
            throws ApiException {
        if (abyte0 == null) {
            throw new ApiException(106, PgpUtil.getErrorMessage(106));
        }
        // Starts at 8 bits per byte and subtracts each leading zero bit. For bytes 01 FF (i=2):
        // 16, then bits 7..1 of the first byte are clear, giving 9. All-zero input gives 0.
        int j = i * 8;
        // stops at the first byte that has a set bit
        int l = -1;
        for (int k = 0; l < 0 && k < i; k++) {
            for (l = 7; l >= 0 && !PgpUtil.isBitSet(abyte0[k], l); l--) {
                j--;
            }

        }

        writeUnsigned(textbuffer, j, 2);
    }

    protected static void writeMpi(TextBuffer textbuffer, byte abyte0[], int i)
            throws ApiException {
        if (abyte0 == null) {
            throw new ApiException(106, PgpUtil.getErrorMessage(106));
        }
        int j = i * 8;
        int l = -1;
        int k = 0;
        for (; l < 0 && k < i; k++) {
            for (l = 7; l >= 0 && !PgpUtil.isBitSet(abyte0[k], l); l--) {
                j--;
            }

        }

        writeUnsigned(textbuffer, j, 2);
        // After the loop k is one past the byte holding the first set bit, so k-1 indexes it. For
        // 00 01 FF this writes bit length 9 and then the bytes 01 FF.
        k--;
        abyte0 = StringUtil.copySlice(abyte0, k, i - k);
        textbuffer.appendAll(abyte0);
    }

    protected void readBytes(TextBuffer textbuffer, int i) throws ApiException {
        // A negative count means the rest of the body.
        if (i < 0) {
            i = body.length() - position;
        }
        ensureAvailable(i);
        textbuffer.append(body.bytesFrom(position), i);
        position += i;
    }

    protected void readBytesInto(TextBuffer textbuffer, int i) throws ApiException {
        if (i < 0) {
            i = body.length() - position;
        }
        ensureAvailable(i);
        // Copies from the whole array at position instead of from bytesFrom.
        PgpUtil.appendSlice(textbuffer, body.getBytes(), position, i);
        position += i;
    }

    protected static void writeString(TextBuffer textbuffer, String s) throws ApiException {
        PgpUtil.appendStringBytes(textbuffer, s);
    }

    protected void readLongBytes(TextBuffer textbuffer) throws ApiException {
        readBytes(textbuffer, 8);
    }

    protected static void writeEightBytes(TextBuffer textbuffer, byte abyte0[], int i)
            throws ApiException {
        // The length must be exactly 8.
        if (abyte0 == null || i != 8) {
            throw new ApiException(106, PgpUtil.getErrorMessage(106));
        } else {
            textbuffer.append(abyte0, i);
            return;
        }
    }

    protected void readNested(NestedPacket nestedpacket) throws ApiException {
        ensureAvailable(2);
        // The nested packet parses from the cursor and returns how many bytes it used.
        int i = nestedpacket.parse(body.getBytes(), position);
        position += i;
    }

    protected static void writeNested(TextBuffer textbuffer, NestedPacket nestedpacket)
            throws ApiException {
        if (nestedpacket == null) {
            throw new ApiException(106, PgpUtil.getErrorMessage(106));
        } else {
            nestedpacket.writeTo(textbuffer);
            return;
        }
    }

    protected void ensureAvailable(int i) throws ApiException {
        // Fails with 105 when fewer than i bytes remain after position.
        if (position + i > body.length()) {
            throw new ApiException(105, PgpUtil.getErrorMessage(105));
        } else {
            return;
        }
    }

    public static void writeList(TextBuffer textbuffer, Vector vector, boolean flag) {
        // A null vector writes nothing; flag chooses toString, which subclasses can override, or
        // describe.
        for (int i = 0; vector != null && i < vector.size(); i++) {
            PgpPacket pgppacket1 = (PgpPacket) vector.get(i);
            textbuffer.appendText(flag ? pgppacket1.toString() : pgppacket1.describe());
            textbuffer.appendText("\r\n");
        }
    }

    public static boolean isPartialLength(byte byte0) {
        int i = byte0 & 255;
        // First octets 224 to 254 mark a partial length; 255 is excluded because it introduces a
        // 4-byte length.
        return i > 223 && i < 255;
    }

    public static int getLengthFromHeader(byte abyte0[], boolean flag, boolean flag1) {
        int i = abyte0[0] & 255;
        // flag selects the new format; flag1 returns the number of extra length bytes instead of
        // the length. The partial octet 0xE3 gives 1<<3 = 8, and C5 10 gives 5*256+16+192 = 1488.
        if (flag) {
            if (isPartialLength(abyte0[0])) {
                return flag1 ? 0 : 1 << (i & 31);
            }
            if (i >= 192 && i <= 223) {
                return !flag1 ? ((i - 192) << 8) + (abyte0[1] & 255) + 192 : 1;
            }
            if (i == 255) {
                return !flag1 ? PgpUtil.digestBytes(abyte0, 1, 4) : 4;
            } else {
                return flag1 ? 0 : i;
            }
        }
        // Old format: the low two bits of the header pick 1, 2 or 4 length bytes (values 0, 1, 2);
        // 3 returns -1.
        int j = abyte0[0] & 255 & 3;
        if (j < 3) {
            int k = j + (j != 2 ? 1 : 2);
            return !flag1 ? PgpUtil.digestBytes(abyte0, 1, k) : k;
        } else {
            return -1;
        }
    }

    public static void writeLength(TextBuffer textbuffer, int i, boolean flag) {
        if (flag && i >= 0x20000) {
            // 0xF1 is read back by getLengthFromHeader as 1<<17, which equals 0x20000.
            textbuffer.appendByte((byte) -15);
        } else if (i > 8383) {
            textbuffer.appendByte((byte) -1);
            PgpUtil.appendBigEndian(textbuffer, i, 4);
        } else if (i >= 192) {
            // Two-octet form for 192 to 8383: 1488 becomes 1296, written as C5 10.
            i -= 192;
            textbuffer.appendByte((byte) ((i >> 8) + 192));
            textbuffer.appendByte((byte) (i & 255));
        } else {
            textbuffer.appendByte((byte) (i & 255));
        }
    }

    protected static void writeNamedList(String s, Vector vector, TextBuffer textbuffer) {
        // Writes nothing for a null or empty list; otherwise writes a heading and one indented
        // line per packet.
        if (vector != null && vector.size() > 0) {
            textbuffer.appendText("\r\n\t");
            textbuffer.appendText(s);
            textbuffer.appendText(": ");
            for (int i = 0; i < vector.size(); i++) {
                PgpPacket pgppacket1 = (PgpPacket) vector.get(i);
                textbuffer.appendText("\r\n\t\t");
                textbuffer.appendText(pgppacket1.toString());
            }

        }
    }

    public String describe() {
        TextBuffer textbuffer = new TextBuffer();
        // Reading the body can rebuild it first; the second getBody inside getBodyLength then
        // finds state 0 and returns the stored bytes.
        textbuffer.setBytes(getBody(), getBodyLength());
        output.clear();
        output.setText(isSubpacket ? "subpacket type:\t" : "packet tag:\t");
        output.appendNumber(tag);
        output.appendText(",\t");
        if (isSubpacket) {
            output.appendText("critical:\t");
            output.appendText(critical ? "True" : "False");
            output.appendText(",\t");
        }
        output.appendText(isSubpacket ? PgpUtil.getSubpacketName(tag) : PgpUtil.getPacketTypeName(tag));
        output.appendText(",\tlen: ");
        output.appendNumber(textbuffer.length());
        return output.asString();
    }

    @Override
    public String toString() {
        return describe();
    }
}
