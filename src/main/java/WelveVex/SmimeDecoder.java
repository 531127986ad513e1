package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * Processes input given to it and handles all the decoding, decrypting, etc.
 */

class SmimeDecoder extends BaseControl implements ByteBlockListener
{
	//---------------------------------------------------------------------------
	//
	// Construction
	//
	//---------------------------------------------------------------------------
	/**
	 * Constructor.
	 *
	 * @param  control		Control object.
	 * @param  output		Output stream for decrypted data.
	 */
	SmimeDecoder( EventSink8 context, Object control, OutputStream output ) {
		// Defaults: no header check, and neither encryption nor a signature is required.
		this( context, control, output, false, false, false );
	}

	/**
	 * Constructor.
	 *
	 * @param  control		Control object.
	 * @param  output		Output stream for decrypted data.
	 * @param  headerCheck	Check for headers.
	 */
	SmimeDecoder( EventSink8 context, Object control, OutputStream output, boolean headerCheck ) {
		this( context, control, output, headerCheck, false, false );
	}

	/**
	 * Constructor.
	 *
	 * @param  control				Control object.
	 * @param  output				Output stream for decrypted data.
	 * @param  headerCheck			Check for headers.
	 * @param  requireEncryption	Require encryption?
	 * @param  requireSignature		Require signature?
	 */
	SmimeDecoder( EventSink8 context, Object control, OutputStream output,
		boolean headerCheck, boolean requireEncryption, boolean requireSignature )
	{
		// Routes input through decrypt, decompress, verify and content stages, each buffering
		// until its headers are found.
		super( control );

		// setup
		this.context            = context;
		this.output             = output;
		this.headerCheck        = headerCheck;
		this.requireEncryption = requireEncryption;
		this.requireSignature  = requireSignature;
	}


	//---------------------------------------------------------------------------
	//
	// Public methods
	//
	//---------------------------------------------------------------------------
	/**
	 * Sets the algorithms a signature is required to use.
	 *
	 * @param  algList		Comma-delimited list of algorithm names or OIDs.
	 */
	public void setRequiredSignatureAlgorithms( String algList ) {requiredSignatureAlgorithms=algList;}

	/**
	 * Sets the signed-only flag passed to the verifier.
	 *
	 * @param  enabled		Signed-only enabled?
	 */
	public void setSignedOnly( boolean enabled ) {signedOnly=enabled;}

	/**
	 * Obtains the encoded digest when a hash type is set.
	 *
	 * @return The digest, or an empty array if no hash type is set.
	 */
	public byte[] getDigest() {
		// The digest is Base64-encoded only when a hash type was set; otherwise an empty array is
		// returned.
		return hashType!=0? StringUtil.encodeBase64Option( digest, false ): new byte[0];
	}


	/**
	 * Obtains the encoded digest when no hash type is set.
	 * @return the digest, or an empty array if a hash type is set.
	 */
	public byte[] getUnhashedDigest() {
		// The inverse of getDigest, used for the digest left by the verifier when no hash type is
		// set.
		return hashType==0? StringUtil.encodeBase64Option( digest, false ): new byte[0];
	}


	/**
	 * Sets the type of message digest to compute on the contents.
	 *
	 * @param  hashType  The type of hash.
	 */
	public void setHashType( int hashType ) {this.hashType=hashType;}

	/**
	 * Sets the digital id for decrypting.
	 *
	 * @param  id		 The digital id.
	 */
	public void setDigitalId( CertificateInfo id )
	{
		this.digitalId = id;

		// setup decryptor
		if ( decryptor!=null && id!=null ) {
			// A recipient is added only once a decryptor exists; ids set before processing are
			// passed to the decryptor when it is built.
			if ( id.isUsable() ) decryptor.addRecipient( id );
			else                 throw new ApiException( OffsetConstants.CODE_R,"No digital id was specified." );
		}
	}


	/**
	 * Sets the rolloverId when expecting a recipient.
	 * @param id		The digital id attached to the rolloverId.
	 *
	 */
	public void setRolloverId( CertificateInfo id ) {
		this.rolloverId = id;
	}


	/**
	 * Gets the headers found before decompression.
	 *
	 * @return headers The headers.
	 */
	public String getOriginalHeaders() {return this.originalHeaders;}

	/**
	 * Gets the stored data.
	 * @return The stored data, or null if the output is not being stored.
	 */
	public byte[] getStoredBytes() {
		return (output instanceof MimePartOutputStream)? ((MimePartOutputStream)output).getData(): null;
	}

	/**
	 * Gets the expected name (if storing the data to a file).
	 * @return The name, or an empty string if the output is not being stored.
	 */
	public String getStoredName() {
		// Returns the stream's file name.
		return (output instanceof MimePartOutputStream)? ((MimePartOutputStream)output).getFileName(): "";
	}

	/**
	 * Gets the mime-type (if storing the data to a file).
	 * @return The mime-type, or an empty string if the output is not being stored.
	 */
	public String getStoredMimeType() {
		// Returns the stream's content type.
		return (output instanceof MimePartOutputStream)? ((MimePartOutputStream)output).getContentType(): "" ;
	}

	/**
	 * Gets the extension (if storing the data to a file).
	 * @return The extension, or an empty string if the output is not being stored.
	 */
	public String getStoredExtension() {
		// Returns the stream's file path, not an extension.
		return (output instanceof MimePartOutputStream)? ((MimePartOutputStream)output).getFilePath(): "" ;
	}

	/**
	 * Enables or disables storing the data (when storing the data to a file).
	 * @param enabled Whether to store or not.
	 */
	public void setStoreOutput(boolean enabled) { this.storeOutput = enabled; }

