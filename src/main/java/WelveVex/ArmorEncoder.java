package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * OpenPGP ASCII armor (RFC 4880 section 6.2) and cleartext signed messages (section 7).
 *
 * Types: 0 MESSAGE, 1 PUBLIC KEY BLOCK, 2 PRIVATE KEY BLOCK, 3 MESSAGE, PART X/Y, 4 MESSAGE, PART X,
 * 5 SIGNATURE, 6 SIGNED MESSAGE (cleartext followed by an armored signature) and 99 for binary data
 * that is passed through without armor.
 *
 * Reading: decode, decodeChunk or readFrom parse the armor; the binary data is then given by
 * getData or read through readValue and readBytes, and the clear text of a signed message through
 * readClearText. Writing: setData and writeTo armor a whole buffer; setOutput, writeBytes,
 * writeClearText and finish armor a stream. The body is base64 in lines of 64 characters,
 * followed by "=" and the base64 of the 24-bit CRC of the data.
 */
class ArmorEncoder implements ByteSource, ByteSink8 {
    private static final String DASHES = "-----";
    private static final String[] TYPE_NAMES = {
        "MESSAGE", "PUBLIC KEY BLOCK", "PRIVATE KEY BLOCK", "MESSAGE, PART", "MESSAGE, PART",
        "SIGNATURE", "SIGNED MESSAGE"
    };
    private static final int CRC24_INIT = 0xB704CE;
    private static final int CRC24_POLY = 0x1864CFB;
    /** Bytes per base64 line: 48 bytes give 64 characters. */
    private static final int LINE_BYTES = 48;

    private int type = 0;
    private TextBuffer data = new TextBuffer();
    private Vector headerNames = new Vector();
    private Vector headerValues = new Vector();
    private TextBuffer hashHeader = new TextBuffer();
    private String clearText = "";
    private String hashName = "";
    private boolean splitHeaders = false;

    // reading state
    private int readPos = 0;
    private byte[] clearBytes = new byte[0];
    private int clearPos = 0;

    // streaming output state
    private OutputStream output = null;
    private boolean headerWritten = false;
    private boolean finished = false;
    private boolean lineStart = true;
    private int crc = CRC24_INIT;
    private TextBuffer pending = new TextBuffer();
    private TextBuffer signature = new TextBuffer();

    // told the size of each block readFrom reads
    private SequenceListener callback = null;

    public ArmorEncoder() {
    }

    public void setCallback(SequenceListener callback) {
        this.callback = callback;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data.getBytes();
    }

    public int getDataLength() {
        return data.length();
    }

    public int getLength() {
        return data.length();
    }

    public void setData(byte[] bytes, int length) {
        data.setBytes(bytes, length);
        readPos = 0;
    }

    public String getClearText() {
        return clearText;
    }

    /**
     * The signed text of a cleartext message, read as UTF-8.
     */
    public void setClearText(String text) {
        clearText = text == null ? "" : text;
    }

    /**
     * The values of the "Hash" headers of a cleartext signed message, joined with commas; empty
     * when there were none (MD5 is then meant, RFC 4880 7).
     */
    public String getHashHeader() {
        return hashHeader.getText();
    }

    public void setHashName(String name) {
        hashName = name == null ? "" : name;
    }

    /**
     * With split headers, a header value longer than 64 characters is written as several headers
     * of the same name.
     */
    public void setSplitHeaders(boolean split) {
        splitHeaders = split;
    }

    public int getHeaderCount() {
        return headerNames.size();
    }

    /**
     * Grows or shrinks the header list; new headers have empty names and values.
     */
    public void setHeaderCount(int count) {
        while (headerNames.size() < count) {
            headerNames.add("");
            headerValues.add("");
        }
        while (headerNames.size() > count) {
            headerNames.remove(headerNames.size() - 1);
            headerValues.remove(headerValues.size() - 1);
        }
    }

    public String getHeaderName(int index) {
        return (String) headerNames.get(index);
    }

    public void setHeaderName(int index, String name) {
        headerNames.set(index, name == null ? "" : name);
    }

    public String getHeaderValue(int index) {
        return (String) headerValues.get(index);
    }

    public void setHeaderValue(int index, String value) {
        headerValues.set(index, value == null ? "" : value);
    }

