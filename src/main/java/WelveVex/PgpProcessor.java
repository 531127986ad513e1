/*
 * Keeps a message body in data and its header text in contentType, and each public operation
 * rewrites both in place. encrypt and sign turn them into a two-part multipart body with a
 * matching multipart header. decrypt and verify parse such a body back into the inner body and
 * headers. Setters and setParameter fill fields that configureEngine copies into a
 * PgpMessageProcessor before every engine call. For providerType 0 the same fields are forwarded
 * to the reflected provider instead, and loadProvider must have run before any operation or
 * setParameter, or requireProvider throws.
 */
package WelveVex;

/**
 * Wraps PGP encrypt, sign, decrypt and verify around a MIME multipart body. providerType 0 routes
 * each operation through a class loaded by reflection, and any other value routes it through
 * PgpMessageProcessor. PGP events are forwarded to the listener given at construction.
 */
public class PgpProcessor extends CryptoConstants implements PgpEventListener{
	/**
	 * The adapter goes to the base class and to the engine created here. That engine is kept for
	 * the object's lifetime and shared by decrypt, verify and the signature callbacks.
	 */
	public PgpProcessor(Object listener, Object adapter)
	{
		super(adapter);

		providerClassName = "";
		engine = new PgpMessageProcessor(this, adapter);
		// A listener that does not implement PgpEventListener is ignored, and events are then
		// only handled locally.
		if(listener instanceof PgpEventListener)
			pgpListener = (PgpEventListener)listener;
	}
	
	private PgpMessageProcessor engine;
	/**
	 * Defaults to 1, so the engine path is used until setProviderType(0) is called.
	 */
	private int providerType = 1;
	private String providerClassName = "";
	private String defaultProviderName = "IPWorksGISBPGPProvider";
	/**
	 * When true, setParameter rejects any name outside its fixed list.
	 */
	private boolean strictParameters = true;
	private Class providerClass = null;
	private Object providerInstance = null;
	/**
	 * data and contentType hold the current body and header text and are both replaced by encrypt,
	 * sign, decrypt and verify.
	 */
	private byte[] data = new byte[0];
	private String contentType = "";
	/**
	 * Passed to setDontQuoteBoundary, and the generated boundary parameter gets quotes only when
	 * it is false.
	 */
	private boolean quoteBoundary = false;
	private boolean useContentHeaders = true;
	private boolean wrapLines = false;
	private boolean prependHeaders = true;
	private boolean appendHeaders = false;
	private boolean verifyHeaders = false;
	private byte[] publicKey = null;
	private byte[] secretKey = null;
	private String homeDir = "";
	private String passphrase = "";
	private String userId = "";
	private String recipientUserId = "";
	/**
	 * Stored in its micalg form, as produced by setSigningAlgorithm, and written into the
	 * multipart/signed header by sign.
	 */
	private String signingAlgorithm = "sha256";
	private String encryptionAlgorithm = "";
	private String compressionMethod = "";
	private String dsaHashAlgorithm = "";
	private boolean asciiArmor = false;
	private boolean useTempFile = false;
	private PgpEventListener pgpListener = null;
	private int compressionLevel = 1;