	/**
	 * Sets the expected name (if storing the data to a file).
	 * @param fileName The name of the file to be stored.
	 */
	public void setOutputFileName(String fileName) { this.outputFileName = fileName; }

	/**
	 * Sets the trace object for logging.
	 *
	 * @param trace		The tracing object.
	 */
	public void setLogger( TraceSink trace ) {logger=trace;}


	/**
	 * Set Encrypted Mode, to be called when the input is known to be encrypted
	 * @param mode Whether to operate in Encrypted Mode.
	 */
	public void setEncrypted(boolean mode) {
		this.encrypted = mode;
	}


	/**
	 * Sets allow empty headers for inner compressed content.
	 * @param  allow	Whether to allow empty headers.
	 */
	public void setAllowEmptyHeaders( boolean allow )  {allowEmptyHeaders=allow;}

	/**
	 * Sets the certificates-only option passed to the verifier.
	 *
	 * @param  strict	Whether to use certificates-only or not.
	 */
	public void setStrictVerify( boolean strict ) {strictVerify=strict;}


	/**
	 * Sets the chain check option passed to the verifier.
	 *
	 * @param   relaxed	The chain check option.
	 */
	public void setRelaxedVerify(boolean relaxed) {relaxedVerify = relaxed;}


	/**
	 * Returns the decryption headers.
	 *
	 * @return  headers	String of decryption headers.
	 */
	public String getDecryptHeaders() {return decryptHeaders;}

	/**
	 * Returns the decryption algorithm.
	 *
	 * @return oid	The OID string.
	 */
	public String getDecryptAlgorithm() {return decryptAlgorithm;}

	/**
	 * Maps a content-encryption OID to a short name; RC2 also needs the key size, and an unmatched
	 * OID is returned upper-cased.
	 */
	public static String normalizeAlgorithm(String oid, int size) {
		String upper = oid.toUpperCase();
		// RC2 with any size other than 40, 64 or 128 falls through and returns the raw OID.
		if( ( upper.equals("1.2.840.113549.3.2" ) ) && (size == 40)) {
			return "RC2CBC40";
		}
		if( ( upper.equals("1.2.840.113549.3.2" ) ) && (size == 64)) {
			return "RC2CBC64";
		}
		if( ( upper.equals("1.2.840.113549.3.2" ) ) && (size == 128)) {
			return "RC2CBC128";
		}
		if( upper.equals("2.16.840.1.101.3.4.1.2" ) ) {
			return "AESCBC128";
		}
		if( upper.equals("2.16.840.1.101.3.4.1.22" ) ) {
			return "AESCBC192";
		}
		if( upper.equals("2.16.840.1.101.3.4.1.42" ) ) {
			return "AESCBC256";
		}
		if( upper.equals("1.2.840.113549.3.7" ) ) {
			return "3DES";
		}
		if( upper.equals("1.3.14.3.2.7" ) ) {
			return "DES";
		}
		return upper;
	}

	/**
	 * Returns the decryption mode.
	 *
	 * @return mode	The mode string.
	 */
	public String getDecryptMode() {return decryptMode;}

	/**
	 * Returns the current headers.
	 *
	 * @return headers	The headers string.
	 */
	public String getCurrentHeaders() {return currentHeaders;}


