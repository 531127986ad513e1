/*
 * Carries a byte stream through an SSH port-forwarding channel run by SshClient5, optionally
 * wrapped in TLS by the inner SslLayer. begin opens the channel to host and port once. Writes go
 * through writeSlice, into the SslLayer when one exists and straight onto the channel otherwise.
 * Channel data comes back through onData(String, byte[]) and reaches one consumer: the SslLayer
 * (which decrypts it for streamListener), or else dataListener, or else streamListener. Engine
 * events are logged, the first SSH or SSL error is kept for getSocketInfo, and TLS settings are
 * read only when the first reset builds the SslLayer.
 */
package WelveVex;

final class SshConnection implements ResultCallback, ResultSink3 {
  /**
   * The cert store fields are filled by setSocketOption and reach the SslSocket only when an
   * SslLayer is built, and only if the path is non-empty.
   */
  private int certStoreType;

  /**
   * Set through setProtocolName; when non-empty its loaded content becomes SSLServerCACerts and
   * drives the server certificate check.
   */
  private String caCerts;

  private String certStorePath;

  private String certStorePassword;

  private String certAlias;

  /**
   * Channel id from openForwardChannel; it stays null until begin and is used both to route
   * outgoing bytes and in log text.
   */
  private String socketHandle;

  private String host;

  private int port;

  /**
   * "*" accepts any host key and null or empty accepts too; any other value must match the
   * server's fingerprint under sameText.
   */
  private String fingerprint;

  private StreamListener4 streamListener;

  private BytesPredicate dataListener;

  /**
   * The SSH and SSL error events keep only the first error, but a host key fingerprint mismatch
   * assigns it unconditionally.
   */
  private DatabaseException error;

  private boolean logSslPackets;

  private ErrorSink logger;

  private String logPrefix;

  private static final int PROTOCOLS_LOW = 64 | 128;

  private static final int PROTOCOLS_MID = 256 | 512;

  private static final int PROTOCOLS_HIGH = 1024 | 2048;

  /**
   * The default turns on all six bits, 64 + 128 + 256 + 512 + 1024 + 2048 = 4032; an
   * SSLEnabledProtocols config string replaces it.
   */
  private int enabledProtocols = PROTOCOLS_LOW | PROTOCOLS_MID | PROTOCOLS_HIGH;

  /**
   * Built with this object as the callback target, so engine events come back to the onData,
   * onStatus and onUpdate overloads below.
   */
  private final SshClient5 engine;

  /**
   * Plain bytes written here are encrypted by sslSocket and come back as ciphertext in
   * onOutgoingData. Ciphertext fed to receiveData comes out decrypted in onPlainData.
   */
  class SslLayer implements SslEventListener {
    final SslSocket sslSocket;

    SshConnection owner;

    public SslLayer(SshConnection owner) {
      this.owner = owner;

      sslSocket = new SslSocket(this, this);
      sslSocket.setSslEnabled(true);
      sslSocket.setEnabledProtocols(owner.enabledProtocols);
      // The TLS host name is the same host that begin forwards to.
      sslSocket.config("HostName=" + owner.host);
      sslSocket.config("SSLIncludeCertChain=True");
      sslSocket.config("ReuseSSLSession=False");

      if (owner.logSslPackets) {
        sslSocket.config("LogSSLPackets=True");
      }

      if (!StringUtil2.isNullOrEmpty(owner.certStorePath)) {
        sslSocket.setCertStore(owner.certStoreType, owner.certStorePath,
            owner.certStorePassword, owner.certAlias);
      }

      if (!StringUtil2.isNullOrEmpty(owner.caCerts)) {
        try {
          // The checked DatabaseException is wrapped so the constructor can fail; it then
          // propagates out of reset.
          sslSocket.config("SSLServerCACerts=" + StringUtil2.loadContent(owner.caCerts));
        }
        catch (DatabaseException e) {
          throw new RuntimeException(null, e);
        }
      }
    }

