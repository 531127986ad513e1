package WelveVex;

/**
 * Told by a TLS layer (SslProperties) of what it does: plain data decrypted from the peer, errors,
 * the peer's certificate to accept or reject, the handshake's end, encrypted data to send, the
 * close of the layer, a certificate check asked of the other side, and status messages.
 */
interface Configurable {
    void handleDataIn(byte[] data, int offset, int length);

    void handleError(int errorCode, String description);

    void handleServerCertificate(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void handleHandshakeComplete();

    void handleDataOut(byte[] data, int offset, int length);

    void handleShutdown();

    void handleVerifyCertificate(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void handleLog(String message);
}
