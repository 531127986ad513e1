package WelveVex;

/**
 * The events of a SecureSocketWrapper: the same as those its TLS layer reports through
 * Configurable.
 */
public interface SecurityListener {
    void onDataIn(byte[] data, int offset, int length);

    void onError(int errorCode, String description);

    void onServerCertificate(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void onHandshakeComplete();

    void onDataOut(byte[] data, int offset, int length);

    void onShutdown();

    void onVerifyCertificate(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void onLog(String message);
}
