package WelveVex;

/**
 * Told by an SslSocket of what its TLS layer does: plain data decrypted from the peer, encrypted
 * data to send to the peer, the handshake's end and the connection's close, the server's
 * certificate to accept or reject, a request for a client certificate, and status and errors.
 */
interface SslEventListener {
    void onPlainData(byte[] data, int offset, int length);

    void onSslError(int type, String status);

    void onConnected();

    void onOutgoingData(byte[] data, int offset, int length);

    void onDisconnected();

    void onServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept);

    void onCertificateRequest(byte[] cert, String subject, String issuer, String status, boolean[] cancel);

    void onSslStatus(String info);
}
