package WelveVex;

/**
 * Represents the settings as well as operations to control an SSL layer.
 *
 */
public class SslProperties extends BaseControl implements ByteSink3, TlsEngineListener
  {
    private Configurable eventListener = null;
    private boolean allowPlatformAes = true;
    private boolean allowWeakDhKeys = false;
    private boolean reuseSession = false;
    private boolean includeCertChain = false;
    private boolean logPackets = false;
    private boolean debugEnabled = false;
    private boolean enableRenegotiation = true;
    private int preferredDhGroupBits = 1024;
    private int securityFlags = 0;
    private String alpnExtension = "";
    private String caCertFilePaths = "";
    private String serverCaCerts = "";
    private String caCerts = "";
    private String hostName = "";
    private boolean clientMode;
    private boolean verifyPeer;
    private int maxRecordSize;
    private String protocolVersions;
    private String signatureAlgorithms;
    private String ecdheGroups;
    private String supportedGroups;
    private String signatureSchemes;
    private String keyShareGroups;
    private CertificateHolder clientCertificate;
    private boolean handshakeComplete;
    private TlsEngine sslFilter;
    /** True while the owner applies its defaults. */
    public boolean initializing = false;

    /**
     * Creates the settings with default properties, using the specified event listener.
     *
     * @param listener a listener that's notified on events, or null for none
     */
    public SslProperties(Object listener, Object transport)
      {
        // Only a Configurable listener receives events; any other object, or null, leaves events
        // going nowhere.
        super(transport);
        if (listener instanceof Configurable)
            eventListener = (Configurable) listener;
        // The string and boolean option fields keep their initializers; only the negotiation
        // settings are reset here.
        initDefaults();
      }

    /**
     * Returns whether the SSL engine is set to run in client mode.
     *
     * @return true for client mode, false for server mode
     */
    public boolean isClientMode()
      {
        return clientMode;
      }

    /**
     * Controls whether the SSL engine is set to run in client mode.
     *
     * @param value
     */
    public void setClientMode(boolean value)
      {
        clientMode = value;
      }

    /**
     * Returns whether the SSL engine is set to require client authentication (i.e. certificate-based
     * authentication from clients).
     */
    public boolean isVerifyPeer()
      {
        return verifyPeer;
      }

    public void setVerifyPeer(boolean value)
      {
        verifyPeer = value;
      }

    public String getProtocolVersions()
      {
        return protocolVersions;
      }

    public void setProtocolVersions(String value)
      {
        protocolVersions = value;
      }

    public String getSignatureAlgorithms()
      {
        return signatureAlgorithms;
      }

    public void setSignatureAlgorithms(String value)
      {
        signatureAlgorithms = value;
      }

    public String getEcdheGroups()
      {
        return ecdheGroups;
      }

    public void setEcdheGroups(String value)
      {
        ecdheGroups = value;
      }

    public String getSupportedGroups()
      {
        return supportedGroups;
      }

    public void setSupportedGroups(String value)
      {
        supportedGroups = value;
      }

    public String getSignatureSchemes()
      {
        return signatureSchemes;
      }

    public void setSignatureSchemes(String value)
      {
        this.signatureSchemes = value;
      }

    public String getKeyShareGroups()
      {
        return keyShareGroups;
      }

    public void setKeyShareGroups(String value)
      {
        this.keyShareGroups = value;
      }

    public int getMaxRecordSize()
      {
        return maxRecordSize;
      }

    public void setMaxRecordSize(int value)
      {
        this.maxRecordSize = value;
      }

    public CertificateHolder getClientCertificate()
      {
        return clientCertificate;
      }

    public void setClientCertificate(CertificateHolder cert)
      {
        clientCertificate = cert;
      }

    public boolean isHandshakeComplete()
      {
        return handshakeComplete;
      }

    /**
     * Resets all settings to their default values.
     */
    public void initDefaults()
      {
        this.clientMode = true; // client
        this.verifyPeer = false; // noauth
        this.protocolVersions = "*";
        this.signatureAlgorithms = "sha512-ecdsa,sha512-rsa,sha512-dsa,sha384-ecdsa,sha384-rsa,sha384-dsa,sha256-ecdsa,sha256-rsa,sha256-dsa,sha224-ecdsa,sha224-rsa,sha224-dsa,sha1-ecdsa,sha1-rsa,sha1-dsa";
        this.ecdheGroups = "ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1";
        this.supportedGroups = "ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ffdhe_2048,ffdhe_3072";
        this.signatureSchemes = "rsa_pss_sha256,rsa_pss_sha384,rsa_pss_sha512,rsa_pkcs1_sha256,rsa_pkcs1_sha384,rsa_pkcs1_sha512,ecdsa_secp256r1_sha256,ecdsa_secp384r1_sha384,ecdsa_secp521r1_sha512,ed25519,ed448";
        this.keyShareGroups = "ecdhe_x25519,ecdhe_x448,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1,ffdhe_2048,ffdhe_3072,ffdhe_4096,ffdhe_6144,ffdhe_8192";
        this.maxRecordSize = 65535;
        this.handshakeComplete = false;
        this.clientCertificate = null;
      }

    /**
     * Starts the SSL client or server handshake with the props specified by the instance.
     */
    public void startSsl()
      {
        // Settings are pushed to the engine each time, so property changes made after the first
        // call still apply on the next startSsl.
        applySettings();
        // Passing this makes the instance both the sink for handshake output and the receiver of
        // the callbacks below.
        sslFilter.startHandshake(this);
      }

    /**
     * Closes the SSL layer underlying these settings. If never initialized with {@link #startSsl()}, this
     * call is a no-op.
     */
    public void close()
      {
        if (sslFilter != null)
            sslFilter.close();
      }

    /**
     * Writes {@code length} bytes from {@code data} to the outgoing SSL layer, starting at
     * {@code offset}.
     *
     * @param data
     *            buffer from which bytes will be read and send through SSL
     * @param offset
     *            start point in the buffer
     * @param length
     *            number of bytes to get from the buffer
     * @param options
     *            flags passed on to the SSL layer
     */
    public void write(byte[] data,int offset,int length,int options)
      {
        // Throws until startSsl has created the engine.
        checkInitialized();
        sslFilter.sendAppData(data, offset, length, options);
      }

    /**
     * Writes {@code length} bytes from {@code data} to the incoming SSL stream, starting at {@code offset}.
     * The bytes will be processed through the SSL layer.
     *
     * @param data
     *            buffer from which bytes will be read and decrypted through SSL
     * @param offset
     *            start point in the buffer
     * @param length
     *            number of bytes to get from the buffer
     */
    public void write(byte[] data,int offset,int length)
      {
        // Throws until startSsl has created the engine.
        checkInitialized();
        sslFilter.processIncoming(data, offset, length);
      }

    /**
     * Gets or sets a property by its name.
     */
    protected String property(PropertyRequest zx1) throws SqlException
      {
        // A valueless request reads the property and returns its current value; otherwise the
        // value is stored and an empty string is returned at the end.
        if (zx1.matchesName("AllowPlatformAES"))
          {
            if (zx1.isValueless())
                return allowPlatformAes + "";
            allowPlatformAes = zx1.getBooleanValue();
          }
        else if (zx1.matchesName("AllowWeakDHKeys"))
          {
            if (zx1.isValueless())
                return allowWeakDhKeys + "";
            allowWeakDhKeys = zx1.getBooleanValue();
          }
        else if (zx1.matchesName("ReuseSSLSession"))
          {
            if (zx1.isValueless())
                return reuseSession + "";
            reuseSession = zx1.getBooleanValue();
          }
        else if (zx1.matchesName("SSLIncludeCertChain"))
          {
            if (zx1.isValueless())
                return includeCertChain + "";
            includeCertChain = zx1.getBooleanValue();
          }
        else if (zx1.matchesName("LogSSLPackets"))
          {
            if (zx1.isValueless())
                return logPackets + "";
            logPackets = zx1.getBooleanValue();
          }
        else if (zx1.matchesName("DebugEnabled"))
          {
            if (zx1.isValueless())
                return debugEnabled + "";
            debugEnabled = zx1.getBooleanValue();
          }
        else if (zx1.matchesName("EnableRenegotiation"))
          {
            if (zx1.isValueless())
                return enableRenegotiation + "";
            enableRenegotiation = zx1.getBooleanValue();
          }
        else if (zx1.matchesName("PreferredDHGroupBits"))
          {
            if (zx1.isValueless())
                return preferredDhGroupBits + "";
            preferredDhGroupBits = zx1.getIntegerValue();
          }
        else if (zx1.matchesName("SSLSecurityFlags"))
          {
            if (zx1.isValueless())
                return securityFlags + "";
            securityFlags = zx1.getIntegerValue();
          }
        else if (zx1.matchesName("ALPNExtension"))
          {
            if (zx1.isValueless())
                return alpnExtension;
            alpnExtension = zx1.getValue();
          }
        else if (zx1.matchesName("RecvALPNExtension") && zx1.isValueless())
          {
            // read-only; empty until the SSL layer exists
            if (sslFilter != null)
                return sslFilter.getNegotiatedProtocol();
            // Also reached when a value is supplied, since the branch only matches valueless
            // requests; such a request then falls through to the base class.
            return "";
          }
        else if (zx1.matchesName("CACertFilePaths"))
          {
            if (zx1.isValueless())
                return caCertFilePaths;
            caCertFilePaths = zx1.getValue();
          }
        else if (zx1.matchesName("SSLServerCACerts"))
          {
            if (zx1.isValueless())
                return serverCaCerts;
            serverCaCerts = zx1.getValue();
          }
        else if (zx1.matchesName("SSLCACerts"))
          {
            if (zx1.isValueless())
                return caCerts;
            caCerts = zx1.getValue();
          }
        else if (zx1.matchesName("HostName"))
          {
            if (zx1.isValueless())
                return hostName;
            hostName = zx1.getValue();
          }
        else
            return super.property(zx1);
        // Setters return an empty string rather than the new value.
        return "";
      }

    /**
     * Throws if the instance has not been initialized, i.e. if the underlying SSL filter is null.
     */
    private void checkInitialized()
      {
        if (sslFilter == null)
            throw new SqlException("SSLPortFilter is not Initialized. Please call StartSSL first.");
      }

    /**
     * Applies all settings present on the instance to the SSL engine, initializing it if needed.
     */
    private void applySettings()
      {
        // The engine is created once; clientMode and securityFlags are read only at creation, so
        // later changes to them do not reach an existing engine.
        if (sslFilter == null)
          {
            // Constructor arguments fix the role and flags for the engine's lifetime.
            sslFilter = new TlsEngine(clientMode, securityFlags);
            sslFilter.setCallbacks(this);
          }

        // Each setter is called on every apply, so every field here reaches the engine, including
        // nulls and empty strings.
        sslFilter.setRequireClientAuth(verifyPeer);
        sslFilter.setPeerHostPattern(protocolVersions);
        sslFilter.setTls12SignatureAlgorithms(signatureAlgorithms);
        sslFilter.setTls12Groups(ecdheGroups);
        sslFilter.setDefaultGroups(supportedGroups);
        sslFilter.setTls13SignatureAlgorithms(signatureSchemes);
        sslFilter.setTls13Groups(keyShareGroups);
        sslFilter.setEnabledProtocols(maxRecordSize);
        sslFilter.setCertificate(clientCertificate);
        sslFilter.setExtendedMasterSecret(allowPlatformAes);
        sslFilter.setAllowWeakDh(allowWeakDhKeys);
        sslFilter.setResumeSessions(reuseSession);
        sslFilter.setClientAuthRequested(includeCertChain);
        sslFilter.setLogRecords(logPackets);
        sslFilter.setDebugEnabled(debugEnabled);
        sslFilter.setSecureRenegotiation(enableRenegotiation);
        sslFilter.setDhKeySize(preferredDhGroupBits);
        sslFilter.setApplicationProtocols(alpnExtension);
        sslFilter.setVerifyHost(caCertFilePaths);
        sslFilter.setCrlPath(serverCaCerts);
        sslFilter.setCertificateAlias(caCerts);
        sslFilter.setServerName(hostName);
      }

    // SSL callbacks
    public void notifyError(int error,String message)
      {
        if (eventListener != null)
            eventListener.handleError(error, message);
      }

    public void notifyReceived(byte[] entries,int offset,int length)
      {
        if (eventListener != null)
            eventListener.handleDataIn(entries, offset, length);
      }

    public void notifySent(byte[] entries,int offset,int length)
      {
        if (eventListener != null)
            eventListener.handleDataOut(entries, offset, length);
      }

    public void onHandshakeComplete()
      {
        // Set before the listener is notified, so isHandshakeComplete is already true inside
        // onConnected.
        handshakeComplete = true;
        if (eventListener != null)
            eventListener.handleHandshakeComplete();
      }

    public void onHandshakeReset()
      {
        // Cleared before the listener hears onDisconnected.
        handshakeComplete = false;
        if (eventListener != null)
            eventListener.handleShutdown();
      }

    @Override
    public void writeEntry(byte[] certBytes,String subject,String subjectAltNames,String serialNumber,boolean[] usageSet)
      {
        if (eventListener != null)
          {
            // In client mode the peer is a server, so its certificate is reported as a server
            // certificate.
            if (clientMode)
                eventListener.handleServerCertificate(certBytes, subject, subjectAltNames, serialNumber, usageSet);
            else
                eventListener.handleVerifyCertificate(certBytes, subject, subjectAltNames, serialNumber, usageSet);
          }
      }

    public void writeHeader(String message)
      {
        if (eventListener != null)
            eventListener.handleLog(message);
      }

    /**
     * Reports the bytes to the listener and claims all of them were consumed.
     */
    public int read(byte[] entries,int offset,int length) throws SqlException
      {
        notifyReceived(entries, offset, length);
        return length;
      }

    /**
     * Outgoing bytes are only reported to the listener as sent.
     */
    public void read(byte[] entries,int offset,int length,int flags,int channels) throws SqlException
      {
        notifySent(entries, offset, length);
      }

    public void notifyFlush(byte[] payload)
      {
      }

    public void notifyException(SqlException ex)
      {
        notifyError(ex.getErrorCode(), ex.getMessage());
      }

    /**
     * A transport connect is treated as handshake completion.
     */
    public void onConnect()
      {
        onHandshakeComplete();
      }

    public void onDisconnect(boolean b)
      {
        onHandshakeReset();
      }

    public void onClose()
      {
        fireClosed();
      }
  }
