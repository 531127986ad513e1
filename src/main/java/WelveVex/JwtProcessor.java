package WelveVex;

import java.util.Vector;

/**
 * JwtProcessor - JSON Web Token (JWT) processor supporting signed and encrypted tokens.
 * <p>
 * This class handles the creation, verification, decryption and parsing of JSON Web Tokens.
 * It delegates to ForwardingListener for encryption operations and
 * JwtSignatureProcessor for signature operations.
 * </p>
 * <p>
 * Supported operations:
 * <ul>
 *   <li>Building signed tokens</li>
 *   <li>Building encrypted tokens</li>
 *   <li>Verifying signed tokens</li>
 *   <li>Decrypting encrypted tokens</li>
 *   <li>Parsing either token type</li>
 * </ul>
 * </p>
 *
 * @see ForwardingListener
 * @see JwtSignatureProcessor
 */
public class JwtProcessor extends Constants
{
    private TextBuffer serialized = new TextBuffer();
    private TextBuffer inputMessage = new TextBuffer();
    private TextBuffer outputMessage = new TextBuffer();

    private TextBuffer audience = new TextBuffer();
    private TextBuffer expiration = new TextBuffer();
    private TextBuffer issuedAt = new TextBuffer();
    private TextBuffer issuer = new TextBuffer();
    private TextBuffer jwtId = new TextBuffer();
    private TextBuffer notBefore = new TextBuffer();
    private TextBuffer subject = new TextBuffer();

    private Vector claimEntries = new Vector();
    private Vector headers = new Vector();

    private ForwardingListener jweProcessor;
    private JwtSignatureProcessor jwsProcessor;

    private TextBuffer audienceSeparator = new TextBuffer();

    private boolean encrypted;
    private boolean validateClaimTime;

    private CertificateHolder encryptionKey = null;
    private CertificateHolder decryptionKey = null;
    private CertificateHolder keyWrapKey = null;

    private EdiErrorListener listener;

    /**
     * Creates a new JwtProcessor with the specified callback and context.
     *
     * @param callback the callback object (can be EdiErrorListener)
     * @param context the context object for nested processors
     */
    public JwtProcessor(Object callback, Object context)
    {
        // Nested processors are built with the same callback and context, so their errors go to
        // the same place.
        super(context);

        // Only an EdiErrorListener callback receives claim and error notifications; any other
        // callback leaves listener null and they are dropped here.
        if (callback instanceof EdiErrorListener) {
            this.listener = (EdiErrorListener)callback;
        }

        this.jweProcessor = new ForwardingListener(callback, context);
        this.jwsProcessor = new JwtSignatureProcessor(callback, context);

        // resetState calls reset on both nested processors, so they must be created first.
        this.resetState();
        // Default audience delimiter; buildPayload splits on it and parseClaims joins array
        // audiences with it.
        this.audienceSeparator.setValue(";");
        this.validateClaimTime = false;
    }

    /**
     * Returns the audience claim (aud).
     *
     * @return the audience value
     */
    public String getAudience()
    {
        return this.audience.getValue();
    }

    /**
     * Sets the audience claim (aud).
     *
     * @param value the audience value
     */
    public void setAudience(String value)
    {
        this.audience.setValue(value);
    }

    /**
     * Returns the expiration time claim (exp).
     *
     * @return the expiration time as Unix timestamp
     */
    public String getExpiration()
    {
        return this.expiration.getValue();
    }

    /**
     * Sets the expiration time claim (exp).
     *
     * @param value the expiration time as Unix timestamp
     */
    public void setExpiration(String value)
    {
        this.expiration.setValue(value);
    }

    /**
     * Returns the issued at claim (iat).
     *
     * @return the issued at time as Unix timestamp
     */
    public String getIssuedAt()
    {
        return this.issuedAt.getValue();
    }

    /**
     * Sets the issued at claim (iat).
     *
     * @param value the issued at time as Unix timestamp
     */
    public void setIssuedAt(String value)
    {
        this.issuedAt.setValue(value);
    }

