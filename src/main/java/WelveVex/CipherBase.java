package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The symmetric cipher engine behind the cipher components (CipherConfig over TeaEngine, the TEA
 * engine; TeaKeyConfig, the engine that picks its algorithm). The algorithm is chosen by its
 * number and run on the tree's cipher hierarchy (CryptoFactory.createSymmetric): 0 AES, 1 Blowfish,
 * 2 CAST, 3 DES, 4 IDEA, 5 RC2, 6 RC4, 7 TEA (XXTEA, XTEA or TEA by the TEA algorithm), 8 Triple
 * DES, 9 Twofish, 10 Rijndael, 11 ChaCha20.
 *
 * Data comes from the input stream, the input file (setEncoding) or the input message
 * (setKeyBytes) and goes to the output stream, the output file (setPaddingText) or the output
 * message (getSecretBytes); setEnabled lets an existing output file be overwritten and setFlag
 * writes and reads the encrypted data as hex text. The key (setSaltBytes) is used as it is, or
 * derived with the IV from the key password (setHashAlgorithm) when no key is set.
 *
 * The operations carry the names the facade gives them: finish encrypts and reset decrypts the
 * whole input, decrypt encrypts and encrypt decrypts one part of a longer message, start drops the
 * state of such a message, transform applies or reads a setting.
 *
 * Chain modes: 0 CBC, 1 ECB, 2 OFB, 3 CFB, 4 CTS, 5 8-bit OFB, 7 8-bit CFB. Paddings: 0 PKCS7,
 * 1 zeros, 2 none, 3 ANSI X.923, 4 ISO 10126.
 */
public class CipherBase extends Constants {

	private static final String[] ALGORITHMS = { "aes", "blowfish", "cast5", "des", "idea", "rc2",
			"rc4", null, "3des", "twofish", "rijndael", "chacha20" };
	private static final String[] TEA_ALGORITHMS = { "xxtea", "xtea", "tea" };
	// the chain modes and paddings as the cipher hierarchy numbers them
	private static final int[] MODES = { 1, 2, 3, 4, 5, 6, -1, 8 };
	private static final int[] PADDINGS = { 2, 3, 1, 4, 5 };

	/** Set while a facade applies its defaults. */
	public boolean initializing = false;

	private CipherEventListener events = null;

	private int algorithmId;
	private int teaAlgorithm = 0;
	private int keySize;
	private int blockSize;
	private int chainMode = 0;
	private int padding = 0;
	private String inputFile = "";
	private byte[] inputMessage = new byte[0];
	private byte[] iv = new byte[0];
	private byte[] key = new byte[0];
	private String keyPassword = "";
	private String outputFile = "";
	private byte[] outputMessage = new byte[0];
	private boolean overwrite = false;
	private boolean useHex = false;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	// state of a message processed part by part
	private StreamTransform2 partCipher = null;
	private boolean partEncrypting = false;
	private byte[] partPending = new byte[0];

	public CipherBase(Object listener, Object settings, int algorithm) {
		super(settings);
		if (listener instanceof CipherEventListener) {
			events = (CipherEventListener) listener;
		}
		algorithmId = algorithm;
		reinitialize();
	}

	// ---- the algorithm

	public int getAlgorithmId() {
		return algorithmId;
	}

	public void setAlgorithmId(int value) {
		if (value < 0 || value >= ALGORITHMS.length)
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		algorithmId = value;
	}

	/** The TEA variant used with algorithm 7: 0 XXTEA, 1 XTEA, 2 TEA. */
	public int getTeaAlgorithm() {
		return teaAlgorithm;
	}

	public void setTeaAlgorithm(int value) {
		if (value < 0 || value >= TEA_ALGORITHMS.length)
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		teaAlgorithm = value;
		if (algorithmId == 7)
			reinitialize();
	}

	/**
	 * Takes the key and block size of the current algorithm as its defaults and drops the state of
	 * a message processed part by part.
	 */
	public void reinitialize() {
		try {
			CipherAlgorithm cipher = createAlgorithm();
			keySize = cipher.getKeySize();
			blockSize = cipher.getBlockSize();
		} catch (ProviderException e) {
			throw new ApiException(e, 2, e.getMessage());
		}
		start();
	}