	public int getCompressionLevel()
	{
		return compressionLevel;
	}
	public void setCompressionLevel(int value)
	{
		// The value is pushed to the shared engine at once. configureEngine also reapplies it
		// after its reset, so engines created later get it as well.
		compressionLevel = value;
		engine.config("CompressionLevel=" + compressionLevel);
	}
	public byte[] getPublicKey()
	{
		return publicKey;
	}
	public void setPublicKey(byte[] value)
	{
		publicKey = value;
	}
	public byte[] getSecretKey()
	{
		return secretKey;
	}
	public void setSecretKey(byte[] value)
	{
		secretKey = value;
	}
	public byte[] getData()
	{
		return data;
	}
	public void setData(byte[] value)
	{
		data = value;
	}
	public String getContentType()
	{
		return contentType;
	}
	public void setContentType(String value)
	{
		contentType = value;
	}
	public void setQuoteBoundary(boolean value)
	{
		quoteBoundary = value;
	}
	public void setWrapLines(boolean value)
	{
		wrapLines = value;
	}
	public boolean isUseContentHeaders()
	{
		return useContentHeaders;
	}
	public void setUseContentHeaders(boolean value)
	{
		useContentHeaders = value;
	}
	public boolean isPrependHeaders()
	{
		return prependHeaders;
	}
	public void setPrependHeaders(boolean value)
	{
		prependHeaders = value;
	}
	public int getProviderType()
	{
		return providerType;
	}
	public void setProviderType(int value)
	{
		providerType = value;
	}
	public boolean isStrictParameters()
	{
		return strictParameters;
	}
	public void setStrictParameters(boolean value)
	{
		strictParameters = value;
	}
	public boolean isAppendHeaders()
	{
		return appendHeaders;
	}
	public void setAppendHeaders(boolean value)
	{
		appendHeaders = value;
	}
	public boolean isVerifyHeaders()
	{
		return verifyHeaders;
	}
	public void setVerifyHeaders(boolean value)
	{
		verifyHeaders = value;
	}
	public boolean isAsciiArmor()
	{
		return asciiArmor;
	}
	public void setAsciiArmor(boolean value)
	{
		asciiArmor = value;
	}
	public boolean isUseTempFile()
	{
		return useTempFile;
	}
	public void setUseTempFile(boolean value)
	{
		useTempFile = value;
	}
	
	/**
	 * The class name is recorded before loading, so getProviderClassName reports it even when
	 * loading fails. newInstance needs an accessible no-argument constructor. Any Throwable,
	 * errors included, becomes ApiException 665 after InvocationTargetException layers are
	 * stripped.
	 */
	public void loadProvider(String providerClassName) throws ApiException {
		Throwable exc;
		try{
			this.providerClassName = providerClassName;
			providerClass = Class.forName(providerClassName);
			providerInstance = providerClass.newInstance();
		}
		catch(Throwable e){
			// unwrap invocation target exceptions nested in reflected exceptions
			exc = e;
			while (exc instanceof java.lang.reflect.InvocationTargetException){
				exc = exc.getCause();
			}
			throw new ApiException(exc, 665, "Unable to load the PGP Provider");
		}
	}

	public String getProviderClassName(){
		return providerClassName;
	}

	/**
	 * The name is trimmed and lowercased first, so " HomeDir " and "homedir" are treated the same,
	 * and a null or blank name throws 665. asciiarmor, signature, timeout, usetempfile and
	 * gpg-path pass the strict check but change no field here. For providerType 0 the normalised
	 * name and the raw value are also forwarded to the provider.
	 */
	public void setParameter(String name, String value) throws ApiException
	{
		if (name == null || name.trim().length() == 0)
			throw new ApiException(665, "The PGP parameter name must not be empty.");
		
		name = name.toLowerCase().trim();

		if (this.strictParameters && !(name.equals("asciiarmor")
				|| name.equals("homedir") || name.equals("userid")
				|| name.equals("recipient-userid") || name.equals("passphrase")
				|| name.equals("compressionmethod")
				|| name.equals("encryptingalgorithm")
				|| name.equals("signingalgorithm") || name.equals("signature")
				|| name.equals("autoselectdsasignaturehashalgorithm")
				|| name.equals("ensurevaliddsasignaturehashalgorithm")
				|| name.equals("timeout") || name.equals("usetempfile")
				|| name.equals("gpg-path")))
			throw new ApiException(665, "The PGP parameter name is invalid (" + name + ").");

		// Both DSA parameter names write the same field. A later call overwrites an earlier one,
		// and configureEngine passes the result as the AutoSelectDSASignatureHashAlgorithm
		// setting.
		if (compareIgnoreCase(name, "homedir") == 0)
			homeDir = value;
		else if (compareIgnoreCase(name, "passphrase") == 0)
			passphrase = value;
		else if (compareIgnoreCase(name, "userid") == 0)
			userId = value;
		else if (compareIgnoreCase(name, "recipient-userid") == 0)
			recipientUserId = value;
		else if (compareIgnoreCase(name, "compressionmethod") == 0)
			compressionMethod = value;
		else if (compareIgnoreCase(name, "encryptingalgorithm") == 0)
			encryptionAlgorithm = value;
		else if (compareIgnoreCase(name, "signingalgorithm") == 0)
			setSigningAlgorithm(value);
		else if (compareIgnoreCase(name, "autoselectdsasignaturehashalgorithm") == 0)
			dsaHashAlgorithm = value;
		else if (compareIgnoreCase(name, "ensurevaliddsasignaturehashalgorithm") == 0)
			dsaHashAlgorithm = value;
		
        if(providerType == 0)
            setProviderParam(name, value);

	}

