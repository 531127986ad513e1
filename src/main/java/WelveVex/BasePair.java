package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES cipher behind CipherWrapper. Data comes from an input stream, an input file or the input
 * message (setKey) and goes to an output stream, an output file or the output message (getTag).
 * The key is set with setNonce or derived from the key password (setSaltString), which also gives
 * the IV when none is set. finish encrypts and reset decrypts the whole input; decryptBytes
 * encrypts and encryptBytes decrypts one block of a longer message at a time.
 *
 * Modes are 0 CBC, 1 ECB, 2 OFB, 3 CFB, 4 CTS, 5 8-bit OFB, 6 GCM, 7 8-bit CFB, 8 CTR and 9 XTS;
 * paddings 0 PKCS7, 1 zeros, 2 none, 3 ANSI X.923 and 4 ISO 10126. Only CBC and ECB are padded.
 */
public class BasePair extends Constants {

	private static final int BLOCK_SIZE = 16;
	private static final int GCM_TAG_BITS = 128;
	private static final SecureRandom random = new SecureRandom();

	/** Set while a facade applies its defaults. */
	public boolean initializing = false;

	private ValueSink4 events = null;

	private boolean enabled = false;
	private int mode = 0;
	private String inputFile = "";
	private byte[] inputMessage = new byte[0];
	private byte[] iv = new byte[0];
	private byte[] key = new byte[0];
	private String keyPassword = "";
	private String outputFile = "";
	private byte[] outputMessage = new byte[0];
	private boolean overwrite = false;
	private int padding = 0;
	private boolean useHex = false;
	private boolean includeIv = false;

	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	// state of a message processed block by block
	private Cipher blockCipher = null;
	private boolean blockEncrypting = false;
	private long blockTotal = 0;
	private byte[] blockPending = new byte[0];
	private boolean blockIvPending = false;

	public BasePair(Object listener, Object settings, int variant) {
		super(settings);
		if (listener instanceof ValueSink4) {
			events = (ValueSink4) listener;
		}
	}

