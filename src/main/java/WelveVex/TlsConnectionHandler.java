package WelveVex;

/**
 * The TLS layer's events (SslSocket) for a connection whose bytes the layer carries: the encrypted
 * bytes go out on the connection, the decrypted ones come in as the connection's data, and the
 * handshake's start and end are the connection's connect and disconnect. The server's
 * certificate, a request for a client certificate, the status text and the errors are handed to
 * the subclass, with the statement the layer was made for.
 */
abstract class TlsConnectionHandler implements SslEventListener {
    protected final ServerConnection connection;
    protected final Object statement;

    protected TlsConnectionHandler(ServerConnection connection, Object statement) {
        this.connection = connection;
        this.statement = statement;
    }

    /** The server's certificate, to accept (accept[0]) or reject. */
    public abstract void onRecord(byte[] cert, String subject, String issuer, String status, boolean[] accept);

    /** The server asks for a client certificate. */
    public abstract void onRecordRepeat(byte[] cert, String subject, String issuer, String status, boolean[] cancel);

    public abstract void onMessage(String status);

    public abstract void onError(SqlException exception, Object statement, Object value);

    @Override
    public void onServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
        onRecord(cert, subject, issuer, status, accept);
    }

    @Override
    public void onCertificateRequest(byte[] cert, String subject, String issuer, String status, boolean[] cancel) {
        onRecordRepeat(cert, subject, issuer, status, cancel);
    }

    @Override
    public void onSslStatus(String info) {
        onMessage(info);
    }

    @Override
    public void onSslError(int type, String status) {
        onError(new SqlException(type, status), statement, null);
    }

    @Override
    public void onPlainData(byte[] data, int offset, int length) {
        byte[] plain = new byte[length];
        System.arraycopy(data, offset, plain, 0, length);
        connection.onDataIn(plain, false);
    }

    @Override
    public void onOutgoingData(byte[] data, int offset, int length) {
        connection.write(data, offset, length);
    }

    @Override
    public void onConnected() {
        connection.onConnect(0, "");
    }

    @Override
    public void onDisconnected() {
        connection.onDisconnect(0, "");
    }
}