    public void flush() {
      // Starts the TLS handshake on the already configured socket.
      sslSocket.startSsl();
    }

    public void sendData(byte[] data, int offset, int length) {
      sslSocket.write(data, offset, length, 1);
    }

    public void receiveData(byte[] data, int offset, int length) {
      sslSocket.processIncoming(data, offset, length);
    }

    @Override
    public void onPlainData(byte[] data, int offset, int length) {
      // Logs the decrypted chunk here because the outer onData skips its own logging once TLS is
      // active.
      if (owner.logger != null) {
        owner.logger.log(4, owner.logPrefix, "Length: " + length,
            "TCP", "RECEIVE");

        owner.logger.log(4, owner.logPrefix,
            "SSHChannelData:[" + owner.socketHandle + "]", "TCP", "RECEIVE");

        owner.logger.logBytes(5, owner.logPrefix, data, offset, length,
            "TCP", "RECEIVE");
      }

      try {
        // An unset streamListener or any listener failure raises an exception that is logged at
        // level 4 and swallowed, so the socket's processing continues.
        owner.streamListener.onData(data, offset, length);
      }
      catch (Exception e) {
        if (owner.logger != null) {
          owner.logger.log(4, owner.logPrefix,
              "SSHChannelData," + StringUtil2.describeException(e), "TCP", "RECEIVE");
        }
      }
    }

    // The first error stays the connection's error (getSocketInfo); an empty read wakes the
    // packet wait, which then ends on it.
    @Override
    public void onSslError(int type, String status) {
      if (owner.error == null)
        owner.error = new DatabaseException("SSL", status);
      try {
        owner.streamListener.onData(new byte[0], 0, 0);
      }
      catch (Exception e) {
        // ignore
      }
      if (owner.logger != null) {
        owner.logger.log(0, owner.logPrefix, "SSL|Tls error with code "
            + type + ", " + status, "TCP", "RECEIVE");
      }
    }

    @Override
    public void onConnected() {
      // intentionally empty block
    }

    @Override
    public void onOutgoingData(byte[] data, int offset, int length) {
      // sendChannelBytes takes a whole array, so the slice is copied into one of exactly length
      // bytes.
      final byte[] copy = new byte[length];
      System.arraycopy(data, offset, copy, 0, length);
      owner.engine.sendChannelBytes(owner.socketHandle, copy);
    }

    @Override
    public void onDisconnected() {
      // intentionally empty block
    }

    @Override
    public void onServerAuthentication(byte[] cert, String subject, String issuer, String expire,
        boolean[] cancel) {
      try {
        // Checks only while not yet rejected. Because cancel[0] is false in this branch, the last
        // argument is true exactly when no CA certs are set.
        if (!cancel[0]) {
          cancel[0] = SslFeedHandler.checkCertificateValue(StringUtil2.loadContent(owner.caCerts),
              null, cert, owner.caCerts == null
                  || owner.caCerts.length() <= 0 || cancel[0]);
        }
      }
      catch (DatabaseException e) {
        // A failed check is logged and leaves cancel[0] as it was.
        if (owner.logger != null) {
          owner.logger.log(0, owner.logPrefix,
              ErrorCodeException.messageOf(e), "TCP", "RECEIVE");
        }
      }

      if (owner.logger != null) {
        owner.logger.log(2, owner.logPrefix, "SSLServerAuthentication",
            "TCP", "RECEIVE");

        if (!StringUtil2.isNullOrEmpty(owner.caCerts)) {
          owner.logger.log(3, owner.logPrefix,
              "User Authorized SSL Cert: [" + owner.caCerts + "]", "TCP",
              "RECEIVE");
        }

        owner.logger.logMessage(3,
            "Server Cert: [" + StringUtil2.encodeBytes(cert) + "]", "RECEIVE");
        owner.logger.logMessage(3, "Subject: " + subject, "RECEIVE");
        owner.logger.logMessage(3, "Issuer: " + issuer, "RECEIVE");
        owner.logger.logMessage(3, "Status: " + expire, "RECEIVE");
        owner.logger.logMessage(3, "Accept: " + (cancel[0] ? "true" : "false"),
            "RECEIVE");
      }
    }

