/*
 * Looks up the mail exchangers for a domain with a DNS MX query sent over UDP. sendQuery builds
 * the query packet, sends it, and blocks on the shared lock until activeRequestId is cleared or
 * the timeout passes. deliverResult clears it for the matching response, and onError also clears
 * it. onDataReceived parses each response, using readName for possibly compressed names, passes
 * every IN MX record to deliverResult and so to the optional listener, and keeps the
 * lowest-preference exchange in host. The result code and error message live in the base class's
 * remote port and remote host fields.
 */
package WelveVex;

public class MxLookup extends UdpControl {
    private String host = "";
    private String domain = "";
    /**
     * Next query ID written into the packet header; sendQuery and setRequestId keep it between 1
     * and 32767.
     */
    protected int requestId = 1;
    /**
     * ID of the query a sendQuery call is waiting for. 0 means no call is waiting, which sendQuery
     * requires before it starts.
     */
    private int activeRequestId = 0;
    private String statusMessage = "";
    /**
     * Set only when the dnsNio object implements EventListener4; otherwise results are not
     * forwarded.
     */
    private EventListener4 listener = null;

    public MxLookup(Object dnsNio, Object parent) {
        super(dnsNio, parent);
        if (dnsNio instanceof EventListener4) {
            this.listener = (EventListener4) dnsNio;
        }
        open();
    }

    @Override
    public void reset() {
        open();
    }

    private void open() {
        this.host = "";
        this.domain = "";
        this.requestId = 1;
        this.activeRequestId = 0;
        this.statusMessage = "";
        try {
            // Stores 53 as the result code through the remote port field; a failure there is
            // ignored, so reset cannot throw.
            setErrorCode(53);
        } catch (SqlException e) {
        }
    }

    public void sendQuery(String domain) throws SqlException {
        synchronized (this.lock) {
            // A null or empty domain sends nothing: it clears the state and deactivates the
            // control, ignoring failures. onClose uses this path.
            if (domain == null || domain.length() == 0) {
                this.host = "";
                this.statusMessage = "";
                this.activeRequestId = 0;
                try {
                    setActive(false);
                    return;
                } catch (SqlException e) {
                    return;
                }
            }
            // Only one lookup may wait at a time; a second call fails with code 530.
            if (this.activeRequestId != 0) {
                throw new SqlException(530, "Busy performing current action.");
            }
            // With a timeout of 0, activeRequestId stays 0. The wait loop is then skipped and the
            // call returns right after sending, leaving results to the listener.
            if (this.timeout > 0) {
                this.activeRequestId = this.requestId;
            }
        }
        this.host = "";
        this.statusMessage = "";
        this.domain = domain;
        byte[] b = TextCodec.stringToPlatformBytes(domain);
        int offset = domain.lastIndexOf(64) + 1;
        // 12-byte header, the labels with their length bytes, the terminator, then type and class
        byte[] packet = new byte[13 + domain.length() - offset + 5];
        // For example.com (11 characters) the packet is 13 + 11 + 5 = 29 bytes: 12 header bytes,
        // 1+7+1+3 label bytes, a 0 terminator and 4 bytes of type and class.
        int pos = 0;
        packet[pos++] = (byte) (this.requestId >> 8);
        packet[pos++] = (byte) (this.requestId & 255);
        // Flags byte 0x01 sets Recursion Desired; bytes 4-5 give one question, and the other
        // counts stay 0.
        packet[pos++] = 1;
        packet[pos++] = 0;
        packet[pos++] = 0;
        packet[pos++] = 1;
        packet[pos++] = 0;
        packet[pos++] = 0;
        packet[pos++] = 0;
        packet[pos++] = 0;
        packet[pos++] = 0;
        packet[pos++] = 0;
        int next;
        do {
            // Each dot-separated label is written as a length byte followed by its bytes.
            next = domain.indexOf(46, offset);
            int length = next == -1 ? domain.length() - offset : next - offset;
            packet[pos++] = (byte) length;
            System.arraycopy(b, offset, packet, pos, length);
            pos += length;
            offset = next + 1;
        } while (next != -1);
        packet[pos++] = 0;
        // query type 15 (MX), class 1 (IN)
        packet[pos++] = 0;
        packet[pos++] = 15;
        packet[pos++] = 0;
        packet[pos++] = 1;
        // Advances the ID within 15 bits and skips 0: from 32767, the increment gives 32768, the
        // mask gives 0, and the check makes it 1.
        this.requestId++;
        this.requestId &= Short.MAX_VALUE;
        if (this.requestId == 0) {
            this.requestId++;
        }
        try {
            long timeBase = System.currentTimeMillis();
            if (!isActive()) {
                setActive(true);
            }
            sendBytes(packet);
            synchronized (this.lock) {
                while (isActive() && this.activeRequestId != 0) {
                    // The deadline is timeBase + timeout * timeoutFactor milliseconds, measured
                    // from before the send.
                    int remaining = (int) (timeBase + this.timeout * this.timeoutFactor - System.currentTimeMillis());
                    if (remaining <= 0) {
                        throw new SqlException(201, "Timeout.");
                    }
                    waitForEvent(remaining);
                }
            }
        } finally {
            synchronized (this.lock) {
                // Cleared on every exit, including timeout and send failure, so the next call is
                // not rejected as busy.
                this.activeRequestId = 0;
            }
        }
    }