    /**
     * Returns the issuer claim (iss).
     *
     * @return the issuer value
     */
    public String getIssuer()
    {
        return this.issuer.getValue();
    }

    /**
     * Sets the issuer claim (iss).
     *
     * @param value the issuer value
     */
    public void setIssuer(String value)
    {
        this.issuer.setValue(value);
    }

    /**
     * Returns the JWT ID claim (jti).
     *
     * @return the JWT ID value
     */
    public String getJwtId()
    {
        return this.jwtId.getValue();
    }

    /**
     * Sets the JWT ID claim (jti).
     *
     * @param value the JWT ID value
     */
    public void setJwtId(String value)
    {
        this.jwtId.setValue(value);
    }

    /**
     * Returns the not before claim (nbf).
     *
     * @return the not before time as Unix timestamp
     */
    public String getNotBefore()
    {
        return this.notBefore.getValue();
    }

    /**
     * Sets the not before claim (nbf).
     *
     * @param value the not before time as Unix timestamp
     */
    public void setNotBefore(String value)
    {
        this.notBefore.setValue(value);
    }

    /**
     * Returns the subject claim (sub).
     *
     * @return the subject value
     */
    public String getSubject()
    {
        return this.subject.getValue();
    }

    /**
     * Sets the subject claim (sub).
     *
     * @param value the subject value
     */
    public void setSubject(String value)
    {
        this.subject.setValue(value);
    }

    /**
     * Returns the PBES2 iteration count for key derivation.
     *
     * @return the iteration count
     */
    public int getPbes2Count()
    {
        return this.jweProcessor.getPbes2Count();
    }

    /**
     * Sets the PBES2 iteration count for key derivation.
     *
     * @param value the iteration count
     */
    public void setPbes2Count(int value)
    {
        this.jweProcessor.setPbes2Count(value);
    }

    /**
     * Returns the PBES2 salt length.
     *
     * @return the salt length
     */
    public int getPbes2SaltLength()
    {
        return this.jweProcessor.getPbes2SaltLength();
    }

    /**
     * Sets the PBES2 salt length.
     *
     * @param value the salt length
     */
    public void setPbes2SaltLength(int value)
    {
        this.jweProcessor.setPbes2SaltLength(value);
    }

    /**
     * Returns the issuer certificate setting of the signature processor.
     *
     * @return the certificate count
     */
    public int getMaxIssuerCerts()
    {
        return this.jwsProcessor.getMaxIssuerCerts();
    }

    /**
     * Sets the issuer certificate setting of the signature processor.
     *
     * @param value the certificate count
     */
    public void setMaxIssuerCerts(int value)
    {
        this.jwsProcessor.setMaxIssuerCerts(value);
    }

    /**
     * Returns the compression algorithm.
     *
     * @return the compression algorithm name
     */
    public String getCompressionAlgorithm()
    {
        return this.jweProcessor.getCompressionAlgorithm();
    }

    /**
     * Sets the compression algorithm.
     *
     * @param value the compression algorithm name
     */
    public void setCompressionAlgorithm(String value)
    {
        this.jweProcessor.setCompressionAlgorithm(value);
    }

    /**
     * Returns the PartyUInfo value.
     *
     * @return the PartyUInfo bytes
     */
    public byte[] getPartyUInfo()
    {
        return this.jweProcessor.getPartyUInfo();
    }

    /**
     * Sets the PartyUInfo value on both processors.
     *
     * @param value the PartyUInfo bytes
     */
    public void setPartyUInfo(byte[] value)
    {
        this.jweProcessor.setPartyUInfo(value);
        // PartyUInfo goes to both processors, but the getter reads it back only from the
        // encryption processor.
        this.jwsProcessor.setPartyUInfo(value);
    }

    /**
     * Returns the serialization method of the processor used last
     * (the encryption processor if the token was encrypted, else the signature processor).
     *
     * @return the serialization method
     */
    public String getSerializationMethod()
    {
        // encrypted is set by the last decrypt, verify or parse, so before any of them this
        // reports the signature processor.
        if (this.encrypted) {
            return this.jweProcessor.getSerializationMethod();
        }
        else {
            return this.jwsProcessor.getSerializationMethod();
        }
    }