	public void setKeySize(int bits) {
		try {
			CipherAlgorithm cipher = createAlgorithm();
			// an algorithm that lists no key sizes takes any
			if (cipher.keySizeRanges != null && !cipher.isValidKeySize(bits))
				throw new ApiException(2, "Invalid key size: " + bits + " bits.");
		} catch (ProviderException e) {
			throw new ApiException(e, 2, e.getMessage());
		}
		keySize = bits;
	}

	private CipherAlgorithm createAlgorithm() throws ProviderException {
		String name = algorithmId == 7 ? TEA_ALGORITHMS[teaAlgorithm] : ALGORITHMS[algorithmId];
		return CryptoFactory.createSymmetric(name);
	}

	// ---- properties

	/** The Active flag every component is first given. */
	public void setOption(boolean value) {
		setActive(value);
	}

	public int getChainMode() {
		return chainMode;
	}

	public void setChainMode(int value) {
		if (value < 0 || value >= MODES.length || MODES[value] < 0)
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		chainMode = value;
		start();
	}

	/** The input file. */
	public String getEncoding() {
		return inputFile;
	}

	public void setEncoding(String value) {
		inputFile = value == null ? "" : value;
	}

	/** The input message. */
	public byte[] getKeyBytes() {
		return inputMessage;
	}

	public void setKeyBytes(byte[] value) {
		inputMessage = value == null ? new byte[0] : value;
	}

	public byte[] getIvBytes() {
		return iv;
	}

	public void setIvBytes(byte[] value) {
		iv = value == null ? new byte[0] : value;
		start();
	}

	/** The key. */
	public byte[] getSaltBytes() {
		return key;
	}

	public void setSaltBytes(byte[] value) {
		key = value == null ? new byte[0] : value;
		start();
	}

	/** The key password the key and IV are derived from when no key is set. */
	public String getHashAlgorithm() {
		return keyPassword;
	}

	public void setHashAlgorithm(String value) {
		keyPassword = value == null ? "" : value;
		start();
	}

	/** The output file. */
	public String getPaddingText() {
		return outputFile;
	}

	public void setPaddingText(String value) {
		outputFile = value == null ? "" : value;
	}

	/** The output message. */
	public byte[] getSecretBytes() {
		return outputMessage;
	}

	/** Whether an existing output file is overwritten. */
	public boolean isEnabled() {
		return overwrite;
	}

	public void setEnabled(boolean value) {
		overwrite = value;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int value) {
		if (value < 0 || value >= PADDINGS.length)
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		padding = value;
		start();
	}

	/** Whether the encrypted data is written and read as hex text. */
	public boolean isFlag() {
		return useHex;
	}

	public void setFlag(boolean value) {
		useHex = value;
	}

	public String getCharset() {
		return encoder.getEncoding();
	}

	public void setInput(InputStream stream) {
		inputStream = stream;
	}

	public void setOutput(OutputStream stream) {
		outputStream = stream;
	}

	// ---- settings

	/** Applies a setting ("Name=Value") or reads one ("Name"). */
	public String transform(String setting) {
		return config(setting);
	}

	@Override
	protected String config(PropertyRequest request) {
		return getProperty(request);
	}

	/**
	 * The engine's own settings: KeySize (bits of a derived key) and BlockSize (bits, read only).
	 * Other names go on to the settings every component shares.
	 */
	protected String getProperty(PropertyRequest r) throws ApiException {
		if (r.nameEquals("KeySize")) {
			if (r.isGet())
				return String.valueOf(keySize);
			setKeySize(r.getIntValue());
			return "";
		} else if (r.nameEquals("BlockSize") && r.isGet()) {
			return String.valueOf(blockSize);
		}
		return super.config(r);
	}

	// ---- whole messages

	/** Encrypts the input. */
	@Override
	public void finish() {
		process(true);
	}

	/** Decrypts the input. */
	public void reset() {
		process(false);
	}

