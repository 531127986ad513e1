package WelveVex;

/**
 * Receives the events of an MLLP connection: connecting and disconnecting, status and errors, log
 * lines, the commit result and acknowledgements, and the blocks of a received message.
 */
public interface MllpTransferListener
{
    void onConnected(int errorCode, String errorDescription);

    void onConnectionStatus(String host, int port, String errorDescription);

    void onError(int errorCode, String errorDescription);

    void onDisconnected(int errorCode, String errorDescription);

    void onLog(int logLevel, String message, String messageType);

    /**
     * Whether the peer accepted the message that was sent.
     */
    void onCommitResult(boolean accepted);

    /**
     * Called when an acknowledgement was sent; the first element tells whether it was positive.
     */
    void onAcknowledge(boolean[] successful);

    void onBlockStart();

    void onBlockData(long dataSize, byte[] data);

    void onBlockComplete();
}