	// ---- properties

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		if (mode < 0 || mode > 9)
			throw new ApiException("The Enum value '" + mode + "' is invalid.");
		this.mode = mode;
		finishStream();
	}

	/** The input file. */
	public String getPassword() {
		return inputFile;
	}

	public void setPassword(String inputFile) {
		this.inputFile = inputFile == null ? "" : inputFile;
	}

	/** The input message. */
	public byte[] getKey() {
		return inputMessage;
	}

	public void setKey(byte[] inputMessage) {
		this.inputMessage = inputMessage == null ? new byte[0] : inputMessage;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv == null ? new byte[0] : iv;
		finishStream();
	}

	/** The cipher key. */
	public byte[] getNonce() {
		return key;
	}

	public void setNonce(byte[] key) {
		if (key != null && key.length != 0 && key.length != 16 && key.length != 24 && key.length != 32
				&& !(mode == 9 && (key.length == 32 || key.length == 64)))
			throw new ApiException(2, "Invalid key size: " + (key.length * 8) + " bits.");
		this.key = key == null ? new byte[0] : key;
		finishStream();
	}

	/** The password the key (and IV) are derived from when no key is set. */
	public String getSaltString() {
		return keyPassword;
	}

	public void setSaltString(String keyPassword) {
		this.keyPassword = keyPassword == null ? "" : keyPassword;
		finishStream();
	}

	/** The output file. */
	public String getAuthTagString() {
		return outputFile;
	}

	public void setSalt(String outputFile) {
		this.outputFile = outputFile == null ? "" : outputFile;
	}

	/** The output message. */
	public byte[] getTag() {
		return outputMessage;
	}

	/** Whether an existing output file is overwritten. */
	public boolean isOtherFlagSet() {
		return overwrite;
	}

	public void setFlag(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		if (padding < 0 || padding > 4)
			throw new ApiException("The Enum value '" + padding + "' is invalid.");
		this.padding = padding;
	}

	/** Whether encrypted data is written and read as hex text. */
	public boolean isFlagSet() {
		return useHex;
	}

	public void setOtherFlag(boolean useHex) {
		this.useHex = useHex;
	}

	public String getCharset() {
		return encoder.getEncoding();
	}

	public void processInput(InputStream stream) {
		this.inputStream = stream;
	}

	public void processOutput(OutputStream stream) {
		this.outputStream = stream;
	}

	// ---- settings

	/**
	 * Applies a setting ("Name=Value") or reads one ("Name").
	 */
	public String processString(String setting) {
		return config(setting);
	}

	@Override
	protected String getSetting(AttributeParser setting) {
		if (setting.matchesName("IncludeIV")) {
			if (setting.isValueless())
				return includeIv ? "True" : "False";
			includeIv = setting.getBooleanValue();
			return "";
		} else if (setting.matchesName("BlockSize") && setting.isValueless()) {
			return "" + BLOCK_SIZE;
		}
		return super.getSetting(setting);
	}

	// ---- whole messages

	/** Encrypts the input. */
	public void finish() {
		process(true);
	}

	/** Decrypts the input. */
	public void reset() {
		process(false);
	}

	private void process(boolean encrypt) {
		byte[] data = readInput(inputStream, inputFile, inputMessage);
		if (!encrypt && useHex)
			data = fromHex(new String(data, java.nio.charset.StandardCharsets.US_ASCII).trim());

		byte[] keyBytes = resolveKey();
		byte[] ivBytes = resolveIv(encrypt);
		byte[] result;
		if (!encrypt && includeIv && needsIv()) {
			int ivLength = ivLength();
			if (data.length < ivLength)
				throw new ApiException(2, "The input is shorter than the IV.");
			ivBytes = StringUtil.copySlice(data, 0, ivLength);
			data = StringUtil.copySlice(data, ivLength, data.length - ivLength);
		}
		try {
			result = crypt(encrypt, keyBytes, ivBytes, data);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, 2, (encrypt ? "Unable to encrypt data: " : "Unable to decrypt data: ") + e.getMessage());
		}
		if (encrypt && includeIv && needsIv())
			result = concat(ivBytes, result);
		if (encrypt && useHex)
			result = toHex(result).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		outputMessage = new byte[0];
		outputMessage = writeOutput(result, outputStream, outputFile, overwrite);
		fireProgress(data.length, 100);
	}

	private byte[] crypt(boolean encrypt, byte[] keyBytes, byte[] ivBytes, byte[] data) throws Exception {
		if (mode == 4)
			return cts(encrypt, keyBytes, ivBytes, data);
		if (mode == 9)
			return xts(encrypt, keyBytes, ivBytes, data);
		Cipher cipher = createCipher(encrypt, keyBytes, ivBytes);
		if (encrypt) {
			return cipher.doFinal(isPadded() ? pad(data, data.length) : data);
		}
		byte[] plain = cipher.doFinal(data);
		return isPadded() ? unpad(plain) : plain;
	}

	// ---- block by block

	/** Encrypts the next part of a message; last ends the message. */
	public byte[] decryptBytes(byte[] data, boolean last) {
		return processBlock(true, data, last);
	}

	/** Decrypts the next part of a message; last ends the message. */
	public byte[] encryptBytes(byte[] data, boolean last) {
		return processBlock(false, data, last);
	}

	private byte[] processBlock(boolean encrypt, byte[] data, boolean last) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (blockCipher == null && mode != 4 && mode != 9) {
				blockEncrypting = encrypt;
				blockTotal = 0;
				blockPending = new byte[0];
				byte[] ivBytes = resolveIv(encrypt);
				if (encrypt && includeIv && needsIv())
					out.write(ivBytes);
				blockIvPending = !encrypt && includeIv && needsIv();
				if (!blockIvPending)
					blockCipher = createCipher(encrypt, resolveKey(), ivBytes);
			}
			if (mode == 4 || mode == 9 || blockIvPending) {
				// These wait for the whole message (or the IV) before anything is processed.
				blockPending = concat(blockPending, data);
				if (blockIvPending && blockPending.length >= ivLength()) {
					byte[] ivBytes = StringUtil.copySlice(blockPending, 0, ivLength());
					data = StringUtil.copySlice(blockPending, ivLength(), blockPending.length - ivLength());
					blockPending = new byte[0];
					blockIvPending = false;
					blockCipher = createCipher(encrypt, resolveKey(), ivBytes);
				} else if (!last) {
					return out.toByteArray();
				} else if (mode == 4 || mode == 9) {
					byte[] result = crypt(encrypt, resolveKey(), resolveIv(encrypt), blockPending);
					blockPending = new byte[0];
					if (encrypt && includeIv && needsIv())
						out.write(resolveIv(encrypt));
					out.write(result);
					return out.toByteArray();
				} else {
					throw new ApiException(2, "The input is shorter than the IV.");
				}
			}

			blockTotal += data.length;
			if (encrypt) {
				if (last) {
					byte[] tail = isPadded() ? pad(data, blockTotal) : data;
					out.write(blockCipher.doFinal(tail));
					blockCipher = null;
				} else {
					byte[] part = blockCipher.update(data);
					if (part != null)
						out.write(part);
				}
			} else {
				byte[] part = last ? blockCipher.doFinal(data) : blockCipher.update(data);
				byte[] plain = concat(blockPending, part == null ? new byte[0] : part);
				if (last) {
					out.write(isPadded() ? unpad(plain) : plain);
					blockPending = new byte[0];
					blockCipher = null;
				} else if (isPadded() && plain.length >= BLOCK_SIZE) {
					// The last block is held back, as it may carry padding.
					out.write(plain, 0, plain.length - BLOCK_SIZE);
					blockPending = StringUtil.copySlice(plain, plain.length - BLOCK_SIZE, BLOCK_SIZE);
				} else if (isPadded()) {
					blockPending = plain;
				} else {
					out.write(plain);
				}
			}
			return out.toByteArray();
		} catch (ApiException e) {
			blockCipher = null;
			throw e;
		} catch (Exception e) {
			blockCipher = null;
			throw new ApiException(e, 2, (encrypt ? "Unable to encrypt data: " : "Unable to decrypt data: ") + e.getMessage());
		}
	}

	/** Drops the state of a message processed block by block. */
	public void finishStream() {
		blockCipher = null;
		blockPending = new byte[0];
		blockTotal = 0;
		blockIvPending = false;
	}

	public void close() {
		finishStream();
		inputStream = null;
		outputStream = null;
	}

	// ---- helpers

	private boolean isPadded() {
		return (mode == 0 || mode == 1) && padding != 2;
	}

	private boolean needsIv() {
		return mode != 1;
	}

	private int ivLength() {
		return mode == 6 ? 12 : BLOCK_SIZE;
	}

	private byte[] resolveKey() {
		if (key.length > 0)
			return key;
		if (keyPassword.length() == 0)
			throw new ApiException(2, "No key or key password was specified.");
		byte[][] derived = deriveFromPassword();
		return derived[0];
	}

	private byte[] resolveIv(boolean encrypt) {
		if (!needsIv())
			return new byte[0];
		if (iv.length > 0)
			return iv;
		if (key.length == 0 && keyPassword.length() > 0)
			return deriveFromPassword()[1];
		if (encrypt && includeIv) {
			byte[] fresh = new byte[ivLength()];
			random.nextBytes(fresh);
			return fresh;
		}
		return new byte[ivLength()];
	}

	// 256-bit key and the IV from the key password
	private byte[][] deriveFromPassword() {
		byte[] derivedKey = new byte[mode == 9 ? 64 : 32];
		byte[] derivedIv = new byte[ivLength()];
		PasswordKeyDeriver deriver = new PasswordKeyDeriver();
		deriver.setPassword(keyPassword);
		try {
			deriver.deriveKey(1, derivedKey, derivedIv, true);
		} catch (ProviderException e) {
			throw new ApiException(e, 2, e.getMessage());
		}
		return new byte[][] { derivedKey, derivedIv };
	}

	private Cipher createCipher(boolean encrypt, byte[] keyBytes, byte[] ivBytes) throws Exception {
		String[] transforms = { "AES/CBC/NoPadding", "AES/ECB/NoPadding", "AES/OFB/NoPadding",
				"AES/CFB/NoPadding", null, "AES/OFB8/NoPadding", "AES/GCM/NoPadding",
				"AES/CFB8/NoPadding", "AES/CTR/NoPadding", null };
		Cipher cipher = Cipher.getInstance(transforms[mode]);
		int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		if (mode == 1)
			cipher.init(opmode, keySpec);
		else if (mode == 6)
			cipher.init(opmode, keySpec, new GCMParameterSpec(GCM_TAG_BITS, ivBytes));
		else
			cipher.init(opmode, keySpec, new IvParameterSpec(ivBytes));
		return cipher;
	}

	// The padding that brings a message of total bytes to a whole number of blocks, added to data.
	private byte[] pad(byte[] data, long total) {
		int n = BLOCK_SIZE - (int) (total % BLOCK_SIZE);
		if (padding == 1) {
			if (n == BLOCK_SIZE)
				return data;
			return concat(data, new byte[n]);
		}
		byte[] pad = new byte[n];
		if (padding == 4)
			random.nextBytes(pad);
		else if (padding == 0)
			java.util.Arrays.fill(pad, (byte) n);
		pad[n - 1] = (byte) n;
		return concat(data, pad);
	}

	private byte[] unpad(byte[] data) {
		if (data.length == 0)
			return data;
		if (padding == 1) {
			int end = data.length;
			while (end > 0 && data[end - 1] == 0)
				end--;
			return StringUtil.copySlice(data, 0, end);
		}
		int n = data[data.length - 1] & 0xff;
		if (n < 1 || n > BLOCK_SIZE || n > data.length)
			throw new ApiException(2, "Invalid padding.");
		if (padding == 0) {
			for (int i = data.length - n; i < data.length; i++)
				if ((data[i] & 0xff) != n)
					throw new ApiException(2, "Invalid padding.");
		}
		return StringUtil.copySlice(data, 0, data.length - n);
	}

	// CBC with ciphertext stealing (CS3: the last two blocks swapped, as Kerberos uses it)
	private byte[] cts(boolean encrypt, byte[] keyBytes, byte[] ivBytes, byte[] data) throws Exception {
		if (data.length < BLOCK_SIZE)
			throw new ApiException(2, "CTS needs at least one block of data.");
		Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
		ecb.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		int blocks = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
		int lastLength = data.length - (blocks - 1) * BLOCK_SIZE;
		byte[] out = new byte[data.length];
		byte[] chain = ivBytes.clone();
		if (encrypt) {
			byte[] previous = null;
			for (int b = 0; b < blocks; b++) {
				byte[] block = new byte[BLOCK_SIZE];
				int len = (b == blocks - 1) ? lastLength : BLOCK_SIZE;
				System.arraycopy(data, b * BLOCK_SIZE, block, 0, len);
				for (int i = 0; i < BLOCK_SIZE; i++)
					block[i] ^= chain[i];
				chain = ecb.doFinal(block);
				if (b < blocks - 2)
					System.arraycopy(chain, 0, out, b * BLOCK_SIZE, BLOCK_SIZE);
				else if (b == blocks - 2)
					previous = chain;
			}
			if (blocks == 1)
				return chain;
			// the last full block goes first, then the stolen part of the one before
			System.arraycopy(chain, 0, out, (blocks - 2) * BLOCK_SIZE, BLOCK_SIZE);
			System.arraycopy(previous, 0, out, (blocks - 1) * BLOCK_SIZE, lastLength);
			return out;
		}
		if (blocks == 1) {
			byte[] plain = ecb.doFinal(data);
			for (int i = 0; i < BLOCK_SIZE; i++)
				plain[i] ^= chain[i];
			return plain;
		}
		for (int b = 0; b < blocks - 2; b++) {
			byte[] block = StringUtil.copySlice(data, b * BLOCK_SIZE, BLOCK_SIZE);
			byte[] plain = ecb.doFinal(block);
			for (int i = 0; i < BLOCK_SIZE; i++)
				plain[i] ^= chain[i];
			System.arraycopy(plain, 0, out, b * BLOCK_SIZE, BLOCK_SIZE);
			chain = block;
		}
		byte[] lastFull = StringUtil.copySlice(data, (blocks - 2) * BLOCK_SIZE, BLOCK_SIZE);
		byte[] stolen = StringUtil.copySlice(data, (blocks - 1) * BLOCK_SIZE, lastLength);
		byte[] d = ecb.doFinal(lastFull);
		byte[] rebuilt = new byte[BLOCK_SIZE];
		System.arraycopy(stolen, 0, rebuilt, 0, lastLength);
		System.arraycopy(d, lastLength, rebuilt, lastLength, BLOCK_SIZE - lastLength);
		for (int i = 0; i < lastLength; i++)
			out[(blocks - 1) * BLOCK_SIZE + i] = (byte) (d[i] ^ stolen[i]);
		byte[] plain = ecb.doFinal(rebuilt);
		for (int i = 0; i < BLOCK_SIZE; i++)
			plain[i] ^= chain[i];
		System.arraycopy(plain, 0, out, (blocks - 2) * BLOCK_SIZE, BLOCK_SIZE);
		return out;
	}

	// XTS (IEEE 1619) over one data unit: the key holds the data key and the tweak key, the IV is
	// the tweak; a partial last block is handled by ciphertext stealing.
	private byte[] xts(boolean encrypt, byte[] keyBytes, byte[] ivBytes, byte[] data) throws Exception {
		if (data.length < BLOCK_SIZE)
			throw new ApiException(2, "XTS needs at least one block of data.");
		int half = keyBytes.length / 2;
		Cipher dataCipher = Cipher.getInstance("AES/ECB/NoPadding");
		dataCipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, 0, half, "AES"));
		Cipher tweakCipher = Cipher.getInstance("AES/ECB/NoPadding");
		tweakCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, half, half, "AES"));
		byte[] tweak = tweakCipher.doFinal(java.util.Arrays.copyOf(ivBytes, BLOCK_SIZE));

		int full = data.length / BLOCK_SIZE;
		int rest = data.length % BLOCK_SIZE;
		byte[] out = new byte[data.length];
		int plainBlocks = rest == 0 ? full : full - 1;
		for (int b = 0; b < plainBlocks; b++) {
			System.arraycopy(xtsBlock(dataCipher, tweak, data, b * BLOCK_SIZE), 0, out, b * BLOCK_SIZE, BLOCK_SIZE);
			tweak = doubleTweak(tweak);
		}
		if (rest == 0)
			return out;
		int pos = plainBlocks * BLOCK_SIZE;
		byte[] nextTweak = doubleTweak(tweak);
		byte[] first = xtsBlock(dataCipher, encrypt ? tweak : nextTweak, data, pos);
		byte[] last = new byte[BLOCK_SIZE];
		System.arraycopy(data, pos + BLOCK_SIZE, last, 0, rest);
		System.arraycopy(first, rest, last, rest, BLOCK_SIZE - rest);
		System.arraycopy(first, 0, out, pos + BLOCK_SIZE, rest);
		System.arraycopy(xtsBlock(dataCipher, encrypt ? nextTweak : tweak, last, 0), 0, out, pos, BLOCK_SIZE);
		return out;
	}

	private static byte[] xtsBlock(Cipher cipher, byte[] tweak, byte[] data, int offset) throws Exception {
		byte[] block = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++)
			block[i] = (byte) (data[offset + i] ^ tweak[i]);
		block = cipher.doFinal(block);
		for (int i = 0; i < BLOCK_SIZE; i++)
			block[i] ^= tweak[i];
		return block;
	}

	// multiplies the tweak by x in GF(2^128), little-endian as XTS defines it
	private static byte[] doubleTweak(byte[] tweak) {
		byte[] next = new byte[BLOCK_SIZE];
		int carry = 0;
		for (int i = 0; i < BLOCK_SIZE; i++) {
			int v = ((tweak[i] & 0xff) << 1) | carry;
			carry = (tweak[i] & 0x80) != 0 ? 1 : 0;
			next[i] = (byte) v;
		}
		if (carry != 0)
			next[0] ^= (byte) 0x87;
		return next;
	}

	/** The bytes of the input stream, else of the input file, else the input message. */
	static byte[] readInput(InputStream inputStream, String inputFile, byte[] inputMessage) {
		InputStream in = inputStream;
		boolean owned = false;
		try {
			if (in == null && inputFile.length() > 0) {
				in = new FileInputStream(inputFile);
				owned = true;
			}
			if (in == null)
				return inputMessage;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[65536];
			int read;
			while ((read = in.read(chunk)) > 0)
				buffer.write(chunk, 0, read);
			return buffer.toByteArray();
		} catch (IOException e) {
			throw new ApiException(e, 2, "Unable to read input: " + e.getMessage());
		} finally {
			if (owned) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Writes the result to the output stream, else to the output file; returns the output message,
	 * which is the result when neither is set and empty otherwise.
	 */
	static byte[] writeOutput(byte[] result, OutputStream outputStream, String outputFile, boolean overwrite) {
		try {
			if (outputStream != null) {
				outputStream.write(result);
				outputStream.flush();
			} else if (outputFile.length() > 0) {
				if (!overwrite && new File(outputFile).exists())
					throw new ApiException(2, "Output file already exists and Overwrite is false.");
				FileOutputStream out = new FileOutputStream(outputFile);
				try {
					out.write(result);
				} finally {
					out.close();
				}
			} else {
				return result;
			}
		} catch (IOException e) {
			throw new ApiException(e, 2, "Unable to write output: " + e.getMessage());
		}
		return new byte[0];
	}

	private void fireProgress(long processed, int percent) {
		if (events != null)
			events.onLongValue(processed, percent);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String text) {
		if (text.length() % 2 != 0)
			throw new ApiException(2, "Invalid hex input.");
		byte[] out = new byte[text.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(text.charAt(2 * i), 16);
			int lo = Character.digit(text.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new ApiException(2, "Invalid hex input.");
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
