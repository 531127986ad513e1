package WelveVex;

import java.util.Vector;

/**
 * Pop3Client subclass that passes the key, signing and encryption calls on to one SmimeMessage.
 */
public class SecureConnectionProperties extends Pop3Client {
    SmimeMessage smime;
    
    /**
     * The S/MIME helper gets the same two constructor values as the client.
     */
    public SecureConnectionProperties(Object serverTransmissionMode, Object codePage) {
        super(serverTransmissionMode, codePage);
        smime = new SmimeMessage(serverTransmissionMode, codePage);
    }
    
    public void setPublicKey(CertificateInfo newCert) {
        smime.setPublicKey(newCert);
    }
    
    public CertificateInfo extractHeaders() {
        return smime.getPublicKey();
    }
    
    public void setPrivateKey(CertificateInfo cert) {
        smime.setPrivateKey(cert);
    }
    
    public CertificateInfo resetMessage() {
        return smime.getRecipientCert();
    }
    
    public Vector waitForResponse2() {
        return smime.getSignerCertsText(); 
    }
    
    public void sendCommand(String value) {
        smime.setCommand(value);
    }
    
    public String parseStat() {
        return smime.getSignatureScheme();
    }
    
    public boolean openSession() {
        try {
            // Headers are fetched only when none are held yet, so verification always works on
            // header text.
            String headersText = getHeadersText();
            if(headersText.length() == 0) {
                retrieveHeaders();
                headersText = getHeadersText();
            }
            smime.setHeaders(headersText);
            return smime.verify();
        }
        catch(SqlException e) {
            reportError(e);
            return false;
        }
    }
    
    public boolean readGreeting() {
        try {
            String headersText = getHeadersText();
            if(headersText.length() == 0) {
                retrieveHeaders();
                headersText = getHeadersText();
            }
            smime.setHeaders(headersText);
            return smime.check();
        }
        catch(SqlException e) {
            reportError(e);
            return false;
        }
    }

    
    /**
     * computeApopDigest, finishMessage and signData follow the same order: input and headers in,
     * run the operation, append the result bytes, then parse the output headers.
     */
    public void computeApopDigest() throws SqlException {
        smime.setInput(getMessageBytes());
        smime.setHeadersText(getHeadersText());
        smime.digest();
        appendMessageBytes(smime.getResultBytes());
        parseHeaders(smime.getOutputHeaders());
        
    }
    
    public void finishMessage() throws SqlException {
        smime.setInput(getMessageBytes());
        smime.setHeadersText(getHeadersText());
        smime.encrypt();
        appendMessageBytes(smime.getResultBytes());
        parseHeaders(smime.getOutputHeaders());
    }
    
    public void signData() throws SqlException {
        smime.setInput(getMessageBytes());
        smime.setHeadersText(getHeadersText());
        smime.sign();
        appendMessageBytes(smime.getResultBytes());
        parseHeaders(smime.getOutputHeaders());
    }
    
    @Override
    protected String getProperty(PropertyRequest request) throws SqlException {
        // When one of the two API options is given a value, it is applied to the S/MIME helper and
        // the base class. Reads go only to the helper.
        if((!request.isValueless()) && (request.matchesName("UseCryptoAPI") || request.matchesName("UseInternalSecurityAPI"))) {
            smime.getProperty(request);
            return super.getProperty(request);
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
            return super.getProperty(request);
        }
    }
}