    /**
     * Sets the serialization method on both processors.
     *
     * @param value the serialization method
     */
    public void setSerializationMethod(String value)
    {
        this.jweProcessor.setSerializationMethod(value);
        this.jwsProcessor.setSerializationMethod(value);
    }

    /**
     * Returns the serialized JWT token.
     *
     * @return the serialized token
     */
    public String getSerialized()
    {
        return this.serialized.getValue();
    }

    /**
     * Sets the serialized JWT token.
     *
     * @param value the serialized token
     */
    public void setSerialized(String value)
    {
        this.serialized.setValue(value);
    }

    /**
     * Sets the key used to decrypt encrypted tokens and to sign tokens.
     *
     * @param key the key material
     */
    public void setEncryptionKey(CertificateHolder key)
    {
        this.encryptionKey = key;
    }

    /**
     * Returns the key used to decrypt encrypted tokens and to sign tokens.
     *
     * @return the key material, or null if not set
     */
    public CertificateHolder getEncryptionKey()
    {
        return this.encryptionKey;
    }

    /**
     * Sets the key used to verify signed tokens.
     *
     * @param key the key material
     */
    public void setDecryptionKey(CertificateHolder key)
    {
        this.decryptionKey = key;
    }

    /**
     * Returns the key used to verify signed tokens.
     *
     * @return the key material, or null if not set
     */
    public CertificateHolder getDecryptionKey()
    {
        return this.decryptionKey;
    }

    /**
     * Sets the key used to build encrypted tokens.
     *
     * @param key the key material
     */
    public void setKeyWrapKey(CertificateHolder key)
    {
        this.keyWrapKey = key;
    }

    /**
     * Returns the key used to build encrypted tokens.
     *
     * @return the key material, or null if not set
     */
    public CertificateHolder getKeyWrapKey()
    {
        return this.keyWrapKey;
    }

    /**
     * Returns the headers vector.
     *
     * @return the headers vector
     */
    public Vector getHeaders()
    {
        return this.headers;
    }

    /**
     * Returns the custom claim entries vector.
     *
     * @return the claim entries vector
     */
    public Vector getClaimEntries()
    {
        return this.claimEntries;
    }

    /**
     * Resolves a JWT property for configuration operations.
     *
     * @param request the property request
     * @return the property value
     * @throws ApiException if the property cannot be resolved
     */
    @Override
    protected String resolveProperty(PropertyRequest request) throws ApiException
    {
        // Shared settings: a read returns the value of the processor that handled the last token,
        // while a write goes to both so they stay in step.
        if (request.matchesName("CloseInputStreamAfterProcess") || request.matchesName("CloseOutputStreamAfterProcess") || request.matchesName("KeyEncoding") || request.matchesName("StrictValidation") || request.matchesName("SerializationMethod") || request.matchesName("RawHeader")) {
            if (request.isValueless()) {
                return this.encrypted ? this.jweProcessor.resolveProperty(request) : this.jwsProcessor.resolveProperty(request);
            }
            else {
                this.jweProcessor.resolveProperty(request);
                this.jwsProcessor.resolveProperty(request);
            }
        }
        else if (request.matchesName("PBES2Count") || request.matchesName("PBES2SaltLength") || request.matchesName("CompressionAlgorithm") || request.matchesName("PartyUInfo") || request.matchesName("PartyVInfo")) {
            return this.jweProcessor.resolveProperty(request);
        }
        else if (request.matchesName("IssuerCerts") || request.matchesName("IncludeCertificateFormat") || request.matchesName("AllowedSigningAlgorithms")) {
            return this.jwsProcessor.resolveProperty(request);
        }
        else if (request.matchesName("AudienceDelimiter")) {
            if (request.isValueless()) {
                return this.audienceSeparator.getValue();
            }
            else {
                this.audienceSeparator.setValue(request.getRawValue());
            }
        }
        else if (request.matchesName("InputMessage")) {
            if (request.isValueless()) {
                return this.inputMessage.getValue();
            }
            else {
                this.inputMessage.setValue(request.getRawValue());
            }
        }
        else if (request.matchesName("OutputMessage") && request.isValueless()) {
            return this.getOutputOrEncoded();
        }
        else if (request.matchesName("ValidateClaimTime")) {
            if (request.isValueless()) {
                return "" + this.validateClaimTime;
            }
            else {
                this.validateClaimTime = request.getBooleanValue();
            }
        }
        else if (request.matchesName("IsSigned") && request.isValueless()) {
            return "" + !this.encrypted;
        }
        else if (request.matchesName("IsEncrypted") && request.isValueless()) {
            return "" + this.encrypted;
        }
        else {
            return super.resolveProperty(request);
        }
        // Reached after every write handled above; writes return an empty string.
        return "";
    }