	/**
	 * Matches the input case-insensitively. "sha1" and "pgp-sha1" both store "pgp-sha1", "pgp-md5"
	 * stays "pgp-md5", and plain "md5" stays "md5". Any other value throws 202 and keeps the
	 * previous setting. A null value fails in toLowerCase.
	 */
	public void setSigningAlgorithm(String value) throws ApiException 
	{
		value = value.toLowerCase();
		if (value.equals("pgp-sha1"))
			signingAlgorithm = "pgp-sha1";
		else if (value.equals("sha1"))
			signingAlgorithm = "pgp-sha1";
		else if (value.equals("pgp-md5"))
			signingAlgorithm = "pgp-md5";
		else if (value.equals("md5"))
			signingAlgorithm = "md5";
		else if (value.equals("sha256"))
			signingAlgorithm = "sha256";
		else
			throw new ApiException(202, "Signing algorithm " + value + " not recognized.");
		return;
    }

	/**
	 * Drops the pgp- prefix for the engine, so "PGP-SHA1" gives "sha1". Any other value, such as
	 * "sha256", is returned unchanged with its original case.
	 */
	private static String normalizeHashAlgorithm(String algorithm)
    {
        String lower = algorithm.toLowerCase();
        if(lower.equals("pgp-sha1"))
            return "sha1";
        if(lower.equals("pgp-md5"))
            return "md5";
        return algorithm;
    }

	/**
	 * Splits data at the first HEADER_TERMINATOR. With the terminator at index 10, the body starts
	 * at byte 14 and contentType becomes the first 12 bytes read as Latin-1. When no terminator is
	 * found, contentType becomes empty and all of data stays as the body.
	 */
	protected void splitHeaders()
	{
		String headers = "";
		int bodyOffset = 0;

		ByteBuilder dataWithHeaders = new ByteBuilder();
		dataWithHeaders.assign(data);

		int index = dataWithHeaders.indexOf(HEADER_TERMINATOR);
		if (index == -1)
			bodyOffset = 0; // headers not found
		else
			bodyOffset = index + 4;

		headers = bodyOffset >= 2 ? StringUtil.bytesToLatin1String(dataWithHeaders
				.copyRange(0, bodyOffset - 2)) : "";
		contentType = headers;
		data = dataWithHeaders.copyFrom(bodyOffset);
	}

	public void reset()
	{
		data = new byte[0];
		contentType = "";
	}

