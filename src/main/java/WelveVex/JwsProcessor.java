/*
 * Signs a payload into a JWS, or reads a serialized JWS and either verifies it or just extracts
 * its payload. Each public operation opens streams from a file, a caller stream or the in-memory
 * input buffer. It then works on the shared jwsParts, where urlBuffer holds the raw payload,
 * bodyBuffer the raw signature and state the header, and closes what it owns. Signing runs copy,
 * resolveKey, serializeOutput; verifying runs parseSerialized, verifySignature, writeOutput.
 * Parsing a header refills the headers vector, may replace certificate from x5c and changes
 * serializationType, so settings carry between calls until reset.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Provides methods to sign, verify and deserialize a JWS.
 */
public class JwsProcessor extends Constants
{

	// <editor-fold defaultstate="expanded" desc="Fields">

	private JwsParts jwsParts = new JwsParts ();

	/**
	 * Input bytes used when no input file is set; openStreams wraps them in a
	 * ByteArrayInputStream.
	 */
	private TextBuffer inputBuffer = new TextBuffer();
	/**
	 * Receives the bytes of an in-memory output stream in closeStreams; getOutput returns them.
	 */
	private TextBuffer outputBuffer = new TextBuffer();
	private TextBuffer inputFile = new TextBuffer();
	private TextBuffer outputFile = new TextBuffer();
	/**
	 * Comma-separated algorithm names that strict validation accepts when the header algorithm
	 * differs from expectedAlgorithm.
	 */
	private TextBuffer allowedAlgorithms = new TextBuffer();
	/**
	 * Encoded key bytes; they are decoded with keyEncoding each time they are used for HMAC.
	 */
	private ByteBuffer2 keyBuffer = new ByteBuffer2();
	private boolean overwrite;
	/**
	 * Algorithm code set by setAlgorithm, compared with the parsed header algorithm under strict
	 * validation, and reset to 0 by resetState.
	 */
	private int expectedAlgorithm;

	/**
	 * Key source for RSA and ECDSA; an x5c header parsed by verify or deserialize can replace it
	 * with the chain's first certificate.
	 */
	private CertificateHolder certificate = null;

	/**
	 * Header entries as NameValueOption objects: addHeaderEntry fills it for signing, and each
	 * parsed protected header clears and refills it.
	 */
	private Vector headers = new Vector();
	/**
	 * Tell closeStreams whether to close the input and output streams; every openStreams call sets
	 * them anew.
	 */
	private boolean ownsInput = false;
	private boolean ownsOutput = false;

	/**
	 * Null until openStreams opens one; closeStreams nulls only streams it owns, so a stream it
	 * does not own is reused by the next operation.
	 */
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * Receives header and error notifications; stays null when the constructor's listener object
	 * is not a PartDecodeListener, and notifications are then dropped.
	 */
	protected PartDecodeListener listener = null;

	/**
	 * Whether a stream already assigned before an operation is closed after it; streams opened by
	 * openStreams are closed regardless.
	 */
	private boolean closeInputAfter;
	private boolean closeOutputAfter;
	/**
	 * Format code passed to decodeFormatted for keyBuffer; 0 by default.
	 */
	private int keyEncoding;
	/**
	 * 0 is compact form, 1 JSON with a signatures array, 2 JSON with one flattened signature; any
	 * other value makes signing throw 206.
	 */
	private int serializationType;
	/**
	 * When true, verification first checks the header algorithm against expectedAlgorithm or
	 * allowedAlgorithms before checking the signature.
	 */
	private boolean strictValidation;
	private boolean validateCertChain;
	/**
	 * Passed to loadCertChain together with validateCertChain when an x5c header is parsed; 16 by
	 * default.
	 */
	private int sslSecurityFlags;

	// </editor-fold>
	// <editor-fold defaultstate="expanded" desc="Constructor">

	/**
	 * Creates a new instance of the class with specified listener object.
	 *
	 * @param listenerObject listener object.
	 * @param eventContext event context.
	 */
	public JwsProcessor(Object listenerObject, Object eventContext)
	{
		super(eventContext);
		if (listenerObject instanceof PartDecodeListener) {
			listener = (PartDecodeListener) listenerObject;
		}
		// Clears data, header state and key before the option defaults below are set; resetState
		// leaves those options alone, so reset does not restore them.
		resetState();
		this.serializationType = 0;
		this.keyEncoding = 0;
		this.sslSecurityFlags = 16;
		this.closeInputAfter = true;
		this.closeOutputAfter = true;
		this.strictValidation = false;
		this.validateCertChain = true;
		this.allowedAlgorithms.clear();
	}
	// </editor-fold>
	// <editor-fold defaultstate="expanded" desc="methods">


    public void setInput(byte[] input)
    {
        // Only read when no input file is set and no input stream is assigned.
        inputBuffer.setBytes(input);
    }

    public byte[] getOutput()
    {
        // Empty until an operation has written to an in-memory output stream and closeStreams has
        // copied its bytes here.
        return outputBuffer.getBytes();
    }