    /**
     * Resets all state fields to their initial values.
     */
    public void reset()
    {
        resetState();
    }

    /**
     * Decrypts an encrypted token.
     *
     * @throws ApiException if decryption fails
     */
    public void decryptJwe()
    {
        decryptJweInternal();
    }

    /**
     * Builds an encrypted token.
     *
     * @throws ApiException if encryption fails
     */
    public void buildJweCompact()
    {
        buildJweInternal();
    }

    /**
     * Builds a signed token.
     *
     * @throws ApiException if signing fails
     */
    public void buildJwsCompact()
    {
        buildJwsInternal();
    }

    /**
     * Verifies a signed token.
     *
     * @throws ApiException if verification fails
     */
    public void verifyJws()
    {
        verifyJwsInternal();
    }

    /**
     * Parses any JWT token (encrypted or signed).
     *
     * @throws ApiException if parsing fails
     */
    public void parseJwt()
    {
        parseJwtInternal();
    }

    /**
     * Adds a custom claim entry.
     *
     * @param key the claim key
     * @param value the claim value
     * @param jsonType the JSON type of the value
     */
    public void addClaimEntry(String key, String value, int jsonType)
    {
        addCustomClaim(key, value, jsonType);
    }

    /**
     * Adds a header to the header vector.
     *
     * @param key the header key
     * @param value the header value
     * @param kind the option kind
     */
    public void addHeader(String key, String value, int kind)
    {
        this.headers.add(new NameValueOption(key, value, kind));
    }

    // ==================== Internal Implementation Methods ====================

    private void resetState() throws ApiException
    {
        // Claims, messages, headers and the token are cleared, but the keys, audience delimiter
        // and ValidateClaimTime stay as they are.
        this.audience.clear();
        this.expiration.clear();
        this.issuedAt.clear();
        this.issuer.clear();
        this.jwtId.clear();
        this.notBefore.clear();
        this.subject.clear();
        this.inputMessage.clear();
        this.outputMessage.clear();
        this.serialized.clear();

        this.claimEntries.clear();
        this.headers.clear();

        this.jweProcessor.reset();
        this.jwsProcessor.reset();

        this.encrypted = false;
    }

    /**
     * A non-empty InputMessage is used as the raw payload and the claim fields are ignored;
     * otherwise the claims are written out as JSON.
     */
    private void appendPayloadTo(TextBuffer output)
    {
        if (this.inputMessage.length() > 0) {
            output.setBytes(this.inputMessage.toBytes());
        }
        else {
            buildPayload(output);
        }
    }

    /**
     * InputMessage takes priority over Serialized as the token to read.
     */
    private String getEncodedJwt()
    {
        if (this.inputMessage.length() > 0) {
            return this.inputMessage.getValue();
        }
        else {
            return this.serialized.getValue();
        }
    }

    private String getOutputOrEncoded()
    {
        // After a build outputMessage is cleared, so OutputMessage returns the new token from
        // Serialized.
        if (this.outputMessage.length() <= 0) {
            return this.serialized.getValue();
        }
        else {
            return this.outputMessage.getValue();
        }
    }

