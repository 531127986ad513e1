package WelveVex;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DES and RC4 ciphers of the Kerberos GSS tokens (RFC 1964 DES-CBC, RFC 4757 RC4-HMAC), on
 * the platform's ciphers. The key, the IV, the mode and the padding are set first; the input is
 * given whole (setInput) or in parts (update), and one call runs the cipher over all of it:
 * encrypt or flush encrypts, decrypt or finish decrypts. The input is then cleared, while key,
 * IV, mode and padding stay for the next run; getOutput gives the result of the last run.
 * Mode and padding codes are those of CipherWrapper; only CBC and ECB, and PKCS7 and NONE, are
 * supported. RC4 is a stream cipher: it takes no IV, mode or padding.
 */
class SessionCipher {
	private final String algorithm;
	private byte[] key = new byte[0];
	private byte[] iv = new byte[0];
	private int mode = CipherWrapper.MODE_CBC;
	private int padding = CipherWrapper.PADDING_NONE;
	private final ByteArrayOutputStream input = new ByteArrayOutputStream();
	private byte[] output = new byte[0];

	/**
	 * algorithm is "DES" or "RC4".
	 */
	public SessionCipher(String algorithm) {
		if (!"DES".equalsIgnoreCase(algorithm) && !"RC4".equalsIgnoreCase(algorithm)) {
			throw new IllegalArgumentException("Unsupported cipher: " + algorithm);
		}
		this.algorithm = algorithm.toUpperCase();
	}

	public void setKey(byte[] key) {
		this.key = key == null ? new byte[0] : key.clone();
	}

	/**
	 * The IV of the CBC mode; an RC4 cipher does not use it.
	 */
	public void setIv(byte[] iv) {
		this.iv = iv == null ? new byte[0] : iv.clone();
	}

	public void setMode(int mode) {
		if (mode != CipherWrapper.MODE_CBC && mode != CipherWrapper.MODE_ECB) {
			throw new IllegalArgumentException("Unsupported cipher mode: " + mode);
		}
		this.mode = mode;
	}

	public void setModeName(String name) {
		if ("CBC".equalsIgnoreCase(name)) {
			setMode(CipherWrapper.MODE_CBC);
		} else if ("ECB".equalsIgnoreCase(name)) {
			setMode(CipherWrapper.MODE_ECB);
		} else {
			throw new IllegalArgumentException("Unsupported cipher mode: " + name);
		}
	}

	public void setPadding(int padding) {
		if (padding != CipherWrapper.PADDING_NONE && padding != CipherWrapper.PADDING_PKCS7) {
			throw new IllegalArgumentException("Unsupported cipher padding: " + padding);
		}
		this.padding = padding;
	}

	public void setPaddingName(String name) {
		if ("NONE".equalsIgnoreCase(name)) {
			setPadding(CipherWrapper.PADDING_NONE);
		} else if ("PKCS7".equalsIgnoreCase(name) || "PKCS5".equalsIgnoreCase(name)) {
			setPadding(CipherWrapper.PADDING_PKCS7);
		} else {
			throw new IllegalArgumentException("Unsupported cipher padding: " + name);
		}
	}

	/**
	 * Replaces the input with the whole array.
	 */
	public void setInput(byte[] data) {
		setInput(data, 0, data.length);
	}

	/**
	 * Replaces the input with length bytes of data from offset.
	 */
	public void setInput(byte[] data, int offset, int length) {
		this.input.reset();
		this.input.write(data, offset, length);
	}

	/**
	 * Adds length bytes of data from offset to the input.
	 */
	public void update(byte[] data, int offset, int length) {
		this.input.write(data, offset, length);
	}

	public void encrypt() {
		run(Cipher.ENCRYPT_MODE);
	}

	public void decrypt() {
		run(Cipher.DECRYPT_MODE);
	}

	/**
	 * Encrypts the input given by update.
	 */
	public void flush() {
		encrypt();
	}

	/**
	 * Decrypts the input given by update.
	 */
	public void finish() {
		decrypt();
	}

	public byte[] getOutput() {
		return this.output;
	}

	private void run(int direction) {
		byte[] data = this.input.toByteArray();
		this.input.reset();
		try {
			Cipher cipher;
			SecretKeySpec keySpec = new SecretKeySpec(this.key, this.algorithm);
			if ("RC4".equals(this.algorithm)) {
				if (Constants.fipsMode) {
					throw new SqlException("Symmetric algorithm \"RC4\" is not supported in FIPS compliance mode.");
				}
				cipher = Cipher.getInstance("RC4");
				cipher.init(direction, keySpec);
			} else {
				String transformation = "DES/" + (this.mode == CipherWrapper.MODE_ECB ? "ECB" : "CBC") + "/"
						+ (this.padding == CipherWrapper.PADDING_NONE ? "NoPadding" : "PKCS5Padding");
				cipher = Cipher.getInstance(transformation);
				if (this.mode == CipherWrapper.MODE_ECB) {
					cipher.init(direction, keySpec);
				} else {
					cipher.init(direction, keySpec, new IvParameterSpec(this.iv));
				}
			}
			this.output = cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new ErrorCodeException(e);
		}
	}
}