	private void process(boolean encrypt) {
		byte[] data = BasePair.readInput(inputStream, inputFile, inputMessage);
		if (!encrypt && useHex)
			data = TextCodec2.hexDecodeBytes(new String(data, java.nio.charset.StandardCharsets.US_ASCII).trim().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		byte[] result;
		try {
			StreamTransform2 cipher = createCipher(encrypt);
			result = cipher.decodeBlock(data, 0, data.length);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, 2, (encrypt ? "Unable to encrypt data: " : "Unable to decrypt data: ") + e.getMessage());
		}
		if (encrypt && useHex)
			result = TextCodec2.hexEncode(result, false);
		outputMessage = new byte[0];
		outputMessage = BasePair.writeOutput(result, outputStream, outputFile, overwrite);
		if (events != null)
			events.onProgress(data.length, 100);
	}

	// ---- part by part

	/** Decrypts the next part of a message; last ends the message. */
	public byte[] encrypt(byte[] data, boolean last) {
		return processPart(false, data, last);
	}

	/** Encrypts the next part of a message; last ends the message. */
	public byte[] decrypt(byte[] data, boolean last) {
		return processPart(true, data, last);
	}

	private byte[] processPart(boolean encrypt, byte[] data, boolean last) {
		try {
			if (partCipher == null || partEncrypting != encrypt) {
				partCipher = createCipher(encrypt);
				partEncrypting = encrypt;
				partPending = new byte[0];
			}
			byte[] all = new byte[partPending.length + data.length];
			System.arraycopy(partPending, 0, all, 0, partPending.length);
			System.arraycopy(data, 0, all, partPending.length, data.length);
			if (last) {
				byte[] result = partCipher.decodeBlock(all, 0, all.length);
				start();
				return result;
			}
			// whole blocks go through now; a padded decryption keeps its last block back, as it may
			// carry the padding, and CTS keeps all until the end
			int block = blockSize / 8;
			int ready;
			if (chainMode == 4)
				ready = 0;
			else if (chainMode == 0 || chainMode == 1)
				ready = all.length / block * block - (!encrypt && padding != 2 && all.length % block == 0 ? block : 0);
			else
				ready = all.length;
			byte[] out = new byte[Math.max(ready, 0)];
			int written = ready > 0 ? partCipher.encodeBlock(all, 0, ready, out, 0) : 0;
			partPending = StringUtil.copySlice(all, written, all.length - written);
			return written == out.length ? out : StringUtil.copySlice(out, 0, written);
		} catch (ApiException e) {
			start();
			throw e;
		} catch (Exception e) {
			start();
			throw new ApiException(e, 2, (encrypt ? "Unable to encrypt data: " : "Unable to decrypt data: ") + e.getMessage());
		}
	}

	/** Drops the state of a message processed part by part. */
	public void start() {
		partCipher = null;
		partPending = new byte[0];
	}

	public void close() {
		start();
		inputStream = null;
		outputStream = null;
	}

	// ---- helpers

	private StreamTransform2 createCipher(boolean encrypt) throws ProviderException {
		CipherAlgorithm cipher = createAlgorithm();
		cipher.setModeParamA(MODES[chainMode]);
		cipher.setModeParamB(PADDINGS[padding]);
		byte[] keyBytes = key;
		byte[] ivBytes = iv;
		if (keyBytes.length == 0) {
			if (keyPassword.length() == 0)
				throw new ApiException(2, "No key or key password was specified.");
			keyBytes = new byte[keySize / 8];
			byte[] derivedIv = new byte[blockSize / 8];
			PasswordKeyDeriver deriver = new PasswordKeyDeriver();
			deriver.setPassword(keyPassword);
			deriver.deriveKey(1, keyBytes, derivedIv, true);
			if (ivBytes.length == 0)
				ivBytes = derivedIv;
		}
		cipher.setKey(keyBytes);
		cipher.setIv(ivBytes.length > 0 ? ivBytes : new byte[blockSize / 8]);
		return encrypt ? cipher.createEncryptor() : cipher.createDecryptor();
	}
}