    private void buildJweInternal()
    {
        // Headers are copied onto the processor on every build without clearing it first; call
        // reset between builds to avoid carrying them over.
        for (int i = 0; i < this.headers.size(); i++) {
            NameValueOption current = (NameValueOption)this.headers.get(i);
            this.jweProcessor.addHeader(current.getName(), current.getValue(), current.getKind());
        }

        // Encrypted tokens are built with keyWrapKey, while decryption uses encryptionKey.
        this.jweProcessor.setKey(this.keyWrapKey);

        TextBuffer payload = new TextBuffer();

        appendPayloadTo(payload);

        this.jweProcessor.setInput(payload.toBytes());
        this.jweProcessor.encrypt();

        this.serialized.setValue(this.jweProcessor.getResult());
        this.outputMessage.clear();
    }

    private void decryptJweInternal()
    {
        String jwt = getEncodedJwt();

        // Empty or missing input is rejected with code 301 before any key is set or processor
        // called.
        if (lengthOf(jwt) <= 0) {
            throw new ApiException(301, "EncodedJWT must be set before attempting this operation.");
        }

        this.jweProcessor.setKey(this.encryptionKey);
        this.jweProcessor.setInput(StringUtil.toBytes(jwt));
        this.jweProcessor.decrypt();

        this.outputMessage.setValue(this.jweProcessor.getResult());

        // The result is parsed as JSON claims, so a payload that is not JSON fails with code 302
        // after the decryption succeeded.
        parseClaims(this.outputMessage.getValue());

        setHeaders(this.jweProcessor.getHeaders());

        // Set only after claims parse, so a failed decrypt leaves the previous value.
        this.encrypted = true;
    }

    private void buildJwsInternal()
    {
        for (int i = 0; i < this.headers.size(); i++) {
            NameValueOption current = (NameValueOption)this.headers.get(i);
            this.jwsProcessor.addHeader(current.getName(), current.getValue(), current.getKind());
        }

        TextBuffer payload = new TextBuffer();
        // Signing uses encryptionKey; verification uses decryptionKey.
        this.jwsProcessor.setKey(this.encryptionKey);

        appendPayloadTo(payload);
        this.jwsProcessor.setInput(payload.toBytes());
        this.jwsProcessor.sign();

        this.serialized.setValue(this.jwsProcessor.getResult());
        this.outputMessage.clear();
    }

    private void verifyJwsInternal()
    {
        String jwt = getEncodedJwt();

        if (lengthOf(jwt) <= 0) {
            throw new ApiException(301, "EncodedJWT must be set before attempting this operation.");
        }

        this.jwsProcessor.setKey(this.decryptionKey);
        this.jwsProcessor.setInput(StringUtil.toBytes(jwt));
        this.jwsProcessor.verify();

        this.outputMessage.setValue(this.jwsProcessor.getResult());

        parseClaims(this.outputMessage.getValue());

        setHeaders(this.jwsProcessor.getHeaders());

        this.encrypted = false;
    }

    private void parseJwtInternal()
    {
        String jwt = getEncodedJwt();

        if (lengthOf(jwt) <= 0) {
            throw new ApiException(301, "EncodedJWT must be set before attempting this operation.");
        }

        // Compact tokens with five dot-separated parts count as encrypted; anything else is parsed
        // as signed.
        this.encrypted = isJweCompact(jwt);

        if (this.encrypted) {
            this.jweProcessor.setInput(StringUtil.toBytes(jwt));
            // parse reads the token without any key, so no signature or decryption check happens
            // on this path.
            this.jweProcessor.parse();

            setHeaders(this.jweProcessor.getHeaders());

            this.outputMessage.setValue(this.jweProcessor.getResult());
        }
        else {
            this.jwsProcessor.setInput(StringUtil.toBytes(jwt));
            this.jwsProcessor.parse();

            setHeaders(this.jwsProcessor.getHeaders());

            this.outputMessage.setValue(this.jwsProcessor.getResult());
        }

        // For an encrypted token the result of parse is parsed as claims too, and failure raises
        // code 302.
        parseClaims(this.outputMessage.getValue());
    }

    // ==================== Claim Handling ====================

    private void addCustomClaim(String key, String value, int jsonType)
    {
        NameValueOption pair = new NameValueOption();

        pair.setName(key);
        pair.setValue(value);
        pair.setKind(jsonType);

        this.claimEntries.add(pair);
    }

