package WelveVex;

import java.util.Vector;

/**
 * Pop3Client subclass that passes the key, signing and encryption calls on to one SmimeMessage.
 */
public class SecurePop3Client extends Pop3Client {
    SmimeMessage smime;
    
    /**
     * The S/MIME helper gets the same two constructor values as the client.
     */
    public SecurePop3Client(Object serverTransmissionMode, Object codePage) {
        super(serverTransmissionMode, codePage);
        smime = new SmimeMessage(serverTransmissionMode, codePage);
    }
    
    public void setPublicKey(CertificateInfo newCert) {
        smime.setSigningId(newCert);
    }
    
    public CertificateInfo getSigningId() {
        return smime.getSigningId();
    }
    
    public void setPrivateKey(CertificateInfo cert) {
        smime.setSignerId(cert);
    }
    
    public CertificateInfo getSignerId() {
        return smime.getSignerId();
    }
    
    public Vector getSignerCerts() {
        return smime.getSignerCerts();
    }
    
    public void setDigestAlgorithm(String value) {
        smime.setDigestAlgorithm(value);
    }
    
    public String getDigestAlgorithm() {
        return smime.getDigestAlgorithm();
    }
    
    public boolean verifySignature() {
        try {
            // Headers are fetched only when none are held yet, so verification always works on
            // header text.
            String headersText = getHeadersText();
            if(headersText.length() == 0) {
                retrieveHeaders();
                headersText = getHeadersText();
            }
            smime.setInputHeaderText(headersText);
            // a signature that does not verify throws
            smime.verify();
            return true;
        }
        catch(SqlException e) {
            reportError(e);
            return false;
        }
    }
    
    public boolean detectSignedContent() {
        try {
            String headersText = getHeadersText();
            if(headersText.length() == 0) {
                retrieveHeaders();
                headersText = getHeadersText();
            }
            smime.setInputHeaderText(headersText);
            return smime.detectSignedContent();
        }
        catch(SqlException e) {
            reportError(e);
            return false;
        }
    }

    
    /**
     * decrypt, encrypt and sign follow the same order: input and headers in,
     * run the operation, append the result bytes, then parse the output headers.
     */
    public void decrypt() throws SqlException {
        smime.setInputBytes(getMessageBytes());
        smime.setInputHeaderText(getHeadersText());
        smime.decrypt();
        appendMessageBytes(smime.getOutputBytes());
        parseHeaders(smime.getOutputHeaderText());
        
    }
    
    public void encrypt() throws SqlException {
        smime.setInputBytes(getMessageBytes());
        smime.setInputHeaderText(getHeadersText());
        smime.encrypt();
        appendMessageBytes(smime.getOutputBytes());
        parseHeaders(smime.getOutputHeaderText());
    }
    
    public void sign() throws SqlException {
        smime.setInputBytes(getMessageBytes());
        smime.setInputHeaderText(getHeadersText());
        smime.sign();
        appendMessageBytes(smime.getOutputBytes());
        parseHeaders(smime.getOutputHeaderText());
    }
    
    @Override
    protected String handleProperty(PropertyRequest request) throws SqlException {
        // When one of the two API options is given a value, it is applied to the S/MIME helper and
        // the base class. Reads go only to the helper.
        if((!request.isValueless()) && (request.matchesName("UseCryptoAPI") || request.matchesName("UseInternalSecurityAPI"))) {
            smime.getProperty(request);
            return super.handleProperty(request);
        }
        else if(request.matchesName("UseCryptoAPI") || request.matchesName("UseInternalSecurityAPI") || request.matchesName("UsePSS") || request.matchesName("UseOAEP") || request.matchesName("RequirePSS") || request.matchesName("RequireOAEP") || request.matchesName("OAEPRSAHashAlgorithm") || request.matchesName("OAEPMGF1HashAlgorithm") || request.matchesName("OAEPParams")) {
            return smime.getProperty(request);
        }
        else if(request.matchesName("LocalFile")) {
            // LocalFile with no value returns the output file. A value sets the file and returns
            // an empty string.
            if(request.isValueless()) {
                return getOutputFile();
            }
            setOutputFile(request.getValue());
            return "";
        }
        else {
            return super.handleProperty(request);
        }
    }

    /** True while the owner applies its defaults. */
    public boolean initializing = false;

    /** The firewall (proxy) settings the facade keeps; the POP3 connection is made directly. */
    private FirewallSettings firewall = new FirewallSettings();

    /** The server certificate accepted besides the ones the system trusts (SSLAcceptServerCert). */
    private CertificateInfo verificationCert = new CertificateInfo();

    /** The client certificate TLS presents (SSLCert). */
    private CertificateInfo decryptionCert = new CertificateInfo();

    /**
     * An error met while checking a message: kept for the caller, as the operations keep theirs.
     */
    void reportError(SqlException e) {
        fireError(e instanceof ApiException ? (ApiException) e : new ApiException(e, e.getErrorCode(), e.getMessage()));
    }

    /**
     * True connects and logs in; false disconnects.
     */
    @Override
    public void setConnected(boolean value) throws ApiException {
        if (value) {
            login();
        } else {
            disconnect();
        }
    }

    /**
     * The last reply line of the server.
     */
    public String getResponse() {
        return response;
    }

    public FirewallSettings getFirewall() {
        return firewall;
    }

    public void setFirewall(FirewallSettings value) {
        firewall = value;
    }

    /**
     * Secures the connection with TLS: the client certificate is presented, and the accepted
     * server certificate is trusted besides the ones the system trusts.
     */
    @Override
    public void startTls() throws ApiException {
        java.net.Socket s = getSocket();
        if (!isConnected() || s == null || s instanceof javax.net.ssl.SSLSocket) {
            return;
        }
        try {
            javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket) AbstractTransfer2
                    .createSslContext("", decryptionCert, verificationCert, false).getSocketFactory()
                    .createSocket(s, getRemoteHost(), s.getPort(), true);
            ssl.setUseClientMode(true);
            // An accepted certificate is taken as it is; one the system trusts must be issued for
            // the host.
            if (AbstractTransfer2.certificateOf(verificationCert) == null) {
                javax.net.ssl.SSLParameters params = ssl.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(params);
            }
            ssl.setSoTimeout(getTimeout() * 1000);
            ssl.startHandshake();
            attachSocket(ssl);
        } catch (java.io.IOException | java.security.GeneralSecurityException e) {
            abort(false, true);
            throw new ApiException(e, 336, "Cannot establish secure connection: " + e.getMessage());
        }
    }

    public CertificateInfo getVerificationCert() {
        return verificationCert;
    }

    public void setVerificationCert(CertificateInfo value) {
        verificationCert = value != null ? value : new CertificateInfo();
    }

    public CertificateInfo getDecryptionCert() {
        return decryptionCert;
    }

    public void setDecryptionCert(CertificateInfo value) {
        decryptionCert = value != null ? value : new CertificateInfo();
    }
}
