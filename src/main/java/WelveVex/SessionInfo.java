package WelveVex;

/**
 * What the server tells of a connected session: the client's address and port, and the message
 * the session holds.
 */
final class SessionInfo {
    public final String remoteHost;
    public final int remotePort;
    public final String message;

    public SessionInfo(String remoteHost, int remotePort, String message) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.message = message;
    }
}