    @Override
    public void onCertificateRequest(byte[] cert, String subject, String issuer,
        String expire, boolean[] cancel) {
      // intentionally empty block
    }

    @Override
    public void onSslStatus(String info) {
      if (owner.logger != null) {
        owner.logger.logMessage(3, "fireSSLStatus:" + info, "");
      }
    }
  }

  /**
   * Null until the first reset; once set it is never cleared, and all later writes and channel
   * reads pass through TLS.
   */
  private SslLayer sslLayer;

  public SshConnection() {
    engine = new SshClient5(this);
  }

  public void setUser(String user) {
    engine.setUser(user);
  }

  public void setAuthMode(int type) {
    engine.setAuthMode(type);
  }

  public void setPassword(String password) {
    engine.setPassword(password);
  }

  public void setKeyFile(String keyFile) {
    engine.setKeyFile(keyFile);
  }

  public void setFingerprint(String value) {
    fingerprint = value;
  }

  @Override
  public void write(byte[] data) {
    writeSlice(data, 0, data.length);
  }

  @Override
  public void setUserName(String s) {
    // Intentionally empty block.
  }

  @Override
  public void setUserPassword(String s) {
    // The value of this interface slot goes to the engine as the SSH host.
    engine.setSshHost(s);
  }

  @Override
  public void setBufferSize(int i) {
    // The buffer size value is used as the SSH port.
    engine.setSshPort(i);
  }

  @Override
  public void setDatabase(String s) {
    // The database value is used as the engine's local host.
    engine.setLocalHost(s);
  }

  @Override
  public void setCharset(String s) {
    engine.setSshCharset(s);
  }

  @Override
  public void setMaxRows(int i) {
    // The max-rows value becomes the engine timeout.
    engine.setTimeout(i);
  }

  @Override
  public boolean isConnected() {
    return engine.isConnected();
  }

  @Override
  public void setAutoCommit(boolean connected) {
    engine.setConnected(connected);
  }

  @Override
  public void setHandler(BytesPredicate treater) {
    dataListener = treater;
  }

  @Override
  public void setFilter(StreamListener4 l) {
    streamListener = l;
  }

  @Override
  public void flush() {
    // An existing channel is attached before the session opens; if begin has not run, only
    // openSession is called.
    if (socketHandle != null) {
      engine.attachChannel(socketHandle);
    }

    engine.openSession();
  }

  @Override
  public int read() {
    // Returns the engine's maximum packet size rather than a byte from the stream.
    return engine.getMaxPacketSize();
  }

  @Override
  public void open() {
    engine.dispose();
  }

  @Override
  public void close() {
    // notifyAll needs the engine's monitor held; without synchronized it would throw
    // IllegalMonitorStateException. Any thread waiting on the engine is woken.
    synchronized (engine) {
      engine.notifyAll();
    }
  }

  @Override
  public void setHost(String host) {
    this.host = host;
  }

  @Override
  public void setPort(int port) {
    this.port = port;
  }

  @Override
  public void reset() {
    // The layer is built once with the settings current at that moment, then the handshake is
    // started on every call.
    if (sslLayer == null) {
      sslLayer = new SslLayer(this);
    }

    sslLayer.flush();
  }

  @Override
  public void begin() {
    // Opens the forwarding channel to host:port once.
    if (null == socketHandle) {
      socketHandle = engine.openForwardChannel(host, port, "127.0.0.1", 0);
    }
  }

  @Override
  public int getRowCount() {
    // Always 0, just as getMessage always returns null.
    return 0;
  }

  @Override
  public void commit() {
    engine.close();
  }