    @Override
    void onClose() {
        sendQuery(null);
    }

    public int getResultCode() {
        return getRemotePort();
    }

    public void setErrorCode(int errorMessage) throws SqlException {
        setRemotePort(errorMessage);
    }

    public String getErrorMessage() {
        return getRemoteHost();
    }

    public void setHost(String uiHost) throws SqlException {
        setRemoteHost(uiHost);
    }

    public boolean isIdle() {
        return this.activeRequestId == 0;
    }

    public int getRequestId() {
        int i;
        synchronized (this.lock) {
            i = this.requestId;
        }
        return i;
    }

    public void setRequestId(int newRequestId) throws SqlException {
        synchronized (this.lock) {
            // Accepts 1 to 32767, the range sendQuery keeps by masking; anything else fails with
            // code 202.
            if (newRequestId < 1 || newRequestId > Short.MAX_VALUE) {
                throw new SqlException(202, "RequestId out of range.");
            }
            this.requestId = newRequestId;
        }
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    /**
     * Appends the name at index to buff as dot-joined labels. It returns the offset just past the
     * name where it appears: after the 0 terminator, or 2 bytes past the first compression
     * pointer. An index past the end or a truncated name returns bytes.length.
     */
    private int readName(byte[] bytes, int index, StringBuffer buff) {
        if (index >= bytes.length) {
            return bytes.length;
        }
        int goBack = 0;
        int jumps = 0;
        while (index < bytes.length && bytes[index] != 0) {
            // A length byte with either top bit set starts a 2-byte pointer whose low 14 bits give
            // the new offset. For example, C0 0C at offset 40 continues at 12, and the method
            // returns 42.
            if ((bytes[index] & 192) > 0) {
                // Allowing at most bytes.length jumps stops pointer loops.
                if (index + 1 >= bytes.length || ++jumps > bytes.length) {
                    return bytes.length;
                }
                if (goBack == 0) {
                    goBack = index + 2;
                }
                index = TextCodec.readIntBigEndian(bytes, index, 2) & 16383;
            } else {
                int length = bytes[index];
                if (index + 1 + length > bytes.length) {
                    return bytes.length;
                }
                if (buff.length() > 0) {
                    buff.append('.');
                }
                buff.append(TextCodec.bytesToLatin1StringRange(bytes, index + 1, length));
                index += length + 1;
            }
        }
        if (index >= bytes.length) {
            return bytes.length;
        }
        return goBack > 0 ? goBack : index + 1;
    }

    @Override
    public void onDataReceived(byte[] bytes, String remoteHost, int remotePort) {
        StringBuffer name = new StringBuffer();
        // Responses shorter than the 12-byte header are ignored.
        if (bytes.length >= 12) {
            int responseId = TextCodec.readIntBigEndian(bytes, 0, 2);
            // The low four bits of the fourth byte are the DNS response code. A nonzero code is
            // delivered as the status, with the question name, which starts at offset 12, as the
            // query.
            int flags = bytes[3] & 15;
            int index = 12;
            if (flags != 0) {
                switch (flags) {
                    case 1:
                        this.statusMessage = "Format error";
                        break;
                    case 2:
                        this.statusMessage = "Server failure";
                        break;
                    case 3:
                        this.statusMessage = "Name error";
                        break;
                    case 4:
                        this.statusMessage = "Not implemented";
                        break;
                    case 5:
                        this.statusMessage = "Refused";
                        break;
                    default:
                        this.statusMessage = "Unknown Error";
                        break;
                }
                readName(bytes, index, name);
                deliverResult(responseId, name.toString(), "", 0, 0, flags, this.statusMessage, false);
                return;
            }
            int questions = TextCodec.readIntBigEndian(bytes, 4, 2);
            int answers = TextCodec.readIntBigEndian(bytes, 6, 2);
            TextCodec.readIntBigEndian(bytes, 8, 2);
            TextCodec.readIntBigEndian(bytes, 10, 2);
            // A response without answers is delivered with status 100.
            if (answers == 0) {
                this.statusMessage = "No mail servers were found.";
                deliverResult(responseId, name.toString(), "", 0, 0, 100, this.statusMessage, false);
                return;
            }
            for (int i = 0; i < questions; i++) {
                // Each question is skipped as its name plus 4 bytes of type and class.
                index = readName(bytes, index, name) + 4;
            }
            String bestServer = "";
            int bestPriority = 65535;
            for (int i2 = 0; i2 < answers; i2++) {
                StringBuffer sb = new StringBuffer();
                int endOfName = readName(bytes, index, sb);
                // An answer needs 10 fixed bytes after its name (type, class, TTL, data length); a
                // record that is cut short stops the loop.
                if (endOfName + 10 > bytes.length) {
                    break;
                }
                int type = TextCodec.readIntBigEndian(bytes, endOfName, 2);
                int index3 = endOfName + 2;
                int klass = TextCodec.readIntBigEndian(bytes, index3, 2);
                int index4 = index3 + 2;
                int ttl = TextCodec.readIntBigEndian(bytes, index4, 4);
                int index5 = index4 + 4;
                int rdlength = TextCodec.readIntBigEndian(bytes, index5, 2);
                int index6 = index5 + 2;
                // An MX record's data is a 2-byte preference followed by the exchange name.
                if (type == 15 && klass == 1 && index6 + 2 <= bytes.length) {
                    int priority = TextCodec.readIntBigEndian(bytes, index6, 2);
                    StringBuffer exchange = new StringBuffer();
                    readName(bytes, index6 + 2, exchange);
                    // The lower preference wins; on a tie the earlier record is kept.
                    if (priority < bestPriority) {
                        bestPriority = priority;
                        bestServer = exchange.toString();
                    }
                    // If no answer is an IN MX record, nothing is delivered from this path.
                    deliverResult(responseId, name.toString(), exchange.toString(), priority, ttl, flags, "OK", false);
                }
                // The next record starts after this record's data, whatever its type.
                index = index6 + rdlength;
            }
            this.host = bestServer;
            this.statusMessage = "OK";
        }
    }

    public int getRetryCount() {
        return 0;
    }

    public void deliverResult(int requestId, String query, String server, int priority, int timeToLive, int status, String message, boolean lastResult) {
        // Only the awaited ID clears activeRequestId and wakes waiters on the lock; other IDs
        // still reach the listener.
        if (requestId == this.activeRequestId) {
            this.activeRequestId = 0;
            PlatformUtils.notifyAllOn(this.lock);
        }
        if (this.listener != null) {
            this.listener.onRecord(requestId, query, server, priority, timeToLive, status, message, lastResult);
        }
    }

    @Override
    public void onError(int code, String description) {
        // Clears the awaited ID without notifying, so a waiting sendQuery sees it only when its
        // current wait returns.
        this.activeRequestId = 0;
        if (this.listener != null) {
            this.listener.onError(code, description);
        }
    }
}