	/**
	 * The encrypted input is the header text, then HEADER_SEPARATOR, then the body, but only when
	 * prependHeaders and encodeMessage are both set; otherwise it is the body alone. Without
	 * encodeMessage, data becomes a copy of the raw output and contentType is left as it was.
	 */
	public void encrypt(boolean encodeMessage, boolean sign) throws ApiException
	{
		ByteBuilder msg = new ByteBuilder();

		if (this.prependHeaders && encodeMessage)
		{
			msg.appendBytes(StringUtil.stringToLatin1Bytes(contentType));
			msg.appendBytes(HEADER_SEPARATOR);
		}

		msg.appendBytes(data);

		byte[] encDataData = msg.toByteArray();

		if (this.providerType == 0)
			encDataData = encryptBytes(encDataData, sign);
		else
			encDataData = encryptWithEngine(encDataData, sign);

		if (encodeMessage)
		{
			// The version part comes first and the ciphertext second, which is the layout decrypt
			// relies on when it reads part index 1.
			MimeMultipart mpm = new MimeMultipart(null, this);
			mpm.setIncludeHeaders(false);
			mpm.setDontQuoteBoundary(quoteBoundary);
			mpm.setWrapLines(wrapLines);
			mpm.getParts().addElement(
					new MimeBodyPart("Content-Type: application/pgp-encrypted", 0,
							StringUtil.stringToPlatformBytes("Version: 1\r\n")));
			mpm.getParts().addElement(
					new MimeBodyPart("Content-Type: application/octet-stream", 0,
							encDataData));
			mpm.assemble();

			byte[] encData = mpm.getBytes();
			this.data = encData;
			// The boundary gets quotes only when quoteBoundary is false, matching the value given
			// to setDontQuoteBoundary above.
			this.contentType = "Content-Type: multipart/encrypted;"
					+ " protocol=\"application/pgp-encrypted\";"
					+ " boundary=" + (!quoteBoundary ? "\"" : "")
					+ mpm.getBoundary() + (!quoteBoundary ? "\"" : "");
		}
		else
			this.data = StringUtil.copyBytes(encDataData);
	}

	/**
	 * Unlike encrypt, the header text enters the signed bytes only when appendHeaders and
	 * encodeMessage are both set. The signature comes from the provider or from a fresh
	 * detached-signing engine.
	 */
	public void sign(boolean encodeMessage) throws ApiException
	{
		ByteBuilder msg = new ByteBuilder();

		if (this.appendHeaders && encodeMessage)
		{
			msg.appendBytes(StringUtil.stringToLatin1Bytes(contentType));
			msg.appendBytes(HEADER_SEPARATOR);
		}

		msg.appendBytes(data);

		byte[] sigData = providerType == 0 ? 
				signBytes(msg.toByteArray()) : signWithEngine(msg.toByteArray());

		if (encodeMessage)
		{
			MimeMultipart mpm = new MimeMultipart(null, this);
			mpm.setIncludeHeaders(false);
			mpm.setDontQuoteBoundary(quoteBoundary);
			mpm.setWrapLines(wrapLines);

			// The first part carries the unsigned body. Its header is contentType, or none at all
			// when useContentHeaders is false, because the headers of the empty-header part are
			// cleared.
			if (this.useContentHeaders)
				mpm.getParts().addElement(
						new MimeBodyPart(contentType, 0, data));
			else
			{
				MimeBodyPart mp = new MimeBodyPart("", -1, data);
				mp.getHeaders().clear();
				mpm.getParts().addElement(mp);
			}

			mpm.getParts().addElement(
					new MimeBodyPart("Content-Type: application/pgp-signature", 0,
							sigData));
			mpm.assemble();

			byte[] encData = mpm.getBytes();
			data = encData;
			// micalg takes the stored form, for example "pgp-sha1" rather than "sha1". Unlike the
			// encrypt header, this one ends in CRLF.
			contentType = "Content-Type: multipart/signed; protocol=\"application/pgp-signature\"; micalg="
					+ signingAlgorithm
					+ "; "
					+ "boundary="
					+ (!quoteBoundary ? "\"" : "")
					+ mpm.getBoundary() + (!quoteBoundary ? "\"" : "") + "\r\n";
		}
		else
			data = StringUtil.copyBytes(sigData);
	}