    public String getHeader()
    {
        return jwsParts.state.getHeader();
    }

    /**
     * Sets the header JSON; it is kept encoded, as a header read from a JWS, and signed as it is.
     */
    public void setHeader(String value)
    {
        // The JSON text becomes UTF-8 bytes and then base64url text, and only that encoded form is
        // stored in the header state.
        byte[] json = TextCodec.stringToUtf8Bytes(value);
        TextBuffer encoded = new TextBuffer();
        BinaryUtils.appendBase64UrlEncoded(json, 0, json.length, encoded);
        jwsParts.state.setEncodedHeader(encoded.getText());
    }

    public int getAlgorithm()
    {
        return jwsParts.state.getAlgorithm();
    }

    public void setAlgorithm(int value)
    {
        // Records the expected algorithm for strict validation and also sets the algorithm the
        // header carries when signing.
        expectedAlgorithm = value;
        jwsParts.state.setAlgorithm(value);
    }

    public void setHeaderIndex(int value)
    {
        // Writes the same flags that getIncludeCertificateFormat and the IncludeCertificateFormat
        // property read.
        jwsParts.state.setFlags(value);
    }

    public int getIncludeCertificateFormat()
    {
        return jwsParts.state.getFlags();
    }

    public void setIssuerCerts(String value)
    {
        jwsParts.state.setIssuerCerts(value);
    }

    public String getIssuerCerts()
    {
        return jwsParts.state.getIssuerCerts();
    }

    public void setKey(byte[] value)
    {
        // Stored as given; signing and verifying decode it per keyEncoding, and an empty key makes
        // HMAC fail with 203.
        keyBuffer.setBytes(value);
    }

    public int getSslSecurityFlags()
    {
        return sslSecurityFlags;
    }

    /**
     * Determines whether to verify the certificate chain when the certificate
     * is sent within the headers. Defaults to true.
     *
     * @return Returns true if certificate chain validation will be performed.
     */
    public boolean isValidateCertChain()
    {
        return validateCertChain;
    }

    public void setValidateCertChain(boolean validateCertChain)
    {
        this.validateCertChain = validateCertChain;
    }

    /**
     * Returns the live vector, not a copy; parsing a header clears and refills it.
     */
    public Vector getHeaders() {
        return headers;
    }
    
    public void addRootCertificate(String value)
    {
        jwsParts.state.addRootCertificate(value);
    }

    public void setCertificate(CertificateHolder value)
    {
        certificate = value;
    }

    public void reset()
    {
        // Clears data, header state, key, headers and certificate, but keeps options such as
        // serializationType, strictValidation and keyEncoding.
        resetState();
    }

    public void sign()
    {
        // Reads the payload from the input, signs it per the header algorithm and writes the
        // serialized JWS to the output.
        signStream();
    }

    public void verify()
    {
        // Parses the JWS from the input, throws SqlException if it does not verify, and only then
        // writes the payload.
        verifyStream();
    }

    public void addHeaderEntry(String name, String value, int type)
    {
        // Entries added here are handed to the header state by resolveKey when signing.
        headers.add(new NameValueOption(name, value, type));
    }

    public void deserialize()
    {
        // Parses the JWS and writes its payload with no signature check at all.
        deserializeStream();
    }

    /**
     * The most issuer certificates written into x5c after the signing one; negative for all.
     */
    public int getMaxIssuerCerts()
    {
        return jwsParts.state.getMaxIssuerCerts();
    }

    public void setMaxIssuerCerts(int value)
    {
        jwsParts.state.setMaxIssuerCerts(value);
    }


    // </editor-fold>
    // <editor-fold defaultstate="expanded" desc="Private Methods">
    