    private void setHeaders(Vector values)
    {
        // Headers read from a token replace any that were added before.
        this.headers.clear();

        for (int i = 0; i < values.size(); i++) {
            NameValueOption value = (NameValueOption)values.get(i);
            this.headers.add(new NameValueOption(value.getName(), value.getValue(), value.getKind()));
        }
    }

    private void buildPayload(TextBuffer output)
    {
        JsonStreamWriter writer = new JsonStreamWriter(this, this);

        writer.writeStartObject();

        // Audience is split on the delimiter and written as an array
        if (this.audience.length() > 0) {
            TokenIterator tokenizer = new TokenIterator();

            tokenizer.reset(this.audience.getValue(), this.audienceSeparator.getValue());
            tokenizer.setTrim(true);

            writer.writeName2("aud");
            writer.writeStartArray();

            while (tokenizer.hasNext()) {
                writer.writeValue(tokenizer.next(), 2);
            }

            writer.writeEndArray();
        }

        // exp, iat and nbf are written with type 3 and must hold text the writer accepts as that
        // type.
        if (this.expiration.length() > 0) {
            writer.writePropertyValue("exp", this.expiration.getValue(), 3);
        }

        if (this.issuedAt.length() > 0) {
            writer.writePropertyValue("iat", this.issuedAt.getValue(), 3);
        }

        if (this.notBefore.length() > 0) {
            writer.writePropertyValue("nbf", this.notBefore.getValue(), 3);
        }

        if (this.issuer.length() > 0) {
            writer.writePropertyValue("iss", this.issuer.getValue(), 2);
        }

        if (this.jwtId.length() > 0) {
            writer.writePropertyValue("jti", this.jwtId.getValue(), 2);
        }

        if (this.subject.length() > 0) {
            writer.writePropertyValue("sub", this.subject.getValue(), 2);
        }

        // Custom claims come after the registered ones, and a custom key that repeats one of them
        // is written twice.
        for (int i = 0; i < this.claimEntries.size(); i++) {
            NameValueOption value = (NameValueOption)this.claimEntries.get(i);
            writer.writePropertyValue(value.getName(), value.getValue(), value.getKind());
        }

        writer.writeEndObject();

        output.setValue(writer.getOutput());
    }

