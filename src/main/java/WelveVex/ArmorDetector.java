package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * Looks at the start of a message to tell a PEM armored one ("-----BEGIN ...-----" line) from
 * plain input. Input is held back (feed hands on nothing) until the decision can be made; from
 * then on feed hands the data on through getBuffer, getOffset and getLength. For PEM input the BEGIN line and everything
 * from the END line on are left out, so only the Base64 body is handed on.
 */
class ArmorDetector {

    private static final byte[] ARMOR_START = {'-', '-', '-', '-', '-', 'B', 'E', 'G', 'I', 'N'};

    private ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean decided = false;
    private boolean pem = false;
    private boolean ended = false;

    private byte[] buffer = new byte[0];
    private int offset = 0;
    private int length = 0;

    /**
     * Takes the next chunk. Returns true when the data to go on with is to be read through
     * getBuffer, getOffset and getLength; that is empty while the start of the message is still
     * held back.
     */
    public boolean feed(byte[] data, int off, int len) {
        if (!decided) {
            pending.write(data, off, len);
            byte[] held = pending.toByteArray();
            int start = skipWhitespace(held, 0);
            int compared = Math.min(ARMOR_START.length, held.length - start);
            for (int i = 0; i < compared; i++) {
                if (held[start + i] != ARMOR_START[i]) {
                    // not armored: everything held back goes on as it is
                    decide(false, held, 0);
                    return true;
                }
            }
            if (compared < ARMOR_START.length) {
                return holdBack();
            }
            // armored: the body starts after the end of the BEGIN line
            int lineEnd = start;
            while (lineEnd < held.length && held[lineEnd] != '\n') {
                lineEnd++;
            }
            if (lineEnd >= held.length) {
                return holdBack();
            }
            decide(true, held, lineEnd + 1);
            return true;
        }
        setOutput(data, off, len);
        return true;
    }

    /**
     * Ends the input: returns what is still held back (null when nothing is) and hands on all
     * later input as it is.
     */
    public byte[] flush() {
        if (decided) {
            return null;
        }
        byte[] held = pending.toByteArray();
        pending = new ByteArrayOutputStream();
        decided = true;
        return held.length > 0 ? held : null;
    }

    public boolean isPem() {
        return pem;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    // Nothing goes on yet: the chunk is kept until the armor can be told.
    private boolean holdBack() {
        buffer = new byte[0];
        offset = 0;
        length = 0;
        return true;
    }

    private void decide(boolean armored, byte[] held, int bodyStart) {
        decided = true;
        pem = armored;
        pending = new ByteArrayOutputStream();
        setOutput(held, bodyStart, held.length - bodyStart);
    }

    private void setOutput(byte[] data, int off, int len) {
        buffer = data;
        offset = off;
        length = len;
        if (!pem) {
            return;
        }
        if (ended) {
            length = 0;
            return;
        }
        // The Base64 alphabet holds no '-', so the first one starts the END line.
        for (int i = off; i < off + len; i++) {
            if (data[i] == '-') {
                length = i - off;
                ended = true;
                break;
            }
        }
    }

    private static int skipWhitespace(byte[] data, int pos) {
        while (pos < data.length && (data[pos] == ' ' || data[pos] == '\t' || data[pos] == '\r' || data[pos] == '\n')) {
            pos++;
        }
        return pos;
    }
}
