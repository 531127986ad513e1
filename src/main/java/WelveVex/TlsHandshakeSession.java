/*
 * Runs the server side of a TLS connection using an SslSocket engine, and moves through the
 * handshake states as calls arrive. Until flushBuffer starts TLS, bytes pass through in both
 * directions unchanged. Once started, each call to writeBytesRaw moves the handshake on by one
 * step: the first chunk is treated as the client hello, and the second completes the handshake.
 * After that, incoming bytes are decrypted by the engine, which hands plaintext to the attached
 * sink through onPlainData and encrypted output to the server through onOutgoingData.
 */
package WelveVex;

final class TlsHandshakeSession implements SslEventListener, OutputBuffer {
  private final String connectionId;
  private final SslSocket engine;
  private HandshakeState state = HandshakeState.IDLE_STATE;
  private DataSink3 transport;
  private final AbstractServer server;

  public TlsHandshakeSession(String connectionId, AbstractServer server) {
    this.connectionId = connectionId;
    this.engine = new SslSocket(this, this);
    this.engine.setClientMode(false);
    // The four error-argument entries set the engine's certificate store; the first must be an
    // Integer and the other three Strings.
    if (server.getErrorArgs() != null) {
      this.engine.setCertStore(((Integer) server.getErrorArgs()[0]).intValue(),
          (String) server.getErrorArgs()[1], 
          (String) server.getErrorArgs()[2],
          (String) server.getErrorArgs()[3]);
    }
    this.engine.setPacketSize(server.getPacketSize());
    this.engine.setHostPattern(server.getHostPattern());
    this.server = server;
    this.state = HandshakeState.IDLE_STATE;
  }

  @Override
  public void flushBuffer() {
    // Starting TLS moves the session out of pass-through, so the next incoming chunk is treated as
    // the client hello.
    engine.setSslEnabled(true);
    engine.startSsl();
    state = HandshakeState.WAIT_CLIENT_HELLO_STATE;
  }

  @Override
  public void writeBytes(byte[] data, int offset, int length) throws ErrorCodeException {
    // Application data is encrypted only after the handshake; during the handshake it is not
    // written, although the listener below still sees it.
    if (state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
      engine.write(data, offset, length, 1);
    } else if (state == HandshakeState.IDLE_STATE) {
      server.handleData(connectionId, data, offset, length);
    }
    if (server.connectionListener != null) {
      server.connectionListener.onDataOut(connectionId, data, offset, length);
    }
  }

  @Override
  public void writeBytesRaw(byte[] data, int offset, int length) throws ErrorCodeException {
    // The state moves on once per call, whatever the bytes contain, so each handshake flight is
    // expected to arrive in a single call.
    if (state == HandshakeState.WAIT_CLIENT_HELLO_STATE) {
      state = HandshakeState.RECV_CLIENT_HELLO_STATE;
      engine.processIncoming(data, offset, length);
      state = HandshakeState.SENT_SERVER_HELLO_STATE;
    } else if (state == HandshakeState.SENT_SERVER_HELLO_STATE) {
      state = HandshakeState.RECV_KEY_CHANGE_STATE;
      engine.processIncoming(data, offset, length);
      state = HandshakeState.HAND_SHAKE_DONE_STAGE;
    } else if (state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
      engine.processIncoming(data, offset, length);
    } else if (state == HandshakeState.IDLE_STATE) {
      // Before TLS starts, incoming bytes go to the sink unchanged; attachSink must have been
      // called before this point.
      transport.write(data, offset, length);
    }
  }

  @Override
  public void attachSink(DataSink3 transport) {
    this.transport = transport;
  }

  @Override
  public void onPlainData(byte[] data, int offset, int length) {
    transport.write(data, offset, length);
  }

  @Override
  public void onSslError(int error, String description) {
    server.onError(connectionId, error, description);
  }

  @Override
  public void onServerAuthentication(byte[] bytes, String sSubFilter, String sOId,
      String sKeyUsage, boolean[] aEx) {
  }

  @Override
  public void onConnected() {
  }

  @Override
  public void onOutgoingData(byte[] data, int offset, int length) {
      try {
        server.handleData(connectionId, data, offset, length);
      } catch (Exception e) {
          // The callback cannot throw checked exceptions, so a failure while sending is rethrown
          // wrapped in a RuntimeException.
          throw new RuntimeException(e);
      } 
  }

  @Override
  public void onDisconnected() {
  }

  @Override
  public void onCertificateRequest(byte[] byCert, String sSubFilter, String sOId, String sKeyUsage, boolean[] aEx) {
  }

  @Override
  public void onSslStatus(String sStatus) {
    server.onStatus(connectionId, sStatus);
  }

}
