package WelveVex;

/**
 * The header compression state of an HTTP/2 connection (HPACK): the header table the encoder
 * fills for the frames sent and the one the decoder fills for the frames received, the largest
 * table size the peer may ask for (SETTINGS_HEADER_TABLE_SIZE), the table size it last asked for,
 * the names of the headers that are never indexed, and the log of the connection.
 */
final class Http2Session {
    /** SETTINGS_HEADER_TABLE_SIZE when the settings do not give one. */
    static final int DEFAULT_HEADER_TABLE_SIZE = 4096;

    private final HeaderTable encoderHeaderTable = new HeaderTable();
    private final HeaderTable decoderHeaderTable = new HeaderTable();
    private final int maxTableSize;
    private int headerTableSize;
    private final String sensitiveHeaders;
    private final ErrorSink logger;

    /**
     * @param maxTableSize the SETTINGS_HEADER_TABLE_SIZE of the connection
     * @param sensitiveHeaders comma-separated header names sent without indexing, or ""
     * @param logger the log of the connection, or null for none
     */
    Http2Session(int maxTableSize, String sensitiveHeaders, ErrorSink logger) {
        this.maxTableSize = maxTableSize;
        this.headerTableSize = maxTableSize;
        this.sensitiveHeaders = sensitiveHeaders == null ? "" : sensitiveHeaders;
        this.logger = logger;
    }

    public HeaderTable getEncoderHeaderTable() {
        return encoderHeaderTable;
    }

    public HeaderTable getDecoderHeaderTable() {
        return decoderHeaderTable;
    }

    public String getSensitiveHeaders() {
        return sensitiveHeaders;
    }

    public int getMaxTableSize() {
        return maxTableSize;
    }

    /** The table size the peer asked for in a dynamic table size update. */
    public void setHeaderTableSize(int size) {
        this.headerTableSize = size;
    }

    /**
     * Writes a line to the log of the connection: "Error" at level 1, "Info" at level 2 and any
     * other level ("Verbose", "Debug") at level 3.
     */
    public void log(String message, String level) {
        if (logger == null) {
            return;
        }
        int n = 3;
        if ("Error".equalsIgnoreCase(level)) {
            n = 1;
        } else if ("Info".equalsIgnoreCase(level)) {
            n = 2;
        }
        logger.log(n, "[HTTP/2]", message);
    }
}
