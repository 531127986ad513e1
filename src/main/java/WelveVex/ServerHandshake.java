package WelveVex;

/**
 * Receives the fields of the MySQL server's initial handshake (protocol version 10).
 */
public class ServerHandshake extends BaseFlags {
    private byte protocolVersion;
    private String serverVersion;
    private int threadId;
    private byte[] seed;
    private int capabilities;
    private int charsetIndex;
    private int serverStatus;
    private String authPluginName;

    public void setFields(byte protocolVersion, String serverVersion, int threadId, byte[] seed, int seedLength,
            int capabilities, int charsetIndex, int serverStatus, String authPluginName) {
        this.protocolVersion = protocolVersion;
        this.serverVersion = serverVersion;
        this.threadId = threadId;
        this.seed = new byte[seedLength];
        System.arraycopy(seed, 0, this.seed, 0, seedLength);
        this.capabilities = capabilities;
        this.charsetIndex = charsetIndex;
        this.serverStatus = serverStatus;
        this.authPluginName = authPluginName;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public int getThreadId() {
        return threadId;
    }

    public byte[] getSeed() {
        return seed;
    }

    public int getCapabilities() {
        return capabilities;
    }

    /**
     * The capability flags the server announced.
     */
    public int getServerFlags() {
        return capabilities;
    }

    public int getCharsetIndex() {
        return charsetIndex;
    }

    public int getServerStatus() {
        return serverStatus;
    }

    public String getAuthPluginName() {
        return authPluginName;
    }
}