	/**
	 * Without "boundary" in contentType, the whole of data is taken as ciphertext. Otherwise data
	 * is parsed as a multipart and part index 1 is decrypted, matching what encrypt builds.
	 */
	public void decrypt() throws ApiException
	{
		byte[] dataToDecrypt = null;
		if (contentType.toLowerCase().indexOf("boundary") == -1)
			dataToDecrypt = this.data;
		else
		{
			MimeMultipart mpm = new MimeMultipart(null, this);
			mpm.setDontQuoteBoundary(quoteBoundary);
			mpm.setWrapLines(wrapLines);
			mpm.setContentType(contentType);
			mpm.setBody(data);
			mpm.parse();
			MimeBodyPart part = mpm.getPart(1);
			dataToDecrypt = part.getBody();
		}

		byte[] plainText = null;
		if (this.providerType == 0)
			plainText = decryptBytes(dataToDecrypt);
		else
			plainText = decryptWithEngine(dataToDecrypt);

		// splitHeaders then moves any headers that encrypt prepended back into contentType,
		// leaving only the body in data.
		this.data = plainText;
		this.splitHeaders();
	}

	/**
	 * Needs application/pgp-signature in contentType and a multipart whose part 0 is the signed
	 * body and part 1 the signature. data and contentType are replaced by part 0's body and
	 * formatted headers before the check, so they stay changed even if verification then fails.
	 */
	public boolean verify() throws ApiException 
	{
		byte[] signature = null;
		byte[] dataToVerify = null;

		try
		{
			MimeMultipart mpm = new MimeMultipart(null, this);
			mpm.setDontQuoteBoundary(quoteBoundary);
			mpm.setWrapLines(wrapLines);

			if (contentType.toLowerCase().indexOf("application/pgp-signature") == -1)
				throw new ApiException(0, "Data is not PGP signed data.");

			mpm.setContentType(contentType);
			mpm.setBody(data);
			mpm.parse();
			MimeBodyPart dataPart = mpm.getPart(0);
			data = dataPart.getBody();
			contentType = MimeHeaders.format(dataPart.getHeaders());
			MimeBodyPart sigPart = mpm.getPart(1);
			signature = sigPart.getBody();

			if (sigPart.getContentType().toLowerCase().indexOf("application/pgp-signature") == -1)
				throw new ApiException(0, "Unable to find PGP signature.");

			ByteBuilder msg = new ByteBuilder();

			// Rebuilds the signed bytes the same way sign built them, so verifyHeaders has to
			// match the appendHeaders setting used at signing.
			if (this.verifyHeaders)
			{
				msg.appendBytes(StringUtil.stringToLatin1Bytes(contentType));
				msg.appendBytes(HEADER_SEPARATOR);
			}

			msg.appendBytes(data);
			dataToVerify = msg.toByteArray();
		}
		catch (Throwable e)
		{
			// unwrap invocation target exceptions nested in reflected
			// exceptions
			Throwable exc = e;
			while (exc instanceof java.lang.reflect.InvocationTargetException)
			{
				exc = exc.getCause();
			}
			throw new ApiException(exc, 665, "Unable to verify signature: " + ApiException.getMessageText(exc));
		}

		return providerType == 0 ? 
				verifyBytes(signature, dataToVerify) : verifyWithEngine(
				signature, dataToVerify);
	}

	// ---------------------------------------------------
	// Arbitrary Provider actions
	// ---------------------------------------------------
	private byte[] encryptBytes(byte[] dataToEncrypt, boolean sign) throws ApiException
	{
		// Calls the provider's public encrypt or signAndEncrypt method that takes a byte[]. A null
		// or empty result is rejected, and that rejection passes through the catch block below
		// like any other failure.
		String msg = "Failure to " + (sign ? "sign and encrypt " : "encrypt ")
				+ "message: ";
		requireProvider(msg	+ "No PGP provider has been specified");
        
        byte[] encData = null;
		try	{
			encData = (byte[]) providerClass.getMethod(sign ? "signAndEncrypt" : "encrypt", 
					new Class[]{ dataToEncrypt.getClass() }).invoke(providerInstance,
					new Object[] { dataToEncrypt });
			if (encData == null || encData.length == 0) {
				throw new ApiException(665, msg + "data returned from the provider was empty.");
			}
		} catch (Throwable e) {
			// unwrap invocation target exceptions nested in reflected exceptions
			Throwable exc = e;
			while (exc instanceof java.lang.reflect.InvocationTargetException){
				exc = exc.getCause();
			}
			msg = msg + ApiException.getMessageText(exc);
			throw new ApiException(exc, 665, msg);
		}
        return encData;
	}