    /**
     * 	Handle Property
     */
    @Override
    protected String handleProperty(AttributeParser params) throws SqlException 
    {
		// Each property is get or set: with no value the current setting is returned as text,
		// otherwise the value is stored and the method ends with an empty string. RawHeader can
		// only be read and AddRootCertificate only set; a valueless AddRootCertificate falls
		// through to the superclass.
		if ( params.matchesName ( "SerializationType" ) ) {
			if ( params.isValueless () )
				return "" + serializationType;
			serializationType = params.getIntegerValue ();
		}
		else if ( params.matchesName ( "StrictValidation" ) ) {
			if ( params.isValueless () )
				return "" + strictValidation;
			strictValidation = params.getBooleanValue ();
		}
		else if ( params.matchesName ( "AllowedSigningAlgorithms" ) ) {
			if ( params.isValueless () )
				return allowedAlgorithms.getText ();
			allowedAlgorithms.setText ( params.getValue () );
		}
		else if ( params.matchesName ( "ValidateCertChain" ) ) {
			if ( params.isValueless () )
				return "" + isValidateCertChain ();
			setValidateCertChain ( params.getBooleanValue () );
		}
		else if ( params.matchesName ( "RawHeader" ) &&
			params.isValueless () )
			return "" + jwsParts.state.toString ();
		else if ( params.matchesName ( "CloseInputStreamAfterProcess" ) ) {
			if ( params.isValueless () )
				return "" + closeInputAfter;
			closeInputAfter = params.getBooleanValue ();
		}
		else if ( params.matchesName ( "CloseOutputStreamAfterProcess" ) ) {
			if ( params.isValueless () )
				return "" + closeOutputAfter;
			closeOutputAfter = params.getBooleanValue ();
		}
		else if ( params.matchesName ( "KeyEncoding" ) ) {
			if ( params.isValueless () )
				return "" + keyEncoding;
			keyEncoding = params.getIntegerValue ();
		}
		else if ( params.matchesName ( "SSLSecurityFlags" ) ) {
			if ( params.isValueless () )
				return "" + getSslSecurityFlags ();
			sslSecurityFlags = params.getIntegerValue ();
		}
		else if ( !params.isValueless () && params.matchesName ( "AddRootCertificate" ) )
			addRootCertificate ( params.getValue () );
		else if ( params.matchesName ( "IssuerCerts" ) ) {
			if ( params.isValueless () )
				return getIssuerCerts ();
			setIssuerCerts ( params.getValue () );
		}
		else if ( params.matchesName ( "IncludeCertificateFormat" ) ) {
			if ( params.isValueless () )
				return "" + getIncludeCertificateFormat ();
			setHeaderIndex ( params.getIntegerValue () );
		}
		else
			return super.handleProperty ( params );
		return ""; 
    }

	/**
	 * Reset all internal parameters.
	 */
	private void resetState() throws SqlException
	{
		// Only data and per-message state are cleared; stream fields and option fields are left as
		// they are.
		inputBuffer.clear();
		outputBuffer.clear();
		inputFile.clear();
		outputFile.clear();
		jwsParts.clear();
		keyBuffer.clear();
		headers.clear();
		expectedAlgorithm = 0;
		overwrite = false;
		ownsInput = false;
		ownsOutput = false;
		certificate = null;
	}
        
        
	// </editor-fold>
	/**
	 *	Open streams
	 */
	private void openStreams ()
	{
		// Refuses to replace an existing output file unless overwrite is set, and does so before
		// any stream is opened.
		if ( outputStream == null &&
			outputFile.length () > 0 &&
			!overwrite &&
			BinaryUtils.fileExists ( outputFile.getText () ) )
			throw new SqlException ( 207,
				"OutputFile already exists and Overwrite is False." );

		// Ownership is decided afresh on each call, so closeStreams closes only what this call
		// opened or was told to close.
		ownsOutput = false;
		ownsInput = false;

		// With no assigned stream, a named input file takes precedence over inputBuffer, and the
		// stream opened here is owned.
		if ( inputStream == null ) {
			ownsInput = true;
			if ( inputFile.length () > 0 ) {
				try {
					inputStream = new FileInputStream ( inputFile.getText () );
				} 
				catch ( FileNotFoundException e ) {
					// Input open failures use code 305; output open failures below use 306.
					throw new SqlException ( 305,
						"An I/O exception has occurred: " +
						SqlException.getMessageText ( e ) );
					}
				}
			else
				inputStream = new ByteArrayInputStream(
					inputBuffer.getBytes () );
			}
		else
			ownsInput = closeInputAfter;

		// Output follows the same rule: a file if one is named, else a ByteArrayOutputStream whose
		// bytes closeStreams copies into outputBuffer.
		if ( outputStream == null )
		{
			ownsOutput = true;
			if ( outputFile.length () > 0 )
			{
                            try
                            {
                                outputStream = new FileOutputStream ( outputFile.getText () );
                            }
                            catch ( FileNotFoundException e )
                            {
                                throw new SqlException ( 306,
                                        "An I/O exception has occurred: " +
                                        SqlException.getMessageText ( e ) );
                            }
			}
			else
				outputStream = new ByteArrayOutputStream ();
			}
		else
			ownsOutput = closeOutputAfter;
    }
   
	/**
	 *	Sign Streams
	 */
        private void signStream()
        {
            // Streams are closed in finally, so a signing error still closes owned streams.
            openStreams();
            try
            {
                // Raw payload bytes go into urlBuffer; serialization base64url-encodes them later.
                jwsParts.urlBuffer.clear();
                StreamUtil.copyStream(inputStream, jwsParts.urlBuffer);
                // Fills bodyBuffer with the raw signature before serializeOutput reads it.
                resolveKey(jwsParts);
                serializeOutput(jwsParts);
            }
            finally
            {
                closeStreams();
            }
        }

