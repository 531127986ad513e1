package WelveVex;

/**
 * What a TlsEngine reports to the layer above it: the plain bytes it decrypted, the encrypted bytes
 * to send, the handshake's end and the close, errors, and (as a ByteSink3) status messages and the
 * peer's certificate to accept or reject.
 */
interface TlsEngineListener extends ByteSink3 {
    /** Plain bytes decrypted from the peer; returns how many were taken. */
    int read(byte[] data, int offset, int length);

    /** Encrypted bytes to send to the peer, with the write flags and the channel they belong to. */
    void read(byte[] data, int offset, int length, int flags, int channel);

    void onConnect();

    /** The TLS session ended; true when it was cut without a close message. */
    void onDisconnect(boolean aborted);

    void onClose();

    void notifyError(int code, String message);
}