  @Override
  public String getMessage() {
    return null;
  }

  @Override
  public DatabaseException getSocketInfo() {
    return error;
  }

  @Override
  public void writeSlice(byte[] data, int ofs, int length) {
    if (logger != null) {
      logger.log(3, logPrefix, "Send Begin.", "TCP", "SENT");
      logger.log(3, logPrefix, "Send Data Length: " + length, "TCP",
          "SENT");
      logger.logBytes(5, logPrefix, data, ofs, length, "TCP", "SENT");
    }

    // Routing depends only on whether reset has created the SslLayer.
    if (sslLayer != null) {
      sslLayer.sendData(data, ofs, length);
    }
    else {
      engine.sendChannelData(socketHandle, data, ofs, length);
    }
  }

  @Override
  public String config(String s) {
    // The flag is set by any string containing the text and is never cleared. The string still
    // goes on to the engine, and the flag only affects an SslLayer built later.
    if (s != null && s.indexOf("LogSSLPackets") != -1) {
      logSslPackets = true;
    }

    if (s != null && s.indexOf("SSLEnabledProtocols=") != -1) {
      try {
        // Parses the text after the first 20 characters, the length of "SSLEnabledProtocols=",
        // passing the current mask along. A parse error keeps the old mask, and the string is not
        // sent to the engine.
        enabledProtocols = StringUtil2.parseProtocols(s.substring(
            "SSLEnabledProtocols=".length()), enabledProtocols);
      }
      catch (DatabaseException ex) {
        // ignore
      }

      return "";
    }

    return engine.processCommand(s);
  }

  @Override
  public void setFlag(boolean noDelay) {
    // Intentionally empty block.
  }

  @Override
  public void setTimeout(int size) {
    // Zero leaves the engine's packet size unchanged.
    if (size == 0) {
      return;
    }

    engine.setPacketSize(size);
  }

  @Override
  public void setSocketOption(int type, String storePath,
      String storePassword, String storeSubject) {
    certStoreType = type;
    certStorePath = storePath;
    certStorePassword = storePassword;
    certAlias = storeSubject;
  }

  @Override
  public void setProtocolName(String caCerts) {
    this.caCerts = caCerts;
  }

  public void setProxy(int type, String host, String user, String password) {
    engine.setProxy(type, host, user, password);
  }

  public void setSubsystem(String s) {
    engine.setSubsystem(s);
  }

  @Override
  public void setListener(ErrorSink logger) {
    this.logger = logger;
  }

  @Override
  public void setKeyStore(String tag) {
    // intentionally empty block
  }

  @Override
  public void setTrustStore(String connId) {
    // A null id keeps the previous prefix, which starts out null.
    if (connId != null) {
      logPrefix = "[Connection: " + connId + "]";
    }
  }

  // Event went to logger.
  @Override
  public void onData(int status, String statusText) {
    if (logger != null) {
      logger.log(2, logPrefix,
          "Connected (" + status + " - " + statusText + ")", "TCP", "");
    }
  }

  // Event went to logger.
  @Override
  public void onData(String uri, int status, String statusText) {
    if (logger != null) {
      logger.log(2, logPrefix, "ConnectionStatus: " + uri + " (" + status
          + " - " + statusText + ")", "TCP", "");
    }
  }

  // Event went to logger.
  @Override
  public void onUpdate(int resultCode, String message) {
    if (logger != null) {
      logger.log(2, logPrefix, "Disconnected (" + resultCode + " - "
          + message + ")", "TCP", "");
    }
  }

  // Event went to logger; the first error stays the connection's error (getSocketInfo).
  @Override
  public void onStatus(int errorNumber, String message) {
    if (error == null)
      error = new DatabaseException("SSH", message);
    if (logger != null) {
      logger.log(0, logPrefix, "Socket Error (" + errorNumber + " - "
          + message + ")", "TCP", "");
    }
  }