        /**
     *	VerifyStreams
     */
    private void verifyStream()
{
    openStreams();
    try
{
    // The whole input is read as text first, because parsing works on the complete serialization.
    TextBuffer serialized = new TextBuffer();
        StreamUtil.copyStream( inputStream, serialized );
        parseSerialized( serialized.getText(), jwsParts);
        // Throws on failure, so writeOutput is reached only for a JWS that verified.
        verifySignature(jwsParts);
        writeOutput();
    }
    finally
    {
        closeStreams();
    }
}

/**
 *	Deserialize Streams
 */
private void deserializeStream()
{
    openStreams();
    try
    {
        TextBuffer serialized = new TextBuffer();
        StreamUtil.copyStream( inputStream, serialized );
        // Same parsing as verification, but the payload is written without checking the signature.
        parseSerialized( serialized.getText(), jwsParts );
        writeOutput();
    }
    finally
    {
        closeStreams();
    }
}

/**
 *	Resolve Key
 */
private void resolveKey(JwsParts buffers)
{
    // The certificate and header entries go to the header state before any signature is made;
    // appendSigningInput later reads the encoded header from that state.
    buffers.state.setCertificate(certificate);
    buffers.state.setHeaders(headers);
    // One branch runs per algorithm family; with none nothing is signed and bodyBuffer keeps its
    // content, and any other unknown algorithm throws 206.
    if (buffers.state.isHmac())
    {
        // An empty key fails here with 203; a key that decodes too short fails later in
        // setHmacSignature with 204.
        if (keyBuffer.length() <= 0)
            throw new SqlException(203, "Key must be specified.");

        ByteBuffer2 keyFormatted = new ByteBuffer2();
        BinaryUtils.decodeFormatted(keyBuffer, keyEncoding, keyFormatted);
        setHmacSignature(keyFormatted.getBytes(), buffers);
    }
    else if ( buffers.state.isEcdsa())
    {
        // loadCertificate already rejects a public-only key for signing; the check below reports
        // 205 for the same case.
        CertificateKey key = loadCertificate(certificate, false);
        if ( key.isPublicOnly())
            throw new SqlException(205, "Certificate must be specified.");
        ecdsaSign(key, buffers);
    }
    else if (buffers.state.isRsa())
    {
        // RSA signs with the holder directly, so the holder must carry the private key.
        if (certificate == null || !certificate.hasPrivateKey())
            throw new SqlException(205, "Certificate must be specified.");
        rsaSign(certificate, buffers);
    }
    else if ( !buffers.state.isNone())
        throw new SqlException(206, "Unsupported JWS algorithm.");
}


private void verifySignature(JwsParts buffers)
{
    boolean verified = false;

    //	Check Algorithm.
    if (strictValidation)
    {
        // Example: if the parsed algorithm code differs from expectedAlgorithm and
        // AllowedSigningAlgorithms is "HS256,RS256", the check passes only when getAlgorithmName
        // gives one of those two split names; with no list it fails with 202.
        verified = buffers.state.getAlgorithm() == expectedAlgorithm;
        if (!verified && allowedAlgorithms.length() > 0)
        {
            StringList list = new StringList();
            String allowed[] = TextCodec.splitStringDefault(allowedAlgorithms.getText(), ",");
            for (int i = 0; i < allowed.length; ++i)
                list.add(allowed[i]);

            verified = list.indexOf ( buffers.state.getAlgorithmName() ) >= 0;
        }
        if (!verified)
            throw new SqlException(202, "Failed to verify signature: invalid Algorithm.");
    }
    //	Verify with the key for the algorithm.
    verified = false;
    // Whatever the strict check decided, verified is reset here, so only the key check below
    // decides the outcome.
    if (buffers.state.isHmac())
    {
        if (keyBuffer.length() <= 0)
            throw new SqlException(203, "Key must be specified.");

        ByteBuffer2 keyFormatted = new ByteBuffer2();
        BinaryUtils.decodeFormatted(keyBuffer, keyEncoding, keyFormatted);
        verified = verifyHmac(keyFormatted.getBytes(), buffers);
    }
    else if (buffers.state.isEcdsa())
    {
        // A certificate set by the caller or taken from an x5c header during parsing satisfies
        // this check.
        if (!hasCertificate())
            throw new SqlException(205, "Certificate (or SignerCert) must be specified.");
        // With isVerify true a public-only certificate is accepted.
        CertificateKey key = loadCertificate(certificate, true);
        verified = ecdsaVerify(key, buffers);
    }
    else if (buffers.state.isRsa())
    {
        if (!hasCertificate())
            throw new SqlException(205, "Certificate (or SignerCert) must be specified.");
        verified = rsaVerify(certificate, buffers);
    }
    else if (buffers.state.isNone())
    {
        //	Unsigned content is accepted only when the algorithm check above
        //	has explicitly permitted it.
        verified = strictValidation;
    }
    else
        throw new SqlException(206, "Unsupported JWS algorithm.");

    // Each verify helper returns false when the JWS carried no signature, so an unsigned HMAC, RSA
    // or ECDSA token ends here with 202.
    if (!verified)
        throw new SqlException(202, "Failed to verify signature.");
}
/**
 *	Handle serialization
 */
private void serializeOutput(JwsParts buffers)
{

    TextBuffer serialized;
    boolean applyFormat;

    serialized = new TextBuffer();
    // Chooses compact form for 0 and JSON for 1 or 2 before anything is written.
    if (serializationType == 0)
    {
        applyFormat = true;
    }
    else if (serializationType == 2 ||
        serializationType == 1)
    {
        applyFormat = false;
    }
    else
        throw new SqlException(206,
            "JSON Serialization is not supported.");

    if (applyFormat)
    {
        // Compact form joins three parts with dots: the encoded header, then the payload and the
        // signature, each base64url-encoded from raw bytes.
        buffers.state.appendEncoded(serialized);
        serialized.append('.');
        BinaryUtils.appendBase64UrlEncoded(buffers.urlBuffer.getBytes(), 0,
                buffers.urlBuffer.length(), serialized);
        serialized.append('.');
        BinaryUtils.appendBase64UrlEncoded(buffers.bodyBuffer.getBytes(), 0,
                buffers.bodyBuffer.length(), serialized);
    }
    else
    {
        // Both JSON forms first build the three base64url texts; form 2 puts protected and
        // signature beside payload, and form 1 nests them in a one-element signatures array built
        // by a second writer.
        TextBuffer hdr = new TextBuffer();
        TextBuffer sig = new TextBuffer();
        TextBuffer payload = new TextBuffer();

        buffers.state.appendEncoded(hdr);
        BinaryUtils.appendBase64UrlEncoded(buffers.bodyBuffer.getBytes(), 0,
                buffers.bodyBuffer.length(), sig);
        BinaryUtils.appendBase64UrlEncoded(buffers.urlBuffer.getBytes(), 0,
                buffers.urlBuffer.length(), payload);

        JsonStreamWriter writer = new JsonStreamWriter( null, new Object() );
        writer.writeStartObject();
        writer.writePropertyValue("payload", payload.getText(), 2);
        if (serializationType == 1)
        {
            JsonStreamWriter writer2 = new JsonStreamWriter( null, new Object() );
            writer2.writeStartArray();
            writer2.writeStartObject();
            writer2.writePropertyValue("protected", hdr.getText(), 2);
            writer2.writePropertyValue("signature", sig.getText(), 2);
            writer2.endObject();
            writer2.writeEndArray();
            // The inner writer's output is embedded as the value of signatures.
            writer.writePropertyValue("signatures", writer2.getOutput(), 6);
        }
        else
        {
            writer.writePropertyValue("protected", hdr.getText(), 2);
            writer.writePropertyValue("signature", sig.getText(), 2);
        }

        writer.endObject();
        serialized.append(writer.getOutput());
    }

    try
    {
        // Write failures become SqlException 208 with the IOException attached.
        outputStream.write(serialized.getBytes(), 0, serialized.length());
    }
    catch (IOException e)
    {
        throw new SqlException(e, 208,
            "Error writing data.");
    }
}

/**
 * Parse serialization
 */
private void parseSerialized(String serialized, JwsParts buffers)
{
    // Null or empty input fails with 201.
    if (lengthOf(serialized) <= 0)
        throw new SqlException(201, "Invalid serialized JWS value.");

    StringList list = new StringList();
    StreamUtil.forEachToken(serialized, list);
    // Two or three tokens are read as compact form (header, payload and an optional signature);
    // anything else is parsed as JSON.
    if (list.size() == 2 || list.size() == 3)
    {
        // The detected form is stored in serializationType, so a later sign call uses it unless
        // the value is set again.
        serializationType = 0;
        parseProtectedHeaders(list.get( 0), buffers.state);

        //	Append Payload.
        buffers.urlBuffer.clear();
        // The payload text is validated and decoded from base64url into raw bytes.
        BinaryUtils.appendValidatedBase64Url(list.get(1), buffers.urlBuffer);

        //	Append Signature.
        if (list.size() == 3)
        {
            buffers.bodyBuffer.clear();
            BinaryUtils.appendValidatedBase64Url(list.get(2), buffers.bodyBuffer);
        }
    }
    else
    {
        //	JSON
        JsonStreamWriter reader = new JsonStreamWriter(this, this);
        // The reader builds a tree so that paths can be tested and read after one pass over the
        // input.
        reader.config("StringProcessingOptions=1");
        reader.setBuildDom(true);
        reader.setCurrentName( serialized);
        try
        {
            reader.readInput();
        }
        catch (SqlException e)
        {
            // Any parse error is reported as 201, and the original message is dropped.
            throw new SqlException(201, "Invalid serialized JWS value.");
        }
        // A top-level signature means the flattened form (2), a signatures array the general form
        // (1); only the first signature of the array is used.
        boolean singleSig = reader.isValidPath("/json/signature");
        boolean multipleSig = reader.isValidPath("/json/signatures");
        if (!singleSig && !multipleSig)
            throw new SqlException(206, "JSON deserialize is not supported.");

        serializationType = singleSig ? 2 : 1;

        reader.setRootName("/json/payload");
        buffers.urlBuffer.clear();
        // After setRootName picks a path, the text from getErrorText is decoded here; the same
        // pattern reads the signature and the protected header below.
        BinaryUtils.appendBase64UrlString(reader.getErrorText(), buffers.urlBuffer);

        reader.setRootName( singleSig ? "/json/signature" : "/json/signatures/[1]/signature");
        buffers.bodyBuffer.clear();
        BinaryUtils.appendBase64UrlString(reader.getErrorText(), buffers.bodyBuffer);

        //	Locate Protected Headers
        boolean protectedFound = reader.isValidPath( singleSig ?
            "/json/protected" : "/json/signatures/[1]/protected");
        // A protected header is optional in JSON; when it is absent, the header state and headers
        // vector are left as they were.
        if (protectedFound)
            parseProtectedHeaders(reader.getErrorText(), buffers.state);
    }
}

/**
 * Parse headers.
 */
private void parseProtectedHeaders(String encoded, JwsAlgorithm state)
{
    int i = 0;
    TextBuffer hdr;
    TextBuffer name;
    String value;
    int type;
    TextBuffer path;
    JsonStreamWriter reader;

    // Earlier entries and header state are discarded so that only this header's entries remain.
    headers.clear();
    hdr = new TextBuffer();
    state.clear();

    // The encoded text is kept as received before decoding, the same way setHeader keeps its
    // header encoded.
    state.setEncodedHeader(encoded);
    // Decodes with validation; the result is the header JSON.
    BinaryUtils.appendValidatedBase64Url(encoded, hdr);

    reader = new JsonStreamWriter( null, new Object() );
    reader.setCurrentName(hdr.getText());
    reader.setBuildDom(true);
    reader.setStackNameMode(3);
    reader.setTrackNameStack(true);
    reader.readInput();
    // Entries are walked by index: the first sits at /json/[1], each next one at ../[i] relative
    // to the entry just read. Example: for a header with alg and typ, paths /json/[1] and ../[2]
    // match, ../[3] does not, and the loop stops after two entries.
    i = 1;
    path = new TextBuffer();
    path.setText("/json/[1]");
    for (boolean found = reader.isValidPath(path.getText());
        found;
        found = reader.isValidPath(path.getText()))
    {
        name = new TextBuffer();
        name.setText(reader.getCurrentElement());
        // Each entry is recorded and reported to the listener before it is interpreted, so an
        // unsupported alg is still reported before the throw.
        value = reader.getErrorText();
        type = reader.getPosition();
        headers.add(new NameValueOption(name.getText(), value, type));
        notifyEntry(name.getText(), value, type);

        if (name.matches("alg"))
        {
            // An algorithm name the state does not know ends parsing with 206, and the message
            // names that value.
            state.setAlgorithmName(value);
            if (state.isUnknown())
            {
                TextBuffer error = new TextBuffer();
                error.append("Unsupported algorithm ");
                error.append(value);
                throw new SqlException(206, error.getText());
            }
        }
        else if (name.matches("cty"))
            state.setContentType(value);
        else if (name.matches("crit"))
            state.setCritical(value);
        else if (name.matches("jwk"))
            state.setJwk(value);
        else if (name.matches("jku"))
            state.setJwkUrl(value);
        else if (name.matches("kid"))
            state.setKeyId(value);
        else if (name.matches("typ"))
            state.setType(value);
        else if (name.matches("x5c"))
        {
            // Loads the chain, checked per validateCertChain and sslSecurityFlags; when its first
            // certificate text is non-empty, that certificate replaces the one set by the caller.
            state.loadCertChain(reader, validateCertChain,
                sslSecurityFlags);
            state.setCertChain(value);
            String firstCert = state.getCertChain().get(0);
            if (lengthOf(firstCert) > 0)
                certificate = new CertificateHolder(7, firstCert,
                    "", "*");
        }
        else if (name.matches("x5t"))
            state.setThumbprint(value);
        else if (name.matches("x5t#S256"))
            state.setThumbprintSha256(value);
        else if (name.matches("x5u"))
            state.setCertUrl(value);
        else
            state.addCustomHeader(name.getText(), value, type);
        // Moves to the next entry's relative path.
        ++i;
        path.setText("../[");
        path.append(i);
        path.append(']');
    } //  while

    // Reports the whole header with its algorithm name once all entries are read.
    notifyPair(state.getHeader(), state.getAlgorithmName());
}

/**
 * Write output
 */
private void writeOutput()
{
    try
    {
        // Writes the decoded payload bytes only; the header and signature are not written.
        outputStream.write(jwsParts.urlBuffer.getBytes(), 0, jwsParts.urlBuffer.length());
    }
    catch (IOException e)
    {
        throw new SqlException(e, 208,
            "Error writing data.");
    }
}

/**
 * Close streams
 */
private void closeStreams()
{
    try
    {
        // Only owned streams are closed and nulled; other streams stay open and assigned for the
        // caller.
        if (ownsInput)
        {
            if (inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }
        }

        if (ownsOutput)
        {
            if (outputStream != null)
            {
                // In-memory output is copied into outputBuffer before closing so that getOutput
                // can return it.
                if (outputStream instanceof ByteArrayOutputStream)
                    outputBuffer.setBytes(((ByteArrayOutputStream) outputStream).toByteArray());

                outputStream.close();
                outputStream = null;
            }
        }
    }

    catch (IOException e)
    {
        // Close failures become 304, and the IOException is not attached.
        throw new SqlException(304,
            "Error writing data.");
    }
}

private boolean hasCertificate()
{
    // Only checks that a certificate is present; whether it fits the algorithm is left to the
    // verify helpers.
    return certificate != null;
}

/** The length of the text, 0 for null. */
private static int lengthOf(String text)
{
    return text == null ? 0 : text.length();
}

// </editor-fold>
// <editor-fold defaultstate="expanded" desc="Helper Methods">

private static void appendSigningInput(JwsParts jwsParts,
    TextBuffer outputBuffer)
{
    // Builds the signing input from the encoded header, a dot and the base64url payload; signing
    // and verification for every algorithm run over these bytes.
    jwsParts.state.appendEncoded(outputBuffer);
    outputBuffer.append('.');
    BinaryUtils.appendBase64UrlEncoded(jwsParts.urlBuffer.getBytes(), 0,
        jwsParts.urlBuffer.length(), outputBuffer);
}

private static byte[] hmacSign(JwsParts jwsParts, byte[] keyData)
{
    TextBuffer content = new TextBuffer();
    appendSigningInput(jwsParts, content);
    int alg = jwsParts.state.getAlgorithm();
    HashEngine hasher =  new HashEngine( null, new Object() );
    // Codes other than 0 and 1 fall to the last setting; both callers reach this method only for
    // HMAC algorithms.
    if (alg == 0) // HS256
        hasher.setAlgorithm(13);
    else if (alg == 1) // HS384
        hasher.setAlgorithm(14);
    else // HS512
        hasher.setAlgorithm(15);

    hasher.setKeyedOutput( false);
    hasher.setKey( keyData);

    // The full signing input is hashed with the key in one final update call.
    return hasher.update( content.getBytes(), true);
}

private static void setHmacSignature(byte[] keyData, JwsParts jwsParts)
{
    int hashSize = 0;
    int alg = jwsParts.state.getAlgorithm();
    if (alg == 0) // HS256
        hashSize = 256;
    else if (alg == 1) // HS384
        hashSize = 384;
    else // HS512
	hashSize = 512;

    // Keys shorter than the hash size are refused. Example: HS384 has hashSize 384, so the key
    // needs at least 48 bytes, and a 32-byte key throws 204 with "at least 384 bits".
    if (keyData.length < hashSize / 8)
    {
        TextBuffer error = new TextBuffer();
        error.append("The Key length must be at least ");
        error.append(hashSize);
        error.append(" bits.");
        throw new SqlException(204, error.getText());
    }

    byte[] sig = hmacSign(jwsParts, keyData);
    // The raw MAC becomes bodyBuffer, the signature that serializeOutput encodes.
    jwsParts.bodyBuffer.setBytes(sig);
}

private static boolean verifyHmac(byte[] key, JwsParts buffers)
{
    // Recomputes the MAC with the given key and compares it with the received signature bytes.
    if ( !buffers.hasSignature())
        return false;
    byte[] sig = hmacSign(buffers, key);
    return buffers.bodyBuffer.equalsBytes(sig, sig.length);
}

private static void configureRsa(RsaCryptoProcessor crypto, int alg)
{
    // Codes 3 to 5 sign without PSS and codes 9 to 11 with PSS, each trio stepping the hash
    // setting through 2, 3 and 4; the output is raw bytes, not base64.
    crypto.setBase64(false);
    if (alg == 3)
    {
        crypto.setUsePss(false);
        crypto.setHashAlgorithm(2);
    }
    else if (alg == 4)
    {
        crypto.setUsePss(false);
        crypto.setHashAlgorithm(3);
    }
    else if (alg == 5)
    {
        crypto.setUsePss(false);
        crypto.setHashAlgorithm(4);
    }
    else if (alg == 9)
    {
        crypto.setUsePss(true);
        crypto.setHashAlgorithm(2);
    }
    else if (alg == 10)
    {
        crypto.setUsePss(true);
        crypto.setHashAlgorithm(3);
    }
    else if (alg == 11)
    {
        crypto.setUsePss(true);
        crypto.setHashAlgorithm(4);
    }
    else
        throw new SqlException(206, "Unsupported Algorithm. Should not happen.");
}

/**
 * Sign the content in the buffers using the specified certificate.
 * @param cert certificate to use for signing.
 * @param buffers data buffers.
 */
private static void rsaSign(CertificateHolder cert, JwsParts buffers)
{
    TextBuffer content = new TextBuffer();

    appendSigningInput(buffers, content);
    RsaCryptoProcessor crypto =  new RsaCryptoProcessor( null, new Object() );
    // The certificate is used as the signing key, so it must hold the private key, which
    // resolveKey checks.
    crypto.setKeyCertificate(new CertificateInfo(cert));
    configureRsa(crypto, buffers.state.getAlgorithm());
    crypto.setInputData( content.getBytes());
    crypto.sign();
    buffers.bodyBuffer.setBytes(crypto.getSignature());
}

/**
 * Verify the content in the buffers.
 * @param cert certificate to use for verification.
 * @param buffers data buffers.
 * @return true if the signature is valid.
 */
private static boolean rsaVerify(CertificateHolder cert, JwsParts buffers)
{
    // A JWS without a signature fails here before the processor is created.
    if ( !buffers.hasSignature())
        return false;
    TextBuffer content = new TextBuffer();
    appendSigningInput(buffers, content);
    RsaCryptoProcessor crypto =  new RsaCryptoProcessor( null, new Object() );
    // Here the certificate serves as the signer certificate, so a public key is enough.
    crypto.setSignerCertificate(new CertificateInfo(cert));
    configureRsa(crypto, buffers.state.getAlgorithm());
    crypto.setInputData( content.getBytes());
    crypto.setSignature(buffers.bodyBuffer.getBytes());

    return crypto.verify();
}

/**
 * Load the certificate key from the key material.
 * @return the loaded key.
 */
private static CertificateKey loadCertificate(CertificateHolder cert,
    boolean isVerify)
{
    CertificateKey key = null;
    try
    {
        // Any failure to create the key is reported as 205 with a fixed message.
        key = StreamUtil.createFromBuffer(cert);
    }
    catch (SqlException e)
    {
        throw new SqlException(205, "Missing or invalid certificate.");
    }
    // Signing needs a private key; verification accepts a public-only one.
    if ( !isVerify && key.isPublicOnly())
        throw new SqlException(205, "Certificate must have private key.");

    return key;
}

/**
 * Set the crypto parameters per algorithm.
 *
 * @param crypto crypto processor.
 * @param alg algorithm.
 */
private static void configureEcdsa(EcdsaCryptoProcessor crypto,
    int alg)
{
    // Each code sets a curve and a hash index: codes 6, 7 and 8 take curves 0, 1 and 2 with hashes
    // 2, 3 and 4, and code 13 takes curve 10 with hash 2; other codes throw 206.
    crypto.setEncodeOutput(false);
    if (alg == 6)
    {
        crypto.setCurve(0);
        crypto.setHashIndex(2);
    }
    else if (alg == 7)
    {
        crypto.setCurve(1);
        crypto.setHashIndex(3);
    }
    else if (alg == 8)
    {
        crypto.setCurve(2);
        crypto.setHashIndex(4);
    }
    else if (alg == 13)
{
    crypto.setCurve(10);
        crypto.setHashIndex(2);
}
else
    throw new SqlException(206, "Unsupported Algorithm. Should not happen.");
}

private static void ecdsaSign(CertificateKey key, JwsParts buffers)
{
    TextBuffer content = new TextBuffer();
    appendSigningInput(buffers, content);
    EcdsaCryptoProcessor crypto =  new EcdsaCryptoProcessor( null, new Object() );
    configureEcdsa(crypto, buffers.state.getAlgorithm());
    // Signs the same signing input as the other algorithms, using the key taken from the loaded
    // certificate.
    crypto.setKeyHolder(key.getKey());
    crypto.setInputData( content.getBytes());
    crypto.sign();
    buffers.bodyBuffer.setBytes(crypto.getSignature());
}

/**
 * Verify the content in the buffers.
 * @param key ECDSA public key
 * @param buffers buffers.
 * @return true if the signature is valid.
 */
private static boolean ecdsaVerify( CertificateKey key, JwsParts buffers)
{
    // A JWS without a signature fails here before the processor is created.
    if ( !buffers.hasSignature())
        return false;
    TextBuffer content = new TextBuffer();
    appendSigningInput(buffers, content);
    EcdsaCryptoProcessor crypto =  new EcdsaCryptoProcessor( null, new Object() );
    configureEcdsa(crypto, buffers.state.getAlgorithm());
    crypto.setSignerKeyHolder(key.getKey());
    crypto.setInputData( content.getBytes());
    crypto.setSignature(buffers.bodyBuffer.getBytes());

    return crypto.verify();
}

/**
 * Called to notify listener of an error.
 */
@Override
public void onError(int code, String message)
{
    // Forwards to the listener only when one was given; otherwise the error goes nowhere.
    if (listener != null)
        listener.onError(code, message);
}

/**
 * Called to notify the end of the plain text content.
 */
public void notifyPair(String type, String text)
{
    // Called once after a protected header is parsed, with the header and the algorithm name.
    if (listener != null)
        listener.onPartEnd(type, text);
}

/**
 * Called to notify listener on start of an entry.
 */
public void notifyEntry(String name, String value, int type)
{
    // Called for each header entry as it is parsed.
    if (listener != null)
        listener.onPartStart(name, value, type);
}



	// </editor-fold>
}