    /**
     * The index of the header with this name, compared without case, or -1.
     */
    public int findHeader(String name) {
        for (int i = 0; i < headerNames.size(); i++) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ reading

    /**
     * Decodes the armored text in input. Data that does not start with an armor line is taken as
     * binary (type 99) unless strict is set, which throws ApiException 101 instead.
     */
    public void decode(TextBuffer input, boolean strict) throws ApiException {
        decodeText(input.getBytes(), 0, input.length(), strict);
    }

    /**
     * Decodes the first armored block of input and removes it, with the text before it, from
     * input; the rest stays for the next call. Input without an armor line is taken as binary
     * (type 99) unless strict is set, and is consumed whole.
     */
    public void decodeChunk(TextBuffer input, boolean strict) throws ApiException {
        int used = decodeText(input.getBytes(), 0, input.length(), strict);
        TextBuffer rest = new TextBuffer();
        rest.append(input.getBytes(), used, input.length() - used);
        input.replaceWith(rest);
    }

    /**
     * Reads the whole stream and decodes it. An empty stream throws ApiException 141 unless
     * allowEmpty is set.
     */
    public void readFrom(InputStream in, boolean allowEmpty) throws ApiException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] chunk = new byte[65536];
        try {
            int n;
            while ((n = in.read(chunk, 0, chunk.length)) > 0) {
                all.write(chunk, 0, n);
                if (callback != null) {
                    callback.onSequence(n);
                }
            }
        } catch (IOException e) {
            throw new ApiException(e, 101, PgpUtil.getErrorMessage(101));
        }
        byte[] bytes = all.toByteArray();
        if (bytes.length == 0) {
            if (!allowEmpty) {
                throw new ApiException(141, PgpUtil.getErrorMessage(141));
            }
            type = 99;
            data.clear();
            readPos = 0;
            return;
        }
        // Armor is text, so a first byte with the high bit set means binary data.
        if (!PgpUtil.isAsciiByte(bytes[0])) {
            type = 99;
            data.setBytes(bytes, bytes.length);
            readPos = 0;
            return;
        }
        decodeText(bytes, 0, bytes.length, false);
    }

    public int readValue() throws SqlException {
        if (readPos >= data.length()) {
            return -1;
        }
        return data.getBytes()[readPos++] & 0xFF;
    }

    public int readBytes(byte[] buffer, int size) throws SqlException {
        int left = data.length() - readPos;
        if (left <= 0) {
            return -1;
        }
        int n = Math.min(left, size);
        System.arraycopy(data.getBytes(), readPos, buffer, 0, n);
        readPos += n;
        return n;
    }

    /**
     * For a cleartext signed message: with text set, the next bytes of the signed text (lines
     * joined with CR LF, dash escapes removed); otherwise the next bytes of the signature data.
     * Returns -1 when that part is used up.
     */
    public int readClearText(byte[] buffer, int size, boolean text) {
        if (!text) {
            return readBytes(buffer, size);
        }
        int left = clearBytes.length - clearPos;
        if (left <= 0) {
            return -1;
        }
        int n = Math.min(left, size);
        System.arraycopy(clearBytes, clearPos, buffer, 0, n);
        clearPos += n;
        return n;
    }

    private int decodeText(byte[] bytes, int offset, int length, boolean strict) throws ApiException {
        String text = new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
        int begin = text.indexOf(DASHES + "BEGIN PGP ");
        headerNames.clear();
        headerValues.clear();
        hashHeader.clear();
        clearText = "";
        clearBytes = new byte[0];
        clearPos = 0;
        readPos = 0;
        if (begin < 0) {
            if (strict) {
                throw new ApiException(101, PgpUtil.getErrorMessage(101));
            }
            type = 99;
            data.setBytes(bytes, length);
            return length;
        }
        int lineEnd = endOfLine(text, begin);
        String label = text.substring(begin + 15, lineEnd).trim();
        if (!label.endsWith(DASHES)) {
            throw new ApiException(102, PgpUtil.getErrorMessage(102));
        }
        label = label.substring(0, label.length() - 5);
        type = typeOf(label);
        int pos = nextLine(text, lineEnd);
        if (type == 6) {
            pos = readClearSigned(text, pos);
            begin = text.indexOf(DASHES + "BEGIN PGP SIGNATURE" + DASHES, pos);
            if (begin < 0) {
                throw new ApiException(101, PgpUtil.getErrorMessage(101));
            }
            pos = nextLine(text, endOfLine(text, begin));
            label = "SIGNATURE";
        }
        pos = readHeaders(text, pos, null);
        String end = DASHES + "END PGP " + label;
        int stop = text.indexOf(end, pos);
        if (stop < 0) {
            throw new ApiException(101, PgpUtil.getErrorMessage(101));
        }
        decodeBody(text.substring(pos, stop));
        int after = nextLine(text, endOfLine(text, stop));
        return Math.min(after, length);
    }

    private static int typeOf(String label) throws ApiException {
        if (label.startsWith("MESSAGE, PART")) {
            return label.indexOf('/') > 0 ? 3 : 4;
        }
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (i != 3 && i != 4 && TYPE_NAMES[i].equals(label)) {
                return i;
            }
        }
        throw new ApiException(102, PgpUtil.getErrorMessage(102));
    }

    /**
     * Reads "Name: value" lines up to the blank line; a line without a colon throws ApiException
     * 104. Hash headers of a cleartext message go to hashSink, when given.
     */
    private int readHeaders(String text, int pos, TextBuffer hashSink) throws ApiException {
        while (pos < text.length()) {
            int start = pos;
            int end = endOfLine(text, pos);
            String line = text.substring(pos, end).trim();
            pos = nextLine(text, end);
            if (line.length() == 0) {
                break;
            }
            int colon = line.indexOf(": ");
            if (colon <= 0) {
                // A body line without the blank line before it: the headers are over.
                if (isBase64Line(line)) {
                    return start;
                }
                throw new ApiException(104, PgpUtil.getErrorMessage(104));
            }
            String name = line.substring(0, colon);
            String value = line.substring(colon + 2);
            if (hashSink != null && name.equalsIgnoreCase("Hash")) {
                if (hashSink.length() > 0) {
                    hashSink.append(",");
                }
                hashSink.append(value);
            } else {
                headerNames.add(name);
                headerValues.add(value);
            }
        }
        return pos;
    }

    private static boolean isBase64Line(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '/' || c == '=')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the Hash headers and the dash-escaped text of a cleartext signed message, up to the
     * line before the signature. Returns the position of the signature line.
     */
    private int readClearSigned(String text, int pos) throws ApiException {
        pos = readHeaders(text, pos, hashHeader);
        StringBuilder clear = new StringBuilder();
        boolean first = true;
        while (pos < text.length()) {
            if (text.startsWith(DASHES + "BEGIN PGP SIGNATURE" + DASHES, pos)) {
                break;
            }
            int end = endOfLine(text, pos);
            String line = text.substring(pos, end);
            if (line.startsWith("- ")) {
                line = line.substring(2);
            }
            if (!first) {
                clear.append("\r\n");
            }
            clear.append(line);
            first = false;
            pos = nextLine(text, end);
        }
        // The text was read byte for byte (ISO-8859-1), so these are the bytes of the message.
        clearBytes = clear.toString().getBytes(StandardCharsets.ISO_8859_1);
        clearText = new String(clearBytes, StandardCharsets.UTF_8);
        clearPos = 0;
        return pos;
    }

    /**
     * Decodes the base64 lines; a line starting with "=" holds the CRC, which must match the data
     * or ApiException 103 is thrown.
     */
    private void decodeBody(String body) throws ApiException {
        StringBuilder b64 = new StringBuilder();
        String checksum = null;
        int pos = 0;
        while (pos < body.length()) {
            int end = endOfLine(body, pos);
            String line = body.substring(pos, end).trim();
            pos = nextLine(body, end);
            if (line.length() == 0) {
                continue;
            }
            if (line.charAt(0) == '=' && line.length() == 5) {
                checksum = line.substring(1);
                continue;
            }
            b64.append(line);
        }
        byte[] decoded;
        try {
            decoded = Base64.getDecoder().decode(b64.toString());
        } catch (IllegalArgumentException e) {
            throw new ApiException(e, 101, PgpUtil.getErrorMessage(101));
        }
        if (checksum != null) {
            byte[] expected;
            try {
                expected = Base64.getDecoder().decode(checksum);
            } catch (IllegalArgumentException e) {
                throw new ApiException(e, 103, PgpUtil.getErrorMessage(103));
            }
            int value = crc24(CRC24_INIT, decoded, 0, decoded.length);
            if (expected.length != 3 || ((expected[0] & 0xFF) << 16 | (expected[1] & 0xFF) << 8 | (expected[2] & 0xFF)) != value) {
                throw new ApiException(103, PgpUtil.getErrorMessage(103));
            }
        }
        data.setBytes(decoded, decoded.length);
        readPos = 0;
    }

    private static int endOfLine(String text, int pos) {
        int n = text.indexOf('\n', pos);
        if (n < 0) {
            n = text.length();
        }
        if (n > pos && text.charAt(n - 1) == '\r') {
            n--;
        }
        return n;
    }

    private static int nextLine(String text, int end) {
        if (end < text.length() && text.charAt(end) == '\r') {
            end++;
        }
        if (end < text.length() && text.charAt(end) == '\n') {
            end++;
        }
        return end;
    }

    // ------------------------------------------------------------------ writing

    /**
     * Writes the whole armored form of the data (or, for type 6, the clear text and the armored
     * signature held in the data) to out. Type 99 writes the data as it is.
     */
    public void writeTo(TextBuffer out) throws ApiException {
        if (type == 99) {
            out.append(data.getBytes(), data.length());
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (type == 6) {
            sb.append(DASHES).append("BEGIN PGP SIGNED MESSAGE").append(DASHES).append("\r\n");
            sb.append("Hash: ").append(hashName).append("\r\n\r\n");
            out.append(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.append(dashEscape(clearText).getBytes(StandardCharsets.UTF_8));
            sb.setLength(0);
            sb.append("\r\n");
            appendBlock(sb, "SIGNATURE", data.getBytes(), data.length());
        } else {
            appendBlock(sb, label(), data.getBytes(), data.length());
        }
        out.append(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    public void setOutput(OutputStream out) {
        output = out;
        headerWritten = false;
        finished = false;
        lineStart = true;
        crc = CRC24_INIT;
        pending.clear();
        signature.clear();
    }

    /**
     * Streams data: for type 99 it is written as it is; for type 6 it is the signature, armored
     * by finish; otherwise it is base64-encoded in full lines as it comes.
     */
    public void writeBytes(byte[] bytes, int length) throws ApiException {
        if (length <= 0) {
            return;
        }
        if (type == 99) {
            write(bytes, 0, length);
            return;
        }
        if (type == 6) {
            signature.append(bytes, length);
            return;
        }
        writeHeader();
        crc = crc24(crc, bytes, 0, length);
        pending.append(bytes, length);
        int full = pending.length() - pending.length() % LINE_BYTES;
        if (full > 0) {
            writeBase64(pending.getBytes(), 0, full);
            TextBuffer rest = new TextBuffer();
            rest.append(pending.getBytes(), full, pending.length() - full);
            pending.replaceWith(rest);
        }
    }

    /**
     * Streams the clear text of a cleartext signed message (type 6). With escape set, lines that
     * start with "-" are dash-escaped ("- " put before them), as RFC 4880 7.1 requires.
     */
    public void writeClearText(byte[] bytes, int length, boolean escape) throws ApiException {
        if (!headerWritten) {
            StringBuilder sb = new StringBuilder();
            sb.append(DASHES).append("BEGIN PGP SIGNED MESSAGE").append(DASHES).append("\r\n");
            sb.append("Hash: ").append(hashName).append("\r\n\r\n");
            writeText(sb.toString());
            headerWritten = true;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            byte b = bytes[i];
            if (escape && lineStart && b == '-') {
                out.write('-');
                out.write(' ');
            }
            out.write(b);
            lineStart = b == '\n';
        }
        byte[] escaped = out.toByteArray();
        write(escaped, 0, escaped.length);
    }

    /**
     * Ends the armor: the last base64 line, the CRC line and the END line (for type 6, the line
     * break after the text and the armored signature). With flushOutput the stream is flushed.
     */
    public void finish(boolean flushOutput) throws ApiException {
        if (finished) {
            return;
        }
        finished = true;
        if (type == 6) {
            StringBuilder sb = new StringBuilder();
            if (!headerWritten) {
                sb.append(DASHES).append("BEGIN PGP SIGNED MESSAGE").append(DASHES).append("\r\n");
                sb.append("Hash: ").append(hashName).append("\r\n\r\n");
            }
            sb.append("\r\n");
            appendBlock(sb, "SIGNATURE", signature.getBytes(), signature.length());
            writeText(sb.toString());
        } else if (type != 99) {
            writeHeader();
            if (pending.length() > 0) {
                writeBase64(pending.getBytes(), 0, pending.length());
                pending.clear();
            }
            StringBuilder sb = new StringBuilder();
            sb.append('=').append(crcText(crc)).append("\r\n");
            sb.append(DASHES).append("END PGP ").append(label()).append(DASHES).append("\r\n");
            writeText(sb.toString());
        }
        if (flushOutput) {
            flush();
        }
    }

    public void setEnabled(boolean enabled) throws ApiException {
        finish(enabled);
    }

    public void flush() throws ApiException {
        if (output == null) {
            return;
        }
        try {
            output.flush();
        } catch (IOException e) {
            throw new ApiException(e, 106, PgpUtil.getErrorMessage(106));
        }
    }

    private String label() {
        if (type >= 0 && type < TYPE_NAMES.length) {
            return TYPE_NAMES[type];
        }
        return TYPE_NAMES[0];
    }

    private void writeHeader() throws ApiException {
        if (headerWritten) {
            return;
        }
        headerWritten = true;
        StringBuilder sb = new StringBuilder();
        sb.append(DASHES).append("BEGIN PGP ").append(label()).append(DASHES).append("\r\n");
        appendHeaders(sb);
        sb.append("\r\n");
        writeText(sb.toString());
    }

    private void appendBlock(StringBuilder sb, String label, byte[] bytes, int length) {
        sb.append(DASHES).append("BEGIN PGP ").append(label).append(DASHES).append("\r\n");
        appendHeaders(sb);
        sb.append("\r\n");
        for (int i = 0; i < length; i += LINE_BYTES) {
            int n = Math.min(LINE_BYTES, length - i);
            sb.append(Base64.getEncoder().encodeToString(copy(bytes, i, n))).append("\r\n");
        }
        sb.append('=').append(crcText(crc24(CRC24_INIT, bytes, 0, length))).append("\r\n");
        sb.append(DASHES).append("END PGP ").append(label).append(DASHES).append("\r\n");
    }

    private void appendHeaders(StringBuilder sb) {
        for (int i = 0; i < headerNames.size(); i++) {
            String name = (String) headerNames.get(i);
            String value = (String) headerValues.get(i);
            if (name.length() == 0) {
                continue;
            }
            if (splitHeaders) {
                while (value.length() > 64) {
                    sb.append(name).append(": ").append(value, 0, 64).append("\r\n");
                    value = value.substring(64);
                }
            }
            sb.append(name).append(": ").append(value).append("\r\n");
        }
    }

    private void writeBase64(byte[] bytes, int offset, int length) throws ApiException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i += LINE_BYTES) {
            int n = Math.min(LINE_BYTES, length - i);
            sb.append(Base64.getEncoder().encodeToString(copy(bytes, offset + i, n))).append("\r\n");
        }
        writeText(sb.toString());
    }

    private void writeText(String text) throws ApiException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        write(bytes, 0, bytes.length);
    }

    private void write(byte[] bytes, int offset, int length) throws ApiException {
        if (output == null) {
            throw new ApiException(106, PgpUtil.getErrorMessage(106));
        }
        try {
            output.write(bytes, offset, length);
        } catch (IOException e) {
            throw new ApiException(e, 106, PgpUtil.getErrorMessage(106));
        }
    }

    private static String dashEscape(String text) {
        StringBuilder sb = new StringBuilder();
        boolean start = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (start && c == '-') {
                sb.append("- ");
            }
            sb.append(c);
            start = c == '\n';
        }
        return sb.toString();
    }

    private static byte[] copy(byte[] bytes, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(bytes, offset, out, 0, length);
        return out;
    }

    private static String crcText(int value) {
        byte[] b = { (byte) (value >> 16), (byte) (value >> 8), (byte) value };
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * CRC-24 of RFC 4880 6.1, continued from crc over the given bytes.
     */
    static int crc24(int crc, byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= CRC24_POLY;
                }
            }
        }
        return crc & 0xFFFFFF;
    }
}