  // Event went to logger.
  @Override
  public void onData(int type, String level, String desc) {
    if (logger != null) {
      logger.log(4, logPrefix, desc, "TCP", "");
    }
  }

  @Override
  public void onClose(String channel) {
    if (logger != null) {
      logger.log(3, logPrefix, "SSHChannelClosed: " + channel, "TCP", "");
    }
  }

  @Override
  public void onData(String channel, byte[] data) {
    // Logs raw channel data only without TLS, since SslLayer logs the decrypted bytes itself; the
    // logging copes with null data, but the routing below reads data.length.
    if (logger != null && sslLayer == null) {
      logger.log(4, logPrefix, "SSHChannelData:[" + channel + "]",
          "TCP", "RECEIVE");

      logger.log(4, logPrefix, "Length: " + (data == null ? 0 : data.length),
          "TCP", "RECEIVE");

      logger.logData(5, logPrefix, data, "TCP", "RECEIVE");
    }

    if (sslLayer != null) {
      sslLayer.receiveData(data, 0, data.length);
    }
    else if (dataListener != null) {
      try {
        // The boolean result of matches is not used; failures are logged and swallowed.
        dataListener.matches(data);
      }
      catch (Exception e) {
        if (logger != null) {
          logger.log(4, logPrefix, "SSHChannelData,"
              + StringUtil2.describeException(e), "TCP", "RECEIVE");
        }
      }
    }
    else if (streamListener != null) {
      try {
        streamListener.onData(data, 0, data.length);
      }
      catch (Exception e) {
        if (logger != null) {
          logger.log(4, logPrefix, "SSHChannelData,"
              + StringUtil2.describeException(e), "TCP", "RECEIVE");
        }
      }
    }
  }

  @Override
  public void onUpdate(String channel) {
    if (logger != null) {
      logger.log(3, logPrefix, "SSHChannelEOF:" + channel, "TCP", "");
    }
  }

  @Override
  public void onStatus(String channel) {
    if (logger != null) {
      logger.log(3, logPrefix, "SSHChannelOpened:" + channel, "TCP", "");
    }
  }

  @Override
  public void onData(String pein, String text, byte[] data, boolean[] cancel) {
    // intentionally empty block
  }

  @Override
  public void onDrop(String channel) {
    // intentionally empty block
  }

  @Override
  public void onUpdate(String pein, String text, byte[] data, boolean[] cancel) {
    // intentionally empty block
  }

  @Override
  public void onData(String connUri, String text, byte[] data) {
    // intentionally empty block
  }

  @Override
  public void onData(String data[]) {
    // intentionally empty block
  }

  @Override
  public void onData(String pein, String text, String detail, String[] values, boolean value) {
    // intentionally empty block
  }

  @Override
  public void onData(byte[] serverKey, String fp, String keyType, String keyName,
      String keyType2, String changedKey, boolean accept[]) {
    // An empty or null fingerprint falls through to the final accept.
    if (fingerprint == null || fingerprint.length() <= 0) {
    }
    else if (StringUtil2.sameText("*", fingerprint)) {
      accept[0] = true;
      return;
    }
    else if (!StringUtil2.sameText(fingerprint, fp)) {
      // This overwrites any earlier error so the mismatch is what getSocketInfo reports, and the
      // host key is then refused.
      error = new NonTransientSqlException("SSHFingerprintCert",
          StringUtil2.format("The sever’s host key does not match the "
              + "RSA2 key fingerprint configured in the connection. "
              + "The fingerprint of the key from the server is: "
              + "<{0}>. Please set the fingerprint connection property "
              + "appropriately to connect.", fp));

      accept[0] = false;
      return;
    }

    accept[0] = true;
  }

  @Override
  public void onError(String s) {
    if (logger != null) {
      // Engine status text is only logged, at level 3.
      logger.log(3, logPrefix, "SSHStatus: " + s, "TCP", "");
    }
  }

}