    private void parseClaims(String json) throws ApiException
    {
        TextBuffer elementPath = new TextBuffer();
        TextBuffer path = new TextBuffer();
        TextBuffer nameBuffer = new TextBuffer();
        String rootPath = "/json/[1]";
        int index = 1;
        String claimValue;
        boolean isInContext;
        int jsonType;

        // Parsing replaces all custom claims; every claim read, registered ones included, is added
        // back below.
        this.claimEntries.clear();

        JsonStreamWriter reader = new JsonStreamWriter(null, new Object());
        reader.setCurrentName(json);
        reader.setBuildDom(true);
        reader.setStackNameMode(1);
        reader.setTrackNameStack(true);

        try {
            reader.readInput();
        }
        catch (ApiException e) {
            TextBuffer msg = new TextBuffer();
            msg.setValue("Failed to parse claims: ");
            msg.append(e.getMessage());

            throw new ApiException(302, msg.getValue());
        }

        // Top-level claims are walked by position starting at [1], moving to the next sibling
        // until the path is no longer valid.
        path.setValue(rootPath);
        isInContext = reader.isValidPath(path.getValue());

        while (isInContext) {
            claimValue = reader.getErrorText();
            jsonType = reader.getPosition();

            nameBuffer.setValue(reader.getFireEventsOnBrackets());
            addCustomClaim(nameBuffer.getValue(), claimValue, jsonType);

            if (nameBuffer.isEqual("iss")) {
                notifyClaim("iss", claimValue, jsonType);
                this.issuer.setValue(claimValue);
            }
            else if (nameBuffer.isEqual("sub")) {
                notifyClaim("sub", claimValue, jsonType);
                this.subject.setValue(claimValue);
            }
            else if (nameBuffer.isEqual("aud")) {
                // Remember the current position so it can be restored after the array walk
                path.setValue(reader.getLastElementName());
                this.audience.clear();

                try {
                    // Audience can be single string or array
                    if (jsonType == 2) {
                        this.audience.setValue(claimValue);
                    }
                    else {
                        boolean audIsValid = reader.isValidPath("[1]");
                        int elementIndex = 1;

                        while (audIsValid) {
                            if (this.audience.length() > 0) {
                                this.audience.append(this.audienceSeparator.getValue());
                            }

                            this.audience.append(reader.getErrorText());
                            elementPath.setValue("../[");
                            elementIndex = elementIndex + 1;
                            elementPath.append(elementIndex);
                            elementPath.append(']');
                            audIsValid = reader.isValidPath(elementPath.getValue());
                        }
                    }

                    // aud is reported once, already joined, as type 2.
                    notifyClaim("aud", this.audience.getValue(), 2);
                }
                finally {
                    reader.setRootName(path.getValue());
                }
            }
            else if (nameBuffer.isEqual("exp")) {
                notifyClaim("exp", claimValue, jsonType);
                this.expiration.setValue(claimValue);
            }
            else if (nameBuffer.isEqual("nbf")) {
                notifyClaim("nbf", claimValue, jsonType);
                this.notBefore.setValue(claimValue);
            }
            else if (nameBuffer.isEqual("iat")) {
                notifyClaim("iat", claimValue, jsonType);
                this.issuedAt.setValue(claimValue);
            }
            else if (nameBuffer.isEqual("jti")) {
                notifyClaim("jti", claimValue, jsonType);
                this.jwtId.setValue(claimValue);
            }
            else {
                notifyClaim(nameBuffer.getValue(), claimValue, jsonType);
            }

            index = index + 1;
            path.setValue("../[");
            path.append(index);
            path.append(']');
            isInContext = reader.isValidPath(path.getValue());
        }

        // The time check runs after all claims are stored and any listener has been notified; on
        // failure the fields keep the parsed values.
        if (this.validateClaimTime) {
            if (this.checkTimeValidity() != 0) {
                throw new ApiException(303, "The JWT Claim is not within its validity period.");
            }
        }
    }

    private boolean isJweCompact(String jwt)
    {
        StringList parts = new StringList();
        StreamUtil.forEachToken(jwt, parts);

        if (parts.size() == 5) {
            return true;
        }

        return false;
    }

    private int checkTimeValidity()
    {
        long exp;
        long nbf;
        long now;

        exp = 0;
        nbf = 0;

        if (this.expiration.length() > 0) {
            // Non-numeric exp or nbf throws NumberFormatException from Long.parseLong.
            exp = Long.parseLong(this.expiration.getValue());
        }

        if (this.notBefore.length() > 0) {
            nbf = Long.parseLong(this.notBefore.getValue());
        }

        // A missing or zero exp and nbf skips the check. exp is inclusive: when now equals exp the
        // token still passes.
        if (exp > 0 || nbf > 0) {
            now = currentTimeSeconds();

            // Before nbf returns -1, after exp returns 1; the caller rejects any non-zero result.
            if (now < nbf) {
                return -1;
            }

            if (exp > 0 && now > exp) {
                return 1;
            }
        }

        return 0;
    }

    /** The length of the text, 0 for null. */
    private static int lengthOf(String text)
    {
        return text == null ? 0 : text.length();
    }

    private long currentTimeSeconds()
    {
        // Seconds since the epoch, truncated, the same unit exp and nbf are compared in.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Notifies the listener of an error event.
     *
     * @param errorCode the error code
     * @param message the error message
     */
    @Override
    public void notifyListener(int errorCode, String message)
    {
        if (this.listener != null) {
            this.listener.onError(errorCode, message);
        }
    }

    /**
     * Notifies the listener of a JWT claim element.
     *
     * @param name the element name
     * @param value the element value
     * @param jsonType the JSON type of the value
     */
    public void notifyClaim(String name, String value, int jsonType)
    {
        if (this.listener != null) {
            this.listener.onElementStart(name, value, jsonType);
        }
    }
}
