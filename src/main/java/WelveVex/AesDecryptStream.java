package WelveVex;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the data of an AES-encrypted zip entry. The entry data is the salt, a 2-byte password
 * verifier, the encrypted data and a 10-byte authentication code (HMAC-SHA1 of the encrypted
 * data). The data is AES in counter mode with a little-endian block counter starting at 1.
 */
class AesDecryptStream extends InputStream {
	private static final int AUTH_CODE_LENGTH = 10;

	private InputStream input;

	// encrypted data bytes not read yet
	private long remaining;

	private Cipher cipher;

	private Mac mac;

	private byte[] counter = new byte[16];

	private byte[] keyStream = new byte[16];

	// next unused byte of keyStream; 16 when a new block is needed
	private int keyStreamPos = 16;

	private boolean verified = false;

	public AesDecryptStream(InputStream input, byte[] password, int strength, long compressedSize, CipherKeyState keys) throws IOException {
		this.input = input;
		KeyMode mode = KeyMode.forStrength(strength);
		byte[] salt = new byte[mode.getSaltLength()];
		readFully(salt);
		byte[] verifier = new byte[2];
		readFully(verifier);
		try {
			keys.deriveKeys(password, salt, mode);
		} catch (ProviderException e) {
			throw new SqlException(e);
		}
		if (verifier[0] != keys.getVerifier()[0] || verifier[1] != keys.getVerifier()[1]) {
			throw new SqlException(105, "The password supplied is incorrect.");
		}
		remaining = compressedSize - salt.length - verifier.length - AUTH_CODE_LENGTH;
		if (remaining < 0) {
			throw new SqlException(101, "Invalid size of AES encrypted data.");
		}
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.getEncryptionKey(), "AES"));
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(keys.getMacKey(), "HmacSHA1"));
		} catch (GeneralSecurityException e) {
			throw new SqlException(e);
		}
	}

	private void readFully(byte[] b) throws IOException {
		int filled = 0;
		while (filled < b.length) {
			int read = input.read(b, filled, b.length - filled);
			if (read == -1) {
				throw new EOFException("Unexpected end of AES encrypted data.");
			}
			filled += read;
		}
	}

	private void nextKeyStreamBlock() throws IOException {
		// the counter is a little-endian number in the 16-byte block
		for (int index = 0; index < counter.length; index++) {
			if (++counter[index] != 0) {
				break;
			}
		}
		try {
			cipher.doFinal(counter, 0, 16, keyStream, 0);
		} catch (GeneralSecurityException e) {
			throw new SqlException(e);
		}
		keyStreamPos = 0;
	}

	// checks the authentication code that follows the data
	private void verify() throws IOException {
		if (verified) {
			return;
		}
		verified = true;
		byte[] expected = new byte[AUTH_CODE_LENGTH];
		readFully(expected);
		byte[] computed = mac.doFinal();
		for (int index = 0; index < AUTH_CODE_LENGTH; index++) {
			if (expected[index] != computed[index]) {
				throw new SqlException(127, "The authentication code of the AES encrypted data is incorrect.");
			}
		}
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int count = read(one, 0, 1);
		return count == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (remaining == 0) {
			verify();
			return -1;
		}
		int count = input.read(b, off, (int)Math.min(len, remaining));
		if (count == -1) {
			throw new EOFException("Unexpected end of AES encrypted data.");
		}
		mac.update(b, off, count);
		for (int index = off; index < off + count; index++) {
			if (keyStreamPos == 16) {
				nextKeyStreamBlock();
			}
			b[index] ^= keyStream[keyStreamPos++];
		}
		remaining -= count;
		if (remaining == 0) {
			verify();
		}
		return count;
	}

	@Override
	public int available() throws IOException {
		return (int)Math.min(remaining, input.available());
	}

	@Override
	public void close() throws IOException {
		input.close();
	}
}
