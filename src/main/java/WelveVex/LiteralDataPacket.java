/*
 * Models a literal data packet with tag 11: a one-byte format, a filename with a length prefix, a
 * timestamp and the raw data. Getters call parseIfReady first, so fields are filled on demand from
 * a parsed body, and setters that change a field call resetBody so the body is rebuilt.
 * writeContent and parseContent use the same field order, so they must change together. When the
 * packet is streamed, fillBuffer and flushBuffer move data through the inherited buffer.
 */
package WelveVex;

public class LiteralDataPacket extends ChunkedBufferedStream {

    private int format;
    private TextBuffer filename = new TextBuffer();
    private long modificationTime;
    private TextBuffer data = new TextBuffer();

    public LiteralDataPacket() {
        setTag(11);
        // The format is 0x62 until setFormat or parseContent replaces it; the timestamp is taken
        // when the packet is built.
        this.format = 0x62;
        this.modificationTime = PgpUtil.currentTimeMillis();
    }

    /**
     * Returns the format byte after any pending parse; toString compares this value with 't' and
     * 'u'.
     */
    public int readChunkHeader() {
        parseIfReady();

        return format;
    }

    public void setFormat(int value) {
        // resetBody runs only when the value differs, so a repeated call with the same format
        // leaves the body alone.
        if (format != value) {
            format = value;
            resetBody();
        }
    }

    public String getFilename() {
        parseIfReady();

        return filename.getString();
    }

    public void setFilename(String value) {
        // An empty value always goes through, so clearing the name resets the body even when it
        // already looked empty.
        if (PgpUtil.isEmpty(value) || !filename.matches(value)) {
            filename.setString(value);
            resetBody();
        }
    }

    public long getModificationTime() {
        parseIfReady();

        return modificationTime;
    }

    public byte[] getData() {
        parseIfReady();

        return data.getBytes();
    }

    public int getDataLength() {
        parseIfReady();

        return data.length();
    }

    /**
     * This setter always resets the body, even when the bytes are the same.
     */
    public void setData(byte[] value, int length) {
        this.data.setBytes(value, length);
        resetBody();
    }

    @Override
    public int getStreamType() {
        return 2;
    }

    /**
     * Reads the second peeked byte as an unsigned length and adds 4, e.g. peek[1] = 0x10 gives 20;
     * peek must hold at least two bytes.
     */
    public int getPacketLength(byte[] peek) {
        return (peek[1] & 0xFF) + 4;
    }

    @Override
    protected void writeContent(TextBuffer dest) throws SqlException {
        writeUnsigned(dest, format, 1);

        // An empty filename is written as a single zero length byte with no name bytes after it.
        if (filename.length() <= 0) {
            writeUnsigned(dest, 0, 1);
        } else {
            // The prefix is the count of encoded bytes, not of characters, and it is written in
            // one byte.
            writeUnsigned(dest, StringUtil.toBytes(filename.getString()).length, 1);
            writeString(dest, filename.getString());
        }

        writeTimestamp(dest, modificationTime);
        // The data fills the rest of the body with no length prefix, so it must stay the last
        // field written.
        dest.append(data.getBytes(), data.length());
    }

    @Override
    protected void parseContent() throws SqlException {
        // Fields are read in the same order that writeContent writes them.
        format = readUnsigned(1);

        filename.clear();
        // The one-byte length read first decides how many filename bytes follow.
        readBytesInto(filename, readUnsigned(1));

        modificationTime = readTimestamp();

        data.clear();
        // The -1 count pairs with the data that writeContent writes last without a prefix.
        readBytes(data, -1);
    }

    @Override
    protected void fillBuffer() throws SqlException {
        // Both counters are reset before reading, so a read that returns zero or less leaves the
        // buffer empty; at most 131072 bytes are read at a time.
        bufferPos = 0;
        bufferLen = 0;
        int offset = 0;

        int result = readDownstream(buffer, 131072);

        if (result > 0) {
            bufferLen = result;
        }
    }

    @Override
    protected void flushBuffer() throws SqlException {
        // Writes only the filled part of the buffer, then marks it empty for the next writes.
        writeChunk(buffer, bufferLen);
        bufferLen = 0;
    }

    @Override
    public String toString() {
        // This call is needed because it fills the shared output buffer that the lines below append
        // to.
        super.toString();

        output.appendText("\r\n\tFormat: ");
        output.appendText(PgpUtil.getLiteralFormatName(readChunkHeader()));
        output.appendText("\r\n\tFilename: ");
        output.appendText(getFilename());
        output.appendText("\r\n\tModification Date: ");
        PgpUtil.appendFormattedDate(getModificationTime(), "dd-MMM-yyyy HH:mm:ss", output);
        output.appendText("\r\n\tData: ");

        // Streamed packets print a placeholder instead of bytes, and add the limit only when a
        // downstream source is set.
        if (hasDownstream() || hasOutput()) {
            output.appendText("[Dynamic Data]");

            if (hasDownstream()) {
                output.appendText(", len = ");
                output.appendNumber(getLimit());
            }
        } else {

            // Formats 't' and 'u' print the data bytes as text; every other format goes through
            // appendEncodedTime.
            if (readChunkHeader() == 't' || readChunkHeader() == 'u') {
                PgpUtil.appendSlice(output, getData(), 0, getDataLength());
            } else {
                PgpUtil.appendEncodedTime(getData(), getDataLength(), output);
            }
        }

        return output.getString();
    }
}