	/**
	 * Calls the provider's sign(byte[]) method and rejects a null or empty signature. Failures
	 * become 665 with the "Unable to compute signature" prefix.
	 */
	private byte[] signBytes(byte[] dataToSign) throws ApiException
	{
		String msg = "Unable to compute signature: ";
		requireProvider(msg	+ "No PGP provider has been specified");

        byte[] sigData = null;
		try	{
			sigData = (byte[]) providerClass.getMethod("sign", new Class[]{ dataToSign.getClass() }).invoke(providerInstance, new Object[] {dataToSign });
			if (sigData == null || sigData.length == 0)
				throw new ApiException(665, "Failure to sign message: data returned from the provider was empty.");
		} catch (Throwable e) {
			// unwrap invocation target exceptions nested in reflected exceptions
			Throwable exc = e;
			while (exc instanceof java.lang.reflect.InvocationTargetException){
				exc = exc.getCause();
			}
			msg = msg + ApiException.getMessageText(exc);
			throw new ApiException(exc, 665, msg);         
        }
		return sigData;
	}

	/**
	 * Returns whatever the provider's decrypt(byte[]) method gives, with no check for an empty
	 * result.
	 */
	private byte[] decryptBytes(byte[] dataToDecrypt) throws ApiException
	{
		String msg = "Unable to decrypt: ";
		requireProvider(msg
				+ "No PGP provider has been specified");

		try 
		{
			return (byte[]) providerClass.getMethod(
					"decrypt", new Class[]{ dataToDecrypt.getClass() }).invoke(providerInstance,
					new Object[] { dataToDecrypt });
		}
		catch (Throwable e)
		{
			Throwable exc = e;
			while (exc instanceof java.lang.reflect.InvocationTargetException)
			{
				exc = exc.getCause();
			}
			msg += ApiException.getMessageText(exc);
			throw new ApiException(exc, 665, msg);
		}
	}

	/**
	 * Looks up verifySignature(byte[], byte[]) and unboxes its Boolean result. A null return or
	 * any reflective failure ends as ApiException 665.
	 */
	private boolean verifyBytes(byte[] signature, byte[] dataToVerify) throws ApiException
	{
		String msg = "Unable to verify signature: ";
		requireProvider(msg	+ "No PGP provider has been specified");

		try 
		{
			return (Boolean) providerClass.getMethod(
					"verifySignature", new Class[]{ signature.getClass(), data.getClass() })
						.invoke(providerInstance, new Object[] { signature, dataToVerify });
		}
			catch (Throwable e)
		{
			// unwrap invocation target exceptions nested in reflected
			// exceptions
			Throwable exc = e;
			while (exc instanceof java.lang.reflect.InvocationTargetException)
			{
				exc = exc.getCause();
			}
			msg += ApiException.getMessageText(exc);
			throw new ApiException(exc, 665, msg);
		}
	}

	/**
	 * Invokes the provider's setParam(String, String). It runs on every setParameter call while
	 * providerType is 0, so the provider must be loaded first.
	 */
	private void setProviderParam(String paramName, String value) throws ApiException 
	{
		String msg = "Could not invoke the method SetParam of the PGP provider:";
		requireProvider(msg	+ " No PGP provider has been specified");

		try 
		{
			providerClass.getMethod(
					"setParam",
					new Class[] { paramName.getClass(), paramName.getClass() })
					.invoke(providerInstance, new Object[] { paramName, value });
		} 
		catch (Throwable e) 
		{
			// unwrap invocation target exceptions nested in reflected
			// exceptions
			Throwable exc = e;
			while (exc instanceof java.lang.reflect.InvocationTargetException)
			{
				exc = exc.getCause();
			}
			msg += ApiException.getMessageText(exc);
			throw new ApiException(exc, 665, msg);
		}
	}

