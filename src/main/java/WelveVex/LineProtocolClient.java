package WelveVex;

/**
 * The base of the line protocol clients (POP3, IMAP): a TcpClient whose subclass names the
 * protocol it speaks in initState, which runs before each connection opens.
 *
 * In line mode each whole line received is the response. A protocol that receives a counted
 * block of data (an IMAP literal) leaves line mode (setLineTerminator with no line end): the bytes
 * then gather in inBuffer, as many as readLimit asks for while listening, and line mode takes back
 * what was not used.
 *
 * An action (beginAction) runs under an idle timer: while the mode is not 0, a wait ends with
 * error 201 when nothing was received for Timeout seconds. resetTimer stops it and restoreTimer
 * starts it again.
 */
public abstract class LineProtocolClient extends TcpClient {

    /**
     * The count of bytes still to be read in a block of data; 0 when none is being read.
     */
    public static class ReadLimit {
        private int remaining = 0;

        public int getRemaining() {
            return remaining;
        }

        public void setRemaining(int count) {
            remaining = Math.max(0, count);
        }
    }

    /** The bytes received outside line mode, not yet taken by the protocol. */
    protected final ByteBuilder inBuffer = new ByteBuilder();
    /** The bytes of a block still to be read outside line mode. */
    protected final ReadLimit readLimit = new ReadLimit();
    /** The thread of the action the idle timer runs for; null while the timer is off. */
    protected Thread timeoutThread = null;
    /** The thread that last read what the server sent (doEvents); null before the first read. */
    protected Thread eventThread = null;
    /** The local file an upload reads or a download writes; empty when a stream is used. */
    protected String localFile = "";
    /** The stream an upload reads when no local file is set. */
    protected java.io.InputStream uploadStream = null;

    private int encodingMode = 0;
    private int mode = 1;
    private boolean listening = true;
    private boolean lineMode = false;
    private boolean lineReceived = false;
    private boolean secureLogin = true;
    private int readBufferSize = 16384;
    private int blockSize = 65536;
    private int dataTimeout = 0;
    private long idleSince = 0L;
    private final StringBuilder partialLine = new StringBuilder();

    public LineProtocolClient(Object system, Object owner) {
        super(system, owner);
    }

    @Override
    protected void beforeConnect() {
        initState();
    }

    /**
     * Sets protocolMode to the protocol the subclass speaks; the base knows none.
     */
    void initState() {
        protocolMode = 0;
    }

    /**
     * The encoding mode of the text sent and received; the subclass gives it its meaning.
     */
    public int getEncodingMode() {
        return encodingMode;
    }

    public void setEncodingMode(int mode) {
        encodingMode = mode;
    }

    /**
     * The wait mode: while it is not 0, waits end after Timeout seconds without data; 0 waits
     * without limit.
     */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * While true, the login command is written to the log with the password as asterisks.
     */
    public boolean isSecureLogin() {
        return secureLogin;
    }

    public void setSecureLogin(boolean value) {
        secureLogin = value;
    }

    /**
     * The character set of the search criteria sent: the one the text is sent in; empty when
     * none is known.
     */
    public String getSortCharset() {
        return textCodec.getCharset();
    }

    /**
     * The most bytes of a block read in one pass.
     */
    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * True when received data goes to an output file or stream.
     */
    public boolean hasOutput() {
        return outputFile.length() > 0 || outputStream != null;
    }

    /**
     * Outside line mode, received data is read only while listening. A wait for a response
     * listens.
     */
    public void setListening(boolean value) {
        listening = value;
    }

    /**
     * Sets the line end; with none, received bytes gather in inBuffer. The received bytes not yet
     * handed on move with the mode: into inBuffer when line mode ends, back before the next lines
     * when it starts again.
     */
    @Override
    public void setLineTerminator(byte[] terminator) {
        super.setLineTerminator(terminator);
        boolean toLineMode = terminator != null && terminator.length > 0;
        if (lineMode && !toLineMode) {
            byte[] rest = takeReceived();
            if (rest.length > 0) {
                inBuffer.appendBytes(rest);
            }
        } else if (!lineMode && toLineMode && inBuffer.size() > 0) {
            unread(inBuffer.toByteArray());
            inBuffer.clear();
        }
        lineMode = toLineMode;
    }