	/**
	 * Sets the lenient flag.
	 * @param lenient - the lenient flag
	 */
	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}
	
	/**
	 * Sets whether the output stream is to be set up on the first content write.
	 * @param writePending - whether to set up the output stream
	 */
	public void setWritePending(boolean writePending) {
		this.writePending = writePending;
	}
	
	/**
	 * Sets the certificate used for decrypting.
	 *
	 * @param  cert		 The digital id.
	 */
	public void setRecipientCert( String cert ) {

		recipientCert= cert;
	}

	public void setRecipientCertFile( String certFile ) {

		recipientCertFile= certFile;
	}

	/**
	 * Gets the signed headers.
	 *
	 * @return headers	The headers string.
	 */
	public String getSignedHeaders() {return signedHeaders;}

	/**
	 * Gets the signer id.
	 *
	 * @return signerId	The signerID.
	 */
	public CertificateInfo getSignerId() {
		return (verifier!=null)? verifier.getSignerCert(): null;
	}

	/**
	 * Sets whether signature processing has started.
	 * @param	flag - whether signature processing has started
	 */
	public void setSignatureStarted(boolean flag) {
		signatureStarted = flag;
	}
	/*  Gets the signer certificate.
	 *
	 * @return cert	The signer certificate.
	 */
	public String getSignerCert() {return signerCert;}

	/**
	 * Enables or disables the digest check.
	 *
	 * @param enabled Whether digest check is enabled or disabled
	 */
	public void setDigestCheck( boolean enabled ) {digestCheck=enabled;}

	public void setLegacyMode(boolean legacyMode) {this.legacyMode = legacyMode;}

	/**
	 * Retrieves the signer info.
	 *
	 * @return The signer info, otherwise an empty string.
	 */
	public String getSignerInfo() {return signerInfo;}

	/**
	 * Retrieves verified certificates.
	 *
	 * @return verifiedCerts The verified certificates.
	 */
	public Vector getVerifiedCertificates() {
		return verifier!=null? verifier.getCertChain() : null;
	}

	/**
	 * Retrieves the signer algorithm.
	 *
	 * @return signerAlg To indicate which signer algorithm was used.
	 */
	public String getSignatureAlgorithmName() {return signatureAlgorithm;}

	/**
	 * Retrieves the signer name.
	 *
	 * @return The signer name, otherwise an empty string.
	 */
	public String getSignerName() {return signerName;}

	public void setVerifyLegacy(boolean verifyLegacy){this.verifyLegacy=verifyLegacy;}

	/**
	 * Sets the buffer size passed to the output stream.
	 *
	 * @param size An integer specifying the buffer size in bytes.
	 */
	public void setBufferSize(int size) {
		this.bufferSize = size;
	}

	public void setStrictDecrypt(boolean allow) { strictDecrypt = allow; }

	/**
	 * Retrieves the flag reported by the decryptor.
	 * @return	The decryptor's flag.
	 */
	public boolean isDecrypted() { return decryptedOk; }

	public void setCertStream(InputStream certStream) { this.certStream = certStream; }

	/** Sets whether or not to expect chunked content when handling certain inputs.
	 * @param chunkedMode	The status for chunked mode
	 */
	public void setChunked(boolean chunkedMode) {
		this.chunked = chunkedMode;
	}

	/**
	 * Sets whether or not to decode Base64 or quoted-printable encoded data.
	 *
	 * @param decodeMode 	The decode mode
	 */
	public void setDecodeEncoding(boolean decodeMode) { this.decodeEncoding = decodeMode; }

	/**
	 * Retrieves other signing certs included in the chain
	 * @return			Vector containing the other signing certificates
	 */
	public Vector getSigners() {
		return signers;
	}

	public void setCertificates(Vector certificates) {
		this.certificates = certificates;
		// Keeps an existing verifier in step with the new certificate list.
		if(verifier!=null)
			verifier.setSignerCerts(certificates);
	}

	public void addCertificate(CertificateInfo certificate) {

		if(certificates==null)
			certificates = new Vector();

		certificates.add(certificate);
		// Re-applies the list so a verifier that already exists gets the added certificate.
		setCertificates( certificates);

	}

	/**
	 * Processes a message read from the given input stream.
	 *
	 * @param  headers  The headers for the message
	 * @param  input	The input for the engine
	 */
	public void processMessage( String headers, InputStream input )
	{
		rawHeaders = headers ;

		// The chunked check pads the headers with CRLFs, so a header on the first or last line is
		// also matched.
		if ( chunked && ( "\r\n" + rawHeaders.toLowerCase() + "\r\n" ).contains( "\r\ntransfer-encoding: chunked\r\n" ) ) {
			input = new ChunkedTransferInputStream( input );
		}
		
		currentHeaders = headers;

		logDebug( ".input", "==Headers==\r\n" + headers );

		// check for encrypted
		if ( encrypted || (headerCheck &&
			 currentHeaders.toLowerCase().indexOf("application/pkcs7-mime")!=-1 &&
			 currentHeaders.toLowerCase().indexOf("enveloped-data")!=-1) ) {
			logInfo( logger, 1, "Beginning decryption" );

			decryptHeaders = currentHeaders;
			// Setting this flag makes onChunk buffer the inner headers before passing
			// data on.
			encrypted       = true;
			decryptor      = new CmsDecryptor( context, this, digitalId, recipientCert, recipientCertFile );
			decryptor.setAllowFallback( strictDecrypt );
			decryptor.setRequireOaep( legacyMode);
			decryptor.setLogger( logger );
			if ( rolloverId!=null )
				decryptor.addRecipient( rolloverId );

			logDebug( ".input",
				"==Decryptor==\r\n"+
				"   Cert         : " + (digitalId==null? "Null": "Issuer(" + digitalId.getIssuer() + ") SeriNum(" + digitalId.getSerialNumber() + ") Subject(" + digitalId.getSubject() + ")")   + "\r\n" +
				"   RecipientCert: " + recipientCert  + "\r\n" +
				"   RecipCertFile: " + recipientCertFile  + "\r\n" +
				"   RolloverCert : " + (rolloverId==null? "Null": "Issuer(" + rolloverId.getIssuer()  + ") SeriNum(" + rolloverId.getSerialNumber() + ") Subject(" + rolloverId.getSubject() + ")") );
			// Clears the outer headers so the next stage reads the decrypted inner headers
			// instead.
			currentHeaders = "";
			initDigest();
		} else if ( requireEncryption )
			throw new ApiException( 773,"Encryption was expected, and an unencrypted message was received." );

		// Read and process data
		int len = 0;

		// Reads in 256 KiB blocks; the loop stops on 0 as well as -1.
		int  readLength = 262144;
		byte[] buffer = new byte[ readLength ];
		logDebug( ".input", "\r\n\r\n==Input Content==\r\n" );
		try {
			while (  ( len = input.read( buffer ) ) > 0 )
			{
				logDebugBytes( ".input", buffer, 0, len );
				logDebug( ".debug", "\r\n===Read " + len + " bytes===\r\n" );
				logDebugBytes( ".debug", buffer, 0, len );

				if ( decryptor!=null ) {
					decryptor.update( buffer, 0, len );
				} else {
					onChunk(buffer,0, len, false );
				}
				// Reports progress after each block.
				onBytesRead(0);
			}

			// finish up
			if ( decryptor!=null) {
				logDebug( ".debug", "\r\n===Start decryptor.finish()===\r\n" );
				decryptor.finish();
				logDebug( ".debug", "\r\n===End decryptor.finish()===\r\n" );
				logInfo( logger, 1, "Finished decrypting" );
				decryptAlgorithm = decryptor.getEncryptionOid();
				decryptMode        = decryptor.getKeyAlgorithm();
				// decryptedOk takes the fallback flag rather than a success flag.
				decryptedOk	= decryptor.isUsingFallback();
				decryptedCount = decryptor.getSecretKeyBits();
			
			}

			// Finishing order matters: decompression that feeds the verifier must finish before
			// the verifier does.
			if ( !decompressFirst && decompressor!=null )
			{
				decompressor.finish();
				logInfo( logger, 1, "Finished decompressing" );
			}

			if ( verifier!=null )
			{
				verifier.finish();
				logInfo( logger, 1, "Finished verifying" );
				signatureAlgorithm  = verifier.getHashAlgorithm();
				signers             = verifier.getExtraCerts();
				// A verifier digest replaces any digest computed here; finishDigest then runs only
				// for unsigned data.
				digest               = verifier.getDigest();
				signerCert           = verifier.getSmimeCapabilities();
				signerInfo           = verifier.getSignatureAlgorithm();
				signerName           = verifier.getSigningTime();
				// Checked only after finish, because the hash algorithm is known only then.
				if ( !StringUtil.isNullOrEmpty( requiredSignatureAlgorithms ) )
					checkSignatureAlgorithms();
			}
			// A decompressor that sits after the verifier finishes last, so its output comes after
			// verification.
			if ( decompressFirst && decompressor!=null )
			{
				decompressor.finish();
				logInfo( logger, 1, "Finished decompressing" );
			}

			// Finish out the digest
			if ( !signatureStarted )
				finishDigest();

			finishOutput();
			if ( output!=null)
				try {
					output.flush();
				} catch ( IOException e ) {
					throw new ApiException( 304,"Error writing data (" + ApiException.getTrimmedMessage(e, true) + ").");
				}
		}
		catch ( IOException e )
		{
			// Timeouts get a clearer message; other IO errors without a message use the
			// exception's toString.
			if ( e instanceof SocketTimeoutException )
			{
				String message = "Connection Timeout";
				if ( !StringUtil.isNullOrEmpty(e.getMessage() ) )
					message += ": " + e.getMessage();
				else
					message += ".";
				throw new ApiException(e, message);
			}else{
				if (StringUtil.isNullOrEmpty(e.getMessage())) {
					throw new ApiException(e, e.toString());
				}
				throw new ApiException(e);
			}
		}
	}

	/**
	 * Processes incoming chunks of data; used when message headers are handled beforehand.
	 *
	 * @param data Array of bytes to process.
	 * @param offset Starting location in array of data.
	 * @param length Data length.
	 * @param last Indicates if the given buffer contains the final chunk
	 */
	public void processData(byte[] data, int offset, int length, boolean last) {

		// Streaming version of processMessage: the decryptor is created lazily on the first
		// non-final chunk and the final call only finishes up.
		if (!last) {
			if (encrypted) {
				if (decryptor == null) {
					decryptor = new CmsDecryptor(context, this, digitalId, recipientCert, recipientCertFile);
					decryptor.setAllowFallback(strictDecrypt);
					decryptor.setRequireOaep(legacyMode);
					decryptor.setLogger(logger);
					if (rolloverId != null)
						decryptor.addRecipient(rolloverId);

					logDebug(".input", "==Decryptor==\r\n" +
							"   Cert         : " + (digitalId == null ? "Null" : "Issuer(" + digitalId.getIssuer() + ") SeriNum(" + digitalId.getSerialNumber() + ") Subject(" + digitalId.getSubject() + ")") + "\r\n" +
							"   RecipientCert: " + recipientCert + "\r\n" +
							"   RecipCertFile: " + recipientCertFile + "\r\n" +
							"   RolloverCert : " + (rolloverId == null ? "Null" : "Issuer(" + rolloverId.getIssuer() + ") SeriNum(" + rolloverId.getSerialNumber() + ") Subject(" + rolloverId.getSubject() + ")"));

					currentHeaders = "";
					initDigest();
				}
				decryptor.update(data, offset, length);
			} else {
				if (requireEncryption)
					throw new ApiException(773, "Encryption was expected, and an unencrypted message was received.");
				onChunk(data, offset, length, false);
			}
		}

		// finish up
		if (last) {
			if (decryptor != null) {
				logDebug(".debug", "\r\n===Start decryptor.finish()===\r\n");
				decryptor.finish();
				logDebug(".debug", "\r\n===End decryptor.finish()===\r\n");
				logInfo(logger, 1, "Finished decrypting");
				decryptAlgorithm = decryptor.getEncryptionOid();
				decryptMode = decryptor.getKeyAlgorithm();
				decryptedOk = decryptor.isUsingFallback();
				decryptedCount = decryptor.getSecretKeyBits();
			}

			if (!decompressFirst && decompressor != null) {
				decompressor.finish();
				logInfo(logger, 1, "Finished decompressing");
			}

			if (verifier != null) {
				verifier.finish();
				logInfo(logger, 1, "Finished verifying");
				signatureAlgorithm = verifier.getHashAlgorithm();
				signers = verifier.getExtraCerts();
				digest = verifier.getDigest();
				signerCert = verifier.getSmimeCapabilities();
				signerInfo = verifier.getSignatureAlgorithm();
				signerName = verifier.getSigningTime();
				if (!StringUtil.isNullOrEmpty(requiredSignatureAlgorithms))
					checkSignatureAlgorithms();
			}

			if (decompressFirst && decompressor != null) {
				decompressor.finish();
				logInfo(logger, 1, "Finished decompressing");
			}

			// Finish out the digest
			if (!signatureStarted)
				finishDigest();

			finishOutput();
			if (output != null) {
				try {
					output.flush();
				} catch (IOException e) {
					throw new ApiException(304,"Error writing data (" + ApiException.getTrimmedMessage(e, true) + ").");
				}
			}
		}
	}
	//---------------------------------------------------------------------------
	//
	// Implementation of ByteBlockListener
	//
	//---------------------------------------------------------------------------
	/** ByteBlockListener: Handle decrypted bytes from the decryptor component.
	 */
	@Override
	public void onChunk( byte[] data, int offset, int length, boolean last)
	{
		if ( decryptor!=null )
		{
			// Log the decrypted envelope contents
			logDebugBytes( ".decrypt", data, offset, length );
		}

		// Fill buffer up to and including headers
		if ( encrypted && !decrypted )
		{
			data = bufferHeaders( data, offset, length, last );
			offset  = 0;
			length  = data.length;

			// bufferHeaders sets decrypted through updateStage once the headers end or are given
			// up on.
			if ( !decrypted )
				return;

			// Log any headers that were found.
			if ( !StringUtil.isNullOrEmpty( currentHeaders ) )
				logInfo( logger, 2, "FoundDecryptedHeaders: \r\n-----\r\n" + currentHeaders + "\r\n-----" );
		}

		// Setup decompressor if needed.
		if ( decompressor==null && verifier==null &&
		    ( (currentHeaders.length()==0 && allowEmptyHeaders) ||
		      ( currentHeaders.toLowerCase().indexOf( "application/pkcs7-mime" ) != -1 &&
		        currentHeaders.toLowerCase().indexOf( "compressed-data"        ) != -1 ) ) )
		{
			originalHeaders  = currentHeaders;
			decompressing  = true;
			// Decompression here happens before verification, so its output flows into
			// onSegment.
			decompressFirst = false;
			decompressor    = new Decompressor( this, currentHeaders, decompressFirst );
			currentHeaders   = "";
			initDigest();
			logInfo( logger, 1, "Beginning decompression" );
		}

		// Decompress (or send to next stage)
		if ( !decompressFirst && decompressor!=null )
		{
			decompressor.write( data, offset, length );
		}
		else
		{
			onSegment( data, offset, length, last );
		}
	}
	/** ByteBlockListener: Handle decompressed data from the Decompressor component.
	 *
	 * NOTE: If the data is *not* compressed, we should not have one of these
	 * decompressor components and this method is called directly from
	 * onChunk()
	 */
	@Override
	public void onSegment( byte[] data, int offset, int length, boolean last)
	{
		if ( !decompressFirst && decompressor!=null )
		{
			// Log the decompressed envelope contents
			logDebugBytes( ".decompress", data, offset, length );
		}

		// Fill buffer up to and including headers
		if ( decompressing && !decompressFirst && !decompressed )
		{
			data = bufferHeaders( data, offset, length, last );
			offset  = 0;
			length  = data.length;


			if ( !decompressed )
				return;

			// Log any headers that were found.
			if ( !StringUtil.isNullOrEmpty( currentHeaders ) )
				logInfo( logger, 1, "FoundDecompressedHeaders: \r\n-----\r\n" + currentHeaders + "\r\n-----" );
		}

		// Setup verifier if signature started or header start is found
		if ( verifier==null )
		{
			// Verification starts if it was already flagged or the headers show a signed type when
			// header checking is enabled.
			if ( signatureStarted || ( headerCheck && ( currentHeaders.toLowerCase().indexOf( "multipart/signed" ) != -1 || currentHeaders.toLowerCase().indexOf( "signed-data" ) != -1 ) ) )
			{
				logInfo( logger, 1, "Beginning verification" );
				signedHeaders = currentHeaders;
				signatureStarted   = true;
				verifier           = new Pkcs7Verifier( context, this, certificates, currentHeaders, signedOnly );
				verifier.setCanonical(digestCheck);
				verifier.setRequirePss( verifyLegacy );
				verifier.setDetachedStream(certStream);
				verifier.setLogger( logger );
				verifier.setCertsOnly(strictVerify);
				verifier.setCheckChain(relaxedVerify);
				currentHeaders = "";
			}else
			{
				// Checked only when no verifier exists, so a signed message never throws here.
				if(requireSignature)
					throw new ApiException(773, "A signature was expected and not provided.");
			}
		}

		// Verify or send to next stage
		if ( verifier!=null )
		{
			verifier.processChunk( data, offset, length );
		} else
		{
			onBlock( data, offset, length, last );
		}
	}

	/**
	 * ByteBlockListener: Handle verified data from the Verifier component.
	 *
	 * NOTE: If the signature was not verified, we should not have one of these
	 * verifer components and this method is called directly from
	 * onSegment()
	 */
	@Override
	public void onBlock( byte[] data, int offset, int length, boolean last )
	{
		if ( verifier!=null )
		{
			// Log the verifed envelope contents
			logDebugBytes( ".verify", data, offset, length );
		}

		// Fill buffer up to and including headers
		if ( signatureStarted && !verified )
		{
			data = bufferHeaders( data, offset, length, last );
			offset  = 0;
			length  = data.length;

			if ( !verified )
				return;

			// Log any headers that were found.
			if ( !StringUtil.isNullOrEmpty( currentHeaders ) )
				logInfo( logger, 2, "FoundVerifiedHeaders: \r\n-----\r\n" + currentHeaders + "\r\n-----" );
		}

		// Setup decompressor if needed
		if ( decompressor==null && verifier!=null && (
		     (currentHeaders.toLowerCase().indexOf( "application/pkcs7-mime" ) != -1 && currentHeaders.toLowerCase().indexOf( "compressed-data"        ) != -1)  ) )
		{
			originalHeaders  = currentHeaders;
			decompressing  = true;
			decompressFirst = true;
			decompressor    = new Decompressor( this, currentHeaders, decompressFirst );
			currentHeaders   = "";
			initDigest();
			logInfo( logger, 1, "Beginning decompression" );
		}

		// Decompress (or send to next stage)
		if ( decompressFirst && decompressor!=null )
		{
			decompressor.write( data, offset, length );
		} else
		{
			onFrame( data, offset, length, last );
		}
	}

	/**
	 * ByteBlockListener: Handle decrypted, decompressed data, and digest the inbound data.
	 *
	 * NOTE: If the data is *not* compressed, we should not have one of these
	 * decompressor components, and this method is called directly from
	 * onBlock(), which was called directly from onSegment()
	 */
	@Override
	public void onFrame( byte[] data, int offset, int length, boolean last)
	{
		if ( decompressFirst && decompressor!=null )
		{
			// Log the decrypted envelope contents
			logDebugBytes( ".decompress", data, offset, length );
		}

		// Buffer the data till the headers are all processed
		if ( decompressFirst && !decompressed )
		{
			data = bufferHeaders( data, offset, length, last );
			offset  = 0;
			length  = data.length;

			if ( !decompressed )
				return;
		}

		// Digest the original data, unless it has been signed, or no hash type is set
		if ( !signatureStarted && hashType != 0 )
		{
			// Digest the headers, if there are any
			if ( !headerWritten )
			{
				// Headers are digested once, in Latin-1 and followed by a blank line, ahead of the
				// body.
				byte[] headers = StringUtil.stringToLatin1Bytes( currentHeaders + "\r\n" + "\r\n" );
				digestBytes( headers );
				headerWritten = true;
			}

			// Move contents if necessary
			data = StringUtil.copySlice( data, offset, length );
			offset  = 0;
			length  = data.length;

			// Digest the original data
			digestRange( data, offset, length );
		}

		// Setup decoder for Base64 content
		if ( checkBase64 )
		{
			if ( currentHeaders.toLowerCase().contains( "content-transfer-encoding: base64" ) &&
				!writePending && decodeEncoding)
			{
				base64Decoder = new Base64Decoder();
				logInfo( logger, 2, "The encapsulated message is Base64 encoded" );
			}
			checkBase64 = false;
		}

		if ( base64Decoder!=null )
		{
			// Base64 runs before the quoted-printable check, so both can apply to the same data.
			data = base64Decoder.decode( data, offset, length );
			offset  = 0;
			length  = data.length;
		}

		// Setup decoder for quoted-printable content
		if ( checkQuoted )
		{
			if ( ( currentHeaders.toLowerCase().contains("content-transfer-encoding: quoted-printable") && decodeEncoding) &&
				 !writePending )
			{
				quotedPrintableDecoder = new QuotedPrintableDecoder();
				logInfo( logger, 2, "The encapsulated message is quoted-printable encoded" );
			}
			checkQuoted = false;
		}

		if ( quotedPrintableDecoder!=null )
		{
			data = quotedPrintableDecoder.decode( data, offset, length );
			offset  = 0;
			length  = data.length;
		}

		// Setup output stream on first entry
		if ( writePending)
		{
			writePending = false;

			TeeOutputStream logStream = (logger!=null)? new TeeOutputStream( null, logger, ".dat" ): null;
			output                     = new MimePartOutputStream(outputFileName , this.currentHeaders, storeOutput, logStream, output, context, rawHeaders, bufferSize);

		}

		// Write data
		try
		{
			output.write( data, offset, length );
		}
		catch ( IOException e )
		{
			throw new ApiException( 304,"Error writing data (" + ApiException.getTrimmedMessage(e, true) + ")." );
		}
	}

	//---------------------------------------------------------------------------
	// Helper methods
	//---------------------------------------------------------------------------
	public void closeOutput() {
		if(output!=null)
			try {
				output.close();
			} catch (IOException e) {
				throw new ApiException( 304,"Error writing data (" + ApiException.getTrimmedMessage(e, true) + ")." );
			}
	}
	/**
	 * Initializes the digest being computed if needed.
	 */
	private void initDigest() throws ApiException
	{
		try
		{
			// MD5 is skipped when disabled, leaving no digest engine; an unknown hash type also
			// leaves it null, so no digest is made.
			if ( ( hashType== 2) && !CryptoConstants.LEGACY_MD5_DISABLED )
				digestEngine = new Hasher2( "md5" );
			if  ( hashType ==  1  )
				digestEngine = new Hasher2( "sha1" );
			if ( hashType ==  4 )
				digestEngine = new Hasher2( "sha-256" );
			if ( hashType ==  5  )
				digestEngine = new Hasher2( "sha-384" );
			if ( hashType ==  6 )
				digestEngine = new Hasher2( "sha-512" );
			if ( hashType ==  3 )
				digestEngine = new Hasher2( "sha-224" );

			if ( digestEngine!=null )
				digestEngine.reset();
		}
		catch ( Exception e )
		{
			throw new ApiException( OffsetConstants.CODE_P,"Unknown crypto error: " + ApiException.getMessageText(e) );
		}
	}

	/**
	 * Append bytes to the digest, if a digest has been initialized.
	 *
	 * @param  bytes	 The bytes to add to the digest.
	 */
	private void digestBytes( byte[] bytes )
		throws ApiException
	{
		if ( digestEngine!=null )
			digestEngine.update( bytes );
	}

	/**
	 * Append bytes to the digest, within indicated range.
	 *
	 * @param  data   	The array to digest.
	 * @param  offset   The starting offset in the array.
	 * @param  length   The length of data to digest.
	 */
	private void digestRange( byte[] data, int offset, int length )
		throws ApiException
	{
		if ( digestEngine!=null )
			digestEngine.update( data, offset, length );
	}

	/**
	 * Finish up the digest computed.
	 */
	private void finishDigest()
		throws ApiException
	{
		if ( digestEngine!=null )
			digest = digestEngine.digest();
	}

	/**
	 * Decodes header bytes into text, trying UTF-8 when non-ASCII bytes are present.
	 *
	 * @param  bytes			The bytes to decode.
	 * @return The decoded text.
	 */
	private String decodeHeaders( byte[] bytes )
	{
		// If any bytes are outside the 7 bit range, assume it is a natural charset (such as UTF-8).
		boolean asciiEncoding = true ;
		for( int i = 0; i < bytes.length ; ++i )
		{
			if ( ( bytes[i] & 0x80 ) != 0 )
			{
				asciiEncoding = false ;
				break ;
			}
		}

		// Non-ASCII bytes are decoded as UTF-8 only if they re-encode to exactly the same bytes;
		// otherwise Latin-1 is used.
		if ( !asciiEncoding )
		{
			// Possibly UTF8
			String value = StringUtil.bytesToStringTrimNul( bytes ) ;
			if ( !StringUtil.bytesEqual( bytes, StringUtil.stringToUtf8Bytes( value ) ) )
			{
				value = StringUtil.bytesToLatin1String( bytes );
			}
			return value ;
		}
		else
		{
			// Anything outside 7 bit is invalid as this is assumed ASCII.
			return StringUtil.bytesToLatin1String( bytes );
		}
	}

	/**
	 * Buffers any unprocessed chunks of data till after the headers.
	 *
	 * @param  data			 The chunk of data to add.
	 * @param  offset		   The starting offset.
	 * @param  length		   The length of data.
	 * @param  last             Indicates if the buffer contains the last chunk of data in a part
	 */
	private byte[] bufferHeaders( byte[] data, int offset, int length, boolean last  )
	{
		// Create the buffer as needed
		if ( chunkBuffer==null )
			chunkBuffer = new ByteBuilder();

		// Add the chunk of data to the buffer
		chunkBuffer.appendRange( data, offset, length );

		// Find the end of the headers
		byte[] outdata = new byte[ 0 ] ;
		int headersEnd = chunkBuffer.indexOf( CryptoConstants.HEADER_END_MARKER );
		// A marker at offset 0 is not treated as an end of headers; the buffering continues.
		if ( headersEnd > 0 )
		{
			if ( isPrintableHeader( chunkBuffer.copyRange( 0, headersEnd ), true ) )
			{
				currentHeaders = decodeHeaders( chunkBuffer.copyRange( 0, headersEnd ) );
				// Skips the 4-byte end marker so the body starts after it.
				outdata = chunkBuffer.copyFrom( (headersEnd+4));
			}
			else
			{

				// Not a printable header, assume no headers
				outdata = chunkBuffer.toByteArray();
			}

			// Set the status for finding headers
			chunkBuffer = null;
			updateStage();
		}

		else if ( ( last ) || ( ((chunkBuffer.size())> 4096) && !isPrintableHeader( chunkBuffer.toByteArray(), false) ) )
		{

			// If the buffer exceeds 4096 bytes and no headers were found, then the message has no headers
			outdata = chunkBuffer.toByteArray();

			// Set the status for finding headers
			chunkBuffer = null;
			updateStage();
		}

		return outdata;
	}

	/**
	 * Updates the stage where looking for headers.
	 */
	private void updateStage()
	{
		// Marks only the first unfinished stage done, in pipeline order; the final branch covers
		// decompression after verification.
		if ( encrypted && !decrypted )
		{
			decrypted = true;
		}
		else if ( decompressing && !decompressFirst && !decompressed )
		{
			decompressed = true;
		}
		else if ( signatureStarted && !verified )
		{
			verified = true;
		}
		else
		{
			decompressed = true;
		}
	}

	/**
	 * Checks the contents to see if likely a header, or if not it's probably a binary file attachment
	 * @param data Content to check.
	 * @param last Indicates whether the array contains full header or is partial.
	 * @return Whether the content is detected as a header or not
	 */
	public static boolean isPrintableHeader(byte[] data, boolean last) {
		// For a partial buffer, only the text up to the last separator is checked, because the
		// trailing header may be cut off.
		if (!last) {
			// In the case that the full headers have not been buffered, check for the last occurrence of the separator
			int idx = ByteBuilder.findLast(data, CryptoConstants.HEADER_SEPARATOR);
			if (idx < 0)
				return false;
			else
				data = StringUtil.copySlice( data, 0, idx );
		}

		// If any bytes are outside the 7 bit range, assume it is a natural charset (such as UTF-8).
		boolean asciiEncoding = true ;
		String value = "";
		for( int i = 0; i < data.length ; ++i )
		{
			if ( ( data[i] & 0x80 ) != 0 )
			{
				asciiEncoding = false ;
				break ;
			}
		}

		if ( !asciiEncoding )
		{
			// Possibly UTF8
			value = StringUtil.bytesToStringTrimNul( data ) ;
			if ( !StringUtil.bytesEqual( data, StringUtil.stringToUtf8Bytes( value ) ) )
				return false;
		}
		else
			// Anything outside 7 bit is invalid as this is assumed ASCII.
			value = StringUtil.bytesToLatin1String( data );

		// Validation check by parsing the headers
		Vector elmlist = new Vector() ;
		String[] str = new String[1] ;
		MimeHeaders.parseHeaderLines( elmlist, value, str ) ;
		// Rejected if parsing reports an error or finds no headers.
		if ( str[0]!= null || elmlist.size() == 0 )
			return false ;

		// Make sure the headers contain printable characters (except whitespace and CRLF)
		for (int i= 0 ; i < elmlist.size() ; ++i )
		{
			String header = ((MessageHeader)elmlist.elementAt(i)) .getName() ;
			for( int j = 0 ; j < header.length(); ++j )
			{
				char ch = header.charAt( j ) ;
				// Control characters and 0x7F-0xFF are rejected in names; characters above 0xFF
				// pass.
				if ( ( ch < ' ' ||  ( ch > '~' && ch <= 0xff  )  ) && ch != '\r' && ch != '\n' && ch != '\t' )
					return false ;
			}
		}

		return true ;
	}

	private static void logInfo( TraceSink logger, int level, String message ) {
		if ( logger!=null && logger.getLogLevel()>=level && logger.supportsLogging() )
			logger.logMessage( level, message, "INFO" );
	}
	private void logDebug( String suffix, String message )
	{
		if ( logger!=null && logger.supportsLogging() )
		{
			byte[] bytes = StringUtil.stringToPlatformBytes( message );
			logger.writeLog( suffix, bytes, 0, bytes.length );
		}
	}
	private void logDebugBytes( String suffix, byte[] data, int offset, int length )
	{
		if ( logger!=null && logger.supportsLogging() )
			logger.writeLog( suffix, data, offset, length );
	}

	/**
	 * Determine if signature algorithms match those required
	 * */
	private void checkSignatureAlgorithms()
	{
		boolean foundMatch = false ;
		// An empty or null split result means there is no requirement.
		String[] sigAlgs = StringUtil.splitStringDefault( requiredSignatureAlgorithms, "," ) ;
		if ( sigAlgs==null )
			return ;

	    for (int i = 0 ; i < sigAlgs.length ; ++i)
	    {
	        String value = sigAlgs[i] ;
	        try
	        {
	            if ( StringUtil.equalsIgnoreCaseStr( CryptoOids.hashNameToOid( value ), CryptoOids.hashNameToOid( signatureAlgorithm ) ) )
	            {
	            	foundMatch = true ;
	            	break ;
	            }
	        }
	        catch ( Exception ex )
	        { }
	    }
	    if ( !foundMatch )
	    {
            throw new ApiException(OffsetConstants.CODE_E, "The required signature algorithms are: " + requiredSignatureAlgorithms + " , but the signature algorithms is: " + signatureAlgorithm  );
	    }
	}

	public static boolean isTextual( byte [] input, int offset, int len ) throws ApiException
	{
		// Scans at most 5000 bytes. The bound is compared to i starting from offset, so a nonzero
		// offset scans fewer bytes than len.
		int n = 5000 ;
		if ( len<n )
			n = len;
		for (int i = offset; i < n; ++i)
			if ( (input[i] < '+' && input[i] != ' ' && input[i] != '\r' && input[i] != '\n' && input[i] != 9 ) ||
				  input[i] > 'z'  )
				return false;

		return true;
	}

	//---------------------------------------------------------------------------
	// Private
	//---------------------------------------------------------------------------
	public static final byte[] COLON = { ':' };

	private boolean headerCheck;
	private boolean storeOutput = true;
	private boolean lenient = true;
	private boolean writePending;
	private boolean strictVerify;
	private boolean relaxedVerify;
	private boolean requireEncryption;
	private boolean requireSignature;
	private boolean signatureStarted;
	private boolean allowEmptyHeaders;
	private boolean strictDecrypt = true;
	private boolean decryptedOk;
	private boolean signedOnly;
	private boolean headerWritten;
	private boolean digestCheck;
	private boolean legacyMode;
	private boolean verifyLegacy;
	private boolean verified;
	private boolean checkBase64 = true;
	private boolean checkQuoted = true;
	private boolean chunked;
	private boolean decodeEncoding = true;
	private int     hashType;
	private int     decryptedCount;
	private int bufferSize;
	private boolean encrypted;
	private boolean decrypted;
	private boolean decompressFirst;
	private boolean decompressing;
	private boolean decompressed;
	private byte[]  digest = new byte[0];

	private String  originalHeaders = "";
	private String  currentHeaders = "";
	private String  signedHeaders = "";
	private String  decryptHeaders = "";
	private String  decryptAlgorithm = "";
	private String  decryptMode = "";
	private String  signatureAlgorithm = "";
	private String  signerInfo = "";
	private String  signerCert = "";
	private String recipientCert = "";
	private String recipientCertFile = "";

	private String  requiredSignatureAlgorithms = "";
	private String  signerName = "";
	private String  rawHeaders = "";
	private String outputFileName = "";
	private ByteBuilder       chunkBuffer;

	private OutputStream      output;
	private CertificateInfo   digitalId;
	private Vector			  certificates;
	private CertificateInfo   rolloverId;
	private Vector            signers ;
	private Hasher2         digestEngine;
	private CmsDecryptor      decryptor;
	private Decompressor      decompressor;
	private Pkcs7Verifier        verifier;
	private Base64Decoder     base64Decoder;
	private QuotedPrintableDecoder quotedPrintableDecoder;
	private TraceSink         logger;
	private EventSink8       context;
	private InputStream 	certStream;
}