	/**
	 * Checks only under providerType 0, where providerClass is set solely by a successful
	 * loadProvider. Any other type returns at once because it uses the engine instead.
	 */
	private void requireProvider(String msg) throws ApiException 
	{
		if (providerType != 0)
			return;

		if (providerClass == null)
			throw new ApiException(665, msg);
	}

	/**
	 * reset runs first so nothing from an earlier call on the shared engine carries over, and the
	 * steps after it rebuild the engine from the current fields.
	 */
	private void configureEngine(PgpMessageProcessor engine) throws Exception
	{
		engine.reset();

		// The DSA hash selection starts as "true" and is overridden at the end only when
		// dsaHashAlgorithm is non-empty.
		engine.config("AutoSelectDSASignatureHashAlgorithm=true");
		engine.config("CompressionLevel=" + this.compressionLevel);

		PgpKey secretKey2 = null;
		PgpKey publicKey2 = null;
		// With non-empty publicKey bytes, both keys are built from the in-memory public and secret
		// key bytes with "*". Otherwise both are built from homeDir.
		if (publicKey != null && publicKey.length > 0)
		{
			secretKey2 = new PgpKey(
					this.publicKey, this.secretKey, "*");
			publicKey2 = new PgpKey(
					this.publicKey, this.secretKey, "*");
		}
		else
		{
			secretKey2 = new PgpKey(this.homeDir);
			publicKey2 = new PgpKey(this.homeDir);
		}

		// The passphrase and userId go to the signing key. recipientUserId goes to the encryption
		// key, which is also added to the keyrings.
		secretKey2.setKeyIdBuffer(passphrase);
		secretKey2.setUserIdBuffer(this.userId);

		engine.getSigningKeys().add(secretKey2);

		publicKey2.setUserIdBuffer(recipientUserId);

		engine.getEncryptionKeys().add(publicKey2);
		engine.getKeyRings().add(publicKey2);

		engine.setOutputPath("");
		engine.setArmored(this.asciiArmor);
		// UseMemoryMode is set to the inverse of useTempFile.
		engine.config("UseMemoryMode=" + !this.useTempFile);

		if (!StringUtil.isNullOrEmpty(compressionMethod))
			engine.setCompressionSetting(compressionMethod);

		if (!StringUtil.isNullOrEmpty(encryptionAlgorithm))
			engine.setCipherSetting(encryptionAlgorithm);

		// signingAlgorithm defaults to "sha256", and normalizeHashAlgorithm turns a stored
		// "pgp-sha1" into "sha1" for the engine.
		if (!StringUtil.isNullOrEmpty(signingAlgorithm))
			engine.setHashName(normalizeHashAlgorithm(signingAlgorithm));

		if (!StringUtil.isNullOrEmpty(dsaHashAlgorithm))
			engine.config("AutoSelectDSASignatureHashAlgorithm=" + dsaHashAlgorithm);
	}

	private byte[] encryptWithEngine(byte[] dataToEncrypt, boolean signAndEncrypt) throws ApiException
	{
		try
		{
			// Encrypt and sign use a fresh engine on each call, while decrypt and verify reuse the
			// shared engine. onEncryptionInfo and onSignatureInfo only adjust the shared engine's keys.
			PgpMessageProcessor engine2 = new PgpMessageProcessor(this, owner);
			configureEngine(engine2);

			engine2.setZipData(dataToEncrypt);

			if (signAndEncrypt)
				engine2.encryptAndSign();
			else
				engine2.encrypt();

			return engine2.getMemoryData();
		}
		catch (Throwable e)
		{
			// Any Throwable, including one from configureEngine, becomes 665 with a message naming
			// the requested operation.
			String msg = "Failure to " + (signAndEncrypt ? "sign and encrypt" : "encrypt") + " message: " +
					 ApiException.getMessageText(e);
			throw new ApiException(e, 665, msg);
		}

	}

