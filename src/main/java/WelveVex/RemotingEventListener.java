package WelveVex;

/**
 * The events of the remoting service's connections: clients connecting and disconnecting, data
 * moving, errors, status and log lines. Each event names the connection it belongs to.
 */
interface RemotingEventListener
{
    void onConnected(String connectionId, int statusCode, String description);

    void onDisconnected(String connectionId, int statusCode, String description);

    void onError(String connectionId, int errorCode, String description);

    /**
     * accept[0] says whether the server certificate is accepted.
     */
    void onServerCertificate(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

    /**
     * accept[0] says whether the connection request from the host and port is accepted.
     */
    void onConnectionRequest(String remoteHost, int remotePort, boolean[] accept);

    void onDataIn(String connectionId, byte[] data, int offset, int length);

    void onDataOut(String connectionId, byte[] data, int offset, int length);

    void onStatus(String description, int statusCode, String message, String connectionId);

    void onLog(Object connectionId, String message);
}