    /**
     * Starts an action: no error kept, and the idle timer runs for the calling thread.
     */
    void beginAction() {
        prepare();
        restoreTimer(Thread.currentThread());
    }

    /**
     * Stops the idle timer.
     */
    void resetTimer() {
        timeoutThread = null;
    }

    /**
     * Starts the idle timer again for the given thread (as resetTimer found it); null leaves it off.
     */
    void restoreTimer(Thread thread) {
        timeoutThread = thread;
        idleSince = System.currentTimeMillis();
    }

    /**
     * Sets the seconds the connection has been idle; 0 starts the count anew.
     */
    void setIdleTimer(int seconds) {
        idleSince = System.currentTimeMillis() - seconds * 1000L;
    }

    /**
     * Reads what the server sent. With the idle timer on and a wait mode other than 0, Timeout
     * seconds without data end the action with error 201 and close the connection. Outside line
     * mode, nothing is read while not listening or while inBuffer holds the bytes readLimit asks
     * for, and a block that can no longer come (the connection is closed) ends with error 107.
     */
    @Override
    public void doEvents() {
        eventThread = Thread.currentThread();
        if (timeoutThread != null && mode != 0 && getTimeout() > 0
                && System.currentTimeMillis() - idleSince > getTimeout() * 1000L) {
            raiseError(new ApiException(201, "Timeout."));
            try {
                abort(false, true);
            } catch (ApiException ignored) {
            }
            return;
        }
        if (!lineMode && readLimit.getRemaining() > 0 && !isConnected() && !hasPendingData()) {
            raiseError(new ApiException(107, "Not connected."));
            return;
        }
        if (!lineMode && (!listening || (readLimit.getRemaining() > 0 && inBuffer.size() >= readLimit.getRemaining()))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        super.doEvents();
    }

    /**
     * Outside line mode the bytes gather in inBuffer. In line mode a whole line becomes the
     * response; the base takes it too while sendWithArg waits.
     */
    @Override
    public void onData(byte[] buff, boolean endOfLine) {
        idleSince = System.currentTimeMillis();
        if (!lineMode) {
            inBuffer.appendBytes(buff);
            return;
        }
        super.onData(buff, endOfLine);
        partialLine.append(decodeResponse(buff, 0, buff.length));
        if (endOfLine) {
            response = partialLine.toString();
            partialLine.setLength(0);
            lineReceived = true;
        }
    }

    /**
     * The text of the received line bytes: each byte one character (ISO-8859-1); a subclass may
     * decode them in its own character set.
     */
    protected String decodeResponse(byte[] data, int offset, int count) {
        return new String(data, offset, count, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * Waits, listening, for the next whole line, which is then in response. An error met (a
     * timeout, a lost connection) is thrown; it stays in lastError.
     */
    void waitForResponse() throws ApiException {
        lineReceived = false;
        listening = true;
        while (!lineReceived && lastError == null) {
            if (!isConnected() && !hasPendingData()) {
                raiseError(new ApiException(107, "Not connected."));
                break;
            }
            doEvents();
        }
        if (lastError != null) {
            throw lastError;
        }
    }

    /**
     * Sends the text in the character set of the text codec.
     */
    public void sendString(String text) throws ApiException {
        send(textCodec.encode(text));
    }

    /**
     * Sends the bytes and waits for the reply line, which is then in response.
     */
    public void sendPacketAndWait(byte[] data) throws ApiException {
        send(data);
        waitForResponse();
    }

    /**
     * The count of the words of a list separated by white space; a quoted string ("a b") or a
     * parenthesized list counts as one word.
     */
    public int countTokens(String list) {
        if (list == null) {
            return 0;
        }
        int count = 0;
        int i = 0;
        int n = list.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(list.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            count++;
            int depth = 0;
            boolean quoted = false;
            while (i < n && (quoted || depth > 0 || !Character.isWhitespace(list.charAt(i)))) {
                char c = list.charAt(i);
                if (quoted) {
                    if (c == '\\') {
                        i++;
                    } else if (c == '"') {
                        quoted = false;
                    }
                } else if (c == '"') {
                    quoted = true;
                } else if (c == '(') {
                    depth++;
                } else if (c == ')' && depth > 0) {
                    depth--;
                }
                i++;
            }
        }
        return count;
    }

    /**
     * Ends the session; the base closes the connection gracefully, a protocol sends its own
     * command first.
     */
    public void logout() throws ApiException {
        disconnect();
    }

    /**
     * Sets the object the component reports to, as setListener does.
     */
    public void setTarget(Object target) {
        setListener(target);
    }

    /**
     * The host to connect to, as setRemoteHost takes it; a subclass may read a URL from it.
     */
    public void setUrl(String url) {
        setRemoteHost(url);
    }

    /**
     * Sets the port to connect to, as setRemotePort does.
     */
    public void setPort(int port) {
        setRemotePort(port);
    }

    /**
     * True starts TLS as soon as the connection opens (implicit mode); false leaves implicit mode
     * for no TLS and keeps any other mode.
     */
    public void setImplicitSsl(boolean value) {
        if (value) {
            setSslStartMode(sslImplicit);
        } else if (getSslStartMode() == sslImplicit) {
            setSslStartMode(sslNone);
        }
    }

    /**
     * The port the connection goes to: RemotePort, or the protocol's default port when none is set.
     */
    public int getPort2() {
        return getRemotePort() > 0 ? getRemotePort() : sentinel;
    }

    /**
     * True connects when not connected; false closes the connection, as setConnected does.
     */
    public void setConnection(boolean connect) throws ApiException {
        setConnected(connect);
    }

    /**
     * Closes the connection at once, without events.
     */
    void closeConnection2() {
        closeConnection();
    }

    /**
     * Ends the session: the connection is closed at once.
     */
    public void closeSession() throws ApiException {
        closeConnection2();
    }

    /**
     * Reads what the server sent for up to timeout milliseconds (once when timeout is 0); an
     * error met is thrown.
     */
    void pollEvents(int timeout) throws ApiException {
        long end = System.currentTimeMillis() + timeout;
        do {
            doEvents();
        } while (lastError == null && System.currentTimeMillis() < end);
        if (lastError != null) {
            throw lastError;
        }
    }

    /**
     * Keeps the error for the caller of the operation; an exception that is no ApiException is
     * wrapped, null clears it.
     */
    void setLastError(Exception error) {
        lastError = error == null || error instanceof ApiException ? (ApiException) error : new ApiException(error);
    }

    /**
     * The error kept for the operation (one met in an event, a timeout); null when none.
     */
    ApiException getFailureStatus() {
        return lastError;
    }

    /**
     * Sets the local file an upload reads or a download writes.
     */
    public void setLocalFile(String fileName) {
        localFile = fileName == null ? "" : fileName;
    }

    /**
     * Sets the Timeout in seconds, as setTimeout does.
     */
    public void setTimeoutSeconds(int seconds) throws ApiException {
        setTimeout(seconds);
    }

    /**
     * The seconds a wait for the data of a transfer may take; 0 uses Timeout.
     */
    public void setDataTimeout(int seconds) {
        dataTimeout = seconds < 0 ? 0 : seconds;
    }

    /**
     * The size of the blocks data is moved in.
     */
    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int size) {
        blockSize = size;
    }

    /**
     * Sets the stream an upload reads when no local file is set.
     */
    public void setInputStream(java.io.InputStream stream) {
        uploadStream = stream;
    }

    /**
     * A connection event (connected, disconnected); nothing unless a subclass overrides it.
     */
    public void fireConnectionStatus(String event, int statusCode, String description, String extra) {
    }

    @Override
    public void onConnected(int id, String txt) {
        fireConnectionStatus("Connected", id, txt, "");  //NON-NLS
    }

    @Override
    public void onDisconnected(int id, String txt) {
        fireConnectionStatus("Disconnected", id, txt, "");  //NON-NLS
    }
}