	/**
	 * Detached mode makes the engine output a signature separate from the data, which sign places
	 * in its own MIME part.
	 */
	private byte[] signWithEngine(byte[] dataToSign) throws ApiException
	{
		try
		{
			PgpMessageProcessor engine2 = new PgpMessageProcessor(this, owner);
			configureEngine(engine2);

			engine2.setZipData(dataToSign);
			engine2.setDetached(true);

			engine2.sign();

			return engine2.getMemoryData();
		}
		catch (Throwable e)
		{
			throw new ApiException(e, 665, "Unable to compute signature: " + ApiException.getMessageText(e));
		}
	}

	/**
	 * The shared engine is reset and reconfigured on each call, so setting changes made between
	 * calls take effect.
	 */
	private byte[] decryptWithEngine(byte[] dataToDecrypt) throws ApiException
	{
		try
		{
			configureEngine(engine);
			engine.setZipData(dataToDecrypt);
			engine.decrypt();

			return engine.getMemoryData();
		}
		catch (Throwable e)
		{
			throw new ApiException(e, 665, "Unable to decrypt: " + ApiException.getMessageText(e));
		}
	}

	/**
	 * The signature reaches the engine as an encoded DetachedSignatureData setting, and the
	 * rebuilt message is the data.
	 */
	private boolean verifyWithEngine(byte[] signature, byte[] dataToVerify) throws ApiException
	{
		try
		{
			configureEngine(this.engine);

			String param = "DetachedSignatureData="
					+ StringUtil.bytesToString(StringUtil.encodeBytesMode(
							8, signature));
			this.engine.config(param);

			this.engine.setDetached(true);

			this.engine.setZipData(dataToVerify);

			this.engine.verify();
		}
		catch (Throwable e)
		{
			throw new ApiException(e, 665, "Unable to decrypt: " + ApiException.getMessageText(e));
		}

		// Returns true whenever engine.verify returns normally, so a failed check reaches the
		// caller only as an exception, never as false.
		return true;
	}

	@Override
    public void onKeyPassphrase(String id, String name, String[] descriptions)
    {
		if(pgpListener != null)
			pgpListener.onKeyPassphrase(id, name, descriptions);
    }

	 /**
	  * When no userId was configured, the first signing key of the shared engine takes the key
	  * argument as its user id, before the event is forwarded.
	  */
	 @Override
	 public void onEncryptionInfo(String key, String hash)
	 {
		 if (StringUtil.isNullOrEmpty(userId))
		 {
			 if (engine.getSigningKeys().size() > 0)
			 	((PgpKey) (engine.getSigningKeys().get(0))).setUserIdBuffer(
			 			key);
		 }

		 if(pgpListener != null)
			 pgpListener.onEncryptionInfo(key, hash);
	 }

	 @Override
	 public void onSignatureInfo(String category, String key, String text)
	 {
		 // When no recipientUserId was configured, the first keyring entry of the shared engine
		 // takes the category argument as its user id.
		 if (StringUtil.isNullOrEmpty(recipientUserId))
		 {
			 if (engine.getKeyRings().size() > 0)
			 	((PgpKey) (engine.getKeyRings().get(0))).setUserIdBuffer(category);
		 }

		 if(pgpListener != null)
			 pgpListener.onSignatureInfo(category, key, text);
	 }


	/**
	 * This and the remaining callbacks only forward to pgpListener, and do nothing when the
	 * constructor's listener was not a PgpEventListener.
	 */
	@Override
	public void onVerificationStatus(String name, int count) {
		if (pgpListener != null)
			pgpListener.onVerificationStatus(name, count);

	}

	@Override
    public void onLog(String filename)
    {
		if (pgpListener != null)
			pgpListener.onLog(filename);

	}

	@Override
    public void onProgress(long messageNumber, int local, int remote, boolean[] isDeleted)
    {
		if (pgpListener != null)
			pgpListener.onProgress(messageNumber, local, remote, isDeleted);
	}
}
