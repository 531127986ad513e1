package WelveVex;

/**
 * The security context that the AP-REP of a GSSAPI SASL exchange sets up on the client
 * (initiator) side: the encryption type and session subkey the server accepted, the sequence
 * numbers of the tokens sent, and the quality of protection ("auth", "auth-int" or "auth-conf")
 * asked for. It wraps and unwraps the messages of the security layer: RFC 4121 tokens
 * (GssWrapToken2) for the AES types 17 and 18, RFC 1964 tokens (WrapToken) for the others.
 */
class ApRepInfo {
	private static final int LAYER_NONE = 1;
	private static final int LAYER_INTEGRITY = 2;
	private static final int LAYER_PRIVACY = 4;

	private final int encryptionType;
	private final byte[] keyBytes;
	private int sequenceNumber;
	private final String qop;
	private final int verbosity;
	private final Logger3 logger;
	// The context is built from the AP-REP the server sent back, so this side is the initiator.
	private final boolean initiator = true;
	// A session subkey carries no key version number of its own.
	private final int keyVersion = 0;
	private KerberosCipher cipher;

	public ApRepInfo(int encryptionType, byte[] keyBytes, int sequenceNumber, String qop, int verbosity, Logger3 logger) {
		this.encryptionType = encryptionType;
		this.keyBytes = keyBytes;
		this.sequenceNumber = sequenceNumber;
		this.qop = qop == null ? "auth" : qop;
		this.verbosity = verbosity;
		this.logger = logger;
	}

	/**
	 * The name of a GSS token type, for messages: 0x0101 and 0x0201 are the RFC 1964 MIC and wrap
	 * tokens, 0x0404 and 0x0504 the RFC 4121 ones.
	 */
	public static String tokenName(int tokenType) {
		switch (tokenType) {
		case 0x0101:
			return "GSS_GetMIC";
		case 0x0201:
			return "GSS_Wrap";
		case 0x0102:
			return "GSS_Delete_sec_context";
		case 0x0404:
			return "GSS_GetMIC (RFC 4121)";
		case 0x0504:
			return "GSS_Wrap (RFC 4121)";
		default:
			return "GSS token 0x" + Integer.toHexString(tokenType);
		}
	}

	public int getEncryptionType() {
		return this.encryptionType;
	}

	/** Same as getEncryptionType. */
	public int getCode() {
		return getEncryptionType();
	}

	public byte[] getKeyBytes() {
		return this.keyBytes;
	}

	/** Same as getKeyBytes. */
	public byte[] getKey() {
		return getKeyBytes();
	}

	public int getKeyVersion() {
		return this.keyVersion;
	}

	public boolean isInitiator() {
		return this.initiator;
	}

	/**
	 * The cipher of the session subkey, made on first use.
	 */
	public synchronized KerberosCipher getCipher() {
		if (this.cipher == null) {
			this.cipher = new KerberosCipher(this.encryptionType, this.keyBytes);
		}
		return this.cipher;
	}

	/**
	 * The sequence number of the next token sent; each call takes one, starting from the number
	 * of the AP-REQ.
	 */
	public synchronized int getSequenceNumber() {
		return this.sequenceNumber++;
	}

	/**
	 * Whether the messages are to be encrypted, as the "auth-conf" protection asks.
	 */
	public boolean supportsConfidentiality() {
		return "auth-conf".equalsIgnoreCase(this.qop.trim());
	}

	/**
	 * Wraps length bytes of data from offset in a wrap token of the context's type.
	 */
	public byte[] wrap(byte[] data, int offset, int length) throws Exception {
		LimitState state = new LimitState(supportsConfidentiality());
		if (isAesType()) {
			// The first argument is the token type: 0x0504 is the RFC 4121 wrap token (TOK_ID).
			return new GssWrapToken2(0x0504, data, offset, length, this, state).toBytes();
		}
		return new WrapToken(0, data, offset, length, this, state).toBytes();
	}

	/**
	 * The message a wrap token of length bytes from offset carries.
	 */
	public byte[] unwrap(byte[] data, int offset, int length) throws Exception {
		byte[] token = new byte[length];
		System.arraycopy(data, offset, token, 0, length);
		LimitState state = new LimitState(supportsConfidentiality());
		if (isAesType()) {
			return new GssWrapToken2(token, this, state).decryptedPayload();
		}
		return new WrapToken(token, this, state).unwrap();
	}

	/**
	 * The answer to the server's last SASL GSSAPI challenge (RFC 4752): the challenge unwraps to
	 * the security layers the server offers and its largest buffer; the answer wraps the layer
	 * that the protection asked for and the same buffer size.
	 */
	public byte[] encode(byte[] input, int offset, int length) throws Exception {
		byte[] offer = unwrap(input, offset, length);
		if (offer.length < 4) {
			throw new ErrorCodeException("Invalid SASL security layer offer.");
		}
		int layer = supportsConfidentiality() ? LAYER_PRIVACY
				: "auth-int".equalsIgnoreCase(this.qop.trim()) ? LAYER_INTEGRITY : LAYER_NONE;
		if ((offer[0] & layer) == 0) {
			throw new ErrorCodeException("The server does not support the quality of protection '" + this.qop + "'.");
		}
		if (this.verbosity >= 3 && this.logger != null) {
			this.logger.logDetailed(3, "[SASL Kerberos]", "Security layer: " + layer);
		}
		byte[] answer = new byte[] { (byte) layer, offer[1], offer[2], offer[3] };
		return wrap(answer, 0, answer.length);
	}

	private boolean isAesType() {
		return this.encryptionType == 17 || this.encryptionType == 18;
	}
}
